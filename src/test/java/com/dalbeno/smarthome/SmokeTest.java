package com.dalbeno.smarthome;

import static org.junit.Assert.assertNotNull;

import com.dalbeno.smarthome.activitys.MainTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() {
		assertNotNull(Robolectric.buildActivity(MainTest.class).setup().get());
	}
}
