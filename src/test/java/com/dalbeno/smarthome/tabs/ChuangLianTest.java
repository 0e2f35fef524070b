package com.dalbeno.smarthome.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 窗帘 tab: open/close/stop and the two nudge buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ChuangLianTest {

	@Before
	public void reset() {
		Tab.freshStart();
	}

	/** Job 5 in demo mode: every area can be picked and every control used; the state lamp follows. */
	@Test
	public void demoCurtainControls() {
		Tab.enterDemo();
		ChuangLianActivity cl = Tab.open(Tab.start(), R.string.control_chuanglian, ChuangLianActivity.class);
		TextView tvDevice = cl.findViewById(R.id.tvDevice);
		CheckBox state = cl.findViewById(R.id.cbState);
		RadioGroup rg = cl.findViewById(R.id.rgSwitch);
		assertEquals("全部", ((TextView) cl.findViewById(R.id.tvArea)).getText().toString());
		assertEquals("主卧帘", tvDevice.getText().toString());
		assertEquals("窗帘能耗：0 W", ((TextView) cl.findViewById(R.id.tvNengHao)).getText().toString());
		// the lamp's frames for the current state run half a second after the start
		Tab.idleFor(600);
		StateListDrawable lamp = (StateListDrawable) state.getBackground();
		assertTrue(((AnimationDrawable) lamp.getCurrent()).isRunning());

		Tab.tap(cl, R.id.open);
		assertTrue(state.isChecked());
		// a momentary switch: one second later the group is cleared again
		Tab.idleFor(1100);
		assertEquals(-1, rg.getCheckedRadioButtonId());
		Tab.tap(cl, R.id.close);
		assertFalse(state.isChecked());
		Tab.idleFor(1100);
		Tab.tap(cl, R.id.stop);
		Tab.idleFor(1100);
		assertEquals(-1, rg.getCheckedRadioButtonId());

		// the demo areas have no host
		Tab.pick(cl, R.id.btnArea, "次卧");
		assertEquals("次卧帘", tvDevice.getText().toString());
		Tab.click(cl, R.id.xuanbtn1);
		assertTrue(state.isChecked());
		Tab.click(cl, R.id.xuanbtn2);
		assertFalse(state.isChecked());
		Tab.pick(cl, R.id.tvArea, "厨房");
		assertEquals("", tvDevice.getText().toString());
		Tab.tap(cl, R.id.open);
		assertTrue(state.isChecked());
		Tab.pick(cl, R.id.btnArea, "客厅");
		Tab.pick(cl, R.id.tvDevice, "客厅帘");
		assertEquals("客厅帘", tvDevice.getText().toString());
	}

	/**
	 * Unlicensed without demo: with the network off the status query shows the network dialog;
	 * with it on, open and the nudge reach the host object, whose licence gate sends nothing. The
	 * nudge opens the curtain and stops it 100 ms later.
	 */
	@Test
	public void unlicensedCommandsAreStoppedByTheLicence() throws Exception {
		try (Tab.Listener host = new Tab.Listener()) {
			Tab.stored(host.port(), Tab.widget(HoneyWidget.TYPE_AREA, 0, null, 0),
					Tab.widget(HoneyWidget.TYPE_AREA, 3, "客厅", 0),
					Tab.widget(HoneyWidget.TYPE_CURTAIN, 2, "客厅帘", 3));
			MainTest main = Tab.start();
			Tab.app().networkState = false;
			ChuangLianActivity cl = Tab.open(main, R.string.control_chuanglian, ChuangLianActivity.class);
			assertEquals("客厅帘", ((TextView) cl.findViewById(R.id.tvDevice)).getText().toString());
			Tab.assertNetworkDialog();

			// the query again, now with the network on; its timer frees the switch after 2 s
			Tab.app().networkState = true;
			Tab.click(cl, R.id.btnRefresh);
			ProgressDialog query = (ProgressDialog) Tab.shownDialog();
			Tab.await(() -> !query.isShowing());

			HoneyWidget curtain = Tab.loaded(HoneyWidget.TYPE_CURTAIN, 2);
			Tab.tap(cl, R.id.open);
			assertTrue(Tab.shownDialog() instanceof ProgressDialog);
			assertEquals(1, curtain.getState());
			assertTrue(((CheckBox) cl.findViewById(R.id.cbState)).isChecked());
			Tab.idleFor(1100);

			Tab.click(cl, R.id.xuanbtn1);
			Tab.await(() -> curtain.getState() == 0);
			assertTrue(host.silentFor(300));
		}
	}
}
