/*
 * Runs on its own thread, started by connectDevice, to open or reuse a GATT link to the chosen
 * device. It works directly on the manager's shared fields: it fills in the adapter and
 * bluetoothDevice, creates or reuses gatt, and moves connectionState to connecting. On success it
 * sets connectPending, so that OmronGattCallback broadcasts a ready connection once services are
 * discovered. On every path it clears connecting, so that connectDevice will accept another
 * attempt.
 */
package com.dradavel.omron.util;

import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;

/**
 *使用BLE扫描的输出来完成GATT连接
 */
class ConnectTask implements Runnable {

    final OmronBBTDevice device;
    final OmronBleManager owner;

    ConnectTask(OmronBleManager owner, OmronBBTDevice device) {
        this.owner = owner;
        this.device = device;
    }

    @Override
    public void run() {
        // Cleared first so that a flag left by an earlier attempt cannot cause a ready broadcast;
        // it is set again only if this attempt succeeds.
        owner.connectPending = false;
        // Every failure branch below leaves status false, so connectPending stays cleared and no
        // ready broadcast follows.
        boolean status = false;
        if (!owner.hasBleFeature(owner.mContext)) {
            status = false;
        } else {
            final BluetoothManager bluetoothManager = owner.getBluetoothManager(owner.mContext);
            if (bluetoothManager != null)
                owner.bluetoothAdapter = bluetoothManager.getAdapter();
            if (owner.bluetoothAdapter == null) {
                status = false;
            } else {
                if (device == null) {
                    status = false;
                } else {
                    // Blocks for up to about 2.2 seconds while the adapter turns on.
                    owner.enableAdapterAndWait();
                    // A device the manager already holds is kept; the one passed in is used only
                    // when none is set yet.
                    if (owner.bluetoothDevice == null) {
                        owner.bluetoothDevice = device.getBluetoothDevice();
                    }
                    //错误的事情发生的时候
                    if (owner.bluetoothDevice == null) {
                        status = false;
                    } else {
                        final String logtag = "OmronBLEProfile : {ready to conncet device[" + owner.bluetoothDevice.getName() + "] ("
                                + owner.bluetoothDevice.getAddress() + ")}";
                        owner.log += logtag + "\n";
                        // 尚无GATT连接时建立新的连接
                        if ((owner.gatt == null) && (owner.connectionState == BluetoothProfile.STATE_DISCONNECTED)) {
                            // autoConnect false asks for a direct connection; events arrive on
                            // gattCallback, whose onConnectionStateChange sets the connected state
                            // and starts service discovery.
                            owner.gatt = owner.bluetoothDevice.connectGatt(owner.mContext, false, owner.gattCallback);
                            // Only the callback moves the state on from here, to connected or
                            // disconnected.
                            owner.connectionState = BluetoothProfile.STATE_CONNECTING;
                            status = true;
                        } else if (owner.gatt != null) {
                            // 我们有以前的有效GATT连接:使用以前的GATT句柄
                            owner.gatt.connect();
                            // Rediscovers services on the reused handle so that
                            // onServicesDiscovered runs again for this attempt.
                            owner.gatt.discoverServices();
                            status = true;
                        } else {
                            // Reached when gatt is null but the state is anything other than
                            // disconnected, such as a connect still in progress; nothing is
                            // started.
                            status = false;
                        }
                    }
                }
            }
        }
        if (status == true) {
            //GATT连接尚未建立
            owner.connectPending = true;
        }
        // 完成尝试与OMRON设备建立连接
        owner.connecting = false;
    }
}
