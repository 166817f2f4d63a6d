/*
 * Converts fixed four-digit hex strings to ints once, at class load, through
 * BytesUtils.hexConversion, and exposes them as the PSV table plus six individual values.
 */
package com.ixmetra.blebatteryplugin.constants;

import com.ixmetra.blebatteryplugin.utils.BytesUtils;

// 关于电源电压的处理
public class PowerSupplyVoltage {
	
	/**
	 * These private fields must stay declared above PSV: static initializers run in source order,
	 * so moving PSV higher would fill it with zeros.
	 */
	private static int voltageCode330 = BytesUtils.hexConversion("CF02");
	
	private static int voltageCode335 = BytesUtils.hexConversion("DB02");
	private static int voltageCode340 = BytesUtils.hexConversion("E602");
	private static int voltageCode345 = BytesUtils.hexConversion("F302");
	private static int voltageCode350 = BytesUtils.hexConversion("FE02");
	private static int voltageCode355 = BytesUtils.hexConversion("0803");

	private static int voltageCode360 = BytesUtils.hexConversion("0F03");
	private static int voltageCode365 = BytesUtils.hexConversion("1E03");
	private static int voltageCode370 = BytesUtils.hexConversion("2703");
	private static int voltageCode375 = BytesUtils.hexConversion("3203");
	private static int voltageCode380 = BytesUtils.hexConversion("3F03");
	private static int voltageCode385 = BytesUtils.hexConversion("4A03");
	private static int voltageCode390 = BytesUtils.hexConversion("5403");
	private static int voltageCode395 = BytesUtils.hexConversion("5F03");
	private static int voltageCode400 = BytesUtils.hexConversion("6903");
	private static int voltageCode410 = BytesUtils.hexConversion("8103");
	private static int voltageCode415 = BytesUtils.hexConversion("8803");
	/**
	 * PSV holds 17 entries in the order of the fields' name suffixes, 330 up to 415; there is no
	 * voltageCode405 field, so entry 14 is voltageCode400 and entry 15 is voltageCode410.
	 */
	public static final int[] PSV = { voltageCode330, voltageCode335,
			voltageCode340, voltageCode345, voltageCode350, voltageCode355,
			voltageCode360, voltageCode365, voltageCode370, voltageCode375,
			voltageCode380, voltageCode385, voltageCode390, voltageCode395,
			voltageCode400, voltageCode410, voltageCode415 };
	/** 电池电压数据 电压对应电量 */
	public static int p_260 = BytesUtils.hexConversion("3702");
	/**
	 * These six are public and not final, so any code can reassign them after loading.
	 */
	public static int p_470_aio1 = BytesUtils.hexConversion("C202");
	public static int p_470_aio2 = BytesUtils.hexConversion("F602");
	public static int p_525 = BytesUtils.hexConversion("5203");
	public static int p_550 = BytesUtils.hexConversion("3D03");
	public static int p_200 = BytesUtils.hexConversion("4001");
}
