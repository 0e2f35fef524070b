package com.dalbeno.smarthome.itach;

import static com.dalbeno.smarthome.tabs.TabScreens.idle;
import static com.dalbeno.smarthome.tabs.TabScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.activitys.SheZhiActivity;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyScenaio;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.backadio.BsScenaio;
import com.dalbeno.smarthome.itach.learn.DataStorageUtils;
import com.dalbeno.smarthome.itach.learn.ItachActivity;
import com.dalbeno.smarthome.tabs.TabScreens;
import com.dalbeno.smarthome.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ItachGateway;

/**
 * What the iTach tests share: the settings tab with its iTach page as the app joins them, clicks,
 * spinner picks and dialog answers as a user gives them, learning against the stand-in gateway,
 * and the IR files as a previous run stored them.
 */
final class ItachScreens {
	private ItachScreens() {
	}

	static final String GATEWAY_IP = "127.0.0.1";

	/** The state a fresh process has; every test starts unlicensed. */
	static void reset() {
		TabScreens.freshStart();
		HoneyTag.demoSync = false;
		HoneyTag.hasbm = false;
		BsScenaio.bsSceList.clear();
		// The lists also keep a copy on external storage, read when the prefs hold none.
		new File(FileUtils.SDPATH + FileUtils.DIR, ItachDevice.ITACHDEVICENAME).delete();
		new File(FileUtils.SDPATH + FileUtils.DIR, HoneyScenaio.HASCENAIONAME).delete();
	}

	/** The settings tab, started after what the main screen does first (HoneyHost.init). */
	static ActivityController<SheZhiActivity> settings() {
		HoneyHost.init(RuntimeEnvironment.getApplication());
		ActivityController<SheZhiActivity> controller = Robolectric
				.buildActivity(SheZhiActivity.class).setup();
		idle();
		return controller;
	}

	/** Settings → iTach. */
	static ItachActivity itachPage(SheZhiActivity shezhi) {
		click(shezhi, R.id.rbItachIr);
		ItachActivity page = (ItachActivity) shezhi.getLocalActivityManager().getActivity("itachmain");
		assertNotNull("iTach page not started", page);
		return page;
	}

	/** Waits (at most 5 s) for work of the socket and timer threads to reach the screen. */
	static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A tap on a view; a button's tap must reach a click listener, a check box's changes its state. */
	static void click(Activity a, int id) {
		View view = a.findViewById(id);
		String name = a.getResources().getResourceEntryName(id);
		assertNotNull("no view " + name, view);
		if (view instanceof CompoundButton) {
			CompoundButton box = (CompoundButton) view;
			boolean was = box.isChecked();
			box.performClick();
			assertTrue(name + " did not change", box.isChecked() != was || box instanceof RadioButton);
		} else {
			assertTrue(name + " does nothing", view.performClick());
		}
		idle();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The rows a spinner shows, as the user reads them. */
	static List<String> rows(Activity a, int spinnerId) {
		Spinner spinner = (Spinner) a.findViewById(spinnerId);
		Adapter adapter = spinner.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(((TextView) adapter.getView(i, null, spinner)).getText().toString());
		}
		return rows;
	}

	/** Picks the spinner row with this text. */
	static void choose(Activity a, int spinnerId, String row) {
		int i = rows(a, spinnerId).indexOf(row);
		assertTrue("no row " + row + " in " + rows(a, spinnerId), i >= 0);
		((Spinner) a.findViewById(spinnerId)).setSelection(i);
		idle();
	}

	static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		assertTrue("no dialog shown", dialog.isShowing());
		return dialog;
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Ticks the named rows of the multiple-choice dialog shown. */
	static void tick(String... names) {
		ListView list = dialog().getListView();
		for (String name : names) {
			int i = 0;
			while (i < list.getAdapter().getCount() && !name.equals(list.getAdapter().getItem(i).toString()))
				i++;
			assertTrue("no row " + name, i < list.getAdapter().getCount());
			list.performItemClick(list.getChildAt(i), i, i);
		}
	}

	/** The dialog's OK. */
	static void ok() {
		AlertDialog dialog = dialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	/** On a page with the iTach IP field: connects to the stand-in. */
	static void connect(Activity a) {
		type(a, R.id.ipet, GATEWAY_IP);
		click(a, R.id.connectbtn);
		waitFor("the connection", () -> "连接成功".equals(text(a, R.id.connencttv)));
	}

	/** On a learning page: learns one code from the gateway and stops; returns the code shown. */
	static String learn(Activity a, ItachGateway gateway) {
		int before = gateway.learnedCodes().size();
		click(a, R.id.catchbtn);
		waitFor("a learned code", () -> gateway.learnedCodes().size() > before
				&& gateway.learnedCodes().get(before).equals(text(a, R.id.getet)));
		click(a, R.id.stopbtn);
		waitFor("learning to stop", () -> !gateway.isLearning());
		return text(a, R.id.getet);
	}

	/** An IR code of the form the gateway sends. */
	static String code(int id, int mark) {
		StringBuilder sb = new StringBuilder("sendir,1:1,").append(id).append(",38000,1,1,342,171");
		for (int i = 0; i < 24; i++)
			sb.append(",21,").append(mark);
		return sb.append(",21,1517").toString();
	}

	/** A file (model "0") with commands (name, code, name, code, ...) for the gateway at ip:4998. */
	static ItachDevice file(String name, String ip, String... namesAndCodes) {
		ItachDevice file = new ItachDevice(name, name, "0");
		for (int i = 0; i < namesAndCodes.length; i += 2)
			file.addCommand(namesAndCodes[i], ip, 4998, namesAndCodes[i + 1]);
		return file;
	}

	/** The files as a previous run left them in the prefs. */
	static void stored(ItachDevice... files) {
		JSONArray all = new JSONArray();
		for (ItachDevice file : files)
			all.put(file.toJosn());
		DataStorageUtils.saveString(RuntimeEnvironment.getApplication(), ItachDevice.ITACHDEVICENAME,
				ItachDevice.ITACHDEVICENAME, all.toString());
	}

	/** The files the prefs hold now. */
	static List<ItachDevice> storedFiles() throws Exception {
		JSONArray all = new JSONArray(DataStorageUtils.getString(RuntimeEnvironment.getApplication(),
				ItachDevice.ITACHDEVICENAME, ItachDevice.ITACHDEVICENAME, "[]"));
		List<ItachDevice> files = new ArrayList<ItachDevice>();
		for (int i = 0; i < all.length(); i++)
			files.add(ItachDevice.creatFormString(all.getString(i)));
		return files;
	}

	/** The custom scenes the prefs hold now. */
	static List<HoneyScenaio> storedScenes() throws Exception {
		JSONArray all = new JSONArray(DataStorageUtils.getString(RuntimeEnvironment.getApplication(),
				HoneyScenaio.HASCENAIONAME, HoneyScenaio.HASCENAIONAME, "[]"));
		List<HoneyScenaio> scenes = new ArrayList<HoneyScenaio>();
		for (int i = 0; i < all.length(); i++)
			scenes.add(HoneyScenaio.creatFormString(all.getString(i)));
		return scenes;
	}

	/** The rows a spinner shows, in any order (commands are listed in their map's order). */
	static void assertRows(Activity a, int spinnerId, String... rows) {
		List<String> expected = new ArrayList<String>(Arrays.asList(rows));
		List<String> shown = rows(a, spinnerId);
		Collections.sort(expected);
		Collections.sort(shown);
		assertEquals(expected, shown);
	}
}
