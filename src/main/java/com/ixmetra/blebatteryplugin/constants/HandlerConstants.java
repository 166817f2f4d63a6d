/*
 * Distinct integer codes 0 through 7 that label message kinds; HARGING_DISCHARGE is 6 although
 * declared after RSSISTATE's 7, so match on the values, not their order.
 */
package com.ixmetra.blebatteryplugin.constants;

public class HandlerConstants {
	/** 关闭警报定时器 */
	public static final int CLOSE_ALARM_TIMER = 0;
	/** 手机未充电 */
	public static final int MOBILE_NOT_CHARGING = 1;
	/** 手机充电 */
	public static final int MOBILE_CHARGING = 2;
	/** 手机电量信息 */
	public static final int MOBILE_BATTERY_INFO = 3;
	/** 手机温度信息 */
	public static final int MOBILE_BATTERY_TEMPERATURE = 4;
	/** 充电宝信息 蓝牙端和手机端 */
	public static final int CHARGING_TREASURE_INFORMATION = 5;
	/** 设备之间信号 */
	public static final int RSSISTATE = 7;
	/** 充电宝断开连接 并且为充电状态 */
	public static final int HARGING_DISCHARGE = 6;
}
