/*
 * Receives GATT events from the Bluetooth stack for the manager's connection and writes them into
 * its shared state. Connection changes update connectionState, and a new connection starts service
 * discovery. Finding the primary service caches its characteristics and descriptors into the
 * profile, where the manager's notification, read and write steps look them up. If ConnectTask
 * left connectPending set, that is also when the connection-ready broadcast goes out. Read results
 * feed the profile's ready state and handlers, while notifications and successful writes are only
 * logged.
 */
package com.dradavel.omron.util;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import java.util.List;

/**
 * 处理BLE设备的GATT事件，并记录返回的数据
 */
class OmronGattCallback extends BluetoothGattCallback {
	
	final OmronBleManager owner;
	
	OmronGattCallback(OmronBleManager owner){
		this.owner = owner;
	}
	
	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status,
			int newState) {
		
		// Only the connected and disconnected states are handled; connecting and disconnecting
		// events leave connectionState unchanged.
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			
			// Start service discovery
			owner.connectionState = BluetoothProfile.STATE_CONNECTED;
			// The discovered services arrive in onServicesDiscovered.
			owner.gatt.discoverServices();

		}
		else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			// DisconnectTask polls for this value to end its wait.
			owner.connectionState = BluetoothProfile.STATE_DISCONNECTED;
		}
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {

        // Only the first four characters of the UUID go into the log line, followed by each byte
        // as two hex digits.
        String logtag = "OmronBLEProfile : \t(n) ["+ characteristic.getUuid().toString().substring(0, 4)+"] (";
        byte[] data = characteristic.getValue();
        for (int i = 0, len = data.length; i < len; i++)
        {
            logtag += String.format("%02x, ", data[i]&0xff );
        }
        logtag += ")";
        owner.log += logtag + "\n";
	}

	private boolean hasFlag(int value, int flag){
		// True only when every bit of flag is also set in value.
		return (value & flag) == flag;
	}
	
	/**
	 * Builds the names in a fixed order, each followed by a bar; for example, a characteristic
	 * with READ and NOTIFY gives "NOTIFY|READ|".
	 */
	private String getProperties(int prop){
		
		String props = "";

		if (hasFlag(prop, BluetoothGattCharacteristic.PROPERTY_BROADCAST)) {
            props += "BROADCAST" + "|";
        }
		if (hasFlag(prop, BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS)) {
            props += "EXTENDED_PROPS" + "|";
        }
		if (hasFlag(prop, BluetoothGattCharacteristic.PROPERTY_INDICATE)) {
            props += "INDICATE" + "|";
        }
		if (hasFlag(prop, BluetoothGattCharacteristic.PROPERTY_NOTIFY)) {
            props += "NOTIFY" + "|";
        }
		if (hasFlag(prop, BluetoothGattCharacteristic.PROPERTY_READ)) {
            props += "READ" + "|";
        }
		if (hasFlag(prop, BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE)) {
            props += "PROPERTY_SIGNED_WRITE" + "|";
        }
		if (hasFlag(prop, BluetoothGattCharacteristic.PROPERTY_WRITE)) {
            props += "WRITE" + "|";
        }
        if (hasFlag(prop, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) {
            props += "WRITE_NO_RESPONSE" + "|";
        }
        
		return props;
	}
	
	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				
		// 在所有服务中查找OMRON主服务
		for (BluetoothGattService s : gatt.getServices()) {
			// 跳过空服务
			if (s == null)
				continue;
			// 跳过缺少UUID的服务
			if (s.getUuid() == null)
				continue;

			// 只处理UUID匹配的OMRON服务
			String uuid = s.getUuid().toString();
			// Compared by full UUID string, ignoring case, against the profile's primary UUID.
			if (OmronBleManager.isOmronService(uuid)) 
			{
				owner.log += "OmronBLEProfile : discover omron service ...\n";
				String str = "";
				
				// 遍历该服务的所有特征
				for (BluetoothGattCharacteristic ch : s.getCharacteristics()) {

					str = "OmronBLEProfile : ch["+ ch.getUuid().toString().substring(0, 4)+"] |" + getProperties(ch.getProperties());
					owner.log += str +"\n";
					List<BluetoothGattDescriptor> dlist = ch.getDescriptors();
					// 缓存特征
					if (owner.profile != null) 
						owner.profile.cacheCharacteristic(ch);
					
                    // 缓存描述符
					for (BluetoothGattDescriptor d : dlist) 
					{
						str = "OmronBLEProfile : \tdescriptors ["+ d.getUuid().toString()+"]";
						owner.log += str + "\n" ;
						
						if (owner.profile != null)
							owner.profile.cacheDescriptor(ch, d);
					}
				}
                owner.log += "OmronBLEProfile : discover omron service ... done\n";
				
				// OMRON BLE profile is ready for use.
				if (owner.connectPending) {
					// Sent at most once per connect attempt, because connectPending is cleared
					// right after; a service list without the primary UUID sends nothing.
					Intent connectionReady = new Intent("com.dradavel.omron.app.action.CONNECTION_READY");
					connectionReady.putExtra("status", true);
					owner.mContext.sendBroadcast(connectionReady);
					owner.connectPending = false;
				}
			}
		}
		
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {

		String str = "";
		// Failed reads are neither logged nor passed to the profile.
		if (status == BluetoothGatt.GATT_SUCCESS) 
		{
			// 获取数据
			byte[] data = characteristic.getValue();
			String logtag = "OmronBLEProfile : \t(r) ["+ characteristic.getUuid().toString().substring(0, 4)+"] (";
            str = "\t(r) ["+ characteristic.getUuid().toString().substring(0, 4)+"] (";
			
            for (byte b : data) 
            {
                logtag += String.format("%02x, ", b&0xff );
                str += String.format("%02x, ", b&0xff );
            }

			logtag += ")";
			owner.log += logtag + "\n" ;
			
			// update the ready state of the profile with the read characteristic
			if( owner.profile != null )
			{
				// The address and reading handlers run only after updateReadyState returns true
				// for this characteristic.
				boolean readyState = owner.profile.updateReadyState(characteristic);
				// handle the characteristic once it is ready
				if( readyState )
				{
					owner.profile.handleAddressNotify( characteristic );
					owner.profile.handleReadingNotify( characteristic );
				}
			}
		}
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {

		String str = "";
        String logtag;
		// Only successful writes are logged, showing the value the characteristic holds when the
		// callback runs.
		if (status == BluetoothGatt.GATT_SUCCESS) 
		{
			byte[] data = characteristic.getValue();
            logtag = "OmronBLEProfile : \t(w) ["+ characteristic.getUuid().toString().substring(0, 4)+"] (";
            str = "\t(w) ["+ characteristic.getUuid().toString().substring(0, 4)+"] (";

            for (byte b : data) 
            {
            	logtag += String.format("%02x, ", b&0xff );
                str += String.format("%02x, ", b&0xff );
            }
            logtag += ")";

            owner.log += logtag + "\n" ;
		}
	}
	
	
}
