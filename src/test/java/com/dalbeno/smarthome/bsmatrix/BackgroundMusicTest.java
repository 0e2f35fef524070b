package com.dalbeno.smarthome.bsmatrix;

import static com.dalbeno.smarthome.tabs.TabScreens.freshStart;
import static com.dalbeno.smarthome.tabs.TabScreens.idle;
import static com.dalbeno.smarthome.tabs.TabScreens.open;
import static com.dalbeno.smarthome.tabs.TabScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.activitys.BsActivity;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.backadio.BsProtocol;
import com.dalbeno.smarthome.data.backadio.BssUdp;
import com.dalbeno.smarthome.util.DataStorageUtils;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubs.MusicHost;

/**
 * Background music: the BssUdp search, pointed at this machine by the
 * "bmsearchip" setting, finds the stand-in host; its commands stop at the licence gate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class BackgroundMusicTest {

	private static MusicHost host;

	@BeforeClass
	public static void startHost() throws Exception {
		host = new MusicHost();
		host.start();
	}

	@AfterClass
	public static void stopHost() {
		host.stop();
	}

	@Before
	public void setUp() throws Exception {
		freshStart();
		Context c = RuntimeEnvironment.getApplication();
		DataStorageUtils.saveString(c, "config", "bmsearchip", "127.0.0.1");
		// The BssUdp singleton outlives a test: start with no host known.
		releaseLink();
	}

	@After
	public void tearDown() throws Exception {
		HoneyTag.hasbm = false;
		releaseLink();
	}

	@Test
	public void searchOnOpeningFindsHostAndSearchButtonShowsItsName() throws Exception {
		DataStorageUtils.saveBoolean(RuntimeEnvironment.getApplication(), "config", "bmhas", true);
		BsActivity bs = open(start(), R.string.control_backmusic, BsActivity.class);
		BssUdp audp = BssUdp.getBssUdp(bs);
		waitForHost(audp);

		bs.findViewById(R.id.btnSeachHost).performClick();
		idle();
		assertEquals(MusicHost.NAME, ((TextView) bs.findViewById(R.id.tvHostName)).getText().toString());
	}

	@Test
	public void hostCommandsStopAtTheLicenceGate() throws Exception {
		assertFalse(HoneyTag.isActive);
		BsActivity bs = open(start(), R.string.control_backmusic, BsActivity.class);
		bs.findViewById(R.id.btnSeachHost).performClick();
		idle();
		BssUdp audp = BssUdp.getBssUdp(bs);
		waitForHost(audp);

		// Commands go to the host's address on port 10061; listen there once the search has let go
		// of that port.
		DatagramSocket atHost = bindWhenFree(MusicHost.ADDRESS, BssUdp.BROADCAST_PORT);
		try {
			bs.findViewById(R.id.rbch2).performClick();     // zone
			bs.findViewById(R.id.open).performClick();      // power
			bs.findViewById(R.id.src_fm).performClick();    // source
			((SeekBar) bs.findViewById(R.id.seekVol)).setProgress(20); // volume
			bs.findViewById(R.id.playbtn).performClick();   // play
			idle();
			// The controls ran through to the host object (the volume is kept and shown) ...
			assertEquals("20", ((TextView) bs.findViewById(R.id.tvVol)).getText().toString());
			assertEquals(20, audp.bshost.channlist[1].voice);
			// ... but no command reached the host. The listener's own version query, sent once
			// when the host is found and not a command, is left aside.
			byte[] version = new byte[5];
			BsProtocol.netQueryVersion(version, (byte) 0);
			List<Byte> commands = new ArrayList<Byte>();
			atHost.setSoTimeout(300);
			long end = System.currentTimeMillis() + 1000;
			while (System.currentTimeMillis() < end) {
				DatagramPacket p = new DatagramPacket(new byte[64], 64);
				try {
					atHost.receive(p);
				} catch (SocketTimeoutException e) {
					continue;
				}
				if (p.getData()[0] != version[0])
					commands.add(p.getData()[0]);
			}
			assertTrue("sent unlicensed: " + commands, commands.isEmpty());
		} finally {
			atHost.close();
		}
	}

	// ---- helpers

	/** Waits until the search has taken the stand-in as its host. */
	private static void waitForHost(BssUdp audp) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (audp.bshost == null || audp.bshost.pid != (byte) 0xEF
				|| !MusicHost.ADDRESS.equals(audp.bshost.ip)) {
			if (System.currentTimeMillis() > end)
				fail("music host not found");
			Thread.sleep(50);
			idle();
		}
	}

	private static DatagramSocket bindWhenFree(String address, int port) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try {
				return new DatagramSocket(new InetSocketAddress(InetAddress.getByName(address), port));
			} catch (BindException e) {
				if (System.currentTimeMillis() > end)
					throw e;
				Thread.sleep(50);
			}
		}
	}

	/** Before a host is found, the player's controls have no host to act on and do nothing. */
	@Test
	public void controlsBeforeAHostIsFoundDoNothing() throws Exception {
		host.stop();
		try {
			BsActivity bs = open(start(), R.string.control_backmusic, BsActivity.class);
			bs.findViewById(R.id.btnSeachHost).performClick();
			idle();
			assertNull(BssUdp.getBssUdp(bs).bshost);
			bs.findViewById(R.id.playbtn).performClick();
			bs.findViewById(R.id.src_fm).performClick();
			bs.findViewById(R.id.openall).performClick();
			((SeekBar) bs.findViewById(R.id.seekVol)).setProgress(5);
			idle();
		} finally {
			host.start();
		}
	}

	/**
	 * The app offers no call that ends its music-host tasks, and AsyncTasks run one after another:
	 * a search still going holds port 10061, and the listener that a found host starts receives for
	 * good, holding up every later AsyncTask of the process. So the search is told to stop (it ends
	 * after its next receive), the listener's own close() is called and its socket closed, until
	 * every task queued has run; then the host is forgotten.
	 */
	private static void releaseLink() throws Exception {
		BssUdp audp = ReflectionHelpers.getStaticField(BssUdp.class, "bsudp");
		if (audp == null)
			return;
		boolean drained = false;
		for (int round = 0; round < 5 && !drained; round++) {
			ReflectionHelpers.setField(audp, "start", false);
			BssUdp.Bslistion listener = ReflectionHelpers.getField(audp, "bslistion");
			if (listener != null) {
				listener.close();
				listener.cancel(true);
			}
			DatagramSocket socket = ReflectionHelpers.getField(audp, "datagramsocket");
			if (socket != null)
				socket.close();
			// Runs once every task queued before it has run.
			CountDownLatch mark = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(mark::countDown);
			drained = mark.await(3, TimeUnit.SECONDS)
					&& ReflectionHelpers.getField(audp, "bslistion") == listener;
		}
		assertTrue("music host tasks still running", drained);
		ReflectionHelpers.setField(audp, "bslistion", null);
		audp.bshost = null;
	}
}
