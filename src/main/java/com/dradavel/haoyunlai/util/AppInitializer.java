/*
 * Sets up app-wide diagnostics and keeps a small store of compressed log entries. init must run
 * first: it stores the application context that every other method reads, deletes leftover debug
 * log files under the external storage root, and attaches a size-rotating file handler to a
 * java.util.logging logger. saveLogEntry writes each message gzip-compressed and Base64-encoded to
 * its own file in the app's external files directory and records the file name in a
 * SharedPreferences string set, which uploadLogs and deleteLog then walk. It also builds a
 * readable device name from Build fields.
 */
package com.dradavel.haoyunlai.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.a.a.g;
import com.dradavel.haoyunlai.storage.DataManager;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.MiscDataStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

public class AppInitializer
{
    private static Context mContext;
    private static boolean initialized = false;
    static final String logFilePath;
    static final String lockFilePath;
    static final String backupFilePath;
    private static Logger logger;

    public static void init(final Context context) {
        // Keeping the application context, not the caller's, lets the static field outlive any
        // activity passed in.
        mContext = context.getApplicationContext();
        AppInitializer.initialized = true;
        if (AppInitializer.initialized) {
            b.a.a.a.e.a(mContext, new g());
            g.g(Log.DEBUG, "BBT", "Crashlytics is enabled");
        }
        // Old files are removed before the FileHandler below opens the log path, so the handler
        // starts on fresh files.
        cleanOldLogFiles();
        AppInitializer.logger = Logger.getLogger("ono internal debug");
        logger.setLevel(Level.ALL);
        try {
            // Up to 3 files of about 10,000,000 bytes each; with a count above 1 and no %g in the
            // pattern, FileHandler adds a generation number to the path. On IOException the logger
            // keeps working with no file output.
            final FileHandler fileHandler = new FileHandler(AppInitializer.logFilePath, 10000000, 3);
            fileHandler.setLevel(Level.INFO);
            fileHandler.setFormatter(new LogFormatter());
            logger.addHandler(fileHandler);
        }
        catch (IOException ex) {}
    }

    private static void cleanOldLogFiles() {
        final File[] listFiles = new File(Environment.getExternalStorageDirectory().toString()).listFiles(new LogFileFilter());
        final String value = ((MiscDataStore)new DataStoreHub(AppInitializer.mContext).getStore(5)).get("sign event");
        // Files are deleted only when the "sign event" entry of store 5 is null or empty;
        // listFiles gives null when the directory can't be listed, which the null check covers.
        if ((value == null || value.isEmpty()) && listFiles != null) {
            for (final File file : listFiles) {
                file.delete();
            }
        }
    }

    public static synchronized void saveLogEntry(final String message) {
        // Names come from the current time in milliseconds, so two entries in the same millisecond
        // share one name: the set keeps one copy and the second write replaces the first file.
        final String name = "l-" + new Date().getTime();
        // The name is recorded before the file is written; if the write fails, the name stays
        // listed and readLogFile later gives an empty string for it.
        addLogName(name);
        writeLogFile(name, message);
    }

    public static void uploadLogs() {
        // Each entry is sent in its stored form, Base64 text of gzip data, not the plain message,
        // and in set iteration order rather than creation order.
        for (final String name : getLogNames()) {
            DataManager.getWebApi().reportLog(name, readLogFile(name));
        }
    }

    public static synchronized void deleteLog(final String name) {
        // Removing a name that isn't listed leaves the set unchanged, but the file delete is still
        // tried.
        final ArrayList<String> logNames = getLogNames();
        logNames.remove(name);
        saveLogNames(logNames);
        new File(AppInitializer.mContext.getExternalFilesDir(null), name).delete();
    }

    private static String readLogFile(final String name) {
        String content = "";
        try {
            final File file = new File(AppInitializer.mContext.getExternalFilesDir(null), name);
            // The array is sized from the file length and filled by one read call; a missing file
            // throws and the method returns an empty string.
            final int n = (int)file.length();
            final byte[] array = new byte[n];
            final FileInputStream fileInputStream = new FileInputStream(file);
            try {
                fileInputStream.read(array);
            }
            finally {
                fileInputStream.close();
            }
            content = new String(array);
        }
        catch (Exception ex) {
        }
        return content;
    }

    private static void writeLogFile(final String name, final String message) {
        try {
            final File file = new File(AppInitializer.mContext.getExternalFilesDir(null), name);
            final FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                fileOutputStream.write(gzipBase64(message).getBytes());
            }
            finally {
                fileOutputStream.close();
            }
        }
        catch (Exception ex) {
        }
    }

    private static String gzipBase64(final String text) {
        String encoded = "";
        try {
            // The text length is only an initial size; the buffer grows as needed.
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(text.length());
            final GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipOutputStream.write(text.getBytes());
            // Closing the gzip stream writes its trailer, so the bytes must be taken after this
            // line, not before.
            gzipOutputStream.close();
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            // Base64.DEFAULT inserts line breaks in the output.
            encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
        }
        catch (IOException ex) {}
        return encoded;
    }

    private static void addLogName(final String name) {
        final ArrayList<String> logNames = getLogNames();
        logNames.add(name);
        // A set holds no order or duplicates, so the list read back later comes in set iteration
        // order; commit writes before returning.
        final SharedPreferences.Editor edit = AppInitializer.mContext.getSharedPreferences("LLL", Context.MODE_PRIVATE).edit();
        final HashSet<String> set = new HashSet<>();
        set.addAll(logNames);
        edit.putStringSet("Ls", set);
        edit.commit();
    }

    private static void saveLogNames(final ArrayList<String> list) {
        final SharedPreferences.Editor edit = AppInitializer.mContext.getSharedPreferences("LLL", Context.MODE_PRIVATE).edit();
        final HashSet<String> set = new HashSet<>();
        set.addAll(list);
        edit.putStringSet("Ls", set);
        edit.commit();
    }

    private static ArrayList<String> getLogNames() {
        // A missing key gives an empty list, so callers never see null.
        final Set<String> stringSet = AppInitializer.mContext.getSharedPreferences("LLL", Context.MODE_PRIVATE).getStringSet("Ls", null);
        ArrayList<String> list;
        if (stringSet != null) {
            list = new ArrayList<String>(stringSet);
        }
        else {
            list = new ArrayList<String>();
        }
        return list;
    }

    public static String getDeviceName() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        String name;
        if (manufacturer != null && model != null) {
            // Example: manufacturer "maker" and model "maker 5" give "Maker 5"; model "Z9" gives
            // "Maker Z9". The prefix test is case-sensitive.
            if (model.startsWith(manufacturer)) {
                name = capitalize(model);
            }
            else {
                name = capitalize(manufacturer) + " " + model;
            }
        }
        else {
            name = "unknown";
        }
        return name;
    }

    private static String capitalize(String text) {
        // Null or empty gives an empty string; only the first character is upper-cased and the
        // rest is kept as is.
        if (text == null || text.length() == 0) {
            text = "";
        }
        else {
            final char first = text.charAt(0);
            if (!Character.isUpperCase(first)) {
                text = Character.toUpperCase(first) + text.substring(1);
            }
        }
        return text;
    }

    static {
        // All three paths sit at the external storage root, outside the app's own files directory
        // used for saved entries.
        logFilePath = Environment.getExternalStorageDirectory() + "/ono_log_file.txt";
        lockFilePath = Environment.getExternalStorageDirectory() + "/ono_log_file.txt" + ".lck";
        backupFilePath = Environment.getExternalStorageDirectory() + "/ono_log_file" + ".backup.txt";
        AppInitializer.logger = null;
    }

    private static final class LogFileFilter implements FilenameFilter {
        public boolean accept(final File dir, final String name) {
            // A prefix match, so names that extend these paths, such as the numbered generations
            // FileHandler adds, are also accepted.
            final String path = dir + "/" + name;
            return path.startsWith(AppInitializer.logFilePath) || path.startsWith(AppInitializer.lockFilePath) || path.startsWith(AppInitializer.backupFilePath);
        }
    }
}
