/*
 * Checks that each radio tab of the settings group shows its own page. The group is started, then
 * each radio button is clicked through openPage. For each page, assertShown fetches it by id from
 * the LocalActivityManager, checks its class, and checks that its window's decor view is the child
 * the tabContent animator now displays. Returning to Register must give back the first instance,
 * and the animator must still hold one child per page.
 */
package com.dalbeno.smarthome.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioGroup;
import android.widget.ViewAnimator;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.activitys.HostActivity;
import com.dalbeno.smarthome.activitys.OtherActivity;
import com.dalbeno.smarthome.activitys.RegisterActivity;
import com.dalbeno.smarthome.itach.learn.ItachActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The settings tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = { ShadowSettingsPage.class, ShadowAndroidViewAnimator.class })
public class SheZhiTest extends SettingsTestBase {

	// This holds only if the group put the page's decor view into tabContent and displayed it;
	// ShadowAndroidViewAnimator lets its setDisplayedChild(-1) work as Android's does.
	private void assertShown(String pageId, Class<? extends Activity> type) {
		Activity page = shezhi.getLocalActivityManager().getActivity(pageId);
		assertTrue(pageId + " is a " + type.getSimpleName(), type.isInstance(page));
		ViewAnimator content = (ViewAnimator) shezhi.findViewById(R.id.tabContent);
		assertSame(page.getWindow().getDecorView(), content.getCurrentView());
	}

	/** Register shows first; each radio tab shows its page; going back reuses the page. */
	@Test
	public void radioTabsSwitchBetweenTheFourPages() {
		startSettings();
		RadioGroup tabs = (RadioGroup) shezhi.findViewById(R.id.rgTab);
		assertEquals(R.id.rbReg, tabs.getCheckedRadioButtonId());
		assertShown("reg", RegisterActivity.class);
		Activity reg = shezhi.getLocalActivityManager().getActivity("reg");

		openPage(R.id.rbMain, "main");
		assertShown("main", HostActivity.class);
		openPage(R.id.rbOther, "other");
		assertShown("other", OtherActivity.class);
		openPage(R.id.rbItachIr, "itachmain");
		assertShown("itachmain", ItachActivity.class);

		openPage(R.id.rbReg, "reg");
		assertShown("reg", RegisterActivity.class);
		assertSame(reg, shezhi.getLocalActivityManager().getActivity("reg"));
		ViewAnimator content = (ViewAnimator) shezhi.findViewById(R.id.tabContent);
		// Four children means each page was added once; going back to Register did not append a
		// fifth view.
		assertEquals(4, content.getChildCount());
	}
}
