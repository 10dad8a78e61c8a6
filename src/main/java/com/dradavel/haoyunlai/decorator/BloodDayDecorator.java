/*
 * Marks a replaceable set of calendar days with a blood icon drawn by one shared BloodIconSpan. A
 * day matches only when its CalendarDay date equals a stored Date to the millisecond.
 */
package com.dradavel.haoyunlai.decorator;

import android.content.Context;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class BloodDayDecorator implements DayViewDecorator {

    /**
     * Read by BloodIconSpan to load the icon resource.
     */
    Context context;

    private HashSet<Date> dates = new HashSet<>();
    private final BloodIconSpan bloodSpan;

    public BloodDayDecorator(final Context context) {
        this.context = context;
        bloodSpan = new BloodIconSpan(this);
    }

    /**
     * Replaces the previous set; duplicate dates collapse into one entry.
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
        view.addSpan(bloodSpan);
    }
}
