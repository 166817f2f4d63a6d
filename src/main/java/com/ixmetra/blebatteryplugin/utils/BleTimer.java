/*
 * Schedules delayed or repeating work on java.util.Timer threads and passes it on as Handler
 * messages, through one shared instance. Each start method creates its timer only when its slot is
 * null, so a second start while the slot is set is ignored. The matching stop cancels the task and
 * the timer and clears the slot, so the next start works. A one-shot timer that has already fired
 * keeps its slot set, so its stop method must run before it can start again. startTimerCloseLogo
 * and startTimer share one slot, and so do oneMinuteTimeoutCloseAlarm and startTimerCloseAlarm.
 */
package com.ixmetra.blebatteryplugin.utils;

import android.app.Activity;
import android.os.Handler;

import com.ixmetra.blebatteryplugin.constants.HandlerConstants;

import java.util.Timer;
import java.util.TimerTask;

public class BleTimer {
	private volatile static BleTimer instance;
	private Timer mCloseAlarmTimer = null;
	private TimerTask mCloseAlarmTimerTask = null;
	private Timer mOnTouchEventTimer = null;
	private TimerTask mOnTouchEventTimerTask = null;
	private Timer timer = null;
	private TimerTask task = null;
	private Timer fourMinutesTime = null;
	private TimerTask fourMinutesTask = null;

	private BleTimer() {
	}

	public static BleTimer getInstance() {
		if (instance == null) {
			synchronized (BleTimer.class) {
				if (instance == null) {
					instance = new BleTimer();
				}
			}
		}
		return instance;
	}

	public void oneMinuteTimeoutCloseAlarm(final Handler handler, int time,
			final int what) {
		if (mCloseAlarmTimer == null) {
			mCloseAlarmTimer = new Timer();
			mCloseAlarmTimerTask = new TimerTask() {
				@Override
				public void run() {
					// A TimerTask runs on the Timer's own thread, so the work is handed to the
					// Handler as a message.
					handler.sendEmptyMessage(what);
				}
			};
			mCloseAlarmTimer.schedule(mCloseAlarmTimerTask, time);
		}
	}
	public void fourMinuteScan(final Handler handler, int time,
			final int what) {
		if (fourMinutesTime == null) {
			fourMinutesTime = new Timer();
			fourMinutesTask = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(what);
				}
			};
			fourMinutesTime.schedule(fourMinutesTask, time);
		}
	}

	public void startTimerCloseAlarm(final Handler handler, int time) {
		if (mCloseAlarmTimer == null) {
			mCloseAlarmTimer = new Timer();
			mCloseAlarmTimerTask = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(HandlerConstants.CLOSE_ALARM_TIMER);
				}
			};
			mCloseAlarmTimer.schedule(mCloseAlarmTimerTask, time);
		}
	}

	public void startTimerCloseLogo(int time, final Activity activity) {
		if (timer == null) {
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					// finish() is called from the Timer thread, time ms after startTimerCloseLogo
					// was called.
					activity.finish();

				}
			};

			timer.schedule(task, time);
		}

	}
	/**
	 * Every 1000 ms the Runnable sends RSSISTATE and posts itself again, so it keeps repeating for
	 * as long as the handler's looper runs.
	 */
	public void startRunnableRssi(final Handler handler, Runnable runnable) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(HandlerConstants.RSSISTATE);
				handler.postDelayed(this, 1000);
			}
		}, 1000);
	}
	public void stopTimerCloseAlarm() {
		if (mCloseAlarmTimer != null) {
			// Cancelling the task and then the timer ends the timer's thread. Clearing both fields
			// lets either close-alarm start method schedule again.
			mCloseAlarmTimerTask.cancel();
			mCloseAlarmTimer.cancel();
			mCloseAlarmTimer = null;
			mCloseAlarmTimerTask = null;
		}
	}

	public void startTimer(final Handler handler, final int what) {
		if (timer == null) {
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(what);
				}
			};

			// The first message comes after 100 ms, then one every 5 * 1000 = 5000 ms until
			// stopTimer.
			timer.schedule(task, 100, 5 * 1000);
		}

	}

	public void stopTimer() {
		if (timer != null) {
			// This clears the slot that startTimer and startTimerCloseLogo share, so it stops
			// whichever of the two scheduled it.
			task.cancel();
			timer.cancel();
			timer = null;
			task = null;
		}

	}

	public void stopFourMinutes() {
		if (fourMinutesTime != null) {
			fourMinutesTask.cancel();
			fourMinutesTime.cancel();
			fourMinutesTime = null;
			fourMinutesTask = null;
		}
	}

	public void startOnTouchEventTimer(final Handler handler, final int what) {
		if (mOnTouchEventTimer == null) {
			mOnTouchEventTimer = new Timer();
			mOnTouchEventTimerTask = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(what);
				}
			};
			// A fixed one-shot delay of 20000 ms, that is 20 s.
			mOnTouchEventTimer.schedule(mOnTouchEventTimerTask, 20000);
		}
	}

	public void stopOnTouchEventTimer() {

		if (mOnTouchEventTimer != null) {
			mOnTouchEventTimerTask.cancel();
			mOnTouchEventTimer.cancel();
			mOnTouchEventTimer = null;
			mOnTouchEventTimerTask = null;
		}
	}

}
