/*
 * Runs scenario 0 on a worker thread started by readTemperature and stores the sensor's readings
 * in the manager. It logs a header, runs runCommandQueue, and then flushes and empties the log.
 * Only on success does it copy the profile's readings into temperatures. Finally it broadcasts the
 * status tagged with scenario 0 and clears busy so that another scenario can start.
 */
package com.dradavel.omron.util;

import android.content.Intent;

import com.dradavel.haoyunlai.util.AppInitializer;
import com.dradavel.haoyunlai.util.DateUtil;

/**
 * 读取传感器历史的温度数据
 */
class TemperatureReadTask implements Runnable {

    final OmronBleManager owner;

    TemperatureReadTask(OmronBleManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        // Cleared before the run so that getTemperatures returns null until this run succeeds.
        owner.temperatures = null;
        owner.log += "[t] " + AppInitializer.getDeviceName() + " (" + DateUtil.currentTimestamp() + ")\n";
        boolean status = owner.runCommandQueue(0, null, null, null, null);
        AppInitializer.saveLogEntry(owner.log);
        owner.log = "";
        if (status){
            owner.temperatures = owner.profile.getReadings();
        }

        // Written after the flush, so this address-range line stays in log and goes out with the
        // next task's entry.
        owner.log += "OmronBLEProfile : read temperature from address[" + owner.profile.getStartAddress() + "] " + "to [" + owner.profile.getEndAddress() + "]" + "\n";
        // 通知用户运行BLE通信协议的结果
        Intent bleProtocolCompleted = new Intent("com.dradavel.omron.app.action.BLE_COMMUNICATION_STATUS");
        bleProtocolCompleted.putExtra("BLE excution senario", 0);
        bleProtocolCompleted.putExtra("status", status);
        owner.mContext.sendBroadcast(bleProtocolCompleted);
        
        // 完成了获取传感器历史数据需要的通信协议
        owner.busy = false;
    }
}
