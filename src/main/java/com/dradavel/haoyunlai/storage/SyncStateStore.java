package com.dradavel.haoyunlai.storage;

/**
 * Push and pull request flags, with the days of the record and period pushes kept as string
 * arrays.
 */
public interface SyncStateStore extends DataStore {

    void requestPushPref();

    void requestPullRecords();

    void requestPullPref();

    void requestPullMCPeriods();

    boolean isPushRecordsRequested();

    boolean isPushPrefRequested();

    boolean isPushMCPeriodRequested();

    boolean isPullRecordsRequested();

    boolean isPullPrefRequested();

    boolean isPullMCPeriodsRequested();

    void clearPushRecordsRequest();

    void clearPushPrefRequest();

    void clearPushMCPeriodsRequest();

    void clearPullRecordsRequest();

    void clearPullPrefRequest();

    void clearPullMCPeriodsRequest();

    String[] getSyncRecordDates();

    String[] getSyncMCPeriodDates();

    void requestPushRecords(String[] items);

    void requestPushMCPeriods(String[] items);
}
