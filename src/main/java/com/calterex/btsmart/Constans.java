/*
 * Shared constants for broadcast actions, an extra key, an address prefix, message codes, response
 * codes and a command payload. ScanResultsActivity broadcasts BLE_STATE_ACTION_SCAN with
 * IS_SCAN_STATE set to "YES" or "NO".
 */
package com.calterex.btsmart;

public class Constans {
	public static final String BLE_STATE_ACTION_SCAN = "com.ixmetra.bletest.isscan";
	public static final String IS_SCAN_STATE = "isscan";
	public static final String BLE_STATE_ACTION_CONN = "com.ixmetra.bletest.isconn";
	public static final String BLE_STATE_ACTION_COMM = "com.ixmetra.bletest.iscomm";
	public static final String BLE_ADDRESS_PREFIX = "00:41:57";
	public static final int UPDATE_DATA_LIGHT = 0X04;
	public static final int UPDATE_DATA_CONN = 0X05;
	public static final String NO_CARD = "800002";
	public static final String NO_CARD1 = "800001";
	public static final String NO_CARD2 = "800000";
	public static final String CARD_BLE_SUFFIX = "9000";
	
	public static final String SEND_TEXT = "f0f075030055000109";
	/**
	 * This static array is not final, and its elements can be changed, so every user of the class
	 * reads the same mutable bytes.
	 */
	public static byte[] sendBtye = new byte[]{(byte) 0xf0, (byte) 0xf0, 0x75, 0x03, 0x00 , 0x55 , 0x00,0x01,0x09};
}
