/*
 * Settings screen with six on/off image toggles whose states are kept as booleans in the private
 * "battery_set" preferences file. onCreate binds the views, attaches click listeners, then reads
 * each stored flag and shows the matching on or off image. Each toggle click flips its in-memory
 * flag, swaps the image and writes that one key back at once, so the screen and the file stay in
 * step. The close icon only finishes the activity; nothing needs saving on exit because each
 * change is already committed.
 */
package com.ixmetra.blebatteryplugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

public class SettingActivity extends Activity {

	private ImageView mDeleteIv;
	private ImageView mPopupIv;
	private ImageView mSoundIv;
	private ImageView mVibrationIv;
	private ImageView mDistanceIv;
	private ImageView mChaoWenIv;
	private ImageView mAnQuanIv;

	/**
	 * These false initial values are never shown: onCreate replaces all six from preferences
	 * before any click can run.
	 */
	private boolean isPopup = false;
	private boolean isSound = false;
	private boolean isVibration = false;
	private boolean isDistance = false;
	private boolean isChaoWen = false;
	private boolean isAnQuan = false;

	SharedPreferences preferences;
	/**
	 * One editor is created in onCreate and shared by every listener; each listener commits only
	 * its own key.
	 */
	Editor editor = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_setting_activity);
		preferences = getSharedPreferences("battery_set",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		mDeleteIv = (ImageView) findViewById(R.id.iv_delete);
		mPopupIv = (ImageView) findViewById(R.id.iv_popup);
		mSoundIv = (ImageView) findViewById(R.id.iv_sound);
		mDistanceIv = (ImageView) findViewById(R.id.iv_distance);
		mVibrationIv = (ImageView) findViewById(R.id.iv_vibration);
		mChaoWenIv = (ImageView) findViewById(R.id.iv_chaowen);
		mAnQuanIv = (ImageView) findViewById(R.id.iv_anquan);

		mDeleteIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each toggle listener below follows the same pattern: invert the flag, show setting_on
		// for true or setting_off for false, then commit the key named after the flag. Example:
		// stored isSound true, one click sets it false, shows setting_off and writes false.
		mAnQuanIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAnQuan) {
					mAnQuanIv.setImageResource(R.drawable.setting_on);
					isAnQuan = true;
				} else {
					mAnQuanIv.setImageResource(R.drawable.setting_off);
					isAnQuan = false;
				}
				// commit() writes synchronously on the calling thread, so the value is stored
				// before the handler returns.
				editor.putBoolean("isAnQuan", isAnQuan).commit();
			}
		});

		mChaoWenIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isChaoWen) {
					mChaoWenIv.setImageResource(R.drawable.setting_on);
					isChaoWen = true;
				} else {
					mChaoWenIv.setImageResource(R.drawable.setting_off);
					isChaoWen = false;
				}
				editor.putBoolean("isChaoWen", isChaoWen).commit();
			}
		});

		mPopupIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isPopup) {
					mPopupIv.setImageResource(R.drawable.setting_on);
					isPopup = true;
				} else {
					mPopupIv.setImageResource(R.drawable.setting_off);
					isPopup = false;
				}
				editor.putBoolean("isPopup", isPopup).commit();
			}
		});
		mSoundIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isSound) {
					mSoundIv.setImageResource(R.drawable.setting_on);
					isSound = true;
				} else {
					mSoundIv.setImageResource(R.drawable.setting_off);
					isSound = false;
				}
				editor.putBoolean("isSound", isSound).commit();
			}
		});
		mVibrationIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isVibration) {
					mVibrationIv.setImageResource(R.drawable.setting_on);
					isVibration = true;
				} else {
					mVibrationIv.setImageResource(R.drawable.setting_off);
					isVibration = false;
				}
				editor.putBoolean("isVibration", isVibration).commit();
			}
		});
		mDistanceIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isDistance) {
					mDistanceIv.setImageResource(R.drawable.setting_on);
					isDistance = true;
				} else {
					mDistanceIv.setImageResource(R.drawable.setting_off);
					isDistance = false;
				}
				editor.putBoolean("isDistance", isDistance).commit();
			}
		});

		// Missing keys default to true, so on first launch every toggle starts on even though
		// nothing has been written yet; the listeners above read these fields only when clicked,
		// so attaching them first is harmless.
		isPopup = preferences.getBoolean("isPopup", true);
		isSound = preferences.getBoolean("isSound", true);
		isVibration = preferences.getBoolean("isVibration", true);
		isDistance = preferences.getBoolean("isDistance", true);
		isChaoWen = preferences.getBoolean("isChaoWen", true);
		isAnQuan = preferences.getBoolean("isAnQuan", true);
		// Images are set from the loaded flags so the displayed state matches what the next click
		// will invert.
		if (isPopup) {
			mPopupIv.setImageResource(R.drawable.setting_on);
		} else {
			mPopupIv.setImageResource(R.drawable.setting_off);
		}
		if (isSound) {
			mSoundIv.setImageResource(R.drawable.setting_on);
		} else {
			mSoundIv.setImageResource(R.drawable.setting_off);
		}
		if (isVibration) {
			mVibrationIv.setImageResource(R.drawable.setting_on);
		} else {
			mVibrationIv.setImageResource(R.drawable.setting_off);
		}
		if (isDistance) {
			mDistanceIv.setImageResource(R.drawable.setting_on);
		} else {
			mDistanceIv.setImageResource(R.drawable.setting_off);
		}
		if (isChaoWen) {
			mChaoWenIv.setImageResource(R.drawable.setting_on);
		} else {
			mChaoWenIv.setImageResource(R.drawable.setting_off);
		}
		if (isAnQuan) {
			mAnQuanIv.setImageResource(R.drawable.setting_on);
		} else {
			mAnQuanIv.setImageResource(R.drawable.setting_off);
		}

	}
}
