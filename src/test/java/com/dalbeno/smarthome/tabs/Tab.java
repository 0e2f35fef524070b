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
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.Start;
import com.dalbeno.smarthome.activitys.MainTest;
import com.dalbeno.smarthome.activitys.RegisterActivity;
import com.dalbeno.smarthome.beans.ControlBean;
import com.dalbeno.smarthome.data.HoneyHost;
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
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests of the curtain, floor heating, switch, security and audio/video tabs share: the
 * state of a fresh unlicensed process, the main screen started as Android starts it, a tab opened
 * by a click on its row, popups picked by name, dialogs, and a home controller host on 127.0.0.1
 * that only records whether anything reached it.
 */
final class Tab {
	private Tab() {
	}

	/** A fresh process: unlicensed, no widgets loaded yet, no demo, no Aite. */
	static void freshStart() {
		assertFalse("tests run unlicensed", HoneyTag.isActive);
		Start.hostLocalActivities();
		ReflectionHelpers.setStaticField(HoneyHost.class, "widgetList", null);
		ReflectionHelpers.setStaticField(HoneyHost.class, "areaList", null);
		HoneyTag.demoShow = false;
		HoneyTag.hasAite = false;
		HoneyTag.is102 = false;
		HoneyTag.login = false;
		HoneyTag.flushData();
		ItachDevice.devicelist.clear();
	}

	/** Settings → Register → demo button of an unlicensed app. */
	static void enterDemo() {
		HoneyTag.demoShow = true;
		RegisterActivity.initDemo();
	}

	static SmartHomeApplication app() {
		return (SmartHomeApplication) RuntimeEnvironment.getApplication();
	}

	/** The launcher activity, as Android starts it. */
	static MainTest start() {
		MainTest main = Robolectric.buildActivity(MainTest.class).setup().get();
		idleFor(50);
		return main;
	}

	/** A click on the tab's row in the main screen's left list; the child activity it shows. */
	static <T extends Activity> T open(MainTest main, int nameRes, Class<T> type) {
		String name = main.getString(nameRes);
		ListView tabs = main.findViewById(R.id.lvControls);
		Adapter adapter = tabs.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(((ControlBean) adapter.getItem(i)).getName())) {
				tabs.performItemClick(tabs.getChildAt(i), i, i);
				idleFor(50);
				Activity shown = main.getLocalActivityManager().getActivity(name);
				assertNotNull(name + " not started", shown);
				return type.cast(shown);
			}
		}
		fail("no tab " + name);
		return null;
	}

	/**
	 * One home controller host at 127.0.0.1:port and its widgets, kept in the config prefs as a
	 * sync leaves them, so the main screen loads them at start. The widgets are the saved JSON
	 * objects; the host code is filled in.
	 */
	static void stored(int port, JSONObject... widgets) throws Exception {
		JSONArray hosts = new JSONArray().put(new JSONObject().put("host", "127.0.0.1")
				.put("webport", 80).put("udpport", port).put("username", "admin")
				.put("password", "admin"));
		JSONArray data = new JSONArray();
		for (JSONObject widget : widgets) {
			data.put(widget.put("hostcode", "127.0.0.1" + port));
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

	/** Clicks the view (a button, or a label bound to onClick) and runs what it posted. */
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

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Opens the popup from the anchor (area or device) and picks the entry with that name. */
	static void pick(Activity activity, int anchorId, String name) {
		click(activity, anchorId);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((HoneyWidget) list.getAdapter().getItem(i)).getName())) {
				list.performItemClick(null, i, 0);
				idle();
				assertFalse(popup.isShowing());
				return;
			}
		}
		fail("no entry " + name);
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

	/** A home controller host on 127.0.0.1 that only records whether anything reached it. */
	static final class Listener implements Closeable {
		final DatagramSocket socket;

		Listener() throws Exception {
			socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		}

		int port() {
			return socket.getLocalPort();
		}

		/** True when nothing arrives within the given time. */
		boolean silentFor(int millis) throws Exception {
			socket.setSoTimeout(millis);
			try {
				socket.receive(new DatagramPacket(new byte[1024], 1024));
				return false;
			} catch (SocketTimeoutException e) {
				return true;
			}
		}

		@Override
		public void close() {
			socket.close();
		}
	}
}
