package com.dalbeno.smarthome.settings;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dalbeno.smarthome.Start;
import com.dalbeno.smarthome.activitys.SheZhiActivity;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyTag;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the settings tab (SheZhiActivity) the way the main screen does, with the statics a fresh
 * process would have: HoneyHost.init as MainActivityGroup calls it, no widgets yet, no demo mode.
 * Every test runs unlicensed (HoneyTag.isActive is only read).
 */
public abstract class SettingsTestBase {
	protected Application app;
	protected ActivityController<SheZhiActivity> controller;
	protected SheZhiActivity shezhi;

	@Before
	public void freshApp() {
		app = RuntimeEnvironment.getApplication();
		Start.hostLocalActivities();
		assertFalse("tests run unlicensed", HoneyTag.isActive);
		freshStatics();
	}

	@After
	public void leaveFresh() {
		closeSettings();
		// 其他测试类也在同一个JVM里：恢复新进程的状态
		config().edit().clear().commit();
		HoneyHost.init(app);
		freshStatics();
	}

	/** 新进程：还没有设备列表，也不在演示模式 */
	private static void freshStatics() {
		ReflectionHelpers.setStaticField(HoneyHost.class, "widgetList", null);
		ReflectionHelpers.setStaticField(HoneyHost.class, "areaList", null);
		HoneyTag.demoShow = false;
		HoneyTag.demoSync = false;
		HoneyTag.hasAite = false;
	}

	/** The app's prefs "config", where the settings pages keep what they save. */
	protected SharedPreferences config() {
		return app.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	protected void closeSettings() {
		if (controller != null) {
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	/** What MainActivityGroup does before the settings tab can be opened. */
	protected void mainScreenStarted() {
		HoneyHost.init(app);
	}

	protected SheZhiActivity startSettings() {
		mainScreenStarted();
		controller = Robolectric.buildActivity(SheZhiActivity.class).setup();
		shezhi = controller.get();
		idle();
		return shezhi;
	}

	/** Checks a page's radio tab and returns the page's activity. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T openPage(int radioId, String pageId) {
		((RadioButton) shezhi.findViewById(radioId)).performClick();
		idle();
		return (T) shezhi.getLocalActivityManager().getActivity(pageId);
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	protected static void type(Activity page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	protected static void click(Activity page, int id) {
		View v = page.findViewById(id);
		v.performClick();
	}
}
