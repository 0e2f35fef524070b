package com.dalbeno.smarthome.tabs;

import static com.dalbeno.smarthome.tabs.TabScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.activitys.ChuangLianActivity;
import com.dalbeno.smarthome.activitys.MainTest;
import com.dalbeno.smarthome.data.HoneyWidget;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** 窗帘 tab: open/close/stop and the two nudge buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ChuangLianTest {

	@Before
	public void setUp() {
		freshStart();
	}

	/** In demo mode: every area can be picked and every control used; the state lamp follows. */
	@Test
	public void demoCurtainControls() {
		enterDemo();
		ChuangLianActivity cl = open(start(), R.string.control_chuanglian, ChuangLianActivity.class);
		TextView tvDevice = cl.findViewById(R.id.tvDevice);
		CheckBox state = cl.findViewById(R.id.cbState);
		RadioGroup rg = cl.findViewById(R.id.rgSwitch);
		assertEquals("全部", text(cl, R.id.tvArea));
		assertEquals("主卧帘", tvDevice.getText().toString());
		assertEquals("窗帘能耗：0 W", text(cl, R.id.tvNengHao));
		// the lamp's frames for the current state run half a second after the start
		idleFor(600);
		StateListDrawable lamp = (StateListDrawable) state.getBackground();
		assertTrue(((AnimationDrawable) lamp.getCurrent()).isRunning());

		tap(cl, R.id.open);
		assertTrue(state.isChecked());
		// a momentary switch: one second later the group is cleared again
		idleFor(1100);
		assertEquals(-1, rg.getCheckedRadioButtonId());
		tap(cl, R.id.close);
		assertFalse(state.isChecked());
		idleFor(1100);
		tap(cl, R.id.stop); // nothing is sent in demo, so no "sending" dialog stays up
		Dialog sending = ShadowDialog.getLatestDialog();
		assertFalse(sending != null && sending.isShowing());
		idleFor(1100);
		assertEquals(-1, rg.getCheckedRadioButtonId());

		// the demo areas have no host
		pick(cl, R.id.btnArea, "次卧");
		assertEquals("次卧帘", tvDevice.getText().toString());
		click(cl, R.id.xuanbtn1);
		assertTrue(state.isChecked());
		click(cl, R.id.xuanbtn2);
		assertFalse(state.isChecked());
		pick(cl, R.id.tvArea, "厨房");
		assertEquals("", tvDevice.getText().toString());
		tap(cl, R.id.open);
		assertTrue(state.isChecked());
		pick(cl, R.id.btnArea, "客厅");
		pick(cl, R.id.tvDevice, "客厅帘");
		assertEquals("客厅帘", tvDevice.getText().toString());
	}

	/**
	 * Unlicensed without demo: with the network off the status query shows the network dialog;
	 * with it on, open and the nudge reach the host object, whose licence gate sends nothing. The
	 * nudge opens the curtain and stops it 100 ms later.
	 */
	@Test
	public void unlicensedCommandsAreStoppedByTheLicence() throws Exception {
		try (Host host = new Host()) {
			stored(host.port(), widget(HoneyWidget.TYPE_AREA, 0, null, 0),
					widget(HoneyWidget.TYPE_AREA, 3, "客厅", 0),
					widget(HoneyWidget.TYPE_CURTAIN, 2, "客厅帘", 3));
			MainTest main = start();
			app().networkState = false;
			ChuangLianActivity cl = open(main, R.string.control_chuanglian, ChuangLianActivity.class);
			assertEquals("客厅帘", text(cl, R.id.tvDevice));
			assertNetworkDialog();
			// the nudge: its open and, 100 ms later, its stop each ask for the network
			click(cl, R.id.xuanbtn1);
			assertNetworkDialog();
			await(() -> ShadowDialog.getLatestDialog().isShowing());
			assertNetworkDialog();
			// the query that could not go out leaves the switch usable
			tap(cl, R.id.open);
			assertNetworkDialog();
			idleFor(1100);

			// the query again, now with the network on; its timer frees the switch after 2 s
			app().networkState = true;
			click(cl, R.id.btnRefresh);
			ProgressDialog query = (ProgressDialog) shownDialog();
			await(() -> !query.isShowing());

			HoneyWidget curtain = loaded(HoneyWidget.TYPE_CURTAIN, 2);
			tap(cl, R.id.open);
			assertTrue(shownDialog() instanceof ProgressDialog);
			assertEquals(1, curtain.getState());
			assertTrue(((CheckBox) cl.findViewById(R.id.cbState)).isChecked());
			idleFor(1100);

			click(cl, R.id.xuanbtn1);
			await(() -> curtain.getState() == 0);
			assertTrue(host.received(300).isEmpty());
		}
	}

	/** An HBUS curtain stored without a name shows the curtain label and its id. */
	@Test
	public void unnamedHBusCurtainIsLabelled() throws Exception {
		stored(9, widget(HoneyWidget.TYPE_AREA, 0, null, 0), widget(HoneyWidget.TYPE_CURTAIN, 1, "客厅帘", 0),
				widget(HoneyWidget.TYPE_HBUSCURTAIN, 2, null, 0));
		ChuangLianActivity cl = open(start(), R.string.control_chuanglian, ChuangLianActivity.class);
		click(cl, R.id.btnDevice);
		assertEquals(Arrays.asList("客厅帘", "窗帘2"), popupNames());
	}
}
