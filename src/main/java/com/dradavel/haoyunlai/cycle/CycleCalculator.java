package com.dradavel.haoyunlai.cycle;

import android.content.Context;

import com.dradavel.haoyunlai.storage.DataManager;
import com.dradavel.haoyunlai.storage.ReadingHistoryStore;
import com.dradavel.haoyunlai.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Static helpers that turn the stored date lists into cycle dates and states. Call init first:
 * until then historyStore and lock are null, and the methods that call lock.lock() would throw.
 */
public class CycleCalculator {

    private static ReadingHistoryStore historyStore = null;

    private static Lock lock = null;

    public static void init(Context context) {
        historyStore = DataManager.getRecordStore();
        lock = new ReentrantLock();
    }

    /**
     * Compares in hundredths, so the range is 35.50 through 37.50 inclusive. For example, 36.42
     * becomes 3642. The cast truncates, so 37.509 gives 3750 and still passes.
     */
    public static boolean isValidTemperature(float temperature) {
        return 3550 <= (int)(temperature * 100) && (int)(temperature * 100) <= 3750;
    }

    /**
     * Squaring accepts offsets from -10 through 10 inclusive; for example, -10 gives 100.
     */
    public static boolean isValidOffset(int offset) {
        return offset * offset <= 100;
    }

    public static boolean isValidPeriodLength(int length) {
        return 2 <= length && length <= 10;
    }

    public static boolean isValidCycleLength(int length) {
        return 21 <= length && length <= 40;
    }

    /**
     * Pairs period starts and ends by index, up to the shorter list. A pair is kept only when its
     * start is the same day as its end or before it. Returns null when historyStore is null.
     */
    public static ArrayList<PeriodRecord> getRecordPairs() {
        ArrayList<PeriodRecord> result = null;
        int pairCount;

        ArrayList<Date> starts ;
        ArrayList<Date> ends ;
        if(historyStore!=null) {
            // Only the two reads are under the lock; the pairing below works on the returned
            // lists.
            lock.lock();
            starts = historyStore.getPeriodStarts();
            ends = historyStore.getPeriodEnds();
            lock.unlock();
            if (starts.size() > ends.size()) {
                pairCount = ends.size();
            } else
                pairCount = starts.size();
            // Sizes are never negative, so this always holds. An empty list, not null, comes back
            // when either list is empty.
            if (pairCount >= 0) {
                result = new ArrayList<PeriodRecord>(pairCount);
                for (int i = 0; i < pairCount; ++i) {
                    Date start = starts.get(i);
                    Date end = ends.get(i);
                    if (DateUtil.isSameDay(start, end) || DateUtil.isAfter(end, start))
                        result.add(new PeriodRecord(start, end));
                }
            }
        }
        return result;
    }

    /**
     * Needs init, because getRecordPairs returns null without it. Walking backwards keeps the
     * remaining indices valid after each remove.
     */
    public static ArrayList<PeriodRecord> getActiveRecordPairs() {
        ArrayList<PeriodRecord> result = getRecordPairs();
        Date today = DateUtil.today();
        for (int i = result.size() - 1; i >= 0; --i) {
            if (DateUtil.isBefore(result.get(i).getStart(), today))
                result.remove(i);
        }
        for (PeriodRecord pr : result) {
        }
        return result;
    }

    /**
     * @return the dates from 4 days before to 2 days after each ovulation day
     * that are not period days
     */
    public static ArrayList<Date> getFertileDays() {

        ArrayList<Date> starts = historyStore.getPeriodStarts();
        ArrayList<Date> ends = historyStore.getPeriodEnds();

        int pairCount;
        if (starts.size() > ends.size()) {
            pairCount = ends.size();
        } else
            pairCount = starts.size();

        // contains uses Date.equals, so a period day only matches when its millisecond time
        // equals the computed date.
        List<Date> periodDays = historyStore.getPeriodDays();

        // The capacity is only a hint; each qualifying pair can add up to seven dates.
        ArrayList<Date> result = new ArrayList<Date>(pairCount);

        // For each neighbouring pair of period starts at least 15 days apart, the ovulation day is
        // the later-index date minus 14. Days -4 through +2 around that day are added, so a date
        // D yields D-18 through D-12, seven days in all.
        for (int i = 0; i < pairCount - 1; ++i) {
            if (DateUtil.daysBetween(starts.get(i + 1), starts.get(i)) >= 15) {
                Date start = DateUtil.addDays(starts.get(i + 1), -14);
                for (int day = -4; day <= 2; ++day) {
                    Date date = DateUtil.addDays(start, day);
                    if (!periodDays.contains(date)) {
                        result.add(date);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Reads the store through DataManager and never takes the lock. Returns null when no pair's
     * range covers the date.
     */
    public static Date findPeriodStart(Date date) {
        Date result = null;

        // Both steps reduce the date to its calendar day before any day differences are taken.
        date = DateUtil.stripTime(date);
        date = DateUtil.stripTime(date);

        ArrayList<Date> starts = DataManager.getRecordStore().getPeriodStarts();
        ArrayList<Date> ends = DataManager.getRecordStore().getPeriodEnds();

        int pairCount;
        if (starts.size() > ends.size()) {
            pairCount = ends.size();
        } else
            pairCount = starts.size();
        for (int i = 0; i < pairCount; ++i) {
            int delta1 = DateUtil.daysBetween(date, starts.get(i));
            int delta2 = DateUtil.daysBetween(ends.get(i), date);
            if (delta1 < 0 || delta2 < 0)
                continue;
            // There is no break, so a later matching pair replaces an earlier one. A new Date is
            // returned, not the stored one.
            result = new Date(starts.get(i).getTime());
        }
        return result;
    }

    /**
     * Uses the same 15-day gap and minus-14 rule as getFertileDays. Returns the first
     * day of the first seven-day window that holds the date (ovulation day minus 4), or null.
     */
    public static Date getFertileWindowStart(Date date) {

        date = DateUtil.stripTime(date);
        date = DateUtil.stripTime(date);
        ArrayList<Date> starts = historyStore.getPeriodStarts();
        ArrayList<Date> ends = historyStore.getPeriodEnds();

        int pairCount;
        if (starts.size() > ends.size()) {
            pairCount = ends.size();
        } else
            pairCount = starts.size();
        for (int i = 0; i < pairCount - 1; ++i) {
            if (DateUtil.daysBetween(starts.get(i + 1), starts.get(i)) >= 15) {
                Date start = DateUtil.addDays(starts.get(i + 1), -14);
                Date from = DateUtil.addDays(start, -4);
                Date to = DateUtil.addDays(start, 2);
                int delta1 = DateUtil.daysBetween(date, from);
                int delta2 = DateUtil.daysBetween(to, date);
                if (delta1 < 0 || delta2 < 0)
                    continue;

                start = DateUtil.addDays(starts.get(i + 1), -14);
                return DateUtil.addDays(start, -4);
            }
        }

        return null;
    }

    public static ArrayList<Date> getOvulationDays() {
        ArrayList<Date> periodDays = DataManager.getRecordStore().getPeriodDays();
        ArrayList<Date> periodDaysDate = new ArrayList<>(periodDays.size());
        // Only the period days are time-stripped; the ovulation days are compared exactly as
        // addDays returns them.
        for (Date date: periodDays)
            periodDaysDate.add(DateUtil.stripTime(date));

        lock.lock();
        ArrayList<Date> starts = historyStore.getPeriodStarts();
        lock.unlock();
        int size = 0;
        if(starts!=null){
            size = starts.size();
        }
        ArrayList<Date> result = new ArrayList<Date>(size);
        ArrayList<Date> ends = historyStore.getPeriodEnds();

        int pairCount;
        if (starts.size() > ends.size()) {
            pairCount = ends.size();
        } else
            pairCount = starts.size();
        ArrayList<Date> ovulationDays = new ArrayList<Date>();
        for (int i = 0; i < pairCount - 1; ++i) {
            if (DateUtil.daysBetween(starts.get(i + 1), starts.get(i)) >= 15) {
                Date start = DateUtil.addDays(starts.get(i + 1), -14);
                ovulationDays.add(start);
            }
        }

        if (pairCount >= 0 && starts!=null)
            for (Date date : ovulationDays) {
                if (!periodDaysDate.contains(date))
                    result.add(date);
            }

        return result;
    }

    /**
     * @return 1 or 0 when the date lies inside a recorded start/end pair, 1 when it is after
     * the first predicted start, 2 otherwise
     */
    public static int getCycleStatus(Date date) {

        date = DateUtil.stripTime(date);
        date = DateUtil.stripTime(date);

        int result = 2;
        ArrayList<Date> starts;
        ArrayList<Date> ends;
        if (historyStore != null) {
            lock.lock();
            starts = historyStore.getPeriodStarts();
            ends = historyStore.getPeriodEnds();
            lock.unlock();

            if(date==null)
                return result;
            if(starts==null)
                return result;
            if(ends==null){
                return result;
            }
            if(starts.size()==0){
                return result;
            }
            if(ends.size()==0){
                return result;
            }
            // A date before the first period start, or after the last period end, yields 2.
            if(DateUtil.isBefore(date, starts.get(0))){
                return result;
            }

            if(DateUtil.isBefore(ends.get(ends.size()-1), date)){
                return result;
            }
            else{
                List<Date> predictedStarts = historyStore.getPredictedStarts();
                // Any date after the first predicted start yields 1 before any pair is checked.
                if (predictedStarts != null && predictedStarts.size() > 0
                        && date.after(predictedStarts.get(0))) {
                    result = 1;
                } else {
                    int count = starts.size() < ends.size() ? starts.size() : ends.size();
                    for (int i = 0; i < count; ++i) {

                        // Both bounds are inclusive and the first matching pair wins. A start
                        // without its end is not paired.
                        if (date.compareTo(starts.get(i)) >= 0 && ends.get(i).compareTo(date) >= 0) {
                            if (historyStore.getPredictedPeriodDays().contains(starts.get(i))) {
                                result = 1;
                            } else
                                result = 0;
                            break;
                        }

                    }
                }
            }
        }

        return result;
    }

    /**
     * Counts days inclusively from the first predicted start, so that date itself gives 1. Returns
     * -1 when there are no predicted starts.
     */
    public static int getDaysInMonthlyCycle(Date date) {

        date = DateUtil.stripTime(date);
        date = DateUtil.stripTime(date);

        int result = -1;
        List<Date> predictedStarts = historyStore.getPredictedStarts();
        if (predictedStarts != null && predictedStarts.size() > 0) {
            result = DateUtil.daysBetween(date, predictedStarts.get(0)) + 1;
        }
        return result;
    }

    /**
     * Period starts that are also predicted starts are ignored. The scan runs from the last
     * index down and stops at the first date on or before the given date. If none qualifies, index
     * 0 is used.
     */
    public static int getDaysSinceLastPeriod(Date date) {

        date = DateUtil.stripTime(date);
        date = DateUtil.stripTime(date);

        int result = -1;

        ArrayList<Date> starts = historyStore.getPeriodStarts();
        List<Date> predictedStarts = historyStore.getPredictedStarts();

        List<Date> start2 = new ArrayList<Date>(starts.size());
        Iterator<Date> itStart = starts.iterator();
        while (itStart.hasNext()) {
            Date start = itStart.next();
            if (!predictedStarts.contains(start)) {
                start2.add(start);
            }
        }

        if (start2.size() > 0) {
            Date theDate = null;
            for (int i = start2.size() - 1; i >= 0; --i) {
                theDate = start2.get(i);
                if (date.compareTo(theDate) >= 0)
                    break;
            }
            if (theDate!=null) {
                result = DateUtil.daysBetween(date, theDate) + 1;
            }
        }
        return result;
    }

    /**
     * Rebuilds the whole fertile-day list on every call.
     */
    public static boolean isFertileDay(Date date) {
        date = DateUtil.stripTime(date);
        date = DateUtil.stripTime(date);

        return getFertileDays().contains(date);
    }

    public static int getCycleState(Date date) {
        // 3 when there is no next period start

        date = DateUtil.stripTime(date);
        date = DateUtil.stripTime(date);

        int result = 1;
        // Only status 2 is examined further; statuses 0 and 1 always give 2.
        int cycleStatus = getCycleStatus(date);
        if (cycleStatus == 2) {
            Date nextStart = getNextPeriodStart(date);
            if (nextStart != null) {
                nextStart = DateUtil.addDays(nextStart, -15);
            }
            if (nextStart == null) {
                result = 3;
            } else {
                // The window centre is the next start minus 15. A delta from -2 to 1 gives 0, from
                // -4 to 2 gives 1, and anything else gives 2. A date exactly at the centre gives
                // 0.
                int delta3 = DateUtil.daysBetween(date, nextStart);
                if (-2 <= delta3 && delta3 <= 1) {
                    result = 0;
                } else if (-4 <= delta3 && delta3 <= 2) {
                    result = 1;
                } else
                    result = 2;
            }
        } else
            result = 2;

        return result;
    }

    /**
     * Returns the next start minus 14. If that lands before the date, it recurses from the next
     * start, so the day returned is the coming one, or null when no later start is known.
     */
    public static Date getNextOvulationDay(Date date) {
        Date result = null;

        date = DateUtil.stripTime(date);
        date = DateUtil.stripTime(date);

        if (getNextPeriodStart(date) != null) {
            result = DateUtil.addDays(getNextPeriodStart(date), -14);
        }

        if (result != null && DateUtil.isAfter(date, result))
            result = getNextOvulationDay(getNextPeriodStart(date));

        return result;
    }

    public static Date getNextPeriodStart(Date date) {
        Date result = null;

        date = DateUtil.stripTime(date);
        date = DateUtil.stripTime(date);

        if (historyStore != null) {
            lock.lock();
            ArrayList<Date> starts = historyStore.getPeriodStarts();
            lock.unlock();
            if(date==null || starts==null){
                return result;
            }
            if(starts.size()<1){
                return result;
            }

            // Dates after the last period start, or before the first one, give null.
            if(DateUtil.isBefore(starts.get(starts.size()-1), date))
                return result;

            if(DateUtil.isAfter(starts.get(0), date))
                return result;

            int count = starts.size();
            for (int i = 0; i < count; ++i) {
                // The else resets result, but break keeps the first start that lies strictly after
                // the date.
                if (starts.get(i).after(date)) {
                    result = new Date(starts.get(i).getTime());
                    break;
                } else
                    result = null;
            }
        }
        return result;
    }

    /**
     * Finds the highest index whose period start is before today. If fewer than four entries run from
     * there to the end, it calls storeMCPeriodStartDay for dates spaced getAverageCycle() days apart from the
     * last date. Example: count 10 and index 8 query last, last+span and last+2*span.
     */
    public static boolean fillMissingRecords() {
        boolean result = false;
        Date today = DateUtil.today();

        if (historyStore != null) {
            lock.lock();
            ArrayList<Date> starts = historyStore.getPeriodStarts();
            lock.unlock();

            int count = starts.size();
            if(count>0){

                int priorTodayIndex = -1;
                for (int i = count - 1; i >= 0; --i) {
                    if (DateUtil.isAfter(today, starts.get(i))) {
                        priorTodayIndex = i;
                        break;
                    }
                }

                if (priorTodayIndex >= 0 && count - priorTodayIndex < 4) {

                    Date last = starts.get(count - 1);

                    int spanPerRecord = historyStore.getAverageCycle();

                    for (int i = 0; i <= 4 - (count - priorTodayIndex); ++i) {
                        Date date = DateUtil.addDays(last, i*spanPerRecord);
                        historyStore.storeMCPeriodStartDay(date);
                    }
                    // true only when that branch ran, whatever storeMCPeriodStartDay returned.
                    result = true;
                }
            }

        }

        return result;
    }

}
