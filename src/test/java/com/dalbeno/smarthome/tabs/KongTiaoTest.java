package com.dalbeno.smarthome.tabs;

import static com.dalbeno.smarthome.tabs.TabScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.ViewSwitcher;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.activitys.KongTiaoActivity;
import com.dalbeno.smarthome.activitys.MainTest;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.HoneyWidget;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 空调 tab: 485 units (switch, mode, fan, temperature) and the mode grid of IR units. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class KongTiaoTest {

	@Before
	public void setUp() {
		freshStart();
	}

	/** In demo mode: IR modes, then a 485 unit's switch, mode, fan and temperature. */
	@Test
	public void demoAirConditioning() {
		enterDemo();
		MainTest main = start();
		KongTiaoActivity kt = open(main, R.string.control_kongtiao, KongTiaoActivity.class);
		ViewSwitcher panel = kt.findViewById(R.id.vsPanl);

		assertEquals("主卧红外空调", text(kt, R.id.tvDevice));
		assertEquals(1, panel.getDisplayedChild());
		GridView modes = kt.findViewById(R.id.gvHongWaiMoShi_ac);
		assertEquals(Arrays.asList("制冷24", "制冷23", "制热23", "制冷28"), labels(modes));
		press(modes, "制热23");
		assertEquals("你选择了模式:制热23", ShadowToast.getTextOfLatestToast());

		click(kt, R.id.btnDevice);
		assertEquals(Arrays.asList("主卧红外空调", "主卧空调", "次卧空调", "客厅空调", "厨房空调"), popupNames());
		pick("主卧空调");
		assertEquals(0, panel.getDisplayedChild());
		CheckBox state = kt.findViewById(R.id.cbState);
		tap(kt, R.id.open);
		assertEquals("你选择打开空调:主卧空调", ShadowToast.getTextOfLatestToast());
		assertTrue(state.isChecked());
		tap(kt, R.id.close);
		assertFalse(state.isChecked());
		tap(kt, R.id.mode_zhire);
		assertEquals("你选择了制热模式", ShadowToast.getTextOfLatestToast());
		tap(kt, R.id.fengsu_disu);
		assertEquals("你选择了低风速", ShadowToast.getTextOfLatestToast());
		drag(kt, R.id.skWenDu, 9);
		assertEquals("25", text(kt, R.id.tvSetting));
		assertEquals("你选择的温度为:25", ShadowToast.getTextOfLatestToast());
		click(kt, R.id.btnRefresh);
		assertNull(ShadowDialog.getLatestDialog());

		click(kt, R.id.btnArea);
		assertEquals(Arrays.asList("全部", "主卧", "次卧", "客厅", "厨房"), popupNames());
		pick("厨房");
		assertEquals("厨房", text(kt, R.id.tvArea));
		assertEquals("厨房空调", text(kt, R.id.tvDevice));
	}

	/**
	 * Unlicensed without demo: the tab's status query and every command ask for the network
	 * while it is off; the query that could not go out leaves the switch usable.
	 */
	@Test
	public void unlicensedAsksForTheNetwork() throws Exception {
		try (Host host = new Host()) {
			stored(host.port(), widget(HoneyWidget.TYPE_AREA, 0, null, 0),
					widget(HoneyWidget.TYPE_AC485, 1, null, 1));
			MainTest main = start();
			KongTiaoActivity kt = open(main, R.string.control_kongtiao, KongTiaoActivity.class);
			assertFalse(HoneyTag.isActive);
			assertEquals("空调1", text(kt, R.id.tvDevice));
			assertNetworkDialog();

			// Only a dialog shown from here on counts.
			ShadowDialog.reset();
			ShadowToast.reset();
			tap(kt, R.id.open);
			assertEquals("你选择打开空调:空调1", ShadowToast.getTextOfLatestToast());
			assertNetworkDialog();
			tap(kt, R.id.mode_zhileng);
			assertNetworkDialog();
			tap(kt, R.id.fengsu_gaosu);
			assertNetworkDialog();
			assertEquals(0, HoneyHost.getWidgets().get(1).getState());
			assertEquals(Arrays.asList(), host.received(300));
		}
	}

	/**
	 * A logged-in status reply sets the switch, the checkbox and the temperature bar to the unit's
	 * state; moving the switch this way sends no command back.
	 */
	@Test
	public void statusReplyShowsStateWithoutEchoingACommand() throws Exception {
		stored(9, widget(HoneyWidget.TYPE_AREA, 0, null, 0), widget(HoneyWidget.TYPE_AC485, 1, null, 1));
		MainTest main = start();
		app().networkState = true;
		final KongTiaoActivity kt = open(main, R.string.control_kongtiao, KongTiaoActivity.class);
		ShadowDialog.getLatestDialog().dismiss();

		HoneyTag.login = true;
		replyFromClient(() -> kt.onReturnData("$res,ac,1,1,3,3,0,26,24,0\n"));

		assertTrue(((CheckBox) kt.findViewById(R.id.cbState)).isChecked());
		assertEquals(R.id.open, ((RadioGroup) kt.findViewById(R.id.rgSwitch)).getCheckedRadioButtonId());
		assertEquals(10, ((SeekBar) kt.findViewById(R.id.skWenDu)).getProgress());
		assertEquals("26", text(kt, R.id.tvSetting));
		assertEquals(1, HoneyHost.getWidgets().get(1).getState());
		assertFalse(ShadowToast.showedToast("你选择打开空调:空调1"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** An area without a unit: after 刷新 the switch has no unit to name or send to, and only the box follows. */
	@Test
	public void switchWithoutAUnitOnlyMovesTheBox() throws Exception {
		stored(9, widget(HoneyWidget.TYPE_AREA, 1, "主卧", 0), widget(HoneyWidget.TYPE_AC485, 1, null, 2));
		KongTiaoActivity kt = open(start(), R.string.control_kongtiao, KongTiaoActivity.class);
		click(kt, R.id.btnRefresh);
		tap(kt, R.id.open);
		assertTrue(((CheckBox) kt.findViewById(R.id.cbState)).isChecked());
	}
}
