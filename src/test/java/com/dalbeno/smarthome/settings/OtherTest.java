package com.dalbeno.smarthome.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.HoneyWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The Other page (energy, floors, video monitoring). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = { ShadowSettingsPage.class, ShadowAndroidViewAnimator.class })
public class OtherTest extends SettingsTestBase {
	/** Widgets as a sync with the home host stores them in config/data. */
	private static final String SYNCED = "["
			+ "{\"type\":0,\"id\":1,\"name\":\"客厅\",\"hostcode\":\"127.0.0.19899\"},"
			+ "{\"type\":1,\"id\":1,\"name\":\"吊灯\",\"areaid\":1,\"energy\":40,\"layers\":1,\"hostcode\":\"127.0.0.19899\"},"
			+ "{\"type\":1,\"id\":2,\"name\":\"壁灯\",\"typeid\":2,\"areaid\":1,\"energy\":20,\"layers\":3,\"hostcode\":\"127.0.0.19899\"},"
			+ "{\"type\":4,\"id\":1,\"name\":\"客厅帘\",\"areaid\":1,\"energy\":30,\"layers\":1,\"hostcode\":\"127.0.0.19899\"},"
			+ "{\"type\":9,\"id\":1,\"name\":\"回家\",\"areaid\":0,\"hostcode\":\"127.0.0.19899\"},"
			+ "{\"type\":9,\"id\":2,\"name\":\"离家\",\"areaid\":0,\"hostcode\":\"127.0.0.19899\"}"
			+ "]";
	private static final int LIGHTS = 0, CURTAINS = 1, SWITCHES = 3, SCENES = 7, ALL = 8;

	private Activity other;

	/** Synced widgets loaded as MainTest.init loads them, then Settings → Other. */
	private Activity otherPage(boolean synced) {
		HoneyHost.init(app);
		if (synced) {
			config().edit().putString("data", SYNCED).commit();
			HoneyHost.setWidgets(HoneyWidget.fetchAllByShared(app));
		}
		startSettings();
		other = openPage(R.id.rbOther, "other");
		return other;
	}

	/** Picks a category in the popup list, as a touch on its row does. */
	private void category(int position) {
		other.findViewById(R.id.btnDeviceSel).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	private String text(int id) {
		return ((TextView) other.findViewById(id)).getText().toString();
	}

	/** Whether the flipper's shown page holds the view. */
	private boolean shows(int id) {
		View page = ((ViewFlipper) other.findViewById(R.id.vsContent)).getCurrentView();
		return page.findViewById(id) != null && page.findViewById(id).isShown();
	}

	private static JSONObject stored(SharedPreferences config, int type, int id) throws Exception {
		JSONArray data = new JSONArray(config.getString("data", "[]"));
		for (int i = 0; i < data.length(); i++) {
			JSONObject jo = data.getJSONObject(i);
			if (jo.getInt("type") == type && jo.getInt("id") == id) {
				return jo;
			}
		}
		throw new AssertionError("no stored widget " + type + "/" + id);
	}

	private static HoneyWidget widget(int type, int id) {
		for (HoneyWidget w : HoneyHost.getWidgets()) {
			if (w.getType() == type && w.getId() == id) {
				return w;
			}
		}
		throw new AssertionError("no widget " + type + "/" + id);
	}

	private List<Intent> tabControls() {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("ACTION_TAB_CONTROL".equals(i.getAction())) {
				found.add(i);
			}
		}
		return found;
	}

	/**
	 * A light's energy and floor are saved to the widget and to config/data, the lights'
	 * total is computed and kept, and a scene's per-category energies are saved as its comments.
	 */
	@Test
	public void energyAndFloorSavedAndTotalComputed() throws Exception {
		otherPage(true);
		assertEquals("灯", text(R.id.tvDeviceName));
		assertTrue(shows(R.id.spDevicesDeng));
		assertEquals("40", text(R.id.etNengHaoDengIR));
		assertEquals("1", text(R.id.etLouCengDengIR));

		type(other, R.id.etNengHaoDengIR, "60");
		type(other, R.id.etLouCengDengIR, "2");
		click(other, R.id.btnSave);
		assertEquals("数据已保存", ShadowToast.getTextOfLatestToast());
		JSONObject light = stored(config(), 1, 1);
		assertEquals(60, light.getInt("energy"));
		assertEquals(2, light.getInt("layers"));
		assertEquals(60, widget(1, 1).getEnergy());
		assertEquals(60 + 20 + 30, HoneyTag.allenergy);

		click(other, R.id.btnJiSuanNengHao);
		assertEquals("80", text(R.id.tvZongNengHao));
		assertEquals("80", config().getString("lightenergy", null));
		assertEquals(80, HoneyTag.lightenergy);

		category(SCENES);
		assertEquals("场景", text(R.id.tvDeviceName));
		assertTrue(shows(R.id.spChangJing));
		type(other, R.id.etNengHaoDeng, "10");
		type(other, R.id.etNengHaoYingYin, "5");
		click(other, R.id.btnSave);
		// 灯:空调:窗帘:影音:开关:安防:地暖
		assertEquals("10:0:0:5:0:0:0", stored(config(), 9, 1).getString("comments"));
		assertEquals("10:0:0:5:0:0:0", widget(9, 1).getComments());
	}

	/** Picking another device shows its floor and type too, so saving its energy keeps them. */
	@Test
	public void pickedDeviceKeepsItsOwnFloor() throws Exception {
		otherPage(true);
		Spinner devices = (Spinner) other.findViewById(R.id.spDevicesDeng);
		devices.setSelection(1);
		idle();
		assertEquals("20", text(R.id.etNengHaoDengIR));
		assertEquals("3", text(R.id.etLouCengDengIR));

		type(other, R.id.etNengHaoDengIR, "25");
		click(other, R.id.btnSave);
		JSONObject wall = stored(config(), 1, 2);
		assertEquals(25, wall.getInt("energy"));
		assertEquals(3, wall.getInt("layers"));
		assertEquals(2, wall.getInt("typeid"));
		assertEquals(1, stored(config(), 1, 1).getInt("layers"));
	}

	/** The default page's spinner keeps its position across categories; save goes to the device it shows. */
	@Test
	public void sharedSpinnerSavesTheDeviceItShows() throws Exception {
		HoneyHost.init(app);
		config().edit().putString("data", "["
				+ "{\"type\":4,\"id\":1,\"name\":\"左帘\",\"energy\":30,\"hostcode\":\"127.0.0.19899\"},"
				+ "{\"type\":4,\"id\":2,\"name\":\"右帘\",\"energy\":35,\"hostcode\":\"127.0.0.19899\"},"
				+ "{\"type\":6,\"id\":1,\"name\":\"插座\",\"energy\":50,\"hostcode\":\"127.0.0.19899\"},"
				+ "{\"type\":6,\"id\":2,\"name\":\"风扇\",\"energy\":70,\"hostcode\":\"127.0.0.19899\"}]").commit();
		HoneyHost.setWidgets(HoneyWidget.fetchAllByShared(app));
		otherPage(false);
		category(CURTAINS);
		((Spinner) other.findViewById(R.id.spDevicesDefault)).setSelection(1);
		idle();
		category(SWITCHES);
		assertEquals("70", text(R.id.etNengHaoDefault));
		type(other, R.id.etNengHaoDefault, "75");
		click(other, R.id.btnSave);
		assertEquals(75, stored(config(), 6, 2).getInt("energy"));
		assertEquals(50, stored(config(), 6, 1).getInt("energy"));
	}

	/** Coming back to the scene page after another category saves to a scene, not to that device. */
	@Test
	public void sceneEnergySavedToSceneAfterAnotherCategory() throws Exception {
		otherPage(true);
		category(SCENES);
		category(CURTAINS);
		assertEquals("30", text(R.id.etNengHaoDefault));
		category(SCENES);
		type(other, R.id.etNengHaoKongTiao, "7");
		type(other, R.id.etLouCeng, "2");
		click(other, R.id.btnSave);

		assertEquals("0:7:0:0:0:0:0", stored(config(), 9, 1).getString("comments"));
		assertEquals(2, widget(9, 1).getLayers());
		assertEquals(1, stored(config(), 4, 1).getInt("layers"));
		assertEquals(1, widget(4, 1).getLayers());
	}

	/** A category with no device clears the fields and saves nothing (the spinner holds none). */
	@Test
	public void categoryWithoutDevicesSavesNothing() throws Exception {
		otherPage(true);
		category(3); // 开关: none synced
		assertEquals("开关", text(R.id.tvDeviceName));
		assertTrue(shows(R.id.spDevicesDefault));
		assertEquals("", text(R.id.etNengHaoDefault));
		String before = config().getString("data", "");
		click(other, R.id.btnSave);
		assertEquals(before, config().getString("data", ""));
		assertFalse(ShadowToast.showedToast("数据已保存"));
	}

	/**
	 * On the "all" page the floor count is stored, and the video-monitoring box stores
	 * hasMonitor and tells the main screen (ACTION_TAB_CONTROL) only when it changes.
	 */
	@Test
	public void allPageStoresFloorsAndMonitorSwitch() {
		otherPage(false);
		category(ALL);
		assertEquals("全部", text(R.id.tvDeviceName));
		assertTrue(shows(R.id.ckShiPinJianKongAll));
		CheckBox monitor = (CheckBox) other.findViewById(R.id.ckShiPinJianKongAll);
		assertFalse(monitor.isChecked());

		type(other, R.id.etLouCengZongShuAll, "3");
		monitor.setChecked(true);
		click(other, R.id.btnSave);
		assertEquals(3, config().getInt("layerscot", 0));
		assertTrue(config().getBoolean("hasMonitor", false));
		assertEquals(1, tabControls().size());
		assertTrue(tabControls().get(0).getBooleanExtra("showMonitor", false));

		click(other, R.id.btnSave);
		assertEquals("unchanged: no second broadcast", 1, tabControls().size());

		monitor.setChecked(false);
		click(other, R.id.btnSave);
		assertFalse(config().getBoolean("hasMonitor", true));
		assertEquals(2, tabControls().size());
		assertFalse(tabControls().get(1).getBooleanExtra("showMonitor", true));

		// 计算能耗 stores the floor field too, not the energy field
		type(other, R.id.etLouCengZongShuAll, "4");
		type(other, R.id.etNengHaoAll, "120");
		click(other, R.id.btnJiSuanNengHao);
		assertEquals(4, config().getInt("layerscot", 0));
	}

	/** In demo mode the monitor switch is not stored and the main screen is not told. */
	@Test
	public void demoModeLeavesMonitorSwitchAlone() {
		otherPage(false);
		HoneyTag.demoShow = true;
		category(ALL);
		((CheckBox) other.findViewById(R.id.ckShiPinJianKongAll)).setChecked(true);
		type(other, R.id.etLouCengZongShuAll, "2");
		click(other, R.id.btnSave);
		assertFalse(config().contains("hasMonitor"));
		assertEquals(0, tabControls().size());
		assertEquals(2, config().getInt("layerscot", 0));
	}
}
