/*
 * Keeps pending sync requests in a private SharedPreferences file named "SyncServiceStateManager",
 * with one key per kind of request. The two push lists, records and MC periods, are stored as
 * comma-joined strings. Each request call merges its dates with the stored list and removes
 * duplicates. The other four kinds are flags holding "true". Each is* method reads its key back
 * and each clear* method removes it, so a request stays pending from its request call until the
 * matching clear call, however often the is* method is asked in between.
 */
package com.dradavel.haoyunlai.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;

class SyncStateManager implements SyncStateStore
{
    /**
     * Preference keys, one for each kind of request. Push records and push MC periods hold date
     * lists; the other four hold the flag string "true".
     */
    private final String SYNC_PUSH_RECORD = "push records";
    private final String SYNC_PUSH_PREF = "push pref";
    private final String SYNC_PUSH_MCPERIOD = "push mc periods";
    private final String SYNC_PULL_RECORD = "pull records";
    private final String SYNC_PULL_PREF = "pull pref";
    private final String SYNC_PULL_MCPERIOD= "pull mc periods";
    /**
     * Opened once in the constructor and used by every method; all six keys live in this one file.
     */
    private SharedPreferences prefs = null;
    private Context mContext = null;

    public SyncStateManager(Context ctx)
    {
        mContext = ctx;

        //--- get shared preferences
        prefs = mContext.getSharedPreferences("SyncServiceStateManager", Context.MODE_PRIVATE);
    }

    /**
     * Adds dateList to the stored push-record list. For example, stored "a,b," and new {"b","c"}
     * merge to {a,b,b,c}, the HashSet reduces that to three entries, and "a,b,c," is written back
     * in whatever order the set yields. dateList must not be null. Entries must not contain
     * commas, because the stored string is split on commas when it is read.
     */
    @Override
    public void requestPushRecords(String[] dateList)
    {
        //--- merge with stored dates
        String[] values = getSyncRecordDates();
        if (values != null)
        {
            String[] tmp = new String[values.length + dateList.length];
            System.arraycopy(values, 0, tmp, 0, values.length);
            System.arraycopy(dateList, 0, tmp, values.length, dateList.length);
            dateList = tmp;
        }

        //--- remove duplication
        String[] enes = new String[] {};
        enes = new HashSet<>(Arrays.asList(dateList)).toArray(enes);

        StringBuilder sb = new StringBuilder();
        // Every entry is followed by a comma, including the last; String.split drops the trailing
        // empty piece when the list is read back. An empty merged list writes an empty string,
        // which getSyncRecordDates reports as null, so isPushRecordsRequested stays false.
        for (String date : enes) {
            sb.append(date)
              .append(",");
        }

        String ret = sb.toString();
        DataStoreHub.logMessage("requestPushRecords = " + ret);

        DataStoreHub.putPref(prefs, SYNC_PUSH_RECORD, ret);
    }

    /**
     * Writes the flag that isPushPrefRequested reads and clearPushPrefRequest removes.
     */
    @Override
    public void requestPushPref()
    {
        String req = "true";
        DataStoreHub.logMessage("requestPushPref = " + req);

        DataStoreHub.putPref(prefs, SYNC_PUSH_PREF, req);
    }

    /**
     * Same merge, deduplication and comma joining as requestPushRecords, applied to the MC-period
     * list under its own key. An empty dateList with nothing stored writes an empty string and
     * leaves the request unset.
     */
    @Override
    public void requestPushMCPeriods(String[] dateList)
    {
        //--- merge with stored dates
        String[] values = getSyncMCPeriodDates();
        if (values != null)
        {
            String[] tmp = new String[values.length + dateList.length];
            System.arraycopy(values, 0, tmp, 0, values.length);
            System.arraycopy(dateList, 0, tmp, values.length, dateList.length);
            dateList = tmp;
        }

        //--- remove duplication
        String[] enes = new String[] {};
        enes = new HashSet<>(Arrays.asList(dateList)).toArray(enes);

        StringBuilder sb = new StringBuilder();
        for (String date : enes) {
            sb.append(date)
              .append(",");
        }

        String ret = sb.toString();
        DataStoreHub.logMessage("requestPushMCPeriods = " + ret);

        DataStoreHub.putPref(prefs, SYNC_PUSH_MCPERIOD, ret);
    }

    /**
     * Writes the flag that isPullRecordsRequested reads and clearPullRecordsRequest removes.
     */
    @Override
    public void requestPullRecords()
    {
        String req = "true";
        DataStoreHub.logMessage("requestPullRecords = " + req);

        DataStoreHub.putPref(prefs, SYNC_PULL_RECORD, req);
    }

    /**
     * Writes the flag that isPullPrefRequested reads and clearPullPrefRequest removes.
     */
    @Override
    public void requestPullPref()
    {
        String req = "true";
        DataStoreHub.logMessage("requestPullPref = " + req);

        DataStoreHub.putPref(prefs, SYNC_PULL_PREF, req);
    }

    /**
     * Writes the flag that isPullMCPeriodsRequested reads and clearPullMCPeriodsRequest removes.
     */
    @Override
    public void requestPullMCPeriods()
    {
        String req = "true";
        DataStoreHub.logMessage("requestPullMCPeriods = " + req);

        DataStoreHub.putPref(prefs, SYNC_PULL_MCPERIOD, req);
    }

    /**
     * True only when at least one date is pending; the flag-style checks below compare against
     * "true" instead.
     */
    @Override
    public boolean isPushRecordsRequested()
    {
        String[] values = getSyncRecordDates();

        boolean ret = (values != null && values.length > 0);
        DataStoreHub.logMessage("isPushRecordsRequested = " + ret);

        return ret;
    }

    /**
     * Any stored value other than exactly "true", including a missing key, counts as not
     * requested. The same rule holds for the three pull checks below.
     */
    @Override
    public boolean isPushPrefRequested()
    {
        String value = DataStoreHub.getPref(prefs, SYNC_PUSH_PREF);

        boolean ret = (value != null && value.equals("true"));
        DataStoreHub.logMessage("isPushPrefRequested = " + ret);

        return ret;
    }

    @Override
    public boolean isPushMCPeriodRequested()
    {
        // Reads the list that requestPushMCPeriods merges into and clearPushMCPeriodsRequest
        // removes.
        String[] values = getSyncMCPeriodDates();

        boolean ret = (values != null && values.length > 0);
        DataStoreHub.logMessage("isPushMCPeriodRequested = " + ret);

        return ret;
    }

    @Override
    public boolean isPullRecordsRequested()
    {
        String value = DataStoreHub.getPref(prefs, SYNC_PULL_RECORD);

        boolean ret = (value != null && value.equals("true"));
        DataStoreHub.logMessage("isPullRecordsRequested = " + ret);

        return ret;
    }

    @Override
    public boolean isPullPrefRequested()
    {
        String value = DataStoreHub.getPref(prefs, SYNC_PULL_PREF);

        boolean ret = (value != null && value.equals("true"));
        DataStoreHub.logMessage("isPullPrefRequested = " + ret);

        return ret;
    }

    @Override
    public boolean isPullMCPeriodsRequested()
    {
        String value = DataStoreHub.getPref(prefs, SYNC_PULL_MCPERIOD);

        boolean ret = (value != null && value.equals("true"));
        DataStoreHub.logMessage("isPullMCPeriodsRequested = " + ret);

        return ret;
    }

    /**
     * Removes the list written by requestPushRecords, so isPushRecordsRequested turns false and the
     * next merge starts empty.
     */
    @Override
    public void clearPushRecordsRequest()
    {
        DataStoreHub.logMessage("clearPushRecordsRequest");

        DataStoreHub.removePref(prefs, SYNC_PUSH_RECORD);
    }

    @Override
    public void clearPushPrefRequest()
    {
        DataStoreHub.logMessage("clearPushPrefRequest");

        DataStoreHub.removePref(prefs, SYNC_PUSH_PREF);
    }

    /**
     * Removes the MC-period list, so isPushMCPeriodRequested turns false and the next
     * requestPushMCPeriods merge starts from the new dates alone.
     */
    @Override
    public void clearPushMCPeriodsRequest()
    {
        DataStoreHub.logMessage("clearPushMCPeriodsRequest");

        DataStoreHub.removePref(prefs, SYNC_PUSH_MCPERIOD);
    }

    @Override
    public void clearPullRecordsRequest()
    {
        DataStoreHub.logMessage("clearPullRecordsRequest");

        DataStoreHub.removePref(prefs, SYNC_PULL_RECORD);
    }

    @Override
    public void clearPullPrefRequest()
    {
        DataStoreHub.logMessage("clearPullPrefRequest");

        DataStoreHub.removePref(prefs, SYNC_PULL_PREF);
    }

    @Override
    public void clearPullMCPeriodsRequest()
    {
        DataStoreHub.logMessage("clearPullMCPeriodsRequest");

        DataStoreHub.removePref(prefs, SYNC_PULL_MCPERIOD);
    }

    @Override
    public String[] getSyncRecordDates()
    {
        String value = DataStoreHub.getPref(prefs, SYNC_PUSH_RECORD);

        // Null, not an empty array, signals that nothing is stored, as does an empty list. The
        // merge methods rely on that to skip merging.
        String[] ret = (value != null && !value.isEmpty()) ? value.split(",") : null;
        DataStoreHub.logMessage("getSyncRecordDates = " + value);

        return ret;
    }

    /**
     * Reads the key written by requestPushMCPeriods, with the same null-on-empty rule as
     * getSyncRecordDates.
     */
    @Override
    public String[] getSyncMCPeriodDates()
    {
        String value = DataStoreHub.getPref(prefs, SYNC_PUSH_MCPERIOD);

        String[] ret = (value != null && !value.isEmpty()) ? value.split(",") : null;
        DataStoreHub.logMessage("getSyncMCPeriodDates = " + value);

        return ret;
    }
}
