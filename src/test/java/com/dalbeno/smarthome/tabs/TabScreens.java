package com.dalbeno.smarthome.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.Start;
import com.dalbeno.smarthome.activitys.MainTest;
import com.dalbeno.smarthome.activitys.RegisterActivity;
import com.dalbeno.smarthome.beans.ControlBean;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyHostHandler;
import com.dalbeno.smarthome.data.HoneyScenaio;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.itach.ItachDevice;
import com.dalbeno.smarthome.main.SmartHomeApplication;
import com.dalbeno.smarthome.util.DataStorageUtils;

import java.io.Closeable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tab tests share: the state of a fresh unlicensed process, the app's main screen
 * (MainTest) started as Android starts it, a tab opened by a click on its row, clicks, popup lists
 * and grids picked by name, dialogs, the demo entered as Register's demo button does it, and a
 * home controller host on 127.0.0.1 that only records what reaches it. The public steps (fresh
 * state, demo, start, opening a tab, idling, reading a text) also serve the tests of other
 * packages that go through the main screen.
 */
public final class TabScreens {
	private TabScreens() {
	}

	/** A fresh process: unlicensed, no widgets loaded yet, no demo, no Aite, network off. */
	public static void freshStart() {
		assertFalse("tests run unlicensed", HoneyTag.isActive);
		Start.hostLocalActivities();
		ReflectionHelpers.setStaticField(HoneyHost.class, "widgetList", null);
		ReflectionHelpers.setStaticField(HoneyHost.class, "areaList", null);
		HoneyTag.demoShow = false;
		HoneyTag.hasAite = false;
		HoneyTag.is102 = false;
		HoneyTag.login = false;
		HoneyTag.flushData();
		HoneyScenaio.devicelist.clear();
		ItachDevice.devicelist.clear();
		app().networkState = false;
	}

	/** Settings → Register → demo button of an unlicensed app. */
	public static void enterDemo() {
		HoneyTag.demoShow = true;
		RegisterActivity.initDemo();
	}

	static SmartHomeApplication app() {
		return (SmartHomeApplication) RuntimeEnvironment.getApplication();
	}

	/** The launcher activity, as Android starts it. */
	public static MainTest start() {
		MainTest main = Robolectric.buildActivity(MainTest.class).setup().get();
		settle();
		return main;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the posted UI work and one layout pass. */
	static void settle() {
		idleFor(50);
	}

	/** Delivers a host reply as the UDP client does, from its own thread, then runs the UI work. */
	static void replyFromClient(Runnable reply) throws InterruptedException {
		Thread client = new Thread(reply);
		client.start();
		client.join();
		settle();
	}

	/** A click on the tab's row in the main screen's left list; returns the child activity it shows. */
	public static <T extends Activity> T open(MainTest main, int nameRes, Class<T> type) {
		String name = main.getString(nameRes);
		ListView tabs = main.findViewById(R.id.lvControls);
		Adapter adapter = tabs.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(((ControlBean) adapter.getItem(i)).getName())) {
				tabs.performItemClick(tabs.getChildAt(i), i, i);
				settle();
				Activity shown = main.getLocalActivityManager().getActivity(name);
				assertNotNull(name + " not started", shown);
				// Android gives the child its group as parent; Robolectric's getParent() answers
				// only what the shadow was told.
				shadowOf(shown).setParent(main);
				return type.cast(shown);
			}
		}
		fail("no tab " + name);
		return null;
	}

	/** Clicks the view (a button, or a label bound to onClick or opening a popup list) and runs what it posted. */
	static void click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
		idle();
	}

	/** The user taps this radio button. */
	static void tap(Activity activity, int id) {
		((CompoundButton) activity.findViewById(id)).performClick();
		idle();
	}

	/** The user drags the seek bar's thumb to this progress and lets go. */
	static void drag(Activity activity, int id, int progress) {
		SeekBar bar = activity.findViewById(id);
		assertTrue(bar.getWidth() > 0);
		int available = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		float x = bar.getPaddingLeft() + available * (float) progress / bar.getMax();
		float y = bar.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
			bar.dispatchTouchEvent(event);
			event.recycle();
		}
		assertEquals(progress, bar.getProgress());
		idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The popup list that the last click opened, which must be showing. */
	private static ListView popupList() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no popup", popup);
		assertTrue("popup not shown", popup.isShowing());
		return (ListView) popup.getContentView();
	}

	/** Picks the row with this name in the popup list that the last click opened. */
	static void pick(String name) {
		ListView list = popupList();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((HoneyWidget) list.getAdapter().getItem(i)).getName())) {
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
				settle();
				return;
			}
		}
		fail("no row " + name + " in the popup");
	}

	/** Opens the popup from the anchor (area or device), picks the entry with that name; the popup closes. */
	static void pick(Activity activity, int anchorId, String name) {
		click(activity, anchorId);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pick(name);
		assertFalse(popup.isShowing());
	}

	/** The names of the rows in the popup list that the last click opened. */
	static List<String> popupNames() {
		ListView list = popupList();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((HoneyWidget) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/** The labels of the buttons a grid shows. */
	static List<String> labels(GridView grid) {
		settle();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			labels.add(((Button) grid.getChildAt(i)).getText().toString());
		}
		return labels;
	}

	/** A click on the grid's button with this label. */
	static void press(GridView grid, String label) {
		settle();
		for (int i = 0; i < grid.getChildCount(); i++) {
			Button button = (Button) grid.getChildAt(i);
			if (label.equals(button.getText().toString())) {
				assertTrue(button.performClick());
				settle();
				return;
			}
		}
		fail("no button " + label);
	}

	/** The dialog shown last, which must still be showing. */
	static Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		return dialog;
	}

	/** Asserts that the network dialog is up (networkState off) and closes it. */
	static void assertNetworkDialog() {
		Dialog dialog = shownDialog();
		assertTrue(dialog instanceof AlertDialog);
		assertEquals("网络设置提示", shadowOf((AlertDialog) dialog).getTitle().toString());
		dialog.dismiss();
		idle();
	}

	/** Waits (at most 5 s) for something that a background thread of the activity does. */
	static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Stores one home controller host at 127.0.0.1:port and the widgets (JSON objects of the saved
	 * data, hostcode filled in where none is given) as a sync leaves them in the config prefs, so
	 * MainTest loads them at start.
	 */
	static void stored(int port, JSONObject... widgets) throws Exception {
		JSONArray hosts = new JSONArray().put(new JSONObject().put("host", "127.0.0.1")
				.put("webport", 80).put("udpport", port).put("username", "admin")
				.put("password", "admin"));
		JSONArray data = new JSONArray();
		for (JSONObject widget : widgets) {
			if (!widget.has("hostcode")) {
				widget.put("hostcode", "127.0.0.1" + port);
			}
			data.put(widget);
		}
		DataStorageUtils.saveString(app(), "config", "host", hosts.toString());
		DataStorageUtils.saveString(app(), "config", "data", data.toString());
	}

	static JSONObject widget(int type, int id, String name, int areaid) throws Exception {
		JSONObject widget = new JSONObject().put("type", type).put("id", id).put("areaid", areaid);
		return name == null ? widget : widget.put("name", name);
	}

	/** The loaded widget of this type and id. */
	static HoneyWidget loaded(int type, int id) {
		HoneyWidget widget = HoneyWidget.findWidgetByID(type, id, HoneyHost.getWidgets());
		assertNotNull(widget);
		return widget;
	}

	/** Ends the host logins that the tabs started. */
	static void closeHosts() {
		Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
		while (hosts != null && hosts.hasMoreElements()) {
			hosts.nextElement().closeUdp();
		}
	}

	/** A home controller host on 127.0.0.1 that only records the datagrams it receives. */
	static final class Host implements Closeable {
		final DatagramSocket socket;

		Host() throws Exception {
			socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		}

		int port() {
			return socket.getLocalPort();
		}

		/** What arrived within the given time. */
		List<String> received(int millis) throws Exception {
			List<String> texts = new ArrayList<String>();
			long end = System.currentTimeMillis() + millis;
			byte[] buffer = new byte[1024];
			while (System.currentTimeMillis() < end) {
				socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				try {
					socket.receive(packet);
					texts.add(new String(packet.getData(), 0, packet.getLength(), "UTF-8"));
				} catch (SocketTimeoutException e) {
					break;
				}
			}
			return texts;
		}

		@Override
		public void close() {
			socket.close();
		}
	}

	/**
	 * Two hosts, each with a light in area 1 (7 on the first, 8 on the second): the tab's all-on
	 * button sends each light through its own host only.
	 */
	static void assertEachLightGoesThroughItsOwnHost(int nameRes, Class<? extends Activity> type, int button)
			throws Exception {
		stored(9, widget(HoneyWidget.TYPE_AREA, 1, "主卧", 0), widget(HoneyWidget.TYPE_LIGHT, 7, "座灯", 1),
				widget(HoneyWidget.TYPE_LIGHT, 8, "吊灯", 1));
		MainTest main = start();
		Recording first = new Recording(9), second = new Recording(10);
		HoneyHost.addHost(first);
		HoneyHost.addHost(second);
		loaded(HoneyWidget.TYPE_AREA, 1).setHwhost(first);
		loaded(HoneyWidget.TYPE_LIGHT, 7).setHwhost(first);
		loaded(HoneyWidget.TYPE_LIGHT, 8).setHwhost(second);
		tap(open(main, nameRes, type), button);
		await(() -> !first.opened.isEmpty() && !second.opened.isEmpty());
		assertEquals(Arrays.asList("7"), first.opened);
		assertEquals(Arrays.asList("8"), second.opened);
	}

	/** A host that keeps the ids of the lights it is told to switch on. */
	private static class Recording extends HoneyHost {
		final List<String> opened = new CopyOnWriteArrayList<>();

		Recording(int port) {
			super("127.0.0.1", 80, port);
		}

		@Override
		public void openLight(String id, HoneyHostHandler handler) {
			opened.add(id);
		}
	}
}
