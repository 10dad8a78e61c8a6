package com.dradavel.omron.util;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;

/**
 * 将扫描到的Omron设备广播给接收方
 */
class FoundDeviceTask implements Runnable {

    final BluetoothDevice device;
    final int rssi;
    final byte[] scanRecord;
    final OmronBleManager owner;

    FoundDeviceTask(OmronBleManager owner, BluetoothDevice device, int rssi,
                    byte[] scanRecord) {
        this.owner = owner;
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    /**
     * Runs on its own thread for each scan result, so the adapter's scan callback never waits on
     * the name check or the broadcast.
     */
    @Override
    public void run() {
        
        // Check that the scan advertisement is for an Omron device
        // and that it matches the selected filters.
        if (OmronBleManager.isOmronAdvertisement(device, rssi, scanRecord) && owner.matchesDeviceFilter(device)) {
            
        	// notify the present activity about the discovered device.
            final Intent bbtDevice = new Intent("com.dradavel.omron.app.action.FOUND_BBT");
            final Bundle extras = new Bundle();
            // Receivers look the device up by this exact key and the rssi by "rssi", so renaming
            // either breaks them.
            extras.putParcelable("Omron BBT device", new OmronBBTDevice(device));
            
            bbtDevice.putExtras(extras);
            bbtDevice.putExtra("rssi", rssi);
            owner.mContext.sendBroadcast(bbtDevice);
        }
    }
}
