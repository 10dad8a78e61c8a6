/*
 * Runs scenario 2 on a worker thread started by readDeviceInfo. It logs a header, flushes and
 * empties the log after the run, broadcasts the status tagged with scenario 2, and then clears
 * busy.
 */
package com.dradavel.omron.util;

import android.content.Intent;

import com.dradavel.haoyunlai.util.AppInitializer;
import com.dradavel.haoyunlai.util.DateUtil;

/**
 * 运行设备信息的BLE通信方案并广播结果
 */
class UpdateTask implements Runnable {

    final OmronBleManager owner;

    UpdateTask(OmronBleManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        // 记录设备名称和时间
        owner.log += "[u] " + AppInitializer.getDeviceName() + " (" + DateUtil.currentTimestamp() + ")\n" ;
        // This scenario takes no setting strings, so all four are null.
        boolean status = owner.runCommandQueue(2, null, null, null, null);
        AppInitializer.saveLogEntry(owner.log);

        // 清空日志
        owner.log = "";
        // 通知用户运行BLE通信协议的结果
        Intent bleProtocolCompleted = new Intent("com.dradavel.omron.app.action.BLE_COMMUNICATION_STATUS");
        bleProtocolCompleted.putExtra("BLE excution senario", 2);
        bleProtocolCompleted.putExtra("status", status);
        owner.mContext.sendBroadcast(bleProtocolCompleted);
        // 通信结束，解除忙碌状态
        owner.busy = false;
    }
}
