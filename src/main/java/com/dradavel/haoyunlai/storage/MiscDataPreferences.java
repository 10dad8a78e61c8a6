/*
 * Keeps arbitrary string values under caller-chosen keys in the private "MiscDataManager"
 * preferences. putInt stores an int as its decimal text, so 42 is stored as "42" and callers parse
 * it back themselves. put with a null value deletes the key. After each write, put reads the value
 * back and compares it.
 */
package com.dradavel.haoyunlai.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * To store miscellaneous key/value data.
 *
 */
class MiscDataPreferences implements MiscDataStore {

    private SharedPreferences preferences = null;
    private Context mContext = null;

    public MiscDataPreferences( Context context ) {
        mContext = context;
        preferences = mContext.getSharedPreferences("MiscDataManager", Context.MODE_PRIVATE);
    }

    @Override
    public boolean putInt( String key, int val )
    {
        String stringVal = "" + val;
        return put( key, stringVal );
    }

    @Override
    public boolean put( String key, String val )
    {
        boolean result = true;

        // A null key writes nothing and returns false.
        if ( key != null ) {
            if ( val == null ) {
                // A null value removes the key, and the result stays true.
                remove( key );
            }
            else {
                DataStoreHub.putPref( preferences, key, val );

                // read the value back to confirm it was stored.
                String savedVal = DataStoreHub.getPref( preferences, key );
                if ( savedVal == null || ! savedVal.equals( val ) ) {
                    result = false;
                }
            }
        }
        else {
            result = false;
        }

        DataStoreHub.logMessage( "set misc <" + key + "> -> <" + val + "> ... " + result );

        return result;
    }

    @Override
    public String get( String key )
    {
        // A null key yields "", while a key that was never stored yields null from getPref.
        String result = "";
        if ( key != null ) {
            result = DataStoreHub.getPref( preferences, key );
        }

        return result;
    }

    @Override
    public void remove( String key )
    {
        if ( key != null ) {
            DataStoreHub.removePref( preferences, key );
        }
    }

}
