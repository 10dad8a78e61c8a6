/*
 * Stand-in for material-calendarview's DayViewFacade: collects what decorators set for one day;
 * MaterialCalendarView then sets the spans over the whole day number.
 */
package com.prolificinteractive.materialcalendarview;

import java.util.ArrayList;
import java.util.List;

public class DayViewFacade {

    final List<Object> spans = new ArrayList<>();

    DayViewFacade() {
    }

    public void addSpan(Object span) {
        spans.add(span);
    }
}
