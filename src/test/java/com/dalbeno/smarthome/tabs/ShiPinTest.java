/*
 * Robolectric test that the video tab's camera settings dialog writes its four fields to the
 * "config" prefs, then shows them in the tab's label and in the dialog when it opens again. Each
 * test starts from the shared TabScreens state, starts the main screen and opens the tab by
 * clicking its row. The settings helper clicks the camera button and returns the dialog it showed,
 * and the field helper finds an input inside that dialog.
 */
package com.dalbeno.smarthome.tabs;

import static com.dalbeno.smarthome.tabs.TabScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.activitys.MainTest;
import com.dalbeno.smarthome.activitys.ShiPinActivity;
import com.dalbeno.smarthome.util.DataStorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** 视频监控 tab: the camera settings are saved and shown again; nothing else is there. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ShiPinTest {

	@Before
	public void setUp() {
		// Resets the process-wide static state, so that demo, login or widgets left by another
		// test do not carry over.
		freshStart();
	}

	/** The tab opens (monitor setting on); saved settings come back in the dialog; 取消 keeps them. */
	@Test
	public void cameraSettingsAreSavedAndShownAgain() {
		// Saved before start(), because the tab opens only while the monitor setting is on.
		DataStorageUtils.saveBoolean(app(), "config", "hasMonitor", true);
		MainTest main = start();
		ShiPinActivity sp = open(main, R.string.control_shipin, ShiPinActivity.class);
		TextView camera = sp.findViewById(R.id.tvIP);
		assertEquals("摄像头：未设置", camera.getText().toString());

		AlertDialog dialog = settings(sp);
		assertEquals("", field(dialog, R.id.etCamerIp).getText().toString());
		field(dialog, R.id.etCamerIp).setText("127.0.0.1");
		field(dialog, R.id.etPort).setText("8000");
		field(dialog, R.id.etUserName).setText("admin");
		field(dialog, R.id.etPassword).setText("12345");
		assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		// Runs the posted UI work from the button click, so the dismissal and the new label are in
		// place before the checks.
		settle();
		assertFalse(dialog.isShowing());
		assertEquals("摄像头：127.0.0.1:8000", camera.getText().toString());
		assertEquals("127.0.0.1", DataStorageUtils.getString(app(), "config",
				DataStorageUtils.FIELD_SHIPIN_IP, null));
		assertEquals("12345", DataStorageUtils.getString(app(), "config",
				DataStorageUtils.FIELD_SHIPIN_PASSWORD, null));

		dialog = settings(sp);
		assertEquals("127.0.0.1", field(dialog, R.id.etCamerIp).getText().toString());
		assertEquals("8000", field(dialog, R.id.etPort).getText().toString());
		assertEquals("admin", field(dialog, R.id.etUserName).getText().toString());
		assertEquals("12345", field(dialog, R.id.etPassword).getText().toString());
		field(dialog, R.id.etPort).setText("9000");
		// 取消 must drop the edited port: the stored port stays 8000 and the label is unchanged.
		assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
		settle();
		assertEquals("8000", DataStorageUtils.getString(app(), "config",
				DataStorageUtils.FIELD_SHIPIN_PORT, null));
		assertEquals("摄像头：127.0.0.1:8000", camera.getText().toString());
	}

	private static AlertDialog settings(ShiPinActivity sp) {
		click(sp, R.id.btnSettingCamera);
		// The cast fails if the camera button showed some dialog other than an AlertDialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static EditText field(AlertDialog dialog, int id) {
		return (EditText) dialog.findViewById(id);
	}
}
