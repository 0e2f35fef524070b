package com.dalbeno.smarthome.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalbeno.smarthome.activitys.RegisterActivity;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.main.SmartHomeApplication;

import java.io.Closeable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the device-tab tests share: the app's state at start, demo mode, popups and dialogs. */
final class Tab {
	private Tab() {
	}

	/**
	 * A fresh unlicensed start, as MainActivityGroup leaves it before a tab opens (HoneyHost.init):
	 * no demo, no Aite, every tab to reload, network state off.
	 */
	static void freshStart() {
		assertFalse("tests run unlicensed", HoneyTag.isActive);
		HoneyHost.init(app());
		HoneyTag.demoShow = false;
		HoneyTag.hasAite = false;
		HoneyTag.is102 = false;
		HoneyTag.login = false;
		HoneyTag.flushData();
		app().networkState = false;
	}

	/** Settings → Register, demo button, as its unlicensed branch does it. */
	static void enterDemo() {
		HoneyTag.demoShow = true;
		RegisterActivity.initDemo();
	}

	static SmartHomeApplication app() {
		return (SmartHomeApplication) RuntimeEnvironment.getApplication();
	}

	/** Widgets of one home controller host, as a sync leaves them; the first is area 0 (全部). */
	static HoneyWidget[] hostWidgets(HoneyHost host, HoneyWidget... devices) {
		ArrayList<HoneyWidget> widgets = new ArrayList<HoneyWidget>();
		HoneyWidget all = HoneyWidget.area();
		all.setId(0);
		all.setName("全部");
		widgets.add(all);
		for (HoneyWidget device : devices) {
			widgets.add(device);
		}
		for (HoneyWidget widget : widgets) {
			widget.setHwhost(host);
		}
		HoneyHost.setWidgets(widgets);
		HoneyTag.flushData();
		return devices;
	}

	static HoneyWidget widget(HoneyWidget widget, int id, String name, int areaId) {
		widget.setId(id);
		widget.setName(name);
		widget.setArea_id(areaId);
		return widget;
	}

	/** Clicks the view (a button or a label bound to onClick) and runs what it posted. */
	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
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

	/** Waits (at most 5 s) for something a background thread of the activity does. */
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

		Listener() throws SocketException, java.net.UnknownHostException {
			socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		}

		HoneyHost host() {
			return new HoneyHost("127.0.0.1", 80, socket.getLocalPort());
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
