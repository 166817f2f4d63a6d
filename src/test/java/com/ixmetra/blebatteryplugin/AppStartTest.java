/*
 * Checks start-up: the main screen shows its phone-battery button and opens the splash screen. The
 * splash finishes itself within 1.5 s, and the start and the close of the main screen both reach
 * the event table.
 */
package com.ixmetra.blebatteryplugin;

import static com.ixmetra.blebatteryplugin.AppTestSupport.loggedEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void startShowsMainScreenSplashAndLogsStartAndClose() throws Exception {
		ActivityController<BatteryPowerActivity> controller = Robolectric.buildActivity(BatteryPowerActivity.class).setup();
		BatteryPowerActivity main = controller.get();
		assertEquals("手机电池信息", ((Button) main.findViewById(R.id.btn_powerinformation)).getText().toString());

		Intent splash = shadowOf(main).getNextStartedActivity();
		assertEquals(LogoActivity.class.getName(), splash.getComponent().getClassName());
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, splash).setup().get();
		// Waits in real time, without idling the main looper, before checking that the splash has
		// closed.
		Thread.sleep(1500);
		assertTrue(logo.isFinishing());

		// The close event is logged only after the main screen goes through pause, stop and
		// destroy.
		controller.pause().stop().destroy();
		assertEquals(List.of("启动应用", "关闭应用"), loggedEvents(main));
	}
}
