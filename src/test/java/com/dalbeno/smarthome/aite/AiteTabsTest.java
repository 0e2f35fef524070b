package com.dalbeno.smarthome.aite;

import static com.dalbeno.smarthome.aite.AiteTestSupport.frame;
import static com.dalbeno.smarthome.aite.AiteTestSupport.freshStart;
import static com.dalbeno.smarthome.aite.AiteTestSupport.saveAiteSettings;
import static com.dalbeno.smarthome.aite.AiteTestSupport.settle;
import static com.dalbeno.smarthome.aite.AiteTestSupport.startedGateway;
import static com.dalbeno.smarthome.aite.AiteTestSupport.startMainLoggedIn;
import static com.dalbeno.smarthome.aite.AiteTestSupport.waitFor;
import static com.dalbeno.smarthome.aite.AiteTestSupport.wifiConnected;
import static com.dalbeno.smarthome.tabs.TabScreens.idle;
import static com.dalbeno.smarthome.tabs.TabScreens.open;
import static com.dalbeno.smarthome.tabs.TabScreens.start;
import static com.dalbeno.smarthome.tabs.TabScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.belretec.lib.bean.NLDevice;
import com.belretec.lib.data.NLGlobalData;
import com.belretec.lib.main.NLConnection;
import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.activitys.BsActivity;
import com.dalbeno.smarthome.activitys.ChangJingActivity;
import com.dalbeno.smarthome.activitys.ChuangLianActivity;
import com.dalbeno.smarthome.activitys.DengGuangActivity;
import com.dalbeno.smarthome.activitys.DiNuanActivity;
import com.dalbeno.smarthome.activitys.KaiGuanActivity;
import com.dalbeno.smarthome.activitys.KongTiaoActivity;
import com.dalbeno.smarthome.activitys.MainTest;
import com.dalbeno.smarthome.activitys.RegisterActivity;
import com.dalbeno.smarthome.data.HoneyTag;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import stubs.AiteGateway;

/** The Aite path of the tabs: each tab lists and drives the gateway's devices, as MainTest opens it. */
@RunWith(RobolectricTestRunner.class)
public class AiteTabsTest {
	private static AiteGateway gw;

	@BeforeClass
	public static void startGateway() throws Exception {
		gw = startedGateway(AiteGateway.DEFAULT_KEY_STORE);
	}

	@AfterClass
	public static void stopGateway() {
		gw.stop();
	}

	@Before
	public void setUp() {
		freshStart();
		wifiConnected();
		saveAiteSettings(gw);
		for (AiteGateway.Device d : gw.devices) {
			d.status[0] = 0; // off at the gateway, whatever an earlier test left on
		}
	}

	@After
	public void tearDown() {
		HoneyTag.hasAite = false; // MainTest set it from this test's prefs
	}

	/**
	 * The lights tab lists the gateway's lights; on/off, dimming and all-on/all-off reach it and the update
	 * shows. 开/关 follow the picked light's own state, and a brightness above 127 reads back as it is.
	 */
	@Test
	public void lights() {
		DengGuangActivity tab = open(startMainLoggedIn(gw), R.string.control_dengguang, DengGuangActivity.class);
		CheckBox state = (CheckBox) tab.findViewById(R.id.cbState);
		assertEquals("客厅吊灯", text(tab, R.id.tvDevice));
		click(tab, R.id.tvDevice);
		assertEquals(Arrays.asList("客厅吊灯", "客厅筒灯", "卧室灯带"), popupNames());
		pick("客厅吊灯");

		click(tab, R.id.open);
		waitStatus(0x0101, 1);
		waitFor("the light shown on", () -> state.isChecked());
		click(tab, R.id.tvDevice);
		pick("卧室灯带"); // off: its 开 goes out although 开 was the last command
		click(tab, R.id.open);
		waitStatus(0x0103, 1, 60);
		SeekBar dimmer = (SeekBar) tab.findViewById(R.id.skLiangDu);
		dimmer.setProgress(200);
		tab.onStopTrackingTouch(dimmer);
		waitStatus(0x0103, 1, 200);
		assertEquals("brightness read back", 200, dimmer.getProgress());
		click(tab, R.id.tvDevice);
		pick("客厅吊灯");
		click(tab, R.id.close);
		waitStatus(0x0101, 0);
		waitFor("the light shown off", () -> !state.isChecked());

		click(tab, R.id.tvDevice);
		pick("客厅筒灯");
		dimmer.setProgress(80);
		tab.onStopTrackingTouch(dimmer); // the finger leaves the slider
		waitStatus(0x0102, 1, 80);
		waitFor("the dimmed light shown on", () -> state.isChecked() && dimmer.getProgress() == 80);

		click(tab, R.id.closeAll);
		waitStatus(0x0101, 0);
		waitStatus(0x0102, 0, 80);
		waitStatus(0x0103, 0, 200);
		waitFor("all off shown", () -> !state.isChecked());
		click(tab, R.id.openAll);
		waitStatus(0x0101, 1);
		waitStatus(0x0103, 1, 200);
		waitFor("all on shown", () -> state.isChecked());
	}

	/** Air conditioning: on/off, mode, fan and the set temperature reach the gateway, for each AC picked. */
	@Test
	public void airConditioning() {
		KongTiaoActivity tab = open(startMainLoggedIn(gw), R.string.control_kongtiao, KongTiaoActivity.class);
		CheckBox state = (CheckBox) tab.findViewById(R.id.cbState);
		assertEquals("客厅空调", text(tab, R.id.tvDevice));

		click(tab, R.id.open); // mode 3 (制冷) and fan 3 are the screen's defaults, 27 degrees
		waitStatus(0x0301, 1, 0x01, 0x03, 28, 27);
		waitFor("on and the room temperature shown", () -> state.isChecked() && "28".equals(text(tab, R.id.tvCurrent)));
		assertEquals("the set temperature on the bar", 27 - 16, ((SeekBar) tab.findViewById(R.id.skWenDu)).getProgress());
		click(tab, R.id.tvDevice);
		pick("卧室空调"); // off: its 开 goes out although 开 was the last command
		click(tab, R.id.open);
		waitStatus(0x0302, 1, 0x01, 0x03, 26, 27);
		click(tab, R.id.mode_zhire);
		waitStatus(0x0302, 1, 0x02, 0x03, 26, 27);
		click(tab, R.id.fengsu_disu);
		waitStatus(0x0302, 1, 0x02, 0x01, 26, 27);
		SeekBar temperature = (SeekBar) tab.findViewById(R.id.skWenDu);
		temperature.setProgress(24 - 16);
		tab.onStopTrackingTouch(temperature);
		waitStatus(0x0302, 1, 0x02, 0x01, 26, 24);
		click(tab, R.id.close);
		waitStatus(0x0302, 0, 0x02, 0x01, 26, 16);
		waitFor("off shown", () -> !state.isChecked());
		click(tab, R.id.tvDevice);
		pick("客厅空调");
		click(tab, R.id.close);
		waitStatus(0x0301, 0, 0x02, 0x01, 28, 16);
	}

	/**
	 * Curtains: open, stop and close for a curtain (type 3) and an on/off/stop device (0x0B); a command
	 * equal to the last one sent still goes to a curtain picked in another state.
	 */
	@Test
	public void curtains() {
		gw.device(0x0202).status[0] = 1; // 卧室纱帘 is open at the gateway
		ChuangLianActivity tab = open(startMainLoggedIn(gw), R.string.control_chuanglian, ChuangLianActivity.class);
		CheckBox state = (CheckBox) tab.findViewById(R.id.cbState);
		click(tab, R.id.tvDevice);
		assertEquals(Arrays.asList("客厅窗帘", "卧室纱帘"), popupNames());
		pick("客厅窗帘");

		click(tab, R.id.open);
		waitStatus(0x0201, 1);
		waitFor("客厅窗帘 shown open", () -> state.isChecked());
		click(tab, R.id.stop);
		waitStatus(0x0201, 2);
		click(tab, R.id.close);
		waitStatus(0x0201, 0);
		waitFor("客厅窗帘 shown closed", () -> !state.isChecked());

		click(tab, R.id.tvDevice);
		pick("卧室纱帘"); // open: its 关 goes out although 关 was the last command
		assertEquals("卧室纱帘", text(tab, R.id.tvDevice));
		click(tab, R.id.close);
		waitStatus(0x0202, 0);
		waitFor("卧室纱帘 shown closed", () -> !state.isChecked());
		click(tab, R.id.open);
		waitStatus(0x0202, 1);
		waitFor("卧室纱帘 shown open", () -> state.isChecked());
		click(tab, R.id.stop);
		waitStatus(0x0202, 2);
	}

	/** Floor heating: on/off and the slider's on temperature reach the gateway, for each heating picked. */
	@Test
	public void floorHeating() {
		DiNuanActivity tab = open(startMainLoggedIn(gw), R.string.control_dinuan, DiNuanActivity.class);
		CheckBox state = (CheckBox) tab.findViewById(R.id.cbState);
		assertEquals("卧室地暖", text(tab, R.id.tvDevice));

		click(tab, R.id.open);
		waitStatus(0x0401, 1, 18, 27);
		waitFor("on and the room temperature shown", () -> state.isChecked() && "18".equals(text(tab, R.id.tvCurrent)));
		assertEquals("the set temperature on the bar", 27 - 16, ((SeekBar) tab.findViewById(R.id.skWenDu)).getProgress());
		click(tab, R.id.tvDevice);
		pick("客厅地暖"); // off: its 开 goes out although 开 was the last command
		click(tab, R.id.open);
		waitStatus(0x0402, 1, 19, 27);
		SeekBar temperature = (SeekBar) tab.findViewById(R.id.skWenDu);
		temperature.setProgress(22 - 16);
		tab.onStopTrackingTouch(temperature); // on: the on temperature
		waitStatus(0x0402, 1, 19, 22);
		click(tab, R.id.close);
		waitStatus(0x0402, 0, 19, 16);
		waitFor("off shown", () -> !state.isChecked());
		click(tab, R.id.tvDevice);
		pick("卧室地暖");
		click(tab, R.id.close);
		waitStatus(0x0401, 0, 18, 16);
	}

	/**
	 * A heating switched off elsewhere shows off; the tab sends nothing back over its set-point, and
	 * 开 turns it on again.
	 */
	@Test
	public void heatingSwitchedOffElsewhereKeepsItsSetPoint() throws Exception {
		DiNuanActivity tab = open(startMainLoggedIn(gw), R.string.control_dinuan, DiNuanActivity.class);
		CheckBox state = (CheckBox) tab.findViewById(R.id.cbState);
		click(tab, R.id.open);
		waitStatus(0x0401, 1, 18, 27);
		waitFor("on shown", () -> state.isChecked());
		int controls = gw.controls.size();

		Thread elsewhere = new Thread(() -> {
			try {
				new NLConnection().sendHeatControl(new byte[] { 4, 1 }, (byte) 0, (byte) 20);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		elsewhere.start();
		elsewhere.join();
		waitStatus(0x0401, 0, 18, 20);
		waitFor("off shown", () -> !state.isChecked());
		settle(500);
		assertEquals(controls + 1, gw.controls.size());
		assertEquals(20, gw.device(0x0401).status()[2]);
		settle(1000); // the switch is cleared a second after a press
		click(tab, R.id.open);
		waitStatus(0x0401, 1, 18, 27);
	}

	/** Switches: on/off of the gateway's on/off devices, from the state each shown device has there. */
	@Test
	public void switches() {
		gw.device(0x0601).status[0] = 1; // both are on at the gateway
		gw.device(0x0602).status[0] = 1;
		KaiGuanActivity tab = open(startMainLoggedIn(gw), R.string.control_kaiguan, KaiGuanActivity.class);
		CheckBox state = (CheckBox) tab.findViewById(R.id.cbState);
		assertEquals("插座开关", text(tab, R.id.tvDevice));

		click(tab, R.id.close);
		waitStatus(0x0601, 0);
		click(tab, R.id.open);
		waitStatus(0x0601, 1);
		waitFor("on shown", () -> state.isChecked());
		click(tab, R.id.close);
		waitStatus(0x0601, 0);
		waitFor("off shown", () -> !state.isChecked());
		click(tab, R.id.tvDevice);
		pick("新风开关"); // on: its 关 goes out although 关 was the last command
		click(tab, R.id.close);
		waitStatus(0x0602, 0);
	}

	/** Background music in Aite mode: power, source, volume and play reach the sound device (type 8). */
	@Test
	public void backgroundMusic() {
		BsActivity tab = open(startMainLoggedIn(gw), R.string.control_backmusic, BsActivity.class);
		assertEquals("背景音乐", text(tab, R.id.tvHostName));

		click(tab, R.id.open);
		waitSound(0, 1);
		click(tab, R.id.src_fm);
		waitSound(1, 1);
		((SeekBar) tab.findViewById(R.id.seekVol)).setProgress(70);
		waitSound(3, 70);
		click(tab, R.id.playbtn); // checked: play
		waitSound(2, 0);
		click(tab, R.id.playbtn); // unchecked: pause
		waitSound(2, 1);
		click(tab, R.id.close);
		waitSound(0, 0);
		byte[] s = gw.device(0x0501).status();
		assertEquals(1, s[1]);
		assertEquals(70, s[3]);
	}

	/** A scene whose name matches a gateway scene is sent to it; offline, the press only starts a login. */
	@Test
	public void scenes() {
		RegisterActivity.initDemo(); // the unlicensed sync: demo quick scenes 离家, 回家回家…, 聚餐
		saveAiteSettings(RuntimeEnvironment.getApplication(), gw.getPort(), AiteGateway.DEFAULT_DEVICE_ID, "wrong");
		int failures = gw.authFailures;
		MainTest main = start();
		waitFor("the refused login", () -> gw.authFailures > failures);
		settle(100);
		assertFalse(AiteNet.online);
		ChangJingActivity tab = open(main, R.string.control_changjing, ChangJingActivity.class);
		GridView quick = (GridView) tab.findViewById(R.id.gvKuaiJie);

		saveAiteSettings(gw); // the right password, as Settings → Host saves it
		int logins = gw.authSuccesses;
		int scenePolls = gw.scenePolls;
		int sceneControls = sceneControls();
		press(quick, "离家");
		waitFor("the login the press starts", () -> AiteNet.online && gw.authSuccesses > logins && gw.scenePolls > scenePolls);
		waitFor("the gateway's scenes in the app", () -> sceneNames().contains("离家"));
		assertEquals(sceneControls, sceneControls());

		gw.device(0x0101).status[0] = 1;
		press(quick, "离家");
		waitFor("scene 离家 at the gateway", () -> "离家".equals(gw.lastScene));
		assertEquals(0, gw.device(0x0101).status()[0]);
		press(quick, "聚餐");
		waitFor("scene 聚餐 at the gateway", () -> "聚餐".equals(gw.lastScene));
		assertEquals(30, gw.device(0x0102).status()[1]);
		press(quick, "回家回家回家回家回家回家回家回家回家"); // the gateway's scene is 回家: no match
		settle(300);
		assertEquals(sceneControls + 2, sceneControls());
	}

	/** Switches and floor heating test their own lists: they still reach a gateway that has no air conditioning. */
	@Test
	public void switchAndHeatingWithoutAirConditioning() {
		List<AiteGateway.Device> acs = Arrays.asList(gw.device(0x0301), gw.device(0x0302));
		int index = gw.devices.indexOf(acs.get(0));
		gw.devices.removeAll(acs);
		try {
			MainTest main = startMainLoggedIn(gw);
			assertTrue(AiteNet.aitenet.acList.isEmpty());
			KaiGuanActivity switches = open(main, R.string.control_kaiguan, KaiGuanActivity.class);
			click(switches, R.id.open);
			waitStatus(0x0601, 1);
			click(switches, R.id.close);
			waitStatus(0x0601, 0);
			DiNuanActivity heating = open(main, R.string.control_dinuan, DiNuanActivity.class);
			click(heating, R.id.open);
			waitStatus(0x0401, 1, 18, 27);
			click(heating, R.id.close);
			waitStatus(0x0401, 0, 18, 16);
		} finally {
			gw.devices.addAll(index, acs);
		}
	}

	// ------------------------------------------------------------------ helpers

	/** A tap on the view (a radio button reports no click listener, so the result is not checked). */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Waits for the device's status at the gateway to start with these values (see waitDevice). */
	private static void waitStatus(int id, int... expected) {
		waitDevice(id, "status " + Arrays.toString(expected), s -> {
			for (int i = 0; i < expected.length; i++) {
				if ((s[i] & 0xff) != expected[i]) {
					return false;
				}
			}
			return true;
		});
	}

	private static void waitSound(int index, int value) {
		waitDevice(0x0501, "status[" + index + "] " + value, s -> (s[index] & 0xff) == value);
	}

	/**
	 * Waits for the device's state at the gateway, then for the app to take the gateway's update:
	 * each tab feeds an update back into its controls (and the next command), so the next tap
	 * waits for it as a user would.
	 */
	private static void waitDevice(int id, String what, Predicate<byte[]> state) {
		String device = String.format("device %04x ", id);
		waitFor(device + what, () -> state.test(gw.device(id).status()), () -> Arrays.toString(gw.device(id).status()));
		waitFor("the update of " + device + "in the app", () -> {
			NLDevice d = NLGlobalData.getDevice((byte) (id >> 8), (byte) id);
			return d != null && Arrays.equals(d.deviceStatus, gw.device(id).status());
		});
		settle(50);
	}

	private static PopupWindow popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no popup", popup);
		assertTrue("popup not shown", popup.isShowing());
		return popup;
	}

	private static List<String> popupNames() {
		ListView list = (ListView) popup().getContentView();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((NLDevice) list.getAdapter().getItem(i)).deviceNameStr);
		}
		return names;
	}

	private static void pick(String name) {
		ListView list = (ListView) popup().getContentView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((NLDevice) list.getAdapter().getItem(i)).deviceNameStr)) {
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
				idle();
				return;
			}
		}
		fail("no row " + name);
	}

	private static void press(GridView grid, String label) {
		frame();
		for (int i = 0; i < grid.getChildCount(); i++) {
			Button button = (Button) grid.getChildAt(i);
			if (label.equals(button.getText().toString())) {
				assertTrue(button.performClick());
				idle();
				return;
			}
		}
		fail("no button " + label + " in the grid (" + grid.getChildCount() + " shown)");
	}

	private static int sceneControls() {
		int n = 0;
		for (byte[] p : gw.controls) {
			if (p[0] == 0x33) {
				n++;
			}
		}
		return n;
	}

	private static List<String> sceneNames() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < NLGlobalData.scenes.size(); i++) {
			names.add(NLGlobalData.scenes.get(i).sceneNameStr);
		}
		return names;
	}
}
