/*
 * Walks the TestAlarm screen through one sequence in which each step depends on the state the step
 * before left. A battery broadcast fills textView1 in yellow. button3 then freezes the shown info
 * in green, while new readings still raise alarm toasts. button1 replays the overheat alarm with
 * sound. rdb_zhong stores the distance choice "2" under "Rssi"/"juli", which julitest later
 * reports.
 */
package com.ixmetra.blebatteryplugin;

import static com.ixmetra.blebatteryplugin.AppTestSupport.alarmSound;
import static com.ixmetra.blebatteryplugin.AppTestSupport.battery;
import static com.ixmetra.blebatteryplugin.AppTestSupport.idle;
import static com.ixmetra.blebatteryplugin.AppTestSupport.showingDialogs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.ixmetra.blebatteryplugin.text.TestAlarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The alarm test screen. */
@RunWith(RobolectricTestRunner.class)
public class TestAlarmScreenTest {
	@Test
	public void liveInfoFreezeAlarmsDialogsAndDistanceChoice() {
		TestAlarm screen = Robolectric.buildActivity(TestAlarm.class).setup().get();
		TextView info = screen.findViewById(R.id.textView1);
		screen.sendBroadcast(battery(60, false, 250));
		idle();
		assertTrue(info.getText().toString().contains("剩余电量:60%"));
		// Before button3 the text follows each broadcast and is yellow.
		assertEquals(Color.YELLOW, info.getCurrentTextColor());

		screen.findViewById(R.id.button3).performClick();
		// After button3 the 59% reading leaves the text at 60% and turns it green, yet its
		// temperature of 400 still toasts the overheat warning.
		screen.sendBroadcast(battery(59, false, 400));
		idle();
		assertEquals("a hot phone alarms", "手机温度过高，请注意！", ShadowToast.getTextOfLatestToast());
		assertTrue(info.getText().toString().contains("剩余电量:60%"));
		assertEquals(Color.GREEN, info.getCurrentTextColor());

		// Cleared first, so the sound check below sees only what button1 plays.
		alarmSound().clearPlayed();
		screen.findViewById(R.id.button1).performClick();
		assertEquals("手机温度过高，请注意！", ShadowToast.getTextOfLatestToast());
		assertTrue(alarmSound().wasResourcePlayed(R.raw.welcome));
		screen.findViewById(R.id.button2).performClick();

		screen.findViewById(R.id.rdb_zhong).performClick();
		assertEquals("2", screen.getSharedPreferences("Rssi", Context.MODE_PRIVATE).getString("juli", null));
		screen.findViewById(R.id.button4).performClick();
		screen.findViewById(R.id.btn_anquan).performClick();
		// The button4 and btn_anquan clicks leave two dialogs open, listed in this order.
		assertEquals(List.of("手机电量过低，请及时充电！", "警告"), showingDialogs());
		// The latest toast is still the overheat one, so neither click toasted a distance.
		assertEquals("no distance toast", "手机温度过高，请注意！", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.julitest).performClick();
		// julitest toasts the label for the stored choice "2", the one rdb_zhong set.
		assertEquals("中", ShadowToast.getTextOfLatestToast());
	}
}
