/*
 * Caches temperature records in memory, keyed by the formatted day of each record's measured time.
 * Construction loads records dated 1970 to 2100 from store 3. Writes and deletes go to the wrapped
 * store first and touch the map only when the store reports success. Day lookups, range queries
 * and the measured-day list are answered from the map alone. All map access after construction
 * holds DataManager.dayEntryLock.
 */
package com.dradavel.haoyunlai.storage;

import android.content.Context;

import com.dradavel.haoyunlai.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public class CachedDayEntryStore implements TemperatureRecordStore {

    TemperatureRecordStore store = null;

    /**
     * One entry per day key. A second record on the same day replaces the first.
     */
    private HashMap<String, TemperatureRecord> entriesByDate = null;

    public CachedDayEntryStore(Context context) {
        DataStoreHub hub = new DataStoreHub(context);
        store = (TemperatureRecordStore) hub.getStore(3);
        entriesByDate = new HashMap<String, TemperatureRecord>();
        ArrayList<TemperatureRecord> entries = store.getRecordsBetween(DateUtil.makeDate(1970, 1, 1), DateUtil.makeDate(2100, 1, 1));
        for (TemperatureRecord entry : entries) {
            // When two loaded records share a day, the later one in the returned list wins.
            entriesByDate.put(DateUtil.formatDate(entry.getMeasuredTime()), entry);
        }
    }

    @Override
    public boolean saveRecord(TemperatureRecord entry) {
        boolean result = false;

        if (entry == null) {
            result = false;
        } else {
            result = store.saveRecord(entry);
            // The cache changes only after the wrapped store accepts the record, so a failed save
            // leaves the cache unchanged.
            if (result == true) {
                String key = DateUtil.formatDate(entry.getMeasuredTime());
                if (key != null) {
                    DataManager.dayEntryLock.lock();
                    entriesByDate.put(key, entry);
                    DataManager.dayEntryLock.unlock();
                } else {
                    // The record stays in the wrapped store but is not cached, and false is
                    // reported.
                    result = false;
                }
            }
        }

        return result;
    }

    @Override
    public boolean deleteRecord(Date date) {
        boolean result = false;

        if (date != null) {
            result = store.deleteRecord(date);
            if (result == true) {
                // Removal is by day key, so the cached record for that whole day is dropped
                // whatever its time.
                String key = DateUtil.formatDate(date);
                DataManager.dayEntryLock.lock();
                entriesByDate.remove(key);
                DataManager.dayEntryLock.unlock();
            }
        }

        return result;
    }

    /**
     * The day argument must be in DateUtil.formatDate format, or nothing will match.
     */
    @Override
    public TemperatureRecord getRecordByDay(String day) {
        TemperatureRecord entry = null;
        if (entriesByDate == null) {
            entry = null;
        } else if (day == null) {
            entry = null;
        } else {
            DataManager.dayEntryLock.lock();
            entry = entriesByDate.get(day);
            DataManager.dayEntryLock.unlock();
        }
        return entry;
    }

    @Override
    public TemperatureRecord getRecord(Date date) {
        TemperatureRecord entry = null;
        if (date == null) {
            entry = null;
        } else {
            // The time of day is discarded, so any moment on a day finds that day's record.
            entry = getRecordByDay(DateUtil.formatDate(date));
        }
        return entry;
    }

    /**
     * Keys are copied and filtered under the lock, with both bounds inclusive. Returns null, not
     * an empty list, when the cache holds no entries.
     */
    @Override
    public ArrayList<TemperatureRecord> getRecordsBetween(Date start, Date end) {
        ArrayList<TemperatureRecord> entries = null;
        ArrayList<String> keys;
        DataManager.dayEntryLock.lock();
        keys = new ArrayList<String>(entriesByDate.keySet());
        if (keys.size() > 0) {
            entries = new ArrayList<TemperatureRecord>(keys.size());
            for (String key : keys) {
                if (DateUtil.daysBetween(DateUtil.parseDate(key), start) >= 0
                        && DateUtil.daysBetween(end, DateUtil.parseDate(key)) >= 0) {
                    // Results follow HashMap key order and are not sorted by date.
                    entries.add(entriesByDate.get(key));
                }
            }
        }
        DataManager.dayEntryLock.unlock();
        return entries;
    }

    @Override
    public ArrayList<Date> getMeasuredDays() {
        ArrayList<Date> dates;

        DataManager.dayEntryLock.lock();
        Set<String> keys = entriesByDate.keySet();
        dates = new ArrayList<Date>(keys.size());
        for (String key : keys) {
            dates.add(DateUtil.parseDate(key));
        }
        // The lock is released before sorting, because the sort works only on the local list.
        DataManager.dayEntryLock.unlock();
        // Sorts ascending by millisecond time, so callers get days from earliest to latest.
        Collections.sort(dates, new DateComparator(this));

        return dates;
    }
}
