/*
 * Stand-in for material-calendarview's DayViewDecorator: decorate(facade) is called for every
 * shown day for which shouldDecorate(day) is true.
 */
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
