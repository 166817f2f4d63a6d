package com.ixmetra.blebatteryplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;

import com.ixmetra.blebatteryplugin.db.BleBatteryDB2;
import com.ixmetra.blebatteryplugin.utils.AlarmManagement;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** What the tests share: the phone's battery broadcast, the alarm sound, dialogs and images. */
final class AppTestSupport {
	private AppTestSupport() {
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The system's battery broadcast; temperature in tenths of a degree. */
	static Intent battery(int level, boolean charging, int temperature) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", level)
				.putExtra("scale", 100)
				.putExtra("status", charging ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING)
				.putExtra("plugged", charging ? BatteryManager.BATTERY_PLUGGED_USB : 0)
				.putExtra("health", BatteryManager.BATTERY_HEALTH_GOOD)
				.putExtra("voltage", 3900)
				.putExtra("temperature", temperature);
	}

	/** The alarm sound pool, which AlarmManagement keeps for the whole process. */
	static ShadowSoundPool alarmSound() {
		return shadowOf((SoundPool) ReflectionHelpers.getStaticField(AlarmManagement.class, "mSoundPool"));
	}

	/** The dialogs on screen, each by its message, or by its title where it has none. */
	static List<String> showingDialogs() {
		List<String> texts = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog) {
				ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
				CharSequence message = shadow.getMessage();
				texts.add(String.valueOf(message != null && message.length() > 0 ? message : shadow.getTitle()));
			}
		}
		return texts;
	}

	static void closeShownDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The events in the time table that Help lists. */
	static List<String> loggedEvents(Context context) {
		List<String> names = new ArrayList<String>();
		Cursor cursor = new BleBatteryDB2(context).selectDate();
		while (cursor.moveToNext()) {
			names.add(cursor.getString(cursor.getColumnIndex("tname")));
		}
		cursor.close();
		return names;
	}

	/** The system's location service delivers a fix at 30.5, 114.25. */
	static void locationFix(Context context) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.5);
		fix.setLongitude(114.25);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
	}

	static int imageOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}
}
