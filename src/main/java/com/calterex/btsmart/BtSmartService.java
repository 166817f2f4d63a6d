package com.calterex.btsmart;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.UUID;

/**
 * Bound service holding the GATT link to one pack. It reports to the client's Handler: 2 when the
 * link is up and its services are discovered, 4 when the link fails or drops, 14 for each notified
 * value (the bytes under "bytes"), 15 for a text the user should read (under "mess").
 */
public class BtSmartService extends Service
{
	private static final int MESSAGE_CONNECTED = 2;
	private static final int MESSAGE_DISCONNECTED = 4;
	private static final int MESSAGE_CHARACTERISTIC_VALUE = 14;
	private static final int MESSAGE_MESSAGE = 15;

	/** Client characteristic configuration descriptor, which turns notifications on and off. */
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public enum BtSmartUuid
	{
		IXMETRA_SK_SERVICE("0000fff0-0000-1000-8000-00805f9b34fb"),
		// The pack notifies its frames on the upside characteristic.
		IXMETRA_SK_UPSIDE("0000fff1-0000-1000-8000-00805f9b34fb"),
		// The app writes its commands to the downside characteristic.
		IXMETRA_SK_DOWNSIDE("0000fff2-0000-1000-8000-00805f9b34fb");

		private final UUID uuid;

		BtSmartUuid(String uuid)
		{
			this.uuid = UUID.fromString(uuid);
		}

		public UUID getUuid()
		{
			return uuid;
		}
	}

	public class LocalBinder extends Binder
	{
		public BtSmartService getService()
		{
			return BtSmartService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();
	private BluetoothGatt mGatt = null;
	private Handler mClientHandler = null;

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	public void connectAsClient(BluetoothDevice device, Handler handler)
	{
		mClientHandler = handler;
		mGatt = device.connectGatt(this, false, mGattCallback);
	}

	public void disconnect()
	{
		if (mGatt != null)
		{
			// close() ends the link and unregisters the callback, so a link dropped on purpose is
			// not reported as lost.
			mGatt.close();
			mGatt = null;
		}
	}

	public void performCharacNotification(UUID service, UUID characteristic, Handler handler, boolean enable)
	{
		BluetoothGattCharacteristic charac = findCharacteristic(service, characteristic, handler);
		if (charac != null)
		{
			mGatt.setCharacteristicNotification(charac, enable);
			BluetoothGattDescriptor descriptor = charac.getDescriptor(CLIENT_CONFIG);
			if (descriptor != null)
			{
				descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
						: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				mGatt.writeDescriptor(descriptor);
			}
		}
	}

	public void writeCharacteristicValue(UUID service, UUID characteristic, byte[] value, Handler handler)
	{
		BluetoothGattCharacteristic charac = findCharacteristic(service, characteristic, handler);
		if (charac != null)
		{
			charac.setValue(value);
			if (!mGatt.writeCharacteristic(charac))
			{
				sendMessage(handler, "写入失败：" + characteristic);
			}
		}
	}

	private BluetoothGattCharacteristic findCharacteristic(UUID service, UUID characteristic, Handler handler)
	{
		BluetoothGattService gattService = mGatt == null ? null : mGatt.getService(service);
		BluetoothGattCharacteristic charac = gattService == null ? null : gattService.getCharacteristic(characteristic);
		if (charac == null)
		{
			sendMessage(handler, "未连接或找不到特征：" + characteristic);
		}
		return charac;
	}

	private void sendMessage(Handler handler, String mess)
	{
		Message msg = handler.obtainMessage(MESSAGE_MESSAGE);
		msg.getData().putString("mess", mess);
		msg.sendToTarget();
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
	{
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED)
			{
				if (!gatt.discoverServices())
				{
					mClientHandler.sendEmptyMessage(MESSAGE_DISCONNECTED);
				}
			}
			else
			{
				// The client answers with disconnect(), which closes the link.
				mClientHandler.sendEmptyMessage(MESSAGE_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			mClientHandler.sendEmptyMessage(status == BluetoothGatt.GATT_SUCCESS ? MESSAGE_CONNECTED : MESSAGE_DISCONNECTED);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
		{
			Message msg = mClientHandler.obtainMessage(MESSAGE_CHARACTERISTIC_VALUE);
			Bundle data = new Bundle();
			data.putByteArray("bytes", characteristic.getValue());
			msg.setData(data);
			msg.sendToTarget();
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
		{
			if (status != BluetoothGatt.GATT_SUCCESS)
			{
				sendMessage(mClientHandler, "写入失败：" + characteristic.getUuid());
			}
		}
	};
}
