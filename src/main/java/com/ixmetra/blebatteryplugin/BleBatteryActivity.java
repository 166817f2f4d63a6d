/*
 * Shows the phone's battery state and a charging pack's data, raises limited alarm dialogs with
 * sound, and offers a map with driving navigation to a coordinate saved in the "map" preferences.
 * MobileBatteryInfoReceiver posts battery Messages to mHandler, which updates the ring and text
 * views and checks the low-power and over-temperature thresholds. Each alarm clears its own
 * boolean flag and asks BleTimer for a delayed message to mAlarmBleHandler, whose matching case
 * sets the flag back to true. AMap location fixes fill mLatitude and mLongitude, which become the
 * route start, and a successful route calculation opens SimpleNaviActivity. onCreate must finish
 * init, initView and initData before messages arrive, because the handlers use those views,
 * preferences, management and mBleTimer.
 */
package com.ixmetra.blebatteryplugin;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmetra.blebatteryplugin.constants.Constants;
import com.ixmetra.blebatteryplugin.constants.HandlerConstants;
import com.ixmetra.blebatteryplugin.db.BleBatteryDB2;
import com.ixmetra.blebatteryplugin.receiver.MobileBatteryInfoReceiver;
import com.ixmetra.blebatteryplugin.utils.AlarmManagement;
import com.ixmetra.blebatteryplugin.utils.BleTimer;
import com.ixmetra.blebatteryplugin.utils.DialogManageMent;
import com.ixmetra.blebatteryplugin.utils.Logger;
import com.ixmetra.blebatteryplugin.utils.ToastUtil;
import com.ixmetra.blebatteryplugin.utils.Utils;
import com.ixmetra.blebatteryplugin.view.RoundProgressBar;
import com.ixmetra.blebatteryplugin.view.UpdataVoltage;
import com.ixmetra.navi.SimpleNaviActivity;
import com.ixmetra.navi.TTSController;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviLatLng;
import com.calterex.btsmart.BleBatteryDB;
import com.calterex.btsmart.BtSmartService;
import com.calterex.btsmart.ScanResultsActivity;

import java.util.ArrayList;

public class BleBatteryActivity extends ScanResultsActivity implements
		LocationSource, AMapLocationListener, AMapNaviListener,
		View.OnClickListener {
	
	/** 离线时间 （5s） */
	protected static final int OFFDELAY = 5000;
	
	/** 连接超时时间 5s */
	protected static final int CONNECT_TIMEOUT_MILLIS = 5000;

	/** 定时器断开连接时间 */
	protected static final int DISCONNECT_MILLIS = 5000;

	/** 充电宝信号强度 */
	public static int batteryRssi;
	
	boolean isFirsts=false;

	boolean isFirst = true;
	
	/** 工具类 */
	protected Utils mUtils;

	/** 定时器工具类 */
	protected BleTimer mBleTimer;

	/** 警告Dialog的类 */
	protected DialogManageMent mDialogManageMent = new DialogManageMent();

	/** 报警声管理工具类 */
	protected AlarmManagement management;

	protected String mBleData = null;

	/**
	 * Static handle to the live instance, assigned in onCreate after initData. Handler code and
	 * the alarm dialogs pass it as the Context, so they depend on onCreate having reached that
	 * assignment.
	 */
	public static BleBatteryActivity bba = null;

	/** 蓝牙服务 */
	BtSmartService mService = null;

	/** 是否绑定服务 */
	boolean isBind = false;

	BleBatteryDB mDB;

	/**
	 * Records the start and close events of the activity with the current date through insertDate.
	 */
	public BleBatteryDB2 mDb2;

	/** 蚊子是否连接上了蓝牙(蚊子是否已创建成功) */
	boolean mConnected = false;

	/** 充电器详细信息框显示还是充电包显示信息 ,true是显示充电包信息 ,false：显示的是充电器的信息 */
	boolean isPorwerUIShow = false;

	/** 是否手机低电警报 true是要警报 */
	public boolean isShouJiDiDian = true;

	/** 不稳定蓝牙警报 true是要警报 */
	public boolean isBuWenDing = true;

	/** 警告 true是要警报 */
	public boolean isJingGao = true;


	/** 是否有充电包低电报警 true是可以报警 ,false是不可以报警 */
	public boolean isChongDianBaoDiDian = true;

	/** 拓机 true是要警报 */
	public boolean isTuoJi = true;

	/** 手机超温 true是要警报 */
	public boolean isShouJiChaoWen = true;
	/** 充电宝远离 true是要警报 */
	public boolean ischongdianbaoyuanli = true;
	
	/** rssi 距离报警**/
	public boolean alertSwitch = true;

	/**
	 * Tracks which panel the connected-mode controls showed last: true after batteryUpdateUI,
	 * false after porwerUpdateUI. Message 51 resets it to false.
	 */
	public boolean isXinxi = false;

	public boolean isChongDianBaoZhuangTai = false;

	/** 用来存储手机信息的变量 */
	private String mMobileInfo = "";

	/** 手机电量变量 */
	int mMobilePoneBattery = Constants.FULL_POWER;

	/** SharePrfereces中的Eidtor对象 */
	SharedPreferences.Editor mapEditor = null;

	/** SharePrfereces对象 */
	SharedPreferences preferences, mapPreferences;

	/**
	 * Singleton that draws the phone's level from msg.arg1 onto mChongDianHuan in both the
	 * charging and the not-charging branch.
	 */
	UpdataVoltage updataVoltage;

	/** 圆形progressBar 电量 */
	public RoundProgressBar mChongDianHuan;

	/** 圆形progressBar 电量 */
	private RoundProgressBar mchongdianhuanjianbian;

	/** 蚊子的电量进度条 */
	public RoundProgressBar xChongDianHuan;
	/** 蚊子的电量渐变进度条 */
	public RoundProgressBar mXChongDianHuanJianBian;

	/** 电池信息TextView */
	public TextView mDianChiXinXi;

	/** 手机电池信息TextView */
	public TextView mShouJiDianChiDianLiang;

	/** 充电包电量信息TextView */
	public TextView mChongDianBaoDianLiang;

	/**
	 * 包装的布局里面是有公司名称 ，产品型号信息的
	 */
	public LinearLayout mLinearLayoutInclude;

	/** 产品信息中的产品名称 */
	public TextView mGongSiMingCheng;

	/** 产品信息中的产品型号 */
	public TextView mChanPinXingHao;

	/** 产品信息中的电源容量 */
	public TextView mDianYuanRongLiang;

	/** 产品信息中的电池电压 */
	public TextView mDianChiDianYa;

	/** 产品信息中的充电次数 */
	public TextView mChongDianCiShu;

	/** 产品信息中的蓝牙充电包状态 */
	public TextView mLanYaChongDianBaoZhuangTai;

	/** 产品信息中的Rssi */
	public TextView mRssi;

	public TextView mAio1, mAio2;

	public ImageView mBtState_Hei;
	
	private Button mMapNaviBtn;
	
	public LinearLayout mWenZiLinear;
	
	public RelativeLayout mLinerMap;

	public ImageView mHelp;

	public ImageView mset,MeiYouChongDian, mChongDianLe;

	public Button mPowerInformation;

	private MobileBatteryInfoReceiver mobileBatteryInfo;

	public LinearLayout mLayout_ChongDianBaoXinXi, mLayout_DianChiXinXi;

	public TextView mXiaoShi, mFenZhong, mShengYuDianLiang;

	public TextView mZhengChang;

	public TextView mChongDianBaoXiaoShi, mChongDianBaoFenZhong,
			mChongDianBaoYuJIShiJian, mXChongDianBaoZhuangTai;

	public LinearLayout mChongDianBaoShiJianLinear;

	public RelativeLayout mShouJiDianChiDongHua, mChongDianBaoDongHua;

	public ImageView xchongdianchatouhei;

	/**
	 * Rebuilt on every startAnimation1 or startAnimation2 call by the matching initAnimation
	 * method.
	 */
	Animation operatingAnim1, operatingAnim2;
	
	/** 手机超温报警次数 */
	public int mShouJiChaowenCiShu = 0;
	
	/** 手机低电量报警次数 */
	public int mShouJiDiDianCiShu = 0;
	
	/** 距离报警次数 */
	public int mRssiCiShu = 0;
	
	/** 不稳定报警次数 */
	public int mBuWenDingCiShu = 0;
	
	/** 充电包低电报警次数 */
	public int mChongDianBaoDiDianCIShu = 0;

	/** 安全性报警次数 */
	public int mAnQuanXingBaoJingCiShu = 0;

	/**
	 * Guards startAnimation1 so repeated charging messages do not restart a running rotation; only
	 * stopAnimation1 clears it.
	 */
	private boolean isPlay1 = false;
	private boolean isPlay2 = false;

	BluetoothDevice mDeviceToConnect = null;

	Runnable dialogShowRunnable;
	
	static Handler mDelayHandler = new Handler();
	
	boolean isBattery30 = true;
	
	boolean isBattery95 = true;
	
	boolean isZh = true;
	
	/** 充电包显示电量数据来自蚊子的 */
	int porwer_dian_liang = 0;
	
	 public int dingweizhuangtai = 0;
	 /**
	  * Last successful AMap fix, 0 until the first one arrives. Used as the navigation start
	  * point.
	  */
	 public double mLongitude = 0;
	 public double mLatitude = 0;
	
	  /**
	   * In disconnected mode, picks what the power button shows next: false shows the phone panel
	   * and sets it true; true shows the map, if a saved coordinate exists, and sets it false.
	   */
	  public  boolean isMaps = false;
	
	// 定位管理对象
	private LocationManagerProxy mAMapLocationManager;
	private MapView mapView;
	private AMap aMap;
	private NaviLatLng mNaviStart;
	private NaviLatLng mNaviEnd = new NaviLatLng(39.983456, 116.315495);
	// 起点
	private ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
	// 终点
	private ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
	
	/**
	 * Set by activate and cleared by deactivate. onLocationChanged forwards fixes to the map only
	 * while it is non-null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	
	public  Handler noOnTouchClickHandler = new Handler();

	/** Handler */
	protected Handler mHandler = new Handler() {

		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 手机电量信息
			case HandlerConstants.MOBILE_NOT_CHARGING:
				// arg1 carries the phone level and arg2 the charge state; this branch only acts
				// when arg2 is 0.
				int mState = msg.arg2;
				mMobilePoneBattery = msg.arg1;
				// 未充电
				if (mState == 0) {
					updataVoltage.gengxindianliang(mMobilePoneBattery,
							mChongDianHuan);
					bba.stopAnimation1();
					MeiYouChongDian.setVisibility(View.VISIBLE);			
					mChongDianLe.setVisibility(View.GONE);	
					mShengYuDianLiang.setText(getResources().getString(R.string.shi_yong_zhong));
					// Sound setting from "battery_set", read on each message; true when the key is
					// absent.
					boolean isSound = preferences.getBoolean("isSound", true);
					if (mMobilePoneBattery <= Constants.MOBILE_LOW_POWER_VALUE) {
						if (isSound) {
				    		// The counter starts at 0 and is never reset here, so the dialog can
				    		// show at counts 0 and 1, at most twice per instance. Clearing the
				    		// flag blocks repeats until case 96 of mAlarmBleHandler sets it back.
				    		if (isShouJiDiDian && mShouJiDiDianCiShu <= 1) {
				    			mShouJiDiDianCiShu++;
								mDialogManageMent.shouJiDIDianDialog(bba, management);
								management.startAlarm(bba, 2,5);
								isShouJiDiDian = false ;
								// Stops any pending close-alarm timer before starting a new one
								// with mAlarmBleHandler, 20000 and 96. Case 96 is what re-enables
								// this alarm.
								mBleTimer.stopTimerCloseAlarm();
								mBleTimer.oneMinuteTimeoutCloseAlarm(mAlarmBleHandler, 20000, 96);
							}
						}
					} else if(mMobilePoneBattery > Constants.MOBILE_LOW_POWER_VALUE) {
						
					} 
					
					Logger.i("guzige", "【主界面刷新】电量：" + mMobilePoneBattery);
				}
				break;
			// 手机充电状态
			case HandlerConstants.MOBILE_CHARGING:
				int mChargingState = msg.arg2;
				mMobilePoneBattery = msg.arg1;
				// 充电中
				if (mChargingState == 1) {
					updataVoltage.gengxindianliang(mMobilePoneBattery,
							mChongDianHuan);
					mShengYuDianLiang.setText(getResources().getString(R.string.chong_dian_zhong));
					// Loads anim1 each time, but isPlay1 keeps an already running rotation from
					// restarting.
					bba.startAnimation1(true);
					MeiYouChongDian.setVisibility(View.GONE);	
					mChongDianLe.setVisibility(View.VISIBLE);
				}
				Logger.i("guzige", "【主界面刷新】电量：" + mMobilePoneBattery);
				break;
			// 手机电池详细信息
			case HandlerConstants.MOBILE_BATTERY_INFO:
				initMobileInfo(msg);
				break;
			// 无操作超时，切回充电包信息
			case 51:
				if(mConnected){
					 porwerUpdateUI(false, 0);
					 isXinxi = false ;
				}
				break;
			// 确认导航，计算驾车路线
			case 52:
				// Posted by the navigation confirmation dialog from onClick, which only appears
				// after both saved strings were found non-null. The saved strings are parsed again
				// here as doubles.
				String longitude = mapPreferences.getString("mLongitude", null);
				String latitude = mapPreferences.getString("mLatitude", null);
				mStartPoints.clear();
				mEndPoints.clear();

				mNaviStart = new NaviLatLng(mLatitude, mLongitude);
				mNaviEnd = new NaviLatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));

				mStartPoints.add(mNaviStart);
				mEndPoints.add(mNaviEnd);
				// The result returns through the AMapNaviListener callbacks; only
				// onCalculateRouteSuccess acts on it.
				AMapNavi.getInstance(BleBatteryActivity.this)
						.calculateDriveRoute(mStartPoints, mEndPoints, null, AMapNavi.DrivingDefault);
				break;
			}
		}
	};
	
	/** 报警超时后重新允许报警的Handler */
	public Handler mAlarmBleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 92:
				// onClickScan is inherited from ScanResultsActivity; it is also called once from
				// onCreate.
				onClickScan();
				break;
				
			case 93:
				isJingGao = true ;
				break;
			case 94:
				isBuWenDing = true ;
				break;
			case 95:
				isShouJiChaoWen = true ;
				break;
			case 96:
				isShouJiDiDian = true ;
				break;
			case 97:
				isChongDianBaoDiDian = true;
				break;
			
			case 98:
				alertSwitch  =true;
				break;
			case 99:
				 // Reloads the preferences so the current isDistance setting is read; defaults to
				 // true.
				 preferences = getSharedPreferences("battery_set", MODE_PRIVATE);
			  	 boolean isDistance = preferences.getBoolean("isDistance", true);
	        		  // Fires only if the setting is on, batteryRssi is at least -174 and
	        		  // alertSwitch is set. Firing clears alertSwitch, and case 98 sets it back
	        		  // after the 20000 ms timer.
	        		  if (isDistance && batteryRssi >= -174 && alertSwitch) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Same two-shot limit as the other alarms: shown at counts 0 and 1 only.
						if (mRssiCiShu <= 1) {
						mDialogManageMent.rssiDialog(bba, management) ;
						management.startAlarm(bba, 2, 5);
						mRssiCiShu++;
						alertSwitch = false ;
						mBleTimer.stopTimerCloseAlarm();
						mBleTimer.oneMinuteTimeoutCloseAlarm(mAlarmBleHandler, 20000, 98);
					}
						}
					});
					}
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the MapView receives the saved state before init calls getMap, and the
		// receiver is registered in initData only after initView has bound the views its messages
		// update.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blebattery);	
		// The screen stays on while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		mapPreferences = getSharedPreferences("map", MODE_PRIVATE);
		mapEditor = mapPreferences.edit();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView needs every lifecycle call forwarded; onResume, onPause, onSaveInstanceState
		// and onDestroy do the same below.
		mapView.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so route results reach this instance.
		AMapNavi.getInstance(this).setAMapNaviListener(this);
		TTSController.getInstance(this).startSpeaking();
		init();
		initView();
		initData();
		// Assigned only after initData, so mHandler code and the dialogs that use bba see a set-up
		// instance.
		bba = this;
		onClickScan();
		Intent intent_logo = new Intent(this, LogoActivity.class);
		startActivity(intent_logo);
		// Initial state: black bluetooth icon, phone panel and phone ring shown.
		batteryUpdateUI(true, 0);	
		Utils.getInstance();
		// Logs the start event with the current date into mDb2; onDestroy logs the close event.
		mDb2.insertDate("启动应用", Utils.getDate());
	}
	
	private void init() {
		// The null check keeps getMap and setUpMap to a single run.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	private void setUpMap() {
		// With this activity as the location source, enabling the my-location layer makes AMap
		// call activate, which starts location updates.
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
	}

	private void initView() {	
		mset = (ImageView) findViewById(R.id.iv_seting);
		mset.setOnClickListener(this);
		mHelp = (ImageView) findViewById(R.id.iv_help);
		mHelp.setOnClickListener(this);
		mchongdianhuanjianbian = (RoundProgressBar) findViewById(R.id.rp_chongdianhuanjianbian);
		// The gradient ring is set to progress 1 and white, and serves as the target of the
		// rotation animation.
		mchongdianhuanjianbian.setProgress(1);
		mchongdianhuanjianbian.setAlpha(100);
		mchongdianhuanjianbian.setCricleProgressColor(Color.WHITE);
		mChongDianHuan = (RoundProgressBar) findViewById(R.id.iv_chongdianhuan);
		mDianChiXinXi = (TextView) findViewById(R.id.tv_xdianchixinxi);
		mShouJiDianChiDianLiang = (TextView) findViewById(R.id.tv_shoujidianchixinxi);
		mGongSiMingCheng = (TextView) findViewById(R.id.tv_xgongsimingcheng);
		mChanPinXingHao = (TextView) findViewById(R.id.tv_xchanpinxinghao);
		mDianYuanRongLiang = (TextView) findViewById(R.id.tv_xdianyuanrongliang);
		mDianChiDianYa = (TextView) findViewById(R.id.tv_xdianchidianya);
		mChongDianCiShu = (TextView) findViewById(R.id.tv_xchongdiancishu);
		mLanYaChongDianBaoZhuangTai = (TextView) findViewById(R.id.tv_xlanyachongdianbaozhuangtai);
		mRssi = (TextView) findViewById(R.id.tv_xrssi);
		mPowerInformation = (Button) findViewById(R.id.btn_powerinformation);
		mPowerInformation.setOnClickListener(this);

		mBtState_Hei = (ImageView) findViewById(R.id.iv_bluetooth_state_Black);
		mChongDianLe = (ImageView) findViewById(R.id.iv_chongdianchatou);

		xchongdianchatouhei = (ImageView) findViewById(R.id.iv_xchongdianchatouhei);
		MeiYouChongDian = (ImageView) findViewById(R.id.iv_chongdianchatouhei);
		
		mLayout_DianChiXinXi = (LinearLayout) findViewById(R.id.linear_dianchixinxi);
		mLayout_ChongDianBaoXinXi = (LinearLayout) findViewById(R.id.linearlayout_chongdianbaoxinxi);

		mXiaoShi = (TextView) findViewById(R.id.tv_xiaoshi);
		mFenZhong = (TextView) findViewById(R.id.tv_fenzhong);
		mShengYuDianLiang = (TextView) findViewById(R.id.tv_shengyushijian);
		mChongDianBaoDianLiang = (TextView) findViewById(R.id.tv_xchongdianbaoxinxi);
		
		mChongDianBaoDongHua = (RelativeLayout) findViewById(R.id.il_jia_zai_chong_dian_bao_chong_dian_huan);
		mShouJiDianChiDongHua = (RelativeLayout) findViewById(R.id.il_jia_zai_chong_dian_huan);

		mXChongDianHuanJianBian = (RoundProgressBar) findViewById(R.id.iv_xchongdianhuanjianbian);
		mXChongDianHuanJianBian.setProgress(1);
		mXChongDianHuanJianBian.setAlpha(100);
		mXChongDianHuanJianBian.setCricleProgressColor(Color.WHITE);

		xChongDianHuan = (RoundProgressBar) findViewById(R.id.iv_xchongdianhuan);

		mChongDianBaoXiaoShi = (TextView) findViewById(R.id.tv_xxiaoshi);
		mChongDianBaoFenZhong = (TextView) findViewById(R.id.tv_xfenzhong);
		mChongDianBaoYuJIShiJian = (TextView) findViewById(R.id.tv_xshengyushijian);

		mChongDianBaoDianLiang = (TextView) findViewById(R.id.tv_xchongdianbaoxinxi);
		
        mChongDianBaoShiJianLinear = (LinearLayout) findViewById(R.id.linear_chongdianbaoshijianxianshi);
    
  
        mXChongDianBaoZhuangTai = (TextView) findViewById(R.id.tv_xchongdianbaozhuangtai);

		mZhengChang = (TextView) findViewById(R.id.tv_chongdianbaozhuangtai);

		mLinearLayoutInclude = (LinearLayout) findViewById(R.id.linearlayout_include);
		mLinearLayoutInclude.setOnClickListener(this);
		mLinerMap = (RelativeLayout) findViewById(R.id.linear_map);
		
		mMapNaviBtn = (Button) findViewById(R.id.btn_map_navi);
		mMapNaviBtn.setOnClickListener(this);
	}

	/**初始化数据*/
	private void initData() {	
		// mHandler, onClick and onDestroy need the objects created here; the receiver is hooked up
		// last so its first message finds them.
		mDB = new BleBatteryDB(this);
		mDb2 = new BleBatteryDB2(this);
		mBleTimer = BleTimer.getInstance();
		updataVoltage = UpdataVoltage.getInstance(this);
		preferences = getSharedPreferences("battery_set", MODE_PRIVATE);
		management = AlarmManagement.getInstance(this);
		mobileBatteryInfo = MobileBatteryInfoReceiver.getInstance();
		// Battery messages from the receiver go to mHandler from this point on; onDestroy
		// unregisters it.
		mobileBatteryInfo.registerReceiver(this);
		mobileBatteryInfo.setHandler(mHandler);
	}
	
	@Override
	protected void onResume() {
		// Starts the inactivity timer with message 51; onPause stops it, so it does not fire while
		// the activity is not in front.
		mBleTimer.startOnTouchEventTimer(mHandler, 51);
		super.onResume();  
		mapView.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_seting:
			Intent intent_seting = new Intent(this, SettingActivity.class);
			startActivity(intent_seting);
			break;
		case R.id.iv_help:
			Intent intent_help = new Intent(this, HelpActivity.class);
			startActivity(intent_help);
			
			break;
		case R.id.linearlayout_include:
			// Only in connected mode: mode 1 swaps just the animation rings. The inactivity timer
			// restarts so the 51 switch-back is counted from this click.
			if (mConnected) {
				if (!isXinxi) {
					batteryUpdateUI(false, 1);
					isXinxi = true;
				} else {
					porwerUpdateUI(false, 1);
					isXinxi = false;
				}
				mBleTimer.stopOnTouchEventTimer();
				mBleTimer.startOnTouchEventTimer(mHandler, 51);
			} else {
				Toast.makeText(bba,getResources().getString(R.string.nin_mei_you_lian_jie_zhi_dian_chong_dian_bao),Toast.LENGTH_LONG).show();	
			}
			break;
		case R.id.btn_powerinformation:
			if (mConnected) {
			// Mode 2 swaps the info layouts and hides the map; the inactivity timer restarts
			// afterwards.
			if (!isXinxi) {
				batteryUpdateUI(false, 2);						
				isXinxi = true;
			} else {
				porwerUpdateUI(false, 2);
				isXinxi = false;
			  }
				mBleTimer.stopOnTouchEventTimer();
				mBleTimer.startOnTouchEventTimer(mHandler, 51);
			
			} else {
				// Without a connection the button alternates between the phone panel and the map.
				// The map is only shown when both saved coordinates exist; otherwise a toast
				// appears and isMaps stays true.
				if  (!isMaps) {
					mPowerInformation.setText(getResources().getString(R.string.shou_ji_dian_chi_xin_xi));
					mLinerMap.setVisibility(View.GONE);
					mLayout_DianChiXinXi.setVisibility(View.VISIBLE);
					mLayout_ChongDianBaoXinXi.setVisibility(View.GONE);
					isMaps = true;
				} else if (isMaps){
							String longitude = mapPreferences.getString("mLongitude", null);
							String latitude = mapPreferences.getString("mLatitude", null);
							if (longitude != null && latitude != null) {
								mPowerInformation.setText(getResources().getString(R.string.di_tu_xin_xi));
								mLinerMap.setVisibility(View.VISIBLE);
								mLayout_DianChiXinXi.setVisibility(View.GONE);
								isMaps = false;
							} else {							
								Toast.makeText(bba,getResources().getString(R.string.nin_mei_you_lian_jie_zhi_dian_chong_dian_bao),Toast.LENGTH_LONG).show();
							}				
				}
			}
			break;
		case R.id.btn_map_navi:
			// Needs both saved coordinate strings; if either is missing, the press does nothing.
			// With a network, the confirmation dialog posts 52 to mHandler, and case 52 rebuilds
			// the points before calculating the route.
			String longitude = mapPreferences.getString("mLongitude", null);
			String latitude = mapPreferences.getString("mLatitude", null);
			if (longitude != null && latitude != null) {
				mStartPoints.clear();
				mEndPoints.clear();
				mNaviStart = new NaviLatLng(mLatitude, mLongitude);
				mNaviEnd = new NaviLatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));
				mStartPoints.add(mNaviStart);
				mEndPoints.add(mNaviEnd);
				if (isNetworkConnected(this)) {
					mDialogManageMent.daoHangDialog(this,mHandler,52);
				} else {
					ToastUtil.show(this, "当前网络未连接，请连接网络");
				}
			} 
		
			break;
		}
	}

	/**
	 * 初始化手机信息
	 * 
	 * @param msg    对方传过来的Message信息
	 */
	private void initMobileInfo(Message msg) {
		// Joins each label resource with its string value from the Bundle, one pair per line, into
		// mMobileInfo. The over-temperature check then reads a separate int key, b_temperature.
		Bundle data = msg.getData();
		String equ_conn_status = data.getString("equ_conn_status");
		String battery_status = data.getString("battery_status");
		String battery_soc = data.getString("battery_soc");
		String battery_voltage = data.getString("battery_voltage");
		String battery_temperature = data.getString("battery_temperature");	
		String she_bei_lian_jie = getResources().getString(R.string.she_bei_lian_jie_zhuang_tai);
		String dian_chi_zhuang_tai = getResources().getString(R.string.dian_chi_zhuang_tai);
		String sheng_yu_dian_liang = getResources().getString(R.string.sheng_yu_dian_liang);	
		String dian_chi_dian_ya = getResources().getString(R.string.dian_chi_dian_ya);
		String dian_chi_wen_du = getResources().getString(R.string.dian_chi_wen_du);
		mMobileInfo = she_bei_lian_jie + equ_conn_status + "\n"+ dian_chi_zhuang_tai + battery_status + "\n"
				+ sheng_yu_dian_liang + battery_soc + "\n"+ dian_chi_dian_ya + battery_voltage + "\n" + dian_chi_wen_du + battery_temperature;
		Logger.v("guzige", "【主界面刷新】温度：" + battery_temperature);
		mDianChiXinXi.setText(mMobileInfo);
		mShouJiDianChiDianLiang.setText(battery_soc);
		phoneOvertempValidation(msg, data);
	}
	
	/**
	 * 切换到手机电池信息的显示
	 */
	public void batteryUpdateUI(boolean bluetoothLog, int porwer_battery_show) {	
		// bluetoothLog true sets the black icon. Mode 0 swaps the layouts and rings, mode 1 swaps
		// only the rings, and any other value swaps the layouts and hides the map.
		if (bluetoothLog) {
				mBtState_Hei.setImageResource(R.drawable.blackbluetooth);
			 
		}
		if (porwer_battery_show == 0) {
			mPowerInformation.setText(getResources().getString(R.string.shou_ji_dian_chi_xin_xi));
			mLayout_DianChiXinXi.setVisibility(View.VISIBLE);
			mLayout_ChongDianBaoXinXi.setVisibility(View.GONE);
			mShouJiDianChiDongHua.setVisibility(View.VISIBLE);
			mChongDianBaoDongHua.setVisibility(View.GONE);
	
		} else if (porwer_battery_show == 1) {
			mShouJiDianChiDongHua.setVisibility(View.VISIBLE);
			mChongDianBaoDongHua.setVisibility(View.GONE);
			
		} else {
			mPowerInformation.setText(getResources().getString(R.string.shou_ji_dian_chi_xin_xi));
			mLinerMap.setVisibility(View.GONE);
			mLayout_DianChiXinXi.setVisibility(View.VISIBLE);
			mLayout_ChongDianBaoXinXi.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 切换到充电包信息的显示
	 * @param bluetoothLog
	 * @param porwer_battery_show
	 */
	public 	void porwerUpdateUI(boolean bluetoothLog, int porwer_battery_show) {
		// Mirrors batteryUpdateUI with the white icon. Modes 0 and other values also hide the map
		// and reset isMaps to false, so the next disconnected press shows the phone panel.
		if (bluetoothLog) {
		
			mBtState_Hei.setImageResource(R.drawable.whitebluetooth);				
		}
		if (porwer_battery_show == 0) {
			mPowerInformation.setText(getResources().getString(R.string.chong_dian_bao_xin_xi));
			mLayout_DianChiXinXi.setVisibility(View.GONE);
			mLayout_ChongDianBaoXinXi.setVisibility(View.VISIBLE);
			mShouJiDianChiDongHua.setVisibility(View.GONE);
			mChongDianBaoDongHua.setVisibility(View.VISIBLE);
			mLinerMap.setVisibility(View.GONE);
			isMaps = false;
		} else if (porwer_battery_show == 1) {
			mShouJiDianChiDongHua.setVisibility(View.GONE);
			mChongDianBaoDongHua.setVisibility(View.VISIBLE);
		} else {
			mPowerInformation.setText(getResources().getString(R.string.chong_dian_bao_xin_xi));
			mLayout_DianChiXinXi.setVisibility(View.GONE);
			mLayout_ChongDianBaoXinXi.setVisibility(View.VISIBLE);
			mLinerMap.setVisibility(View.GONE);
			isMaps = false;
		}
	}
	/**手机温度验证*/
	private void phoneOvertempValidation(Message msg, Bundle data) {
		// Bundle.getInt returns 0 when b_temperature is absent, so a message without it never
		// reaches the threshold.
		int temperature = data.getInt("b_temperature");
		preferences = getSharedPreferences("battery_set", MODE_PRIVATE);
		boolean isChaoWen = preferences.getBoolean("isChaoWen", true);
		if (temperature>= Constants.MOBILE_OVERTEMPERATURE_VALUE) {
			if (isChaoWen) {
				// The setting, the re-enable flag and the count of at most two all have to pass.
				// Case 95 of mAlarmBleHandler restores the flag after 20000 ms.
				if (isShouJiChaoWen) {
					if (mShouJiChaowenCiShu <= 1) {
					mShouJiChaowenCiShu++;
					mDialogManageMent.shouJiChaoWenDialong(bba,management) ;
					management.startAlarm(bba, 2,5);
					Logger.i("guzige", temperature + ""+ "1111111111111111111111111");
					isShouJiChaoWen = false ;
					mBleTimer.stopTimerCloseAlarm();
					mBleTimer.oneMinuteTimeoutCloseAlarm(mAlarmBleHandler, 20000, 95);
				}
			
			}
		}
	}
	}
	
	/**
	 * 判断是否连接上网络的
	 * @param context
	 * @return
	 */
	public  boolean isNetworkConnected(Context context) {
		// True only when an active network exists and reports itself connected; a null active
		// network gives false.
		boolean result;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		if (netinfo != null && netinfo.isConnected()) {
			result = true;
			Log.i("NetStatus", "The net was connected");
		} else {
			result = false;
			Log.i("NetStatus", "The net was bad!");
		}
		return result;
	}

	@Override
	protected void onPause() {
		// Stopping the timer here keeps message 51 from arriving while the activity is paused;
		// onResume starts it again.
		mBleTimer.stopOnTouchEventTimer();
		super.onPause();
		mapView.onPause();
         isFirsts=false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 把Byte数组转换成字符串
	 * @param data
	 * @return
	 */
	public static String bytesToHexString(byte[] data) {
		// null input returns null and an empty array returns "". Masking with 0xFF avoids sign
		// extension, and single digits get a leading zero. For example, {0x0A, (byte)0xFF} gives
		// "0a" + "ff" = "0aff".
		String content = null;
		if (data == null) {
			return content;
		} else {
			content = "";
			for (int i = 0; i < data.length; i++) {
				String hex = Integer.toHexString(data[i] & 0xFF);
				if (hex.length() == 1) {
					hex = '0' + hex;
				}
				content += hex;
			}
		}

		return content;
	}
	
	/**
	 * The animation is reloaded on every call, but it only starts when none is running, so a
	 * repeated call is cheap and keeps the ring spinning steadily.
	 */
	public void startAnimation1(boolean isFlag) {
		initAnimation1(isFlag);
		if (operatingAnim1 != null && !isPlay1) {
			mchongdianhuanjianbian.startAnimation(operatingAnim1);
			isPlay1 = true ;
		}
	}
	
	public void startAnimation2(boolean isFlag) {
		initAnimation2(isFlag);
		if (operatingAnim2 != null && !isPlay2) {
			mXChongDianHuanJianBian.startAnimation(operatingAnim2);
			isPlay2 = true ;
		}
	}
	
	/**
	 * isFlag true loads anim1, otherwise anim2. The linear interpolator keeps the rotation speed
	 * constant.
	 */
	private  Animation initAnimation1(boolean isFlag) {
		if (isFlag) {
			operatingAnim1 = AnimationUtils.loadAnimation(this, R.anim.anim1);	
		} else {
			operatingAnim1 = AnimationUtils.loadAnimation(this, R.anim.anim2);
		}
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim1.setInterpolator(lin);
		return operatingAnim1;
	}
	
	private  Animation initAnimation2(boolean isFlag) {
		if (isFlag) {
			operatingAnim2 = AnimationUtils.loadAnimation(this, R.anim.anim1);
		} else {
			operatingAnim2 = AnimationUtils.loadAnimation(this, R.anim.anim2);
		}
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim2.setInterpolator(lin);
		return operatingAnim2;
	}
	
	/**
	 * Clearing the animation and resetting isPlay1 lets the next startAnimation1 call start a new
	 * one.
	 */
	public void stopAnimation1()
    {
        mchongdianhuanjianbian .clearAnimation();
        isPlay1 = false ;
    }
	
	public void stopAnimation2()
    {
        mXChongDianHuanJianBian.clearAnimation();
        isPlay2 = false ;
    }

	@Override
	protected void connectBluetooth(BluetoothDevice deviceToConnect) {
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity restarts the inactivity countdown for message 51.
		mBleTimer.stopOnTouchEventTimer();
		mBleTimer.startOnTouchEventTimer(mHandler, 51);
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {	
		
		// Tears down what onCreate and initData set up: map, location updates, navigation listener
		// and battery receiver. It also logs the close event and stops the timer and both
		// animations.
		super.onDestroy();   
		mapView.onDestroy();
		deactivate();
		AMapNavi.getInstance(this).removeAMapNaviListener(this);
		mDb2.insertDate("关闭应用", Utils.getDate());
		mobileBatteryInfo.unregisterReceiver(this);
		mBleTimer.stopOnTouchEventTimer();
		stopAnimation1();
		stopAnimation2();
		isPlay1 = false ;
		isPlay2 = false ;
	}


	/**
	 * Required by the implemented listener interface. Fixes arrive through the AMapLocation
	 * overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only forwards a fix while the map has an active listener and the error code is 0. The
		// stored coordinates become the start of the next route.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getAMapException().getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);
				mLongitude = amapLocation.getLongitude();
				mLatitude = amapLocation.getLatitude();
			} else {
				Log.e("AmapErr", "Location ERR:"
						+ amapLocation.getAMapException().getErrorCode());
			}
		}
	
	}
	
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The manager is created only once per activation. It requests "lbs" updates with 6000 ms
		// and 10 m as the time and distance arguments, and sends them to onLocationChanged.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationData(
					"lbs", 6000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		// Removes updates, destroys the manager and clears it, so a later activate creates a fresh
		// one. Called by AMap and from onDestroy.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	/**
	 * The navigation callbacks here and below have empty bodies, except onCalculateRouteSuccess.
	 */
	@Override
	public void onArriveDestination() {	
	}

	@Override
	public void onArrivedWayPoint(int wayID) {		
	}

	@Override
	public void onCalculateRouteFailure(int arg0) {	
	}

	@Override
	public void onCalculateRouteSuccess() {
		
		// REORDER_TO_FRONT brings an existing SimpleNaviActivity forward instead of stacking a new
		// one. It passes activityindex 2 and isemulator false.
		Intent intent = new Intent(this, SimpleNaviActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Bundle bundle = new Bundle();
		bundle.putInt("activityindex", 2);
		bundle.putBoolean("isemulator", false);
		intent.putExtras(bundle);
		startActivity(intent);
		
	}

	@Override
	public void onEndEmulatorNavi() {

	}

	@Override
	public void onGetNavigationText(int arg0, String arg1) {
	}

	@Override
	public void onGpsOpenStatus(boolean arg0) {		
	}

	@Override
	public void onInitNaviFailure() {			
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation arg0) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo arg0) {	
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	
	}

	@Override
	public void onReCalculateRouteForYaw() {
	
	}

	@Override
	public void onStartNavi(int arg0) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}

}
