/*
 * Persists BBT settings as strings in the private "PrefSettingsManager" SharedPreferences: the
 * backlight flag, the alarm time, the alarm and sync volumes and a last-modified stamp. All reads
 * and writes go through DataStoreHub.getPref and putPref. getBbtSettings builds a BBTSettings from
 * the single-field getters, and each getter supplies a default when its key is absent.
 * setBbtSettings formats each field and writes it through the single-field setters in a fixed
 * order, stopping at the first one that rejects its value. Each setter validates before writing
 * and returns whether the value was accepted.
 */
package com.dradavel.haoyunlai.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradavel.haoyunlai.util.BBTSettings;
import com.dradavel.haoyunlai.util.DateUtil;

/**
 * To store settings info for the bbt.
 *
 */
class BBTSettingsPreferences implements BBTSettingsStore {
    private SharedPreferences preferences = null;
    private Context mContext = null;

    public BBTSettingsPreferences(Context context) {
        mContext = context;
        preferences = mContext.getSharedPreferences("PrefSettingsManager", Context.MODE_PRIVATE);
    }

    @Override
    public BBTSettings getBbtSettings()
    {
        // 09:00:00 written as hh:mm:ss
        String alarmTimeRaw = getAlarmTime();
        // The split relies on setAlarmTime storing only two-digit fields joined by colons; the
        // default "09:00:00" gives hm = ["09","00","00"], so the hour is 9 and the minute 0, and
        // the seconds field is ignored.
        String[] hm = alarmTimeRaw.split( ":" );
        boolean enabled = isBacklightEnabled();
        int volume = getAlarmSoundVolume();
        int volume2 = getSyncSoundVolume();
        
        DataStoreHub.logMessage( "getBBTSettings = <" +
                                 enabled + ", " +
                                 hm[0] + ", " +
                                 hm[1] + ", " +
                                 volume + ", " +
                                 volume2 + ">" );

        return new BBTSettings( isBacklightEnabled(),
                                Integer.parseInt( hm[0] ),
                                Integer.parseInt( hm[1] ),
                                getAlarmSoundVolume(),
                                getSyncSoundVolume() );
    }

    @Override
    public boolean setBbtSettings( BBTSettings b )
    {
        // setBacklightEnabled returns true for either input, so ok starts out true.
        boolean ok = setBacklightEnabled( b.isBackLight() );

        String alarmHStr = "" + b.getAlarmHour();
        // Zero-padding is needed because isValidAlarmTime demands exactly two digits per field;
        // hour 7 and minute 5 become "07:05:00", while an hour of 123 gives three digits and
        // setAlarmTime rejects it.
        if ( b.getAlarmHour() < 10 ) {
            alarmHStr = "0" + b.getAlarmHour();
        }

        String alarmMStr = "" + b.getAlarmMin();
        if ( b.getAlarmMin() < 10 ) {
            alarmMStr = "0" + b.getAlarmMin();
        }

        // Always must write seconds, even though no use for it, so need 3 fields delimited by two colons.
        String alarmTimeStr = alarmHStr + ":" + alarmMStr + ":" + "00";

        String timeNow = DateUtil.formatDate( DateUtil.now() );

        DataStoreHub.logMessage( "store BBT setting <" +
                                 b.isBackLight() + ", " +
                                 alarmTimeStr + ", " +
                                 b.getAlarmVol() + ", " +
                                 b.getSyncVol() + ", " + 
                                 timeNow + ">" );

        // Each later write runs only if every earlier one succeeded; earlier writes are not rolled
        // back, so a rejected alarm time leaves the new backlight flag stored with the old
        // volumes, and the modified time is updated only when all four writes pass.
        if (ok) {
            ok = setAlarmTime( alarmTimeStr );
        }
        if (ok) {
            ok = setAlarmSoundVolume( b.getAlarmVol() );
        }
        if (ok) {
            ok = setSyncSoundVolume( b.getSyncVol() );
        }
        if (ok) {
            ok = setModifiedTime( DateUtil.formatDate( DateUtil.now() ) );
        }
        DataStoreHub.logResult( "store BBT setting", ok );
        
        return ok;
    }

    @Override
    public boolean setBacklightEnabled(boolean enabled) {
        boolean result = false;
        DataStoreHub.logMessage("set backlight = " + enabled);
        result = true;
        DataStoreHub.putPref(this.preferences, "is backlight enabled",  enabled? "true": "false");
        DataStoreHub.logResult("set backlight = " + enabled, result);
        return result;
    }

    @Override
    public boolean isBacklightEnabled() {
        String s = DataStoreHub.getPref(this.preferences, "is backlight enabled");
        // A missing key or any stored value other than "false" reads as enabled, so the backlight
        // defaults to on.
        return !(s != null && s.equals("false"));
    }

    @Override
    public boolean setAlarmSoundVolume(int level) {
        boolean result = false;
        DataStoreHub.logMessage("set almSndVol = " + level);
        // Only levels 0 to 3 inclusive are accepted; for example 4 or -1 returns false and the
        // stored level stays unchanged.
        if (level < 0 || level > 3) {
            result = false;
            DataStoreHub.logResult("set almSndVol = " + level, result);
        } else {
            result = true;
            DataStoreHub.putPref(this.preferences, "alarm sound volume", level + "");
            DataStoreHub.logResult("set almSndVol = " + level, true);
        }
        return result;
    }

    @Override
    public int getAlarmSoundVolume() {
        String s = DataStoreHub.getPref(this.preferences,"alarm sound volume");
        // An absent key gives 0; stored values come only from setAlarmSoundVolume as decimal
        // digits, so valueOf can parse them.
        return ( s == null? 0 : Integer.valueOf(s).intValue() );
    }

    @Override
    public boolean setAlarmTime(String time) {
        boolean result = false;
        DataStoreHub.logMessage("set almTime = " + time);
        // The null test comes first so the format check never sees null; only the hh:mm:ss shape
        // is enforced.
        if (null == time || !isValidAlarmTime(time)) {
            result = false;
            DataStoreHub.logResult("set almTime = " + time, result);
        } else {
            result = true;
            DataStoreHub.putPref(this.preferences, "alarm time", time);
            DataStoreHub.logResult("set almTime = " + time, true);
        }
        return result;
    }

    @Override
    public String getAlarmTime() {
        String s = DataStoreHub.getPref(this.preferences, "alarm time");
        // With nothing stored, the alarm time is 09:00.
        return ( s == null ? "09:00:00" : s );
    }

    @Override
    public boolean setSyncSoundVolume(int level) { 
        boolean result = false;
        DataStoreHub.logMessage("set syncSndVol = " + level); 
        if (level < 0 || level > 3) {
            result = false;
            DataStoreHub.logResult("set syncSndVol = " + level, result);
        } else {
            result = true;
            DataStoreHub.putPref(this.preferences, "sync sound volume", level + "");
            DataStoreHub.logResult("set syncSndVol = " + level, true);
        }
        return result;
    }

    @Override
    public int getSyncSoundVolume() {
        String s = DataStoreHub.getPref(this.preferences,"sync sound volume"); 
        // An absent key gives 3 here, unlike the alarm volume, which defaults to 0.
        return ( s == null ? 3: Integer.valueOf(s).intValue() );
    }

    @Override
    public boolean setModifiedTime(String v) {
        DataStoreHub.logMessage("set modifiedTime = " + v);
        boolean result = true;
        // Any non-null string is stored; its format is not checked.
        if (null == v) {
            result = false;
            DataStoreHub.logMessage("set modifiedTime = null ... false");
        } else {
            DataStoreHub.putPref(this.preferences, "modified time", v);
            DataStoreHub.logMessage("set modifiedTime = " + v + " ... true");
        }
        return result;
    }

    @Override
    public String getModifiedTime() {
        // Returns null until setModifiedTime has stored a value.
        return DataStoreHub.getPref(this.preferences, "modified time");
    }

    // only the hh:mm:ss format is checked, not the value ranges.
    private boolean isValidAlarmTime(String s)
    {
        boolean result = false;
        // matches must cover the whole string, so "9:00:00" with a one-digit hour is rejected.
        if ( s != null && s.matches( "([0-9]{2}):([0-9]{2}):([0-9]{2})" ) ) {
            result = true;
        }
        return result;
    }
}
