/*
 * Drives the BLE exchange with the sensor: scanning, connecting, running command scenarios and
 * disconnecting. Public calls return at once and hand the work to a new thread running one of the
 * task classes, which read and write this object's package-private fields directly.
 * OmronGattCallback updates connectionState and the profile caches from Bluetooth events. The busy
 * flag lets only one of readDeviceInfo, readTemperature and writeData start at a time, and
 * connecting does the same for connectDevice. Each scenario runs through runCommandQueue, which
 * turns every frame from the profile's scheduler into a notification, write, read or delay step.
 */
package com.dradavel.omron.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dradavel.haoyunlai.util.BBTSettings;

import java.util.ArrayList;

/**
 *在Android设备上管理与Omron BLE传感器的通信
 */
public class OmronBleManager implements BluetoothAdapter.LeScanCallback {

    ArrayList<Reading> temperatures = null; // 来自Omron BLE传感器的温度数据
    Context mContext = null; // 调用者提供的上下文
    BluetoothDevice bluetoothDevice = null; // 要连接的Omron BLE设备
    BluetoothGatt gatt = null; // 与BLE设备的GATT连接
    BluetoothAdapter bluetoothAdapter = null;
    private boolean scanning = false; // 扫描状态
    BleDevice profile = null; // 维护传感器的profile
    /**
     * Compared exactly by matchesDeviceFilter; startScan resets both filters to empty, which
     * accepts every device.
     */
    private String nameFilter = "";
    private String addressFilter = "";
    /**
     * Holds BluetoothProfile STATE_* values; it starts at 0, which is STATE_DISCONNECTED, so the
     * first ConnectTask can open a connection.
     */
    int connectionState; // 与传感器的连接状态
    boolean connectPending = false; // 已发起连接，等待服务发现完成
    boolean connecting = false; // 连接线程的忙碌状态
    boolean busy = false; // BLE通信线程的忙碌状态
    /**
     * Appended by the callback and task threads. Each task flushes it through
     * AppInitializer.saveLogEntry and then empties it.
     */
    String log = "";
    BBTSettings settings = null; // start()写入传感器的设定

    // 处理GATT事件的回调
    final BluetoothGattCallback gattCallback = new OmronGattCallback(this);

    public OmronBleManager(Context context) {
        mContext = context;
        // Created once and shared by every scenario and by the callback's characteristic and
        // descriptor caches.
        profile = new BleDevice();
    }

    /**
     * 每当扫描到BLE设备时调用此函数
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Each advertisement gets its own thread, so filtering and broadcasting run off the scan
        // callback.
        new Thread(new FoundDeviceTask(this, device, rssi, scanRecord)).start();
    }

    /**
     * 判断广播的名字是否是Omron传感器
     */
    static boolean isOmronAdvertisement(BluetoothDevice device, int rssi,
                                        byte[] scanRecord) {
        // 跳过空设备
        if (device == null)
            return false;
        // Passes only names longer than 15 characters whose first 15 characters equal the prefix.
        // For example, a 17-character name starting with "BLEsmart_000500" passes, while the bare
        // 15-character prefix fails the length test.
        boolean isDeviceNameLong = false;

        final String deviceName = device.getName();
        if (deviceName != null)
            if (deviceName.length() > 15)
                isDeviceNameLong = true;
        // 跳过名字不够长的设备
        if (isDeviceNameLong == false)
            return false;

        // 检查设备名前缀是否与Omron设备匹配
        final String matchName = "BLEsmart_000500";
        if (deviceName.substring(0, 15).equals(matchName) == false)
            return false;

        // 通过验证
        return true;
    }

    /**
     * When either filter is non-empty, both name and address must be exactly equal to their
     * filters, with case counted.
     */
    boolean matchesDeviceFilter(BluetoothDevice device) {
        boolean matchesFilter;

        final String deviceName = device.getName();
        final String deviceAddress = device.getAddress();

        if (nameFilter.equals("") && addressFilter.equals("")) {
            // No filter specified.  Match all devices.
            matchesFilter = true;
        } else {
            matchesFilter = nameFilter.equals(deviceName) && addressFilter.equals(deviceAddress);
        }

        return matchesFilter;
    }

    /**
     * 判断服务UUID是否为OMRON主服务
     */
    static boolean isOmronService(String uuid) {

        // Builds a throwaway BleDevice only to read uuidPrimary, so the check needs no manager
        // instance; the comparison ignores case.
        final BleDevice profile = new BleDevice();
        final String uuidOmronService = profile.uuidPrimary;
        if (uuidOmronService.equalsIgnoreCase(uuid)) {
            return true;
        }
        return false;
    }

    private boolean isBluetoothEnabled() {
        return (bluetoothAdapter != null) && (bluetoothAdapter.isEnabled());
    }

    static boolean hasBleFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE);
    }

    static BluetoothManager getBluetoothManager(Context context) {
        return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    /**
     * 如果需要，此函数启用BLE适配器。
     * 然后它等待，直到适配器启用
     */
    final void enableAdapterAndWait() {

        // Turns the adapter on only when it is off; the wait below runs in either case, so every
        // call takes at least 200 ms.
        if (!isBluetoothEnabled()) {
            if (bluetoothAdapter != null)
                bluetoothAdapter.enable();
        }

        // Sleeps 200 ms and then rechecks; repeat counts down from 10, so there are at most 11
        // sleeps, about 2.2 s, and the method returns whether or not the adapter came on.
        int repeat = 10;
        do {
            sleepMs(200);
        }
        while ((repeat-- > 0) && !isBluetoothEnabled());
    }

    /**
     * Switches notifications for the frame's characteristic on or off, as the frame flag says: it
     * sets the descriptor value, enables local delivery and then writes the descriptor. Both the
     * characteristic and its descriptor must already be cached by onServicesDiscovered, or the
     * step fails.
     */
    private boolean applyNotification(Frame frame) {

        boolean status = false;
        if (profile == null)
            return false;

        final BluetoothGattCharacteristic characteristic = profile.getCharacteristic(Frame.getText(frame));
        final BluetoothGattDescriptor descriptor = profile.getDescriptor(Frame.getText(frame));
        final boolean isNotifyEnabled = Frame.isFlagSet(frame);
        if ((characteristic != null) && (descriptor != null)) {

            // Two zero bytes are the standard value that disables notifications.
            final byte[] v = (isNotifyEnabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : new byte[]{0x00, 0x00});
            descriptor.setValue(v);

            if (gatt != null) {
                // && short-circuits, so the descriptor is written only if the local notification
                // setup succeeded.
                status =
                        gatt.setCharacteristicNotification(characteristic, isNotifyEnabled)
                                && gatt.writeDescriptor(descriptor);
            }
        }

        if (gatt != null) {
            log += "OmronBLEProfile : setCharacteristicNotification [" + (isNotifyEnabled ? "on" : "off") + "] for ch[" + Frame.getText(frame).substring(0, 4) + "] is (" + (status ? "success" : "failed") + ")\n";
            // The one-second pause gives the asynchronous descriptor write time to finish before
            // the next frame starts its own GATT operation.
            sleepMs(1000);

        } else {

            log += "OmronBLEProfile : setCharacteristicNotification [" + (isNotifyEnabled ? "on" : "off") + "] for ch[" + Frame.getText(frame).substring(0, 4) + "] is (failed) <mConnGatt null>\n";
        }
        return status;
    }

    /**
     * Maps the frame's selector to a step: 0 notification, 1 write, 2 read, 3 delay. Any other
     * value returns false, which runCommandQueue passes back to the scheduler as the step result.
     */
    private boolean dispatchCommand(Frame frame) {

        boolean schedulerState = false;

        switch (Frame.selectorIndex(frame)) {
            case 2:
                schedulerState = readCharacteristic(frame);
                break;
            case 1:
                schedulerState = writeCharacteristic(frame);
                break;
            case 0:
                schedulerState = applyNotification(frame);
                break;
            case 3:
                schedulerState = waitForDelay(frame);
                break;
            default:
                break;
        }

        return schedulerState;
    }

    /**
     * 向特征写入数据
     */
    private boolean writeCharacteristic(Frame frame) {
        // True only means the write was queued; its outcome arrives later in
        // onCharacteristicWrite, which logs successful writes.
        if (profile == null)
            return false;
        BluetoothGattCharacteristic characteristic = profile.getCharacteristic(Frame.getText(frame));
        byte[] data = Frame.getData(frame);
        boolean status = false;

        if ((characteristic == null) || (data == null)) {
            log += "OmronBLEProfile : writeCh failed ... ch or data is null\n";
        } else {
            characteristic.setValue(data);
            if (gatt != null) {

                status = gatt.writeCharacteristic(characteristic);
                if (status) {
                    String logtag = "OmronBLEProfile : writeCh ch[" + Frame.getText(frame).substring(0, 4) + "] ... ok (";
                    // Each byte is masked with 0xff so that negative bytes print as two hex
                    // digits, for example -1 as ff.
                    for (int i = 0, len = data.length; i < len; i++) {
                        logtag += String.format("%02x, ", data[i] & 0xff);
                    }
                    logtag += ")";
                    log += logtag + "\n";

                } else {
                    String logtag = "OmronBLEProfile : writeCh ch[" + Frame.getText(frame).substring(0, 4) + "] ... fail (";
                    for (int i = 0, len = data.length; i < len; i++) {
                        logtag += String.format("%02x, ", data[i] & 0xff);
                    }
                    logtag += ")";
                    log += logtag + "\n";
                }


                // The 250 ms pause lets the asynchronous write finish before the next frame runs.
                sleepMs(250);

            } else {

                String logtag = "OmronBLEProfile : writeCh ch[" + Frame.getText(frame).substring(0, 4) + "] ... fail (";
                for (int i = 0, len = data.length; i < len; i++) {
                    logtag += String.format("%02x, ", data[i] & 0xff);
                }
                logtag += ") <mConnGatt null>";
                log += logtag + "\n";
            }
        }

        return status;
    }

    /**
     * 从特征读取数据
     */
    private boolean readCharacteristic(Frame frame) {
        // Only queues the read; the value comes back in onCharacteristicRead, which feeds the
        // profile's ready state and its address and reading handlers.
        boolean status = false;
        BluetoothGattCharacteristic characteristic = profile.getCharacteristic(Frame.getText(frame));

        if (profile == null)
            return status;
        if (characteristic == null) {
            log += "OmronBLEProfile : readCh failed ... ch is null\n";
        } else {

            if (gatt != null) {
                status = gatt.readCharacteristic(characteristic);

                if (status)
                    log += "OmronBLEProfile : readCh ch[" + Frame.getText(frame).substring(0, 4) + "] ... ok\n";
                else
                    log += "OmronBLEProfile : readCh ch[" + Frame.getText(frame).substring(0, 4) + "] ... fail\n";

                sleepMs(250);

            } else {
                log += "OmronBLEProfile : readCh ch[" + Frame.getText(frame).substring(0, 4) + "] ... fail <mConnGatt null>\n";
            }
        }

        return status;
    }

    /**
     * 按数据第一个字节指定的秒数等待
     */
    private boolean waitForDelay(Frame frame) {

        // The first data byte gives the delay in seconds, so 3 sleeps 3000 ms; an empty array does
        // not wait, and the step reports success either way.
        byte[] data = Frame.getData(frame);
        if (data.length > 0) {
            sleepMs(data[0] * 1000);
        }
        return true;
    }

    /**
     * Fetches the adapter on first use, powers it on and starts an LE scan with this object as the
     * callback. Returns false if there is no adapter, a scan is already running, or the adapter is
     * still off after the wait.
     */
    private boolean startLeScanInternal() {

        if (bluetoothAdapter == null)
            bluetoothAdapter = getBluetoothManager(mContext).getAdapter();

        enableAdapterAndWait();

        if ((bluetoothAdapter == null) || (scanning)
                || !isBluetoothEnabled()) {
            return false;
        }

        bluetoothAdapter.startLeScan(this);
        scanning = true;
        return true;
    }

    /**
     * 运行所选的BLE方案，
     * 直到调度器不再给出下一帧
     */
    final boolean runCommandQueue(int sel,
                                  final String alarmTime,
                                  final String backlight,
                                  final String alarmVolume,
                                  final String syncVolume) {

        boolean status = false;
        if (profile == null)
            return status;

        // sel picks the scenario: TemperatureReadTask passes 0, WriteTask 1 and UpdateTask 2. The
        // four strings are null except from WriteTask. startScheduler must run before the first
        // nextFrame.
        profile.startScheduler(sel, alarmTime, backlight, alarmVolume, syncVolume);

        Frame frame = null;
        // Each nextFrame call receives the previous step's result, false before the first step,
        // and the loop ends when it returns null.
        while ((frame = profile.nextFrame(status)) != null) {
            status = dispatchCommand(frame);
        }
        // 如果调度器还没有完成，那就有个中止
        if ((profile != null) && !profile.isReady()) {
            // This overrides even a true result from the last step.
            status = false;
        }

        return status;
    }

    /**
     * An interrupt ends the sleep early and is swallowed, so the caller just carries on.
     */
    final void sleepMs(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /**
     * 在后台线程中读取设备信息
     */
    public void readDeviceInfo() {

        // A request made while a scenario is running is dropped, and no broadcast is sent for it.
        if (busy)
            return;

        // 标记忙碌，防止同时运行多个通信
        busy = true;
        new Thread(new UpdateTask(this)).start();
    }


    public boolean startScan() {

        // Clearing both filters makes matchesDeviceFilter accept every Omron advertisement.
        addressFilter = "";
        nameFilter = "";
        return startLeScanInternal();
    }


    public void stopScan() {

        // startLeScanInternal sets scanning only after it has an adapter, so this is the only case
        // in which the flag can be true.
        if (bluetoothAdapter != null) {

            bluetoothAdapter.stopLeScan(this);
            scanning = false;
        }
    }


    public void readTemperature() {

        // Same guard as readDeviceInfo; after the status broadcast, the readings can be fetched
        // with getTemperatures.
        if (busy)
            return;

        busy = true;
        new Thread(new TemperatureReadTask(this)).start();
    }


    public void writeData(final String alarmTime,
                          final String backlight,
                          final String alarmVolume,
                          final String syncVolume) {

        if (busy)
            return;

        busy = true;

        // The four strings reach scenario 1 unchanged, through WriteTask.
        new Thread(new WriteTask(this, alarmTime, backlight, alarmVolume, syncVolume)).start();
    }


    public void disconnect() {

        // Returns at once; gatt and connectionState are settled only when DisconnectTask finishes.
        new Thread(new DisconnectTask(this)).start();
    }


    public void setBBTSetting(BBTSettings settings) {
        this.settings = settings;
    }

    /**
     * Runs a settings sync one step at a time: while no sensor is connected it scans, and once
     * the caller has connected it writes the alarm time, backlight and volumes given to
     * setBBTSetting.
     */
    public boolean start() {
        // setBBTSetting must have been called first, because settings is used on the connected
        // path.
        if (connectionState != BluetoothProfile.STATE_CONNECTED)
            return startScan();
        writeData(settings.formatAlarmTime(), settings.getBackLightText(), settings.getAlarmVolLabel(),
                settings.getSyncVolLabel());
        return true;
    }

    /**
     * Start a separate thread to finish connection to an Omron device.
     */
    public void connectDevice(OmronBBTDevice device) {

        // ConnectTask clears connecting at the end of its run, so calls made while that thread
        // runs are ignored.
        if (connecting)
            return;
        connecting = true;
        new Thread(new ConnectTask(this, device)).start();
    }

    public ArrayList<Reading> getTemperatures() {
        // Null until a temperature run succeeds; each new run resets it to null first.
        return temperatures;
    }
}
