/*
 * Keeps one shared SoundPool, holding three preloaded alert sounds, and the system vibrator,
 * reached through getInstance. Callers play a sound by key with playSound or startAlarm and pause
 * it with stopSound or pausePlay. A repeating vibration from startVibrator runs until stopVibrator
 * or stopAlarm cancels it.
 */
package com.ixmetra.blebatteryplugin.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.ixmetra.blebatteryplugin.R;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class AlarmManagement {

	private volatile static AlarmManagement instance;
	private static SoundPool mSoundPool;
	private static Vibrator mVibrator;
	private static Map<Integer, Integer> mMapSRC;

	private AlarmManagement(Context context) {
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		mMapSRC = new HashMap<Integer, Integer>();
		// Keys 1 to 3 map to the sound IDs returned by load. Any other key gives null in
		// playSound, whose unboxing then throws, and that exception is caught there.
		mMapSRC.put(1, mSoundPool.load(context, R.raw.error, 0));
		mMapSRC.put(2, mSoundPool.load(context, R.raw.welcome, 0));
		mMapSRC.put(3, mSoundPool.load(context, R.raw.msg, 0));
	}

	public static AlarmManagement getInstance(Context context) {
		if (instance == null) {
			synchronized (AlarmManagement.class) {
				if (instance == null) {
					// The context is used only on this first call; later calls return the existing
					// instance and ignore the context they pass.
					instance = new AlarmManagement(context);
				}
			}
		}
		return instance;
	}

	public void playSound(Context context, int sound, int number) {

		try {
			// number is the loop count: 0 plays once and -1 loops until paused. autoResume
			// restarts any streams that pausePlay paused with autoPause.
			mSoundPool.play(mMapSRC.get(sound), 1, 1, 1, number, 0);
			mSoundPool.autoResume();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pausePlay() {
		if (mSoundPool != null) {
			mSoundPool.autoPause();
		}
	}

	public void stopPlay() {
		if (mSoundPool != null) {
			mSoundPool.release();
		}
	}

	public void startVibrator(Context context) {
		try {
			// Waits 100 ms, vibrates 400, pauses 100, vibrates 400. Repeat index 2 loops from the
			// third entry until cancel is called.
			long[] pattern = { 100, 400, 100, 400 };
			mVibrator.vibrate(pattern, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopVibrator() {
		try {
			mVibrator.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startAlarm(Context context, int sound,  int number) {
		playSound(context, sound, number);
	}

	public void stopAlarm(Context context) {
		stopVibrator();
	}

	public void stopSound(Context context) {
		pausePlay();
	}

}
