/*
 * Builds chart series for a fixed span of days around a given date. The constructor fixes the
 * span, and buildDays creates one CalendarDayItem per day along with its label, its weekend
 * entries and an index keyed by yyyy/MM/dd text. invalidate then maps the stored records onto
 * those days. It fills the line entries and splits points on period or egg-period days into runs
 * that share the same start date from CycleCalculator. buildDays must run before invalidate, or no
 * record finds its day; the getters hand out the internal lists, which invalidate clears and
 * refills in place.
 */
package com.dradavel.haoyunlai.chart;

import com.github.mikephil.charting.d.c;
import com.github.mikephil.charting.d.o;
import com.dradavel.haoyunlai.cycle.CycleCalculator;
import com.dradavel.haoyunlai.storage.DataManager;
import com.dradavel.haoyunlai.storage.TemperatureRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class ChartDataBuilder {
    private final Vector<CalendarDayItem> days = new Vector<>();
    private final Date startDate;
    /**
     * Maps yyyy/MM/dd text to a position in days; invalidate looks up each record's measurement
     * day here.
     */
    public final HashMap<String, Integer> dayIndex = new HashMap<>();
    private final ArrayList<TemperatureRecord> records = new ArrayList<>();
    private final ArrayList<String> dayLabels = new ArrayList<>();
    private final ArrayList<o> lineEntries = new ArrayList<>();
    private final ArrayList<c> markerEntries = new ArrayList<>();
    private final ArrayList<o> scatterEntries = new ArrayList<>();
    private final ArrayList<Date> eggPeriodDates = new ArrayList<>();
    private final ArrayList<Date> periodDates = new ArrayList<>();
    /**
     * Each inner list is one run of period points built by invalidate.
     */
    private final Vector<ArrayList<o>> periodGroups = new Vector<>();
    private final Vector<ArrayList<o>> eggPeriodGroups = new Vector<>();
    private final Date rangeStart;
    private final Date rangeEnd;

    public Date getStartDate() {
        return this.startDate;
    }

    /**
     * rangeStart lies daysBack days before from, and rangeEnd lies daysAhead days after
     * rangeStart. With 180 back and 190 ahead, rangeEnd is 10 days after from; both ends keep
     * from's time of day.
     */
    public ChartDataBuilder(final Date from, final int daysBack, final int daysAhead) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(from);
        this.startDate = from;
        cal.add(Calendar.DAY_OF_MONTH, -daysBack);
        rangeStart = cal.getTime();
        cal.add(Calendar.DAY_OF_MONTH, daysAhead);
        rangeEnd = cal.getTime();
    }

    /**
     * Copies into its own list, because invalidate sorts records in place.
     */
    public void setRecords(final ArrayList<TemperatureRecord> records) {
        this.records.clear();
        this.records.addAll(records);
    }

    public ArrayList<String> getDayLabels() {
        return this.dayLabels;
    }

    public ArrayList<o> getLineEntries() {
        return this.lineEntries;
    }

    public ArrayList<c> getMarkerEntries() {
        return this.markerEntries;
    }

    public ArrayList<o> getScatterEntries() {
        return this.scatterEntries;
    }

    public Vector<ArrayList<o>> getPeriodGroups() {
        return this.periodGroups;
    }

    public Vector<ArrayList<o>> getEggPeriodGroups() {
        return this.eggPeriodGroups;
    }

    /**
     * An index outside days gives null instead of throwing.
     */
    public CalendarDayItem getDayItem(final int index) {
        if (index >= 0 && index < days.size()) {
            return days.get(index);
        }
        return null;
    }

    /**
     * Detaches records from every day and clears the line, scatter and group lists before the
     * early return, so an empty record list leaves no points. Synchronized so two rebuilds on one
     * builder never interleave; ChartFragment.reload calls it from a background thread and again
     * on the main thread.
     */
    public synchronized void invalidate() {

        Date lastPeriodStart = null;
        Date lastEggPeriodStart = null;
        SimpleDateFormat keyFormat = new SimpleDateFormat("yyyy/MM/dd");
        for (CalendarDayItem day : days) {
            day.setRecord(null);
        }
        lineEntries.clear();
        scatterEntries.clear();
        periodGroups.clear();
        eggPeriodGroups.clear();
        if (records == null || records.size() == 0) {
            return;
        }

        // Fetched once per rebuild, so every day is checked against the same two lists.
        eggPeriodDates.clear();
        eggPeriodDates.addAll(getEggPeriodDates());
        periodDates.clear();
        periodDates.addAll(getPeriodDates());

        // Sorted by measurement time so that each period or egg-period group collects consecutive
        // records. A group closes when the period or egg-period start changes.
        Collections.sort(records, new Comparator<TemperatureRecord>() {
            @Override
            public int compare(TemperatureRecord a, TemperatureRecord b) {
                return a.getMeasuredTime().before(b.getMeasuredTime()) ? -1 : (a.getMeasuredTime().after(b.getMeasuredTime()) ? 1 : 0);
            }
        });

        ArrayList<o> currentPeriodGroup = null;
        ArrayList<o> currentEggPeriodGroup = null;
        // Records whose day falls outside the built span are skipped. Several records on one day
        // each add a line entry, and the last one in time order stays attached to the day.
        for (final TemperatureRecord r: records) {
            final String dayKey = keyFormat.format(r.getMeasuredTime());
            if (dayIndex.containsKey(dayKey)) {
                final CalendarDayItem day = days.get(dayIndex.get(dayKey));
                day.setRecord(r);
                if (day.getLevel() != null) {
                    // The x value is the day's position in days, the same number dayIndex
                    // returned.
                    lineEntries.add(new o(day.getLevel(), days.indexOf(day)));
                    // A null start from CycleCalculator means the day adds nothing to that kind of
                    // group.
                    Date periodStart = CycleCalculator.findPeriodStart(day.getDate());

                    Date eggPeriodStart = CycleCalculator.getFertileWindowStart(day.getDate());

                    if (periodStart != null) {
                        // The previous group is pushed only if it received points, so empty groups
                        // never reach periodGroups.
                        if (lastPeriodStart == null || lastPeriodStart.getTime() != periodStart.getTime()) {
                            if (currentPeriodGroup != null && !currentPeriodGroup.isEmpty()) {
                                periodGroups.add(currentPeriodGroup);
                            }
                            currentPeriodGroup = new ArrayList<>();
                            lastPeriodStart = periodStart;
                        }
                        // Only days in periodDates add points. A day outside that list can still
                        // open a new group.
                        if (day.isInList(periodDates)) {
                            day.setMarkedInPeriod(true);
                            currentPeriodGroup.add(new o(day.getLevel(), days.indexOf(day)));
                        }
                    }
                    // Same grouping as above, driven by the fertile-window start and
                    // eggPeriodDates.
                    if (eggPeriodStart != null) {
                        if (lastEggPeriodStart == null || lastEggPeriodStart.getTime() != eggPeriodStart.getTime()) {
                            if (currentEggPeriodGroup != null && !currentEggPeriodGroup.isEmpty()) {
                                eggPeriodGroups.add(currentEggPeriodGroup);
                            }
                            currentEggPeriodGroup = new ArrayList<>();
                            lastEggPeriodStart = eggPeriodStart;
                        }
                        // Only days in eggPeriodDates add points to the egg-period group.
                        if (day.isInList(eggPeriodDates)) {
                            day.setMarkedInEggPeriod(true);
                            currentEggPeriodGroup.add(new o(day.getLevel(), days.indexOf(day)));
                        }
                    }
                }
            }

        }
        // The last open groups are not closed inside the loop, so they are pushed here if they
        // hold points.
        if (currentPeriodGroup != null && !currentPeriodGroup.isEmpty()) {
            periodGroups.add(currentPeriodGroup);
        }
        if (currentEggPeriodGroup != null && !currentEggPeriodGroup.isEmpty()) {
            eggPeriodGroups.add(currentEggPeriodGroup);
        }
    }

    /**
     * Steps one day at a time while the date is not after rangeEnd, so both ends are included: 180
     * back and 190 ahead gives 191 days. Call it once per builder, because it appends to days,
     * labels, markers and the index without clearing them.
     */
    public void buildDays() {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(rangeStart);
        while (!cal.getTime().after(rangeEnd)) {
            CalendarDayItem day = new CalendarDayItem(cal);
            days.add(day);
            dayLabels.add(day.formatDayOfMonth());
            if (day.isWeekend()) {
                // Each weekend day adds a c built from 38f and the day's position.
                markerEntries.add(new c(38f, days.indexOf(day)));
            }
            // The key pattern matches the one invalidate formats, which is how records find their
            // day.
            dayIndex.put(day.formatDate(), days.indexOf(day));
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Read from the record store on every call.
     */
    public ArrayList<Date> getPeriodDates() {
        return DataManager.getRecordStore().getPeriodDays();
    }

    public ArrayList<Date> getEggPeriodDates() {
        return CycleCalculator.getFertileDays();
    }
}
