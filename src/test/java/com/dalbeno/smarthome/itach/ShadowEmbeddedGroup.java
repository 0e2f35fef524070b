package com.dalbeno.smarthome.itach;

import android.app.ActivityGroup;

import com.dalbeno.smarthome.settings.ShadowSettingsPage;

import org.robolectric.annotation.Implements;

/**
 * Host shim beside ShadowSettingsPage: a tab that is itself an ActivityGroup (YingYinActivity in
 * the main screen) also answers getParent() as Android does; it inflates the remote panels with
 * its parent. Robolectric's own ShadowActivityGroup would answer getCurrentActivity() from a field
 * only tests set; this shadow implements nothing else, so ActivityGroup runs Android's code.
 */
@Implements(ActivityGroup.class)
public class ShadowEmbeddedGroup extends ShadowSettingsPage {
}
