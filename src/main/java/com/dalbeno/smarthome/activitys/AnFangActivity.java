/*
 * Drives a screen that reads and switches the arming state of security widgets (types 7 and 8)
 * grouped by area, and can arm or disarm them all at once. Picking an area fills the device list,
 * picking a device sends a status query through its host, and radio-group changes open a password
 * dialog before any switch command is sent. Host replies come back through onReturnData and are
 * handed to updateHandler, which updates the switch, the state checkbox and the shared energy
 * count. The flags isSearch, isAsk and isclearcheck are shared between these paths so that UI
 * changes made by the code itself are not treated as user requests.
 */
package com.dalbeno.smarthome.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.adapter.ItemAdapter;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyHostHandler;
import com.dalbeno.smarthome.data.HoneyLoginHandler;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.main.MainActivityGroup;
import com.dalbeno.smarthome.main.SmartHomeApplication;
import com.dalbeno.smarthome.util.DataStorageUtils;
import com.dalbeno.smarthome.util.DialogUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.regex.Pattern;


public class AnFangActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, HoneyHostHandler, HoneyLoginHandler,
		RadioGroup.OnCheckedChangeListener {

	private TextView tvArea;
	private TextView tvDevice;
	private TextView tvNengHao;
	private RadioGroup mSwitch;
	private RadioGroup mSwitchAll;
	private CheckBox mState;
	/**
	 * Device that queries and single-device switch commands go to; it changes only when a
	 * different device is picked, so picking the same one again sends no new query.
	 */
	private HoneyWidget mSelectedDevice;
	/**
	 * True while a status query may still be answered; onCheckedChanged ignores the single-device
	 * group while it is set, so the reply's own mSwitch.check call does not open a password
	 * dialog. Starts true and is reset by askSafe's early returns, the reply handler and the
	 * 2-second timer threads.
	 */
	private boolean isSearch = true;
	/**
	 * Last radio group whose change reached onCheckedChanged; it is the group cleared after a
	 * reply that did not confirm a command.
	 */
	RadioGroup curgroup;
	private ProgressDialog mProgressDialog;
	/**
	 * Set while a query is outstanding so askSafe refuses to start a second one; cleared by the
	 * reply handler or by the 2-second timer, whichever comes first.
	 */
	private boolean isAsk;
	/**
	 * Set just before the code itself calls clearCheck, so onCheckedChanged swallows the next
	 * callback instead of treating it as a user choice.
	 */
	boolean isclearcheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anfang);

		tvArea = (TextView) findViewById(R.id.tvArea);
		tvDevice = (TextView) findViewById(R.id.tvDevice);
		tvNengHao = (TextView) findViewById(R.id.tvNengHao);
		mSwitch = (RadioGroup) findViewById(R.id.rgBufang);
		mSwitchAll = (RadioGroup) findViewById(R.id.rgBufangAll);
		mSwitch.setOnCheckedChangeListener(this);
		mSwitchAll.setOnCheckedChangeListener(this);

		mLvDevice = (ListView) LayoutInflater.from(this).inflate(
				R.layout.popupwindow_content, null);
		// id of the device popup list, checked in onItemClick
		mLvDevice.setId(512);
		mDeviceAdapter = new ItemAdapter(this, mDeviceData);
		mLvDevice.setAdapter(mDeviceAdapter);
		mLvDevice.setOnItemClickListener(this);

		mState = (CheckBox) findViewById(R.id.cbState);
		// One progress dialog is shared by queries and commands; its message is replaced before
		// each show.
		mProgressDialog = DialogUtils.createProgressDialog(this, 0,
				R.string.msg_txt_send, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, but initData only reloads when its refresh flag is set, so coming
		// back to the screen normally keeps the current selection.
		initData();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Android keeps and reuses the dialog created for each id, so each password dialog and its
		// text fields are built once and shown again later; this is why the listeners clear their
		// fields by hand.
		Dialog dialog = buildDialog(id);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnArea:
		case R.id.tvArea:
			if (mAreaData == null || mAreaData.isEmpty()) {
				break;
			}
			// The popup is shifted right by the anchor's width plus 3 pixels, e.g. a 120-pixel
			// anchor gives an x offset of 123, so it opens beside the control rather than over it.
			int width = v.getWidth() + 3;
			mPopupWindow.setContentView(mLvArea);
			mPopupWindow.showAsDropDown(v, width, yoffset);
			break;
		case R.id.btnDevice:
		case R.id.tvDevice:
			if (mDeviceData == null || mDeviceData.isEmpty()) {
				break;
			}
			width = v.getWidth() + 3;
			mPopupWindow.setContentView(mLvDevice);
			mPopupWindow.showAsDropDown(v, width, yoffset);
			break;
		case R.id.btnRefresh:
			// Re-queries the current device; askSafe returns at once when nothing is selected.
			askSafe(mSelectedDevice);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View convertView,
			int position, long id) {
		int vid = adapterView.getId();
		HoneyWidget area, device;
		int energy;
		String format, energyStr;
		switch (vid) {
		case 256: // area popup list
			mPopupWindow.dismiss();
			area = mAreaData.get(position);
			tvArea.setText(area.getName());
			// An area with no host is matched with an empty host code, the same value loadDevice
			// uses for widgets with no host.
			loadDevice(area.getId(), area.getHwhost() == null ? "" : area.getHwhost().getHost());
			if (mDeviceData != null && !mDeviceData.isEmpty()) {
				mDeviceAdapter.notifyDataSetChanged();
				// The first device of the new area becomes the candidate selection, and the device
				// label is shown even when it matches the current selection.
				device = mDeviceData.get(0);
				tvDevice.setText(device.getName());
				if (mSelectedDevice != null) {
					// Only a different device gets its energy text refreshed and a new status
					// query; re-picking the same device changes nothing else.
					if (!mSelectedDevice.equals(device)) {
						mSelectedDevice = device;
						energy = mSelectedDevice.getEnergy();
						format = this.getString(R.string.txt_format_nenghao);
						energyStr = String.format(format, "安防", energy);
						tvNengHao.setText(energyStr);
						askSafe(mSelectedDevice);
						break;
					} else {
						break;
					}
				} else {
					mSelectedDevice = device;
					energy = mSelectedDevice.getEnergy();
					format = this.getString(R.string.txt_format_nenghao);
					energyStr = String.format(format, "安防", energy);
					tvNengHao.setText(energyStr);
					askSafe(mSelectedDevice);
					break;
				}

			} else {
				// An area with no devices leaves nothing selected, so later refreshes and switch
				// commands have no target.
				mSelectedDevice = null;
				tvDevice.setText("");
				break;
			}

		case 512: // device popup list
			mPopupWindow.dismiss();
			device = mDeviceData.get(position);
			tvDevice.setText(device.getName());
			if (mSelectedDevice != null) {
				if (!mSelectedDevice.equals(device)) {
					mSelectedDevice = device;
					energy = mSelectedDevice.getEnergy();
					format = this.getString(R.string.txt_format_nenghao);
					energyStr = String.format(format, "安防", energy);
					tvNengHao.setText(energyStr);
					askSafe(mSelectedDevice);
				}
			} else {
				mSelectedDevice = device;
				energy = mSelectedDevice.getEnergy();
				format = this.getString(R.string.txt_format_nenghao);
				energyStr = String.format(format, "安防", energy);
				tvNengHao.setText(energyStr);
				askSafe(mSelectedDevice);
			}
			
			// In is102 mode askSafe sends no query, so the last group changed is cleared on each
			// device pick to drop a choice made for the previous device.
			if(HoneyTag.is102 && curgroup !=null){
				isclearcheck = true;
				curgroup.clearCheck();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadDevice(int areaid, String hostcode) {
		ArrayList<HoneyWidget> hw = HoneyHost.getWidgets();
		// With no widgets at all the method returns before clearing, so the previous device list
		// stays shown.
		if (hw == null || hw.isEmpty()) {
			return;
		} else {
			mDeviceData.clear();
			mDeviceAdapter.notifyDataSetChanged();
			int size = hw.size(), aid, type;
			HoneyWidget widget;
			HoneyHost host;
			String hcode;
			for (int i = 0; i < size; i++) {
				widget = hw.get(i);
				type = widget.getType();
				switch (type) {
				case 7:
				case 8:
					switch (areaid) {
					case 0:
						mDeviceData.add(widget);
						break;
					default:
						aid = widget.getArea_id();
						host = widget.getHwhost();
						hcode = host == null ? "" : host.getHost();
						if (aid == areaid && hcode.equals(hostcode)) {
							mDeviceData.add(widget);
						}
						break;
					}
					break;
				default:
					break;
				}
			}
			return;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A callback caused by the code's own clearCheck only resets the flag; the stored group
		// and the dialogs are left alone.
		if(isclearcheck){
			isclearcheck = false;
		}else{
		curgroup = group;
		// A value of -1 means the group was cleared, which needs no password or command.
		if (checkedId == -1) {
			return;
		}
		int gid = group.getId();
		switch (gid) {
		case R.id.rgBufang:
			// While a status query is pending, a change here came from the reply handler setting
			// the switch, not from the user, so no dialog is shown.
			if(!isSearch){
			String pwd = DataStorageUtils.getString(this, "config",
					"bufangPwd", null);
			if (TextUtils.isEmpty(pwd)) {
				showDialog(DIALOG_TYPE_BUFANG_PASSWORD_SETTING);
			} else {
				showDialog(DIALOG_TYPE_BUFANG_PASSWORD);
			}
			}
			break;
		// The arm/disarm-all group asks for the password whatever the query state; with no stored
		// password the setting dialog appears first.
		case R.id.rgBufangAll:
			String pwd = DataStorageUtils.getString(this, "config",
					"bufangPwd", null);
			if (TextUtils.isEmpty(pwd)) {
				showDialog(DIALOG_TYPE_BUFANGALL_PASSWORD_SETTING);
			} else {
				showDialog(DIALOG_TYPE_BUFANGALL_PASSWORD);
			}
			break;
		default:
			break;
		}
		}
	}

	@Override
	public void onReturnData(boolean result) {
	}

	@Override
	public void onReturnData(String result) {
		// Host callbacks may arrive off the UI thread, so the reply is packed under key "re" and
		// posted to updateHandler; null replies are dropped here.
		if (result != null) {
			Message msg = updateHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("re", result);
			msg.setData(b);
			updateHandler.sendMessage(msg);
		}
	}

	/**
	 * Created during activity construction, so its messages and posted runnables run on the UI
	 * thread where the views can be touched.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("re");
			// Any reply ends the wait, so the progress dialog is dismissed and a new query is
			// allowed.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			isAsk = false;
			Pattern p;
			String strRet;
			String[] temp;
			int state;
			boolean flag = false;
			if (result != null) {
				// A reply containing "verify" at an index greater than 0 only ends the query state
				// and returns, leaving the switch groups untouched.
				if (result.indexOf("verify") > 0) {
					isSearch = false;
					return;
				}
				// When the app is not logged in, each host is re-initialised and the user is told
				// the operation failed; hosts are loaded first if none exist yet.
				if (!HoneyTag.login) {
					Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
					if (hosts == null) {
						HoneyHost.init(AnFangActivity.this);
						hosts = HoneyHost.getHosts();
					}
					if (hosts != null) {
						// Host starts are spaced one second apart on this handler: the first runs
						// at once, the second after 1000 ms, the third after 2000 ms.
						long delay = 0;
						while (hosts.hasMoreElements()) {
							final HoneyHost host = hosts.nextElement();
							postDelayed(new Runnable() {
								@Override
								public void run() {
									Log.i("changjing", "login");
									host.initUpd(AnFangActivity.this);
								}
							}, delay);
							delay += 1000;
						}
					}
					Toast.makeText(AnFangActivity.this, "操作未成功，请稍后重试",
							Toast.LENGTH_SHORT).show();

				} else {
					// Replies are comma-separated; a 4-field reply answers a switch command and a
					// 5-field reply answers a status query, and other lengths only update the
					// energy count.
					temp = result.split(",");
					if (temp.length == 4) {
						Log.i("AnFangActivity", "数字" + temp[3]);
						// Every non-digit character is removed from the fourth field before
						// parsing, e.g. "12ok" becomes 12; optState's result decides whether the
						// changed group keeps its choice.
						p = Pattern.compile("[^0-9]");
						strRet = p.matcher(temp[3]).replaceAll("");
						state = Integer.parseInt(strRet);
						flag = HoneyHost.optState(AnFangActivity.this, state);
						Log.i("AnFangActivity", "成功与否" + state);
					} else if (temp.length == 5) {
						Log.i("AnFangActivity", "temp[4" + temp[4]);
						// The fifth field is colon-separated: the second part is the on/off value
						// and the third a status bit mask, so at least three parts are required.
						String[] tmp = temp[4].split(":");
						if (tmp.length > 2) {
							if (Integer.parseInt(tmp[1]) == 0) {
								Log.i("AnFangActivity", "查询状态为关");
								// The switch is set before isSearch is cleared so the resulting
								// onCheckedChanged call is ignored and does not ask for a
								// password.
								mSwitch.check(R.id.close);
								isSearch = false;
								mState.setChecked(false);
								if (mSelectedDevice != null) {
									mSelectedDevice.setState(0);
								}
							} else {
								Log.i("AnFangActivity", "查询状态为开");
								mSwitch.check(R.id.open);
								isSearch = false;
								mState.setChecked(true);
								if (mSelectedDevice != null) {
									mSelectedDevice.setState(1);
								}
							}
							// Only the lowest set bit is logged because the checks form an else-if
							// chain; a mask of 6 fails bit 1, matches bit 2 and stops there.
							if ((Integer.parseInt(tmp[2]) & 1) == 1) {
								Log.i("AnFangActivity", "查询状态为开/短路");
							} else if ((Integer.parseInt(tmp[2]) & 2) != 0) {
								Log.i("AnFangActivity", "查询状态为拆动");
							} else if ((Integer.parseInt(tmp[2]) & 4) != 0) {
								Log.i("AnFangActivity", "查询状态为无响应");
							} else if ((Integer.parseInt(tmp[2]) & 8) != 0) {
								Log.i("AnFangActivity", "查询状态为电压低");
							} else if ((Integer.parseInt(tmp[2]) & 16) != 0) {
								Log.i("AnFangActivity", "查询状态为ECP 故障");
							} else if ((Integer.parseInt(tmp[2]) & 32) != 0) {
								Log.i("AnFangActivity", "查询状态为无线阻塞");
							} else if ((Integer.parseInt(tmp[2]) & 64) != 0) {
								Log.i("AnFangActivity", "查询状态为电话线不通");
							} else if ((Integer.parseInt(tmp[2]) & 128) != 0) {
								Log.i("AnFangActivity", "查询状态为报警");
							} else if ((Integer.parseInt(tmp[2]) & 256) != 0) {
								Log.i("AnFangActivity", "查询状态为布防");
							}

						}
					}
					// After any logged-in reply the energy count for types 8 and 7 is recomputed
					// from all widgets and a broadcast tells listeners it changed.
					MainActivityGroup.mNengHao_AnFang = HoneyWidget
							.countOpenEnergy(8, 7, HoneyHost.getWidgets());
					Intent mIntent = new Intent("ACTION_NENGHAO_CHANGE");
					AnFangActivity.this.sendBroadcast(mIntent);
				}
			} else {
				isSearch = false;
				Toast.makeText(AnFangActivity.this, "操作未成功，请稍后重试",
						Toast.LENGTH_SHORT).show();
			}
			// flag is true only when a 4-field command reply was accepted by optState; in every
			// other case, query replies included, the last changed group is cleared, guarded by
			// isclearcheck.
			if (!flag) {
				if(curgroup!=null){
				isclearcheck = true;
				curgroup.clearCheck();
				}
			}

		}
	};

	/**
	 * Reloads areas and selects the first area and its first device only when slot 5 of
	 * HoneyTag.flushData is set; the slot is reset first, so later resumes skip the reload until
	 * it is set again.
	 */
	private void initData() {
		if (HoneyTag.flushData[5]) {
			HoneyTag.flushData[5] = false;
			loadArea();
			HoneyWidget area, device;
			if (mAreaData != null && !mAreaData.isEmpty()) {
				area = mAreaData.get(0);
				tvArea.setText(area.getName());
				loadDevice(area.getId(), area.getHwhost() == null ? "" : area.getHwhost().getHost());
				if (mDeviceData != null && !mDeviceData.isEmpty()) {
					mDeviceAdapter.notifyDataSetChanged();
					device = mDeviceData.get(0);
					tvDevice.setText(device.getName());
					if (mSelectedDevice != null) {

						if (!mSelectedDevice.equals(device)) {
							mSelectedDevice = device;
							int energy = mSelectedDevice.getEnergy();
							String format = this
									.getString(R.string.txt_format_nenghao);
							String energyStr = String.format(format, "安防",
									energy);
							tvNengHao.setText(energyStr);
							askSafe(mSelectedDevice);
						}
					} else {
						mSelectedDevice = device;

						int energy = mSelectedDevice.getEnergy();
						String format = this
								.getString(R.string.txt_format_nenghao);
						String energyStr = String.format(format, "安防", energy);
						tvNengHao.setText(energyStr);

						askSafe(mSelectedDevice);
					}
				} else {
					tvDevice.setText("");
				}
			} else {
				tvArea.setText("");
			}
		}
	}

	/**
	 * Sends a status query for one security widget; the reply arrives through onReturnData. Null
	 * or hostless widgets, demo mode, is102 mode and an already pending query all skip the request
	 * and reset isSearch.
	 */
	private void askSafe(HoneyWidget hw) {
		if (hw == null || HoneyTag.demoShow || HoneyTag.is102 || isAsk || hw.getHwhost()== null) {
			isSearch = false;
			return;
		}
		isSearch = true;
		// Network state comes from the application object; when it is down, a settings prompt is
		// shown and no query is sent.
		SmartHomeApplication app = (SmartHomeApplication) this.getApplication();
		boolean state = app.networkState;

		if (!state) {
			DialogUtils.showNetWorkSettingDialog(AnFangActivity.this,
					"网络设置提示", "网络连接不可用,是否进行设置?");
			isSearch = false;
			return;
		} else {
			String msg = getString(R.string.msg_find_stats);
			mProgressDialog.setMessage(msg);
			isAsk = true;
			mProgressDialog.show();
			// A 2-second timer resets the query flags and cancels the progress dialog whether or
			// not a reply has come, so a lost reply cannot block later queries.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
						isAsk = false;
						isSearch = false;
						mProgressDialog.cancel();

					} catch (InterruptedException e) {

					}
				}
			});
			t.start();

			HoneyHost host = hw.getHwhost();
			int type = hw.getType();
			// Type 7 is queried with the value 2 and type 8 with 1; the widget id is sent as its
			// decimal string, and other types send nothing.
			switch (type) {
			case 7:
				host.askForAlarm(hw.getId() + "", 2, this);
				break;
			case 8:
				host.askForAlarm(hw.getId() + "", 1, this);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends an on (1) or off (0) command for one widget through its host. Without a widget, a host
	 * or outside demo mode, it only mirrors offon into the state checkbox.
	 */
	private void optSafe(HoneyWidget hw, int offon) {
		if (hw == null || HoneyTag.demoShow || hw.getHwhost() == null) {
			if (offon == 1) {
				mState.setChecked(true);
			} else {
				mState.setChecked(false);
			}
			return;
		}
		
		SmartHomeApplication app = (SmartHomeApplication) this.getApplication();
		boolean state = app.networkState;

		if (!state) {
			DialogUtils.showNetWorkSettingDialog(AnFangActivity.this,
					"网络设置提示", "网络连接不可用,是否进行设置?");
			return;
		} else {
			String msg = getString(R.string.msg_txt_send);
			mProgressDialog.setMessage(msg);
			// The widget's local state is updated before the command is sent, so it shows the
			// requested value even if the host never answers.
			hw.setState(offon);
			HoneyHost host = hw.getHwhost();
			mProgressDialog.show();
			
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
						isSearch = false;
						mProgressDialog.cancel();

					} catch (InterruptedException e) {

					}
				}
			});
			t.start();
			
			int type = hw.getType();
			switch (type) {
			case 7:
				host.opentAlarm(hw.getId() + "", 2, offon, this);
				break;
			case 8:
				host.opentAlarm(hw.getId() + "", 1, offon, this);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Arms every security widget with a single request sent through the host of the first type 7
	 * or 8 widget found; that widget's id goes with the request. Demo mode returns before anything
	 * changes.
	 */
	private void openAllSafe() {
		if (HoneyTag.demoShow) {
			return;
		}
		SmartHomeApplication app = (SmartHomeApplication) this.getApplication();
		boolean state = app.networkState;

		if (!state) {
			DialogUtils.showNetWorkSettingDialog(AnFangActivity.this,
					"网络设置提示", "网络连接不可用,是否进行设置?");
			return;
		} else {
			ArrayList<HoneyWidget> widgets = HoneyHost.getWidgets();
			HoneyWidget widget;
			int size, type;
			if (widgets != null && !widgets.isEmpty()) {
				// When no such widget or host exists, nothing is sent, but the checkbox below is
				// still checked and the timer still started.
				widget = HoneyWidget.findWidgetByType(7, 8, widgets);
				if (widget != null && widget.getHwhost() != null) {
					String msg = getString(R.string.msg_txt_send);
					mProgressDialog.setMessage(msg);
					mProgressDialog.show();
					HoneyHost host = widget.getHwhost();
					host.openAllAlarm(widget.getId(), this);
					size = widgets.size();
					// After sending, each type 7 and 8 widget is marked on locally, without
					// waiting for the host's reply.
					for (int i = 0; i < size; i++) {
						widget = widgets.get(i);
						type = widget.getType();
						switch (type) {
						case 7:
						case 8:
							widget.setState(1);
							break;
						default:
							break;
						}
					}
				}
			}
			// The timer clears isSearch and cancels the progress dialog after 2 seconds.
			mState.setChecked(true);
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
						isSearch = false;
						mProgressDialog.cancel();

					} catch (InterruptedException e) {

					}
				}
			});
			t.start();
		}
	}

	/**
	 * Mirror of openAllSafe: one close-all request through the first security widget's host, then
	 * each type 7 and 8 widget is marked off and the checkbox cleared.
	 */
	private void closeAllSafe() {
		if (HoneyTag.demoShow) {
			return;
		}
		SmartHomeApplication app = (SmartHomeApplication) this.getApplication();
		boolean state = app.networkState;

		if (!state) {
			DialogUtils.showNetWorkSettingDialog(AnFangActivity.this,
					"网络设置提示", "网络连接不可用,是否进行设置?");
			return;
		} else {
			ArrayList<HoneyWidget> widgets = HoneyHost.getWidgets();
			HoneyWidget widget;
			int size, type;
			if (widgets != null && !widgets.isEmpty()) {
				widget = HoneyWidget.findWidgetByType(7, 8, widgets);
				if (widget != null && widget.getHwhost() != null) {
					String msg = getString(R.string.msg_txt_send);
					mProgressDialog.setMessage(msg);
					mProgressDialog.show();
					HoneyHost host = widget.getHwhost();
					host.closeAllAlarm(widget.getId(), this);
					size = widgets.size();
					for (int i = 0; i < size; i++) {
						widget = widgets.get(i);
						type = widget.getType();
						switch (type) {
						case 7:
						case 8:
							widget.setState(0);
							break;
						default:
							break;
						}
					}
				}
			}
			mState.setChecked(false);
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
						isSearch = false;
						mProgressDialog.cancel();

					} catch (InterruptedException e) {

					}
				}
			});
			t.start();
		}
	}

	/**
	 * Dialog ids for showDialog: 3<<8|0 is 768 and 4<<8|0 is 1024; the two below are 1280 and
	 * 1536.
	 */
	private final int DIALOG_TYPE_BUFANG_PASSWORD_SETTING = 3 << 8 | 0;
	private final int DIALOG_TYPE_BUFANG_PASSWORD = 4 << 8 | 0;

	private final int DIALOG_TYPE_BUFANGALL_PASSWORD_SETTING = 5 << 8 | 0;
	private final int DIALOG_TYPE_BUFANGALL_PASSWORD = 6 << 8 | 0;

	/**
	 * Builds one of four password dialogs: two set a new password and two check the stored one,
	 * for the single-device group and for the all-devices group. Every path that does not send a
	 * command clears its group so the user has to choose again.
	 */
	private Dialog buildDialog(int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		DialogInterface.OnClickListener listener;
		View mView;
		switch (type) {
		case DIALOG_TYPE_BUFANG_PASSWORD_SETTING: {
			mView = this.getLayoutInflater().inflate(
					R.layout.safe_password_setting_dialog, null);
			builder.setTitle(R.string.settingPwdTitle);

			final EditText etPwd = (EditText) mView.findViewById(R.id.etNewPwd);
			final EditText etConformPwd = (EditText) mView.findViewById(R.id.etConformPwd);
			builder.setView(mView);

			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case Dialog.BUTTON_NEGATIVE:
						// Cancelling clears the single-device group so the pending choice is
						// dropped rather than left checked without a command.
						mSwitch.clearCheck();
						break;
					case Dialog.BUTTON_POSITIVE:
						String pwd1 = etPwd.getText().toString();
						if (TextUtils.isEmpty(pwd1)) {
							Toast.makeText(AnFangActivity.this, "密码不能为空",
									Toast.LENGTH_SHORT).show();
							etPwd.requestFocus();
							mSwitch.clearCheck();
							// AlertDialog buttons dismiss the dialog after any click, so a failed
							// check just clears the group and returns; the user reopens the dialog
							// by choosing again.
							return;
						}
						String pwd2 = etConformPwd.getText().toString();
						if (TextUtils.isEmpty(pwd2)) {
							Toast.makeText(AnFangActivity.this, "确认密码不能为空",
									Toast.LENGTH_SHORT).show();
							etConformPwd.requestFocus();
							mSwitch.clearCheck();
							return;
						}
						if (!TextUtils.equals(pwd1, pwd2)) {
							Toast.makeText(AnFangActivity.this,
									"两次输入的密码不一致,请重新输入", Toast.LENGTH_SHORT)
									.show();
							etPwd.setText("");
							etConformPwd.setText("");
							etPwd.requestFocus();
							mSwitch.clearCheck();
							return;
						}

						// The confirmed password is stored under key "bufangPwd" in "config", the
						// same entry onCheckedChanged reads to pick the setting or entry dialog.
						DataStorageUtils.saveString(AnFangActivity.this,
								"config", "bufangPwd",
								pwd2);

						// The command follows whichever single-device radio is still checked; with
						// neither checked nothing is sent.
						int id = mSwitch.getCheckedRadioButtonId();
						switch (id) {
						case R.id.close:
							optSafe(mSelectedDevice, 0);
							// In demo mode optSafe only sets the checkbox, so a toast naming the
							// device stands in for the command.
							if (HoneyTag.demoShow) {
								Toast
										.makeText(
												AnFangActivity.this,
												"你选择关闭安防"
														+ mSelectedDevice.getName(),
												Toast.LENGTH_SHORT).show();
							}
							mState.setChecked(false);
							break;
						case R.id.open:
							optSafe(mSelectedDevice, 1);
							if (HoneyTag.demoShow) {
								Toast
										.makeText(
												AnFangActivity.this,
												"你选择打开安防"
														+ mSelectedDevice.getName(),
												Toast.LENGTH_SHORT).show();
							}
							mState.setChecked(true);
							break;
						}
						break;
					}
				}

			};
			builder.setPositiveButton("确定", listener);
			builder.setNegativeButton("取消", listener);
			break;
		}
		case DIALOG_TYPE_BUFANG_PASSWORD: {
			mView = this.getLayoutInflater().inflate(
					R.layout.safe_password_dialog, null);
			builder.setTitle(R.string.bufangPwd);
			final EditText etPwd = (EditText) mView.findViewById(R.id.etPwd);
			builder.setView(mView);
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case Dialog.BUTTON_NEGATIVE:
						etPwd.setText("");
						mSwitch.clearCheck();
						break;
					case Dialog.BUTTON_POSITIVE:

						String pwd = etPwd.getText().toString();
						String pwdStr = DataStorageUtils.getString(AnFangActivity.this,
								"config", "bufangPwd",
								null);
						// TextUtils.equals is null-safe, so the comparison works even when no
						// password has been stored.
						if (!TextUtils.equals(pwd, pwdStr)) {
							Toast.makeText(AnFangActivity.this, "密码不正确,请重新输入",
									Toast.LENGTH_LONG).show();
							etPwd.selectAll();
							etPwd.requestFocus();
							mSwitch.clearCheck();
							return;
						}
						int sid = mSwitch.getCheckedRadioButtonId();
						switch (sid) {
						case R.id.close:
							optSafe(mSelectedDevice, 0);
							if (HoneyTag.demoShow) {
								Toast
										.makeText(
												AnFangActivity.this,
												"你选择关闭安防"
														+ mSelectedDevice.getName(),
												Toast.LENGTH_SHORT).show();
							}
							mState.setChecked(false);
							// The field is emptied after use because the same dialog instance is
							// shown again next time.
							etPwd.setText("");
							break;
						case R.id.open:
							optSafe(mSelectedDevice, 1);
							if (HoneyTag.demoShow) {
								Toast
										.makeText(
												AnFangActivity.this,
												"你选择打开安防"
														+ mSelectedDevice.getName(),
												Toast.LENGTH_SHORT).show();
							}
							mState.setChecked(true);
							etPwd.setText("");
							break;
						}
						break;
					}
				}

			};
			builder.setPositiveButton("确定", listener);
			builder.setNegativeButton("取消", listener);
			break;
		}
		case DIALOG_TYPE_BUFANGALL_PASSWORD_SETTING: {
			mView = this.getLayoutInflater().inflate(
					R.layout.safe_password_setting_dialog, null);
			builder.setTitle(R.string.settingPwdTitle);

			final EditText etPwd = (EditText) mView.findViewById(R.id.etNewPwd);
			final EditText etConformPwd = (EditText) mView.findViewById(R.id.etConformPwd);
			builder.setView(mView);

			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case Dialog.BUTTON_NEGATIVE:
						mSwitchAll.clearCheck();
						break;
					case Dialog.BUTTON_POSITIVE:
						String pwd1 = etPwd.getText().toString();
						if (TextUtils.isEmpty(pwd1)) {
							Toast.makeText(AnFangActivity.this, "密码不能为空",
									Toast.LENGTH_SHORT).show();
							etPwd.requestFocus();
							mSwitchAll.clearCheck();
							return;
						}
						String pwd2 = etConformPwd.getText().toString();
						if (TextUtils.isEmpty(pwd2)) {
							Toast.makeText(AnFangActivity.this, "确认密码不能为空",
									Toast.LENGTH_SHORT).show();
							etConformPwd.requestFocus();
							mSwitchAll.clearCheck();
							return;
						}
						if (!TextUtils.equals(pwd1, pwd2)) {
							Toast.makeText(AnFangActivity.this,
									"两次输入的密码不一致,请重新输入", Toast.LENGTH_SHORT)
									.show();
							etPwd.setText("");
							etConformPwd.setText("");
							etPwd.requestFocus();
							mSwitchAll.clearCheck();
							return;
						}

						// The all-devices setting dialog stores the password in the same entry, so
						// one password guards both groups.
						DataStorageUtils.saveString(AnFangActivity.this,
								"config", "bufangPwd",
								pwd2);

						int id = mSwitchAll.getCheckedRadioButtonId();
						switch (id) {
						case R.id.closeAll:
							closeAllSafe();
							if (HoneyTag.demoShow) {
								Toast.makeText(AnFangActivity.this, "你选择关闭全部安防",
										Toast.LENGTH_SHORT).show();
							}
							break;
						case R.id.openAll:
							openAllSafe();
							if (HoneyTag.demoShow) {
								Toast.makeText(AnFangActivity.this, "你选择打开全部安防",
										Toast.LENGTH_SHORT).show();
							}
							break;
						}
						break;
					}
				}

			};
			builder.setPositiveButton("确定", listener);
			builder.setNegativeButton("取消", listener);
			break;
		}
		case DIALOG_TYPE_BUFANGALL_PASSWORD: {
			mView = this.getLayoutInflater().inflate(
					R.layout.safe_password_dialog, null);
			builder.setTitle(R.string.bufangPwd);

			final EditText etPwd2 = (EditText) mView.findViewById(R.id.etPwd);
			builder.setView(mView);
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case Dialog.BUTTON_NEGATIVE:
						etPwd2.setText("");
						mSwitchAll.clearCheck();
						break;
					case Dialog.BUTTON_POSITIVE:
						String pwd = etPwd2.getText().toString();
						String pwdStr = DataStorageUtils.getString(AnFangActivity.this,
								"config", "bufangPwd",
								null);
						if (!TextUtils.equals(pwd, pwdStr)) {
							Toast.makeText(AnFangActivity.this, "密码不正确,请重新输入",
									Toast.LENGTH_LONG).show();
							etPwd2.selectAll();
							etPwd2.requestFocus();
							mSwitchAll.clearCheck();
							return;
						}
						// Here the field is cleared before the command is sent, unlike the
						// single-device dialog, which clears it per branch.
						etPwd2.setText("");
						int id = mSwitchAll.getCheckedRadioButtonId();
						switch (id) {
						case R.id.closeAll:
							closeAllSafe();
							if (HoneyTag.demoShow) {
								Toast.makeText(AnFangActivity.this, "你选择关闭全部安防",
										Toast.LENGTH_SHORT).show();
							}
							break;
						case R.id.openAll:
							openAllSafe();
							if (HoneyTag.demoShow) {
								Toast.makeText(AnFangActivity.this, "你选择打开全部安防",
										Toast.LENGTH_SHORT).show();
							}
							break;
						}
						break;
					}
				}

			};
			builder.setPositiveButton("确定", listener);
			builder.setNegativeButton("取消", listener);
			break;
		}
		default:
			break;
		}
		// An unknown id still yields an empty AlertDialog rather than null.
		return builder.create();
	}
}
