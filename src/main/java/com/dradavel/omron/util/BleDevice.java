/*
 * Holds the client-side state of one thermometer connection: cached GATT characteristics and
 * descriptors keyed by UUID string, the memory address bytes and ready flag taken from status
 * notifications, and the list of decoded readings. The notification handlers test flag bits in the
 * first byte of the status value through nf and update that state. FrameScheduler reads and resets
 * the same package-private fields while it builds command sequences. startScheduler must run
 * before nextFrame. In mode 0 it also creates the readings list that handleReadingNotify appends
 * to.
 */
package com.dradavel.omron.util;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class BleDevice {

    /**
     * UUIDs come from nf by index 0..11. Lookups use getUuid().toString(), so these
     * strings must match that form exactly.
     */
    public final String uuidPrimary = nf.nf1(0);

    public final String uuidData = nf.nf1(1);
    public final String uuidWrite = nf.nf1(2);
    public final String uuidRead = nf.nf1(3);
    public final String uuidIndicate = nf.nf1(4);
    public final String uuidNotify = nf.nf1(5);
    public final String uuidStatus = nf.nf1(6);
    public final String uuidControl = nf.nf1(7);
    public final String uuidTime = nf.nf1(8);
    public final String uuidAlarm = nf.nf1(9);
    public final String uuidExtra = nf.nf1(10);

    // Descriptor's UUID
    public final String uuidDescriptor = nf.nf1(11);
    // Last known memory address
    byte addrLow = 0;
    /**
     * Going by nf18 and nf19, addrLow holds the count of stored readings and addrHigh the slot of
     * the oldest one. FrameScheduler sets both to -1 to mean not yet known.
     */
    byte addrHigh = 0;
    // Readings
    ArrayList<Reading> readings = null;
    // Cached characteristics and characteristic descriptors
    private final Map<String, BluetoothGattCharacteristic> characteristics = new HashMap<>(20);
    private final Map<String, BluetoothGattDescriptor> descriptors = new HashMap<>(20);
    private FrameScheduler scheduler = null;
    // Ready flag
    boolean ready = false;
    // Address ranges
    int startAddress = -1;
    int endAddress = -1;

    public BleDevice() {
        super();
    }

    public boolean isReady() {
        return this.ready;
    }

    public int getStartAddress() {
        return startAddress;
    }

    public int getEndAddress() {
        return endAddress;
    }

    public void cacheCharacteristic(BluetoothGattCharacteristic c) {
        characteristics.put(c.getUuid().toString(), c);
    }

    /**
     * Keeps only the notification descriptor and files it under its characteristic's UUID, so
     * getDescriptor takes a characteristic UUID.
     */
    public void cacheDescriptor(BluetoothGattCharacteristic c, BluetoothGattDescriptor d) {
        if (d.getUuid().toString().equals(uuidDescriptor))
            descriptors.put(c.getUuid().toString(), d);
    }

    public ArrayList<Reading> getReadings() {
        return readings;
    }

    public boolean handleAddressNotify(BluetoothGattCharacteristic c) {
        boolean isAddrUpdate = isAddressUpdate(c);
        if (isAddrUpdate) {
            storeAddressBytes(c);
        }
        return isAddrUpdate;
    }

    /**
     * Bit 1 of the first status byte marks memory info: a first byte of 0x03 passes, 0x05 does
     * not.
     */
    private boolean isAddressUpdate(BluetoothGattCharacteristic c) {
        return  (c.getUuid().toString().equals(uuidStatus) &&
                nf.nf15(c.getValue()) == 1);
    }

    private void storeAddressBytes(BluetoothGattCharacteristic c) {
        addrLow = (byte) (nf.nf18(c.getValue()) & 0xff);
        addrHigh = (byte) (nf.nf19(c.getValue()) & 0xff);
    }

    public BluetoothGattCharacteristic getCharacteristic(String uuid) {
        return characteristics.get(uuid);
    }

    public BluetoothGattDescriptor getDescriptor(String uuid) {
        return descriptors.get(uuid);
    }

    public boolean handleReadingNotify(BluetoothGattCharacteristic c) {
        boolean isReadingUpdate = isReadingUpdate(c);
        if (isReadingUpdate) {
            addReading(c);
        }
        return isReadingUpdate;
    }

    private boolean isReadingUpdate(BluetoothGattCharacteristic c) {
        return  (c.getUuid().toString().equals(uuidStatus) &&
                nf.nf16(c.getValue()) == 1);
    }

    /**
     * nf20 supplies the low temperature byte, the date fields and the address bytes. The high
     * temperature bytes come straight from value bytes 6, 8 and 9. Address bytes 0x02 and 0x1C
     * give 540. readings is null unless a mode-0 scheduler created it.
     */
    private void addReading(BluetoothGattCharacteristic c){
        byte[] values = nf.nf20(c.getValue());
        int addr = ((values[6] & 0xff) << 8)  + (values[7] & 0xff);
        Reading r = new Reading(c.getValue()[6],values[0], c.getValue()[8], c.getValue()[9],values[1],values[2],values[3],values[4],values[5], addr);
        // Only readings strictly between 30 and 45 degrees are kept. A high byte of 14 and a low
        // byte of 138 give 3722/100 - 0.84 = 36.38, which is kept.
        if(30 < r.getTemperature() && r.getTemperature() < 45)
        readings.add(r);
    }

    /**
     * Bit 0 of the first status byte; the scheduler's nextFrame returns null while this is false.
     */
    public boolean updateReadyState(BluetoothGattCharacteristic c) {
        this.ready = nf.nf17(c.getValue()) == 1;
        return this.ready;
    }

    public Frame nextFrame(boolean forceReset) {
        return scheduler.nextFrame(forceReset);
    }

    /**
     * Replaces any earlier scheduler, so its sequence position and retry count start over.
     */
    public void startScheduler(int mode, String alarmTime, String controlA, String controlB, String controlC) {
        this.scheduler = new FrameScheduler(this, mode, alarmTime, controlA, controlB, controlC);
    }
}
