/*
 * Stand-in for the BBT thermometer, a Bluetooth LE device, on Robolectric's Bluetooth shadows.
 * While in range it advertises as "BLEsmart_000500..." to every LE scan (ThermometerAdapterShadow),
 * offers its GATT service when the phone connects, and answers each command frame written to it
 * on its status characteristic (ThermometerGattShadow), through the app's own protocol class nf:
 * it sets its clock, keeps the alarm, backlight and volumes, and gives back the readings it holds.
 * Tests register both shadows with @Config(shadows = ...).
 */
package standin.thermometer;

import static android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.dradavel.omron.util.nf;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

public class Thermometer {
    // Status flags, as nf17, nf15 and nf16 read them
    private static final int READY = 1;
    private static final int MEMORY_INFO = 2;
    private static final int READING = 4;
    // Characteristics offered: the nf1 index and the properties
    private static final int[][] CHARACTERISTICS = {{1, PROPERTY_WRITE | PROPERTY_NOTIFY}, {2, PROPERTY_WRITE},
            {6, PROPERTY_READ | PROPERTY_NOTIFY}, {7, PROPERTY_NOTIFY}, {8, PROPERTY_NOTIFY}, {9, PROPERTY_NOTIFY}};

    private final BluetoothDevice device;
    private final int rssi;
    // year, month, day, hour, minute, temperature in hundredths of a degree
    private final List<int[]> readings = new ArrayList<>();
    private byte[] status = seal(new byte[16], 0, READY);
    private Date clock;
    private String alarm;
    private int[] controls;
    private int connections;

    /** A thermometer with this address in range of the phone, heard at this signal strength. */
    public Thermometer(String address, int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        this.device = adapter.getRemoteDevice(address);
        this.rssi = rssi;
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName("BLEsmart_000500" + address.replace(":", "").substring(6));
        shadow.setGattConnectionInterceptor(this::connect);
        ((ThermometerAdapterShadow) Shadow.extract(adapter)).inRange.add(this);
    }

    public String address() {
        return device.getAddress();
    }

    /** Stores a measurement taken at this day and time. */
    public synchronized void addReading(int year, int month, int day, int hour, int minute, double celsius) {
        readings.add(new int[]{year, month, day, hour, minute, (int) Math.round(celsius * 100)});
    }

    /** The time the phone set, or null. */
    public synchronized Date clock() {
        return clock;
    }

    /** The alarm as "HH:MM", or null until one is written. */
    public synchronized String alarm() {
        return alarm;
    }

    /** Backlight (1 on), alarm volume and sync volume (0-3), or null until written. */
    public synchronized int[] controls() {
        return controls;
    }

    /** How many times the phone has connected. */
    public synchronized int connections() {
        return connections;
    }

    void advertise(BluetoothAdapter.LeScanCallback scan) {
        byte[] name = device.getName().getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[name.length + 2];
        record[0] = (byte) (name.length + 1);
        record[1] = 0x09; // complete local name
        System.arraycopy(name, 0, record, 2, name.length);
        scan.onLeScan(device, rssi, record);
    }

    /** Offers the service to the new connection; the link comes up a moment later. */
    private synchronized void connect(BluetoothGatt gatt) {
        ThermometerGattShadow shadow = Shadow.extract(gatt);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(nf.nf1(0)),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int[] c : CHARACTERISTICS) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString(nf.nf1(c[0])), c[1],
                    PERMISSION_READ | PERMISSION_WRITE);
            if ((c[1] & PROPERTY_NOTIFY) != 0) {
                ch.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(nf.nf1(11)),
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                shadow.allowCharacteristicNotification(ch);
            }
            service.addCharacteristic(ch);
        }
        shadow.addDiscoverableService(service);
        shadow.thermometer = this;
        connections++;
        new Thread(() -> {
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                return;
            }
            shadow.notifyConnection(device.getAddress());
        }).start();
    }

    /** A frame written to one of its characteristics: commands come on the write channel. */
    synchronized void receive(BluetoothGattCharacteristic ch, byte[] frame) {
        if (!ch.getUuid().toString().equals(nf.nf1(2))) {
            return;
        }
        byte[] reply = new byte[16];
        int code = frame[1];
        int flags = READY;
        byte count = (byte) readings.size();
        if (xor(frame, frame.length) != 0) {
            flags = 0; // a damaged frame is refused
        } else if (code == nf.nf8()[1]) {
            flags |= MEMORY_INFO;
            reply[6] = count;
        } else if (code == nf.nf11()[1]) {
            int address = ((frame[3] & 0xff) << 8) | (frame[4] & 0xff);
            int index = (address - nf.nf21(new byte[]{count, 0})) / 14;
            if (index >= 0 && index < readings.size()) {
                flags |= READING;
                int[] r = readings.get(index);
                int raw = r[5] + 84; // the thermometer's offset, which the app takes off
                reply[3] = frame[3];
                reply[4] = frame[4];
                reply[6] = (byte) (raw >> 8);
                reply[7] = (byte) raw;
                reply[10] = (byte) (r[0] - 1986);
                for (int i = 1; i < 5; i++) {
                    reply[10 + i] = (byte) r[i];
                }
            }
        } else if (code == nf.nf12()[1]) {
            clock = new GregorianCalendar(((frame[6] & 0xff) << 8) | (frame[7] & 0xff), frame[8] - 1, frame[9],
                    frame[10], frame[11], frame[12]).getTime();
        } else if (code == nf.nf13()[1]) {
            alarm = String.format("%02d:%02d", frame[6], frame[7]);
        } else if (code == nf.nf14()[1]) {
            controls = new int[]{frame[8], frame[10], frame[7]};
        }
        status = seal(reply, code, flags);
    }

    /** Puts the answer to the last command into the status characteristic before it is read. */
    synchronized void answer(BluetoothGattCharacteristic ch) {
        if (ch.getUuid().toString().equals(nf.nf1(6))) {
            ch.setValue(status.clone());
        }
    }

    private static byte[] seal(byte[] reply, int code, int flags) {
        reply[0] = (byte) flags;
        reply[1] = (byte) code;
        reply[15] = xor(reply, 15);
        return reply;
    }

    private static byte xor(byte[] data, int length) {
        byte sum = 0;
        for (int i = 0; i < length; i++) {
            sum ^= data[i];
        }
        return sum;
    }
}
