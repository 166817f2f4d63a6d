package com.ixmetra.blebatteryplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;

import com.ixmetra.blebatteryplugin.utils.AlarmManagement;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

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

	/** The message of the dialog on screen, or null when none is showing. */
	static String shownDialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
	}

	static void closeShownDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static int imageOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}
}
