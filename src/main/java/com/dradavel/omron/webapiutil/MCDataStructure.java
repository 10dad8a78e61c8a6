/*
 * Immutable period entry: a string id and date plus three flags. It is sent in Periods, returned
 * by pullPeriods, and passed between Android components as a Parcelable. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them, which is two strings and then
 * three flag bytes. Changing one side alone would shift every later value.
 */
package com.dradavel.omron.webapiutil;

import android.os.Parcel;
import android.os.Parcelable;

public class MCDataStructure implements Parcelable {
    final String id;
    final String date_at;
    final boolean is_human_input;
    final boolean is_init;
    final boolean is_type_started;
    
    public MCDataStructure(String id, String date_at,
            boolean is_human_input, boolean is_init, boolean is_type_started) {
		this.id = id;
		this.date_at = date_at;
		this.is_human_input = is_human_input;	//date is input manually? true : false
		this.is_init = is_init;
		this.is_type_started = is_type_started;

	}

	public String getId() {
		return id;
	}

	public String getDateAt() {
		return date_at;
	}

	public boolean getIsHumanInput() {
		return is_human_input;
	}

	public boolean getIsInit() {
		return is_init;
	}

	public boolean getIsTypeStarted() {
		return is_type_started;
	}

	// For Parcelable

	@Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public MCDataStructure(Parcel in) {
        id = in.readString();
        date_at = in.readString();
        // Each flag is one byte, 1 for true and 0 for false; any non-zero byte reads back as true.
        is_human_input = in.readByte() != 0;
        is_init = in.readByte() != 0;
        is_type_started = in.readByte() != 0;

    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<MCDataStructure> CREATOR = new Creator<MCDataStructure>() {

        @Override
        public MCDataStructure createFromParcel(Parcel in) {
            return new MCDataStructure(in);
        }

        @Override
        public MCDataStructure[] newArray(int size) {
            return new MCDataStructure[size];
        }
    };


    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(date_at);
        out.writeByte((byte) (is_human_input ? 1 : 0));
        out.writeByte((byte) (is_init ? 1 : 0));
        out.writeByte((byte) (is_type_started ? 1 : 0));
    }
}
