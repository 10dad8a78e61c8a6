/*
 * Part of the thermometer stand-in: Robolectric's GATT client shadow, whose connection to a
 * Thermometer hands it every characteristic written and lets it answer every read (Robolectric
 * alone only echoes a characteristic's current value).
 */
package standin.thermometer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ThermometerGattShadow extends ShadowBluetoothGatt {
    volatile Thermometer thermometer;

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean sent = super.writeCharacteristic(characteristic);
        if (sent && thermometer != null) {
            thermometer.receive(characteristic, characteristic.getValue());
        }
        return sent;
    }

    @Implementation
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (thermometer != null) {
            thermometer.answer(characteristic);
        }
        return super.readCharacteristic(characteristic);
    }
}
