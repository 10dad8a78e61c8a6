/*
 * Fills a circle behind each day in a replaceable set of dates, sharing one CircleSpan across all
 * of them. A day matches only by exact Date equality with CalendarDay.getDate.
 */
package com.dradavel.haoyunlai.decorator;

import android.content.Context;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class CircleDayDecorator implements DayViewDecorator {

    private HashSet<Date> dates = new HashSet<>();
    private final CircleSpan circleSpan;
    private Context context;

    public CircleDayDecorator(final Context context) {
        this.context = context;
        circleSpan = new CircleSpan(this);
    }

    /**
     * Replaces the previous set; duplicate dates collapse in the HashSet.
     */
    public void setDates(final ArrayList<Date> dates) {
        this.dates.clear();
        for (Date date : dates) {
            this.dates.add(date);
        }
    }

    @Override
    public boolean shouldDecorate(final CalendarDay day) {
        return dates.contains(day.getDate());
    }

    @Override
    public void decorate(final DayViewFacade view) {
        view.addSpan(circleSpan);
    }
}
