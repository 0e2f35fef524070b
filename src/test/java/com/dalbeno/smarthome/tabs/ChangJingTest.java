package com.dalbeno.smarthome.tabs;

import static com.dalbeno.smarthome.tabs.TabScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.GridView;
import android.widget.ViewAnimator;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.activitys.ChangJingActivity;
import com.dalbeno.smarthome.activitys.MainTest;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyScenaio;
import com.dalbeno.smarthome.data.HoneyScenaioCmd;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.main.MainActivityGroup;
import com.dalbeno.smarthome.util.DataStorageUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 场景 tab: quick scenes, the scenes of an area, running a scene and a custom scene. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ChangJingTest {

	@Before
	public void setUp() {
		freshStart();
	}

	@After
	public void tearDown() {
		closeHosts();
	}

	/** In demo mode: quick scenes, area popup, the area's scenes; running one sends nothing. */
	@Test
	public void demoShowsQuickAndAreaScenes() {
		enterDemo();
		MainTest main = start();
		ChangJingActivity cj = open(main, R.string.control_changjing, ChangJingActivity.class);

		assertEquals(Arrays.asList("离家", "回家回家回家回家回家回家回家回家回家", "聚餐"),
				labels((GridView) cj.findViewById(R.id.gvKuaiJie)));
		press((GridView) cj.findViewById(R.id.gvKuaiJie), "离家");
		assertNull(ShadowDialog.getLatestDialog());

		tap(cj, R.id.rbchangjing);
		ViewAnimator pages = cj.findViewById(R.id.tabContent);
		assertEquals(1, pages.getDisplayedChild());
		assertEquals("全部", text(cj, R.id.tvArea));

		click(cj, R.id.btnArea);
		assertEquals(Arrays.asList("全部", "主卧", "次卧", "客厅", "厨房"), popupNames());
		pick("次卧");
		assertEquals("次卧", text(cj, R.id.tvArea));
		GridView all = cj.findViewById(R.id.gvChangjingAll);
		assertEquals(Arrays.asList("舒适", "明亮", "就寝", "起夜"), labels(all));
		press(all, "就寝");
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(ShadowToast.getTextOfLatestToast());

		tap(cj, R.id.rbkuaijie);
		assertEquals(0, pages.getDisplayedChild());
	}

	/**
	 * Unlicensed without demo: a scene asks for the network while it is off; with it on, the
	 * scene and a custom scene show the sending dialog and the licence gate lets no command reach
	 * the host (only the tab's login does). The area's scenes are those of the area's own host.
	 */
	@Test
	public void unlicensedScenesStopAtNetworkThenLicence() throws Exception {
		try (Host host = new Host()) {
			stored(host.port(),
					widget(HoneyWidget.TYPE_AREA, 0, null, 0),
					widget(HoneyWidget.TYPE_AREA, 3, "客厅", 0),
					widget(HoneyWidget.TYPE_SCENARIO, 4, "观影", 3),
					widget(HoneyWidget.TYPE_SCENARIO, 5, "休闲", 3)
							.put("hostcode", "127.0.0.2" + host.port()),
					widget(HoneyWidget.TYPE_FASESCENARIO, 10, "离家", 0).put("scenarioid", 1));
			HoneyScenaio custom = new HoneyScenaio("晚安", 1, 3, 0);
			HoneyScenaioCmd cmd = new HoneyScenaioCmd();
			cmd.ha_hostcode = "127.0.0.1" + host.port();
			cmd.ha_hosttype = 0;
			cmd.ha_cmdname = "关灯";
			cmd.ha_cmdtext = "$cfg,lig,1,0,0,0\n";
			custom.putScenaioCommand(cmd.ha_cmdname, cmd);
			HoneyScenaio.addDeviceList(custom);
			HoneyScenaio.saveDeviceList(app());
			HoneyScenaio.devicelist.clear();

			MainTest main = start();
			ChangJingActivity cj = open(main, R.string.control_changjing, ChangJingActivity.class);
			assertFalse(HoneyTag.isActive);

			GridView quick = cj.findViewById(R.id.gvKuaiJie);
			press(quick, "离家");
			assertNetworkDialog();

			app().networkState = true;
			press(quick, "离家");
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
			dialog.dismiss();
			press((GridView) cj.findViewById(R.id.gvSelf), "晚安");
			assertTrue(ShadowDialog.getLatestDialog().isShowing());

			// The tab's login on resume reaches the host; no command does.
			List<String> received = host.received(1500);
			assertFalse(received.isEmpty());
			for (String text : received) {
				assertTrue("the unlicensed app sent " + text, text.startsWith("$verify,admin,"));
			}

			tap(cj, R.id.rbchangjing);
			click(cj, R.id.btnArea);
			pick("客厅");
			assertEquals(Arrays.asList("观影"), labels((GridView) cj.findViewById(R.id.gvChangjingAll)));
			click(cj, R.id.btnArea);
			pick("全部");
			assertEquals(Arrays.asList("观影", "休闲"),
					labels((GridView) cj.findViewById(R.id.gvChangjingAll)));
			assertEquals(1, HoneyHost.getHostSize());
		}
	}

	/** A stored custom scene that does not read back is left out; the others show. */
	@Test
	public void unreadableCustomSceneIsLeftOut() throws Exception {
		stored(9, widget(HoneyWidget.TYPE_AREA, 0, null, 0), widget(HoneyWidget.TYPE_SCENARIO, 4, "观影", 0));
		HoneyScenaio.addDeviceList(new HoneyScenaio("晚安", 1, 3, 0));
		HoneyScenaio.saveDeviceList(app());
		HoneyScenaio.devicelist.clear();
		String name = HoneyScenaio.HASCENAIONAME;
		String saved = DataStorageUtils.getString(app(), name, name, "[]");
		DataStorageUtils.saveString(app(), name, name, new JSONArray(saved).put("坏").toString());

		MainTest main = start();
		ChangJingActivity cj = open(main, R.string.control_changjing, ChangJingActivity.class);
		assertEquals(Arrays.asList("晚安"), labels((GridView) cj.findViewById(R.id.gvSelf)));
	}

	/** A logged-in reply to a scene sets the energies its comment gives, up to empty last fields. */
	@Test
	public void sceneReplySetsTheEnergiesOfItsComment() throws Exception {
		stored(9, widget(HoneyWidget.TYPE_AREA, 0, null, 0),
				widget(HoneyWidget.TYPE_FASESCENARIO, 10, "离家", 0).put("scenarioid", 1)
						.put("comments", "5::2:::1:"));
		MainTest main = start();
		final ChangJingActivity cj = open(main, R.string.control_changjing, ChangJingActivity.class);
		press((GridView) cj.findViewById(R.id.gvKuaiJie), "离家");

		HoneyTag.login = true;
		replyFromClient(() -> cj.onReturnData("$res,sce,1,0\n"));
		assertEquals(5, MainActivityGroup.mNengHao_DengGuang);
		assertEquals(2, MainActivityGroup.mNengHao_ChuangLian);
		assertEquals(1, MainActivityGroup.mNengHao_AnFang);
	}
}
