/*
 * Part of the thermometer stand-in: Robolectric's Bluetooth adapter shadow, where every LE scan
 * started hears the advertisement of each Thermometer in range.
 */
package standin.thermometer;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(BluetoothAdapter.class)
public class ThermometerAdapterShadow extends ShadowBluetoothAdapter {
    final List<Thermometer> inRange = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
        boolean started = super.startLeScan(serviceUuids, callback);
        if (started) {
            for (Thermometer thermometer : inRange) {
                thermometer.advertise(callback);
            }
        }
        return started;
    }
}
