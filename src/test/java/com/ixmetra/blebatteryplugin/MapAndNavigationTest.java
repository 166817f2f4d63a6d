/*
 * Drives the main screen's panel button, its pack-info box, the map's location source and the
 * navigation button against simulated Bluetooth, network, preferences and location. Each test
 * starts from a freshly bound service and main activity. The splash intent is taken off the queue
 * first, so later checks of started activities see only what the test caused. A lost pack's place
 * is planted in the "map" preferences as latitude and longitude strings.
 */
package com.ixmetra.blebatteryplugin;

import static com.ixmetra.blebatteryplugin.AppTestSupport.closeShownDialog;
import static com.ixmetra.blebatteryplugin.AppTestSupport.idle;
import static com.ixmetra.blebatteryplugin.AppTestSupport.locationFix;
import static com.ixmetra.blebatteryplugin.AppTestSupport.showingDialogs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.ixmetra.navi.SimpleNaviActivity;
import com.ixmetra.navi.TTSController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The panels, the map's location and the navigation back to a lost pack. */
@RunWith(RobolectricTestRunner.class)
public class MapAndNavigationTest {
	/**
	 * The toast expected when a pack action is tried with no link.
	 */
	private static final String NOT_CONNECTED = "您没有连接至充电宝";

	private BatteryPowerActivity main;

	@Before
	public void start() {
		Pack.phoneReady();
		main = Robolectric.buildActivity(BatteryPowerActivity.class).setup().get();
		shadowOf(main).getNextStartedActivity(); // the splash
	}

	private void saveLostPackAt(String latitude, String longitude) {
		main.getSharedPreferences("map", Context.MODE_PRIVATE).edit()
				.putString("mLatitude", latitude).putString("mLongitude", longitude).commit();
	}

	private void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True gives a connected Wi-Fi entry, and false gives no active network at all.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	private int visibility(int id) {
		return main.findViewById(id).getVisibility();
	}

	private String buttonText() {
		return ((TextView) main.findViewById(R.id.btn_powerinformation)).getText().toString();
	}

	@Test
	public void whileDisconnectedTheButtonTogglesBatteryPanelAndSavedMap() {
		click(R.id.btn_powerinformation);
		assertEquals(View.VISIBLE, visibility(R.id.linear_dianchixinxi));
		// With no pack and no saved place, the second press toasts instead of showing the map, and
		// the pack-info box then adds a second toast.
		click(R.id.btn_powerinformation);
		assertEquals(NOT_CONNECTED, ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, visibility(R.id.linear_map));
		click(R.id.linearlayout_include);
		assertEquals(2, ShadowToast.shownToastCount());

		saveLostPackAt("30.5", "114.25");
		// With a place saved, the press shows the map in place of the battery panel and relabels
		// the button; the next press hides the map and restores the label.
		click(R.id.btn_powerinformation);
		assertEquals(View.VISIBLE, visibility(R.id.linear_map));
		assertEquals(View.GONE, visibility(R.id.linear_dianchixinxi));
		assertEquals("地图信息", buttonText());
		click(R.id.btn_powerinformation);
		assertEquals(View.GONE, visibility(R.id.linear_map));
		assertEquals("手机电池信息", buttonText());
	}

	@Test
	public void whileConnectedInfoBoxAndButtonToggleDetailsAndATwentySecondPauseReturnsToThePack() throws Exception {
		Pack pack = new Pack("00:41:55:00:00:01");
		pack.advertise();
		pack.acceptConnection();
		// Read low byte first, the voltage is 0x0330 = 816 and the RSSI is 0x004a = 74, and this
		// frame brings up the pack panel.
		pack.send(Pack.info("3003", "0000", "0000", "4a00"));
		assertEquals(View.VISIBLE, visibility(R.id.linearlayout_chongdianbaoxinxi));

		// Each press on the pack-info box swaps which of the two included ring layouts is visible.
		click(R.id.linearlayout_include);
		assertEquals(View.VISIBLE, visibility(R.id.il_jia_zai_chong_dian_huan));
		assertEquals(View.GONE, visibility(R.id.il_jia_zai_chong_dian_bao_chong_dian_huan));
		click(R.id.linearlayout_include);
		assertEquals(View.VISIBLE, visibility(R.id.il_jia_zai_chong_dian_bao_chong_dian_huan));
		click(R.id.btn_powerinformation);
		assertEquals("手机电池信息", buttonText());
		assertEquals(View.VISIBLE, visibility(R.id.linear_dianchixinxi));

		// The return to the pack panel is timed in real time, so the test sleeps just past 20 s
		// and then idles the looper.
		Thread.sleep(20500);
		idle();
		assertEquals("充电宝信息", buttonText());
		assertEquals(View.VISIBLE, visibility(R.id.linearlayout_chongdianbaoxinxi));
		assertEquals(View.GONE, visibility(R.id.linear_dianchixinxi));
	}

	@Test
	public void theMapsLocationSourceGetsTheSystemsFixes() {
		// The fix reaches the main screen's fields through the system location service.
		locationFix(main);
		assertEquals(30.5, main.mLatitude, 0);
		assertEquals(114.25, main.mLongitude, 0);
	}

	@Test
	public void confirmedNavigationPlansTheRouteOpensTheNavigatorAndSpeaksItsPrompts() {
		saveLostPackAt("30.5", "114.25");
		network(true);
		click(R.id.btn_map_navi);
		assertEquals(List.of("您确定进入导航吗？"), showingDialogs());
		// Here the positive button is 否, so it closes the dialog and starts nothing.
		closeShownDialog(); // 否
		assertEquals(List.of(), showingDialogs());
		assertNull(shadowOf(main).getNextStartedActivity());

		click(R.id.btn_map_navi);
		// The negative button carries 是 and confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 是
		idle();
		Intent navi = shadowOf(main).getNextStartedActivity();
		assertEquals(SimpleNaviActivity.class.getName(), navi.getComponent().getClassName());
		SimpleNaviActivity navigator = Robolectric.buildActivity(SimpleNaviActivity.class, navi).setup().get();

		// The navigation engine hands its spoken prompts to the listeners, TTSController among them.
		TTSController.getInstance(navigator).onGetNavigationText(1, "前方路口右转");
		// getInstance returns the one process-wide instance, and its mTts is set only by
		// startSpeaking, so the spoken prompt shows that confirming navigation started speech.
		TextToSpeech tts = ReflectionHelpers.getField(TTSController.getInstance(navigator), "mTts");
		assertEquals("前方路口右转", shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void navigationNeedsANetworkAndASavedPlace() {
		// Without a saved place the button shows neither a dialog nor a toast.
		click(R.id.btn_map_navi);
		assertEquals(List.of(), showingDialogs());
		assertNull(ShadowToast.getTextOfLatestToast());

		saveLostPackAt("30.5", "114.25");
		network(false);
		// With a place saved but no network, only the network toast appears.
		click(R.id.btn_map_navi);
		assertEquals("当前网络未连接，请连接网络", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), showingDialogs());
	}
}
