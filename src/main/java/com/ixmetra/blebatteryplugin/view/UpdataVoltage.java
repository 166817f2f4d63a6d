/*
 * Turns a raw battery reading into a voltage label and a percentage on a round progress bar for
 * one Activity. One shared instance gets the reading and the views from init. updateVoltage writes
 * the voltage label and starts a timer. Every five seconds, on the UI thread, the timer maps the
 * same reading through a table of voltage bands to a percentage and a colour. The static
 * isChongFang flag picks charging or discharging bands, and static data_ keeps the last accepted
 * reading so the bar only moves up while charging and down while discharging.
 */
package com.ixmetra.blebatteryplugin.view;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmetra.blebatteryplugin.R;
import com.ixmetra.blebatteryplugin.constants.Constants;
import com.ixmetra.blebatteryplugin.constants.PowerSupplyVoltage;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 进度条逻辑处理
 */
public class UpdataVoltage {

	/**
	 * Set only by the constructor, so it holds the Activity from the first getInstance call; used
	 * for resources and to post work to the UI thread.
	 */
	private static Activity mContext;
	/**
	 * Segment start points from the latest chargingUpdateData or dischargeUpdateData call;
	 * replaced on every call.
	 */
	public static double[] num;

	/**
	 * Static, so the setter writes the class-wide flag; true selects the charging bands and the
	 * upward-only rule in stabilityPower.
	 */
	private static boolean isChongFang = false;

	private TextView mChongDianBaoDianLiang, mChongDianBaoYuJIShiJian,
			mChongDianBaoXiaoShi, mChongDianBaoFenZhong, mDianChiDianYa;
	private RoundProgressBar xChongDianHuan;
	private Handler mHandler;
	private LinearLayout mChongDianBaoShiJianLinear;
	private TextView mXChongDianBaoZhuangTai;
	public TextView mZhengChang;

	public boolean isChongFang() {
		return isChongFang;
	}

	public void setChongFang(boolean isChongFang) {
		this.isChongFang = isChongFang;
	}

	private UpdataVoltage(Activity context) {
		this.mContext = context;
	}

	private volatile static UpdataVoltage instance;

	/**
	 * Double-checked locking on the volatile field creates one instance; later calls return it and
	 * ignore their context argument.
	 */
	public static UpdataVoltage getInstance(Activity context) {
		if (instance == null) {
			synchronized (UpdataVoltage.class) {
				if (instance == null) {
					instance = new UpdataVoltage(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Raw reading last passed to init; each timer tick rereads it, so a new init changes what the
	 * next tick shows.
	 */
	private int idata;

	public void init(int idata, TextView mDianChiDianYa,
			TextView mChongDianBaoDianLiang, TextView mChongDianBaoYuJIShiJian,
			TextView mChongDianBaoXiaoShi, TextView mChongDianBaoFenZhong,
			RoundProgressBar xChongDianHuan, TextView mXChongDianBaoZhuangTai,
			LinearLayout mChongDianBaoShiJianLinear, Handler handler,
			TextView mZhengChang) {
		this.idata = idata;
		this.mHandler = handler;
		this.mChongDianBaoDianLiang = mChongDianBaoDianLiang;
		this.mDianChiDianYa = mDianChiDianYa;
		this.mChongDianBaoYuJIShiJian = mChongDianBaoYuJIShiJian;
		this.mChongDianBaoXiaoShi = mChongDianBaoXiaoShi;
		this.mChongDianBaoFenZhong = mChongDianBaoFenZhong;
		this.mZhengChang = mZhengChang;

		this.xChongDianHuan = xChongDianHuan;
		this.mXChongDianBaoZhuangTai = mXChongDianBaoZhuangTai;
		this.mChongDianBaoShiJianLinear = mChongDianBaoShiJianLinear;
	}

	/**
	 * isflag is not read; always shows the status views with the fixed charging label and hides
	 * the time views.
	 */
	public void chargeDischargeManagement(boolean isflag) {

		mChongDianBaoShiJianLinear.setVisibility(View.GONE);
		mChongDianBaoYuJIShiJian.setVisibility(View.GONE);
		mXChongDianBaoZhuangTai.setVisibility(View.VISIBLE);
		mZhengChang.setVisibility(View.VISIBLE);
		mZhengChang.setText("充电中");
	}

	private Timer timer = null;
	private TimerTask task = null;

	/**
	 * Does nothing if a timer already exists, so repeated updateVoltage calls never add timers.
	 * First run after 100 ms, then every 5000 ms on the timer's own thread.
	 */
	public void startTimer() {

		if (timer == null) {
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					Log.v("ggg", "------------------------延时刷新");

					upDateChongDianBaoDianLiang(idata,
							mChongDianBaoDianLiang, mChongDianBaoYuJIShiJian,
							mChongDianBaoXiaoShi, mChongDianBaoFenZhong,
							xChongDianHuan);
				}
			};
			timer.schedule(task, 100, 5000);
		}
	}

	/**
	 * Clearing both fields lets a later startTimer build a new timer, since a cancelled Timer
	 * cannot be scheduled again.
	 */
	public void stopTimer() {
		if (timer != null) {
			task.cancel();
			timer.cancel();
			timer = null;
			task = null;
		}
	}

	private Runnable runnable = new Runnable() {
		public void run() {
			upDateChongDianBaoDianLiang(idata, mChongDianBaoDianLiang,
					mChongDianBaoYuJIShiJian, mChongDianBaoXiaoShi,
					mChongDianBaoFenZhong, xChongDianHuan);
		}
	};

	/**
	 * Removes pending posts of runnable from the Handler given to init, so init must have run
	 * first.
	 */
	public void stopTimer2() {
		mHandler.removeCallbacks(runnable);
	}

	// 实时刷新字
	public void updateVoltage() {
		updateVoltageText(idata, mDianChiDianYa);
		startTimer();
	}

	/**
	 * Bands are open below and closed above: a reading above PSV[0] and up to PSV[1] shows 3.35V,
	 * and any reading above PSV[16] falls to the last branch and shows 4.20V.
	 */
	private void updateVoltageText(int idata, TextView mDianChiDianYa) {
		mDianChiDianYa.setVisibility(View.VISIBLE);
		if (idata > 0 && idata <= PowerSupplyVoltage.p_260) {
			mDianChiDianYa.setText(mContext.getResources().getString(
					R.string.dian_chi_dian_ya)
					+ "2.60V");
		} else if (idata > PowerSupplyVoltage.p_260
				&& idata <= PowerSupplyVoltage.PSV[0]) {
			mDianChiDianYa.setText(mContext.getResources().getString(
					R.string.dian_chi_dian_ya)
					+ "3.30V");
		} else if (idata > PowerSupplyVoltage.PSV[0]
				&& idata <= PowerSupplyVoltage.PSV[1]) {
			mDianChiDianYa.setText(mContext.getResources().getString(
					R.string.dian_chi_dian_ya)
					+ "3.35V");
		} else if (idata > PowerSupplyVoltage.PSV[1]
				&& idata <= PowerSupplyVoltage.PSV[2]) {
			mDianChiDianYa.setText(mContext.getResources().getString(
					R.string.dian_chi_dian_ya)
					+ "3.40V");
		} else if (idata > PowerSupplyVoltage.PSV[2]
				&& idata <= PowerSupplyVoltage.PSV[3]) {
			mDianChiDianYa.setText(mContext.getResources().getString(
					R.string.dian_chi_dian_ya)
					+ "3.45V");
		} else if (idata > PowerSupplyVoltage.PSV[3]
				&& idata <= PowerSupplyVoltage.PSV[4]) {
			mDianChiDianYa.setText(mContext.getResources().getString(
					R.string.dian_chi_dian_ya)
					+ "3.50V");
		} else if (idata > PowerSupplyVoltage.PSV[4]
				&& idata <= PowerSupplyVoltage.PSV[5]) {
			mDianChiDianYa.setText(mContext.getResources().getString(
					R.string.dian_chi_dian_ya)
					+ "3.55V");
		} else if (idata > PowerSupplyVoltage.PSV[5]
				&& idata <= PowerSupplyVoltage.PSV[6]) {
			mDianChiDianYa.setText(mContext.getResources().getString(
					R.string.dian_chi_dian_ya)
					+ "3.60V");
		} else if (idata > PowerSupplyVoltage.PSV[6]
				&& idata <= PowerSupplyVoltage.PSV[7]) {
			mDianChiDianYa.setText(mContext.getResources().getString(
					R.string.dian_chi_dian_ya)
					+ "3.65V");
		} else if (idata > PowerSupplyVoltage.PSV[7]
				&& idata <= PowerSupplyVoltage.PSV[8]) {
			mDianChiDianYa.setText(mContext.getResources().getString(
					R.string.dian_chi_dian_ya)
					+ "3.70V");
		} else if (idata > PowerSupplyVoltage.PSV[8]
				&& idata <= PowerSupplyVoltage.PSV[9]) {
			mDianChiDianYa.setText(mContext.getResources().getString(
					R.string.dian_chi_dian_ya)
					+ "3.75V");
		} else if (idata > PowerSupplyVoltage.PSV[9]
				&& idata <= PowerSupplyVoltage.PSV[10]) {
			mDianChiDianYa.setText(mContext.getResources().getString(
					R.string.dian_chi_dian_ya)
					+ "3.80V");
		} else if (idata > PowerSupplyVoltage.PSV[10]
				&& idata <= PowerSupplyVoltage.PSV[11]) {
			mDianChiDianYa.setText(mContext.getResources().getString(
					R.string.dian_chi_dian_ya)
					+ "3.85V");
		} else if (idata > PowerSupplyVoltage.PSV[11]
				&& idata <= PowerSupplyVoltage.PSV[12]) {
			mDianChiDianYa.setText(mContext.getResources().getString(
					R.string.dian_chi_dian_ya)
					+ "3.90V");
		} else if (idata > PowerSupplyVoltage.PSV[12]
				&& idata <= PowerSupplyVoltage.PSV[13]) {
			mDianChiDianYa.setText(mContext.getResources().getString(
					R.string.dian_chi_dian_ya)
					+ "3.95V");
		} else if (idata > PowerSupplyVoltage.PSV[13]
				&& idata <= PowerSupplyVoltage.PSV[14]) {
			mDianChiDianYa.setText(mContext.getResources().getString(
					R.string.dian_chi_dian_ya)
					+ "4.00V");
		} else if (idata > PowerSupplyVoltage.PSV[14]
				&& idata <= PowerSupplyVoltage.PSV[15]) {
			mDianChiDianYa.setText(mContext.getResources().getString(
					R.string.dian_chi_dian_ya)
					+ "4.10V");
		} else if (idata > PowerSupplyVoltage.PSV[15]
				&& idata <= PowerSupplyVoltage.PSV[16]) {
			mDianChiDianYa.setText(mContext.getResources().getString(
					R.string.dian_chi_dian_ya)
					+ "4.15V");
		} else {
			mDianChiDianYa.setText(mContext.getResources().getString(
					R.string.dian_chi_dian_ya)
					+ "4.20V");
		}
	}

	/**
	 * A percentage at or below MOBILE_LOW_POWER_VALUE draws red, otherwise green; the value is
	 * passed unchanged as progress.
	 */
	public void gengxindianliang(int mDianLiang, RoundProgressBar mDianLiangIv) {
		mDianLiangIv.setVisibility(View.VISIBLE);
		if (mDianLiang <= Constants.MOBILE_LOW_POWER_VALUE) {
			mDianLiangIv.setCricleProgressColor(mContext.getResources().getColor(R.color.red_light));
		} else {
			mDianLiangIv.setCricleProgressColor(mContext.getResources().getColor(R.color.green_light));
		}
		mDianLiangIv.setProgress(mDianLiang);
	}

	/**
	 * Tries every band in turn; only a band containing idata changes the bar. Charging example: a
	 * reading in the third of five segments between PSV[2] and PSV[3] gives 2*5+20+2 = 32.
	 */
	private void updateUIPorwer(RoundProgressBar xChongDianHuan) {
		if (isChongFang) {
			// Below PSV[0] the whole band is one segment with flag 19, which stabilityPower shows
			// as 5.
			chargingUpdateData(xChongDianHuan, idata, 0, PowerSupplyVoltage.PSV[0], 19, 1);
			// Each adjacent pair i, i+1 maps to percentages i*5+20 through i*5+24.
			for (int i = 0; i < PowerSupplyVoltage.PSV.length - 1; i++) {
				chargingUpdateData(xChongDianHuan, idata, PowerSupplyVoltage.PSV[i],
						PowerSupplyVoltage.PSV[i + 1], i * 5 + 20, 5);
			}
			// Readings from PSV[16] up to 100000 show 100.
			chargingUpdateData(xChongDianHuan, idata, PowerSupplyVoltage.PSV[16],
					100000, 100, 1);
		} else {
			// Two segments: the lower half of (0, PSV[1]] gives 19, shown as 5, and the upper half
			// gives 20.
			dischargeUpdateData(xChongDianHuan, idata, 0, PowerSupplyVoltage.PSV[1], 19, 2);
			dischargeUpdateData(xChongDianHuan, idata, PowerSupplyVoltage.PSV[1],
					PowerSupplyVoltage.PSV[2], 21, 5);
			// Ten segments give 26 to 35, after the band above that gave 21 to 25.
			dischargeUpdateData(xChongDianHuan, idata, PowerSupplyVoltage.PSV[2],
					PowerSupplyVoltage.PSV[3], 26, 10);
			//循环13次
			for (int i = 0; i < 13; i++) {
				// Pair i+3 covers i*5+36 to i*5+40, so i=12, the pair ending at PSV[16], reaches
				// 100.
				dischargeUpdateData(xChongDianHuan, idata, PowerSupplyVoltage.PSV[i+3],
						PowerSupplyVoltage.PSV[i + 4], i * 5 + 36, 5);
			}
			dischargeUpdateData(xChongDianHuan, idata, PowerSupplyVoltage.PSV[16],
					100000, 100, 1);
		}
		// Writes the raw reading, not the percentage, to this label.
		mChongDianBaoDianLiang.setText(idata + "");
	}

	/**
	 * 25 or less is red, so flag 19 turns red even though its progress is shown as 5.
	 */
	private static void updateUIporwerColor(RoundProgressBar xChongDianHuan, int flag) {
		if (flag <= 25) {
			xChongDianHuan.setCricleProgressColor(mContext.getResources().getColor(R.color.red_light));
		} else {
			xChongDianHuan.setCricleProgressColor(mContext.getResources().getColor(R.color.green_light));
		}
	}

	private void upDateChongDianBaoDianLiang(final int idata,
			final TextView mChongDianBaoDianLiang,
			final TextView mChongDianBaoXiaoShi,
			final TextView mChongDianBaoFenZhong,
			final TextView mChongDianBaoYuJIShiJian,
			final RoundProgressBar xChongDianHuan) {
		// Timer ticks run off the UI thread, so the view work is posted to the Activity's UI
		// thread; of the views passed in, only xChongDianHuan is used.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateUIPorwer(xChongDianHuan);
			}
		});
	}

	/**
	 * Last reading accepted by stabilityPower; 0 means none yet. Nothing in this class resets it,
	 * so it carries over when isChongFang changes.
	 */
	public static double data_ = 0;

	/**
	 * Percentage last shown on the bar by stabilityPower.
	 */
	public static int data_flag = 0;

	/**
	 * 冲电包
	 * 
	 * @param idata
	 *            电池电压
	 * @param min
	 *            电池电压对应的最小值
	 * @param max
	 *            电池电压对应的最大值
	 * @param flag
	 *            默认电量(针对min值)
	 * @param count
	 *            要分为的段数 ( count=10,表示:从 min~max,分为10段)
	 */
	public static void chargingUpdateData(RoundProgressBar xChongDianHuan,
			double idata, double min, double max, int flag, int count) {

		// Segment i starts at min + (max - min) / count * i; for example min 1000, max 1100, count
		// 5 gives 1000, 1020, 1040, 1060, 1080, and idata 1045 lands in segment 2, giving flag +
		// 2.
		num = new double[count];
		if (idata >= min && idata < max) {
			for (int i = 0; i < count; i++) {
				num[i] = min + (max - min) / count * i;
			}

			if (num != null && num.length > 1) {
				for (int i = 0; i < num.length - 1; i++) {
					if (idata >= num[i] && idata < num[i + 1]) {
						int flag2 = flag + i;
						stabilityPower(xChongDianHuan, idata, flag2);
						updateUIporwerColor(xChongDianHuan, flag2);
					}
				}
				// The last segment runs from num[count - 1] to max and has no upper entry in num,
				// so it is checked after the loop.
				if (idata >= num[count - 1] && idata < max) {
					int flag2 = flag + (count - 1);
					stabilityPower(xChongDianHuan, idata, flag2);
					updateUIporwerColor(xChongDianHuan, flag2);
				}
			} else {
				// Reached when count is 1: the whole band gets flag itself.
				int flag2 = flag + (count - 1);
				stabilityPower(xChongDianHuan, idata, flag2);
				updateUIporwerColor(xChongDianHuan, flag2);
			}

		}
	}

	/**
	 * 放电包
	 * 
	 * @param idata
	 *            电池电压
	 * @param min
	 *            电池电压对应的最小值
	 * @param max
	 *            电池电压对应的最大值
	 * @param flag
	 *            默认电量(针对min值)
	 * @param count
	 *            要分为的段数 ( count=10,表示:从 min~max,分为10段)
	 */
	public static void dischargeUpdateData(RoundProgressBar xChongDianHuan,
			double idata, double min, double max, int flag, int count) {
		// Discharging bands are open below and closed above, so a reading equal to a segment start
		// belongs to the segment below it. With count 1 the loop is skipped and the check after it
		// covers the whole band.
		num = new double[count];
		if (idata > min && idata <= max) {
			for (int i = 0; i < count; i++) {
				num[i] = min + (max - min) / count * i;
			}
			if (num != null) {
				for (int i = 0; i < num.length - 1; i++) {
					if (idata > num[i] && idata <= num[i + 1]) {
						int flag2 = flag + i;
						stabilityPower(xChongDianHuan, idata, flag2);
						updateUIporwerColor(xChongDianHuan, flag2);
					}
				}
				if (idata > num[count - 1] && idata <= max) {
					int flag2 = flag + (count - 1);
					stabilityPower(xChongDianHuan, idata, flag2);
					updateUIporwerColor(xChongDianHuan, flag2);
				}
			}
		}
	}

	/**
	 * While charging, only readings at or above the last accepted one move the bar; while
	 * discharging, only those at or below, so a noisy reading cannot make it run backwards. An
	 * ignored reading leaves data_ and data_flag as they were.
	 */
	private static void stabilityPower(RoundProgressBar xChongDianHuan,
			double idata, int flag2) {
		if (isChongFang) {
			if (data_ == 0 || idata >= data_) {
				// Flag 19 comes from the lowest band and is shown as 5.
				if (flag2 == 19) {
					xChongDianHuan.setProgress(5);
					data_flag = 5;
				} else {
					xChongDianHuan.setProgress(flag2);
					data_flag = flag2;
				}

				data_ = idata;
			}
		} else {
			if (data_ == 0 || idata <= data_) {
				if (flag2 == 19) {
					xChongDianHuan.setProgress(5);
					data_flag = 5;
				} else {
					xChongDianHuan.setProgress(flag2);
					data_flag = flag2;
				}

				data_ = idata;
			}
		}
	}

}
