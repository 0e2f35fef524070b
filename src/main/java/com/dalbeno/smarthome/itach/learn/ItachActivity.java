/*
 * Drives a multi-screen settings UI inside one activity. Each screen is built by inflating a
 * layout, calling setContentView, and rebinding its views and listeners into shared fields;
 * mainLayout is the hub most back buttons return to. Text from Itachlib arrives on worker threads
 * through onItachReturnData and is posted to mHandler, which updates the current views and keeps
 * the last capture in command; newLayout, newCmd and editCmd wrap that capture in an ItachCommand
 * and store it in the static ItachDevice.devicelist. haNewSecLayout and its two task screens add
 * HoneyScenaioCmd entries to scenarios in HoneyScenaio.devicelist, haBackMuic binds scenarios to
 * channels through BsScenaio, and skinLayout sets a skin id on each stored device. Choices made on
 * one screen (itachdevice, cmd, cursce, hasceindex, hws) stay in fields and are read by the next
 * screen, so the order in which screens are visited matters.
 */
package com.dalbeno.smarthome.itach.learn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.adapter.ModeAdapter;
import com.dalbeno.smarthome.adapter.WidgetAdapter;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyScenaio;
import com.dalbeno.smarthome.data.HoneyScenaioAdapter;
import com.dalbeno.smarthome.data.HoneyScenaioCmd;
import com.dalbeno.smarthome.data.HoneyScenaioCmdAdapter;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.data.backadio.BsScenaio;
import com.dalbeno.smarthome.itach.ItachCommand;
import com.dalbeno.smarthome.itach.ItachCommandAdapter;
import com.dalbeno.smarthome.itach.ItachDevice;
import com.dalbeno.smarthome.itach.ItachDeviceAdapter;
import com.dalbeno.smarthome.itach.ItachHandler;
import com.dalbeno.smarthome.itach.ItachLearnTask;
import com.dalbeno.smarthome.itach.Itachlib;
import com.dalbeno.smarthome.util.SmartHomeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Registers itself as the ItachHandler of each Itachlib it creates, so connect, send and capture
 * results come back through onItachReturnData.
 */
public class ItachActivity extends Activity implements ItachHandler {
	Button learnbtn, newfilebtn, editfilebtn, editskinbtn;
	Button connectbtn, catchbtn, stopbtn, savebtn, sendbtn, backbtn,
			chargebtn, cmdnamebtn, nextnewbtn, backhomebtn, filenamebtn;
	EditText ipet, fileet, getet, newsceet, cmdnameet, setircmdidtv,
			setirdelaytv, tempet, liget;
	TextView iptv, connencttv, sendtv, fnametv, cmdnametv, cmdtv, cursectv;
	Spinner modelfilesp, modelnamesp, skipidsp, savefilesp, savescesp,
			savehoneytasksp, saveirtasksp, irdevicesp, ircmdsp, savecmdsp,
			selcmdsp, selsecsp, selareasp;
	ToggleButton offon, offon1, offon2, bmtb;
	Button areasecbtn, allsecbtn, andusersecbtn;

	/**
	 * Task parameters read by the done button of the haNewHoneyTaskLayout screen: cmdoffon is 1
	 * when the last clicked of the three toggles was checked and 0 otherwise, mode is 1 to 4 from
	 * rgmode, fan is 1 to 3 from rgfengsu, and temp comes from tempet. Only cmdoffon is reset when
	 * that screen opens, so mode, fan and temp keep an earlier task's values until they are
	 * changed.
	 */
	int fan, cmdoffon, temp, mode;

	RadioGroup rgChannl, devicesetrg, curtainsetrg;
	LinearLayout selhoneysecll, selhoneydevicell;
	LinearLayout irdevicesetll, ligdevicesetll, ufhdevicesetll, acdevicesetll,
			offondevicesetll, selareall;
	TextView filename, tvSelSec;
	RadioGroup rgmode, rgfengsu;
	/**
	 * cmd is the command being built in newCmd or edited in editCmd; in editLayout it is the
	 * object taken from itachdevice.commandList, so changes to it appear in that map without
	 * another put. curitachcmd is the command picked on the IR task screen and stays null until
	 * one is chosen.
	 */
	ItachCommand cmd, curitachcmd;
	HoneyScenaioAdapter iadapter;
	ItachCommandAdapter icadapter;
	boolean isEdit;
	/**
	 * Snapshot of itachdevice.commandList keys, taken when a file is picked in editLayout;
	 * selcmdsp positions are looked up in it, so it has to list keys in the order
	 * ItachCommandAdapter shows them. delcmdbtn removes the entry at index from both this list and
	 * the map to keep the two aligned.
	 */
	private List<String> list;
	/**
	 * The same kind of key snapshot, for the device chosen on the IR task screen and indexed by
	 * ircmdsp positions.
	 */
	List<String> keys;
	/**
	 * Position last picked in selcmdsp; delcmdbtn deletes the key at this position.
	 */
	private int index;
	View newCmdfileView, editView, hanewsecView, hanewirtaskView,
			hanewhoneytaskView, secsetView, secnextsetView, haBackMuicView;
	LinearLayout offonsetll, ligsetll, otherll, tempsetll, acfansetll,
			acmodesetll;
	Itachlib itachlib;
	ItachDevice itachdevice;
	/**
	 * Runs ItachLearnTask periodically. Each catch button cancels any earlier Timer before
	 * scheduling a new one, and stop, save and back cancel it, so repeated clicks do not stack
	 * tasks.
	 */
	Timer timer;
	/**
	 * iphost is the host last used to connect and is copied into commands. command is the last
	 * text received with tag 3; it is reset to null on entering newLayout or editCmd, so saving
	 * needs a capture made during that visit. curitachcmdname is the key of curitachcmd.
	 */
	String iphost, command, curitachcmdname;
	Button secbtn, repalybtn, donebtn, scesetbtn, backmusicsetbtn,
			backnewscebtn, editusersecbtn, delusersecbtn, backtomainbtn,
			delscebtn, newscebtn, delhoneytaskbtn, newhoneytaskbtn,
			delirtaskbtn, newirtaskbtn, backmcmainbtn;
	Button editscebtn, editcmdbtn, nexteditbtn, delcmdbtn, delfilebtn;
	Button mcbindbtn, mcdelbtn;
	/**
	 * seclist and replaylist hold the scenario widgets and relay widgets found in
	 * HoneyHost.getWidgets() when a screen opens, and their sizes go into seclen and replaylen;
	 * they are not refreshed while the screen stays open. hws is the widget list of the task
	 * screen; haNewSecLayout sets it to null so the next task screen rebuilds it. irhws holds the
	 * entries of hws that share curwiget's id.
	 */
	ArrayList<HoneyWidget> seclist, replaylist, hws, honeyseclist, irhws;
	int seclen, replaylen;
	/**
	 * Dialog state shared by all selection dialogs. flags is replaced with a fresh all-false array
	 * each time a dialog opens, the tick listener writes into it, and the positive button reads it
	 * back against secstrs or replaystrs at the same positions. items holds whichever string array
	 * the current screen loaded.
	 */
	String[] items = null;
	boolean[] flags = null;
	String[] secstrs = null;
	String[] replaystrs = null;
	/**
	 * Parallel to items on the skin screen: position i of skipidsp stands for skinids[i], which is
	 * written into the device model as text.
	 */
	int[] skinids;
	HoneyScenaioCmd curircmd;
	HoneyScenaioCmd curhoneycmd;
	List<HoneyScenaio> hascelist;
	/**
	 * Scenario being edited. hasceindex is its position in HoneyScenaio.devicelist and survives
	 * screen changes, so coming back to the scenario screen reselects it. The two task indices are
	 * positions in the lists declared below.
	 */
	HoneyScenaio cursce;
	int hasceindex = 0;
	int hahoneycmdindex = 0;
	int haircmdindex = 0;
	/**
	 * Last value parsed from liget; a blank field reuses it.
	 */
	int limmer;
	/**
	 * Filtered views of cursce.ha_scecmdlist built by initHaSce: hahoneycmdlist holds commands
	 * with ha_hosttype 0, which the haNewHoneyTaskLayout screen creates, and haircmdlist holds
	 * those with 1, which the IR task screen creates. Removing an entry from these lists alone
	 * does not change the scenario, so the delete handlers also call removeCommand.
	 */
	List<HoneyScenaioCmd> hahoneycmdlist, haircmdlist;
	HoneyScenaioCmdAdapter hahoneyscadapter, hairscadapter;
	protected PopupWindow mPopupWindow;

	HoneyWidget bmwidget;
	/**
	 * Channel binding built by the scenario dialog of haBackMuic and written by mcbindbtn; it
	 * stays null until that dialog has been confirmed once.
	 */
	BsScenaio bssce;
	/**
	 * Channel chosen in rgChannl, 1 to 8. It starts at 0 and is not reset when the channel screen
	 * is reopened, so an earlier choice still counts.
	 */
	int curindex;

	/**
	 * Spinner selections on the IR task screen (curitachindex, curitach) and on the other task
	 * screen (curwigetindex, curwiget, curcmdwigetindex, curcmdwiget); spinner callbacks set them
	 * and the done buttons read them.
	 */
	int curitachindex;

	ItachDevice curitach;

	int curwigetindex;
	HoneyWidget curwiget;

	int curcmdwigetindex;
	HoneyWidget curcmdwiget;

	RelativeLayout mainrl;

	/**
	 * Sets the static ItachDevice.context before any screen is built. In this class, ItachDevice's
	 * list methods are called without a context argument.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ItachDevice.context = ItachActivity.this;
		mainLayout();
	}

	/**
	 * Builds the hub screen. Every screen here inflates with getParent(), and the dialogs also use
	 * it, so this activity needs a parent activity. Because the screen is re-inflated on each
	 * visit, the button fields point at the new views afterwards.
	 */
	private void mainLayout() {
		View mView = LayoutInflater.from(getParent()).inflate(
				R.layout.itachmain, null);
		setContentView(mView);
		learnbtn = (Button) mView.findViewById(R.id.learnbtn);
		newfilebtn = (Button) mView.findViewById(R.id.newfilebtn);
		editfilebtn = (Button) mView.findViewById(R.id.editfilebtn);
		editskinbtn = (Button) mView.findViewById(R.id.editskinbtn);
		allsecbtn = (Button) mView.findViewById(R.id.allsecbtn);
		areasecbtn = (Button) mView.findViewById(R.id.areasecbtn);
		scesetbtn = (Button) mView.findViewById(R.id.scesetbtn);
		scesetbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				haNewSecLayout();
			}
		});

		backmusicsetbtn = (Button) mView.findViewById(R.id.backmusicsetbtn);
		backmusicsetbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				haBackMuic();
			}
		});

		learnbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		newfilebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isEdit = false;
				newLayout(false);
			}
		});
		editfilebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isEdit = true;
				editLayout(false);
			}
		});

		editskinbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				skinLayout();
			}
		});

		// The toggle mirrors HoneyTag.hasbm. Each change is both saved through SmartHomeUtils and
		// written to the static field, so the stored flag and the in-memory flag agree.
		bmtb = (ToggleButton) mView.findViewById(R.id.bmtb);
		bmtb.setChecked(HoneyTag.hasbm);
		bmtb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					SmartHomeUtils.saveHasBm(ItachActivity.this, true);
					HoneyTag.hasbm = true;
				} else {
					SmartHomeUtils.saveHasBm(ItachActivity.this, false);
					HoneyTag.hasbm = false;
				}
			}
		});
	}

	/**
	 * Binding screen: pick a channel in rgChannl, choose scenarios with secbtn (which fills
	 * bssce), then bind with mcbindbtn or clear the channel with mcdelbtn. Nothing is written
	 * until one of those two buttons is pressed.
	 */
	private void haBackMuic() {
		haBackMuicView = LayoutInflater.from(getParent()).inflate(
				R.layout.bssec, null);
		setContentView(haBackMuicView);

		rgChannl = (RadioGroup) haBackMuicView.findViewById(R.id.rgChannl);

		rgChannl
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// checkedId is -1 when the group is cleared. Ids outside the eight buttons
						// leave curindex as it was; for example, rbch3 sets curindex to 3.
						if (checkedId != -1) {
							switch (checkedId) {
							case R.id.rbch1: {
								curindex = 1;
								break;
							}
							case R.id.rbch2: {
								curindex = 2;
								break;
							}
							case R.id.rbch3: {
								curindex = 3;
								break;
							}
							case R.id.rbch4: {
								curindex = 4;
								break;
							}
							case R.id.rbch5: {
								curindex = 5;
								break;
							}
							case R.id.rbch6: {
								curindex = 6;
								break;
							}
							case R.id.rbch7: {
								curindex = 7;
								break;
							}
							case R.id.rbch8: {
								curindex = 8;
								break;
							}
							default: {
								break;
							}
							}
							Log.i("rgChannl", "curindex========" + curindex);
						}
					}
				});

		secbtn = (Button) haBackMuicView.findViewById(R.id.secbtn);

		backmcmainbtn = (Button) haBackMuicView.findViewById(R.id.backmcmainbtn);
		mcbindbtn = (Button) haBackMuicView.findViewById(R.id.mcbindbtn);
		mcdelbtn = (Button) haBackMuicView.findViewById(R.id.mcdelbtn);
		backmcmainbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mainLayout();
			}
		});

		mcbindbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Every scenario widget gets bmChannlID 0 before the write, whichever channel is
				// being bound. bssce must already hold the choice made with secbtn, so the working
				// order is channel, then secbtn, then this button.
				if (HoneyHost.getWidgets() != null && HoneyHost.getWidgets().size() != 0) {
					for (HoneyWidget hw : HoneyHost.getWidgets()) {
						if (hw.isScenario() || hw.isFasescenario()) {
							hw.bmChannlID = 0;
						}
					}
				} else
					Log.i("itachdevice", "没有设备");
				BsScenaio.addBMScenaio(bssce, ItachActivity.this);
				BsScenaio.readDeviceList(ItachActivity.this);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ItachActivity.this.getParent());
				builder.setTitle("提示").setMessage("绑定场景成功")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {

							}
						}).show();
			}
		});
		mcdelbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Removal is keyed by curindex alone: a new BsScenaio for that channel is passed
				// to removeBmScenaio. If no channel has been picked, curindex is 0.
				BsScenaio sce = new BsScenaio(curindex);
				if (HoneyHost.getWidgets() != null && HoneyHost.getWidgets().size() != 0) {
					for (HoneyWidget hw : HoneyHost.getWidgets()) {
						if (hw.isScenario() || hw.isFasescenario()) {
							hw.bmChannlID = 0;
						}
					}
				} else
					Log.i("itachdevice", "没有设备");
				BsScenaio.removeBmScenaio(sce, ItachActivity.this);
				BsScenaio.readDeviceList(ItachActivity.this);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ItachActivity.this.getParent());
				builder.setTitle("提示").setMessage("清除场景绑定成功")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						}).show();
			}
		});

		// The scenario list is gathered once when this screen opens, and seclen fixes its size for
		// the dialog.
		seclist = new ArrayList<HoneyWidget>();
		if (HoneyHost.getWidgets() != null && HoneyHost.getWidgets().size() != 0) {
			for (HoneyWidget hw : HoneyHost.getWidgets()) {
				if (hw.isScenario() || hw.isFasescenario()) {
					seclist.add(hw);
				}
			}
		} else
			Log.i("itachActivity", "没有设备");
		seclen = seclist.size();

		secbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A curindex below 1 means no channel has been chosen yet, so the scenario dialog
				// is not offered.
				if (curindex < 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ItachActivity.this.getParent());
					builder.setTitle("提示").setMessage("请选择要绑定的通道")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {
								}
							}).show();
				} else {
					if (seclen > 0) {
						// All boxes start unchecked each time the dialog opens, whatever is
						// already bound.
						flags = new boolean[seclen];
						secstrs = new String[seclen];
						for (int i = 0; i < seclen; i++) {
							secstrs[i] = seclist.get(i).getName();
							flags[i] = false;
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(
								ItachActivity.this.getParent());
						builder.setTitle("请选择要绑定的场景");
						builder.setMultiChoiceItems(secstrs, flags,
								new DialogInterface.OnMultiChoiceClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which,
											boolean isChecked) {
										// which 就是您选择的第几项
										// 如果isChecked＝true，就判断用户选择了该项，否则...
										flags[which] = isChecked;
									}
								});
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming replaces bssce with a new binding for the current
								// channel that holds the names of the ticked scenarios. For
								// secstrs A, B, C with flags true, false, true it gets A and C.
								// The binding stays in memory until mcbindbtn is pressed.
								bssce = new BsScenaio(curindex);
								for (int i = 0; i < flags.length; i++) {
									if (flags[i]) {
										bssce.addScenarioID(secstrs[i]);
									}
								}
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.create().show();

					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ItachActivity.this.getParent());
						builder.setTitle("提示").setMessage("没有可编辑场景")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int id) {
									}
								}).show();
					}
				}

			}
		});
	}

	/**
	 * Scenario editor. The spinner picks a scenario from HoneyScenaio.devicelist and initHaSce
	 * fills the two task spinners from it. The new and delete buttons edit scenarios and their
	 * tasks, and the new-task buttons open the two task screens, which return here through this
	 * method.
	 */
	private void haNewSecLayout() {
		hanewsecView = LayoutInflater.from(getParent()).inflate(
				R.layout.hanewsec, null);
		setContentView(hanewsecView);
		savescesp = (Spinner) hanewsecView.findViewById(R.id.savescesp);
		savehoneytasksp = (Spinner) hanewsecView
				.findViewById(R.id.savehoneytasksp);
		saveirtasksp = (Spinner) hanewsecView.findViewById(R.id.saveirtasksp);

		editscebtn = (Button) hanewsecView.findViewById(R.id.editscebtn);
		delscebtn = (Button) hanewsecView.findViewById(R.id.delscebtn);
		newscebtn = (Button) hanewsecView.findViewById(R.id.newscebtn);
		delhoneytaskbtn = (Button) hanewsecView
				.findViewById(R.id.delhoneytaskbtn);
		newhoneytaskbtn = (Button) hanewsecView
				.findViewById(R.id.newhoneytaskbtn);
		delirtaskbtn = (Button) hanewsecView.findViewById(R.id.delirtaskbtn);
		newirtaskbtn = (Button) hanewsecView.findViewById(R.id.newirtaskbtn);
		backtomainbtn = (Button) hanewsecView.findViewById(R.id.backtomainbtn);
		cursectv = (TextView) hanewsecView.findViewById(R.id.cursectv);
		newsceet = (EditText) hanewsecView.findViewById(R.id.newsceet);
		// Clearing hws makes the next task screen rebuild its widget list from HoneyHost.
		hws = null;
		// Stored scenarios are read only when the in-memory list is empty.
		if (HoneyScenaio.devicelist.size() == 0)
			HoneyScenaio.readDeviceList(ItachActivity.this);
		// iadapter is kept in a field because the task screens call notifyDataSetChanged on it
		// after adding a scenario.
		iadapter = new HoneyScenaioAdapter(this, HoneyScenaio.devicelist);
		savescesp.setAdapter(iadapter);
		savescesp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Each pick records the position, then reloads cursce and its task lists.
				hasceindex = position;
				initHaSce();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Restores the scenario chosen on an earlier visit. A change of selection reaches the
		// listener above, and the initHaSce call at the end of this method also loads the scenario
		// directly.
		savescesp.setSelection(hasceindex, true);
		Log.i("itach", "hasceindex" + hasceindex);
		editscebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Shows the current scenario's name and reloads its tasks; with no current
				// scenario the button does nothing.
				if (cursce == null)
					return;
				cursectv.setText(cursce.ha_name);
				initHaSce();
			}
		});
		delscebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The guard keeps hasceindex inside the list, and the dialog text names the
				// scenario at that position.
				if (HoneyScenaio.devicelist.size() > hasceindex) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ItachActivity.this.getParent());
					builder.setTitle("提示");
					builder.setMessage("你确定要删除 "
							+ HoneyScenaio.devicelist.get(hasceindex).ha_name
							+ " 这个场景吗？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletes, saves, then falls back to the first scenario. When the
							// list is now empty, no scenario stays current and the task lists
							// are emptied.
							HoneyScenaio.devicelist.remove(HoneyScenaio.devicelist
									.get(hasceindex));
							HoneyScenaio.saveDeviceList(ItachActivity.this);
							hasceindex = 0;
							cursce = null;
							hahoneycmdlist.clear();
							haircmdlist.clear();
							hahoneyscadapter.notifyDataSetChanged();
							hairscadapter.notifyDataSetChanged();
							iadapter.notifyDataSetChanged();
							initHaSce();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
				}
			}
		});
		newscebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A non-blank name starts a new scenario with empty task lists. It is not added to
				// HoneyScenaio.devicelist here; it is stored only when a task is finished on one
				// of the task screens.
				if (newsceet.getText().toString() != null
						&& !newsceet.getText().toString().trim().equals("")) {
					cursce = new HoneyScenaio();
					cursce.ha_name = newsceet.getText().toString();
					cursce.ha_areaid = 0;
					// The cast keeps the low 32 bits of the millisecond clock, so the id can be
					// negative and the values cycle every 2^32 ms, about 49.7 days.
					cursce.ha_id = (int) System.currentTimeMillis();
					cursce.ha_type = 1;
					cursectv.setText(newsceet.getText().toString());
					// Existing list objects are cleared rather than replaced, then fresh adapters
					// are set so both task spinners show empty.
					if (hahoneycmdlist == null)
						hahoneycmdlist = new ArrayList<HoneyScenaioCmd>();
					else
						hahoneycmdlist.clear();
					if (haircmdlist == null)
						haircmdlist = new ArrayList<HoneyScenaioCmd>();
					else
						haircmdlist.clear();
					hahoneyscadapter = new HoneyScenaioCmdAdapter(ItachActivity.this,
							hahoneycmdlist);
					hairscadapter = new HoneyScenaioCmdAdapter(ItachActivity.this,
							haircmdlist);
					savehoneytasksp.setAdapter(hahoneyscadapter);
					savehoneytasksp
							.setOnItemSelectedListener(new OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view,
										int position, long id) {
									hahoneycmdindex = position;
									curhoneycmd = hahoneycmdlist.get(position);
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {

								}
							});
					saveirtasksp.setAdapter(hairscadapter);
					saveirtasksp
							.setOnItemSelectedListener(new OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view,
										int position, long id) {
									haircmdindex = position;
									curircmd = haircmdlist.get(position);
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {

								}
							});
				}
			}
		});
		delhoneytaskbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The task at hahoneycmdindex is removed from the scenario by its ha_cmdname, the
				// key it was put under, and from the visible list. The scenarios are then saved
				// and the selection moves to the first task.
				if (hahoneycmdlist != null
						&& hahoneycmdlist.size() > hahoneycmdindex) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							ItachActivity.this.getParent());
					builder.setTitle("提示");
					builder.setMessage("你确定要删除 "
							+ hahoneycmdlist.get(hahoneycmdindex).ha_cmdname
							+ " 这个任务吗？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (hahoneycmdlist.size() > hahoneycmdindex) {
								HoneyScenaioCmd cmd = hahoneycmdlist
										.get(hahoneycmdindex);
								// cursce is null right after a scenario delete, so the scenario at
								// hasceindex is used instead.
								if (cursce == null)
									cursce = HoneyScenaio.devicelist.get(hasceindex);
								cursce.removeCommand(cmd.ha_cmdname);
							}
							hahoneycmdlist.remove(hahoneycmdindex);

							HoneyScenaio.saveDeviceList(ItachActivity.this);
							hahoneycmdindex = 0;
							if (hahoneycmdlist.size() > hahoneycmdindex)
								curhoneycmd = hahoneycmdlist.get(hahoneycmdindex);

							hahoneyscadapter.notifyDataSetChanged();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
				}
			}
		});
		newhoneytaskbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				haNewHoneyTaskLayout();
			}
		});
		delirtaskbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same steps for the list of hosttype 1 tasks.
				if (haircmdlist != null && haircmdlist.size() > haircmdindex) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							ItachActivity.this.getParent());
					builder.setTitle("提示");
					builder.setMessage("你确定要删除 "
							+ haircmdlist.get(haircmdindex).ha_cmdname
							+ " 这个任务吗？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (haircmdlist.size() > haircmdindex) {
								HoneyScenaioCmd cmd = haircmdlist.get(haircmdindex);
								if (cursce == null)
									cursce = HoneyScenaio.devicelist.get(hasceindex);
								cursce.removeCommand(cmd.ha_cmdname);
							}
							haircmdlist.remove(haircmdindex);

							HoneyScenaio.saveDeviceList(ItachActivity.this);
							haircmdindex = 0;
							if (haircmdlist.size() > haircmdindex)
								curircmd = haircmdlist.get(haircmdindex);

							hairscadapter.notifyDataSetChanged();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
				}

			}
		});
		newirtaskbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				haNewIrtaskLayout();
			}
		});
		backtomainbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mainLayout();
			}
		});
		initHaSce();
	}

	/**
	 * Loads cursce from hasceindex and splits its commands by ha_hosttype into the two task lists,
	 * then installs new adapters and listeners. For example, a scenario with commands of hosttype
	 * 0, 1 and 0 gives two entries in the first spinner and one in the second; commands with any
	 * other hosttype appear in neither. An index past the end of the list leaves cursce and both
	 * lists as they were.
	 */
	private void initHaSce() {
		if (HoneyScenaio.devicelist.size() > hasceindex) {
			cursce = HoneyScenaio.devicelist.get(hasceindex);
			List<HoneyScenaioCmd> icmd = new ArrayList<HoneyScenaioCmd>(
					cursce.ha_scecmdlist.values());
			if (hahoneycmdlist == null)
				hahoneycmdlist = new ArrayList<HoneyScenaioCmd>();
			else
				hahoneycmdlist.clear();
			for (HoneyScenaioCmd cmd : icmd) {
				if (cmd.ha_hosttype == 0)
					hahoneycmdlist.add(cmd);
			}
			if (haircmdlist == null)
				haircmdlist = new ArrayList<HoneyScenaioCmd>();
			else
				haircmdlist.clear();
			for (HoneyScenaioCmd cmd : icmd) {
				if (cmd.ha_hosttype == 1)
					haircmdlist.add(cmd);
			}
			hahoneyscadapter = new HoneyScenaioCmdAdapter(ItachActivity.this,
					hahoneycmdlist);
			hairscadapter = new HoneyScenaioCmdAdapter(ItachActivity.this,
					haircmdlist);
			savehoneytasksp.setAdapter(hahoneyscadapter);
			savehoneytasksp.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,
						long id) {
					// The index is what the delete button uses; curhoneycmd holds the same entry.
					hahoneycmdindex = position;
					curhoneycmd = hahoneycmdlist.get(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			saveirtasksp.setAdapter(hairscadapter);
			saveirtasksp.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,
						long id) {
					haircmdindex = position;
					curircmd = haircmdlist.get(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}
	}

	/**
	 * Shows the settings panel that matches curwiget's type and hides the others. Type 1 shows
	 * ligdevicesetll; 2 shows ufhdevicesetll with rgmode, plus acdevicesetll; 5 shows
	 * ufhdevicesetll without rgmode; 4, 6, 7 and 8 show offondevicesetll; 3 and 13 show
	 * irdevicesetll and fill ircmdsp. Any other type leaves the panels as they were. The panel
	 * shown decides which inputs donebtn reads for that type.
	 */
	private void initdevice() {
		switch (curwiget.getType()) {
		case 1: {
			irdevicesetll.setVisibility(View.GONE);
			ligdevicesetll.setVisibility(View.VISIBLE);
			ufhdevicesetll.setVisibility(View.GONE);
			acdevicesetll.setVisibility(View.GONE);
			offondevicesetll.setVisibility(View.GONE);
			break;
		}
		case 2: {
			irdevicesetll.setVisibility(View.GONE);
			ligdevicesetll.setVisibility(View.GONE);
			ufhdevicesetll.setVisibility(View.VISIBLE);
			rgmode.setVisibility(View.VISIBLE);
			acdevicesetll.setVisibility(View.VISIBLE);
			offondevicesetll.setVisibility(View.GONE);
			break;
		}
		case 3: {
			irdevicesetll.setVisibility(View.VISIBLE);
			ligdevicesetll.setVisibility(View.GONE);
			ufhdevicesetll.setVisibility(View.GONE);
			acdevicesetll.setVisibility(View.GONE);
			offondevicesetll.setVisibility(View.GONE);
			// irhws is filled from hws rather than from all host widgets, so it holds only the
			// entries with curwiget's id that hws kept. Its items feed ircmdsp, and the entry
			// picked there supplies the mode id for the command text.
			if (irhws == null)
				irhws = new ArrayList<HoneyWidget>();
			else
				irhws.clear();
			for (HoneyWidget hw : hws) {
				if (hw.getId() == curwiget.getId())
					irhws.add(hw);
			}
			ModeAdapter cmdwadapeter = new ModeAdapter(ItachActivity.this, irhws);
			ircmdsp.setAdapter(cmdwadapeter);
			ircmdsp.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,
						long id) {
					curcmdwigetindex = position;
					curcmdwiget = irhws.get(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			break;
		}
		case 4: {
			irdevicesetll.setVisibility(View.GONE);
			ligdevicesetll.setVisibility(View.GONE);
			ufhdevicesetll.setVisibility(View.GONE);
			acdevicesetll.setVisibility(View.GONE);
			offondevicesetll.setVisibility(View.VISIBLE);
			break;
		}
		case 5: {
			irdevicesetll.setVisibility(View.GONE);
			ligdevicesetll.setVisibility(View.GONE);
			ufhdevicesetll.setVisibility(View.VISIBLE);
			rgmode.setVisibility(View.GONE);
			acdevicesetll.setVisibility(View.GONE);
			offondevicesetll.setVisibility(View.GONE);
			break;
		}
		case 6: {
			irdevicesetll.setVisibility(View.GONE);
			ligdevicesetll.setVisibility(View.GONE);
			ufhdevicesetll.setVisibility(View.GONE);
			acdevicesetll.setVisibility(View.GONE);
			offondevicesetll.setVisibility(View.VISIBLE);
			break;
		}
		case 7: {
			irdevicesetll.setVisibility(View.GONE);
			ligdevicesetll.setVisibility(View.GONE);
			ufhdevicesetll.setVisibility(View.GONE);
			acdevicesetll.setVisibility(View.GONE);
			offondevicesetll.setVisibility(View.VISIBLE);
			break;
		}
		case 8: {
			irdevicesetll.setVisibility(View.GONE);
			ligdevicesetll.setVisibility(View.GONE);
			ufhdevicesetll.setVisibility(View.GONE);
			acdevicesetll.setVisibility(View.GONE);
			offondevicesetll.setVisibility(View.VISIBLE);
			break;
		}
		case 13: {
			irdevicesetll.setVisibility(View.VISIBLE);
			ligdevicesetll.setVisibility(View.GONE);
			ufhdevicesetll.setVisibility(View.GONE);
			acdevicesetll.setVisibility(View.GONE);
			offondevicesetll.setVisibility(View.GONE);
			// Same list building as for type 3.
			if (irhws == null)
				irhws = new ArrayList<HoneyWidget>();
			else
				irhws.clear();
			for (HoneyWidget hw : hws) {
				if (hw.getId() == curwiget.getId())
					irhws.add(hw);
			}
			ModeAdapter cmdwadapeter = new ModeAdapter(ItachActivity.this, irhws);
			ircmdsp.setAdapter(cmdwadapeter);
			ircmdsp.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,
						long id) {
					curcmdwigetindex = position;
					curcmdwiget = irhws.get(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Task screen for scenario commands sent through a widget's host: pick a widget, set its
	 * panel, then donebtn builds a HoneyScenaioCmd and stores it in cursce.
	 */
	private void haNewHoneyTaskLayout() {
		hanewhoneytaskView = LayoutInflater.from(getParent()).inflate(
				R.layout.hanewhoneytask, null);
		setContentView(hanewhoneytaskView);
		irdevicesp = (Spinner) hanewhoneytaskView.findViewById(R.id.irdevicesp);
		List<String> hwid = new ArrayList<String>();
		List<String> hwid1 = new ArrayList<String>();
		// hws is built only when it is null, which haNewSecLayout ensures on each visit. Types 1
		// to 8 except 3 are always added; type 13 is added only when its id is not yet in hwid;
		// type 3 is added once per id through the separate hwid1. So a type 13 widget that shares
		// an id with an earlier type 1 widget is left out, while a type 3 widget with that id is
		// still added. Other types are not offered.
		if (hws == null) {
			hws = new ArrayList<HoneyWidget>();
			List<HoneyWidget> tmps = HoneyHost.getWidgets();
			if (tmps != null) {
				for (HoneyWidget hw : tmps) {
					if (hw.getType() > 0 && hw.getType() < 9 && hw.getType() != 3) {
						hwid.add(hw.getId() + "");
						hws.add(hw);
					} else if (hw.getType() == 13) {
						if (!hwid.contains(hw.getId() + "")) {
							hwid.add(hw.getId() + "");
							hws.add(hw);
						}
					} else if (hw.getType() == 3) {
						if (!hwid1.contains(hw.getId() + "")) {
							hwid1.add(hw.getId() + "");
							hws.add(hw);
						}
					}
				}
			}
		}
		WidgetAdapter wadapeter = new WidgetAdapter(ItachActivity.this, hws);
		irdevicesp.setAdapter(wadapeter);
		// Each widget pick reruns initdevice for the new type. The panel fields it uses are bound
		// further down in this method, and initdevice reads them when the spinner reports a
		// selection.
		irdevicesp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				curwigetindex = position;
				curwiget = hws.get(position);
				initdevice();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		ircmdsp = (Spinner) hanewhoneytaskView.findViewById(R.id.ircmdsp);
		irdevicesetll = (LinearLayout) hanewhoneytaskView
				.findViewById(R.id.irdevicesetll);
		ligdevicesetll = (LinearLayout) hanewhoneytaskView
				.findViewById(R.id.ligdevicesetll);
		ufhdevicesetll = (LinearLayout) hanewhoneytaskView
				.findViewById(R.id.ufhdevicesetll);
		acdevicesetll = (LinearLayout) hanewhoneytaskView
				.findViewById(R.id.acdevicesetll);
		offondevicesetll = (LinearLayout) hanewhoneytaskView
				.findViewById(R.id.offondevicesetll);
		// A new task starts with the off value. The three toggles share cmdoffon, so the one
		// clicked last sets it.
		cmdoffon = 0;
		offon = (ToggleButton) hanewhoneytaskView.findViewById(R.id.offon);
		offon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cmdoffon = offon.isChecked() ? 1 : 0;
			}
		});
		offon1 = (ToggleButton) hanewhoneytaskView.findViewById(R.id.offon1);
		offon1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cmdoffon = offon1.isChecked() ? 1 : 0;
			}
		});
		offon2 = (ToggleButton) hanewhoneytaskView.findViewById(R.id.offon2);
		offon2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cmdoffon = offon2.isChecked() ? 1 : 0;
			}
		});
		rgmode = (RadioGroup) hanewhoneytaskView.findViewById(R.id.rgmode);
		// Radio ids map to mode 1 to 4; any other id keeps the previous mode.
		rgmode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				switch (arg1) {
				case R.id.mode_lengfeng:
					mode = 1;
					break;
				case R.id.mode_zhire:
					mode = 2;
					break;
				case R.id.mode_zhileng:
					mode = 3;
					break;
				case R.id.mode_chushi:
					mode = 4;
					break;

				default:
					break;
				}
			}
		});
		rgfengsu = (RadioGroup) hanewhoneytaskView.findViewById(R.id.rgfengsu);
		// Radio ids map to fan 1 to 3; any other id keeps the previous fan.
		rgfengsu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				switch (arg1) {
				case R.id.fengsu_disu:
					fan = 1;
					break;
				case R.id.fengsu_zhongsu:
					fan = 2;
					break;
				case R.id.fengsu_gaosu:
					fan = 3;
					break;
				default:
					break;
				}
			}
		});

		backnewscebtn = (Button) hanewhoneytaskView
				.findViewById(R.id.backnewscebtn);
		backnewscebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				haNewSecLayout();
			}
		});
		donebtn = (Button) hanewhoneytaskView.findViewById(R.id.donebtn);
		donebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A widget without a host (the demo's) can't run a task, and a task needs a
				// scenario: otherwise nothing is stored.
				if (curwiget.getHwhost() == null || cursce == null)
					return;

				curhoneycmd = new HoneyScenaioCmd();
				// The command id and delay are parsed only from non-blank fields, so blank ones
				// keep HoneyScenaioCmd's defaults; text that is not an integer makes
				// Integer.parseInt throw NumberFormatException.
				String ircmdstr = setircmdidtv.getText().toString();
				if (ircmdstr != null && !ircmdstr.trim().equals(""))
					curhoneycmd.ha_cmdid = Integer.parseInt(ircmdstr);

				String irdelaystr = setirdelaytv.getText().toString();
				if (irdelaystr != null && !irdelaystr.trim().equals(""))
					curhoneycmd.ha_delay = Integer.parseInt(irdelaystr);

				// The task is named after the widget, and that name is also the key passed to
				// putScenaioCommand and later to removeCommand.
				curhoneycmd.ha_cmdname = curwiget.getName();
				HoneyHost host = curwiget.getHwhost();
				// The host code is the host text with the UDP port appended and no separator: host
				// text h1 with port 9 gives h19.
				curhoneycmd.ha_hostcode = String.valueOf(host.getHost()) + host.getUdpPort();
				// Hosttype 0 puts this task in the first task spinner when initHaSce splits the
				// scenario.
				curhoneycmd.ha_hosttype = 0;
				String irtmepstr;
				// The command text comes from the HoneyHost method for the widget type. Types 3
				// and 13 use the mode id of the entry picked in ircmdsp. A type not listed here is
				// still stored, but with no command text set.
				switch (curwiget.getType()) {
				case 1: {
					// A blank field keeps the previous limmer value, so it is not reset between
					// tasks.
					String irligstr = liget.getText().toString();
					if (irligstr != null && !irligstr.trim().equals(""))
						limmer = Integer.parseInt(irligstr);
					curhoneycmd.ha_cmdtext = host.strLight(curwiget.getId(),
							limmer, cmdoffon);
					break;
				}
				case 2: {
					// A blank temperature field keeps the previous temp, for this case and for
					// case 5.
					irtmepstr = tempet.getText().toString();
					if (irtmepstr != null && !irtmepstr.trim().equals(""))
						temp = Integer.parseInt(irtmepstr);
					curhoneycmd.ha_cmdtext = host.strAC(curwiget.getId(),
							cmdoffon, mode, fan, temp);
					break;
				}
				case 3: {
					curhoneycmd.ha_cmdtext = host.strIrAC(curwiget.getId(),
							curcmdwiget.getMode_id());
					break;
				}

				case 4: {
					curhoneycmd.ha_cmdtext = host.strCurtain(curwiget.getId(),
							cmdoffon);
					break;
				}
				// 地暖
				case 5: {
					irtmepstr = tempet.getText().toString();
					if (irtmepstr != null && !irtmepstr.trim().equals(""))
						temp = Integer.parseInt(irtmepstr);
					curhoneycmd.ha_cmdtext = host.strToWarm(curwiget.getId(),
							cmdoffon, temp);
					break;
				}

				case 6: {
					curhoneycmd.ha_cmdtext = host.strRelay(curwiget.getId(),
							cmdoffon);
					break;
				}

				case 7:// 防盗
				{
					curhoneycmd.ha_cmdtext = host.strAlarm(curwiget.getId(), 1,
							cmdoffon);
					break;
				}

				case 8: {
					curhoneycmd.ha_cmdtext = host
							.strAlarm(curwiget.getId(), 1, cmdoffon);
					break;
				}

				case 13: {
					curhoneycmd.ha_cmdtext = host.strIr(curwiget.getId(),
							curcmdwiget.getMode_id());
					break;
				}

				default:
					break;
				}
				// Adding the scenario to the list and saving it is what stores a scenario made
				// with newscebtn. hasceindex then points at it, so the scenario screen reselects
				// the scenario the task was added to.
				cursce.putScenaioCommand(curhoneycmd.ha_cmdname, curhoneycmd);
				HoneyScenaio.addDeviceList(cursce);
				hasceindex = HoneyScenaio.devicelist.indexOf(cursce);
				HoneyScenaio.saveDeviceList(ItachActivity.this);
				iadapter.notifyDataSetChanged();
				haNewSecLayout();
			}
		});
		setircmdidtv = (EditText) hanewhoneytaskView
				.findViewById(R.id.setircmdidtv);
		setirdelaytv = (EditText) hanewhoneytaskView
				.findViewById(R.id.setirdelaytv);
		tempet = (EditText) hanewhoneytaskView.findViewById(R.id.tempet);
		liget = (EditText) hanewhoneytaskView.findViewById(R.id.liget);
	}

	/**
	 * Task screen for stored captured commands: pick a device from ItachDevice.devicelist, then
	 * one of its commands. donebtn then copies that command's address, port and text into a
	 * hosttype 1 task of cursce.
	 */
	private void haNewIrtaskLayout() {
		hanewirtaskView = LayoutInflater.from(getParent()).inflate(
				R.layout.hanewirtask, null);
		setContentView(hanewirtaskView);

		irdevicesp = (Spinner) hanewirtaskView.findViewById(R.id.irdevicesp);
		// Cleared so donebtn does nothing until a command is picked; each new device pick clears
		// it again.
		curitachcmd = null;
		if (ItachDevice.devicelist.size() == 0)
			ItachDevice.readDeviceList();
		ItachDeviceAdapter wadapeter = new ItachDeviceAdapter(ItachActivity.this,
				ItachDevice.devicelist);
		irdevicesp.setAdapter(wadapeter);
		irdevicesp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				curitachindex = position;
				curitach = ItachDevice.devicelist.get(position);
				curitachcmd = null;
				ItachCommandAdapter cmdwadapeter = new ItachCommandAdapter(
						ItachActivity.this, curitach.commandList);
				ircmdsp.setAdapter(cmdwadapeter);
				// keys is taken from the same map the adapter shows, and ircmdsp positions index
				// into it.
				keys = new ArrayList<String>(curitach.commandList.keySet());
				ircmdsp.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						curitachcmdname = keys.get(position);
						curitachcmd = curitach.commandList.get(curitachcmdname);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// ircmdsp is bound after the listener that uses it is set; that listener runs only when a
		// device is picked.
		ircmdsp = (Spinner) hanewirtaskView.findViewById(R.id.ircmdsp);

		backnewscebtn = (Button) hanewirtaskView
				.findViewById(R.id.backnewscebtn);
		backnewscebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				haNewSecLayout();
			}
		});
		donebtn = (Button) hanewirtaskView.findViewById(R.id.donebtn);
		donebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Nothing is added without a current scenario and a picked command.
				if (cursce == null || curitachcmd == null)
					return;

				curhoneycmd = new HoneyScenaioCmd();
				String ircmdstr = setircmdidtv.getText().toString();
				if (ircmdstr != null && !ircmdstr.trim().equals(""))
					curhoneycmd.ha_cmdid = Integer.parseInt(ircmdstr);

				String irdelaystr = setirdelaytv.getText().toString();
				if (irdelaystr != null && !irdelaystr.trim().equals(""))
					curhoneycmd.ha_delay = Integer.parseInt(irdelaystr);

				curhoneycmd.ha_cmdname = curitachcmd.name;
				// The host code is ipAddress with the port appended, in the same form as on the
				// other task screen. ha_ip and ha_part keep the two parts separately, and hosttype
				// 1 puts the task in the second spinner.
				curhoneycmd.ha_hostcode = curitachcmd.ipAddress + curitachcmd.port;
				curhoneycmd.ha_ip = curitachcmd.ipAddress;
				curhoneycmd.ha_cmdtext = curitachcmd.ir.gcir;
				curhoneycmd.ha_hosttype = 1;
				curhoneycmd.ha_part = curitachcmd.port;

				cursce.putScenaioCommand(curhoneycmd.ha_cmdname, curhoneycmd);
				HoneyScenaio.addDeviceList(cursce);
				hasceindex = HoneyScenaio.devicelist.indexOf(cursce);
				HoneyScenaio.saveDeviceList(ItachActivity.this);
				iadapter.notifyDataSetChanged();
				haNewSecLayout();
			}
		});
		setircmdidtv = (EditText) hanewirtaskView
				.findViewById(R.id.setircmdidtv);
		setirdelaytv = (EditText) hanewirtaskView
				.findViewById(R.id.setirdelaytv);
	}

	/**
	 * Capture-and-store screen. With next false it inflates the screen and binds its views. With
	 * next true, used when newCmd moves on to the next command, it shows the earlier view again
	 * and only clears the sent and received text, so itachdevice and its spinners carry over.
	 */
	private void newLayout(boolean next) {
		if (!next) {
			newCmdfileView = LayoutInflater.from(getParent()).inflate(
					R.layout.itachnewlearn, null);
			setContentView(newCmdfileView);
			savefilesp = (Spinner) newCmdfileView.findViewById(R.id.savefilesp);
			savecmdsp = (Spinner) newCmdfileView.findViewById(R.id.savecmdsp);
			filenamebtn = (Button) newCmdfileView.findViewById(R.id.filenamebtn);
			connectbtn = (Button) newCmdfileView.findViewById(R.id.connectbtn);
			catchbtn = (Button) newCmdfileView.findViewById(R.id.catchbtn);
			stopbtn = (Button) newCmdfileView.findViewById(R.id.stopbtn);
			sendbtn = (Button) newCmdfileView.findViewById(R.id.sendbtn);
			savebtn = (Button) newCmdfileView.findViewById(R.id.savebtn);
			backbtn = (Button) newCmdfileView.findViewById(R.id.backbtn);
			fileet = (EditText) newCmdfileView.findViewById(R.id.fileet);
			ipet = (EditText) newCmdfileView.findViewById(R.id.ipet);
			getet = (EditText) newCmdfileView.findViewById(R.id.getet);
			filename = (TextView) newCmdfileView.findViewById(R.id.filename);
			connencttv = (TextView) newCmdfileView.findViewById(R.id.connencttv);
			sendtv = (TextView) newCmdfileView.findViewById(R.id.sendtv);
			// Stored devices are read only when the in-memory list is empty.
			if (ItachDevice.devicelist.size() == 0)
				ItachDevice.readDeviceList();
			ItachDeviceAdapter iadapter = new ItachDeviceAdapter(ItachActivity.this,
					ItachDevice.devicelist);
			savefilesp.setAdapter(iadapter);
			// Picking a stored device makes it the target of later saves and shows its commands.
			savefilesp.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					itachdevice = ItachDevice.devicelist.get(position);
					filename.setText(itachdevice.name);
					icadapter = new ItachCommandAdapter(ItachActivity.this,
							itachdevice.commandList);
					savecmdsp.setAdapter(icadapter);
					savecmdsp
							.setOnItemSelectedListener(new OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view,
										int position, long id) {
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {

								}
							});
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		} else {
			setContentView(newCmdfileView);
			sendtv.setText("");
			getet.setText("");
		}
		// Each visit needs a new capture before save moves on to newCmd.
		command = null;
		// Refreshes the command spinner so that commands saved by newCmd show when coming back.
		if (itachdevice != null && itachdevice.commandList.size() > 0) {
			icadapter = new ItachCommandAdapter(ItachActivity.this,
					itachdevice.commandList);
			savecmdsp.setAdapter(icadapter);
			savecmdsp.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,
						long id) {
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		// A non-blank name starts a new device with that text as both name and vendor, and model
		// "0". The device joins ItachDevice.devicelist only when saveCmd adds it after a command
		// is stored.
		filenamebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String name = fileet.getText().toString();
				if (name != null && !name.trim().equals("")) {
					itachdevice = new ItachDevice();
					itachdevice.name = fileet.getText().toString();
					itachdevice.vendor = fileet.getText().toString();
					itachdevice.model = "0";
					filename.setText(itachdevice.name);
					icadapter = new ItachCommandAdapter(ItachActivity.this,
							itachdevice.commandList);
					savecmdsp.setAdapter(icadapter);
					savecmdsp
							.setOnItemSelectedListener(new OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view,
										int position, long id) {
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {

								}
							});
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ItachActivity.this.getParent());
					builder.setTitle("提示").setMessage("你没有输入文件名称")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {
								}
							}).show();
				}

			}
		});
		// Connecting creates a new Itachlib for the typed host on port 4998, with this activity as
		// handler. The connect call runs on a new thread, and its results reach onItachReturnData.
		connectbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				iphost = ipet.getText().toString().trim();
				itachlib = new Itachlib(ItachActivity.this, iphost, 4998,
						ItachActivity.this);// 按键后按连接，start线程连接
				new Thread() {
					public void run() {
						itachlib.GC_ConnectItach();
					}
				}.start();
			}
		});
		// Starts the periodic ItachLearnTask: the first run comes after 900 ms and then one every
		// 1000 ms, so at 0.9 s, 1.9 s, 2.9 s and so on. It uses whichever Itachlib the last
		// connect created.
		catchbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (timer != null)
					timer.cancel();
				timer = new Timer();
				ItachLearnTask itask = new ItachLearnTask(itachlib);
				timer.schedule(itask, 900, 1000);
			}
		});
		stopbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Stopping cancels the timer and sends stop_IRL followed by a carriage return on a
				// worker thread; with no Itachlib yet, only the timer is cancelled.
				if (timer != null)
					timer.cancel();
				//取消红外学习
				new Thread() {
					public void run() {
						if (itachlib != null) {
							itachlib.GC_SendToItach("stop_IRL" + "\r");
						}
					}
				}.start();
			}
		});
		sendbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sends the trimmed text of getet plus a carriage return. getet also receives each
				// capture, so unless it is edited this resends the last capture.
				new Thread() {
					public void run() {
						String sendtxt = getet.getText().toString().trim();
						if (itachlib != null) {
							itachlib.GC_SendToItach(sendtxt + "\r");
						}

					}
				}.start();
			}
		});
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (timer != null)
					timer.cancel();
				mainLayout();
			}
		});
		// Save first stops capture the same way stop does. It then moves on to newCmd only when a
		// device has been chosen or created and a capture arrived during this visit.
		savebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (timer != null)
					timer.cancel();
				new Thread() {
					public void run() {
						if (itachlib != null) {
							itachlib.GC_SendToItach("stop_IRL" + "\r");
						}
					}
				}.start();
				if (itachdevice == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ItachActivity.this.getParent());
					builder.setTitle("提示").setMessage("请输入文件名称，并点新建")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {

								}
							}).show();
				} else {
					if (command == null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ItachActivity.this.getParent());
						builder.setTitle("提示").setMessage("请先学习命令！")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int id) {

									}
								}).show();
					} else {
						newCmd();
					}
				}
			}
		});
	}

	/**
	 * Called by Itachlib, possibly from a worker thread. The tag and text are posted to mHandler
	 * so that view updates run on the thread that owns it.
	 */
	@Override
	public void onItachReturnData(int tag, String result) {
		Message message = new Message();
		message.obj = result;
		message.what = tag;
		mHandler.sendMessage(message);
	}

	/**
	 * Created as a field while the activity is constructed, so it is bound to that thread's
	 * Looper, the main one. Tag 1 goes to connencttv, 2 to sendtv, and 3 to getet and command;
	 * other tags are ignored. The fields point at the views of the last newLayout or editCmd
	 * screen, so results that arrive while another screen shows change views that are not on
	 * display.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				String result = ((String) msg.obj);
				connencttv.setText(result);
				break;
			}
			case 2: {
				String result = ((String) msg.obj);
				sendtv.setText(result);
				break;
			}
			case 3: {
				String result = ((String) msg.obj);
				getet.setText(result);
				// The only place command is set to received text; save on both capture screens
				// checks it.
				command = result;
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Replaces cmd with a fresh ItachCommand named name, holding iphost, the captured command and
	 * port 4998, and shows it. Scenario or relay bindings made on the old cmd are dropped, so a
	 * name should be chosen before binding.
	 */
	private void newCmdByName(String name) {
		cmdnametv.setText(name);
		cmd = new ItachCommand(name);
		cmd.ipAddress = iphost;
		cmd.setIR(command);
		cmd.port = 4998;
		cmdtv.setText(cmd.toString());
	}

	/**
	 * Stores cmd in itachdevice under its name, adds the device to ItachDevice.devicelist and
	 * saves the list; with no cmd nothing is written.
	 */
	private void saveCmd() {
		if (cmd != null) {
			itachdevice.putItachCommand(cmd.name, cmd);
			ItachDevice.addDeviceList(itachdevice);
			ItachDevice.saveDeviceList();
		}
	}

	/**
	 * Command screen shown after a capture. A name from R.array.cmdname or typed text creates cmd,
	 * secbtn and repalybtn bind it to scenario and relay widgets, and nextnewbtn or backhomebtn
	 * save it.
	 */
	private void newCmd() {
		View mView = LayoutInflater.from(getParent()).inflate(
				R.layout.itachnewcmd, null);
		setContentView(mView);
		modelnamesp = (Spinner) mView.findViewById(R.id.modelnamesp);
		secbtn = (Button) mView.findViewById(R.id.secbtn);
		repalybtn = (Button) mView.findViewById(R.id.repalybtn);
		cmdnamebtn = (Button) mView.findViewById(R.id.cmdnamebtn);
		nextnewbtn = (Button) mView.findViewById(R.id.nextnewbtn);
		backhomebtn = (Button) mView.findViewById(R.id.backhomebtn);
		cmdnameet = (EditText) mView.findViewById(R.id.cmdnameet);
		cmdnametv = (TextView) mView.findViewById(R.id.cmdnametv);
		cmdtv = (TextView) mView.findViewById(R.id.cmdtv);// cmd命令
		items = getResources().getStringArray(R.array.cmdname);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modelnamesp.setAdapter(adapter);
		// The spinner's first selection report creates cmd under the first name, and each later
		// pick replaces it.
		modelnamesp.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				newCmdByName(items[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		cmdnamebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String name = cmdnameet.getText().toString();
				if (name != null && !name.trim().equals("")) {
					newCmdByName(name);
					// isother marks a command named from typed text; skinLayout lists only
					// commands with it set.
					cmd.isother = true;
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ItachActivity.this.getParent());
					builder.setTitle("提示").setMessage("你没有输入命令名称")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {

								}
							}).show();
				}
			}
		});

		// Saves cmd, then returns to the capture screen with next true, so the same device stays
		// selected for the next capture.
		nextnewbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				saveCmd();
				newLayout(true);
			}
		});
		backhomebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				saveCmd();
				mainLayout();
			}
		});

		// Scenario and relay widgets are collected once when this screen opens.
		seclist = new ArrayList<HoneyWidget>();
		replaylist = new ArrayList<HoneyWidget>();
		if (HoneyHost.getWidgets() != null && HoneyHost.getWidgets().size() != 0) {
			for (HoneyWidget hw : HoneyHost.getWidgets()) {
				if (hw.isScenario() || hw.isFasescenario()) {
					seclist.add(hw);
				} else if (hw.isRelay()) {
					replaylist.add(hw);

				}
			}
		} else
			Log.i("itachActivity", "没有设备");
		seclen = seclist.size();
		replaylen = replaylist.size();
		secbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (seclen > 0) {
					flags = new boolean[seclen];
					secstrs = new String[seclen];
					for (int i = 0; i < seclen; i++) {
						secstrs[i] = seclist.get(i).getName();
						flags[i] = false;
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(
							ItachActivity.this.getParent());
					builder.setTitle("请选择要绑定的场景");
					builder.setMultiChoiceItems(secstrs, flags,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which,
										boolean isChecked) {
									// which 就是您选择的第几项
									// 如果isChecked＝true，就判断用户选择了该项，否则...
									flags[which] = isChecked;
								}
							});
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Confirming rebuilds the bindings from scratch. cmd's scenario ids
							// are cleared and delallItachComman runs on every scenario widget;
							// then each ticked name is added to cmd, and cmd is added to every
							// scenario widget with that name, so two widgets with the same name
							// both get it. Confirming with nothing ticked leaves cmd with no
							// scenario ids.
							cmd.scenarioIDs.clear();
							if (HoneyHost.getWidgets() != null && HoneyHost.getWidgets().size() != 0) {
								for (HoneyWidget hw : HoneyHost.getWidgets()) {
									if (hw.isScenario() || hw.isFasescenario()) {
										hw.delallItachComman();
									}
								}
							} else
								Log.i("itachdevice", "没有设备");

							for (int i = 0; i < flags.length; i++) {
								if (flags[i]) {
									cmd.addScenarioID(secstrs[i]);
									if (HoneyHost.getWidgets() != null
											&& HoneyHost.getWidgets().size() != 0) {
										for (HoneyWidget hw : HoneyHost.getWidgets()) {
											if ((hw.isScenario() || hw.isFasescenario())
													&& hw.getName().equals(secstrs[i])) {
												hw.addItachCommand(cmd);
												Log.i("itachdevice", "hw设备" + hw.getName());
											}
										}
									} else
										Log.i("itachdevice", "没有设备");
								}
							}
							cmdtv.setText(cmd.toString());
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.create().show();

				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ItachActivity.this.getParent());
					builder.setTitle("提示").setMessage("没有可编辑场景")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {
								}
							}).show();
				}
			}
		});
		repalybtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (replaylen > 0) {
					flags = new boolean[replaylen];
					replaystrs = new String[replaylen];
					for (int i = 0; i < replaylen; i++) {
						replaystrs[i] = replaylist.get(i).getName();
						flags[i] = false;
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(
							ItachActivity.this.getParent());
					builder.setTitle("请选择要绑定的开关");
					builder.setMultiChoiceItems(replaystrs, flags,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which,
										boolean isChecked) {
									// which 就是您选择的第几项
									// 如果isChecked＝true，就判断用户选择了该项，否则...
									flags[which] = isChecked;
								}
							});
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Same rebuild for relay widgets, using replayIDs.
							cmd.replayIDs.clear();
							if (HoneyHost.getWidgets() != null && HoneyHost.getWidgets().size() != 0) {
								for (HoneyWidget hw : HoneyHost.getWidgets()) {
									if (hw.isRelay()) {
										hw.delallItachComman();
									}
								}
							} else
								Log.i("itachdevice", "没有设备");

							for (int i = 0; i < flags.length; i++) {
								if (flags[i]) {
									cmd.addreplayID(replaystrs[i]);
									if (HoneyHost.getWidgets() != null
											&& HoneyHost.getWidgets().size() != 0) {
										for (HoneyWidget hw : HoneyHost.getWidgets()) {
											if (hw.isRelay()
													&& hw.getName().equals(replaystrs[i])) {
												hw.addItachCommand(cmd);
											}
										}
									} else
										Log.i("itachdevice", "没有设备");
								}
							}
							cmdtv.setText(cmd.toString());
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.create().show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ItachActivity.this.getParent());
					builder.setTitle("提示").setMessage("没有可编辑开关")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {
								}
							}).show();
				}
			}
		});

	}

	/**
	 * Edit screen for stored devices. With next false it inflates and binds the screen and clears
	 * the previous device and command; with next true, used when returning from editCmd, it shows
	 * the same view again. In both cases the device spinner gets a fresh adapter and listener.
	 */
	private void editLayout(boolean next) {
		if (!next) {
			editView = LayoutInflater.from(getParent()).inflate(
					R.layout.itacheditfile, null);
			savefilesp = (Spinner) editView.findViewById(R.id.savefilesp);
			selcmdsp = (Spinner) editView.findViewById(R.id.selcmdsp);
			delcmdbtn = (Button) editView.findViewById(R.id.delcmdbtn);
			editcmdbtn = (Button) editView.findViewById(R.id.editcmdbtn);
			backbtn = (Button) editView.findViewById(R.id.backbtn);
			fnametv = (TextView) editView.findViewById(R.id.fnametv);
			delfilebtn = (Button) editView.findViewById(R.id.delfilebtn);
			itachdevice = null;
			cmd = null;
		}
		setContentView(editView);
		if (ItachDevice.devicelist.size() == 0)
			ItachDevice.readDeviceList();
		ItachDeviceAdapter iadapter = new ItachDeviceAdapter(ItachActivity.this,
				ItachDevice.devicelist);
		savefilesp.setAdapter(iadapter);
		savefilesp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// A file pick sets itachdevice, takes a key snapshot into list, and installs a
				// command spinner whose pick sets index and cmd from that snapshot.
				itachdevice = ItachDevice.devicelist.get(position);
				list = new ArrayList<String>(itachdevice.commandList.keySet());
				fnametv.setText(itachdevice.name);
				icadapter = new ItachCommandAdapter(ItachActivity.this,
						itachdevice.commandList);
				selcmdsp.setAdapter(icadapter);
				selcmdsp.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						index = position;
						String key = list.get(position);
						cmd = itachdevice.commandList.get(key);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		delfilebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (itachdevice != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ItachActivity.this.getParent());
					builder.setTitle("提示");
					builder.setMessage("你确定要删除 " + itachdevice.name + " 这个文件吗？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// After the delete is saved, the spinner gets a new adapter over the
							// changed list and the same selection logic; itachdevice and cmd stay
							// null until the next pick.
							ItachDevice.delDeviceList(itachdevice);
							ItachDevice.saveDeviceList();
							ItachDeviceAdapter iadapter = new ItachDeviceAdapter(ItachActivity.this,
									ItachDevice.devicelist);
							savefilesp.setAdapter(iadapter);
							itachdevice = null;
							cmd = null;
							fnametv.setText("");
							savefilesp
									.setOnItemSelectedListener(new OnItemSelectedListener() {

										@Override
										public void onItemSelected(AdapterView<?> parent,
												View view, int position, long id) {
											itachdevice = ItachDevice.devicelist.get(position);
											list = new ArrayList<String>(
													itachdevice.commandList.keySet());
											fnametv.setText(itachdevice.name);
											icadapter = new ItachCommandAdapter(
													ItachActivity.this, itachdevice.commandList);
											selcmdsp.setAdapter(icadapter);
											selcmdsp.setOnItemSelectedListener(new OnItemSelectedListener() {
												@Override
												public void onItemSelected(
														AdapterView<?> parent, View view,
														int position, long id) {
													index = position;
													String key = list.get(position);
													cmd = itachdevice.commandList.get(key);
												}

												@Override
												public void onNothingSelected(
														AdapterView<?> parent) {

												}
											});
										}

										@Override
										public void onNothingSelected(AdapterView<?> parent) {
										}
									});
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.create().show();
				}
			}
		});
		editcmdbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// editCmd needs a device that has at least one command, and a picked cmd.
				if (ItachDevice.devicelist.size() != 0
						&& itachdevice.commandList.size() != 0) {
					editCmd();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ItachActivity.this.getParent());
					builder.setTitle("提示").setMessage("没有可编辑命令")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {
								}
							}).show();
				}
			}
		});
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mainLayout();
			}
		});

		delcmdbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (itachdevice != null && cmd != null && list != null) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							ItachActivity.this.getParent());
					builder.setTitle("提示");
					builder.setMessage("你确定要删除 " + cmd.name + " 这个命令吗？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The key at index is removed from both the map and list so their
							// positions stay aligned; then the device is added and the list saved.
							// cmd is cleared, so editing needs a new pick.
							String key = list.get(index);
							itachdevice.commandList.remove(key);
							list.remove(index);
							ItachDevice.addDeviceList(itachdevice);
							ItachDevice.saveDeviceList();
							icadapter = new ItachCommandAdapter(ItachActivity.this,
									itachdevice.commandList);
							selcmdsp.setAdapter(icadapter);

							cmd = null;
							selcmdsp.setOnItemSelectedListener(new OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent,
										View view, int position, long id) {
									index = position;
									String key = list.get(position);
									cmd = itachdevice.commandList.get(key);
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {
								}
							});

						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
				}
			}
		});

	}

	/**
	 * Edit screen for cmd, the object held in itachdevice.commandList, so changes made here
	 * already appear in that map. They reach storage only through saveCmd from nexteditbtn or
	 * backhomebtn, or through a later save of the device list.
	 */
	private void editCmd() {
		View mView = LayoutInflater.from(getParent()).inflate(
				R.layout.itacheditcmd, null);
		setContentView(mView);
		chargebtn = (Button) mView.findViewById(R.id.chargebtn);
		connectbtn = (Button) mView.findViewById(R.id.connectbtn);
		catchbtn = (Button) mView.findViewById(R.id.catchbtn);
		stopbtn = (Button) mView.findViewById(R.id.stopbtn);
		sendbtn = (Button) mView.findViewById(R.id.sendbtn);
		savebtn = (Button) mView.findViewById(R.id.savebtn);
		backbtn = (Button) mView.findViewById(R.id.backbtn);
		fileet = (EditText) mView.findViewById(R.id.fileet);
		ipet = (EditText) mView.findViewById(R.id.ipet);
		getet = (EditText) mView.findViewById(R.id.getet);
		iptv = (TextView) mView.findViewById(R.id.iptv);
		connencttv = (TextView) mView.findViewById(R.id.connencttv);
		sendtv = (TextView) mView.findViewById(R.id.sendtv);

		secbtn = (Button) mView.findViewById(R.id.secbtn);
		repalybtn = (Button) mView.findViewById(R.id.repalybtn);
		nexteditbtn = (Button) mView.findViewById(R.id.nexteditbtn);
		backhomebtn = (Button) mView.findViewById(R.id.backhomebtn);
		backbtn = (Button) mView.findViewById(R.id.backbtn);

		cmdtv = (TextView) mView.findViewById(R.id.cmdtv);

		// Shows the stored address. chargebtn replaces it with the typed one, and connect uses
		// whatever iptv shows.
		iptv.setText(cmd.ipAddress);
		command = null;
		chargebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				iptv.setText(ipet.getText());
			}
		});
		savebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A capture replaces cmd's address and IR text; without a capture, save does
				// nothing.
				if (command != null) {
					cmd.ipAddress = iphost;
					cmd.setIR(command);
				}
			}

		});

		connectbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				iphost = iptv.getText().toString().trim();
				// Connecting writes the address into cmd straight away, before any save.
				cmd.ipAddress = iphost;
				itachlib = new Itachlib(ItachActivity.this, iphost, 4998,
						ItachActivity.this);// 按键后按连接，start线程连接
				new Thread() {
					public void run() {
						itachlib.GC_ConnectItach();
					}
				}.start();
			}
		});
		catchbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same capture schedule as on the new-command screen: 900 ms delay, then every
				// 1000 ms.
				if (timer != null)
					timer.cancel();
				timer = new Timer();
				ItachLearnTask itask = new ItachLearnTask(itachlib);
				timer.schedule(itask, 900, 1000);
			}
		});
		stopbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (timer != null)
					timer.cancel();
				new Thread() {
					public void run() {
						if (itachlib != null) {
							itachlib.GC_SendToItach("stop_IRL" + "\r");
						}
					}
				}.start();
			}
		});
		sendbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new Thread() {
					public void run() {
						String sendtxt = getet.getText().toString().trim();
						if (itachlib != null) {
							itachlib.GC_SendToItach(sendtxt + "\r");
						}

					}
				}.start();
			}
		});

		// Saves, then goes back to the edit list, reusing its view.
		nexteditbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				saveCmd();
				editLayout(true);
			}
		});
		backhomebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (timer != null)
					timer.cancel();
				saveCmd();
				mainLayout();
			}
		});
		// Returns to the edit list without calling saveCmd; changes already made to cmd remain in
		// memory.
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (timer != null)
					timer.cancel();
				editLayout(true);
			}
		});

		seclist = new ArrayList<HoneyWidget>();
		replaylist = new ArrayList<HoneyWidget>();
		if (HoneyHost.getWidgets() != null && HoneyHost.getWidgets().size() != 0) {
			for (HoneyWidget hw : HoneyHost.getWidgets()) {
				if (hw.isScenario() || hw.isFasescenario()) {
					seclist.add(hw);
				} else if (hw.isRelay()) {
					replaylist.add(hw);

				}
			}
		} else
			Log.i("itachActivity", "没有设备");
		seclen = seclist.size();
		replaylen = replaylist.size();
		secbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (seclen > 0) {
					flags = new boolean[seclen];
					secstrs = new String[seclen];
					for (int i = 0; i < seclen; i++) {
						secstrs[i] = seclist.get(i).getName();
						flags[i] = false;

					}

					AlertDialog.Builder builder = new AlertDialog.Builder(
							ItachActivity.this.getParent());
					builder.setTitle("请选择要绑定的场景");
					builder.setMultiChoiceItems(secstrs, flags,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which,
										boolean isChecked) {
									// which 就是您选择的第几项
									// 如果isChecked＝true，就判断用户选择了该项，否则...
									flags[which] = isChecked;
								}
							});
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Same rebuild as on the new-command screen. The boxes start
							// unchecked, so confirming without ticks leaves cmd with no scenario
							// ids.
							cmd.scenarioIDs.clear();
							if (HoneyHost.getWidgets() != null && HoneyHost.getWidgets().size() != 0) {
								for (HoneyWidget hw : HoneyHost.getWidgets()) {
									if (hw.isScenario() || hw.isFasescenario()) {
										hw.delallItachComman();
									}
								}
							} else
								Log.i("itachdevice", "没有设备");

							for (int i = 0; i < flags.length; i++) {
								if (flags[i]) {
									cmd.addScenarioID(secstrs[i]);
									if (HoneyHost.getWidgets() != null
											&& HoneyHost.getWidgets().size() != 0) {
										for (HoneyWidget hw : HoneyHost.getWidgets()) {
											if ((hw.isScenario() || hw.isFasescenario())
													&& hw.getName().equals(secstrs[i])) {
												hw.addItachCommand(cmd);
												Log.i("itachdevice", "hw设备" + hw.getName());
											}
										}
									} else
										Log.i("itachdevice", "没有设备");
								}
							}
							cmdtv.setText(cmd.toString());
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.create().show();

				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ItachActivity.this.getParent());
					builder.setTitle("提示").setMessage("没有可编辑场景")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {
								}
							}).show();
				}
			}
		});
		repalybtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (replaylen > 0) {

					flags = new boolean[replaylen];
					replaystrs = new String[replaylen];
					for (int i = 0; i < replaylen; i++) {
						replaystrs[i] = replaylist.get(i).getName();
						flags[i] = false;
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(
							ItachActivity.this.getParent());
					builder.setTitle("请选择要绑定的开关");
					builder.setMultiChoiceItems(replaystrs, flags,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which,
										boolean isChecked) {
									// which 就是您选择的第几项
									// 如果isChecked＝true，就判断用户选择了该项，否则...
									flags[which] = isChecked;
								}
							});
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Same rebuild for relay widgets; confirming without ticks leaves cmd
							// with no relay ids.
							cmd.replayIDs.clear();
							if (HoneyHost.getWidgets() != null && HoneyHost.getWidgets().size() != 0) {
								for (HoneyWidget hw : HoneyHost.getWidgets()) {
									if (hw.isRelay()) {
										hw.delallItachComman();
									}
								}
							} else
								Log.i("itachdevice", "没有设备");

							for (int i = 0; i < flags.length; i++) {
								if (flags[i]) {
									cmd.addreplayID(replaystrs[i]);
									if (HoneyHost.getWidgets() != null
											&& HoneyHost.getWidgets().size() != 0) {
										for (HoneyWidget hw : HoneyHost.getWidgets()) {
											if (hw.isRelay()
													&& hw.getName().equals(replaystrs[i])) {
												hw.addItachCommand(cmd);
											}
										}
									} else
										Log.i("itachdevice", "没有设备");
								}
							}
							cmdtv.setText(cmd.toString());
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.create().show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ItachActivity.this.getParent());
					builder.setTitle("提示").setMessage("没有可编辑开关")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {
								}
							}).show();
				}
			}
		});

	}

	/**
	 * Skin screen: pick a stored device, then a skin. Each skin pick writes its id into the device
	 * model, swaps the preview layout and lists the device's commands that have isother set.
	 * savebtn saves all devices.
	 */
	private void skinLayout() {
		View mView = LayoutInflater.from(getParent()).inflate(
				R.layout.itachskin, null);
		setContentView(mView);
		modelfilesp = (Spinner) mView.findViewById(R.id.modelfilesp);
		skipidsp = (Spinner) mView.findViewById(R.id.skipidsp);
		mainrl = (RelativeLayout) mView.findViewById(R.id.mainrl);
		otherll = (LinearLayout) mView.findViewById(R.id.otherll);
		savebtn = (Button) mView.findViewById(R.id.savebtn);
		backbtn = (Button) mView.findViewById(R.id.backbtn);
		if (ItachDevice.devicelist.size() == 0)
			ItachDevice.readDeviceList();
		ItachDeviceAdapter iadapter = new ItachDeviceAdapter(ItachActivity.this,
				ItachDevice.devicelist);
		modelfilesp.setAdapter(iadapter);
		modelfilesp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				itachdevice = ItachDevice.devicelist.get(position);
				// Selecting the stored skin moves skipidsp, whose listener then writes the same id
				// back and redraws the preview.
				skipidsp.setSelection(skinPosition(itachdevice.model));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		items = getResources().getStringArray(R.array.skinname);
		skinids = getResources().getIntArray(R.array.skinid);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		skipidsp.setAdapter(adapter);
		skipidsp.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// The model is stored as the id's decimal text; with no device, only the preview
				// changes.
				if (itachdevice != null)
					itachdevice.model = skinids[position] + "";
				mainrl.removeAllViews();
				View itachview = null;
				// Ids 101 to 105 choose the itachtv, itachmusic, itachdvd, itachtvbox and
				// itachother preview layouts.
				switch (skinids[position]) {
				case 101:
					itachview = LayoutInflater.from(getParent()).inflate(
							R.layout.itachtv, null);
					break;
				case 102:
					itachview = LayoutInflater.from(getParent()).inflate(
							R.layout.itachmusic, null);
					break;
				case 103:
					itachview = LayoutInflater.from(getParent()).inflate(
							R.layout.itachdvd, null);
					break;
				case 104:
					itachview = LayoutInflater.from(getParent()).inflate(
							R.layout.itachtvbox, null);
					break;
				case 105:
					itachview = LayoutInflater.from(getParent()).inflate(
							R.layout.itachother, null);
					break;
				default:
					break;
				}
				mainrl.addView(itachview);
				// Lists the names of commands whose isother is set, which newCmd sets for typed
				// names.
				ArrayList<String> cmdlist = new ArrayList<String>();
				ListView listView = new ListView(getParent());
				if (itachdevice != null)
				for (ItachCommand cmd : itachdevice.commandList.values()) {
					if (cmd.isother)
						cmdlist.add(cmd.name);

				}
				listView.setAdapter(new ArrayAdapter(getParent(),
						R.layout.online_user_list_item,
						cmdlist));
				listView.setDivider(new ColorDrawable(0xFFFFFF));
				listView.setDividerHeight(10);
				listView.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {
					}
				});
				listView.setSelector(new ColorDrawable(0));
				listView.setCacheColorHint(0);
				otherll.removeAllViews();
				otherll.addView(listView);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		savebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ItachActivity.this.getParent());
				builder.setTitle("提示").setMessage("配置已保存")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						}).show();
				// Saves every device in ItachDevice.devicelist, including the model values set on
				// this screen.
				ItachDevice.saveDeviceList();
			}
		});
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mainLayout();

			}
		});

	}

	/**
	 * Returns the first position whose id, as decimal text, equals model, or 0 when none does or
	 * model is null. If skinids held 101 and 102, model "102" would give 1 and "0" would give 0.
	 */
	private int skinPosition(String model) {
		for (int i = 0; i < skinids.length; i++) {
			if ((skinids[i] + "").equals(model))
				return i;
		}
		return 0;
	}


}
