package com.dradavel.haoyunlai.storage;

/**
 * DataStore is an explicitly empty top-level interface from which db-specific interfaces are derived.
 */
public interface DataStore {
}
