/*
 * Runs on its own thread from disconnect() to tear down the manager's GATT link. It requests a
 * disconnect when one is not already under way, waits for the callback to report the disconnected
 * state, then closes the handle and clears gatt so that the next ConnectTask builds a new
 * connection.
 */
package com.dradavel.omron.util;

import android.bluetooth.BluetoothProfile;

/**
 * 断开OmronBleManager对象与BLE传感器的连接
 */
class DisconnectTask implements Runnable {

    final OmronBleManager owner;

    DisconnectTask(OmronBleManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        if (owner.gatt != null) {

            if (owner.connectionState != BluetoothProfile.STATE_DISCONNECTED
                    && owner.connectionState != BluetoothProfile.STATE_DISCONNECTING)
            {
                // 先尝试断开GATT，之后再关闭GATT
                owner.gatt.disconnect();
            }

            // 等到OmronBleManager对象断开GATT
            int countdown = 5;
            // Polls every 200 ms; countdown starts at 5 and is tested after each sleep, so there
            // are at most 6 sleeps, about 1.2 s.
            while (owner.connectionState != BluetoothProfile.STATE_DISCONNECTED) {
                owner.sleepMs(200);
                if (countdown-- <= 0) {
                    break;
                }
            }
            // Forced even after a timeout, because ConnectTask opens a fresh connection only when
            // gatt is null and the state is disconnected.
            owner.connectionState = BluetoothProfile.STATE_DISCONNECTED;
            // 关闭GATT并释放资源
            owner.gatt.close();
            owner.gatt = null;
        }
    }
}
