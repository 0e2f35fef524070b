package com.dalbeno.smarthome.settings;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host shim: Robolectric's ShadowActivity answers getParent() from a field only its setParent()
 * fills, so a page that LocalActivityManager starts inside SheZhiActivity would see no parent.
 * Android gives it the group (Activity.attach stores it in mParent); the settings pages inflate
 * (OtherActivity) and show their dialogs (Register, Host) with getParent(). This answers as
 * Android does.
 */
@Implements(Activity.class)
public class ShadowSettingsPage extends ShadowActivity {
	@RealObject
	private Activity realActivity;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}
}
