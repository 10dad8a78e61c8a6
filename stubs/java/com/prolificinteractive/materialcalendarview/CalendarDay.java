/*
 * Stand-in for material-calendarview's CalendarDay: one calendar day (year, month, day of month)
 * in the local time zone. getDate() is that day at local midnight.
 */
package com.prolificinteractive.materialcalendarview;

import java.util.Calendar;
import java.util.Date;

public final class CalendarDay {

    final int year;
    final int month;
    final int day;

    /** Today. */
    public CalendarDay() {
        this(new Date());
    }

    public CalendarDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    public static CalendarDay from(Date date) {
        return new CalendarDay(date);
    }

    /** A new Date each call, at 00:00:00.000 local time of this day. */
    public Date getDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return c.getTime();
    }

    /** yyyymmdd-like key (month 0-based) that orders days. */
    int key() {
        return year * 10000 + month * 100 + day;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDay)) {
            return false;
        }
        return key() == ((CalendarDay) o).key();
    }

    @Override
    public int hashCode() {
        return key();
    }
}
