/*
 * Runs under Robolectric so that a real BluetoothGattCharacteristic can carry bytes. The tests
 * check two things: how a status value becomes a Reading, and which readings a BleDevice keeps
 * after handleReadingNotify. status() writes the raw fields into a byte array. reading() builds a
 * Reading from those bytes together with the array nf.nf20 returns for them.
 */
package com.dradavel.omron.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * How a status value carrying a reading becomes a Reading, and which readings are kept.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    /** A reading status value: raw temperatures in hundredths (main, extra), years since 1986. */
    private static byte[] status(int main, int extra, int years, int month, int day, int address) {
        // Each two-byte field is written high byte first, and the (byte) casts keep only the low
        // eight bits. For example, 3734 is 0x0E96, which goes in as 0x0E then 0x96.
        return new byte[]{4 | 1, 0x40, 0, (byte) (address >> 8), (byte) address, 0, (byte) (main >> 8), (byte) main,
                (byte) (extra >> 8), (byte) extra, (byte) years, (byte) month, (byte) day, 6, 30, 0};
    }

    private static Reading reading(byte[] raw) {
        byte[] d = nf.nf20(raw);
        // The last argument joins d[6] and d[7] into one unsigned 16-bit value. Masking each with
        // 0xff stops bytes of 0x80 and above from sign-extending.
        return new Reading(raw[6], d[0], raw[8], raw[9], d[1], d[2], d[3], d[4], d[5], ((d[6] & 0xff) << 8) | (d[7] & 0xff));
    }

    @Test
    public void temperatureTakesOffTheOffsetPrefersTheExtraSensorAndDatesFrom1986() {
        // Raw 3734 gives 36.5, so 0.84 is taken off. Extra 3800 then gives 37.16, and main 2083
        // gives 19.99, which is marked -1. Extra 5084 gives 50.00, which counts as outside, so the
        // main 36.5 is used. Address 0x0216 prints as 534, and year field 40 counts from 1986.
        Reading main = reading(status(3734, 0, 40, 3, 7, 0x0216));
        assertEquals(36.5, main.getTemperature(), 0);
        assertEquals("2026-3-7", main.getDateString());
        assertTrue(main.toString(), main.toString().startsWith("534_2026_3_7_6_30_36.5"));
        assertEquals(37.16, reading(status(3734, 3800, 40, 3, 7, 0)).getTemperature(), 0);
        // Outside 20-50 degrees a sensor's value is marked -1.
        assertEquals(-1, reading(status(2083, 0, 40, 3, 7, 0)).getTemperature(), 0);
        assertEquals(36.5, reading(status(3734, 5084, 40, 3, 7, 0)).getTemperature(), 0);
    }

    @Test
    public void onlyReadingsBetween30And45DegreesAreKept() {
        BleDevice device = new BleDevice();
        device.startScheduler(0, null, null, null, null);
        BluetoothGattCharacteristic status = new BluetoothGattCharacteristic(UUID.fromString(nf.nf1(6)),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        // After the 0.84 offset these are 30.00, 30.01, 44.99 and 45.00. Only the middle two are
        // kept, so both bounds are exclusive. handleReadingNotify still returns true for the two
        // that are dropped.
        for (int raw : new int[]{3084, 3085, 4583, 4584}) {
            status.setValue(status(raw, 0, 40, 3, 7, 0));
            assertTrue(device.handleReadingNotify(status));
        }
        List<Double> kept = new ArrayList<>();
        for (Reading reading : device.getReadings()) {
            kept.add(reading.getTemperature());
        }
        assertEquals(List.of(30.01, 44.99), kept);
    }
}
