package com.dradavel.haoyunlai.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Matches the current log file, its rotated ".N" variants, its lock file and its backup by
 * full-path prefix.
 */
final class AppInitializer$1 implements FilenameFilter {
    public boolean accept(final File file, final String s) {
        final String string = file + "/" + s;
        return string.startsWith(AppInitializer.logFilePath) || string.startsWith(AppInitializer.lockFilePath) || string.startsWith(AppInitializer.backupFilePath);
    }
}
