/*
 * Runs scenario 1, the settings write started by writeData, on a worker thread. The four setting
 * strings are fixed when the task is built, so later writeData calls cannot change a run in
 * progress. After the run it flushes and empties the log and broadcasts the status tagged with
 * scenario 1.
 */
package com.dradavel.omron.util;

import android.content.Intent;

import com.dradavel.haoyunlai.util.AppInitializer;
import com.dradavel.haoyunlai.util.DateUtil;

/**
 * 运行带参数的BLE通信方案并广播结果
 */
class WriteTask implements Runnable {

    final String alarmTime;
    final String backlight;
    final String alarmVolume;
    final String syncVolume;
    final OmronBleManager owner;

    WriteTask(OmronBleManager owner,
              final String alarmTime,
              final String backlight,
              final String alarmVolume,
              final String syncVolume) {

        this.owner = owner;
        this.alarmTime = alarmTime;
        this.backlight = backlight;
        this.alarmVolume = alarmVolume;
        this.syncVolume = syncVolume;
    }

    @Override
    public void run() {

        owner.log += "[s] " + AppInitializer.getDeviceName() + " (" + DateUtil.currentTimestamp() + ")\n";
        // Selector 1 is the parameterised scenario. The alarm time, backlight and volumes go to
        // the scheduler exactly as given to writeData.
        boolean status = owner.runCommandQueue(1, alarmTime, backlight, alarmVolume, syncVolume);
        AppInitializer.saveLogEntry(owner.log);

        owner.log = "";
        // notify consumer on the execution of BLE communication
        final Intent bleProtocolCompleted = new Intent("com.dradavel.omron.app.action.BLE_COMMUNICATION_STATUS");
        bleProtocolCompleted.putExtra("BLE excution senario", 1);
        bleProtocolCompleted.putExtra("status", status);
        owner.mContext.sendBroadcast(bleProtocolCompleted);

        // Cleared last, so a new writeData, readTemperature or readDeviceInfo is accepted only
        // after the broadcast has gone out.
        owner.busy = false;
    }
}
