/*
 * Declares the reads and writes for the BBT settings, both as a whole BBTSettings and field by
 * field; each setter returns whether its value was accepted and stored.
 */
package com.dradavel.haoyunlai.storage;

import com.dradavel.haoyunlai.util.BBTSettings;

public interface BBTSettingsStore extends DataStore {

    BBTSettings getBbtSettings();

    boolean isBacklightEnabled();

    int getAlarmSoundVolume();

    String getAlarmTime();

    int getSyncSoundVolume();

    boolean setBacklightEnabled(boolean enabled);

    boolean setBbtSettings(BBTSettings settings);

    boolean setAlarmTime(String time);

    boolean setModifiedTime(String time);

    String getModifiedTime();

    boolean setAlarmSoundVolume(int level);

    boolean setSyncSoundVolume(int level);
}
