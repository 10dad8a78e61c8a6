/*
 * Writes each record as its bare message plus a newline, without time, level or parameter
 * substitution.
 */
package com.dradavel.haoyunlai.util;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

class LogFormatter extends Formatter {
    public String format(final LogRecord logRecord) {
        return logRecord.getMessage() + "\n";
    }
}
