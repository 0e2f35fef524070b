/*
 * Drives the Register page of the settings group with no licence and checks what it shows, mails,
 * stores and loads. register() starts the group through SettingsTestBase and takes the "reg" page
 * from its LocalActivityManager. Each button press that mails is read back with nextMail(), which
 * takes the next started activity and checks the chooser and the mail inside it. The activation
 * tests check three places that must all stay unlicensed: the dialog, config's "accredit" key and
 * SmartHomeUtils.checkAccredit. The demo tests read HoneyTag and HoneyHost statics, which the base
 * class resets after each test.
 */
package com.dalbeno.smarthome.settings;

import static com.dalbeno.smarthome.tabs.TabScreens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.util.SmartHomeUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Register page, unlicensed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = { ShadowSettingsPage.class, ShadowAndroidViewAnimator.class })
public class RegisterTest extends SettingsTestBase {

	// No radio click is needed because Register is the page the group checks and shows first;
	// "reg" is its key in the LocalActivityManager.
	private Activity register() {
		startSettings();
		return shezhi.getLocalActivityManager().getActivity("reg");
	}

	/** The mail the chooser was asked to send. */
	private Intent nextMail() {
		// getNextStartedActivity removes the intent from Robolectric's queue, so a second call
		// sees the next mail, not the same one again.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertNotNull("a mail chooser was started", chooser);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser only wraps the mail; subject, body and recipient are read from the intent
		// stored under EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { app.getString(R.string.email) },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		return mail;
	}

	// Only names are compared, so containsAll can check the demo set regardless of order or of
	// other widgets in it.
	private static List<String> names(ArrayList<HoneyWidget> widgets) {
		List<String> names = new ArrayList<String>();
		for (HoneyWidget w : widgets) {
			names.add(w.getName());
		}
		return names;
	}

	/** Not activated, the device code shows; both mail buttons open the chooser. */
	@Test
	public void unlicensedShowsDeviceCodeAndMailsIt() {
		Activity reg = register();
		assertEquals("未激活", text(reg, R.id.tvState));
		String code = SmartHomeUtils.getUUID(reg);
		assertEquals(code, text(reg, R.id.tvDeviceCode));
		assertTrue(reg.findViewById(R.id.tvDeviceCode).isShown());
		assertTrue(reg.findViewById(R.id.tvDesc).isShown());

		click(reg, R.id.btnReg);
		Intent request = nextMail();
		assertEquals("请求激活", request.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("设备识别码:" + code, request.getStringExtra(Intent.EXTRA_TEXT));

		type(reg, R.id.etQue, "窗帘反应慢");
		click(reg, R.id.btnMailque);
		Intent feedback = nextMail();
		assertEquals("软件反馈：", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("我的建议:窗帘反应慢", feedback.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** A wrong code warns and stores nothing; the page stays unactivated. */
	@Test
	public void wrongActivationCodeWarnsAndStoresNothing() {
		Activity reg = register();
		// The code is not empty, so it reaches the checking branch and its warning, unlike the
		// empty case below.
		type(reg, R.id.etCode, "0123456789abcdef0123456789abcdef");
		click(reg, R.id.btnJiHuo);
		// Idling the main looper lets anything the click posts run before the dialog is looked up.
		idle();

		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(warning);
		assertTrue(warning.isShowing());
		assertEquals("激活码不正确！", shadowOf(warning).getMessage().toString());
		assertFalse(HoneyTag.isActive);
		assertFalse(config().contains("accredit"));
		assertFalse(SmartHomeUtils.checkAccredit(app));
		assertEquals("未激活", text(reg, R.id.tvState));
		// The device code stays visible, so the page did not switch to its activated layout.
		assertEquals(View.VISIBLE, reg.findViewById(R.id.tvDeviceCode).getVisibility());
	}

	/** The empty branch: no code, no warning, nothing stored. */
	@Test
	public void emptyActivationCodeDoesNothing() {
		Activity reg = register();
		click(reg, R.id.btnJiHuo);
		idle();

		// A null latest dialog means the empty branch showed none at all, not even the wrong-code
		// warning.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(config().contains("accredit"));
		assertEquals("未激活", text(reg, R.id.tvState));
	}

	/** Unlicensed, the demo button turns demo mode on and loads the demo widgets. */
	@Test
	public void demoButtonLoadsDemoWidgets() {
		Activity reg = register();
		Button demo = (Button) reg.findViewById(R.id.btnQuXiaoYanShi);
		assertEquals("演示", demo.getText().toString());

		demo.performClick();
		assertTrue(HoneyTag.demoShow);
		assertEquals("取消演示", demo.getText().toString());
		ArrayList<HoneyWidget> widgets = HoneyHost.getWidgets();
		assertNotNull(widgets);
		assertTrue(names(widgets).containsAll(java.util.Arrays.asList("主卧", "座灯右", "主卧空调", "客厅帘", "外出")));
		assertEquals(5, HoneyHost.getAreaList().size());
		// flushData holds one flag per panel; loading demo widgets must set each of them.
		for (boolean flag : HoneyTag.flushData) {
			assertTrue("every panel is told to refresh", flag);
		}
	}

	/**
	 * Unlicensed there is nothing to go back to: a second press stays in demo mode, and the label
	 * still says so when the page is shown again (onResume reads demoShow).
	 */
	@Test
	public void unlicensedSecondDemoPressStaysInDemo() {
		Activity reg = register();
		click(reg, R.id.btnQuXiaoYanShi);
		// Without a licence there is no real host to return to, so the second press leaves
		// demoShow set and demoSync unset.
		click(reg, R.id.btnQuXiaoYanShi);
		assertTrue(HoneyTag.demoShow);
		assertFalse(HoneyTag.demoSync);

		// Switching to another tab and back runs the Register page's onResume; reg is still the
		// live page, so its label shows what onResume read from demoShow.
		openPage(R.id.rbMain, "main");
		openPage(R.id.rbReg, "reg");
		assertEquals("取消演示", text(reg, R.id.btnQuXiaoYanShi));
		assertEquals(5, HoneyHost.getAreaList().size());
	}
}
