package com.dalbeno.smarthome.main;

import static com.dalbeno.smarthome.tabs.TabScreens.idle;
import static com.dalbeno.smarthome.tabs.TabScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.activitys.AreaActivity;
import com.dalbeno.smarthome.activitys.ChangJingActivity;
import com.dalbeno.smarthome.activitys.MainTest;
import com.dalbeno.smarthome.activitys.SheZhiActivity;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.tabs.TabScreens;
import com.dalbeno.smarthome.util.DataStorageUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The start and the main screen: MainTest started as the launcher, its tab list, the
 * top buttons and the broadcasts it listens to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MainScreenTest {
	/** The eleven tabs of MainTest.init when nothing is stored (the video tab follows hasMonitor, off), in its order. */
	private static final List<String> ALL_TABS = Arrays.asList("场景控制", "区域控制", "灯光控制",
			"空调控制", "地暖控制", "窗帘控制", "开关控制", "影音控制", "安防控制", "背景音乐",
			"系统设置");

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// A fresh process: no widgets in memory, no demo, screen on.
		TabScreens.freshStart();
		HoneyTag.demoSync = false;
		HoneyHost.isLock = false;
		MainActivityGroup.onAuto = false;
	}

	private static ListView tabs(Activity main) {
		return (ListView) main.findViewById(R.id.lvControls);
	}

	/** The row ControlAdapter draws for a tab: [name, description]. */
	private static TextView[] row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return new TextView[] { (TextView) row.findViewById(R.id.tv1),
				(TextView) row.findViewById(R.id.tv2) };
	}

	private static List<String> tabNames(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(row(list, i)[0].getText().toString());
		}
		return names;
	}

	private static void tapTab(ListView list, int position) {
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
		idle();
	}

	private static void click(Activity main, int id) {
		main.findViewById(id).performClick();
		idle();
	}

	private static ViewAnimator content(Activity main) {
		return (ViewAnimator) main.findViewById(R.id.layout_content2);
	}

	private static Activity shownChild(MainTest main) {
		Activity child = main.getLocalActivityManager().getCurrentActivity();
		assertSame(child.getWindow().getDecorView(), content(main).getCurrentView());
		return child;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	// First start, nothing stored: eleven tabs with names and descriptions, first tab shown.
	@Test
	public void firstStartListsElevenTabsAndShowsTheFirst() {
		MainTest main = start();
		ListView list = tabs(main);

		assertEquals(ALL_TABS, tabNames(list));
		assertEquals("快捷场景与区域场景", row(list, 0)[1].getText().toString());
		assertEquals("注册、主机与其他", row(list, 10)[1].getText().toString());
		// The first tab is the selected one, drawn in the selected colour.
		assertEquals(main.getResources().getColor(R.color.control_name_sel),
				row(list, 0)[0].getCurrentTextColor());
		assertTrue(list.getChildAt(0).isShown());
		assertTrue(shownChild(main) instanceof ChangJingActivity);
	}

	// Another tab shows its child; the selected tab again changes nothing.
	@Test
	public void tappingTabsSwitchesChildAndSelectedTabIsIgnored() {
		MainTest main = start();
		ListView list = tabs(main);
		Activity first = shownChild(main);

		tapTab(list, 1);
		Activity area = shownChild(main);
		assertTrue(area instanceof AreaActivity);
		assertEquals(2, content(main).getChildCount());
		assertEquals(Color.WHITE, row(list, 0)[0].getCurrentTextColor());

		tapTab(list, 1);
		assertSame(area, shownChild(main));
		assertEquals(2, content(main).getChildCount());

		// Back to the first tab: its running child and view are reused.
		tapTab(list, 0);
		assertSame(first, shownChild(main));
		assertEquals(2, content(main).getChildCount());
	}

	// Skin: the grid of ten opens, a choice sets the background and is stored, and restored.
	@Test
	public void skinChoiceSetsBackgroundAndIsRestoredOnNextStart() {
		MainTest main = start();
		click(main, R.id.btnHuanFu);
		PopupWindow window = shadowOf(app).getLatestPopupWindow();
		assertTrue(window.isShowing());
		GridView grid = (GridView) window.getContentView();
		assertEquals(10, grid.getChildCount());

		grid.getChildAt(4).performClick();
		idle();
		assertFalse(window.isShowing());
		assertEquals(String.valueOf(R.drawable.skin_5),
				DataStorageUtils.getString(app, "config", "skindid", ""));
		assertSkin(main, R.drawable.skin_5);

		MainTest next = start();
		assertSkin(next, R.drawable.skin_5);
	}

	private static void assertSkin(Activity main, int skinId) {
		Drawable background = main.findViewById(R.id.bg_main).getBackground();
		assertSame(main.getResources().getDrawable(skinId).getConstantState(),
				background.getConstantState());
	}

	// Energy: the popup shows the figures and the total, refreshed by the broadcast; OK closes.
	@Test
	public void energyPopupShowsFiguresAndFollowsBroadcast() {
		DataStorageUtils.saveString(app, "config", "allenergy", "60");
		DataStorageUtils.saveString(app, "config", "lightenergy", "100");
		DataStorageUtils.saveString(app, "config", "acenergy", "1500");
		DataStorageUtils.saveString(app, "config", "data",
				"[{\"type\":1,\"id\":3,\"name\":\"客厅灯\",\"energy\":60}]");
		MainTest main = start();

		click(main, R.id.btnNengHao);
		PopupWindow window = shadowOf(app).getLatestPopupWindow();
		assertTrue(window.isShowing());
		View panel = window.getContentView();
		assertEquals("灯光100瓦", text(panel, R.id.tvDengGuang));
		assertEquals("空调1500瓦", text(panel, R.id.tvKongTiao));
		assertEquals("地暖0瓦", text(panel, R.id.tvDiNuan));
		assertEquals("当前能耗:0瓦", text(panel, R.id.tvcurlab));

		// What a tab does when a light goes on.
		HoneyWidget light = HoneyHost.getWidgets().get(0);
		light.setState(1);
		MainActivityGroup.mNengHao_DengGuang = HoneyWidget.countOpenEnergy(1,
				HoneyHost.getWidgets());
		app.sendBroadcast(new Intent(MainTest.ACTION_NENGHAO_CHANGE));
		idle();
		assertEquals("灯光60瓦", text(panel, R.id.tvDengGuang));
		assertEquals("当前能耗:60瓦", text(panel, R.id.tvcurlab));

		panel.findViewById(R.id.btnOk).performClick();
		idle();
		assertFalse(window.isShowing());
	}

	// 4b. After a restart no widgets are loaded until a sync: the popup opens with the stored figures.
	@Test
	public void energyPopupOpensBeforeAnyWidgetIsLoaded() {
		DataStorageUtils.saveString(app, "config", "allenergy", "60");
		DataStorageUtils.saveString(app, "config", "lightenergy", "100");
		MainTest main = start();

		click(main, R.id.btnNengHao);
		PopupWindow window = shadowOf(app).getLatestPopupWindow();
		assertTrue(window.isShowing());
		assertEquals("灯光100瓦", text(window.getContentView(), R.id.tvDengGuang));
		assertEquals("当前能耗:0瓦", text(window.getContentView(), R.id.tvcurlab));
	}

	// Sync unlicensed: the demo widgets load and the tabs are rebuilt from their types.
	@Test
	public void syncUnlicensedLoadsDemoAndRebuildsTabs() {
		MainTest main = start();
		assertFalse(HoneyTag.isActive);
		assertNull(HoneyHost.getWidgets());

		click(main, R.id.btnSync);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		assertNotNull(HoneyHost.getWidgets());
		assertFalse(HoneyHost.getWidgets().isEmpty());
		// flushButton's order (the demo has every type): 影音 now comes right after 空调; hasMonitor off.
		assertEquals(Arrays.asList("场景控制", "区域控制", "灯光控制", "空调控制", "影音控制", "窗帘控制",
				"地暖控制", "开关控制", "安防控制", "背景音乐", "系统设置"), tabNames(tabs(main)));
		assertFalse(progress.isShowing());
	}

	// Home / away: no Wi-Fi shows the network dialog; with Wi-Fi the licence gate stops it.
	@Test
	public void homeAndAwayNeedWifiAndStopAtLicenceGate() throws Exception {
		DatagramSocket host = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		try {
			DataStorageUtils.saveString(app, "config", "host",
					"[{\"host\":\"127.0.0.1\",\"webport\":80,\"udpport\":" + host.getLocalPort()
							+ ",\"username\":\"admin\",\"password\":\"admin\"}]");
			MainTest main = start();

			click(main, R.id.btnHome);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals("网络设置提示", shadowOf(dialog).getTitle().toString());
			dialog.dismiss();

			ConnectivityManager connectivity = (ConnectivityManager) app
					.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
			shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
							ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			idle();
			assertTrue(((SmartHomeApplication) main.getApplication()).networkState);

			click(main, R.id.btnGoout);
			click(main, R.id.btnHome);
			assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
			// Unlicensed, HoneyHost.sendUdp sends no scenario to the host (the first tab's own
			// login, sent on start, may arrive: it is not what is checked here).
			assertFalse(HoneyTag.isActive);
			host.setSoTimeout(500);
			try {
				while (true) {
					DatagramPacket packet = new DatagramPacket(new byte[512], 512);
					host.receive(packet);
					String received = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
					assertFalse(received, received.contains("scenario"));
				}
			} catch (SocketTimeoutException expected) {
			}
		} finally {
			host.close();
		}
	}

	// A device without Wi-Fi: a connectivity change leaves the network off.
	@Test
	public void noWifiOnTheDeviceMeansNoNetwork() {
		MainTest main = start();
		ConnectivityManager connectivity = (ConnectivityManager) app
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertFalse(((SmartHomeApplication) main.getApplication()).networkState);
	}

	// Screen off / on (and unlock): HoneyHost.isLock follows the screen.
	@Test
	public void lockFollowsScreen() {
		start();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertTrue(HoneyHost.isLock);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertFalse(HoneyHost.isLock);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertFalse(HoneyHost.isLock);
	}

	// With hasMonitor on the video tab is there; ACTION_TAB_CONTROL removes or inserts it, settings stays selected.
	@Test
	public void tabControlBroadcastRemovesAndInsertsVideoTab() {
		DataStorageUtils.saveBoolean(app, "config", "hasMonitor", true);
		MainTest main = start();
		ListView list = tabs(main);
		tapTab(list, 11);
		Activity settings = shownChild(main);
		assertTrue(settings instanceof SheZhiActivity);

		Intent hide = new Intent(MainTest.ACTION_TAB_CONTROL).putExtra("showMonitor", false);
		app.sendBroadcast(hide);
		idle();
		app.sendBroadcast(hide);
		idle();
		List<String> names = tabNames(list);
		assertEquals(11, names.size());
		assertFalse(names.contains("视频监控"));
		assertEquals("系统设置", names.get(10));
		assertSame(settings, shownChild(main));

		app.sendBroadcast(new Intent(MainTest.ACTION_TAB_CONTROL).putExtra("showMonitor", true));
		idle();
		// Inserted before the last tab (settings), which stays the selected one.
		assertEquals(Arrays.asList("场景控制", "区域控制", "灯光控制", "空调控制", "地暖控制", "窗帘控制",
				"开关控制", "影音控制", "安防控制", "背景音乐", "视频监控", "系统设置"), tabNames(list));
		assertSame(settings, shownChild(main));
		int selected = main.getResources().getColor(R.color.control_name_sel);
		assertEquals(selected, row(list, 11)[0].getCurrentTextColor());
		assertEquals(Color.WHITE, row(list, 10)[0].getCurrentTextColor());
	}

	// After a sync no tab is selected; hiding the video tab then still shows settings.
	@Test
	public void videoTabHiddenAfterASync() {
		DataStorageUtils.saveBoolean(app, "config", "hasMonitor", true);
		MainTest main = start();
		click(main, R.id.btnSync);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		app.sendBroadcast(new Intent(MainTest.ACTION_TAB_CONTROL).putExtra("showMonitor", false));
		idle();
		List<String> names = tabNames(tabs(main));
		assertEquals(11, names.size());
		assertFalse(names.contains("视频监控"));
		assertTrue(shownChild(main) instanceof SheZhiActivity);
	}

	// MainTest.init with stored widgets: only the categories present, plus the fixed tabs (hasMonitor off).
	@Test
	public void storedWidgetsChooseTheTabs() {
		DataStorageUtils.saveString(app, "config", "data",
				"[{\"type\":0,\"id\":1,\"name\":\"客厅\"},{\"type\":1,\"id\":3,\"name\":\"客厅灯\"},"
						+ "{\"type\":5,\"id\":4},{\"type\":9,\"id\":7}]");
		MainTest main = start();

		assertEquals(Arrays.asList("场景控制", "区域控制", "灯光控制", "影音控制", "地暖控制", "安防控制",
				"背景音乐", "系统设置"), tabNames(tabs(main)));
		assertTrue(shownChild(main) instanceof ChangJingActivity);
	}
}
