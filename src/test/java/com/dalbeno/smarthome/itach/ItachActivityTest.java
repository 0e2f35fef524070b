/*
 * Drives the iTach settings page, which lives inside the settings activity, by clicks, typing and
 * dialog answers, against an ItachGateway server shared by the whole class, and checks both the
 * screens and what ends up stored. Before each test ItachScreens.reset runs; start opens settings
 * and records its controller so that closeSettings can destroy every opened activity afterwards.
 * ItachScreens supplies the clicking, learning and read-back helpers, while the local helpers
 * build common starting points: demo mode, a named file with one learned code, and a new scene. A
 * restart is simulated by clearing ItachDevice.devicelist and starting a second settings activity,
 * so the data has to come back from storage.
 */
package com.dalbeno.smarthome.itach;

import static com.dalbeno.smarthome.itach.ItachScreens.GATEWAY_IP;
import static com.dalbeno.smarthome.itach.ItachScreens.assertRows;
import static com.dalbeno.smarthome.itach.ItachScreens.choose;
import static com.dalbeno.smarthome.itach.ItachScreens.click;
import static com.dalbeno.smarthome.itach.ItachScreens.code;
import static com.dalbeno.smarthome.itach.ItachScreens.connect;
import static com.dalbeno.smarthome.itach.ItachScreens.file;
import static com.dalbeno.smarthome.itach.ItachScreens.itachPage;
import static com.dalbeno.smarthome.itach.ItachScreens.learn;
import static com.dalbeno.smarthome.itach.ItachScreens.message;
import static com.dalbeno.smarthome.itach.ItachScreens.ok;
import static com.dalbeno.smarthome.itach.ItachScreens.stored;
import static com.dalbeno.smarthome.itach.ItachScreens.storedFiles;
import static com.dalbeno.smarthome.itach.ItachScreens.storedScenes;
import static com.dalbeno.smarthome.itach.ItachScreens.tick;
import static com.dalbeno.smarthome.itach.ItachScreens.type;
import static com.dalbeno.smarthome.itach.ItachScreens.waitFor;
import static com.dalbeno.smarthome.tabs.TabScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.activitys.SheZhiActivity;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyScenaio;
import com.dalbeno.smarthome.data.HoneyScenaioCmd;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.itach.learn.DataStorageUtils;
import com.dalbeno.smarthome.itach.learn.ItachActivity;
import com.dalbeno.smarthome.settings.ShadowAndroidViewAnimator;
import com.dalbeno.smarthome.settings.ShadowSettingsPage;
import com.dalbeno.smarthome.util.SmartHomeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.ItachGateway;

/**
 * Settings → iTach (ItachActivity inside SheZhiActivity) against the iTach stand-in on
 * 127.0.0.1:4998: learning a new file, naming and binding commands, editing, remote layouts,
 * custom scenes and the background-music bindings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = { ShadowSettingsPage.class,
		ShadowEmbeddedGroup.class, ShadowAndroidViewAnimator.class })
public class ItachActivityTest {
	// Started once for the class; the codes it records pile up across tests, so checks look for a
	// code with contains or a newly learned value, never at a fixed list position.
	private static ItachGateway gateway;
	// Every settings activity a test opened, including the second one a restart test builds, so
	// that all of them are torn down after the test.
	private final List<ActivityController<SheZhiActivity>> started = new ArrayList<ActivityController<SheZhiActivity>>();

	@BeforeClass
	public static void startGateway() throws Exception {
		gateway = new ItachGateway();
		gateway.start();
	}

	@AfterClass
	public static void stopGateway() {
		gateway.stop();
	}

	@Before
	public void freshProcess() {
		ItachScreens.reset();
	}

	@After
	public void closeSettings() {
		for (ActivityController<SheZhiActivity> c : started)
			c.pause().stop().destroy();
		started.clear();
	}

	private SheZhiActivity start() {
		// Each call builds a fresh settings activity; recording it here is what lets closeSettings
		// clean it up.
		ActivityController<SheZhiActivity> c = ItachScreens.settings();
		started.add(c);
		return c.get();
	}

	/** Settings → Register → demo button (unlicensed). */
	private static void demo(SheZhiActivity shezhi) {
		// The register page is a child activity found under the id "reg". Its demo button switches
		// on HoneyTag.demoShow, and the demo tests then tick scenes and switches that exist in
		// that mode.
		click(shezhi.getLocalActivityManager().getActivity("reg"), R.id.btnQuXiaoYanShi);
		assertTrue(HoneyTag.demoShow);
	}

	private static HoneyWidget widget(String name) {
		// Linear search by name. fail throws, so the trailing null return is reached only to
		// satisfy the compiler.
		for (HoneyWidget hw : HoneyHost.getWidgets())
			if (name.equals(hw.getName()))
				return hw;
		fail("no widget " + name);
		return null;
	}

	private static ItachDevice storedFile(String name) throws Exception {
		// Looks the file up among those storedFiles returns, so the tests check what was saved,
		// not only what the page shows.
		for (ItachDevice file : storedFiles())
			if (name.equals(file.name))
				return file;
		fail("no stored file " + name);
		return null;
	}

	/** New file page: a new file, connected to the stand-in, one code learned, saved: the naming page. */
	private static void newFileWithALearnedCode(ItachActivity a, String name) {
		// The file has to be named and created before the connection; learn needs the connection,
		// and savebtn then moves on to the naming page.
		click(a, R.id.newfilebtn);
		type(a, R.id.fileet, name);
		click(a, R.id.filenamebtn);
		connect(a);
		learn(a, gateway);
		click(a, R.id.savebtn);
	}

	/** Custom scenes page: a new scene with this name. */
	private static void newScene(ItachActivity a, String name) {
		// newsceet holds the name and newscebtn creates the scene, which becomes the current one
		// for the task buttons.
		click(a, R.id.scesetbtn);
		type(a, R.id.newsceet, name);
		click(a, R.id.newscebtn);
	}

	/** A new file is learned, test-sent and saved with two commands, and a restart reads it back. */
	@Test
	public void newFileIsLearnedTestSentSavedAndReadAfterARestart() throws Exception {
		ItachActivity a = itachPage(start());
		click(a, R.id.newfilebtn);
		type(a, R.id.fileet, "客厅电视");
		click(a, R.id.filenamebtn);
		assertEquals("客厅电视", text(a, R.id.filename));
		connect(a);

		String first = learn(a, gateway);
		click(a, R.id.sendbtn);
		// The test send is asynchronous: the gateway must have received exactly the learned code,
		// and the page must show a completion reply for port 1:1.
		waitFor("the test send", () -> gateway.irCodes().contains(first)
				&& text(a, R.id.sendtv).startsWith("completeir,1:1,"));
		click(a, R.id.savebtn);
		// the naming page starts on the first preset name
		assertEquals("开关", text(a, R.id.cmdnametv));
		// nextnewbtn keeps the preset name for the saved command and goes back to learning within
		// the same file.
		click(a, R.id.nextnewbtn);

		// back on the learning page with the same file, which the lists now show
		assertEquals("客厅电视", text(a, R.id.filename));
		assertEquals("", text(a, R.id.getet));
		assertRows(a, R.id.savefilesp, "客厅电视");
		assertRows(a, R.id.savecmdsp, "开关");
		// A second, different code is needed, or the later checks of which command holds which
		// code could pass by chance.
		String second = learn(a, gateway);
		assertNotEquals(first, second);
		click(a, R.id.savebtn);
		// Picking a preset from modelnamesp names the pending command instead of typing a name.
		choose(a, R.id.modelnamesp, "静音");
		click(a, R.id.backhomebtn);
		assertNotNull(a.findViewById(R.id.newfilebtn));

		// a restart: the new process has no list in memory and reads the prefs
		ItachDevice.devicelist.clear();
		// The edit page fills ItachDevice.devicelist from what was saved, so the lookups below
		// read the persisted commands.
		ItachActivity restarted = itachPage(start());
		click(restarted, R.id.editfilebtn);
		assertRows(restarted, R.id.savefilesp, "客厅电视");
		assertRows(restarted, R.id.selcmdsp, "开关", "静音");
		ItachCommand power = ItachDevice.devicelist.get(0).getItachCommandByName("开关");
		assertEquals(first, power.ir.gcir);
		// Each command keeps the gateway IP and port 4998 it was learned through; the third test
		// shows these stay with the command.
		assertEquals(GATEWAY_IP, power.ipAddress);
		assertEquals(4998, power.port);
		assertEquals(second, ItachDevice.devicelist.get(0).getItachCommandByName("静音").ir.gcir);
	}

	/** A typed name for a learned command, bound to two scenes and a switch; saved on the command. */
	@Test
	public void namedCommandIsBoundToScenesAndASwitch() throws Exception {
		SheZhiActivity shezhi = start();
		// Demo mode supplies the scenes and the switch that are ticked below.
		demo(shezhi);
		ItachActivity a = itachPage(shezhi);
		newFileWithALearnedCode(a, "投影仪");

		// An empty name field is refused with a dialog; ok dismisses it and the command stays
		// unnamed.
		click(a, R.id.cmdnamebtn);
		assertEquals("你没有输入命令名称", message());
		ok();
		type(a, R.id.cmdnameet, "投影开");
		click(a, R.id.cmdnamebtn);
		assertEquals("投影开", text(a, R.id.cmdnametv));

		click(a, R.id.secbtn);
		tick("外出", "观影");
		ok();
		click(a, R.id.repalybtn);
		tick("主卧新风开关");
		ok();
		// cmdtv joins the command name with each bound scene and switch, each entry ending in a
		// comma.
		assertEquals("命令：投影开场景：外出,场景：观影,开关：主卧新风开关,", text(a, R.id.cmdtv));
		// The binding is attached to the widget immediately, before the file is saved.
		assertEquals(1, widget("外出").getItachCmdList().size());

		// confirming the scenes again replaces what was bound before
		click(a, R.id.secbtn);
		tick("观影");
		ok();
		assertEquals("命令：投影开场景：观影,开关：主卧新风开关,", text(a, R.id.cmdtv));
		assertTrue(widget("外出").getItachCmdList().isEmpty());
		assertEquals("投影开", widget("观影").getItachCmdList().get(0).name);
		assertEquals("投影开", widget("主卧新风开关").getItachCmdList().get(0).name);

		// Going back home writes the file; a typed name marks the command isother, and its scene
		// and switch bindings are saved by name.
		click(a, R.id.backhomebtn);
		ItachCommand saved = storedFile("投影仪").getItachCommandByName("投影开");
		assertTrue(saved.isother);
		assertEquals(Arrays.asList("观影"), saved.scenarioIDs);
		assertEquals(Arrays.asList("主卧新风开关"), saved.replayIDs);
	}

	/** A command gets a new gateway IP and a re-learned code, another is deleted, then a file. */
	@Test
	public void fileAndCommandsAreEditedRelearnedAndDeleted() throws Exception {
		stored(file("卧室空调", "127.0.0.2", "开关", code(1, 64), "静音", code(2, 64)),
				file("客厅电视", "127.0.0.2", "开关", code(3, 64)));
		ItachActivity a = itachPage(start());
		click(a, R.id.editfilebtn);
		assertRows(a, R.id.savefilesp, "卧室空调", "客厅电视");
		assertEquals("卧室空调", text(a, R.id.fnametv));
		assertRows(a, R.id.selcmdsp, "开关", "静音");

		choose(a, R.id.selcmdsp, "静音");
		click(a, R.id.editcmdbtn);
		assertEquals("127.0.0.2", text(a, R.id.iptv));
		// chargebtn applies the typed IP, which iptv then shows; the connect that follows uses
		// that IP.
		type(a, R.id.ipet, GATEWAY_IP);
		click(a, R.id.chargebtn);
		assertEquals(GATEWAY_IP, text(a, R.id.iptv));
		click(a, R.id.connectbtn);
		waitFor("the connection", () -> "连接成功".equals(text(a, R.id.connencttv)));
		// the remote in front of the learner sends a new code
		gateway.teach("sendir,1:1,9,40000,1,1,96,48,24,24,24,72,24,24,24,72,24,24,24,72,24,24,24,72,24,24,24,72,24,24,24,72,24,24,24,72,24,960");
		String relearned = learn(a, gateway);
		// Only the prefix and a fixed fragment are compared, since the learned string does not
		// have to equal the taught one character for character.
		assertTrue(relearned, relearned.startsWith("sendir,1:1,")
				&& relearned.contains(",40000,1,1,96,48,24,24,24,72,"));
		click(a, R.id.savebtn);
		click(a, R.id.nexteditbtn);
		// 开关 saved without learning keeps its code and gateway
		choose(a, R.id.selcmdsp, "开关");
		click(a, R.id.editcmdbtn);
		click(a, R.id.savebtn);
		click(a, R.id.nexteditbtn);

		ItachCommand mute = storedFile("卧室空调").getItachCommandByName("静音");
		assertEquals(relearned, mute.ir.gcir);
		assertEquals(GATEWAY_IP, mute.ipAddress);
		// This command was saved without learning, so it keeps both its original code and its
		// original IP.
		assertEquals(code(1, 64), storedFile("卧室空调").getItachCommandByName("开关").ir.gcir);
		assertEquals("127.0.0.2", storedFile("卧室空调").getItachCommandByName("开关").ipAddress);

		choose(a, R.id.selcmdsp, "开关");
		// The delete acts on the command selected in selcmdsp and asks first; ok confirms it.
		click(a, R.id.delcmdbtn);
		assertEquals("你确定要删除 开关 这个命令吗？", message());
		ok();
		assertRows(a, R.id.selcmdsp, "静音");
		// The command map of the stored file keeps only the remaining command.
		assertEquals(new HashSet<String>(Arrays.asList("静音")),
				storedFile("卧室空调").commandList.keySet());

		// delfilebtn deletes the file currently shown, which is still the first one.
		click(a, R.id.delfilebtn);
		assertEquals("你确定要删除 卧室空调 这个文件吗？", message());
		ok();
		assertRows(a, R.id.savefilesp, "客厅电视");
		assertEquals(1, storedFiles().size());
		assertEquals("客厅电视", storedFiles().get(0).name);
	}

	/** A file's remote layout is previewed with its typed commands and saved as its model. */
	@Test
	public void remoteLayoutOfAFileIsPreviewedAndSaved() throws Exception {
		ItachDevice projector = file("投影仪", GATEWAY_IP, "开关", code(1, 64), "幕布升", code(2, 64),
				"幕布降", code(3, 64));
		// Only commands with isother set are listed beside the layout, so the preset-named one
		// stays off that list.
		projector.getItachCommandByName("幕布升").isother = true;
		projector.getItachCommandByName("幕布降").isother = true;
		stored(projector, file("客厅电视", GATEWAY_IP, "开关", code(4, 64)));
		ItachActivity a = itachPage(start());
		click(a, R.id.editskinbtn);
		assertRows(a, R.id.modelfilesp, "投影仪", "客厅电视");
		assertRows(a, R.id.skipidsp, "电视", "音响", "DVD", "机顶盒", "其他");

		// the first layout (TV) is shown, with the file's typed commands beside it
		ViewGroup preview = (ViewGroup) a.findViewById(R.id.mainrl);
		assertNotNull(preview.findViewById(R.id.avtv));
		// The typed-command list is the first child of otherll; its adapter items are the command
		// names.
		ListView typed = (ListView) ((ViewGroup) a.findViewById(R.id.otherll)).getChildAt(0);
		assertEquals(2, typed.getAdapter().getCount());
		assertEquals(new HashSet<Object>(Arrays.asList("幕布升", "幕布降")), new HashSet<Object>(
				Arrays.asList(typed.getAdapter().getItem(0), typed.getAdapter().getItem(1))));

		// Choosing another layout rebuilds the preview: views of the DVD layout appear and the TV
		// layout's views are gone.
		choose(a, R.id.skipidsp, "DVD");
		assertNotNull(preview.findViewById(R.id.openclose));
		assertNull(preview.findViewById(R.id.avtv));
		click(a, R.id.savebtn);
		assertEquals("配置已保存", message());
		ok();
		// The chosen layout is saved as the model of the file shown only; the other file keeps
		// model "0".
		assertEquals("103", storedFile("投影仪").model);
		assertEquals("0", storedFile("客厅电视").model);
	}

	/** A custom scene with a host task and two IR tasks; a task and then the scene deleted. */
	@Test
	public void customSceneGetsTasksLosesOneAndIsDeleted() throws Exception {
		// the widgets of a synced home controller host (what a licensed run keeps)
		HoneyHost host = new HoneyHost("127.0.0.1", 80, 8000);
		// Two widgets of different kinds on one host, with ids 3 and 5; these ids feed the stored
		// command text.
		ArrayList<HoneyWidget> widgets = new ArrayList<HoneyWidget>();
		HoneyWidget light = HoneyWidget.light();
		light.setId(3);
		light.setName("客厅吊灯");
		light.setHwhost(host);
		widgets.add(light);
		HoneyWidget relay = HoneyWidget.relay();
		relay.setId(5);
		relay.setName("新风开关");
		relay.setHwhost(host);
		widgets.add(relay);
		HoneyHost.setWidgets(widgets);
		stored(file("投影仪", GATEWAY_IP, "开关", code(1, 64), "静音", code(2, 64)));

		ItachActivity a = itachPage(start());
		click(a, R.id.scesetbtn);
		// No scene exists yet, so the list starts empty.
		assertRows(a, R.id.savescesp);
		type(a, R.id.newsceet, "影院");
		click(a, R.id.newscebtn);
		assertEquals("影院", text(a, R.id.cursectv));

		click(a, R.id.newhoneytaskbtn);
		assertRows(a, R.id.irdevicesp, "客厅吊灯", "新风开关");
		// A relay shows the on/off settings and hides the brightness settings; a light shows the
		// brightness settings.
		choose(a, R.id.irdevicesp, "新风开关");
		assertEquals(View.VISIBLE, a.findViewById(R.id.offondevicesetll).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ligdevicesetll).getVisibility());
		choose(a, R.id.irdevicesp, "客厅吊灯");
		assertEquals(View.VISIBLE, a.findViewById(R.id.ligdevicesetll).getVisibility());
		// Brightness 200, the on/off toggle and a delay of 2 make up the light task checked below.
		type(a, R.id.liget, "200");
		click(a, R.id.offon);
		type(a, R.id.setirdelaytv, "2");
		// The first task saved is what makes the scene appear in the stored list.
		click(a, R.id.donebtn);
		assertRows(a, R.id.savescesp, "影院");
		assertRows(a, R.id.savehoneytasksp, "客厅吊灯");

		click(a, R.id.newirtaskbtn);
		assertRows(a, R.id.irdevicesp, "投影仪");
		choose(a, R.id.ircmdsp, "开关");
		click(a, R.id.donebtn);
		click(a, R.id.newirtaskbtn);
		choose(a, R.id.ircmdsp, "静音");
		click(a, R.id.donebtn);
		assertRows(a, R.id.saveirtasksp, "开关", "静音");

		HoneyScenaio saved = storedScenes().get(0);
		assertEquals("影院", saved.ha_name);
		HoneyScenaioCmd lightTask = saved.getScenaioCommandByName("客厅吊灯");
		// Host tasks are stored with hosttype 0 and IR tasks with 1.
		assertEquals(0, lightTask.ha_hosttype);
		assertEquals(2, lightTask.ha_delay);
		// The host code is the host's IP string followed directly by its 8000, with no separator.
		assertEquals("127.0.0.18000", lightTask.ha_hostcode);
		// The command text is built the way HoneyHost.strLight builds it from widget id 3, the
		// typed 200 and 1.
		assertEquals(host.strLight(3, 200, 1), lightTask.ha_cmdtext);
		HoneyScenaioCmd irTask = saved.getScenaioCommandByName("静音");
		assertEquals(1, irTask.ha_hosttype);
		assertEquals(code(2, 64), irTask.ha_cmdtext);
		assertEquals(GATEWAY_IP, irTask.ha_ip);
		// An IR task keeps the gateway IP and port of the command's file.
		assertEquals(4998, irTask.ha_part);

		choose(a, R.id.saveirtasksp, "静音");
		click(a, R.id.delirtaskbtn);
		assertEquals("你确定要删除 静音 这个任务吗？", message());
		ok();
		assertRows(a, R.id.saveirtasksp, "开关");
		// Removing the IR task leaves the host task and the other IR task in the stored command
		// map.
		assertEquals(new HashSet<String>(Arrays.asList("客厅吊灯", "开关")),
				storedScenes().get(0).ha_scecmdlist.keySet());

		click(a, R.id.delscebtn);
		assertEquals("你确定要删除 影院 这个场景吗？", message());
		ok();
		assertRows(a, R.id.savescesp);
		assertTrue(storedScenes().isEmpty());
		// a task has no scene to go to now
		click(a, R.id.editscebtn);
		// editscebtn with no scene left, then a new task: completing it must not create a scene.
		click(a, R.id.newirtaskbtn);
		choose(a, R.id.ircmdsp, "开关");
		click(a, R.id.donebtn);
		assertTrue(storedScenes().isEmpty());
	}

	/** With another scene stored, a new scene's tasks go to the new scene, whose page stays shown. */
	@Test
	public void newSceneTakesEachOfItsTasks() throws Exception {
		// A scene is stored under the HASCENAIONAME name, used as both the file and the key,
		// before the page opens, so the new scene is the second one.
		DataStorageUtils.saveString(RuntimeEnvironment.getApplication(), HoneyScenaio.HASCENAIONAME,
				HoneyScenaio.HASCENAIONAME, new JSONArray().put(new HoneyScenaio("休闲", 1, 0, 1).toJosn()).toString());
		stored(file("投影仪", GATEWAY_IP, "开关", code(1, 64), "静音", code(2, 64)));

		ItachActivity a = itachPage(start());
		newScene(a, "影院");
		click(a, R.id.newirtaskbtn);
		choose(a, R.id.ircmdsp, "开关");
		click(a, R.id.donebtn);
		click(a, R.id.newirtaskbtn);
		choose(a, R.id.ircmdsp, "静音");
		click(a, R.id.donebtn);
		// After each task is completed the scene list still selects the new scene, not the first
		// stored one.
		assertEquals("影院", ((HoneyScenaio) ((Spinner) a.findViewById(R.id.savescesp)).getSelectedItem()).ha_name);
		assertRows(a, R.id.saveirtasksp, "开关", "静音");
		// Index 0 is the scene stored beforehand and gets no task; both tasks go to index 1.
		assertTrue(storedScenes().get(0).ha_scecmdlist.isEmpty());
		assertEquals(2, storedScenes().get(1).ha_scecmdlist.size());
	}

	/** In demo the devices have no host: 完成 on a device task stores nothing and the task page stays. */
	@Test
	public void demoDeviceTaskIsNotStored() throws Exception {
		SheZhiActivity shezhi = start();
		demo(shezhi);
		ItachActivity a = itachPage(shezhi);
		newScene(a, "影院");
		click(a, R.id.newhoneytaskbtn);
		// This demo device has no host, so completing the task saves nothing and the task page's
		// spinner is still shown.
		choose(a, R.id.irdevicesp, "吊灯");
		click(a, R.id.donebtn);
		assertNotNull(a.findViewById(R.id.irdevicesp));
		assertTrue(storedScenes().isEmpty());
	}

	/** Scenes bound to a background-music channel and cleared; the background-music switch. */
	@Test
	public void backgroundMusicChannelBindsScenesAndTheSwitchIsStored() throws Exception {
		SheZhiActivity shezhi = start();
		demo(shezhi);
		ItachActivity a = itachPage(shezhi);
		click(a, R.id.backmusicsetbtn);

		// Binding scenes without a chosen channel is refused with a dialog.
		click(a, R.id.secbtn);
		assertEquals("请选择要绑定的通道", message());
		ok();
		click(a, R.id.rbch3);
		click(a, R.id.secbtn);
		tick("外出", "观影");
		ok();
		click(a, R.id.mcbindbtn);
		assertEquals("绑定场景成功", message());
		ok();
		// The bindings are stored as a JSON array of channel objects; each object is kept as a
		// string and parsed again below.
		JSONArray bound = new JSONArray(DataStorageUtils.getString(RuntimeEnvironment.getApplication(),
				"backmuisc", "backmuisc", "[]"));
		assertEquals(1, bound.length());
		JSONObject channel = new JSONObject(bound.getString(0));
		assertEquals(3, channel.getInt("backmuiscchannlid"));
		// Scenes are bound by name, in the order they were ticked.
		assertEquals("[\"外出\",\"观影\"]", channel.getJSONArray("backmuiscscenaioid").toString());
		assertEquals(3, widget("外出").bmChannlID);
		assertEquals(3, widget("观影").bmChannlID);
		// Binding sets bmChannlID on the ticked scenes only; an unbound scene keeps 0.
		assertEquals(0, widget("休闲").bmChannlID);

		click(a, R.id.mcdelbtn);
		assertEquals("清除场景绑定成功", message());
		ok();
		// The default "?" proves that clearing writes an empty array rather than removing the
		// entry.
		assertEquals("[]", DataStorageUtils.getString(RuntimeEnvironment.getApplication(),
				"backmuisc", "backmuisc", "?"));
		assertEquals(0, widget("外出").bmChannlID);

		click(a, R.id.backmcmainbtn);
		// Each click on bmtb flips the background-music switch, and both HoneyTag.hasbm and the
		// stored value follow.
		click(a, R.id.bmtb);
		assertTrue(HoneyTag.hasbm);
		assertTrue(SmartHomeUtils.checkHasBM(a));
		click(a, R.id.bmtb);
		assertFalse(HoneyTag.hasbm);
		assertFalse(SmartHomeUtils.checkHasBM(a));
	}

	/** Saving on the learning page needs a file (an empty name is refused) and a learned code. */
	@Test
	public void savingNeedsANamedFileAndALearnedCode() {
		ItachActivity a = itachPage(start());
		click(a, R.id.newfilebtn);
		// Creating a file with an empty name is refused, and no file name is shown afterwards.
		click(a, R.id.filenamebtn);
		assertEquals("你没有输入文件名称", message());
		ok();
		assertEquals("", text(a, R.id.filename));
		// Saving before any file exists gets its own message.
		click(a, R.id.savebtn);
		assertEquals("请输入文件名称，并点新建", message());
		ok();

		type(a, R.id.fileet, "空调");
		click(a, R.id.filenamebtn);
		click(a, R.id.savebtn);
		assertEquals("请先学习命令！", message());
		ok();
		// still the learning page, nothing stored
		assertNotNull(a.findViewById(R.id.catchbtn));
		// A refused save leaves the learning page up and stores no file.
		assertTrue(ItachDevice.devicelist.isEmpty());

		// a saved code is not saved again without a new one
		connect(a);
		learn(a, gateway);
		click(a, R.id.savebtn);
		click(a, R.id.nextnewbtn);
		// The code just saved counts as used, so saving again without learning is refused.
		click(a, R.id.savebtn);
		assertEquals("请先学习命令！", message());
	}

	/** The custom-scene page's edit button shows the scene chosen in the list (it was bound to editskinbtn). */
	@Test
	public void editSceneButtonShowsTheChosenScene() throws Exception {
		HoneyScenaio home = new HoneyScenaio("回家", 1, 0, 1);
		HoneyScenaio sleep = new HoneyScenaio("就寝", 2, 0, 1);
		HoneyScenaioCmd off = new HoneyScenaioCmd();
		off.ha_cmdname = "关灯";
		off.ha_hosttype = 1;
		// The second scene gets one IR task, so the task list shows which scene the edit page
		// opened.
		sleep.putScenaioCommand(off.ha_cmdname, off);
		JSONArray scenes = new JSONArray().put(home.toJosn()).put(sleep.toJosn());
		DataStorageUtils.saveString(RuntimeEnvironment.getApplication(), HoneyScenaio.HASCENAIONAME,
				HoneyScenaio.HASCENAIONAME, scenes.toString());

		ItachActivity a = itachPage(start());
		click(a, R.id.scesetbtn);
		assertRows(a, R.id.savescesp, "回家", "就寝");
		choose(a, R.id.savescesp, "就寝");
		// The edit page must open the scene selected in savescesp, not the first one in the list.
		click(a, R.id.editscebtn);
		assertEquals("就寝", text(a, R.id.cursectv));
		assertRows(a, R.id.saveirtasksp, "关灯");
	}

	/** A stored file that does not read back is left out of the lists. */
	@Test
	public void unreadableFileIsLeftOut() throws Exception {
		stored(file("客厅电视", GATEWAY_IP, "开关", code(1, 64)));
		// ITACHDEVICENAME is used as both the file and the key under which the files are stored as
		// a JSON array.
		String name = ItachDevice.ITACHDEVICENAME;
		String saved = DataStorageUtils.getString(RuntimeEnvironment.getApplication(), name, name, "[]");
		// A string entry that is not a file object is appended after the valid file.
		DataStorageUtils.saveString(RuntimeEnvironment.getApplication(), name, name,
				new JSONArray(saved).put("坏").toString());
		ItachActivity a = itachPage(start());
		click(a, R.id.editfilebtn);
		// Only the entry that reads back as a file is listed.
		assertRows(a, R.id.savefilesp, "客厅电视");
	}

	/** Without files there is no command to edit; without scenes there is nothing to bind to a channel. */
	@Test
	public void withoutFilesOrScenesNothingIsEditedOrBound() {
		ItachActivity a = itachPage(start());
		click(a, R.id.editfilebtn);
		assertRows(a, R.id.savefilesp);
		// With no file there is nothing to edit, and a dialog says so.
		click(a, R.id.editcmdbtn);
		assertEquals("没有可编辑命令", message());
		ok();
		// backbtn returns to the main iTach page, from which the background-music page is opened.
		click(a, R.id.backbtn);
		click(a, R.id.backmusicsetbtn);
		click(a, R.id.rbch1);
		click(a, R.id.secbtn);
		// A channel is chosen but no scene exists, so binding is refused with its own message.
		assertEquals("没有可编辑场景", message());
		ok();
	}
}
