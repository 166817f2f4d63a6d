/*
 * Listens for battery-changed broadcasts and forwards each one to the Handler set last, as three
 * calls in a row. registerReceiver attaches the one shared anonymous receiver. For each broadcast,
 * onReceive first reports the level and charging state. It then turns the plug type and health
 * extras into localized strings, and mobileBatteryInfo sends a Bundle of details followed by the
 * temperature. Messages go straight to handleMessage rather than through a queue, so the Handler's
 * code runs inside onReceive, in that order.
 */
package com.ixmetra.blebatteryplugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixmetra.blebatteryplugin.R;
import com.ixmetra.blebatteryplugin.constants.HandlerConstants;
import com.ixmetra.blebatteryplugin.utils.Logger;

/**
 * Singleton that turns ACTION_BATTERY_CHANGED broadcasts into Messages for one Handler. It sends
 * what=1 with the level while not charging (arg2=0), what=2 with the level while charging
 * (arg2=1), then what=3 with a Bundle of formatted details and what=4 with the temperature in
 * whole degrees (arg1).
 */
public class MobileBatteryInfoReceiver {

	/**
	 * Double-checked locking: volatile makes the fully built instance visible to threads that skip
	 * the synchronized block.
	 */
	private static volatile MobileBatteryInfoReceiver instance = null;
	/**
	 * Last temperature in whole degrees, written and read only by mobileBatteryInfo.
	 */
	private int mTemperature;
	/**
	 * The base Handler.handleMessage does nothing, so messages are dropped until setHandler
	 * supplies a subclass. This no-argument constructor needs a Looper on the thread that first
	 * calls getInstance, and throws otherwise.
	 */
	private Handler mHandler = new Handler();

	private MobileBatteryInfoReceiver() {
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Replaces the single consumer, so the previous Handler gets nothing further. Passing null
	 * makes the next broadcast throw inside onReceive.
	 */
	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public static MobileBatteryInfoReceiver getInstance() {
		if(instance == null)
		{
			synchronized (MobileBatteryInfoReceiver.class) 
			{
				if(instance == null)
				{
					instance = new MobileBatteryInfoReceiver();
				}
			}
		}
		return instance;
	}
	
	// 获取手机电池信息的广播接收器
	//设备连接状态，0-表示当前未连接充电设备，1-表示已连接充电器，2-表示已连接usb
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// 当电池电量发生变化的时候，执行方法
			 if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				// Only BATTERY_STATUS_CHARGING takes the charging branch. Full, discharging,
				// not-charging or a missing status (default UNKNOWN) all report arg2=0, so a full
				// battery on a charger counts as not charging.
				int status=intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
				if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
					int level = intent.getIntExtra("level", 0);
					Message msg_nf = new Message();
					msg_nf.what = HandlerConstants.MOBILE_CHARGING;
					msg_nf.arg1 = level;
					msg_nf.arg2 = 1;
					// Called directly rather than sent, so the consumer finishes handling the
					// level before the details below are built.
					mHandler.handleMessage(msg_nf);
					Logger.i("devlog", "充电中-目前电量："+level);	
					
				}else{
					int level = intent.getIntExtra("level", 0);
					Message msg_ng = new Message();
					msg_ng.what = HandlerConstants.MOBILE_NOT_CHARGING;
					msg_ng.arg1 = level;
					msg_ng.arg2 = 0;
					mHandler.handleMessage(msg_ng);
					Logger.i("devlog", "目前电量："+level);	
					
				}	
				
				String equ_conn_status = chargingTypeJudgment(context, intent);
				String battery_status = null;
				// A missing health extra defaults to 1, which, like any value outside 2 to 6,
				// falls to default and leaves battery_status null. It then prints as the text null
				// in the log string and is stored as null in the Bundle.
				int battery_status_int = intent.getIntExtra("health", 1);
				switch (battery_status_int) {
				case 2:
					System.out.println("良好");
					battery_status = context.getResources().getString(R.string.dian_chi_zheng_chang);
					break;

				case 3:
					System.out.println("过热");
					battery_status = context.getResources().getString(R.string.dian_chi_guo_re);
					break;

				case 4:
					System.out.println("电量低");
					battery_status = context.getResources().getString(R.string.dian_chi_dian_liang_di);
					break;

				case 5:
					System.out.println("充电中");
					battery_status = context.getResources().getString(R.string.dian_chi_chong_dian_zhong);
					break;

				case 6:
					System.out.println("未知");
					battery_status = context.getResources().getString(R.string.dian_chi_wei_zhi);
					break;

				default:
					break;
				}
				
				mobileBatteryInfo(context,intent,equ_conn_status,battery_status);
			}
		}
	};

	// 注册电池广播接收器
	public void registerReceiver(Context context) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

		// ACTION_BATTERY_CHANGED is sticky, so the current battery state reaches onReceive right
		// after registering, without waiting for a change.
		context.registerReceiver(mBroadcastReceiver,intentFilter);
	}

	// 注销电池广播接收器
	public void unregisterReceiver(Context context) {
		// Throws IllegalArgumentException if the receiver is not registered with this context, so
		// each call must pair with registerReceiver.
		context.unregisterReceiver(mBroadcastReceiver);
	}
	
	
	// 充电类型判断
	private String chargingTypeJudgment(Context context, Intent intent)
	{
		// AC and USB get their own strings. 0 (unplugged, also the default) and any other plug
		// type keep the not-connected string set first.
		int plugged = intent.getIntExtra("plugged", 0);
		String equ_conn_status = context.getResources().getString(R.string.dang_qian_wei_lian_jie_chong_dian_she_bei);
		switch (plugged) {
		case BatteryManager.BATTERY_PLUGGED_AC:
			equ_conn_status = context.getResources().getString(R.string.yi_lian_jie_chong_dian_qi);
			break;

		case BatteryManager.BATTERY_PLUGGED_USB:
			equ_conn_status = context.getResources().getString(R.string.yi_lian_jie_usb);
			break;
		}
		return equ_conn_status;
	}
	
	
	/**
	 * 
	 * @Title: mobileBatteryInfo 
	 * @Description: 手机电池信息
	 * @param context // 上下文
	 * @param intent // 广播
	 * @param equ_conn_status // 设备连接状态
	 * @param battery_status // 电池状态
	 */
	private void mobileBatteryInfo(Context context, Intent intent, 
			String equ_conn_status, String battery_status)
	{
		// The extra is in tenths of a degree, and integer division truncates toward zero: 365
		// gives 36, -15 gives -1, and a missing extra gives 0.
		mTemperature = intent.getIntExtra("temperature", 0) / 10;
		
		String she_bei_lian_jie = context.getResources().getString(R.string.she_bei_lian_jie_zhuang_tai);
		String dian_chi_zhuang_tai = context.getResources().getString(R.string.dian_chi_zhuang_tai);
		String sheng_yu_dian_liang = context.getResources().getString(R.string.sheng_yu_dian_liang);
		String dian_chi_dian_ya = context.getResources().getString(R.string.dian_chi_dian_ya);
		String dian_chi_wen_du = context.getResources().getString(R.string.dian_chi_wen_du);

		
		// Built only for the log; the consumer gets the same values through the Bundle below.
		String messageStr = she_bei_lian_jie + equ_conn_status + "\n" + 
				dian_chi_zhuang_tai + battery_status + "\n" + 
				sheng_yu_dian_liang + intent.getIntExtra("level", 0) + "%" + "\n" + 
				intent.getIntExtra("scale", 0) + "%" + "\n" + 
				dian_chi_dian_ya + intent.getIntExtra("voltage", 0) + "mV" + "\n" + 
				dian_chi_wen_du + mTemperature + "°C";
		
		Logger.v("devlog", messageStr);
		
		// Keys here must match those the consumer reads. Values are preformatted text, and only
		// b_temperature carries a number.
		Bundle data = new Bundle();
		data.putString("equ_conn_status", equ_conn_status); // 当前设备连接状态
		data.putString("battery_status", battery_status); // 电池状态
		data.putString("battery_soc", intent.getIntExtra("level", 0) + "%");
		data.putString("battery_capacity", intent.getIntExtra("scale", 0) + "%");
		data.putString("battery_voltage", intent.getIntExtra("voltage", 0) + "MV");
		data.putString("battery_temperature", mTemperature + "°C");
		data.putInt("b_temperature", mTemperature);
		
		Message msg = new Message();
		msg.what = HandlerConstants.MOBILE_BATTERY_INFO;
		msg.setData(data);
		// Details go out before the temperature message, so a consumer has the full state before
		// any threshold check on arg1.
		mHandler.handleMessage(msg);

		Message msg_t = new Message();
		msg_t.what = HandlerConstants.MOBILE_BATTERY_TEMPERATURE;
		msg_t.arg1 = mTemperature;
		mHandler.handleMessage(msg_t);
	}
	
	
}
