/*
 * Tests of the host settings page, each starting from a fresh settings screen and opening the page
 * under its radio button. They fill fields, click, and let the main looper run, then check three
 * things: the screen, the toast or dialog text, and what the "config" prefs hold. Hosts are stored
 * as a JSON array under "host", which HoneyHost.init reads back. The Aite gateway and video-matrix
 * fields are stored as separate keys. Their tests close and reopen settings to show the page
 * reloads them from the prefs.
 */
package com.dalbeno.smarthome.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyWidget;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Host page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = { ShadowSettingsPage.class, ShadowAndroidViewAnimator.class })
public class HostTest extends SettingsTestBase {

	private Activity hostPage() {
		startSettings();
		return openPage(R.id.rbMain, "main");
	}

	private JSONArray storedHosts() throws Exception {
		// An empty or never-written store reads as "[]", so a length of 0 covers both.
		return new JSONArray(config().getString("host", "[]"));
	}

	private static void fillHost(Activity page, String ip, String web, String udp, String user, String pwd) {
		type(page, R.id.etIp, ip);
		type(page, R.id.etWeb, web);
		type(page, R.id.etUdp, udp);
		type(page, R.id.etUserName, user);
		type(page, R.id.etPassword, pwd);
	}

	/** The list's row i, laid out as the screen shows it. */
	private View row(Activity page, int i) {
		// Runs pending work first so the list has laid out rows for what the last save or delete
		// changed; until then getChildAt returns null.
		idle();
		ListView list = (ListView) page.findViewById(R.id.lvHosts);
		View row = list.getChildAt(i);
		assertNotNull("row " + i + " is shown", row);
		return row;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Add a host, see it in the list, edit it, delete it; what is kept in config/host is
	 * what HoneyHost.init reads on the next start.
	 */
	@Test
	public void addEditDeleteHostKeptForNextStart() throws Exception {
		Activity page = hostPage();
		ListView list = (ListView) page.findViewById(R.id.lvHosts);
		assertEquals(0, list.getAdapter().getCount());

		fillHost(page, "127.0.0.1", "8080", "9899", "admin", "secret");
		click(page, R.id.btnSave);
		View row = row(page, 0);
		assertEquals("127.0.0.1", text(row, R.id.tvIP));
		assertEquals("8080", text(row, R.id.tvWebPort));
		assertEquals("9899", text(row, R.id.tvUDPPort));
		// The row on screen and the stored array must agree: one saved host gives one JSON entry.
		assertEquals(1, storedHosts().length());

		// 下次启动：MainActivityGroup 调用 HoneyHost.init
		HoneyHost.init(app);
		HoneyHost kept = HoneyHost.getHost("127.0.0.19899");
		assertNotNull(kept);
		assertEquals(8080, kept.getWebPort());
		assertEquals("admin", kept.getUsername());
		assertEquals("secret", kept.getPassword());

		// 编辑：字段被填入，保存后替换而不是新增
		fillHost(page, "", "", "", "", "");
		// The row kept from before the init is still the shown one; no idle is needed because the
		// fields are checked straight after the click.
		row.findViewById(R.id.btnEdit).performClick();
		assertEquals("127.0.0.1", ((EditText) page.findViewById(R.id.etIp)).getText().toString());
		assertEquals("8080", ((EditText) page.findViewById(R.id.etWeb)).getText().toString());
		assertEquals("admin", ((EditText) page.findViewById(R.id.etUserName)).getText().toString());
		type(page, R.id.etWeb, "8081");
		click(page, R.id.btnSave);
		// Still one row after saving the edit, so the save replaced the host with the same IP and
		// UDP port instead of adding a second.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("8081", text(row(page, 0), R.id.tvWebPort));
		JSONArray stored = storedHosts();
		assertEquals(1, stored.length());
		assertEquals(8081, stored.getJSONObject(0).getInt("webport"));

		// 删除
		row(page, 0).findViewById(R.id.btnDel).performClick();
		idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, storedHosts().length());
		// A fresh init from the emptied store must find no hosts, as the next start would.
		HoneyHost.init(app);
		assertEquals(0, HoneyHost.getHostSize());
	}

	/** Each missing field is refused with its own message, in form order. */
	@Test
	public void missingHostFieldRefusedInFormOrder() throws Exception {
		Activity page = hostPage();
		String[] messages = { "请输入主机IP", "请输入Web端口", "请输入UDP端口", "请输入用户名", "请输入密码" };
		int[] fields = { R.id.etIp, R.id.etWeb, R.id.etUdp, R.id.etUserName, R.id.etPassword };
		String[] values = { "127.0.0.1", "80", "9899", "admin", "pw" };
		// Each pass fills only the fields before i, so save stops at field i. The first pass has
		// all fields empty and expects "请输入主机IP" with focus on the IP field. After the fifth fill
		// every field has a value and the save at the end stores one host.
		for (int i = 0; i < fields.length; i++) {
			click(page, R.id.btnSave);
			assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
			assertTrue(page.findViewById(fields[i]).isFocused());
			assertEquals(0, storedHosts().length());
			type(page, fields[i], values[i]);
		}
		click(page, R.id.btnSave);
		assertEquals(1, storedHosts().length());
	}

	/** The IP field's watcher drops a typed character that would make a bad address. */
	@Test
	public void ipFieldDropsCharacterThatBreaksTheAddress() {
		Activity page = hostPage();
		EditText ip = (EditText) page.findViewById(R.id.etIp);
		// Typed one character at a time so the watcher sees each step: "2", "25", then "256". 256
		// is over 255 and cannot be an address part, so the "6" is dropped.
		for (char c : "256".toCharArray()) {
			ip.append(String.valueOf(c));
		}
		assertEquals("25", ip.getText().toString());
		ip.setText("");
		// The second dot would leave an empty part between dots, so "10.." ends as "10.".
		for (char c : "10..".toCharArray()) {
			ip.append(String.valueOf(c));
		}
		assertEquals("10.", ip.getText().toString());
		// a pasted number too large for an int
		ip.setText("99999999999");
		assertEquals("99", ip.getText().toString());
	}

	/** Unlicensed, the sync button loads the demo widgets and closes the progress dialog. */
	@Test
	public void syncUnlicensedLoadsDemoWidgets() {
		Activity page = hostPage();
		click(page, R.id.btnSys);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("正在同步设备…", shadowOf(progress).getMessage().toString());

		// Advances the main looper's clock so the delayed sync work and the dialog's dismissal
		// both run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		ArrayList<HoneyWidget> widgets = HoneyHost.getWidgets();
		assertNotNull(widgets);
		List<String> names = new ArrayList<String>();
		for (HoneyWidget w : widgets) {
			names.add(w.getName());
		}
		// containsAll rather than equality: the demo set may hold more widgets than these three.
		assertTrue(names.containsAll(java.util.Arrays.asList("主卧", "座灯右", "客厅帘")));
		assertFalse(progress.isShowing());
	}

	/** Save stores the Aite fields, a new start reads them back; delete drops them. */
	@Test
	public void aiteGatewaySavedAndDeleted() {
		Activity page = hostPage();
		// The label reads "无主机" while no Aite gateway is stored.
		assertEquals("无主机", text(page.getWindow().getDecorView(), R.id.tvaitehome));
		type(page, R.id.etaiteIp, "127.0.0.1");
		type(page, R.id.etaiteWeb, "9443");
		type(page, R.id.etaiteDeivce, "home-01");
		type(page, R.id.etaitePwd, "aitepw");
		click(page, R.id.btnaiteSave);
		idle();

		SharedPreferences config = config();
		// Each field is stored under its own key, and the flag "aitehas" marks that a gateway is
		// set.
		assertTrue(config.getBoolean("aitehas", false));
		assertEquals("127.0.0.1", config.getString("aiteip", null));
		assertEquals("9443", config.getString("aiteport", null));
		assertEquals("home-01", config.getString("aitedevice", null));
		assertEquals("aitepw", config.getString("aitepwd", null));
		assertEquals("home-01", text(page.getWindow().getDecorView(), R.id.tvaitehome));
		AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("艾特米诺设置保存成功", shadowOf(saved).getMessage().toString());

		// Closing and reopening settings makes the page fill its fields from the prefs again.
		closeSettings();
		Activity again = hostPage();
		assertEquals("127.0.0.1", ((EditText) again.findViewById(R.id.etaiteIp)).getText().toString());
		assertEquals("home-01", text(again.getWindow().getDecorView(), R.id.tvaitehome));

		click(again, R.id.btnaiteDel);
		idle();
		// The default here is true, so this passes only if "aitehas" is stored and holds false.
		assertFalse(config.getBoolean("aitehas", true));
		assertEquals("无主机", text(again.getWindow().getDecorView(), R.id.tvaitehome));
		assertEquals("艾特米诺设置删除成功",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		closeSettings();
		Activity third = hostPage();
		// After a delete, a new page start finds no Aite IP or password to show.
		assertEquals("", ((EditText) third.findViewById(R.id.etaiteIp)).getText().toString());
		assertEquals("", ((EditText) third.findViewById(R.id.etaitePwd)).getText().toString());
	}

	/** The video-matrix address and its four input names are stored, shown again and kept by the next save. */
	@Test
	public void videoMatrixFieldsSaved() {
		Activity page = hostPage();
		type(page, R.id.etjuzhenIp, "127.0.0.1");
		type(page, R.id.etjuzhenin1, "客厅摄像头");
		type(page, R.id.etjuzhenin2, "门口");
		type(page, R.id.etjuzhenin3, "车库");
		type(page, R.id.etjuzhenin4, "后院");
		click(page, R.id.btnjuzhenSave);
		idle();

		SharedPreferences config = config();
		assertEquals("127.0.0.1", config.getString("jzip", null));
		assertEquals("客厅摄像头", config.getString("jzin1", null));
		assertEquals("门口", config.getString("jzin2", null));
		assertEquals("车库", config.getString("jzin3", null));
		assertEquals("后院", config.getString("jzin4", null));
		assertEquals("视频矩阵设置保存成功",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		closeSettings();
		Activity again = hostPage();
		assertEquals("127.0.0.1", ((EditText) again.findViewById(R.id.etjuzhenIp)).getText().toString());
		assertEquals("后院", ((EditText) again.findViewById(R.id.etjuzhenin4)).getText().toString());
		// Only the second input name changes; the other fields were reloaded from the prefs, so
		// the next save writes them back unchanged.
		type(again, R.id.etjuzhenin2, "大门");
		click(again, R.id.btnjuzhenSave);
		assertEquals("127.0.0.1", config.getString("jzip", null));
		assertEquals("客厅摄像头", config.getString("jzin1", null));
		assertEquals("大门", config.getString("jzin2", null));
	}
}
