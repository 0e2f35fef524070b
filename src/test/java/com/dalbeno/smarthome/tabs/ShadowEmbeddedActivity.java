package com.dalbeno.smarthome.tabs;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host shim: Robolectric's ShadowActivity answers getParent() from a field of its own that only
 * tests set, so an activity that LocalActivityManager embeds in an ActivityGroup (YingYinActivity's
 * children) would see no parent. Android answers with the parent the group handed to
 * ActivityThread.startActivityNow; this shadow does the same. Use with
 * {@code @Config(shadows = ShadowEmbeddedActivity.class)}.
 */
@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}
}
