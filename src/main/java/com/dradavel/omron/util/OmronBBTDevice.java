/*
 * Wraps a BluetoothDevice so it can travel as an Intent extra, as FoundDeviceTask does for each
 * sensor it finds. The device is written and read back as a single nested Parcelable. The
 * no-argument form holds null, which ConnectTask treats as having no device to connect.
 */
package com.dradavel.omron.util;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class OmronBBTDevice implements Parcelable {
	private BluetoothDevice bluetoothDevice;
	
	public OmronBBTDevice(BluetoothDevice device){
		this.bluetoothDevice = device;
	}
	
	public OmronBBTDevice(){
		this.bluetoothDevice = null;
	}

	private OmronBBTDevice(Parcel source) {
		this.bluetoothDevice = source.readParcelable(BluetoothDevice.class.getClassLoader());
	}

	/**
	 * Used by the parcel machinery to rebuild the wrapper, for example when a receiver reads the
	 * "Omron BBT device" extra.
	 */
	public static final Parcelable.Creator<OmronBBTDevice> CREATOR = new Parcelable.Creator<OmronBBTDevice>() {

		@Override
		public OmronBBTDevice createFromParcel(Parcel source) {
			return new OmronBBTDevice(source);
		}

		@Override
		public OmronBBTDevice[] newArray(int size) {
			return new OmronBBTDevice[size];
		}
	};

	public BluetoothDevice getBluetoothDevice(){
		return bluetoothDevice;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(bluetoothDevice, flags);
	}
}
