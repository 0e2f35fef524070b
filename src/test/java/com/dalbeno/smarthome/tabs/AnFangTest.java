package com.dalbeno.smarthome.tabs;

import static com.dalbeno.smarthome.tabs.TabScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.activitys.AnFangActivity;
import com.dalbeno.smarthome.activitys.MainTest;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.util.DataStorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** 安防 tab: the arming password, arm/disarm one zone and all zones. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AnFangTest {

	@Before
	public void setUp() {
		freshStart();
	}

	/** In demo mode: the first use sets the password, then one zone and all zones are armed and disarmed. */
	@Test
	public void demoPasswordThenArmAndDisarm() {
		enterDemo();
		AnFangActivity af = open(start(), R.string.control_anfang, AnFangActivity.class);
		CheckBox state = af.findViewById(R.id.cbState);
		assertEquals("主卧防区", text(af, R.id.tvDevice));

		tap(af, R.id.open);
		answer("设置布防密码", "1234", "1234");
		assertEquals("1234", DataStorageUtils.getString(af, "config", "bufangPwd", null));
		assertEquals("你选择打开安防主卧防区", ShadowToast.getTextOfLatestToast());
		assertTrue(state.isChecked());

		pick(af, R.id.btnArea, "厨房");
		assertEquals("餐厅防区", text(af, R.id.tvDevice));
		tap(af, R.id.close);
		answer("请输入布防密码", "1234");
		assertEquals("你选择关闭安防餐厅防区", ShadowToast.getTextOfLatestToast());
		assertFalse(state.isChecked());

		tap(af, R.id.openAll);
		answer("请输入布防密码", "1234");
		assertEquals("你选择打开全部安防", ShadowToast.getTextOfLatestToast());
		tap(af, R.id.closeAll);
		answer("请输入布防密码", "1234");
		assertEquals("你选择关闭全部安防", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The first-use dialog refuses two different entries and saves nothing; a wrong password is
	 * refused: the zone stays as it was and the switch is cleared.
	 */
	@Test
	public void mismatchedAndWrongPasswordsAreRefused() {
		enterDemo();
		AnFangActivity af = open(start(), R.string.control_anfang, AnFangActivity.class);
		CheckBox state = af.findViewById(R.id.cbState);
		RadioGroup zone = af.findViewById(R.id.rgBufang);

		tap(af, R.id.open);
		answer("设置布防密码", "1234", "4321");
		assertEquals("两次输入的密码不一致,请重新输入", ShadowToast.getTextOfLatestToast());
		assertNull(DataStorageUtils.getString(af, "config", "bufangPwd", null));
		assertEquals(-1, zone.getCheckedRadioButtonId());
		assertFalse(state.isChecked());

		tap(af, R.id.open);
		answer("设置布防密码", "1234", "1234");
		assertTrue(state.isChecked());
		tap(af, R.id.close);
		answer("请输入布防密码", "0000");
		assertEquals("密码不正确,请重新输入", ShadowToast.getTextOfLatestToast());
		assertTrue(state.isChecked());
		assertEquals(-1, zone.getCheckedRadioButtonId());
		tap(af, R.id.closeAll);
		answer("请输入布防密码", "");
		assertEquals("密码不正确,请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, ((RadioGroup) af.findViewById(R.id.rgBufangAll)).getCheckedRadioButtonId());
	}

	/**
	 * Unlicensed without demo: arming all zones shows the network dialog while the network is off;
	 * with it on the command reaches the host object, whose licence gate sends nothing, and every
	 * zone is marked armed.
	 */
	@Test
	public void unlicensedArmAllIsStoppedByTheLicence() throws Exception {
		try (Host host = new Host()) {
			stored(host.port(), widget(HoneyWidget.TYPE_AREA, 0, null, 0),
					widget(HoneyWidget.TYPE_WIZONE, 1, "客厅防区", 3),
					widget(HoneyWidget.TYPE_ZONE, 2, "大门", 3));
			DataStorageUtils.saveString(app(), "config", "bufangPwd", "1234");
			MainTest main = start();
			app().networkState = false;
			AnFangActivity af = open(main, R.string.control_anfang, AnFangActivity.class);
			assertNetworkDialog();
			// the query that could not go out leaves the zone's switch usable
			tap(af, R.id.open);
			answer("请输入布防密码", "1234");
			assertNetworkDialog();

			tap(af, R.id.openAll);
			answer("请输入布防密码", "1234");
			assertNetworkDialog();
			// 全部布防 stays checked: 全部撤防, then 全部布防 again, now with the network on
			app().networkState = true;
			tap(af, R.id.closeAll);
			answer("请输入布防密码", "1234");
			tap(af, R.id.openAll);
			answer("请输入布防密码", "1234");
			assertTrue(shownDialog() instanceof ProgressDialog);
			assertEquals(1, loaded(HoneyWidget.TYPE_WIZONE, 1).getState());
			assertEquals(1, loaded(HoneyWidget.TYPE_ZONE, 2).getState());
			assertTrue(((CheckBox) af.findViewById(R.id.cbState)).isChecked());
			assertTrue(host.received(300).isEmpty());
		}
	}

	/** Fills the password dialog now shown (one field, or new and confirmed) and presses 确定. */
	private static void answer(String title, String... passwords) {
		AlertDialog dialog = (AlertDialog) shownDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		int[] fields = passwords.length == 1 ? new int[] { R.id.etPwd }
				: new int[] { R.id.etNewPwd, R.id.etConformPwd };
		for (int i = 0; i < fields.length; i++) {
			((EditText) dialog.findViewById(fields[i])).setText(passwords[i]);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

}
