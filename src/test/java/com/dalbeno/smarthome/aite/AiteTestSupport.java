package com.dalbeno.smarthome.aite;

import static com.dalbeno.smarthome.tabs.TabScreens.idle;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.belretec.lib.bean.NLDevice;
import com.dalbeno.smarthome.activitys.MainTest;
import com.dalbeno.smarthome.tabs.TabScreens;
import com.dalbeno.smarthome.util.DataStorageUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stubs.AiteGateway;

/** What the Aite tests share: the gateway stand-in, settings, the fresh state, the logged-in start and bounded waits. */
final class AiteTestSupport {
	static final long WAIT_MS = 5000;

	private AiteTestSupport() {
	}

	/** A gateway stand-in on a free port that shows the certificate of this key store, started. */
	static AiteGateway startedGateway(String keyStore) throws Exception {
		AiteGateway gw = new AiteGateway(0, AiteGateway.DEFAULT_DEVICE_ID, AiteGateway.DEFAULT_PASSWORD,
				AiteGateway.findKeyStore(keyStore));
		gw.start();
		return gw;
	}

	/** The statics a fresh process has before MainTest starts. */
	static void freshStart() {
		TabScreens.freshStart();
		if (AiteNet.aitenet != null) {
			AiteNet.aitenet.setAiteHandler(null); // the tab of an earlier test is gone
		}
	}

	/** The Aite fields as Settings → Host saves them (btnaiteSave) into prefs "config". */
	static void saveAiteSettings(Context context, int port, String device, String password) {
		DataStorageUtils.saveBoolean(context, "config", "aitehas", true);
		DataStorageUtils.saveString(context, "config", "aitedevice", device);
		DataStorageUtils.saveString(context, "config", "aiteip", "127.0.0.1");
		DataStorageUtils.saveString(context, "config", "aiteport", String.valueOf(port));
		DataStorageUtils.saveString(context, "config", "aitepwd", password);
	}

	static void saveAiteSettings(AiteGateway gw) {
		saveAiteSettings(RuntimeEnvironment.getApplication(), gw.getPort(), AiteGateway.DEFAULT_DEVICE_ID,
				AiteGateway.DEFAULT_PASSWORD);
	}

	/** Wi-Fi up, and the sticky CONNECTIVITY_ACTION that MainTest's receiver gets when it registers. */
	static void wifiConnected() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Starts MainTest and waits until it is logged in to gw and the device list has been sorted. */
	static MainTest startMainLoggedIn(final AiteGateway gw) {
		final int polls = gw.devicePolls;
		final ArrayList<NLDevice> old = AiteNet.aitenet == null ? null : AiteNet.aitenet.liglist;
		MainTest main = TabScreens.start();
		waitFor("login and device list", new BooleanSupplier() {
			public boolean getAsBoolean() {
				return AiteNet.online && gw.devicePolls > polls && AiteNet.aitenet.liglist != old
						&& !AiteNet.aitenet.liglist.isEmpty();
			}
		});
		return main;
	}

	/** Runs the posted UI work and one frame (layout of what was shown). */
	static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Runs the main looper until the condition holds, for up to WAIT_MS. */
	static void waitFor(String what, BooleanSupplier condition) {
		waitFor(what, condition, null);
	}

	/** As waitFor; on a timeout the message adds what the supplier tells (the state seen). */
	static void waitFor(String what, BooleanSupplier condition, Supplier<String> seen) {
		long end = System.currentTimeMillis() + WAIT_MS;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + " (online " + AiteNet.online
						+ (seen != null ? ", seen " + seen.get() : "") + ")");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Gives background work a moment, then runs the main looper: for checking that nothing happened. */
	static void settle(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		idle();
	}
}
