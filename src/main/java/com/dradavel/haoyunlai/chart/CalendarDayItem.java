/*
 * Wraps one calendar day for the chart: it keeps the instant it was built from, the date
 * CalendarDay.from gives back for that day, a weekend flag, and an optional TemperatureRecord
 * whose degrees become the plotted level. ChartDataBuilder creates one per day, attaches records
 * to it and sets its period and egg-period marks.
 */
package com.dradavel.haoyunlai.chart;

import com.dradavel.haoyunlai.storage.TemperatureRecord;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarDayItem {

    private final Date date;
    private boolean weekend = false;
    private TemperatureRecord record = null;
    /**
     * Used by isInList instead of date, so list entries are compared against the CalendarDay form
     * of the day rather than the exact instant the Calendar held.
     */
    private final Date dayStart;
    private boolean markedInPeriod = false;
    private boolean markedInEggPeriod = false;


    SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    public CalendarDayItem(final Calendar calendar) {
        this.date = calendar.getTime();
        this.dayStart = CalendarDay.from(date).getDate();
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            this.weekend = true;
        };
    }

    public String formatDayOfMonth() {
        return dayFormat.format(date);
    }

    /**
     * Degrees are stored as hundredths, so 3652 gives 36.52f. A missing record or degrees equal to
     * -100 give null, and a null level keeps the day out of ChartDataBuilder's entries and groups.
     */
    public Float getLevel() {
        return (record == null || record.getDegrees() == -100) ? null : (float) record.getDegrees() / 100;
    }

    public Date getDate() {
        return date;
    }

    public boolean isWeekend() {
        return weekend;
    }

    public void setRecord(TemperatureRecord record) {
        this.record = record;
    }

    /**
     * Uses Date.equals, so a list entry matches only if it equals dayStart to the millisecond.
     */
    public boolean isInList(List<Date> list) {
        return list.contains(dayStart);
    }

    public String formatDate() {
        return dateFormat.format(date);
    }

    public void setMarkedInPeriod(boolean markedInPeriod) {
        this.markedInPeriod = markedInPeriod;
    }

    public void setMarkedInEggPeriod(boolean markedInEggPeriod) {
        this.markedInEggPeriod = markedInEggPeriod;
    }
}
