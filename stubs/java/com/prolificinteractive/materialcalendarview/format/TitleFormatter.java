/*
 * Stand-in for material-calendarview's format.TitleFormatter: text of the title row, given the
 * first day of the shown month.
 */
package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

public interface TitleFormatter {
    CharSequence format(CalendarDay day);
}
