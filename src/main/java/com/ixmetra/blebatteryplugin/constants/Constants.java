/*
 * Fixed shared values: a Bluetooth address, full charge of 100, and phone over-temperature and
 * low-battery limits.
 */
package com.ixmetra.blebatteryplugin.constants;

public class Constants {

	/** 蓝牙地址 */
	public static final String BLE_ADDRESS = "00:41:58:00:00:38";

	/** 电量 蓝牙端和手机端 */
	public static final int FULL_POWER = 100;

	/** 手机温度的最高值 */
	public static final int MOBILE_OVERTEMPERATURE_VALUE = 40;
	/** 手机电量的警报值 */
	public static final int MOBILE_LOW_POWER_VALUE = 15;
}
