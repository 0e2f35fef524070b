package com.dalbeno.smarthome.tabs;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host shim: Robolectric's ContextImpl refuses every implicit service intent, whatever the app's
 * target SDK. Android refuses them only from target SDK 21 (Lollipop) on and lets an app that
 * targets 19, as this one does, start them. HoneyHost logs each curtain and air-conditioning
 * command through the implicit "LogService" intent; this shadow answers as Android does. Use with
 * {@code @Config(shadows = ShadowImplicitService.class)}.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowImplicitService extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
				>= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
