package com.dradavel.haoyunlai.storage;

/**
 * MiscDataStore handles mapped storage for arbitrary keys and values.
 */
public interface MiscDataStore extends DataStore
{
    /**
     * In MiscDataPreferences, a null value removes the key, and get on a missing key returns null.
     */
    boolean put( String key, String value );
    void remove( String key );
    String get( String key );
    boolean putInt( String key, int value );
}
