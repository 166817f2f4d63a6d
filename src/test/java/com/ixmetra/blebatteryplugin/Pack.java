package com.ixmetra.blebatteryplugin;

import static com.ixmetra.blebatteryplugin.AppTestSupport.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;

import com.calterex.btsmart.BtSmartService;
import com.calterex.btsmart.BtSmartService.BtSmartUuid;
import com.ixmetra.blebatteryplugin.utils.ConversionRssiUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;
import java.util.UUID;

/** The pack, a BLE device, played through Robolectric's Bluetooth shadows. */
final class Pack {
	static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	final BluetoothDevice device;
	BluetoothGatt gatt;
	ShadowBluetoothGatt peripheral;
	BluetoothGattCharacteristic upside;

	Pack(String address) {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
	}

	/**
	 * The phone's Bluetooth is on and the app's service binds as the system binds it; as there,
	 * unbinding does not call onServiceDisconnected.
	 */
	static void phoneReady() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		Intent intent = new Intent(app, BtSmartService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BtSmartService.class),
				Robolectric.setupService(BtSmartService.class).onBind(intent));
	}

	static boolean scanning() {
		return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
	}

	void advertise() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
		idle();
	}

	boolean connectedTo() {
		return !shadowOf(device).getBluetoothGatts().isEmpty();
	}

	/** Answers the app's GATT connection with the pack's service and discovers it. */
	void acceptConnection() {
		List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
		gatt = gatts.get(gatts.size() - 1);
		peripheral = shadowOf(gatt);
		BluetoothGattService service = new BluetoothGattService(BtSmartUuid.IXMETRA_SK_SERVICE.getUuid(),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		upside = new BluetoothGattCharacteristic(BtSmartUuid.IXMETRA_SK_UPSIDE.getUuid(),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		upside.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(upside);
		service.addCharacteristic(new BluetoothGattCharacteristic(BtSmartUuid.IXMETRA_SK_DOWNSIDE.getUuid(),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		peripheral.addDiscoverableService(service);
		peripheral.allowCharacteristicNotification(upside);
		peripheral.notifyConnection(device.getAddress());
		idle();
	}

	/** Notifies a frame, given as hex text, on the upside characteristic. */
	void send(String frame) {
		byte[] value = ConversionRssiUtils.HexString2Bytes(frame);
		upside.setValue(value);
		peripheral.getGattCallback().onCharacteristicChanged(gatt, upside, value);
		idle();
	}

	/** The last frame the app wrote to the pack, as hex text. */
	String lastWritten() {
		return BleBatteryActivity.bytesToHexString(peripheral.getLatestWrittenBytes());
	}

	/** A reply frame: message type 02, the data type, the follow-on flag and the payload. */
	static String reply(String dataType, String following, String payload) {
		return "f50200" + dataType + following + "00" + payload + "00f5";
	}

	/** An info frame (d1): voltage, AIO1, AIO2 and RSSI, each 4 hex digits, low byte first. */
	static String info(String voltage, String aio1, String aio2, String rssi) {
		return reply("d1", "00", voltage + aio1 + aio2 + rssi);
	}

	/** The app's query for a data type: f5 01 00 type 00 00 00 00 type f5. */
	static String query(String dataType) {
		return "f50100" + dataType + "00000000" + dataType + "f5";
	}
}
