package com.dalbeno.smarthome.tabs;

import static com.dalbeno.smarthome.tabs.TabScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.activitys.DengGuangActivity;
import com.dalbeno.smarthome.activitys.MainTest;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.util.ColorPickerDialog;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 灯光 tab: area and light popups, switching, all on/off, dimming, status refresh, colour picker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class DengGuangTest {

	@Before
	public void setUp() {
		freshStart();
	}

	/** In demo mode: every area and light can be picked and every control answers. */
	@Test
	public void demoLightControlsAndColourPicker() {
		enterDemo();
		MainTest main = start();
		DengGuangActivity dg = open(main, R.string.control_dengguang, DengGuangActivity.class);
		assertEquals("全部", text(dg, R.id.tvArea));
		assertEquals("座灯右", text(dg, R.id.tvDevice));

		click(dg, R.id.btnArea);
		assertEquals(Arrays.asList("全部", "主卧", "次卧", "客厅", "厨房"), popupNames());
		pick("客厅");
		assertEquals("客厅", text(dg, R.id.tvArea));
		click(dg, R.id.btnDevice);
		assertEquals(Arrays.asList("座灯右", "座灯左", "吊灯", "厕灯"), popupNames());
		pick("厕灯");
		assertEquals("厕灯", text(dg, R.id.tvDevice));

		CheckBox state = dg.findViewById(R.id.cbState);
		tap(dg, R.id.open);
		assertTrue(state.isChecked());
		tap(dg, R.id.close);
		assertFalse(state.isChecked());
		tap(dg, R.id.openAll);
		tap(dg, R.id.closeAll);
		click(dg, R.id.btnRefresh);
		assertNull(ShadowDialog.getLatestDialog());

		drag(dg, R.id.skLiangDu, 30);
		assertEquals("30%", text(dg, R.id.tvLiangDu));
		assertEquals("灯光亮度为:30", ShadowToast.getTextOfLatestToast());

		tap(dg, R.id.rbOther);
		assertEquals(View.GONE, dg.findViewById(R.id.layout3).getVisibility());
		assertEquals(View.VISIBLE, dg.findViewById(R.id.llColor).getVisibility());
		click(dg, R.id.btnColor);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ColorPickerDialog && dialog.isShowing());
		ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		View ring = layout.getChildAt(0);
		// a touch at the ring's right edge is hue 0: red
		touch(ring, ring.getWidth() - 2, ring.getHeight() / 2f);
		((Button) layout.getChildAt(1)).performClick();
		settle();
		assertFalse(dialog.isShowing());
		ImageView colour = dg.findViewById(R.id.tvColor);
		assertEquals(0xFFFF0000, ((ColorDrawable) colour.getDrawable()).getColor());

		tap(dg, R.id.rbhoney);
		assertEquals(View.VISIBLE, dg.findViewById(R.id.layout3).getVisibility());
	}

	/**
	 * Unlicensed without demo: opening the tab asks the light's state; a switch pressed while
	 * the query is out sends nothing; after it, the switch shows the sending dialog and the licence
	 * gate lets no command reach the host.
	 */
	@Test
	public void unlicensedQueryAndSwitchStopAtLicence() throws Exception {
		try (Host host = new Host()) {
			stored(host.port(),
					widget(HoneyWidget.TYPE_AREA, 0, null, 0),
					widget(HoneyWidget.TYPE_LIGHT, 7, "座灯", 2));
			MainTest main = start();
			DengGuangActivity dg = open(main, R.string.control_dengguang, DengGuangActivity.class);
			assertFalse(HoneyTag.isActive);
			ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			assertEquals("正在查询状态…", shadowOf(progress).getMessage().toString());

			tap(dg, R.id.open);
			HoneyWidget light = HoneyHost.getWidgets().get(1);
			assertEquals(0, light.getState());

			// the query's dialog closes after 2 s without a reply
			await(() -> !progress.isShowing());
			// 开 stayed checked from the ignored press, so the user presses 关 and then 开
			tap(dg, R.id.close);
			tap(dg, R.id.open);
			assertTrue(progress.isShowing());
			assertEquals("正在发送命令…", shadowOf(progress).getMessage().toString());
			assertEquals(1, light.getState());
			assertEquals(Arrays.asList(), host.received(500));
		}
	}

	/**
	 * A logged-in status reply moves the switch and the checkbox to the light's state; that move
	 * sends no switch command back to the light.
	 */
	@Test
	public void statusReplyShowsStateWithoutEchoingACommand() throws Exception {
		stored(9, widget(HoneyWidget.TYPE_AREA, 0, null, 0), widget(HoneyWidget.TYPE_LIGHT, 7, "座灯", 2));
		MainTest main = start();
		final DengGuangActivity dg = open(main, R.string.control_dengguang, DengGuangActivity.class);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();

		HoneyTag.login = true;
		replyFromClient(() -> dg.onReturnData("$res,lig,7,1,1,80,0\n"));

		assertTrue(((CheckBox) dg.findViewById(R.id.cbState)).isChecked());
		assertEquals(R.id.open, ((RadioGroup) dg.findViewById(R.id.rgSwitch)).getCheckedRadioButtonId());
		assertEquals(1, HoneyHost.getWidgets().get(1).getState());
		assertEquals("设备操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals("正在查询状态…", shadowOf(progress).getMessage().toString());
	}

	/** An area without lights: 全开 and 全关 have no light to act on and do nothing. */
	@Test
	public void switchAllWithoutALightDoesNothing() throws Exception {
		stored(9, widget(HoneyWidget.TYPE_AREA, 1, "主卧", 0), widget(HoneyWidget.TYPE_LIGHT, 7, "座灯", 2));
		MainTest main = start();
		DengGuangActivity dg = open(main, R.string.control_dengguang, DengGuangActivity.class);
		tap(dg, R.id.openAll);
		tap(dg, R.id.closeAll);
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Two hosts with a light each in area 1: 全开 sends each light through its own host only. */
	@Test
	public void switchAllSendsEachLightThroughItsOwnHost() throws Exception {
		assertEachLightGoesThroughItsOwnHost(R.string.control_dengguang, DengGuangActivity.class, R.id.openAll);
	}

	private static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

}
