/*
 * Feeds BatteryPowerActivity fake battery broadcasts built by AppTestSupport.battery(level,
 * charging, temperature). It checks the phone panel's ring, texts and plug icons, and the
 * low-battery and overheat alarms, each alarm shown as a dialog with R.raw.welcome played. The
 * limits are pinned from both sides: level 15 and temperature 400 alarm, while 16 and 399 do not.
 * The repeat test posts message 96 to mAlarmBleHandler to end the quiet period without waiting for
 * it.
 */
package com.ixmetra.blebatteryplugin;

import static com.ixmetra.blebatteryplugin.AppTestSupport.alarmSound;
import static com.ixmetra.blebatteryplugin.AppTestSupport.battery;
import static com.ixmetra.blebatteryplugin.AppTestSupport.closeShownDialog;
import static com.ixmetra.blebatteryplugin.AppTestSupport.idle;
import static com.ixmetra.blebatteryplugin.AppTestSupport.showingDialogs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixmetra.blebatteryplugin.view.RoundProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The phone battery panel and the phone's alarms. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBatteryTest {
	private static final String LOW = "手机电量过低，请及时充电！";
	private static final String HOT = "手机温度过高，请注意！";

	private BatteryPowerActivity main;

	@Before
	public void start() {
		main = Robolectric.buildActivity(BatteryPowerActivity.class).setup().get();
		// Clearing the recorded sounds makes each test's wasResourcePlayed check see only the
		// alarms it caused.
		alarmSound().clearPlayed();
	}

	/**
	 * Sends through the activity, then runs the main looper so the receiver and the UI updates it
	 * posts are done before any assert.
	 */
	private void broadcast(int level, boolean charging, int temperature) {
		main.sendBroadcast(battery(level, charging, temperature));
		idle();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void batteryBroadcastsFillThePhonePanel() {
		RoundProgressBar ring = main.findViewById(R.id.iv_chongdianhuan);
		broadcast(80, true, 300);
		// The ring's progress and roundProgressColor are read by reflection; at 80% while charging
		// the ring is green.
		assertEquals(80, (int) ReflectionHelpers.getField(ring, "progress"));
		assertEquals(main.getColor(R.color.green_light), (int) ReflectionHelpers.getField(ring, "roundProgressColor"));
		assertEquals("充电中", text(R.id.tv_shengyushijian));
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_chongdianchatou).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.iv_chongdianchatouhei).getVisibility());
		assertNotNull(main.findViewById(R.id.rp_chongdianhuanjianbian).getAnimation());
		assertEquals("80%", text(R.id.tv_shoujidianchixinxi));
		// A temperature argument of 300 shows as 30°C, so the value is in tenths of a degree.
		assertEquals("设备连接状态：已连接USB\n电池状态：电池正常\n剩余电量：80%\n电池电压：3900MV\n电池温度：30°C",
				text(R.id.tv_xdianchixinxi));

		// At 15% unplugged the ring turns red, the two plug icons swap and the gradient ring loses
		// its animation.
		broadcast(15, false, 300);
		assertEquals(15, (int) ReflectionHelpers.getField(ring, "progress"));
		assertEquals(main.getColor(R.color.red_light), (int) ReflectionHelpers.getField(ring, "roundProgressColor"));
		assertEquals("使用中", text(R.id.tv_shengyushijian));
		assertEquals(View.GONE, main.findViewById(R.id.iv_chongdianchatou).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_chongdianchatouhei).getVisibility());
		assertNull(main.findViewById(R.id.rp_chongdianhuanjianbian).getAnimation());
		assertTrue(text(R.id.tv_xdianchixinxi).startsWith("设备连接状态：当前未连接充电设备\n"));
	}

	@Test
	public void lowBatteryAndOverheatingAlarmWithDialogAndSound() {
		broadcast(15, false, 300);
		// 15% unplugged raises exactly the LOW dialog; closing it lets the next check see only new
		// dialogs.
		assertEquals(List.of(LOW), showingDialogs());
		assertTrue(alarmSound().wasResourcePlayed(R.raw.welcome));
		closeShownDialog();

		alarmSound().clearPlayed();
		// 50% with temperature 400, which is 40°C on the tenths scale, raises the HOT dialog
		// instead.
		broadcast(50, false, 400);
		assertEquals(List.of(HOT), showingDialogs());
		assertTrue(alarmSound().wasResourcePlayed(R.raw.welcome));
	}

	@Test
	public void noAlarmAndNoRedRingJustInsideTheLimitsOrWhileCharging() {
		// 16% and 399 are one step inside each limit, so the ring stays green; 10% while charging
		// then raises no dialog and no sound either.
		broadcast(16, false, 399);
		RoundProgressBar ring = main.findViewById(R.id.iv_chongdianhuan);
		assertEquals(main.getColor(R.color.green_light), (int) ReflectionHelpers.getField(ring, "roundProgressColor"));
		broadcast(10, true, 300);
		assertEquals(List.of(), showingDialogs());
		assertFalse(alarmSound().wasResourcePlayed(R.raw.welcome));
	}

	@Test
	public void switchedOffInSettingsTheyStaySilent() {
		// commit() writes at once, so the activity reads both switches off before the broadcast;
		// even 5% at 450 then stays silent.
		main.getSharedPreferences("battery_set", Context.MODE_PRIVATE).edit()
				.putBoolean("isSound", false).putBoolean("isChaoWen", false).commit();
		broadcast(5, false, 450);
		assertEquals(List.of(), showingDialogs());
		assertFalse(alarmSound().wasResourcePlayed(R.raw.welcome));
	}

	@Test
	public void eachAlarmShowsAtMostTwiceWithQuietBetween() {
		broadcast(10, false, 300);
		assertEquals(List.of(LOW), showingDialogs());
		closeShownDialog();
		// The same low reading right after an alarm is ignored.
		broadcast(10, false, 300);
		assertEquals("quiet for 20 s after an alarm", List.of(), showingDialogs());

		main.mAlarmBleHandler.sendEmptyMessage(96); // the 20 s quiet period ends
		// idle() lets the handler process message 96 before the next broadcast arrives.
		idle();
		broadcast(10, false, 300);
		assertEquals(List.of(LOW), showingDialogs());
		closeShownDialog();

		main.mAlarmBleHandler.sendEmptyMessage(96);
		idle();
		broadcast(10, false, 300);
		// After two alarms, a third does not come even once the quiet period has ended.
		assertEquals("no third alarm", List.of(), showingDialogs());
	}
}
