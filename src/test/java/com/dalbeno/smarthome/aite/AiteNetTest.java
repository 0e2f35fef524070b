package com.dalbeno.smarthome.aite;

import static com.dalbeno.smarthome.aite.AiteTestSupport.freshStart;
import static com.dalbeno.smarthome.aite.AiteTestSupport.saveAiteSettings;
import static com.dalbeno.smarthome.aite.AiteTestSupport.settle;
import static com.dalbeno.smarthome.aite.AiteTestSupport.startedGateway;
import static com.dalbeno.smarthome.aite.AiteTestSupport.startMainLoggedIn;
import static com.dalbeno.smarthome.aite.AiteTestSupport.waitFor;
import static com.dalbeno.smarthome.tabs.TabScreens.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belretec.lib.assist.NLConvert;
import com.belretec.lib.bean.NLDevice;
import com.dalbeno.smarthome.data.HoneyTag;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubs.AiteGateway;

/** Logging in to the Aite gateway from MainTest, and the rules the login rests on. */
@RunWith(RobolectricTestRunner.class)
public class AiteNetTest {
	private static AiteGateway gw;

	@BeforeClass
	public static void startGateway() throws Exception {
		gw = startedGateway(AiteGateway.DEFAULT_KEY_STORE);
	}

	@AfterClass
	public static void stopGateway() {
		gw.stop();
	}

	@Before
	public void setUp() {
		freshStart();
	}

	@After
	public void tearDown() {
		HoneyTag.hasAite = false; // MainTest set it from this test's prefs
	}

	/** With aitehas set, MainTest logs in, goes online and sorts the device list by type. */
	@Test
	public void mainTestLogsInAndSortsDevicesByType() {
		saveAiteSettings(gw);
		startMainLoggedIn(gw);

		assertTrue(AiteNet.online);
		assertEquals(AiteGateway.DEFAULT_DEVICE_ID, gw.lastDeviceId);
		assertArrayEquals(new int[] { 1, 2, 7 }, types(AiteNet.aitenet.liglist));
		assertArrayEquals(new int[] { 3, 0x0B }, types(AiteNet.aitenet.curtainlist));
		assertArrayEquals(new int[] { 4, 4 }, types(AiteNet.aitenet.acList));
		assertArrayEquals(new int[] { 5, 5 }, types(AiteNet.aitenet.heatList));
		assertArrayEquals(new int[] { 8 }, types(AiteNet.aitenet.soundlist));
		assertArrayEquals(new int[] { 0x0A, 0x0A }, types(AiteNet.aitenet.replaylist));
	}

	/** The gateway refuses a wrong password and the app stays offline. */
	@Test
	public void wrongPasswordStaysOffline() {
		saveAiteSettings(RuntimeEnvironment.getApplication(), gw.getPort(), AiteGateway.DEFAULT_DEVICE_ID, "wrong");
		final int failures = gw.authFailures;
		final int successes = gw.authSuccesses;
		start();
		waitFor("the gateway's refusal", () -> gw.authFailures > failures);
		settle(200);

		assertFalse(AiteNet.online);
		assertEquals(successes, gw.authSuccesses);
	}

	/** A gateway whose certificate the app's trust store does not hold: the handshake is refused before any login. */
	@Test
	public void untrustedGatewayIsRefused() throws Exception {
		AiteGateway impostor = startedGateway("stubs/aite-impostor.p12");
		try {
			saveAiteSettings(impostor);
			start();
			waitFor("the refused handshake", () -> impostor.tlsFailures > 0);
			settle(200);

			assertFalse(AiteNet.online);
			assertEquals(0, impostor.authSuccesses + impostor.authFailures);
		} finally {
			impostor.stop();
		}
	}

	/** online follows the connection: when the gateway goes away the app goes offline. */
	@Test
	public void gatewayGoneGoesOffline() throws Exception {
		AiteGateway other = startedGateway(AiteGateway.DEFAULT_KEY_STORE);
		try {
			saveAiteSettings(other);
			startMainLoggedIn(other);
			assertTrue(AiteNet.online);
		} finally {
			other.stop();
		}
		waitFor("offline", () -> !AiteNet.online);
	}

	/** Packet fields are big-endian and unsigned: a length byte of 0xC8 is 200, not -56. */
	@Test
	public void convertIsBigEndianAndUnsigned() {
		assertEquals(5, NLConvert.byte4ToInt(new byte[] { 0, 0, 0, 5 }));
		assertEquals(0x01C8, NLConvert.byte4ToInt(new byte[] { 0, 0, 1, (byte) 0xC8 }));
		assertEquals(0x0180FF01, NLConvert.byte4ToInt(new byte[] { 1, (byte) 0x80, (byte) 0xFF, 1 }));
		assertEquals(0x9AFF, NLConvert.byte2ToInt(new byte[] { (byte) 0x9A, (byte) 0xFF }));
		assertEquals(200, NLConvert.byte1ToInt((byte) 200));
		assertEquals((byte) 0xC8, NLConvert.intToByte1(200));
		assertEquals((byte) 0x35, NLConvert.intToByte1(0x1235));
	}

	private static int[] types(ArrayList<NLDevice> list) {
		int[] t = new int[list.size()];
		for (int i = 0; i < t.length; i++) {
			t[i] = list.get(i).deviceType;
		}
		return t;
	}
}
