/*
 * Drives the audio/video tab's matrix page by clicking its views and checks what a VideoMatrix
 * server, run once for the whole class, ends up holding. Each test first saves the config values
 * it needs through save, then openMatrixPage starts the main screen, opens the tab and switches to
 * the matrix panel. Sends leave the click asynchronously, so results are polled with waitFor,
 * which also lets the main looper run. The server's state carries over from test to test, so
 * checks wait for one specific routing or compare against a count taken before the click.
 */
package com.dalbeno.smarthome.bsmatrix;

import static com.dalbeno.smarthome.tabs.TabScreens.freshStart;
import static com.dalbeno.smarthome.tabs.TabScreens.idle;
import static com.dalbeno.smarthome.tabs.TabScreens.open;
import static com.dalbeno.smarthome.tabs.TabScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.activitys.BsActivity;
import com.dalbeno.smarthome.activitys.MainTest;
import com.dalbeno.smarthome.activitys.YingYinActivity;
import com.dalbeno.smarthome.util.DataStorageUtils;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.VideoMatrix;

/**
 * The audio/video tab's matrix page: on/off and routing reach the
 * stand-in matrix at the address "jzip" from Settings → Host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MatrixTest {

	/**
	 * Shared by every test: started before the first and stopped after the last, so its power
	 * state, routing and counters persist between tests.
	 */
	private static VideoMatrix matrix;
	private MainTest main;

	@BeforeClass
	public static void startMatrix() throws Exception {
		matrix = new VideoMatrix();
		matrix.start();
	}

	@AfterClass
	public static void stopMatrix() {
		matrix.stop();
	}

	@Before
	public void setUp() {
		// main stays null until openMatrixPage sets it; the third test reuses that same main
		// screen to switch tabs.
		freshStart();
		main = null;
	}

	@Test
	public void openAndCloseSwitchTheMatrix() throws Exception {
		// Under the key "jzip" the page finds the matrix host; without it nothing is sent, as the
		// third test shows.
		save("jzip", "127.0.0.1");
		YingYinActivity yy = openMatrixPage();

		yy.findViewById(R.id.btnjzopen).performClick();
		waitFor(() -> matrix.isOn());
		yy.findViewById(R.id.btnjzclose).performClick();
		waitFor(() -> !matrix.isOn());
	}

	@Test
	public void choosingAnInputRoutesItToThatOutput() throws Exception {
		save("jzip", "127.0.0.1");
		String[] labels = { "客厅电视", "主卧电视", "次卧电视", "书房投影" };
		// Keys jzin1 to jzin4 hold the labels for inputs 1 to 4; each label view must show its
		// saved text before any routing is tried.
		for (int i = 0; i < 4; i++)
			save("jzin" + (i + 1), labels[i]);
		YingYinActivity yy = openMatrixPage();
		int[] tv = { R.id.tvlabin1, R.id.tvlabin2, R.id.tvlabin3, R.id.tvlabin4 };
		for (int i = 0; i < 4; i++)
			assertEquals(labels[i], ((TextView) yy.findViewById(tv[i])).getText().toString());

		yy.findViewById(R.id.in2_3).performClick();
		// After a click on in2_3 the matrix reports input 3 for output 2, so the view id reads as
		// output, then input.
		waitFor(() -> matrix.inputOf(2) == 3);
		yy.findViewById(R.id.in4_1).performClick();
		waitFor(() -> matrix.inputOf(4) == 1);
		// Routing output 4 must leave output 2's earlier choice in place.
		assertEquals(3, matrix.inputOf(2));
	}

	@Test
	public void nothingIsSentWithoutAnAddressAndASavedOneIsUsedOnReturn() throws Exception {
		YingYinActivity yy = openMatrixPage();
		// Both counters are summed so that any message the server receives, valid or not, changes
		// the total.
		int before = matrix.accepted() + matrix.rejected();
		yy.findViewById(R.id.btnjzopen).performClick();
		yy.findViewById(R.id.in1_2).performClick();
		// A fixed wait, because there is nothing to poll for when no message should arrive.
		Thread.sleep(500);
		assertEquals(before, matrix.accepted() + matrix.rejected());

		// Settings → Host saves the address while another tab is shown; back on the tab the
		// matrix link uses it.
		save("jzip", "127.0.0.1");
		// Leaving the tab and coming back is what makes the page pick up the address saved while
		// it was open.
		open(main, R.string.control_backmusic, BsActivity.class);
		open(main, R.string.control_yingyin, YingYinActivity.class);
		yy.findViewById(R.id.in1_4).performClick();
		waitFor(() -> matrix.inputOf(1) == 4);
	}

	// ---- helpers

	private static void save(String key, String value) {
		Context c = RuntimeEnvironment.getApplication();
		DataStorageUtils.saveString(c, "config", key, value);
	}

	private YingYinActivity openMatrixPage() {
		main = start();
		// open returns the activity shown in the tab; the matrix panel only appears after rbJuzhen
		// is clicked and the looper has run.
		YingYinActivity yy = open(main, R.string.control_yingyin, YingYinActivity.class);
		yy.findViewById(R.id.rbJuzhen).performClick();
		idle();
		assertEquals(View.VISIBLE, yy.findViewById(R.id.juzhenrl).getVisibility());
		return yy;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// A five-second deadline; a click whose command never reaches the server fails the test
		// instead of hanging.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("the matrix did not get the command");
			Thread.sleep(20);
			// Runs the main looper between polls so that callbacks posted by the page, such as the
			// next send, can proceed.
			idle();
		}
	}
}
