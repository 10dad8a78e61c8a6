/*
 * Immutable daily measurement: a reading in degrees held as an int, the measure, creation and
 * modification times as strings, five flags and a note. Records keys these by measured_date to
 * build the pushRecords body, and pullRecords returns them as a list. As a Parcelable it writes
 * and reads fields in one fixed order: three strings, the int, a string, five flag bytes and then
 * the note. Both sides must change together.
 */
package com.dradavel.omron.webapiutil;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordStructure implements Parcelable{
    /**
     * measured_date is also the map key in Records, so two records with the same date collide
     * there and the later one wins.
     */
    final String measured_date;
    final String created_at;

    final String modified_at;
    /**
     * Kept as a plain int; this class applies no unit or scale.
     */
    final int degrees;
    final String measured_at;

    final boolean is_from_bbt;
    final boolean is_medicine;
    final boolean is_alcohol;
    final boolean is_fever;
    final boolean is_sex;
    final String note;
	
    public RecordStructure(String measured_date, String created_at, String modified_at, int degrees, String measured_at, 
			boolean is_from_bbt, boolean is_medicine, boolean is_alcohol, boolean is_fever, boolean is_sex, String note) {
    	
		this.measured_date = measured_date;
		this.created_at = created_at;
		this.modified_at = modified_at;
		this.degrees = degrees;
		this.measured_at = measured_at;
		this.is_from_bbt = is_from_bbt;
		this.is_medicine = is_medicine;
		this.is_alcohol = is_alcohol;
		this.is_fever = is_fever;
		this.is_sex = is_sex;
		this.note = note;
	}

	public String getMeasuredDate() {
		return measured_date;
	}
	public String getModifiedTime() {
		return modified_at;
	}

	public String getCreatedTime() {
		return created_at;
	}

	public int getDegrees() {
		return degrees;
	}

	public String getMeasuredTime() {
		return measured_at;
	}

	public boolean isFromBBT() {
		return is_from_bbt;
	}

	public boolean isMedicine() {
		return is_medicine;
	}

	public boolean isAlcohol() {
		return is_alcohol;
	}

	public boolean isFever() {
		return is_fever;
	}

	public boolean isSex() {
		return is_sex;
	}

	public String getNote(){
		return note;
	}

	//For Parcelable
	@Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a field added to one method but not the
     * other shifts every value after it.
     */
    public RecordStructure(Parcel in) {
    	measured_date = in.readString();
    	created_at = in.readString();
        modified_at = in.readString();
        degrees = in.readInt();
        measured_at = in.readString();
        // A byte of 1 is written for true; any non-zero byte reads as true.
        is_from_bbt = in.readByte() != 0;
        is_medicine = in.readByte() != 0;
        is_alcohol = in.readByte() != 0;
        is_fever = in.readByte() != 0;
        is_sex = in.readByte() != 0;
        note = in.readString();
    }

    /**
     * Android rebuilds instances and arrays through CREATOR.
     */
    public static final Creator<RecordStructure> CREATOR = new Creator<RecordStructure>() {

        @Override
        public RecordStructure createFromParcel(Parcel in) {
            return new RecordStructure(in);
        }

        @Override
        public RecordStructure[] newArray(int size) {
            return new RecordStructure[size];
        }
    };


    /**
     * flags is ignored, and every field is always written.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
    	out.writeString(measured_date);
    	out.writeString(created_at);
    	out.writeString(modified_at);
    	out.writeInt(degrees);
    	out.writeString(measured_at);
    	out.writeByte((byte) (is_from_bbt ? 1:0));
    	out.writeByte((byte) (is_medicine ? 1:0));
    	out.writeByte((byte) (is_alcohol ? 1:0));
    	out.writeByte((byte) (is_fever ? 1:0));
    	out.writeByte((byte) (is_sex ? 1:0));
    	out.writeString(note);
    }
}
