package com.dalbeno.smarthome.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.Start;
import com.dalbeno.smarthome.activitys.RegisterActivity;
import com.dalbeno.smarthome.activitys.YingYinActivity;
import com.dalbeno.smarthome.activitys.YingYinAudioActivity;
import com.dalbeno.smarthome.activitys.YingYinDVDActivity;
import com.dalbeno.smarthome.activitys.YingYinOtherActivity;
import com.dalbeno.smarthome.activitys.YingYinTVActivity;
import com.dalbeno.smarthome.activitys.YingYinTVBoxActivity;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.itach.ItachDevice;
import com.dalbeno.smarthome.main.SmartHomeApplication;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 影音 tab, honey page: each IR device opens the child chosen by its name; its buttons send opentIr. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEmbeddedActivity.class)
public class YingYinTest {

	@Before
	public void reset() {
		Start.hostLocalActivities();
		HoneyTag.demoShow = false;
		HoneyTag.login = false;
		HoneyTag.flushData();
		ItachDevice.devicelist.clear();
		app().networkState = false;
	}

	/** Job 9 in demo mode: every demo IR device opens its child by name, and its buttons show the demo message. */
	@Test
	public void demoDevicesOpenTheirChildAndButtonsShowTheDemoMessage() {
		// Settings → Register, demo button, unlicensed
		HoneyTag.demoShow = true;
		RegisterActivity.initDemo();
		YingYinActivity yy = Robolectric.buildActivity(YingYinActivity.class).setup().get();

		// The first IR device (红外, no known name) opens the "other" child with one button per mode.
		TextView tvDevice = yy.findViewById(R.id.tvDevice);
		assertEquals("红外", tvDevice.getText().toString());
		Activity other = shown(yy, YingYinOtherActivity.class);
		GridView modes = other.findViewById(R.id.gvHongWaiMoShi);
		assertEquals(4, modes.getAdapter().getCount());
		View first = modes.getAdapter().getView(0, null, modes);
		first.performClick();
		assertEquals("你选择了模式:打开", ShadowToast.getTextOfLatestToast());

		pick(yy, "电视");
		click(shown(yy, YingYinTVActivity.class), R.id.btnAvtv);
		assertEquals("你选择了模式:avtv", ShadowToast.getTextOfLatestToast());

		pick(yy, "机顶盒");
		click(shown(yy, YingYinTVBoxActivity.class), R.id.btnShengDaoMoShi);
		assertEquals("你选择了模式:声道", ShadowToast.getTextOfLatestToast());

		pick(yy, "音响");
		click(shown(yy, YingYinAudioActivity.class), R.id.btnXunHuanMoShi);
		assertEquals("你选择了模式:重复", ShadowToast.getTextOfLatestToast());

		pick(yy, "DVD");
		click(shown(yy, YingYinDVDActivity.class), R.id.btnKaiGuanCang);
		assertEquals("你选择了模式:开/关仓", ShadowToast.getTextOfLatestToast());

		// Back to a device opened before: its child is shown again, not started anew.
		Activity tv = yy.getLocalActivityManager().getActivity("电视");
		pick(yy, "电视");
		assertSame(tv, shown(yy, YingYinTVActivity.class));
		assertEquals(5, ((ViewAnimator) yy.findViewById(R.id.hncontent)).getChildCount());
		assertEquals("电视", tvDevice.getText().toString());
	}

	/**
	 * Unlicensed without demo: with the network off the button shows the network dialog; with it on
	 * the command reaches HoneyHost.opentIr, whose licence gate sends nothing to the host.
	 */
	@Test
	public void unlicensedButtonIsStoppedByNetworkStateThenByTheLicence() throws Exception {
		assertTrue(!HoneyTag.isActive);
		DatagramSocket host = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		try {
			host.setSoTimeout(500);
			HoneyHost honey = new HoneyHost("127.0.0.1", 80, host.getLocalPort());
			ArrayList<HoneyWidget> widgets = new ArrayList<HoneyWidget>();
			HoneyWidget area = HoneyWidget.area();
			area.setName("全部");
			area.setHwhost(honey);
			widgets.add(area);
			HoneyWidget dvd = HoneyWidget.irdev();
			dvd.setId(5);
			dvd.setName("DVD");
			dvd.setMode_id(3);
			dvd.setMode_name("开关");
			dvd.setHwhost(honey);
			widgets.add(dvd);
			HoneyHost.setWidgets(widgets);

			YingYinActivity yy = Robolectric.buildActivity(YingYinActivity.class).setup().get();
			Activity child = shown(yy, YingYinDVDActivity.class);

			click(child, R.id.btnSwitch);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
			assertEquals("网络设置提示", shadowOf((AlertDialog) dialog).getTitle().toString());
			assertEquals(0, dvd.getState());
			dialog.dismiss();

			app().networkState = true;
			click(child, R.id.btnSwitch);
			dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
			assertEquals(1, dvd.getState());
			try {
				host.receive(new DatagramPacket(new byte[512], 512));
				fail("an unlicensed app sent a command to the host");
			} catch (SocketTimeoutException expected) {
			}
		} finally {
			host.close();
		}
	}

	private static SmartHomeApplication app() {
		return (SmartHomeApplication) RuntimeEnvironment.getApplication();
	}

	/** Opens the device popup from the device label and picks the named device. */
	private static void pick(YingYinActivity yy, String name) {
		yy.findViewById(R.id.tvDevice).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((HoneyWidget) list.getAdapter().getItem(i)).getName())) {
				list.performItemClick(null, i, 0);
				shadowOf(Looper.getMainLooper()).idle();
				assertTrue(!popup.isShowing());
				return;
			}
		}
		fail("no device " + name);
	}

	/** The child activity now shown in the honey page's content area, of the given class. */
	private static Activity shown(YingYinActivity yy, Class<? extends Activity> type) {
		shadowOf(Looper.getMainLooper()).idle();
		Activity child = yy.getLocalActivityManager().getCurrentActivity();
		assertNotNull(child);
		assertEquals(type, child.getClass());
		ViewAnimator content = yy.findViewById(R.id.hncontent);
		assertSame(child.getWindow().getDecorView(), content.getCurrentView());
		return child;
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
