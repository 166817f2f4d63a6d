/*
 * Checks SettingActivity's six switch icons against their SharedPreferences keys in "battery_set".
 * It also checks that the help icon on BatteryPowerActivity opens HelpActivity, which lists the
 * logged start event.
 */
package com.ixmetra.blebatteryplugin;

import static com.ixmetra.blebatteryplugin.AppTestSupport.imageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings switches and the help screen's event log. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndHelpTest {
	/**
	 * Parallel to KEYS: the switch at index i writes the key at the same index, so both arrays
	 * must keep one order.
	 */
	private static final int[] SWITCHES = { R.id.iv_popup, R.id.iv_sound, R.id.iv_vibration, R.id.iv_distance,
			R.id.iv_chaowen, R.id.iv_anquan };
	private static final String[] KEYS = { "isPopup", "isSound", "isVibration", "isDistance", "isChaoWen", "isAnQuan" };

	@Test
	public void sixSwitchesStartOnAndAreStoredAtOnce() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		SharedPreferences prefs = settings.getSharedPreferences("battery_set", Context.MODE_PRIVATE);
		// Each switch starts at setting_on, and one click both flips the icon and stores false at
		// once; reading back with default true means a key never written would fail.
		for (int i = 0; i < SWITCHES.length; i++) {
			ImageView icon = settings.findViewById(SWITCHES[i]);
			assertEquals(R.drawable.setting_on, imageOf(icon));
			icon.performClick();
			assertEquals(R.drawable.setting_off, imageOf(icon));
			assertFalse(prefs.getBoolean(KEYS[i], true));
		}
		((ImageView) settings.findViewById(R.id.iv_sound)).performClick();
		assertTrue(prefs.getBoolean("isSound", false));

		settings.findViewById(R.id.iv_delete).performClick();
		assertTrue(settings.isFinishing());
		// A fresh SettingActivity shows the stored values: sound is back on, anquan stays off.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(R.drawable.setting_on, imageOf(again.findViewById(R.id.iv_sound)));
		assertEquals(R.drawable.setting_off, imageOf(again.findViewById(R.id.iv_anquan)));
	}

	@Test
	public void helpListsTheLoggedEventsWithTheirTimes() {
		BatteryPowerActivity main = Robolectric.buildActivity(BatteryPowerActivity.class).setup().get();
		// Starting the main screen first queues the splash; taking it off leaves the help intent
		// as the next one started.
		shadowOf(main).getNextStartedActivity(); // the splash
		main.findViewById(R.id.iv_help).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), open.getComponent().getClassName());

		// The help screen is built from the very intent that the click started.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, open).setup().get();
		ListView list = help.findViewById(R.id.list_time);
		assertEquals(1, list.getAdapter().getCount());
		// Only the app start has been logged: one entry with a label line, then a four-digit year,
		// two-digit month and day, and hours, minutes and seconds.
		assertTrue(((String) list.getAdapter().getItem(0))
				.matches("启动应用：\n\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		help.findViewById(R.id.iv_delete).performClick();
		assertTrue(help.isFinishing());
	}
}
