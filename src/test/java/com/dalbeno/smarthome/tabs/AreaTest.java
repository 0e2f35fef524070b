package com.dalbeno.smarthome.tabs;

import static com.dalbeno.smarthome.tabs.TabScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.ViewSwitcher;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.activitys.AreaActivity;
import com.dalbeno.smarthome.activitys.MainTest;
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

/** 区域 tab: an area's lights, curtains, floor heating, air conditioning and scenes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AreaTest {

	@Before
	public void setUp() {
		freshStart();
	}

	/** In demo mode: every control of a picked area answers without a host. */
	@Test
	public void demoAreaControls() {
		enterDemo();
		MainTest main = start();
		AreaActivity area = open(main, R.string.control_area, AreaActivity.class);
		assertEquals("主卧", text(area, R.id.tvArea));

		click(area, R.id.btnArea);
		assertEquals(Arrays.asList("主卧", "次卧", "客厅", "厨房"), popupNames());
		pick("客厅");
		assertEquals("客厅", text(area, R.id.tvArea));
		assertEquals("座灯右", text(area, R.id.tvLigDevice));
		assertEquals("客厅帘", text(area, R.id.tvCurtainDevice));

		click(area, R.id.btnLigDevice);
		assertEquals(Arrays.asList("座灯右", "座灯左", "吊灯", "厕灯"), popupNames());
		pick("厕灯");
		assertEquals("厕灯", text(area, R.id.tvLigDevice));
		tap(area, R.id.Ligopen);
		tap(area, R.id.Ligclose);
		tap(area, R.id.LigopenAll);
		tap(area, R.id.LigcloseAll);
		((SeekBar) area.findViewById(R.id.skLigLiangDu)).setProgress(40);
		assertEquals("灯光亮度为:40", ShadowToast.getTextOfLatestToast());

		click(area, R.id.btnCurtainDevice);
		pick("客厅帘");
		ShadowToast.reset();
		tap(area, R.id.Curtainopen);
		tap(area, R.id.Curtainstop);
		tap(area, R.id.Curtainclose);
		assertNull(ShadowToast.getTextOfLatestToast());

		tap(area, R.id.UFHopen);
		assertEquals("你选择打开地暖客厅地暖", ShadowToast.getTextOfLatestToast());
		drag(area, R.id.skUFHWenDu, 10);
		assertEquals("26", text(area, R.id.tvufhtemp));
		assertEquals("你选择设置地暖温度26", ShadowToast.getTextOfLatestToast());

		assertEquals(0, ((ViewSwitcher) area.findViewById(R.id.vsPanl)).getDisplayedChild());
		tap(area, R.id.ac485open);
		assertEquals("你选择打开空调:客厅空调", ShadowToast.getTextOfLatestToast());
		tap(area, R.id.ac485mode_zhire);
		assertEquals("你选择了制热模式", ShadowToast.getTextOfLatestToast());
		tap(area, R.id.ac485fengsu_gaosu);
		assertEquals("你选择了高风速", ShadowToast.getTextOfLatestToast());
		drag(area, R.id.skac485WenDu, 8);
		assertEquals("24", text(area, R.id.tvac485temp));
		assertEquals("你选择的温度为:24", ShadowToast.getTextOfLatestToast());

		GridView scenes = area.findViewById(R.id.gvChangjingAll);
		assertEquals(Arrays.asList("观影", "休闲", "全开", "全关"), labels(scenes).subList(0, 4));
		ShadowToast.reset();
		press(scenes, "观影");
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Unlicensed without demo: an IR air conditioner after the area's 485 unit shows its own
	 * modes; IR, curtain and floor heating commands ask for the network while it is off; with it
	 * on the licence gate lets no command reach the host.
	 */
	@Test
	public void unlicensedCommandsStopAtNetworkThenLicence() throws Exception {
		try (Host host = new Host()) {
			stored(host.port(),
					widget(HoneyWidget.TYPE_AREA, 1, "主卧", 0),
					widget(HoneyWidget.TYPE_LIGHT, 1, "吊灯", 1),
					widget(HoneyWidget.TYPE_CURTAIN, 1, "主卧帘", 1),
					widget(HoneyWidget.TYPE_UFH, 1, "主卧地暖", 1),
					widget(HoneyWidget.TYPE_AC485, 1, null, 1),
					widget(HoneyWidget.TYPE_IRAC, 11, null, 1).put("modeid", 1).put("modename", "制冷24"),
					widget(HoneyWidget.TYPE_IRAC, 11, null, 1).put("modeid", 2).put("modename", "制热23"),
					widget(HoneyWidget.TYPE_IRAC, 12, null, 2).put("modeid", 1).put("modename", "送风"));
			MainTest main = start();
			AreaActivity area = open(main, R.string.control_area, AreaActivity.class);
			assertFalse(HoneyTag.isActive);

			assertEquals(1, ((ViewSwitcher) area.findViewById(R.id.vsPanl)).getDisplayedChild());
			GridView modes = area.findViewById(R.id.gvacirHongWaiMoShi_ac);
			assertEquals(Arrays.asList("制冷24", "制热23"), labels(modes));

			press(modes, "制冷24");
			assertNetworkDialog();
			tap(area, R.id.Curtainopen);
			assertNetworkDialog();
			tap(area, R.id.UFHopen);
			assertNetworkDialog();

			// Lights do not look at the network state.
			tap(area, R.id.Ligopen);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
			dialog.dismiss();

			app().networkState = true;
			tap(area, R.id.UFHclose);
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(Arrays.asList(), host.received(500));
		}
	}

	/**
	 * An area without lights or air conditioning keeps none of another area's: its air
	 * conditioning button names no unit and its all-lights buttons send nothing.
	 */
	@Test
	public void areaWithoutDevicesUsesNoneOfAnotherArea() throws Exception {
		stored(9,
				widget(HoneyWidget.TYPE_AREA, 1, "主卧", 0),
				widget(HoneyWidget.TYPE_AREA, 2, "厨房", 0),
				widget(HoneyWidget.TYPE_AC485, 1, null, 1));
		MainTest main = start();
		AreaActivity area = open(main, R.string.control_area, AreaActivity.class);
		tap(area, R.id.LigopenAll);
		tap(area, R.id.LigcloseAll);
		assertNull(ShadowDialog.getLatestDialog());

		pick(area, R.id.btnArea, "厨房");
		ShadowToast.reset();
		tap(area, R.id.ac485open);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** Two hosts with a light each in area 1: 全开 sends each light through its own host only. */
	@Test
	public void switchAllSendsEachLightThroughItsOwnHost() throws Exception {
		assertEachLightGoesThroughItsOwnHost(R.string.control_area, AreaActivity.class, R.id.LigopenAll);
	}
}
