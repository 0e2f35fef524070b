package com.dalbeno.smarthome.tabs;

import static com.dalbeno.smarthome.tabs.TabScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.CheckBox;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.activitys.DiNuanActivity;
import com.dalbeno.smarthome.activitys.MainTest;
import com.dalbeno.smarthome.data.HoneyWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 地暖 tab: on/off and the set temperature. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class DiNuanTest {

	@Before
	public void setUp() {
		freshStart();
	}

	/** In demo mode: on/off and temperature answer; an area without floor heating does not crash. */
	@Test
	public void demoOnOffAndTemperature() {
		enterDemo();
		DiNuanActivity dn = open(start(), R.string.control_dinuan, DiNuanActivity.class);
		CheckBox state = dn.findViewById(R.id.cbState);
		assertEquals("主卧地暖", text(dn, R.id.tvDevice));

		tap(dn, R.id.open);
		assertTrue(state.isChecked());
		assertEquals("你选择打开地暖主卧地暖", ShadowToast.getTextOfLatestToast());
		drag(dn, R.id.skWenDu, 14);
		assertEquals("30", text(dn, R.id.tvSetting));
		assertEquals("你选择设置地暖温度30", ShadowToast.getTextOfLatestToast());
		idleFor(1100);
		tap(dn, R.id.close);
		assertFalse(state.isChecked());
		assertEquals("你选择关闭地暖主卧地暖", ShadowToast.getTextOfLatestToast());
		idleFor(1100);

		pick(dn, R.id.btnArea, "客厅");
		assertEquals("客厅地暖", text(dn, R.id.tvDevice));
		// 次卧 has no floor heating: the switch still answers, with nothing to name
		pick(dn, R.id.tvArea, "次卧");
		assertEquals("", text(dn, R.id.tvDevice));
		int toasts = ShadowToast.shownToastCount();
		tap(dn, R.id.open);
		assertTrue(state.isChecked());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	/**
	 * Unlicensed without demo: the status query and a temperature change show the network dialog
	 * while the network is off. A release at the stored set-point sends nothing; another value
	 * and the switch reach the host object, whose licence gate sends nothing.
	 */
	@Test
	public void unlicensedTemperatureIsStoppedByTheLicence() throws Exception {
		try (Host host = new Host()) {
			stored(host.port(), widget(HoneyWidget.TYPE_AREA, 0, null, 0),
					widget(HoneyWidget.TYPE_UFH, 1, "客厅地暖", 3));
			MainTest main = start();
			app().networkState = false;
			DiNuanActivity dn = open(main, R.string.control_dinuan, DiNuanActivity.class);
			assertEquals("客厅地暖", text(dn, R.id.tvDevice));
			assertNetworkDialog();
			drag(dn, R.id.skWenDu, 11);
			assertNetworkDialog();

			app().networkState = true;
			Dialog last = ShadowDialog.getLatestDialog();
			drag(dn, R.id.skWenDu, 11);
			assertSame(last, ShadowDialog.getLatestDialog());

			drag(dn, R.id.skWenDu, 4);
			assertEquals("20", text(dn, R.id.tvSetting));
			assertTrue(shownDialog() instanceof ProgressDialog);
			shownDialog().dismiss();
			tap(dn, R.id.open);
			assertTrue(shownDialog() instanceof ProgressDialog);
			assertTrue(host.received(300).isEmpty());
		}
	}

}
