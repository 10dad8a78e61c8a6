package com.dradavel.haoyunlai.storage;

import android.content.Context;

import com.dradavel.haoyunlai.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * Wraps store 4 and caches its init day, init period and init cycle and three date lists. The lists are
 * read and replaced under DataManager.recordLock, and are re-read from the store after writes or
 * checks that return true.
 */
public class CachedRecordStore implements ReadingHistoryStore {

    ReadingHistoryStore     store = null;

    private Date            periodStart = null;
    private int             periodLength = 0;
    private int             cycleLength = 0;
    private ArrayList<Date> rangeStarts = null;
    private ArrayList<Date> rangeEnds = null;
    private ArrayList<Date> excludedDates;

    /**
     * The cache is filled once here from the current store contents.
     */
    public CachedRecordStore(Context context) {
        DataStoreHub hub = new DataStoreHub(context);
        store = (ReadingHistoryStore) hub.getStore(4);
        periodStart = store.getInitDay();
        periodLength = store.getInitPeriod();
        cycleLength = store.getInitCycle();
        rangeStarts = store.getPeriodStarts();
        rangeEnds = store.getPeriodEnds();
        excludedDates = store.getPredictedStarts();
    }

    @Override
    public boolean setInitMCInfo(Date date, int periodLength, int cycleLength) {
        boolean result = false;

        if (date == null) {
            result = false;
        } else {
            result = store.setInitMCInfo(date, periodLength, cycleLength);
            if (result == true) {
                // The date is copied, so later changes to the caller's Date do not reach the
                // cache.
                this.periodStart = new Date(date.getTime());
                this.periodLength = periodLength;
                this.cycleLength = cycleLength;
                DataManager.recordLock.lock();
                rangeStarts = store.getPeriodStarts();
                rangeEnds = store.getPeriodEnds();
                excludedDates = store.getPredictedStarts();
                DataManager.recordLock.unlock();
            }
        }

        return result;
    }

    @Override
    public Date getInitDay() {
        return periodStart;
    }

    @Override
    public int getInitPeriod() {
        return periodLength;
    }

    @Override
    public int getInitCycle() {
        return cycleLength;
    }

    /**
     * A true result also reloads the three cached lists.
     */
    @Override
    public boolean storeMCPeriodStartDay(Date date) {
        boolean result = store.storeMCPeriodStartDay(date);
        if (result == true) {
            DataManager.recordLock.lock();
            rangeStarts = store.getPeriodStarts();
            rangeEnds = store.getPeriodEnds();
            excludedDates = store.getPredictedStarts();
            DataManager.recordLock.unlock();
        }
        return result;
    }

    @Override
    public boolean storeMCPeriodEndDay(Date date) {
        boolean result = store.storeMCPeriodEndDay(date);
        if (result == true) {
            DataManager.recordLock.lock();
            rangeStarts = store.getPeriodStarts();
            rangeEnds = store.getPeriodEnds();
            excludedDates = store.getPredictedStarts();
            DataManager.recordLock.unlock();
        }
        return result;
    }

    /**
     * Returns what the store returns, and leaves the cached lists unchanged.
     */
    @Override
    public boolean saveRecord(MeasurementRecord entry) {
        return store.saveRecord(entry);
    }

    /**
     * Also takes the init day again, which a pulled initial period may have set.
     */
    @Override
    public void flushPeriods() {
        store.flushPeriods();
        periodStart = store.getInitDay();
        DataManager.recordLock.lock();
        rangeStarts = store.getPeriodStarts();
        rangeEnds = store.getPeriodEnds();
        excludedDates = store.getPredictedStarts();
        DataManager.recordLock.unlock();
    }

    @Override
    public MeasurementRecord getRecord(String dayKey) {
        return store.getRecord(dayKey);
    }

    @Override
    public boolean deletePeriod(Date date) {
        boolean result = store.deletePeriod(date);
        if (result == true) {
            DataManager.recordLock.lock();
            rangeStarts = store.getPeriodStarts();
            rangeEnds = store.getPeriodEnds();
            excludedDates = store.getPredictedStarts();
            DataManager.recordLock.unlock();
        }
        return result;
    }

    @Override
    public ArrayList<Date> getPeriodStarts() {
        // Returns a copy made under the lock, so callers can iterate while another thread replaces
        // the list. Returns null when nothing is cached.
        DataManager.recordLock.lock();
        ArrayList<Date> rangeStartsCopy = null;
        if (rangeStarts != null) {
            rangeStartsCopy = new ArrayList<Date>(rangeStarts);
        }
        DataManager.recordLock.unlock();
        return rangeStartsCopy;
    }

    @Override
    public ArrayList<Date> getPeriodEnds() {
        DataManager.recordLock.lock();
        ArrayList<Date> rangeEndsCopy = null;
        if (rangeEnds != null) {
            rangeEndsCopy = new ArrayList<Date>(rangeEnds);
        }
        DataManager.recordLock.unlock();
        return rangeEndsCopy;
    }

    @Override
    public ArrayList<Date> getPredictedStarts() {
        DataManager.recordLock.lock();
        ArrayList<Date> excludedDatesCopy = null;
        if (excludedDates != null) {
            excludedDatesCopy = new ArrayList<Date>(excludedDates);
        }
        DataManager.recordLock.unlock();
        return excludedDatesCopy;
    }

    /**
     * Expands each start/end pair with the same index into every day from start up to and
     * including end. Example: 1 March to 4 March gives 1, 2, 3 and 4 March. A start after its
     * end adds nothing, and extra entries in the longer list are ignored.
     */
    @Override
    public ArrayList<Date> getPeriodDays() {
        ArrayList<Date> datesCopy = new ArrayList<Date>();

        // The lists are reloaded only when one of them is missing.
        if (rangeStarts == null || rangeEnds == null) {
            DataManager.recordLock.lock();
            rangeStarts = store.getPeriodStarts();
            rangeEnds = store.getPeriodEnds();
            excludedDates = store.getPredictedStarts();
            DataManager.recordLock.unlock();
        }

        DataManager.recordLock.lock();

        int size = rangeStarts.size() < rangeEnds.size() ? rangeStarts.size() : rangeEnds.size();

        datesCopy = new ArrayList<Date>(size);

        for (int i = 0; i < size; i++) {
            Date start = rangeStarts.get(i);
            Date end = rangeEnds.get(i);
            Date date = start;
            while (DateUtil.isAfter(date, end) == false) {
                datesCopy.add(date);
                date = DateUtil.addDays(date, 1);
            }
        }

        DataManager.recordLock.unlock();

        return datesCopy;
    }

    /**
     * Linear search by string equality over formatted day keys.
     */
    private boolean containsDate(String key, ArrayList<String> keys) {
        boolean ret = false;
        for (String date : keys) {
            if (key.equals(date)) {
                ret = true;
                break;
            }
        }
        return ret;
    }
    /**
     * Uses the same day expansion as getPeriodDays, but only for ranges whose start day key is in
     * the predicted starts. The lists are reloaded from the store first.
     */
    @Override
    public  ArrayList<Date> getPredictedPeriodDays() {
        DataManager.recordLock.lock();
        rangeStarts = store.getPeriodStarts();
        rangeEnds = store.getPeriodEnds();
        excludedDates = store.getPredictedStarts();
        int size = rangeStarts.size() < rangeEnds.size() ? rangeStarts.size() : rangeEnds.size();
        ArrayList<Date> rangeDatesCopy = new ArrayList<Date>(size);
        // Matching is done on formatted day keys, so the time of day does not matter here.
        ArrayList<String> keys = new ArrayList<String>(excludedDates.size());
        for (Date date : excludedDates) {
            String key = DateUtil.formatDate(date);
            keys.add(key);
        }
        for (int i = 0; i < size; i++) {
            String key = DateUtil.formatDate(rangeStarts.get(i));
            if (containsDate(key, keys) == false) {
                continue;
            }
            Date start = rangeStarts.get(i);
            Date end = rangeEnds.get(i);
            Date date = start;
            while (DateUtil.isAfter(date, end) == false) {
                rangeDatesCopy.add(date);
                date = DateUtil.addDays(date, 1);
            }
        }
        DataManager.recordLock.unlock();

        return rangeDatesCopy;
    }

    /**
     * The complement of getPredictedPeriodDays: it expands only the ranges whose start day key is not in
     * the predicted starts.
     */
    @Override
    public ArrayList<Date> getEnteredPeriodDays() {
        DataManager.recordLock.lock();
        rangeStarts = store.getPeriodStarts();
        rangeEnds = store.getPeriodEnds();
        excludedDates = store.getPredictedStarts();
        int size = rangeStarts.size() < rangeEnds.size() ? rangeStarts.size() : rangeEnds.size();
        ArrayList<Date> rangeDatesCopy = new ArrayList<Date>(size);
        ArrayList<String> keys = new ArrayList<String>(excludedDates.size());
        for (Date date : excludedDates) {
            String key = DateUtil.formatDate(date);
            keys.add(key);
        }
        for (int i = 0; i < size; i++) {
            String key = DateUtil.formatDate(rangeStarts.get(i));
            if (containsDate(key, keys) == true) {
                continue;
            }
            Date start = rangeStarts.get(i);
            Date end = rangeEnds.get(i);
            Date date = start;
            while (DateUtil.isAfter(date, end) == false) {
                rangeDatesCopy.add(date);
                date = DateUtil.addDays(date, 1);
            }
        }
        DataManager.recordLock.unlock();

        return rangeDatesCopy;
    }

    /**
     * Each counted gap adds daysBetween of two neighbouring starts, and integer division then
     * averages them, as the wrapped store does. Example: gaps of 28, 30 and 31 give 89 / 3 = 29.
     * A result outside 21 to 40, including 0 when no gap counts, becomes 30.
     */
    @Override
    public int getAverageCycle() {
        int          size = 0;
        int          count = 0;
        int          interval = 0;
        final int    FULL = 3;
        Date         today = DateUtil.today();

        DataManager.recordLock.lock();
        rangeStarts = store.getPeriodStarts();
        rangeEnds = store.getPeriodEnds();
        excludedDates = store.getPredictedStarts();
        if (rangeStarts.size() > rangeEnds.size()) {
            size = rangeEnds.size();
        } else {
            size = rangeStarts.size();
        }
        // Average the gaps between the latest three started, non-excluded range starts
        if (size > 0) {
            int recent_cycles = FULL;
            for (int i = size-1; i >= 1; i--) {
                if (DateUtil.isOnOrAfter(today, rangeStarts.get(i-1)) == false) {
                    continue;
                }
                // contains uses Date equality, so an exclusion must match the start to the
                // millisecond, unlike the day-key match in getPredictedPeriodDays.
                if (excludedDates.contains(rangeStarts.get(i-1)) == true) {
                    continue;
                }
                recent_cycles--;
                if (recent_cycles >= 0) {
                    interval += DateUtil.daysBetween(rangeStarts.get(i), rangeStarts.get(i-1));
                    count++;
                } else {
                    break;
                }
            }
        }
        DataManager.recordLock.unlock();

        if (interval != 0 && count != 0) {
            interval /= count;
        }
        if (interval < 21 || interval > 40) {
            interval = 30;
        }

        return interval;
    }

    /**
     * Each counted range adds daysBetween of its end and start plus one, as the wrapped store
     * does. Example: 5, 5 and 6 give 16 / 3 = 5. A result outside 2 to 10, including the 0 left
     * when nothing counts, becomes 6.
     */
    @Override
    public int getAveragePeriod() {
        int          size = 0;
        int          count = 0;
        int          interval = 0;
        final int    FULL = 3;
        Date         today = DateUtil.today();

        DataManager.recordLock.lock();
        rangeStarts = store.getPeriodStarts();
        rangeEnds = store.getPeriodEnds();
        excludedDates = store.getPredictedStarts();
        if (rangeStarts.size() > rangeEnds.size()) {
            size = rangeEnds.size();
        } else {
            size = rangeStarts.size();
        }
        // Average the lengths of the latest three started, non-excluded ranges
        if (size > 0) {
            int recent_cycles = FULL;
            for (int i = size-1; i >= 0; i--) {
                if (DateUtil.isOnOrAfter(today, rangeStarts.get(i)) == false) {
                    continue;
                }
                if (excludedDates.contains(rangeStarts.get(i)) == true) {
                    continue;
                }
                recent_cycles--;
                if (recent_cycles >= 0) {
                    int result = DateUtil.daysBetween(rangeEnds.get(i), rangeStarts.get(i));
                    interval += result;
                    interval++;
                    count++;
                } else {
                    break;
                }
            }
        }
        DataManager.recordLock.unlock();

        if (interval != 0 && count != 0) {
            interval /= count;
        }
        if (interval < 2 || interval > 10) {
            interval = 6;
        }

        return interval;
    }
}
