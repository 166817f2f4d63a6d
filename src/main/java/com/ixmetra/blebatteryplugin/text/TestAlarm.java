/*
 * Test screen that connects the shared battery receiver to an alarm. It registers the receiver,
 * installs its own Handler, and turns low-level and high-temperature messages into a toast plus an
 * alarm that a timer stops after 15 seconds. Battery details show in textView1 in yellow until
 * button3 freezes them in green. Other buttons start or stop the alarm by hand, show dialogs, and
 * read back the distance choice (1, 2 or 3) that the radio group stores under juli. onDestroy
 * undoes the registration, handler, alarm and timer.
 */
package com.ixmetra.blebatteryplugin.text;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmetra.blebatteryplugin.R;
import com.ixmetra.blebatteryplugin.constants.Constants;
import com.ixmetra.blebatteryplugin.constants.HandlerConstants;
import com.ixmetra.blebatteryplugin.receiver.MobileBatteryInfoReceiver;
import com.ixmetra.blebatteryplugin.utils.AlarmManagement;
import com.ixmetra.blebatteryplugin.utils.BleTimer;
import com.ixmetra.blebatteryplugin.utils.DialogManageMent;
import com.ixmetra.blebatteryplugin.utils.Logger;
import com.ixmetra.blebatteryplugin.utils.ToastUtil;

public class TestAlarm  extends Activity implements View.OnClickListener{
	public static TestAlarm test = null;
	private MobileBatteryInfoReceiver mobileBatteryInfo;
	/**
	 * Shown by button3 if no details have arrived yet.
	 */
	private String mMobileInfo = "没有信息可供显示";
	/**
	 * Set only by button3 and never cleared, so after the first press the text stops following
	 * broadcasts.
	 */
	private boolean isMobileInfoRefresh = false;
	private AlarmManagement management;
	private BleTimer mBleTimer;
	private RadioButton mYuan,mZhong,mJin;
	private RadioGroup mRadioGroup;
	private DialogManageMent mDialogManageMent = new DialogManageMent();
	
	SharedPreferences preferences;
	SharedPreferences.Editor editor = null;
	/**
	 * Receives the receiver's direct handleMessage calls, and is also the Handler passed to the
	 * close-alarm timer.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Codes 1 to 4 match the messages MobileBatteryInfoReceiver sends. 0 stops the alarm,
			// the same as button2.
			switch (msg.what) {
			case HandlerConstants.CLOSE_ALARM_TIMER:
				stopAlarmProcessing();
				break;

			case HandlerConstants.MOBILE_NOT_CHARGING:
				int level_ng = msg.arg1;
				int chargingState=msg.arg2;
				// Runs again on every battery broadcast while the level stays at or under the
				// threshold, so each such broadcast restarts the alarm and its 15-second timer.
				if((level_ng <= Constants.MOBILE_LOW_POWER_VALUE) && (chargingState == 0))
				{
					startAlarmProcessing(getResources().getString(R.string.shou_ji_di_dian_ti_shi_xin_xi));
				}
								
				Logger.i("devlog", "【主界面刷新】电量："+level_ng);					
				break;
			case HandlerConstants.MOBILE_CHARGING:
				int level_ok = msg.arg1;
				Logger.i("devlog", "【主界面刷新】电量："+level_ok);
				break;

			case HandlerConstants.MOBILE_BATTERY_INFO:
				// Skipped once button3 has frozen the display.
				if(!isMobileInfoRefresh)
				{
					initMobileInfo(msg);
				}
				break;
				
			case HandlerConstants.MOBILE_BATTERY_TEMPERATURE:
				int b_temperature = msg.arg1;
				// arg1 was truncated to whole degrees, so 44.9 °C arrives as 44 and is compared as
				// 44. As with the low-level case, each qualifying broadcast restarts the alarm.
				if(b_temperature >= Constants.MOBILE_OVERTEMPERATURE_VALUE)
				{
					startAlarmProcessing(getResources().getString(R.string.shou_ji_chao_wen_ti_shi_xin_xi));
				}
				break;
				
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		// Private preferences named Rssi hold only the juli choice; the editor is kept and
		// committed on each radio change.
		preferences = this.getSharedPreferences("Rssi", MODE_PRIVATE);
		editor = preferences.edit();
		initView();
		initData();
	}
	private void initData() {
		mBleTimer = BleTimer.getInstance();
		management=AlarmManagement.getInstance(this);
		// registerReceiver comes before setHandler, yet onReceive for the sticky broadcast runs on
		// this main thread only after onCreate returns, and by then mHandler is installed.
		mobileBatteryInfo = MobileBatteryInfoReceiver.getInstance();
		mobileBatteryInfo.registerReceiver(this);
		mobileBatteryInfo.setHandler(mHandler);
	}
	
	/**
	 * 按钮初始化
	 */
	private Button button1, button2, button3, button4,julitest,AnQuan;
	private TextView textView1;//电池信息
	private void initView() {
		button1 = (Button)this.findViewById(R.id.button1);
		button1.setOnClickListener(this);
		button2 = (Button)this.findViewById(R.id.button2);
		button2.setOnClickListener(this);
		button3 = (Button)this.findViewById(R.id.button3);
		button3.setOnClickListener(this);
		button4 = (Button)this.findViewById(R.id.button4);
		button4.setOnClickListener(this);
		julitest=(Button)this.findViewById(R.id.julitest);
		julitest.setOnClickListener(this);
		textView1 = (TextView)this.findViewById(R.id.textView1);
		AnQuan = (Button)this.findViewById(R.id.btn_anquan);
		AnQuan.setOnClickListener(this);
		
		mRadioGroup=(RadioGroup)findViewById(R.id.rgp_rssi);
		mYuan=(RadioButton)findViewById(R.id.rdb_yuan);
		mZhong=(RadioButton)findViewById(R.id.rdb_zhong);
		mJin=(RadioButton)findViewById(R.id.rdb_jin);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {	
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Stores 1, 2 or 3 for the three buttons; commit writes before returning, so
				// julitest reads the new value.
				switch (group.getCheckedRadioButtonId()) {
				case R.id.rdb_yuan:
					Toast.makeText(TestAlarm.this, "我选中的是，远", Toast.LENGTH_LONG).show();
					editor.putString("juli", "1").commit();
					break;
				case R.id.rdb_zhong:
					editor.putString("juli", "2").commit();
					break;
				case R.id.rdb_jin:
					editor.putString("juli", "3").commit();
					break;
				default:
					break;
				}
			}
		});
		
	}
	
	/**
	 * 
	 * @Title: initMobileInfo 
	 * @Description: 初始化手机相关信息
	 * @param msg
	 */
	private void initMobileInfo(Message msg)
	{
		// 显示手机电池信息
		Bundle data = msg.getData();
		// Keys must match the Bundle built in MobileBatteryInfoReceiver.mobileBatteryInfo. A
		// missing key yields null, which shows as the text null.
		String equ_conn_status = data.getString("equ_conn_status"); // 当前设备连接状态
		String battery_status = data.getString("battery_status");   // 电池状态
		String battery_soc = data.getString("battery_soc");         // 剩余电量
		String battery_capacity = data.getString("battery_capacity");  // 电池最大容量
		String battery_voltage = data.getString("battery_voltage");    // 电池电压
		String battery_temperature = data.getString("battery_temperature");  // 电池温度
		
		mMobileInfo = "设备连接状态:" + equ_conn_status + "\n" + 
				"电池状态:" + battery_status + "\n" + "剩余电量:" + battery_soc + "\n" + 
				"电池总容量:" + battery_capacity + "\n" + "电池电压:" + battery_voltage + "\n" + 
				"电池温度:" + battery_temperature;
		
		Logger.v("devlog", "【主界面刷新】温度："+battery_temperature);
		textView1.setText(mMobileInfo);
		// Yellow marks live updates; button3 switches to green for the frozen view.
		textView1.setTextColor(Color.YELLOW);
	}
	
	
	 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			startAlarmProcessing(getResources().getString(R.string.shou_ji_chao_wen_ti_shi_xin_xi));
			break;
		
		case R.id.button2:
			stopAlarmProcessing();
			break;
			
		case R.id.button3:
			isMobileInfoRefresh = true;
			// Shows the last stored details, or the placeholder if none have arrived.
			textView1.setText(mMobileInfo);
			textView1.setTextColor(Color.GREEN);
			break;
			
		case R.id.button4:
			mDialogManageMent.showDialog(
					TestAlarm.this, getResources().getString(R.string.shou_ji_di_dian_ti_shi_xin_xi), null);
			// Unlike startAlarmProcessing, arms no close timer, so nothing here schedules a stop.
			management.startAlarm(TestAlarm.this, 2, 20);
			break;
			
		case R.id.btn_anquan:
			
			mDialogManageMent.anQuanDialog(this);
			break;
			
		case R.id.julitest:
			
			// Defaults to 0 when nothing was chosen; 0 matches no branch and shows no toast.
			String mjuli = preferences.getString("juli", "0");

			if(mjuli.equals("1"))
			{
				Toast.makeText(this, "远", Toast.LENGTH_LONG).show();
			}
			else if(mjuli.equals("2"))
			{
				Toast.makeText(this, "中", Toast.LENGTH_LONG).show();
			}
			else if(mjuli.equals("3"))
			{
				Toast.makeText(this, "近", Toast.LENGTH_LONG).show();
			}
			
			break;
		}
		
		
	
	}
	
	
	
	private void startAlarmProcessing(String message)
	{
		// 启动振动和蜂鸣功能，timer时间为15秒
		ToastUtil.show(this, message);
		management.startAlarm(TestAlarm.this, 2, 20);
		// The timer is given mHandler, whose CLOSE_ALARM_TIMER case calls stopAlarmProcessing.
		mBleTimer.startTimerCloseAlarm(mHandler, 15000);
	}
	
	
	private void stopAlarmProcessing()
	{
		// 停止振动和蜂鸣功能
		management.stopAlarm(TestAlarm.this);
		// Reached from button2 and from the close message alike, so it can run when no alarm is
		// active.
		mBleTimer.stopTimerCloseAlarm();
	}
	
	
	//activity 销毁的时候关闭
	@Override
	protected void onDestroy() {
		// The receiver is a singleton that outlives this activity, so it is unregistered here to
		// drop its registration on this context, and given a plain Handler in place of this one's.
		super.onDestroy();
		// AlarmManagement and BleTimer come from getInstance and can outlive this activity, so the
		// alarm and the timer, which holds mHandler, are stopped here.
		management.stopAlarm(TestAlarm.this);
		mobileBatteryInfo.unregisterReceiver(this);
		mobileBatteryInfo.setHandler(new Handler());
		mBleTimer.stopTimerCloseAlarm();
	}
	
	
}
