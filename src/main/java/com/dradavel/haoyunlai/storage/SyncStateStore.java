package com.dradavel.haoyunlai.storage;

/**
 * Pending, failed and synced marks plus dirty and enabled flags, with the pending and failed items
 * kept as string arrays.
 */
public interface SyncStateStore extends DataStore {

    void clearPending();

    void clearFailed();

    void clearSynced();

    void clearAll();

    boolean hasPending();

    boolean hasFailed();

    boolean hasSynced();

    boolean isEnabled();

    boolean isDirty();

    boolean hasAny();

    void markPending();

    void markFailed();

    void markSynced();

    void markDirty();

    void markAll();

    void resetMarks();

    String[] getPendingItems();

    String[] getFailedItems();

    void setPendingItems(String[] items);

    void setFailedItems(String[] items);
}
