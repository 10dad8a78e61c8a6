/*
 * Device preferences of a member: two volumes, an alarm time, a backlight flag and a modification
 * time. It is sent by setSetting, returned by getSetting and embedded in RegisterInfo.
 */
package com.dradavel.omron.webapiutil;

public class PrefSettings {
    public int alarm_sound_vol;

    public int sync_sound_vol;
    public String alarm_at;
    public boolean is_backlight;
    public String modified_at;
    public String member_id = null;
	
    /**
     * Parameter names differ from the fields: alarm_volume fills alarm_sound_vol, voice_volume
     * fills sync_sound_vol, wakeup_time fills alarm_at, and isLightOn fills is_backlight.
     */
    public PrefSettings(int alarm_volume, int voice_volume, String wakeup_time, boolean isLightOn, String modified_time, String member_id)
    {
    	this.alarm_sound_vol = alarm_volume;
    	this.sync_sound_vol = voice_volume;
    	this.alarm_at = wakeup_time;
    	this.is_backlight = isLightOn;
    	this.modified_at = modified_time;
    	this.member_id = null;
    }

    @Override
    public String toString() {
        return "Setting{" +
                "member_id='" + member_id + '\'' +
                ", is_backlight=" + is_backlight +
                ", alarm_sound_vol=" + alarm_sound_vol +
                ", alarm_at='" + alarm_at + '\'' +
                ", sync_sound_vol=" + sync_sound_vol +
                ", modified_at='" + modified_at + '\'' +
                '}';
    }
}
