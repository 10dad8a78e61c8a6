/*
 * Static helpers for dates and times, plus a few unrelated ones for the server address, e-mail
 * checks, sleeping, pixel density and rounding. Day-level dates travel as "yyyy-MM-dd" text in the
 * default time zone: formatDate and parseDate convert both ways, and stripTime and today
 * round-trip through them to drop the time of day. Day comparisons all go through daysBetween. Two
 * ISO 8601 pairs exist: formatIso8601 with parseIso8601 use a numeric zone offset, and
 * currentUtcTimestamp with parseUtcDate use a literal Z in UTC. A new SimpleDateFormat is made on
 * each call, so no formatter is shared between threads.
 */
package com.dradavel.haoyunlai.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class DateUtil
{
    /**
     * The system property server.url points the app at another server.
     */
    public static String getServerUrl() {
        return System.getProperty("server.url", "https://server.example");
    }

    public static boolean isValidEmail(final String email) {
        // The pattern is compiled on every call. The domain is either a bracketed dotted quad of 1
        // to 3 digits per part, with no check against 255, or dot-separated labels ending in at
        // least two letters; a null argument throws NullPointerException from matcher.
        return Pattern.compile("^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$").matcher(email).matches();
    }

    public static Date makeDateTime(final int year, final int month, final int day, final int hour, final int minute) {
        // Month is 1-based here and converted to Calendar's 0-based month; the calendar is
        // lenient, so month 13 or day 32 rolls forward instead of failing.
        return new GregorianCalendar(year, month - 1, day, hour, minute).getTime();
    }

    public static Date makeDate(final int year, final int month, final int day) {
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    public static Date now() {
        return new GregorianCalendar().getTime();
    }

    /**
     * Whole days of local time, truncated toward zero: a 23-hour gap gives 0 and a 25-hour gap
     * gives 1, but two midnights a daylight-saving change apart are still whole days apart. A
     * positive result means date is later.
     */
    public static int daysBetween(final Date date, final Date date2) {
        final TimeZone zone = TimeZone.getDefault();
        return (int)((date.getTime() + zone.getOffset(date.getTime()) - date2.getTime()
                - zone.getOffset(date2.getTime())) / DateUtils.DAY_IN_MILLIS);
    }

    public static boolean isAfter(final Date date, final Date date2) {
        // With both dates at local midnight, as stripTime and today give, these comparisons are
        // exact calendar-day tests; with times of day, 23:00 and 01:00 the next day are 2 hours
        // apart and count as the same day.
        return daysBetween(date, date2) > 0;
    }

    public static boolean isBefore(final Date date, final Date date2) {
        return daysBetween(date, date2) < 0;
    }

    public static boolean isSameDay(final Date date, final Date date2) {
        return daysBetween(date, date2) == 0;
    }

    public static boolean isOnOrAfter(final Date date, final Date date2) {
        return daysBetween(date, date2) >= 0;
    }

    /**
     * Null in gives null out. A negative count moves back.
     */
    public static Date addDays(final Date time, final int days) {
        Date time2;
        if (time == null) {
            time2 = null;
        }
        else {
            final Calendar instance = Calendar.getInstance();
            instance.setTime(time);
            // Calendar.DATE adds calendar days and keeps the local time of day across a
            // daylight-saving change, unlike adding 24-hour blocks.
            instance.add(Calendar.DATE, days);
            time2 = instance.getTime();
        }
        return time2;
    }

    /**
     * The suffix is chosen by DAY_OF_WEEK. Null in gives null out.
     */
    public static String formatWithWeekday(final Date date) {
        String s = null;
        if (date != null) {
            // The trailing space in the pattern separates the date from the weekday text that
            // parseSlashDate later drops.
            s = new SimpleDateFormat("yyyy/MM/dd ").format(date) + "\u661f\u671f";
            final Calendar instance = Calendar.getInstance();
            instance.setTime(date);
            final int value = instance.get(Calendar.DAY_OF_WEEK);
            if (value == Calendar.SUNDAY) {
                s += "\u65e5";
            }
            else if (value == Calendar.MONDAY) {
                s += "\u4e00";
            }
            else if (value == Calendar.TUESDAY) {
                s += "\u4e8c";
            }
            else if (value == Calendar.WEDNESDAY) {
                s += "\u4e09";
            }
            else if (value == Calendar.THURSDAY) {
                s += "\u56db";
            }
            else if (value == Calendar.FRIDAY) {
                s += "\u4e94";
            }
            else if (value == Calendar.SATURDAY) {
                s += "\u516d";
            }
        }
        return s;
    }

    public static Date parseSlashDate(final String text) {
        Date date = null;
        String[] split;
        if (text != null) {
            split = text.split("/");
        }
        else {
            split = null;
        }
        if (split != null && split.length == 3) {
            // Only the first space-separated piece of the third part is kept, so the weekday text
            // formatWithWeekday appends is ignored; any count of "/" parts other than 3 gives
            // null.
            final String[] split2 = split[2].split(" ");
            // Rebuilt with dashes so parseDate's "yyyy-MM-dd" pattern reads it; parse failures
            // come back as null.
            date = parseDate(split[0] + "-" + split[1] + "-" + split2[0]);
        }
        return date;
    }

    /**
     * Local midnight of the date's day; null gives null.
     */
    public static Date stripTime(final Date date) {
        return parseDate(formatDate(date));
    }

    public static Date today() {
        // Midnight today in local time, found by formatting and reparsing.
        return parseDate(formatDate(now()));
    }

    public static String formatDate(final Date date) {
        String format;
        if (date != null) {
            format = new SimpleDateFormat("yyyy-MM-dd").format(date);
        }
        else {
            format = null;
        }
        return format;
    }

    public static Date parseDate(final String s) {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date parse = null;
        while (true) {
            if (s == null) {
                return parse;
            }
            try {
                // SimpleDateFormat.parse reads from the start and ignores trailing text, so
                // "yyyy-MM-dd" followed by a time still parses to that day's midnight.
                parse = simpleDateFormat.parse(s);
                return parse;
            }
            catch (Exception ex) {
                parse = null;
                return parse;
            }
        }
    }

    public static Date parseUtcDate(final String s) {
        Date parse = null;
        try {
            // Strings not ending in Z give null; a null string throws NullPointerException here,
            // which is not caught.
            if (s.endsWith("Z")) {
                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                // The quoted Z in the pattern is not read as a zone, so UTC must be set on the
                // formatter.
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                parse = simpleDateFormat.parse(s);
            }
        }
        catch (ParseException ex2) {
        }
        catch (IndexOutOfBoundsException ex) {
            parse = null;
        }
        return parse;
    }

    public static synchronized String formatIso8601(final Date date) {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        String format;
        if (date != null) {
            // The Z pattern gives an offset such as "+0800"; the regex splits its last four digits
            // with a colon to give "+08:00".
            format = simpleDateFormat.format(date).replaceAll("(\\d\\d)(\\d\\d)$", "$1:$2");
        }
        else {
            format = null;
        }
        return format;
    }

    /**
     * Reads what formatIso8601 writes ("+08:00") and a "Z" time; null or unparsable gives null.
     */
    public static Date parseIso8601(final String s) {
        try {
            // Takes the colon out of the zone offset again, so "+08:00" becomes "+0800".
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                    .parse(s.replaceAll("Z$", "+0000").replaceAll("(\\d\\d):(\\d\\d)$", "$1$2"));
        }
        catch (Exception ex) {
            return null;
        }
    }

    public static String currentTimestamp() {
        // Local time with milliseconds and no zone offset.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(System.currentTimeMillis()));
    }

    public static String currentUtcTimestamp() {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Same layout that parseUtcDate reads.
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    public static void sleep(final int millis) {
        try {
            // An interrupt ends the sleep early and is swallowed; Thread.sleep clears the thread's
            // interrupted status when it throws, so callers can't see it afterwards.
            Thread.sleep(millis);
        }
        catch (InterruptedException ex) {}
    }

    public static float dpToPx(final Context context, final float dp) {
        // Example: density 2.0 turns 16 dp into 32 px.
        return getDensity(context) * dp;
    }

    private static float getDensity(final Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns value times 100, rounded half up on the thousandths digit. For example, 0.125f gives
     * 125, then 13. Negative values truncate: -0.125f gives -12.
     */
    public static int roundToHundredths(final float value) {
        // The cast truncates, so digits past the thousandths are dropped before rounding: 0.1249f
        // gives 124, then 12.
        final int thousandths = (int)(value * 1000.0f);
        int hundredths;
        if (thousandths % 10 >= 5) {
            hundredths = thousandths / 10 + 1;
        }
        else {
            hundredths = thousandths / 10;
        }
        return hundredths;
    }
}
