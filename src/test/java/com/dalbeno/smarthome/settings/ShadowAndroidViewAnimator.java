package com.dalbeno.smarthome.settings;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host shim: Robolectric's own ShadowViewAnimator replaces setDisplayedChild with a version that
 * does not wrap a negative index, so SheZhiActivity's setDisplayedChild(-1) ("the child just
 * appended", as Android's ViewAnimator answers it) would hide every page. This shadow implements
 * nothing, so ViewAnimator (and ViewFlipper) run Android's own code.
 */
@Implements(ViewAnimator.class)
public class ShadowAndroidViewAnimator extends ShadowViewGroup {
}
