/*
 * Acts as a facade over the per-area stores and supplies the static helpers those stores use for
 * SharedPreferences access and logging. One constructor creates no store; the other creates one,
 * chosen by an index from 0 to 5. getStore creates a store for an index, and getCurrentStore then
 * returns the first created store in a fixed priority order. Every store writes its values as
 * strings through putPref, reads them through getPref (null when absent) and clears them through
 * removePref.
 */
package com.dradavel.haoyunlai.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;

// this class is a facade to simplify interface usage.
public class DataStoreHub
{
    /**
     * The application context, which is handed to every store this hub creates.
     */
    private Context mContext = null;

    private ProfilePreferences profileStore = null;
    private BBTSettingsPreferences settingsStore = null;
    private SyncStateManager syncStateStore = null;
    private TemperatureRecordStorage recordStore = null;
    private MemberMCInfoManager mcInfoStore = null;
    private MiscDataPreferences miscStore = null;

    // logging hook, currently a no-op
    static void logMessage( String msg ) {
    }

    // logging hook, currently a no-op
    static void logResult( String msg, boolean success ) {
    }


    public DataStoreHub( Context context )
    {
        // Keeping the application context rather than the caller's context means the hub does not
        // keep a shorter-lived component such as an activity alive.
        mContext = context.getApplicationContext();

        initialize();
        initDefaults();

        profileStore = null;
        settingsStore = null;
        syncStateStore = null;
        recordStore = null;
        mcInfoStore = null;
        miscStore = null;
    }

    public DataStoreHub( Context context, int whichDB )
    {
        mContext = context.getApplicationContext();

        initialize();
        initDefaults();

        profileStore = null;
        settingsStore = null;
        syncStateStore = null;
        recordStore = null;
        mcInfoStore = null;
        miscStore = null;

        // Index mapping: 0 profile, 1 settings, 2 sync state, 3 records, 4 cycle info, 5 misc; any
        // other index leaves every field null, so getCurrentStore returns null.
        switch( whichDB ) {

        case 0:
            profileStore = new ProfilePreferences( mContext );
            break;
        case 1:
            settingsStore = new BBTSettingsPreferences( mContext );
            break;
        case 2:
            syncStateStore = new SyncStateManager( mContext );
            break;
        case 3:
            recordStore = new TemperatureRecordStorage( mContext );
            break;
        case 4:
            mcInfoStore = new MemberMCInfoManager( mContext );
            break;
        case 5:
            miscStore = new MiscDataPreferences( mContext );
            break;
        default:
            break;
        }
    }

    // creates the store for the given index (0..5) and returns it;
    // any other index yields null.
    public DataStore getStore( int whichStore )
    {
        DataStore theStore = null;

        // Each call builds a new instance and replaces the field, so a caller's earlier reference
        // stays valid but is no longer the one getCurrentStore sees; the preference-backed stores
        // still share data, because SharedPreferences returns the same file for the same name.
        switch( whichStore ) {

        case 0:
            profileStore = new ProfilePreferences( mContext );
            theStore = profileStore;
            break;
        case 1:
            settingsStore = new BBTSettingsPreferences( mContext );
            theStore = settingsStore;
            break;
        case 2:
            syncStateStore = new SyncStateManager( mContext );
            theStore = syncStateStore;
            break;
        case 3:
            recordStore = new TemperatureRecordStorage( mContext );
            theStore = recordStore;
            break;
        case 4:
            mcInfoStore = new MemberMCInfoManager( mContext );
            theStore = mcInfoStore;
            break;
        case 5:
            miscStore = new MiscDataPreferences( mContext );
            theStore = miscStore;
            break;	    
        default:
            break;	    
        }

        return theStore;
    }

    // Returns the first store that has been created.
    // Check for null to detect when none are currently available.
    public DataStore getCurrentStore()
    {
        // The priority is fixed by this chain, not by the order of creation: after getStore(3) and
        // then getStore(1), the settings store is returned because it is checked before the record
        // store.
        DataStore current = null;
        if ( profileStore != null ) {
            current = profileStore;
        }
        else if ( settingsStore != null ) {
            current = settingsStore;
        }
        else if ( syncStateStore != null ) {
            current = syncStateStore;
        }
        else if ( recordStore != null ) {
            current = recordStore;
        }
        else if ( mcInfoStore != null ) {
            current = mcInfoStore;
        }
        else if ( miscStore != null ) {
            current = miscStore;
        }

        return current;
    }


    private void initialize()
    {
    }


    private void initDefaults()
    {
    }

   
    static void putPref( SharedPreferences store, String key, String value )
    {
        // commit writes synchronously; its boolean result is not passed back, so the stores'
        // success flags reflect only their own validation.
        SharedPreferences.Editor edit = store.edit();
        edit.putString(key,value);
        edit.commit();
    }

    static String getPref( SharedPreferences store, String key )
    {
        // A missing key comes back as null, which each store maps to its own default.
        return store.getString(key,null);
    }

    static void removePref(SharedPreferences store, String key)
    {
        // After removal, getPref returns null for the key, as it does for a key that was never
        // set.
        SharedPreferences.Editor edit = store.edit();
        edit.remove(key) ;
        edit.commit();
    }

    // Only timestamps ending in 'Z' are accepted; other forms are
    // rewritten without the offset colon but still rejected.
    static boolean isValidTimestamp( String ts )
    {
        final String fmt = "yyyy-MM-dd'T'HH:mm:ssZ";
        boolean result = false;
        // A null ts makes endsWith throw, so callers such as setRegisterTime test for null before
        // calling.
        if (ts.endsWith("Z")) {
            result = true;
        }
        else {
            int dcIndex = ts.lastIndexOf('-');
            String date = ts.substring(0, dcIndex);
            String timezone = ts.substring(dcIndex);
            dcIndex = timezone.indexOf(':');
            // An offset written without its colon, such as "-0800", is left as it is.
            if (dcIndex >= 0) {
                timezone = timezone.substring(0, dcIndex) + timezone.substring(dcIndex + 1);
            }
            ts = date+timezone;
            SimpleDateFormat format = new SimpleDateFormat( fmt );
        }
        return result;
    }
}
