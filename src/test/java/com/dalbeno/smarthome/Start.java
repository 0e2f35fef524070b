package com.dalbeno.smarthome;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, with Robolectric as the host: the stand-ins of stubs/ listen on
 * 127.0.0.1, the manifest's LAUNCHER activity is resolved and started, the visible texts of its
 * screen go to standard output and a screenshot to target/start.png.
 *
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 *
 * The name keeps it out of the tests surefire runs by default.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Start {
	/** The stand-ins, started by name so the launcher runs with whichever exist. */
	private static final String[] STAND_INS = { "stubs.AiteGateway", "stubs.ItachGateway",
			"stubs.MusicHost", "stubs.VideoMatrix" };

	@Test
	public void start() throws Exception {
		List<Object> running = new ArrayList<Object>();
		try {
			for (String name : STAND_INS) {
				Object standIn = startStandIn(name);
				if (standIn != null) {
					running.add(standIn);
				}
			}
			Application app = RuntimeEnvironment.getApplication();
			hostLocalActivities();
			Intent launch = new Intent(Intent.ACTION_MAIN)
					.addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(app.getPackageName());
			ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
			launch.setComponent(new ComponentName(info.activityInfo.packageName,
					info.activityInfo.name));
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Class<? extends Activity> launcher = Class.forName(info.activityInfo.name)
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

			// A second of screen time for the work the start posts, then one frame.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			View decor = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
					Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));

			List<String> texts = new ArrayList<String>();
			collectTexts(decor, texts);
			System.out.println("== " + info.activityInfo.name + " ==");
			for (String text : texts) {
				System.out.println(text);
			}

			File png = new File("target", "start.png");
			png.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(png);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			System.out.println("== screenshot: " + png.getAbsolutePath() + " ("
					+ bitmap.getWidth() + "x" + bitmap.getHeight() + ") ==");
		} finally {
			for (Object standIn : running) {
				standIn.getClass().getMethod("stop").invoke(standIn);
			}
		}
	}

	/**
	 * LocalActivityManager starts the tabs' child activities through ActivityThread.startActivityNow,
	 * which on SDK 35 asks the system context whether the intent is an SDK-sandbox activity.
	 * Robolectric's ActivityThread has no system context (and its package manager no sandbox
	 * package), so the host answers as Android does for an app's own activity: it is not one.
	 * Call it before the first tab starts (every run and every test that starts MainTest).
	 */
	public static void hostLocalActivities() {
		Class<?> flags = com.android.sdksandbox.flags.Flags.class;
		com.android.sdksandbox.flags.FeatureFlags current = ReflectionHelpers.getStaticField(flags,
				"FEATURE_FLAGS");
		if (current.sandboxActivitySdkBasedContext()) {
			com.android.sdksandbox.flags.FakeFeatureFlagsImpl host =
					new com.android.sdksandbox.flags.FakeFeatureFlagsImpl(current);
			host.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT,
					false);
			ReflectionHelpers.setStaticField(flags, "FEATURE_FLAGS", host);
		}
	}

	private static Object startStandIn(String name) throws Exception {
		Class<?> type;
		try {
			type = Class.forName(name);
		} catch (ClassNotFoundException e) {
			System.err.println("stand-in " + name + " not present");
			return null;
		}
		Object standIn = type.getConstructor().newInstance();
		try {
			type.getMethod("start").invoke(standIn);
		} catch (InvocationTargetException e) {
			// e.g. its port is taken (the same stand-in already running alone)
			System.err.println("stand-in " + name + " not started: " + e.getCause());
			return null;
		}
		System.err.println("stand-in " + name + " started on 127.0.0.1");
		return standIn;
	}

	/** The texts of the TextViews (and buttons) that are shown, in drawing order. */
	private static void collectTexts(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
