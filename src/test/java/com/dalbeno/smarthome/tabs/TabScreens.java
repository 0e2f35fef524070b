package com.dalbeno.smarthome.tabs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.Start;
import com.dalbeno.smarthome.activitys.MainTest;
import com.dalbeno.smarthome.activitys.RegisterActivity;
import com.dalbeno.smarthome.beans.ControlBean;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyScenaio;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.itach.ItachDevice;
import com.dalbeno.smarthome.main.SmartHomeApplication;
import com.dalbeno.smarthome.util.DataStorageUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tab tests share: the app's main screen (MainTest) started as Android starts it, a tab
 * opened by a click on its row, the popup lists picked by name, the demo entered as Register's demo
 * button does it, and a home controller host on 127.0.0.1 that only records what reaches it.
 */
final class TabScreens {
	private TabScreens() {
	}

	/** The state a fresh process has; every test starts unlicensed. */
	static void reset() {
		Start.hostLocalActivities();
		HoneyTag.demoShow = false;
		HoneyTag.login = false;
		HoneyTag.flushData();
		HoneyScenaio.devicelist.clear();
		ItachDevice.devicelist.clear();
		app().networkState = false;
	}

	/** Settings → Register → demo button of an unlicensed app. */
	static void demo() {
		HoneyTag.demoShow = true;
		RegisterActivity.initDemo();
	}

	static SmartHomeApplication app() {
		return (SmartHomeApplication) RuntimeEnvironment.getApplication();
	}

	static MainTest start() {
		MainTest main = Robolectric.buildActivity(MainTest.class).setup().get();
		settle();
		return main;
	}

	/** Runs the posted UI work and one layout pass. */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** A click on the tab's row in the left list; returns the child activity it shows. */
	static <T extends Activity> T open(MainTest main, int nameRes, Class<T> type) {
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

	/** A click on the view (a button or a text that opens a popup list). */
	static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.performClick());
		settle();
	}

	/** The popup list that the last click opened; picks the row with this name. */
	static void pick(String name) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no popup", popup);
		assertTrue("popup not shown", popup.isShowing());
		ListView list = (ListView) popup.getContentView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((HoneyWidget) list.getAdapter().getItem(i)).getName())) {
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
				settle();
				return;
			}
		}
		fail("no row " + name + " in the popup");
	}

	/** The names of the rows in the popup list that the last click opened. */
	static List<String> popupNames() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView();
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

	/** The user checks this radio button (a tap on it). */
	static void tap(Activity activity, int id) {
		android.widget.CompoundButton button = activity.findViewById(id);
		button.performClick();
		settle();
	}

	/**
	 * Stores one home controller host at 127.0.0.1:port and the widgets (JSON objects of the saved
	 * data, hostcode filled in) as the app keeps them in the config prefs, so MainTest loads them
	 * at start.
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
		if (name != null) {
			widget.put("name", name);
		}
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
	static final class Host {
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

		void close() {
			socket.close();
		}
	}
}
