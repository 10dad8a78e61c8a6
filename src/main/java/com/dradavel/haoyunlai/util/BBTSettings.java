/*
 * Holds five device settings, a backlight flag, alarm hour and minute, and two volume levels, and
 * passes them through Android Parcels. Every numeric setter checks its range and throws
 * IllegalArgumentException outside it, and the constructor goes through those setters, so both new
 * objects and objects read back from a parcel hold only in-range values. The label and format
 * helpers rely on that: the volume label getters index a four-entry table directly.
 */
package com.dradavel.haoyunlai.util;

import android.os.Parcel;
import android.os.Parcelable;

public class BBTSettings implements Parcelable
{
    public static final Parcelable.Creator<BBTSettings> CREATOR = new SettingsCreator();
    /**
     * Indexed by volume level 0 to 3.
     */
    private static final String[] volumeLabels;
    private boolean backLight;
    private int alarmHour;
    private int alarmMin;
    private int alarmVol;
    private int syncVol;

    public void setBackLight(final boolean backLight) {
        this.backLight = backLight;
    }

    public void setAlarmHour(final int alarmHour) {
        if (alarmHour > 23 || alarmHour < 0) {
            throw new IllegalArgumentException("Alarm hour should between 0-23");
        }
        this.alarmHour = alarmHour;
    }

    public void setAlarmMin(final int alarmMin) {
        if (alarmMin > 59 || alarmMin < 0) {
            throw new IllegalArgumentException("Alarm minute should between 0-59");
        }
        this.alarmMin = alarmMin;
    }

    public void setAlarmVol(final int alarmVol) {
        if (alarmVol > 3 || alarmVol < 0) {
            throw new IllegalArgumentException("Alarm vol should between 0-3");
        }
        this.alarmVol = alarmVol;
    }

    public void setSyncVol(final int syncVol) {
        if (syncVol > 3 || syncVol < 0) {
            throw new IllegalArgumentException("Sync vol should between 0-3");
        }
        this.syncVol = syncVol;
    }

    public BBTSettings(final boolean backLight, final int alarmHour, final int alarmMin, final int alarmVol, final int syncVol) {
        // Going through the setters means a parcel carrying an out-of-range value fails here with
        // IllegalArgumentException rather than building a bad object.
        this.setBackLight(backLight);
        this.setAlarmHour(alarmHour);
        this.setAlarmMin(alarmMin);
        this.setAlarmVol(alarmVol);
        this.setSyncVol(syncVol);
    }

    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public int getSyncVol() {
        return this.syncVol;
    }

    public int getAlarmVol() {
        return this.alarmVol;
    }

    public boolean isBackLight() {
        return this.backLight;
    }

    public int getAlarmHour() {
        return this.alarmHour;
    }

    public int getAlarmMin() {
        return this.alarmMin;
    }

    /**
     * Layout is one byte for the flag, then four ints. Any change must be mirrored in
     * SettingsCreator.fromParcel.
     */
    public void writeToParcel(final Parcel parcel, final int flags) {
        byte b;
        if (this.backLight) {
            b = 1;
        }
        else {
            b = 0;
        }
        parcel.writeByte(b);
        parcel.writeInt(this.alarmHour);
        parcel.writeInt(this.alarmMin);
        parcel.writeInt(this.alarmVol);
        parcel.writeInt(this.syncVol);
    }

    public String getBackLightText() {
        if (this.backLight) {
            return "on";
        }
        return "off";
    }

    @Override
    public String toString() {
        return "BBTSettings{backLight=" + this.backLight + ", alarmHour=" + this.alarmHour + ", alarmMin=" + this.alarmMin + ", alarmVol=" + this.alarmVol + ", syncVol=" + this.syncVol + '}';
    }

    public String getAlarmVolLabel() {
        // The index stays within the four labels because setAlarmVol only accepts 0 to 3; level 2
        // gives "mid".
        return BBTSettings.volumeLabels[this.alarmVol];
    }

    public String getSyncVolLabel() {
        return BBTSettings.volumeLabels[this.syncVol];
    }

    public String formatAlarmTime() {
        // Zero-padded with an underscore between: hour 7 and minute 5 give "07_05".
        return String.format("%02d_%02d", this.alarmHour, this.alarmMin);
    }

    static {
        volumeLabels = new String[] { "off", "small", "mid", "loud" };
    }

    private static final class SettingsCreator implements Parcelable.Creator {
        /**
         * The raw Creator type returns Object, so the typed work is done in fromParcel.
         */
        public Object createFromParcel(final Parcel parcel) {
            return this.fromParcel(parcel);
        }

        public Object[] newArray(final int n) {
            return this.newSettingsArray(n);
        }

        public BBTSettings fromParcel(final Parcel parcel) {
            // Java evaluates arguments left to right, so the byte and four ints are read in the
            // order writeToParcel wrote them.
            return new BBTSettings(parcel.readByte() != 0, parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt());
        }

        public BBTSettings[] newSettingsArray(final int n) {
            return new BBTSettings[n];
        }
    }
}
