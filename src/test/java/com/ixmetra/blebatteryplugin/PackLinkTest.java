/*
 * Plays a pack over Robolectric's Bluetooth shadows and checks the app's side of the link. It
 * covers the scan and which devices are accepted, the query chain and the 10 s poll, info frames
 * filling the pack panel and raising alarms by their switches, the phone-level commands, and a
 * dropped link. Frame fields are hex read low byte first, so "3003" is 0x0330 = 816. Each test
 * starts with the service bound, the main screen up, the voltage timer and reading reset, the
 * phone at 50 % and the alarm sound's history cleared.
 */
package com.ixmetra.blebatteryplugin;

import static com.ixmetra.blebatteryplugin.AppTestSupport.alarmSound;
import static com.ixmetra.blebatteryplugin.AppTestSupport.battery;
import static com.ixmetra.blebatteryplugin.AppTestSupport.closeShownDialog;
import static com.ixmetra.blebatteryplugin.AppTestSupport.idle;
import static com.ixmetra.blebatteryplugin.AppTestSupport.imageOf;
import static com.ixmetra.blebatteryplugin.AppTestSupport.locationFix;
import static com.ixmetra.blebatteryplugin.AppTestSupport.loggedEvents;
import static com.ixmetra.blebatteryplugin.AppTestSupport.showingDialogs;
import static com.ixmetra.blebatteryplugin.Pack.info;
import static com.ixmetra.blebatteryplugin.Pack.query;
import static com.ixmetra.blebatteryplugin.Pack.reply;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterex.btsmart.BleBatteryDB;
import com.calterex.btsmart.Constans;
import com.ixmetra.blebatteryplugin.view.RoundProgressBar;
import com.ixmetra.blebatteryplugin.view.UpdataVoltage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The pack, played by the test, and the app's side of the link. */
@RunWith(RobolectricTestRunner.class)
public class PackLinkTest {
	private static final String PACK = "00:41:55:00:00:01";
	/**
	 * The pack-low, unstable-adapter and out-of-range dialog texts, matched as whole messages.
	 */
	private static final String PACK_LOW = "充电宝电量过低，请及时充电！";
	private static final String UNSTABLE = "电源适配器不稳定，请注意！";
	private static final String DISTANCE = "充电宝超出距离，请注意！";

	private BatteryPowerActivity main;
	private final Pack pack = new Pack(PACK);

	@Before
	public void start() {
		Pack.phoneReady();
		main = Robolectric.buildActivity(BatteryPowerActivity.class).setup().get();
		// The ring's refresh timer and last reading belong to the process, as if it had just started.
		UpdataVoltage.getInstance(main).stopTimer();
		UpdataVoltage.data_ = 0;
		// Level 50 keeps the phone clear of the levels at which the discharge test sees e1 (20)
		// and e2 (96) sent.
		phoneAt(50);
		// The sound pool outlives each test, so plays left from earlier tests are cleared.
		alarmSound().clearPlayed();
	}

	private void phoneAt(int level) {
		// Not charging; temperature 300 is 30.0 °C in the broadcast's tenths of a degree.
		main.sendBroadcast(battery(level, false, 300));
		idle();
	}

	private void connect() {
		pack.advertise();
		pack.acceptConnection();
	}

	private void idleFor(int seconds) {
		// Advances the main looper's clock, running each task that falls due within the span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private void settings(String key, boolean on) {
		main.getSharedPreferences("battery_set", Context.MODE_PRIVATE).edit().putBoolean(key, on).commit();
	}

	private List<String> scanStates() {
		List<String> states = new ArrayList<String>();
		// Collects the IS_SCAN_STATE value of each scan-state broadcast in the order sent.
		for (Intent intent : shadowOf(main.getApplication()).getBroadcastIntents()) {
			if (Constans.BLE_STATE_ACTION_SCAN.equals(intent.getAction())) {
				states.add(intent.getStringExtra(Constans.IS_SCAN_STATE));
			}
		}
		return states;
	}

	@Test
	public void scanAcceptsAndRemembersTheFirstPackAndReportsItsState() {
		assertTrue(Pack.scanning());
		// Twenty seconds with no pack end the scan with state NO, and a new scan begins.
		idleFor(20);
		assertEquals(List.of("NO"), scanStates());
		assertTrue("the scan restarts", Pack.scanning());

		Pack other = new Pack("00:41:56:00:00:01");
		// The 00:41:56 device is not connected, while the 00:41:55 pack that follows is connected
		// at once and stored.
		other.advertise();
		assertFalse(other.connectedTo());

		pack.advertise();
		assertTrue(pack.connectedTo());
		assertEquals(1, new BleBatteryDB(main).select(PACK));
		assertEquals(0, new BleBatteryDB(main).select(other.device.getAddress()));
		assertEquals(List.of("NO", "YES"), scanStates());
		assertFalse("connecting stops the scan", Pack.scanning());
	}

	@Test
	public void aRememberedPackIsAcceptedWithoutAsking() {
		new BleBatteryDB(main).insert("pack", "00:41:55:00:00:07");
		new BleBatteryDB(main).insert("pack", PACK);
		// With this address among the remembered packs, its advert connects without a dialog.
		pack.advertise();
		assertTrue(pack.connectedTo());
		assertEquals(List.of(), showingDialogs());
	}

	@Test
	public void anUnknownPackAsksAndOnlyYesConnects() {
		new BleBatteryDB(main).insert("pack", "00:41:55:00:00:07");
		pack.advertise();
		// With another pack remembered, an unknown pack brings a question dialog whose positive
		// button is 否.
		assertTrue(showingDialogs().get(0).endsWith("您是否要连接该设备？"));
		closeShownDialog(); // 否
		assertFalse(pack.connectedTo());
		assertEquals(0, new BleBatteryDB(main).select(PACK));

		pack.advertise();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// 是 is the neutral button, and pressing it connects the pack and stores its address.
		assertEquals("是", ask.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(pack.connectedTo());
		assertEquals(1, new BleBatteryDB(main).select(PACK));

		// Status 133 with STATE_DISCONNECTED drops the link, and a pack seen afterwards must be
		// asked about afresh.
		shadowOf(pack.device).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
		idle();
		Pack later = new Pack("00:41:55:00:00:0C");
		later.advertise();
		assertEquals("a later unknown pack is asked about again", 1, showingDialogs().size());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(later.connectedTo());
	}

	@Test
	public void yesConnectsTheAskedPackEvenAfterAnotherWasAccepted() {
		Pack known = new Pack("00:41:55:00:00:07");
		new BleBatteryDB(main).insert("pack", known.device.getAddress());
		// The unknown pack's dialog stays open while the remembered pack connects; 是 must still
		// connect the pack it asked about.
		pack.advertise();
		known.advertise();
		assertTrue(known.connectedTo());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue("the pack answered 是 is connected", pack.connectedTo());
	}

	@Test
	public void connectionTurnsNotificationsOnAndAsksModelCapacityAndCounts() {
		connect();
		// On connection the app writes ENABLE_NOTIFICATION_VALUE to the upside descriptor and
		// sends query 02 as its first write.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
				pack.upside.getDescriptor(Pack.CLIENT_CONFIG).getValue());
		assertEquals(query("02"), pack.lastWritten());
		assertEquals(List.of("启动应用", "蓝牙连接成功"), loggedEvents(main));

		// Each reply brings the next query: 02 model, 03 capacity, e3 charge count, then e4. The
		// count "1200" is 0x0012 = 18.
		pack.send(reply("02", "00", "4b3130"));
		assertEquals("产品型号：K10", text(R.id.tv_xchanpinxinghao));
		assertEquals(query("03"), pack.lastWritten());
		pack.send(reply("03", "00", "353030306d4168"));
		assertEquals("电源容量：5000mAh", text(R.id.tv_xdianyuanrongliang));
		assertEquals(query("e3"), pack.lastWritten());
		pack.send(reply("e3", "00", "1200"));
		assertEquals("充电次数：18", text(R.id.tv_xchongdiancishu));
		assertEquals(query("e4"), pack.lastWritten());
	}

	@Test
	public void withoutAnInfoFrameIn5sTheLinkDropsAndTheScanStartsAgain() {
		connect();
		assertFalse(Pack.scanning());
		// Five seconds with no info frame after connecting close the GATT link and restart the
		// scan.
		idleFor(5);
		assertTrue(pack.peripheral.isClosed());
		assertTrue(Pack.scanning());
	}

	@Test
	public void infoFramesFillThePackPanel() {
		connect();
		// RSSI "4a00" is 0x004a = 74, broadcast as -74 and shown next to its raw hex.
		pack.send(info("3003", "0000", "0000", "4a00"));
		Intent alerts = shadowOf(main.getApplication()).getBroadcastIntents().stream()
				.filter(intent -> "Alerts".equals(intent.getAction())).findFirst().get();
		assertEquals(-74, alerts.getIntExtra("rssi", 0));
		assertEquals("RSSI：-74\t\t\t4a00", text(R.id.tv_xrssi));
		assertEquals("电池电压：3.75V", text(R.id.tv_xdianchidianya));
		assertEquals("电池正常", text(R.id.tv_chongdianbaozhuangtai));
		assertEquals(R.drawable.meiyouchongdian, imageOf((ImageView) main.findViewById(R.id.iv_xchongdianchatouhei)));
		assertEquals(R.drawable.whitebluetooth, imageOf((ImageView) main.findViewById(R.id.iv_bluetooth_state_Black)));
		assertEquals("充电宝信息", text(R.id.btn_powerinformation));
		assertEquals(View.VISIBLE, main.findViewById(R.id.linearlayout_chongdianbaoxinxi).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.il_jia_zai_chong_dian_bao_chong_dian_huan).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.linear_dianchixinxi).getVisibility());

		RoundProgressBar ring = main.findViewById(R.id.iv_xchongdianhuan);
		// The ring's value is set from a timer thread, so the test idles for up to 3 s of real
		// time until the text shows 816.
		long until = System.currentTimeMillis() + 3000;
		while (!"816".equals(text(R.id.tv_xchongdianbaoxinxi)) && System.currentTimeMillis() < until) {
			idle(); // the ring is refreshed from a timer thread
		}
		assertEquals("816", text(R.id.tv_xchongdianbaoxinxi));
		// For voltage 816 the ring shows 65 % in green_light.
		assertEquals(65, (int) ReflectionHelpers.getField(ring, "progress"));
		assertEquals(main.getColor(R.color.green_light), (int) ReflectionHelpers.getField(ring, "roundProgressColor"));

		// AIO1 "0003" is 0x0300 = 768, shown as charging with the charge icon and an animated
		// overlay.
		pack.send(info("3003", "0003", "0000", "4a00"));
		assertEquals("充电中", text(R.id.tv_chongdianbaozhuangtai));
		assertEquals(R.drawable.chongdiantubiaolv, imageOf((ImageView) main.findViewById(R.id.iv_xchongdianchatouhei)));
		assertNotNull(main.findViewById(R.id.iv_xchongdianhuanjianbian).getAnimation());
		// AIO2 "2003" is 0x0320 = 800, shown as charging an external device.
		pack.send(info("3003", "0000", "2003", "4a00"));
		assertEquals("对外部设备充电中", text(R.id.tv_chongdianbaozhuangtai));

		// Ten seconds after the first info frame the poll writes query 04, and the address in the
		// reply is stored in the pack table.
		idleFor(10);
		assertEquals("every 10 s the app asks the pack's address", query("04"), pack.lastWritten());
		pack.send(reply("04", "00", "004155000001"));
		assertEquals(1, new BleBatteryDB(main).select("004155000001"));
	}

	@Test
	public void infoFramesKeepOnePollEvery10s() {
		connect();
		pack.send(info("3003", "0000", "0000", "4a00"));
		idleFor(5);
		pack.send(info("3003", "0000", "0000", "4a00"));
		// The frames come at 0 s and 5 s, and the poll fires at 10 s, so at 12 s query 04 is the
		// last write.
		idleFor(7);
		assertEquals(query("04"), pack.lastWritten());
		pack.send(reply("02", "00", "4b3130"));
		// At 17 s, a timer started by the 5 s frame would have written 04 again at 15 s, replacing
		// the query 03 that reply 02 caused.
		idleFor(5);
		assertEquals("the second frame starts no poll of its own", query("03"), pack.lastWritten());
	}

	@Test
	public void packAlarmsShowDialogAndSoundByTheirSwitches() {
		connect();
		pack.send(info("0002", "0000", "0000", "4a00")); // 512: unsafe and low
		// With no switch turned off, voltage 512 shows the warning and pack-low dialogs, plus the
		// distance dialog for RSSI -74, and plays the alarm.
		assertEquals(List.of("警告", PACK_LOW, DISTANCE), showingDialogs());
		assertTrue(alarmSound().wasResourcePlayed(R.raw.welcome));
		pack.send(info("3003", "4003", "0000", "4a00")); // AIO1 832: adapter unstable
		assertTrue(showingDialogs().contains(UNSTABLE));
	}

	@Test
	public void packAlarmsSwitchedOffStaySilent() {
		// With the three switches off, even a low voltage with an unstable adapter gives no dialog
		// and no sound.
		settings("isAnQuan", false);
		settings("isVibration", false);
		settings("isDistance", false);
		connect();
		pack.send(info("0002", "4003", "0000", "4a00"));
		assertEquals(List.of(), showingDialogs());
		assertFalse(alarmSound().wasResourcePlayed(R.raw.welcome));
	}

	@Test
	public void voltageAlarmsStartJustPastTheirLimits() {
		// The distance switch is off so that only the voltage dialogs show.
		settings("isDistance", false);
		connect();
		pack.send(info("3802", "0000", "0000", "4a00")); // 568
		assertFalse(showingDialogs().contains("警告"));
		pack.send(info("3702", "0000", "0000", "4a00")); // 567
		// So 警告 needs the voltage at 567 or below.
		assertTrue(showingDialogs().contains("警告"));
	}

	@Test
	public void packLowStartsBelowTheSecondVoltageStep() {
		settings("isDistance", false);
		connect();
		pack.send(info("db02", "0000", "0000", "4a00")); // 731
		assertEquals(List.of(), showingDialogs());
		pack.send(info("da02", "0000", "0000", "4a00")); // 730
		// Pack-low needs the voltage at 730 or below, one under the 731 that stays quiet.
		assertEquals(List.of(PACK_LOW), showingDialogs());
	}

	@Test
	public void adapterInputsAreJudgedAtTheirRangeEdges() {
		settings("isDistance", false);
		connect();
		// AIO1 edges, read low byte first: 829 abnormal, 828 and 706 normal, 705 abnormal, so 706
		// to 828 counts as normal.
		String[][] aio1 = { { "3d03", "异常" }, { "3c03", "正常" }, { "c202", "正常" }, { "c102", "异常" } };
		for (String[] edge : aio1) {
			pack.send(info("3003", edge[0], "0000", "4a00"));
			assertEquals("AIO1 " + edge[0], "蓝牙充电宝状态：" + edge[1], text(R.id.tv_xlanyachongdianbaozhuangtai));
		}
		// AIO2 edges: 850 abnormal, 849 and 758 normal, 757 abnormal, then 320 abnormal and 319
		// normal again below.
		String[][] aio2 = { { "5203", "异常" }, { "5103", "正常" }, { "f602", "正常" }, { "f502", "异常" },
				{ "4001", "异常" }, { "3f01", "正常" } };
		for (String[] edge : aio2) {
			pack.send(info("3003", "0000", edge[0], "4a00"));
			assertEquals("AIO2 " + edge[0], "蓝牙充电宝状态：" + edge[1], text(R.id.tv_xlanyachongdianbaozhuangtai));
		}
	}

	@Test
	public void phoneLevelStartsAndStopsThePacksDischarge() {
		// At level 21 the first write after connecting is still the model query 02, not a
		// discharge command.
		phoneAt(21);
		connect();
		assertEquals(query("02"), pack.lastWritten());
		pack.send(info("3003", "0000", "0000", "4a00"));

		phoneAt(20);
		// Each level is judged at the next 10 s poll: 20 gives e1, 95 the usual 04, and 96 gives
		// e2.
		idleFor(10);
		assertEquals(query("e1"), pack.lastWritten());
		phoneAt(95);
		idleFor(10);
		assertEquals(query("04"), pack.lastWritten());
		phoneAt(96);
		idleFor(10);
		assertEquals(query("e2"), pack.lastWritten());
	}

	@Test
	public void commandFramesAreWrittenBackUnchanged() {
		connect();
		String command = "f50100070000123407f5";
		// A frame of message type 01 from the pack is echoed back byte for byte.
		pack.send(command);
		assertEquals(command, pack.lastWritten());
	}

	@Test
	public void companyNamesAreJoinedOverSeveralFrames() {
		connect();
		// Follow-on flag 01 holds a payload, and the next frame with flag 00 completes the name,
		// for types 01 and 05 alike.
		pack.send(reply("01", "01", "4b6dd58b"));
		pack.send(reply("01", "00", "6c51f853"));
		assertEquals("公司名称：测试公司", text(R.id.tv_xgongsimingcheng));
		pack.send(reply("05", "01", "5061636b20"));
		pack.send(reply("05", "00", "4c7464"));
		assertEquals("公司名称：Pack Ltd", text(R.id.tv_xgongsimingcheng));
		// A one-byte payload for type 01 gives the conversion-error text instead of a name.
		pack.send(reply("01", "00", "41"));
		assertEquals("公司名称：内容转换错误", text(R.id.tv_xgongsimingcheng));
	}

	@Test
	public void aLostPackAlarmsAndShowsWhereItWas() {
		// The app saves this fix as the lost pack's place.
		locationFix(main);
		connect();
		pack.send(info("3003", "0000", "0000", "4a00"));
		// One info frame at RSSI -74 counts once in mRssiCiShu and shows the distance dialog. The
		// dialog is closed and the sound history cleared, so only the offline alarm counts later.
		assertEquals(1, main.mRssiCiShu);
		closeShownDialog();
		alarmSound().clearPlayed();

		// The status 133 drop is logged as a failed link, and scanning resumes at once.
		shadowOf(pack.device).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
		idle();
		assertEquals(List.of("启动应用", "蓝牙连接成功", "蓝牙连接失败"), loggedEvents(main));
		assertTrue(Pack.scanning());
		// Ten seconds without reconnecting bring the offline dialog and the sound, switch to the
		// map, reset mRssiCiShu to 0 and save the fix as text.
		idleFor(10);
		assertEquals(List.of("充电宝已脱机！"), showingDialogs());
		assertTrue(alarmSound().wasResourcePlayed(R.raw.welcome));
		assertEquals(View.VISIBLE, main.findViewById(R.id.linear_map).getVisibility());
		assertEquals("地图信息", ((Button) main.findViewById(R.id.btn_powerinformation)).getText().toString());
		assertEquals(0, main.mRssiCiShu);
		assertEquals("30.5", main.getSharedPreferences("map", Context.MODE_PRIVATE).getString("mLatitude", null));
		assertEquals("114.25", main.getSharedPreferences("map", Context.MODE_PRIVATE).getString("mLongitude", null));
	}

	@Test
	public void aLostPackStaysQuietWithTheDistanceSwitchOffOrOnReconnect() {
		settings("isDistance", false);
		connect();
		// With the distance switch off, a drop stays silent after 10 s.
		shadowOf(pack.device).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
		idleFor(10);
		assertEquals(List.of(), showingDialogs());

		settings("isDistance", true);
		connect();
		shadowOf(pack.device).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
		idle();
		// Reconnecting within the 10 s stops the offline alarm and leaves the map hidden.
		connect();
		idleFor(10);
		assertEquals(List.of(), showingDialogs());
		assertEquals(View.GONE, main.findViewById(R.id.linear_map).getVisibility());
	}
}
