/*
 * Stand-in for material-calendarview's format.WeekDayFormatter: label of a weekday header cell,
 * given a Calendar.DAY_OF_WEEK value (1 = Sunday ... 7 = Saturday).
 */
package com.prolificinteractive.materialcalendarview.format;

public interface WeekDayFormatter {
    CharSequence format(int dayOfWeek);
}
