package com.dalbeno.smarthome.itach;

import static com.dalbeno.smarthome.itach.ItachScreens.assertRows;
import static com.dalbeno.smarthome.itach.ItachScreens.click;
import static com.dalbeno.smarthome.itach.ItachScreens.connect;
import static com.dalbeno.smarthome.itach.ItachScreens.itachPage;
import static com.dalbeno.smarthome.itach.ItachScreens.learn;
import static com.dalbeno.smarthome.itach.ItachScreens.type;
import static com.dalbeno.smarthome.itach.ItachScreens.waitFor;
import static com.dalbeno.smarthome.tabs.TabScreens.enterDemo;
import static com.dalbeno.smarthome.tabs.TabScreens.idle;
import static com.dalbeno.smarthome.tabs.TabScreens.open;
import static com.dalbeno.smarthome.tabs.TabScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.activitys.MainTest;
import com.dalbeno.smarthome.activitys.SheZhiActivity;
import com.dalbeno.smarthome.activitys.YingYinActivity;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.itach.learn.ItachActivity;
import com.dalbeno.smarthome.settings.ShadowAndroidViewAnimator;
import com.dalbeno.smarthome.settings.ShadowSettingsPage;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.ItachGateway;

/**
 * The audio/video tab's "other" page (YingYinActivity, rbOther) in the main screen: the remote
 * panel of a file learned in Settings → iTach sends its codes to the iTach stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = { ShadowSettingsPage.class,
		ShadowEmbeddedGroup.class, ShadowAndroidViewAnimator.class })
public class ItachRemoteTest {
	private static ItachGateway gateway;
	private ActivityController<MainTest> controller;

	@BeforeClass
	public static void startGateway() throws Exception {
		gateway = new ItachGateway();
		gateway.start();
	}

	@AfterClass
	public static void stopGateway() {
		gateway.stop();
	}

	@Before
	public void freshProcess() {
		ItachScreens.reset();
	}

	@After
	public void closeMain() {
		if (controller != null)
			controller.pause().stop().destroy();
	}

	/** The "other" page shows a learned file's panel; its button and typed command send the codes. */
	@Test
	public void storedFilePanelSendsItsCodesToTheGateway() {
		// unlicensed, in demo mode (Settings → Register → demo), which lists the IR devices' tab
		enterDemo();
		HoneyHost.init(RuntimeEnvironment.getApplication());
		controller = Robolectric.buildActivity(MainTest.class).setup();
		MainTest main = controller.get();
		idle();

		// Settings → iTach: a file with a preset command (开关) and a typed one (幕布)
		ItachActivity a = itachPage(open(main, R.string.control_shezhi, SheZhiActivity.class));
		click(a, R.id.newfilebtn);
		type(a, R.id.fileet, "投影仪");
		click(a, R.id.filenamebtn);
		connect(a);
		String power = learn(a, gateway);
		click(a, R.id.savebtn);
		assertEquals("开关", text(a, R.id.cmdnametv));
		click(a, R.id.nextnewbtn);
		String screen = learn(a, gateway);
		click(a, R.id.savebtn);
		type(a, R.id.cmdnameet, "幕布");
		click(a, R.id.cmdnamebtn);
		click(a, R.id.backhomebtn);

		// audio/video → the IR devices' page: the file's panel (layout "other" for model 0)
		YingYinActivity yy = open(main, R.string.control_yingyin, YingYinActivity.class);
		click(yy, R.id.rbOther);
		assertEquals(View.VISIBLE, yy.findViewById(R.id.otherl).getVisibility());
		assertRows(yy, R.id.modelfilesp, "投影仪");
		ViewGroup panel = (ViewGroup) yy.findViewById(R.id.mainrl);
		assertNotNull(panel.findViewById(R.id.up));
		ListView typed = (ListView) ((ViewGroup) yy.findViewById(R.id.otherll)).getChildAt(0);
		assertEquals(1, typed.getAdapter().getCount());
		assertEquals("幕布", typed.getAdapter().getItem(0));

		int sent = gateway.irCodes().size();
		assertTrue(panel.findViewById(R.id.offon).performClick());
		assertEquals("红外命令开关已发送", ShadowToast.getTextOfLatestToast());
		waitFor("the panel's code", () -> gateway.irCodes().size() > sent);
		assertEquals(power, gateway.irCodes().get(sent));

		typed.performItemClick(typed.getChildAt(0), 0, 0);
		idle();
		waitFor("the typed command's code", () -> gateway.irCodes().size() > sent + 1);
		assertEquals(screen, gateway.irCodes().get(sent + 1));

		// a panel button without a learned command is ignored: no send, no message
		int toasts = ShadowToast.shownToastCount();
		assertTrue(panel.findViewById(R.id.menu).performClick());
		idle();
		assertEquals(toasts, ShadowToast.shownToastCount());

		// a new process: the stored file lists on the "other" page without Settings → iTach
		controller.pause().stop().destroy();
		ItachDevice.devicelist.clear();
		ItachDevice.context = null;
		controller = Robolectric.buildActivity(MainTest.class).setup();
		idle();
		YingYinActivity again = open(controller.get(), R.string.control_yingyin, YingYinActivity.class);
		click(again, R.id.rbOther);
		assertRows(again, R.id.modelfilesp, "投影仪");
	}
}
