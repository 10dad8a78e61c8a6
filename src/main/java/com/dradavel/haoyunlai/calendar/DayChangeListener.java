/*
 * Callback through which CalendarController reports each newly selected day.
 */
package com.dradavel.haoyunlai.calendar;

import com.prolificinteractive.materialcalendarview.CalendarDay;

public interface DayChangeListener {
    void onDaySelected(CalendarDay day);
}
