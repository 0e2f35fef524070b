package com.dalbeno.smarthome.tabs;

import static com.dalbeno.smarthome.tabs.TabScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.activitys.MainTest;
import com.dalbeno.smarthome.activitys.YingYinActivity;
import com.dalbeno.smarthome.activitys.YingYinAudioActivity;
import com.dalbeno.smarthome.activitys.YingYinDVDActivity;
import com.dalbeno.smarthome.activitys.YingYinOtherActivity;
import com.dalbeno.smarthome.activitys.YingYinTVActivity;
import com.dalbeno.smarthome.activitys.YingYinTVBoxActivity;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.settings.ShadowSettingsPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * 影音 tab, honey page: each IR device opens the child chosen by its name; its buttons send
 * opentIr. ShadowSettingsPage lets the children see YingYinActivity as their parent, as on Android.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = ShadowSettingsPage.class)
public class YingYinTest {

	@Before
	public void setUp() {
		freshStart();
	}

	/** In demo mode: every demo IR device opens its child by name, and its buttons show the demo message. */
	@Test
	public void demoDevicesOpenTheirChildAndButtonsShowTheDemoMessage() {
		enterDemo();
		YingYinActivity yy = open(start(), R.string.control_yingyin, YingYinActivity.class);

		// The first IR device (红外, no known name) opens the "other" child with one button per mode.
		TextView tvDevice = yy.findViewById(R.id.tvDevice);
		assertEquals("红外", tvDevice.getText().toString());
		Activity other = shown(yy, YingYinOtherActivity.class);
		GridView modes = other.findViewById(R.id.gvHongWaiMoShi);
		assertEquals(4, modes.getAdapter().getCount());
		idleFor(50);
		assertEquals("打开", ((Button) modes.getChildAt(0)).getText().toString());
		modes.getChildAt(0).performClick();
		assertEquals("你选择了模式:打开", ShadowToast.getTextOfLatestToast());

		pick(yy, R.id.tvDevice, "电视");
		click(shown(yy, YingYinTVActivity.class), R.id.btnAvtv);
		assertEquals("你选择了模式:avtv", ShadowToast.getTextOfLatestToast());

		pick(yy, R.id.tvDevice, "机顶盒");
		click(shown(yy, YingYinTVBoxActivity.class), R.id.btnShengDaoMoShi);
		assertEquals("你选择了模式:声道", ShadowToast.getTextOfLatestToast());

		pick(yy, R.id.tvDevice, "音响");
		click(shown(yy, YingYinAudioActivity.class), R.id.btnXunHuanMoShi);
		assertEquals("你选择了模式:重复", ShadowToast.getTextOfLatestToast());

		pick(yy, R.id.tvDevice, "DVD");
		click(shown(yy, YingYinDVDActivity.class), R.id.btnKaiGuanCang);
		assertEquals("你选择了模式:开/关仓", ShadowToast.getTextOfLatestToast());

		// Back to a device opened before: its child is shown again, not started anew.
		Activity tv = yy.getLocalActivityManager().getActivity("电视");
		pick(yy, R.id.tvDevice, "电视");
		assertSame(tv, shown(yy, YingYinTVActivity.class));
		assertEquals(5, ((ViewAnimator) yy.findViewById(R.id.hncontent)).getChildCount());
		assertEquals("电视", tvDevice.getText().toString());
	}

	/**
	 * Unlicensed without demo, with the widgets a sync left: a stored IR device, whose name says
	 * nothing of its kind, opens the "other" child. With the network off its mode button shows the
	 * network dialog; with it on the command reaches HoneyHost.opentIr, whose licence gate sends
	 * nothing to the host.
	 */
	@Test
	public void unlicensedModeIsStoppedByNetworkStateThenByTheLicence() throws Exception {
		try (Host host = new Host()) {
			stored(host.port(), widget(HoneyWidget.TYPE_AREA, 0, null, 0),
					widget(HoneyWidget.TYPE_IRDEV, 5, null, 0).put("modeid", 3).put("modename", "开关"));
			MainTest main = start();
			app().networkState = false;
			YingYinActivity yy = open(main, R.string.control_yingyin, YingYinActivity.class);
			assertEquals("红外设备5", text(yy, R.id.tvDevice));
			Activity other = shown(yy, YingYinOtherActivity.class);
			GridView modes = other.findViewById(R.id.gvHongWaiMoShi);
			assertEquals(1, modes.getAdapter().getCount());
			idleFor(50);
			Button mode = (Button) modes.getChildAt(0);
			assertEquals("开关", mode.getText().toString());
			HoneyWidget device = loaded(HoneyWidget.TYPE_IRDEV, 5);

			mode.performClick();
			idle();
			assertNetworkDialog();
			assertEquals(0, device.getState());

			app().networkState = true;
			mode.performClick();
			idle();
			assertTrue(shownDialog() instanceof ProgressDialog);
			assertEquals(1, device.getState());
			assertTrue("an unlicensed app sent a command to the host", host.received(500).isEmpty());
		}
	}

	/** The child activity now shown in the honey page's content area, of the given class. */
	private static Activity shown(YingYinActivity yy, Class<? extends Activity> type) {
		idle();
		Activity child = yy.getLocalActivityManager().getCurrentActivity();
		assertNotNull(child);
		assertEquals(type, child.getClass());
		ViewAnimator content = yy.findViewById(R.id.hncontent);
		assertSame(child.getWindow().getDecorView(), content.getCurrentView());
		return child;
	}
}
