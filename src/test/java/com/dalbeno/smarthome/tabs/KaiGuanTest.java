package com.dalbeno.smarthome.tabs;

import static com.dalbeno.smarthome.tabs.TabScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.StateListDrawable;
import android.widget.CheckBox;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.activitys.KaiGuanActivity;
import com.dalbeno.smarthome.activitys.MainTest;
import com.dalbeno.smarthome.data.HoneyWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 开关 tab: on/off. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class KaiGuanTest {

	@Before
	public void setUp() {
		freshStart();
	}

	/** In demo mode: on/off in every area, also one without switches. */
	@Test
	public void demoOnOff() {
		enterDemo();
		KaiGuanActivity kg = open(start(), R.string.control_kaiguan, KaiGuanActivity.class);
		CheckBox state = kg.findViewById(R.id.cbState);
		assertTrue(state.getBackground() instanceof StateListDrawable);
		assertEquals("主卧新风开关", text(kg, R.id.tvDevice));

		tap(kg, R.id.open);
		assertTrue(state.isChecked());
		assertEquals("你选择打开开关主卧新风开关", ShadowToast.getTextOfLatestToast());
		idleFor(1100);
		tap(kg, R.id.close);
		assertFalse(state.isChecked());
		assertEquals("你选择关闭开关主卧新风开关", ShadowToast.getTextOfLatestToast());
		idleFor(1100);

		pick(kg, R.id.btnArea, "客厅");
		pick(kg, R.id.btnDevice, "主厕热水器开关");
		tap(kg, R.id.open);
		assertEquals("你选择打开开关主厕热水器开关", ShadowToast.getTextOfLatestToast());
		idleFor(1100);
		// 厨房 has no switch: the switch still answers, with nothing to name
		pick(kg, R.id.tvArea, "厨房");
		assertEquals("", text(kg, R.id.tvDevice));
		tap(kg, R.id.close);
		assertFalse(state.isChecked());
		assertEquals("你选择打开开关主厕热水器开关", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Unlicensed without demo: presses during the status query are ignored; then the network dialog
	 * stops a press while the network is off; with it on the command reaches the host object, whose
	 * licence gate sends nothing, and until a reply comes further presses only flip the lamp.
	 */
	@Test
	public void unlicensedSwitchIsStoppedByTheLicence() throws Exception {
		try (Host host = new Host()) {
			stored(host.port(), widget(HoneyWidget.TYPE_AREA, 0, null, 0),
					widget(HoneyWidget.TYPE_RELAY, 2, "客厅新风开关", 3));
			MainTest main = start();
			app().networkState = true;
			KaiGuanActivity kg = open(main, R.string.control_kaiguan, KaiGuanActivity.class);
			HoneyWidget relay = loaded(HoneyWidget.TYPE_RELAY, 2);
			CheckBox state = kg.findViewById(R.id.cbState);
			ProgressDialog query = (ProgressDialog) shownDialog();
			tap(kg, R.id.open);
			assertFalse(state.isChecked());
			await(() -> !query.isShowing());

			app().networkState = false;
			tap(kg, R.id.close);
			assertNetworkDialog();
			idleFor(1100);
			// a query that could not go out leaves the switch usable
			click(kg, R.id.btnRefresh);
			assertNetworkDialog();
			tap(kg, R.id.close);
			assertNetworkDialog();
			idleFor(1100);

			app().networkState = true;
			tap(kg, R.id.open);
			Dialog sending = shownDialog();
			assertTrue(sending instanceof ProgressDialog);
			assertEquals(1, relay.getState());
			idleFor(1100);
			sending.dismiss();
			tap(kg, R.id.close);
			assertFalse(state.isChecked());
			assertEquals(1, relay.getState());
			assertSame(sending, ShadowDialog.getLatestDialog());
			assertFalse(sending.isShowing());
			assertTrue(host.received(300).isEmpty());
		}
	}

}
