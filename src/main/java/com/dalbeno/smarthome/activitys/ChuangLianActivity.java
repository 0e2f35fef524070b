/*
 * Runs a curtain control screen in one of two modes, chosen by testing HoneyTag.hasAite together
 * with a non-empty AiteNet.aitenet.curtainlist. In Aite mode the device list is that curtainlist,
 * commands go out on background threads through NLConnection, and onAiteReturnData mirrors device
 * status into the radio group. Otherwise areas and curtain widgets come from HoneyHost, commands
 * go through each widget's HoneyHost with this activity as callback, and onReturnData hands the
 * reply text to updateHandler, which parses it on the main thread and updates the check box, the
 * radio group and the shared energy total. The radio group, the two lists in one shared
 * PopupWindow and the nudge buttons all lead to the open/close/stop methods. The flags isSearch,
 * isAsk, isclearcheck and isAiteState are shared between these paths and decide which changes
 * actually send a command.
 */
package com.dalbeno.smarthome.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belretec.lib.assist.NLConvert;
import com.belretec.lib.bean.NLDevice;
import com.belretec.lib.main.NLConnection;
import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.adapter.ItemAdapter;
import com.dalbeno.smarthome.aite.AiteAdapter;
import com.dalbeno.smarthome.aite.AiteHandler;
import com.dalbeno.smarthome.aite.AiteNet;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyHostHandler;
import com.dalbeno.smarthome.data.HoneyLoginHandler;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.main.MainActivityGroup;
import com.dalbeno.smarthome.main.SmartHomeApplication;
import com.dalbeno.smarthome.util.DialogUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.regex.Pattern;

/** 窗帘页面 */
public class ChuangLianActivity extends Activity implements RadioGroup.OnCheckedChangeListener,
		AdapterView.OnItemClickListener, View.OnClickListener, HoneyHostHandler, HoneyLoginHandler, AiteHandler {
	/** 状态切换按钮 */
	private RadioGroup mSwitch;

	/** 区域列表 */
	private ArrayList<HoneyWidget> mAreaData = new ArrayList<HoneyWidget>(5);
	/** 设备列表 */
	private ArrayList<HoneyWidget> mDeviceData = new ArrayList<HoneyWidget>(10);

	/** 区域适配器 */
	private ItemAdapter mAreaAdapter;
	/** 设备适配器 */
	private ItemAdapter mDeviceAdapter;

	/** 区域列表构件 */
	private ListView mLvArea;
	/** 设备列表构件 */
	private ListView mLvDevice;
	/** 区域弹出窗体 */
	private PopupWindow mPopupWindow;
	/** 设备名称 */
	private TextView tvDevice;
	/** 区域名称 */
	private TextView tvArea;
	/** 状态显示 */
	private CheckBox mState;
	/**
	 * Shown only outside Aite mode; onCreate and initData toggle it together with tvArea.
	 */
	private Button btnArea;
	/** 能耗 */
	private TextView tvNengHao;
	/** 用于加载查询数据 */
	private ProgressDialog mProgressDialog;
	/** 是否正在查询状态 */
	private boolean isSearch = true;
	/** popupwindow的yoffset */
	private int yoffset;
	/** 当前选中的设备 */
	private HoneyWidget mSelectedDevice;
	/**
	 * Aite设备对象
	 * 
	 */
	private NLDevice mSelectedAite;
	/**
	 * Aite窗帘控制标记
	 * 
	 */
	int isAiteState;
	/** 选项适配器 */
	private AiteAdapter mAiteAdapter;
	/**
	 * 任务处理
	 * */
	Handler handler = new Handler() {

		// Receives message 0 from the 2000 ms timer threads in the command methods. Only when
		// HoneyTag.is102 is set does it clear the radio group, and it sets isclearcheck first so
		// onCheckedChanged ignores the callback that clearCheck causes.
		@Override
		public void handleMessage(Message msg) {
			if (HoneyTag.is102 && curgroup != null) {
				isclearcheck = true;
				curgroup.clearCheck();
			}
		}
	};
	/**
	 * One-shot flag set just before each clearCheck(); onCheckedChanged resets it on its next call
	 * and returns, so clearing the selection does not send a command.
	 */
	boolean isclearcheck;
	/**
	 * Group from the last onCheckedChanged call that got past the isclearcheck test; it stays null
	 * until then, which is why callers test it before clearing.
	 */
	RadioGroup curgroup;

	/**
	 * Gets the reply text that onReturnData(String) stores under key "re", so parsing and view
	 * updates run on the main thread. onCheckedChanged also posts its delayed clearCheck here.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("re");

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Clearing isAsk lets the next askCurtain go out as soon as any reply arrives, without
			// waiting for its 2000 ms timer.
			isAsk = false;
			boolean isSuc = false;
			if (!TextUtils.isEmpty(result)) {
				// When not logged in the reply is not parsed: each known host re-runs initUpd,
				// spaced 1000 ms apart (the first at 0 ms, the second at 1000 ms, the third at
				// 2000 ms), and the user is asked to retry. isSuc stays false, so the radio group
				// is cleared at the end.
				if (!HoneyTag.login) {
					Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
					if (hosts == null) {
						// When getHosts() returns null, init fills the host table and the second
						// call reads it again.
						HoneyHost.init(ChuangLianActivity.this);
						hosts = HoneyHost.getHosts();
					}

					if (hosts != null) {
						long delay = 0;
						while (hosts.hasMoreElements()) {
							// Declared final so each delayed Runnable keeps its own host rather
							// than the loop's last one.
							final HoneyHost host = hosts.nextElement();
							postDelayed(new Runnable() {
								@Override
								public void run() {
									Log.i("changjing", "login");
									host.initUpd(ChuangLianActivity.this);
								}
							}, delay);
							delay += 1000;
						}
					}
					Toast.makeText(ChuangLianActivity.this, "操作未成功，请稍后重试", Toast.LENGTH_SHORT).show();
				} else {
					// 窗帘返回状态
					String[] temp = result.split(",");
					// A seven-field reply is read as a curtain reply: field 6 gives the result
					// code and field 4 the open/closed flag. Non-digit characters are stripped
					// before parsing, so "3\r\n" gives 3; if no digits remain, Integer.parseInt
					// throws NumberFormatException.
					if (temp.length == 7) {
						Log.i(ChuangLianActivity.class.getSimpleName(), "数字" + temp[6]);
						// 去除非数字字符的正则表达式
						Pattern p = Pattern.compile("[^0-9]");
						String in = p.matcher(temp[6]).replaceAll("");
						int state = Integer.parseInt(in);
						isSuc = HoneyHost.optState(ChuangLianActivity.this, state);// 控制成功与否由状态值来确定
						Log.i(ChuangLianActivity.class.getSimpleName(), "成功与否" + state);
						// Only a "$res,curtain," reply that is not also an "$ack,curtain," reply
						// changes the views; an acknowledgement still sets isSuc through optState
						// but leaves the displayed state alone.
						if (isSuc && result.indexOf("$ack,curtain,") == -1
								&& result.indexOf("$res,curtain,") != -1) {
							// Field 4 equal to 0 means closed; any other number is shown as open.
							if (Integer.parseInt(temp[4]) == 0) {
								Log.i(ChuangLianActivity.class.getSimpleName(), "查询状态为关");
								mState.setChecked(false);
								// check() runs before isSearch is cleared, so after a status query
								// onCheckedChanged still sees isSearch true and sends no command
								// back for this update.
								mSwitch.check(R.id.close);
								isSearch = false;
								if (mSelectedDevice != null) {
									mSelectedDevice.setState(0);
								}
							} else {
								Log.i(ChuangLianActivity.class.getSimpleName(), "查询状态为开");
								mState.setChecked(true);
								mSwitch.check(R.id.open);
								isSearch = false;
								if (mSelectedDevice != null) {
									mSelectedDevice.setState(1);
								}
							}
						}
					}
					// An eight-field reply is the HBUS form of the same logic shifted by one
					// field: the code is in field 7, the flag in field 5, and the markers read
					// "hbuscurtain".
					if (temp.length == 8) {
						Log.i(ChuangLianActivity.class.getSimpleName(), "数字" + temp[7]);
						// 去除非数字字符的正则表达式
						Pattern p = Pattern.compile("[^0-9]");
						String in = p.matcher(temp[7]).replaceAll("");
						int state = Integer.parseInt(in);
						isSuc = HoneyHost.optState(ChuangLianActivity.this, state);// 控制成功与否由状态值来确定
						Log.i(ChuangLianActivity.class.getSimpleName(), "成功与否" + state);
						if (isSuc && result.indexOf("$ack,hbuscurtain,") == -1
								&& result.indexOf("$res,hbuscurtain,") != -1) {
							if (Integer.parseInt(temp[5]) == 0) {
								Log.i(ChuangLianActivity.class.getSimpleName(), "查询状态为关");
								mState.setChecked(false);
								mSwitch.check(R.id.close);
								isSearch = false;
								if (mSelectedDevice != null) {
									mSelectedDevice.setState(0);
								}
							} else {
								Log.i(ChuangLianActivity.class.getSimpleName(), "查询状态为开");
								mState.setChecked(true);
								mSwitch.check(R.id.open);
								isSearch = false;
								if (mSelectedDevice != null) {
									mSelectedDevice.setState(1);
								}
							}
						}
					}

					// Recomputes the curtain energy total over all widgets, passing type 4, into
					// MainActivityGroup.mNengHao_ChuangLian; the ACTION_NENGHAO_CHANGE broadcast
					// tells receivers to read it again. This runs for each logged-in reply,
					// whatever its field count.
					MainActivityGroup.mNengHao_ChuangLian = HoneyWidget.countOpenEnergy(
							4, HoneyHost.getWidgets());
					Intent mIntent = new Intent("ACTION_NENGHAO_CHANGE");
					ChuangLianActivity.this.sendBroadcast(mIntent);
				}
			} else {
				// A null or empty reply ends the query state and reports failure.
				isSearch = false;
				Toast.makeText(ChuangLianActivity.this, "操作未成功，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			// Any reply that optState did not mark as successful clears the radio selection so no
			// button stays lit; this includes the not-logged-in path and replies with other field
			// counts.
			if (!isSuc) {
				if (curgroup != null) {
					isclearcheck = true;
					curgroup.clearCheck();
				}
			}

		}
	};

	/**
	 * Finds the views, picks the mode once for the area controls and the device adapter, and
	 * builds the shared popup and progress dialog; the data itself is loaded later by onResume
	 * through initData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chuanglian);

		tvArea = (TextView) findViewById(R.id.tvArea);
		tvDevice = (TextView) findViewById(R.id.tvDevice);

		mState = (CheckBox) findViewById(R.id.cbState);
		// The cast in the Runnable needs the background's current state drawable to be an
		// AnimationDrawable; any other type throws ClassCastException there, 500 ms after
		// creation.
		StateListDrawable sld = (StateListDrawable) mState.getBackground();
		mState.postDelayed(new Runnable() {
			@Override
			public void run() {
				AnimationDrawable ad = (AnimationDrawable) sld.getCurrent();
				ad.start();
			}
		}, 500);

		mSwitch = (RadioGroup) findViewById(R.id.rgSwitch);
		tvNengHao = (TextView) findViewById(R.id.tvNengHao);
		mSwitch.setOnCheckedChangeListener(this);

		btnArea = (Button) findViewById(R.id.btnArea);
		// In Aite mode there is no area choice; isSearch is false so radio presses go straight to
		// commands, and this activity becomes AiteNet's handler so onAiteReturnData receives
		// updates until onPause detaches it.
		if (HoneyTag.hasAite && AiteNet.aitenet.curtainlist.size() > 0) {
			btnArea.setVisibility(View.GONE);
			tvArea.setVisibility(View.GONE);
			isSearch = false;
			// 开启aite监听器
			AiteNet.aitenet.setAiteHandler(this);
		} else {
			btnArea.setVisibility(View.VISIBLE);
			tvArea.setVisibility(View.VISIBLE);
		}
		// 加载PopupWindow内容部分布局
		LayoutInflater mInflater = LayoutInflater.from(this);
		mLvArea = (ListView) mInflater.inflate(R.layout.popupwindow_content, null);
		// Both lists come from the same layout and share one listener, so ids 256 and 512 are how
		// onItemClick tells them apart.
		mLvArea.setId(256);
		mAreaAdapter = new ItemAdapter(this, mAreaData);
		mLvArea.setAdapter(mAreaAdapter);
		mLvArea.setOnItemClickListener(this);

		mLvDevice = (ListView) mInflater.inflate(R.layout.popupwindow_content, null);
		mLvDevice.setId(512);
		// The device adapter depends on the mode: an AiteAdapter over curtainlist, or an
		// ItemAdapter over mDeviceData, which loadDevice refills in place.
		if (HoneyTag.hasAite && AiteNet.aitenet.curtainlist.size() > 0) {
			// aite
			mAiteAdapter = new AiteAdapter(this, AiteNet.aitenet.curtainlist);
			mLvDevice.setAdapter(mAiteAdapter);

		} else {
			mDeviceAdapter = new ItemAdapter(this, mDeviceData);
			mLvDevice.setAdapter(mDeviceAdapter);
		}
		mLvDevice.setOnItemClickListener(this);
		// 创建并设置PopupWindow属性部分
		Resources mResources = getResources();
		int width = mResources.getDimensionPixelSize(R.dimen.popupwindow_width);
		int height = mResources.getDimensionPixelSize(R.dimen.popupwindow_height);
		yoffset = mResources.getDimensionPixelSize(R.dimen.popupwindow_yoffset);
		Drawable mDrawable = mResources.getDrawable(R.drawable.popupwindow_bg);
		// One PopupWindow serves both lists; onClick sets its content view before each
		// showAsDropDown. Focusable plus outside-touchable lets a tap outside dismiss it.
		mPopupWindow = new PopupWindow(mLvArea, width, height);
		mPopupWindow.setBackgroundDrawable(mDrawable);
		mPopupWindow.setAnimationStyle(R.style.popup);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);

		// 创建loading对话框
		mProgressDialog = DialogUtils.createProgressDialog(this, 0, R.string.msg_txt_send, true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume; the non-Aite reload itself is gated by HoneyTag.flushData[1].
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Uses the same mode test as onCreate, detaching the handler so Aite updates stop reaching
		// a paused screen; initData reattaches it on resume.
		if (HoneyTag.hasAite && AiteNet.aitenet.curtainlist.size() > 0) {
			AiteNet.aitenet.setAiteHandler(null);
		}
	}

	/** 加载区域 */
	private void loadArea() {
		// The field is replaced by the list HoneyHost returns, which may be null, so a new adapter
		// is built; the old one would still point at the previous list.
		mAreaData = HoneyHost.getAreaList();
		mAreaAdapter = new ItemAdapter(this, mAreaData);
		mLvArea.setAdapter(mAreaAdapter);
	}

	/** 加载设备 */
	private void loadDevice(int areaid, String hostcode) {
		// Refills mDeviceData in place so mDeviceAdapter keeps its list. Only widgets of type 4 or
		// 15 are taken. Area id 0 takes every one of them; any other id needs both area id and
		// host code to match, so area 3 with code "H1" keeps only area-3 widgets whose host's
		// getHost() is "H1". A widget without host counts as code "". With no widgets at all the
		// list keeps its earlier contents.
		ArrayList<HoneyWidget> hw = HoneyHost.getWidgets();
		if (hw == null || hw.isEmpty()) {
			return;
		} else {
			mDeviceData.clear();
			// Callers notify again after the loop, once the new items are in.
			mDeviceAdapter.notifyDataSetChanged();
			int size = hw.size();
			for (int i = 0; i < size; i++) {
				HoneyWidget widget = hw.get(i);
				int type = widget.getType();
				switch (type) {
				case 4:
				case 15:
					switch (areaid) {
					case 0:
						mDeviceData.add(widget);
						break;
					default:
						int aid = widget.getArea_id();
						String hcode = widget.getHwhost() == null ? "" : widget.getHwhost().getHost();
						if (aid == areaid && hcode.equals(hostcode)) {
							mDeviceData.add(widget);
						}
						break;
					}
					break;
				}
			}
		}

	}

	/** 初始化数据 */
	private void initData() {
		// Aite mode selects the first curtainlist entry on each resume and seeds isAiteState from
		// its first status byte, so a press matching that state sends nothing.
		if (HoneyTag.hasAite && AiteNet.aitenet.curtainlist.size() > 0) {
			btnArea.setVisibility(View.GONE);
			tvArea.setVisibility(View.GONE);
			isSearch = false;
			// 加载Aite设备
			mAiteAdapter = new AiteAdapter(this, AiteNet.aitenet.curtainlist);
			mLvDevice.setAdapter(mAiteAdapter);
			// 默认设置List中的第一项作为当前施加控制的选项
			mSelectedAite = AiteNet.aitenet.curtainlist.get(0);
			isAiteState = mSelectedAite.deviceStatus[0];
			tvDevice.setText(mSelectedAite.deviceNameStr);
			Log.e("DengGuangActivity", "有灯光设备");
			// 开启Aite监听器
			AiteNet.aitenet.setAiteHandler(this);
		} else {
			btnArea.setVisibility(View.VISIBLE);
			tvArea.setVisibility(View.VISIBLE);
			// flushData[1] is a one-shot reload flag: it is cleared before loading, so later
			// resumes keep the current area, device and selection until it is set again.
			if (HoneyTag.flushData[1]) {
				HoneyTag.flushData[1] = false;
				loadArea();
				if (mAreaData == null || mAreaData.isEmpty()) {
					tvArea.setText("");
				} else {
					mAreaAdapter.notifyDataSetChanged();
					HoneyWidget area = mAreaData.get(0);
					tvArea.setText(area.getName());

					// The first area's curtains become the device list; an area without host
					// passes "" as the host code.
					loadDevice(area.getId(), area.getHwhost() == null ? "" : area.getHwhost().getHost());

					if (mDeviceData == null || mDeviceData.isEmpty()) {
						tvDevice.setText("");
					} else {
						mDeviceAdapter.notifyDataSetChanged();
						HoneyWidget device = mDeviceData.get(0);
						tvDevice.setText(device.getName());
						// A status query goes out only when the first device differs by equals()
						// from the current selection, so reloading onto the same device does not
						// query again.
						if (mSelectedDevice != null) {
							if (!mSelectedDevice.equals(device)) {
								mSelectedDevice = device;
								int energy = mSelectedDevice.getEnergy();
								String format = getString(R.string.txt_format_nenghao);
								String energyStr = String.format(format, "窗帘", energy);
								tvNengHao.setText(energyStr);
								askCurtain(mSelectedDevice);
							}
						} else {
							mSelectedDevice = device;
							int energy = mSelectedDevice.getEnergy();
							String format = getString(R.string.txt_format_nenghao);
							String energyStr = String.format(format, "窗帘", energy);
							tvNengHao.setText(energyStr);
							askCurtain(mSelectedDevice);
						}
					}
				}
			}
		}

	}

	/**
	 * True from the moment a status query is sent until a reply reaches updateHandler or
	 * askCurtain's 2000 ms timer ends; askCurtain sends no new query while it is set.
	 */
	private boolean isAsk;

	/** 查询窗帘状态 */
	private void askCurtain(HoneyWidget widget) {
		// For no widget, demo mode, HoneyTag.is102, a pending query or a widget without host,
		// nothing is sent and isSearch is left false so radio presses still work.
		if (widget == null || HoneyTag.demoShow || HoneyTag.is102 || isAsk
				|| widget.getHwhost() == null) {
			isSearch = false;
			return;
		}

		// While isSearch is true, onCheckedChanged ignores presses; this keeps the reply's own
		// mSwitch.check() from sending a command.
		isSearch = true;
		// 网络状态检测
		SmartHomeApplication app = (SmartHomeApplication) getApplication();
		boolean state = app.networkState;
		if (!state) {
			// 设置网络
			DialogUtils.showNetWorkSettingDialog(this, "网络设置提示", "网络连接不可用,是否进行设置?");
			isSearch = false;
		} else {

			String msg = getString(R.string.msg_find_stats);
			mProgressDialog.setMessage(msg);
			isAsk = true;
			mProgressDialog.show();
			// After 2000 ms this thread clears both flags and cancels the dialog, whether or not a
			// reply has arrived; a later reply still updates the views.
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
			HoneyHost host = widget.getHwhost();
			// The widget id is sent as decimal text, and the answer comes back through
			// onReturnData(String).
			host.askForCurtain(widget.getId() + "", this);
		}
	}

	/** 开窗帘 */
	private void openCurtain() {
		// Aite form. Demo mode only ticks the check box. Otherwise it shows the dialog, starts a
		// 2000 ms thread that ends the busy state and posts message 0 to handler, and sends the
		// command on a second thread so the network call stays off the main thread.
		if (HoneyTag.demoShow) {
			mState.setChecked(true);
		} else {
			// 网络状态检测
			SmartHomeApplication app = (SmartHomeApplication) getApplication();
			boolean state = app.networkState;
			if (!state) {
				// 设置网络
				DialogUtils.showNetWorkSettingDialog(this, "网络设置提示", "网络连接不可用,是否进行设置?");
			} else {
				String msg = getString(R.string.msg_txt_send);
				mProgressDialog.setMessage(msg);
				mProgressDialog.show();
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {

						try {
							Thread.sleep(2000);
							isSearch = false;
							mProgressDialog.cancel();
							handler.sendEmptyMessage(0);
						} catch (InterruptedException e) {

						}
					}
				});
				t.start();
				new Thread(new Runnable() {

					@Override
					public void run() {

						// Device type 0x03 takes a curtain command, and type 0x0B takes an
						// on/off/stop command. Any other type is sent nothing. The command byte is
						// 0x01 here, 0x00 in closeCurtain() and 0x02 in stopCurtain(). A failed send
						// is logged and resets isAiteState, so the press can be repeated.
						if (mSelectedAite.deviceType == 0x03) {
							NLConnection connection = new NLConnection();
							try {
								connection.sendCurtainControl(mSelectedAite.deviceId, (byte) 0x01);
							} catch (Exception e) {
								aiteSendFailed(e);
							}

						} else if (mSelectedAite.deviceType == 0x0B) {
							NLConnection connection = new NLConnection();
							try {
								connection.sendOnOffStopControl(mSelectedAite.deviceId, (byte) 0x01);
							} catch (Exception e) {
								aiteSendFailed(e);
							}
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Called from the sending thread; isAiteState is reset on the main thread, where
	 * onCheckedChanged, onClick and nudgeStop read it. The value -1 matches none of 0, 1 and 2,
	 * the values those readers compare against.
	 */
	private void aiteSendFailed(Exception e) {
		Log.e("chuanglianActivity", "Aite command not sent", e);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				isAiteState = -1;
			}
		});
	}

	/** 关窗帘 */
	private void closeCurtain() {
		// Demo mode unticks the check box; the live path follows openCurtain() step for step.
		if (HoneyTag.demoShow) {
			mState.setChecked(false);
		} else {
			// 网络状态检测
			SmartHomeApplication app = (SmartHomeApplication) getApplication();
			boolean state = app.networkState;
			if (!state) {
				// 设置网络
				DialogUtils.showNetWorkSettingDialog(this, "网络设置提示", "网络连接不可用,是否进行设置?");
			} else {

				String msg = getString(R.string.msg_txt_send);
				mProgressDialog.setMessage(msg);
				mProgressDialog.show();
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {

						try {
							Thread.sleep(2000);
							isSearch = false;
							mProgressDialog.cancel();
							handler.sendEmptyMessage(0);
						} catch (InterruptedException e) {

						}
					}
				});
				t.start();
				new Thread(new Runnable() {

					@Override
					public void run() {

						if (mSelectedAite.deviceType == 0x03) {
							NLConnection connection = new NLConnection();
							try {
								connection.sendCurtainControl(mSelectedAite.deviceId, (byte) 0x00);
							} catch (Exception e) {
								aiteSendFailed(e);
							}

						} else if (mSelectedAite.deviceType == 0x0B) {
							NLConnection connection = new NLConnection();
							try {
								connection.sendOnOffStopControl(mSelectedAite.deviceId, (byte) 0x00);
							} catch (Exception e) {
								aiteSendFailed(e);
							}
						}
					}
				}).start();
			}
		}
	}

	/** 停窗帘 */
	private void stopCurtain() {
		// In demo mode a stop leaves the check box ticked, as an open does.
		if (HoneyTag.demoShow) {
			mState.setChecked(true);
		} else {
			// 网络状态检测
			SmartHomeApplication app = (SmartHomeApplication) getApplication();
			boolean state = app.networkState;
			if (!state) {
				// 设置网络
				DialogUtils.showNetWorkSettingDialog(this, "网络设置提示", "网络连接不可用,是否进行设置?");
			} else {

				String msg = getString(R.string.msg_txt_send);
				mProgressDialog.setMessage(msg);
				mProgressDialog.show();
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {

						try {
							Thread.sleep(2000);
							isSearch = false;
							mProgressDialog.cancel();
							handler.sendEmptyMessage(0);
						} catch (InterruptedException e) {

						}
					}
				});
				t.start();
				new Thread(new Runnable() {

					@Override
					public void run() {

						if (mSelectedAite.deviceType == 0x03) {
							NLConnection connection = new NLConnection();
							try {
								connection.sendCurtainControl(mSelectedAite.deviceId, (byte) 0x02);
							} catch (Exception e) {
								aiteSendFailed(e);
							}

						} else if (mSelectedAite.deviceType == 0x0B) {
							NLConnection connection = new NLConnection();
							try {
								connection.sendOnOffStopControl(mSelectedAite.deviceId, (byte) 0x02);
							} catch (Exception e) {
								aiteSendFailed(e);
							}
						}

					}
				}).start();
			}
		}
	}

	/**
	 * 开窗帘
	 * 
	 * @param hw
	 *            HoneyWidget
	 */
	private void openCurtain(HoneyWidget hw) {
		// HoneyHost form. With no widget, demo mode or no host it only ticks the check box.
		// Otherwise it stores state 1 on the widget before sending, shows the dialog and starts
		// the 2000 ms timer; type 15 goes through optHBusCurtain with action 1 and the widget's
		// area id, other types through opentCurtain.
		if (hw == null || HoneyTag.demoShow || hw.getHwhost() == null) {
			mState.setChecked(true);
		} else {
			// 网络状态检测
			SmartHomeApplication app = (SmartHomeApplication) getApplication();
			boolean state = app.networkState;
			if (!state) {
				// 设置网络
				DialogUtils.showNetWorkSettingDialog(this, "网络设置提示", "网络连接不可用,是否进行设置?");
			} else {

				String msg = getString(R.string.msg_txt_send);
				mProgressDialog.setMessage(msg);
				hw.setState(1);
				mProgressDialog.show();
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {

						try {
							Thread.sleep(2000);
							isSearch = false;
							mProgressDialog.cancel();
							if (HoneyTag.ismaII)
								curSel = 1;

							handler.sendEmptyMessage(0);
						} catch (InterruptedException e) {

						}
					}
				});
				t.start();
				HoneyHost host = hw.getHwhost();
				if (hw.getType() == 15) {
					// HBUS
					host.optHBusCurtain(hw.getId() + "", hw.getArea_id() + "", 1, this);
				} else
					host.opentCurtain(hw.getId() + "", this);
			}
		}
	}

	/**
	 * 关窗帘
	 * 
	 * @param widget
	 *            HoneyWidget
	 */
	private void closeCurtain(HoneyWidget widget) {
		// Stores state 0 on the widget before sending; type 15 uses optHBusCurtain with action 0,
		// other types closeCurtain on the host.
		if (widget == null || HoneyTag.demoShow || widget.getHwhost() == null) {
			mState.setChecked(true);
		} else {
			// 网络状态检测
			SmartHomeApplication app = (SmartHomeApplication) getApplication();
			boolean state = app.networkState;
			if (!state) {
				// 设置网络
				DialogUtils.showNetWorkSettingDialog(this, "网络设置提示", "网络连接不可用,是否进行设置?");
			} else {

				String msg = getString(R.string.msg_txt_send);
				mProgressDialog.setMessage(msg);
				widget.setState(0);
				mProgressDialog.show();
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {

						try {
							Thread.sleep(2000);
							isSearch = false;
							mProgressDialog.cancel();
							handler.sendEmptyMessage(0);
						} catch (InterruptedException e) {

						}
					}
				});
				t.start();
				if (HoneyTag.ismaII)
					curSel = 0;
				HoneyHost host = widget.getHwhost();
				if (widget.getType() == 15) {
					// HBUS
					host.optHBusCurtain(widget.getId() + "", widget.getArea_id() + "", 0, this);
				} else
					host.closeCurtain(widget.getId() + "", this);
			}
		}
	}

	/**
	 * Returns without effect for no widget, demo mode or no host. It stores state 0, the same
	 * value a close stores; type 15 uses optHBusCurtain with action 2.
	 */
	private void stopCurtain(HoneyWidget widget) {
		if (widget == null || HoneyTag.demoShow || widget.getHwhost() == null) {
			return;
		}
		// 网络状态检测
		SmartHomeApplication app = (SmartHomeApplication) getApplication();
		boolean state = app.networkState;
		if (!state) {
			// 设置网络
			DialogUtils.showNetWorkSettingDialog(this, "网络设置提示", "网络连接不可用,是否进行设置?");
		} else {
			mProgressDialog.setMessage(getString(R.string.msg_txt_send));
			mProgressDialog.show();
			widget.setState(0);
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						Thread.sleep(2000);
						isSearch = false;
						mProgressDialog.cancel();
						handler.sendEmptyMessage(0);
					} catch (InterruptedException e) {
					}
				}
			});
			t.start();

			HoneyHost host = widget.getHwhost();
			if (widget.getType() == 15) {
				// HBUS
				host.optHBusCurtain(widget.getId() + "", widget.getArea_id() + "", 2, this);
			} else
				host.stopCurtain(widget.getId() + "", this);

		}
	}

	private int curSel = 0;

	/**
	 * Runs for user presses and for every programmatic check() or clearCheck(). A pending
	 * isclearcheck swallows exactly one call; while isSearch is set, a press only records the
	 * group.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (isclearcheck) {
			isclearcheck = false;
			return;
		}
		curgroup = group;
		if (!isSearch) {
			switch (checkedId) {
			case R.id.open:
				if (HoneyTag.hasAite && AiteNet.aitenet.curtainlist.size() > 0) {
					// isAiteState holds the picked curtain's state, then the last Aite command sent: 1 open,
					// 0 close, 2 stop.
					// Repeating the same choice sends nothing. The check() calls in
					// onAiteReturnData also pass through here, and this value then decides whether
					// a command goes out.
					if (isAiteState != 1) {
						openCurtain();
						isAiteState = 1;
					}
				} else {
					// Outside Aite mode every press sends, even one repeating the current state,
					// and the check box changes at once without waiting for the reply.
					openCurtain(mSelectedDevice);
					mState.setChecked(true);
				}
				break;
			case R.id.close:

				if (HoneyTag.hasAite && AiteNet.aitenet.curtainlist.size() > 0) {
					if (isAiteState != 0) {
						closeCurtain();
						isAiteState = 0;
					}
				} else {
					closeCurtain(mSelectedDevice);
					mState.setChecked(false);
				}
				break;
			case R.id.stop:
				// 打开loading对话框
				if (HoneyTag.hasAite && AiteNet.aitenet.curtainlist.size() > 0) {
					if (isAiteState != 2) {
						stopCurtain();
						isAiteState = 2;
					}
				} else {
					stopCurtain(mSelectedDevice);

				}
				break;
			}
			// One second after any press the selection is cleared again, so the group acts as
			// three push buttons; isclearcheck keeps that clear from sending. It is scheduled even
			// when the press sent nothing.
			updateHandler.postAtTime(new Runnable() {

				@Override
				public void run() {
					isclearcheck = true;
					curgroup.clearCheck();
				}
			}, SystemClock.uptimeMillis() + 1000);
		}
	}

	/**
	 * Handles both popup lists, told apart by the ids set in onCreate.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		int vid = adapterView.getId();
		switch (vid) {
		case 256:
			mPopupWindow.dismiss();
			// Picking an area reloads its curtains and selects the first, querying its state only
			// when it differs from the current selection.
			HoneyWidget area = mAreaData.get(position);
			tvArea.setText(area.getName());

			loadDevice(area.getId(), area.getHwhost() == null ? "" : area.getHwhost().getHost());

			if (mDeviceData == null || mDeviceData.isEmpty()) {
				// An area with no curtains clears the selection, so later presses reach the widget
				// methods with null and take their no-widget branches.
				mSelectedDevice = null;
				tvDevice.setText("");
			} else {

				mDeviceAdapter.notifyDataSetChanged();
				HoneyWidget device = mDeviceData.get(0);
				tvDevice.setText(device.getName());
				if (mSelectedDevice != null) {
					if (!mSelectedDevice.equals(device)) {
						mSelectedDevice = device;
						int energy = mSelectedDevice.getEnergy();
						String format = getString(R.string.txt_format_nenghao);
						String energyStr = String.format(format, "窗帘", energy);
						tvNengHao.setText(energyStr);
						askCurtain(mSelectedDevice);
					}
				} else {
					mSelectedDevice = device;
					int energy = mSelectedDevice.getEnergy();
					String format = getString(R.string.txt_format_nenghao);
					String energyStr = String.format(format, "窗帘", energy);
					tvNengHao.setText(energyStr);
					askCurtain(mSelectedDevice);
				}
			}

			mDeviceAdapter.notifyDataSetChanged();
			break;
		case 512:
			mPopupWindow.dismiss();
			// Picking an Aite curtain reseeds isAiteState from its first status byte and clears
			// the radio group, so the next press is compared with the new device's state.
			if (HoneyTag.hasAite && AiteNet.aitenet.curtainlist.size() > 0) {
				mSelectedAite = AiteNet.aitenet.curtainlist.get(position);
				isAiteState = mSelectedAite.deviceStatus[0];
				tvDevice.setText(mSelectedAite.deviceNameStr);
				if (curgroup != null) {
					isclearcheck = true;
					curgroup.clearCheck();
				}
			} else {
				// position indexes mDeviceData, the list behind mDeviceAdapter.
				HoneyWidget device = mDeviceData.get(position);
				tvDevice.setText(device.getName());
				if (mSelectedDevice != null) {
					if (!mSelectedDevice.equals(device)) {
						mSelectedDevice = device;
						int energy = mSelectedDevice.getEnergy();
						String format = getString(R.string.txt_format_nenghao);
						String energyStr = String.format(format, "窗帘", energy);
						tvNengHao.setText(energyStr);
						askCurtain(mSelectedDevice);
					}
				} else {
					mSelectedDevice = device;
					int energy = mSelectedDevice.getEnergy();
					String format = getString(R.string.txt_format_nenghao);
					String energyStr = String.format(format, "窗帘", energy);
					tvNengHao.setText(energyStr);
					askCurtain(mSelectedDevice);
				}
				// Under HoneyTag.is102 the group is cleared as well, so no button stays lit for
				// the newly picked device.
				if (HoneyTag.is102 && curgroup != null) {
					isclearcheck = true;
					curgroup.clearCheck();
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnArea:
		case R.id.tvArea:
			if (mAreaData != null && !mAreaData.isEmpty()) {
				int width = v.getWidth();
				// The popup opens to the right of the tapped view: the x offset is its width plus
				// 3 px, so a 120 px wide button gives 123 px.
				width += 3;
				mPopupWindow.setContentView(mLvArea);
				mPopupWindow.showAsDropDown(v, width, yoffset);
			}
			break;
		case R.id.btnDevice:
		case R.id.tvDevice:
			// In Aite mode the list is curtainlist, which the mode test has already found
			// non-empty, so mDeviceData is not checked.
			if (HoneyTag.hasAite && AiteNet.aitenet.curtainlist.size() > 0) {
				int xoff = v.getWidth() + 3;
				mPopupWindow.setContentView(mLvDevice);
				mPopupWindow.showAsDropDown(v, xoff, yoffset);
			} else if (mDeviceData != null && !mDeviceData.isEmpty()) {
				int xoff = v.getWidth() + 3;
				mPopupWindow.setContentView(mLvDevice);
				mPopupWindow.showAsDropDown(v, xoff, yoffset);
			}
			break;
		case R.id.btnRefresh:
			// Re-queries the selected curtain; askCurtain still skips it while a query is pending.
			if (mSelectedDevice != null) {
				askCurtain(mSelectedDevice);
			}
			break;
		// A nudge: open now, then 100 ms later a stop on the UI thread, so the curtain moves only
		// briefly. The wait runs on its own thread so the main thread is not blocked.
		case R.id.xuanbtn1:
			if (HoneyTag.hasAite && AiteNet.aitenet.curtainlist.size() > 0) {
				if (isAiteState != 1) {
					openCurtain();
					isAiteState = 1;
				}
			} else {
				openCurtain(mSelectedDevice);
				mState.setChecked(true);
			}
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						Thread.sleep(100);
						runOnUiThread(nudgeStop);
					} catch (InterruptedException e) {

					}
				}
			});
			t.start();

			break;
		case R.id.xuanbtn2:
			// Same nudge as xuanbtn1, starting with a close instead of an open.
			if (HoneyTag.hasAite && AiteNet.aitenet.curtainlist.size() > 0) {
				if (isAiteState != 0) {
					closeCurtain();
					isAiteState = 0;
				}
			} else {
				closeCurtain(mSelectedDevice);
				mState.setChecked(false);
			}
			Thread t1 = new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						Thread.sleep(100);
						runOnUiThread(nudgeStop);
					} catch (InterruptedException e) {

					}
				}
			});
			t1.start();

			break;
		}
	}

	/** The stop that follows a nudge, run on the UI thread, where its dialogs are shown. */
	private final Runnable nudgeStop = new Runnable() {
		@Override
		public void run() {
			// Matches the stop case in onCheckedChanged: in Aite mode it sends only if the last
			// command was not already a stop; otherwise stopCurtain returns early when nothing is
			// selected.
			if (HoneyTag.hasAite && AiteNet.aitenet.curtainlist.size() > 0) {
				if (isAiteState != 2) {
					stopCurtain();
					isAiteState = 2;
				}
			} else
				stopCurtain(mSelectedDevice);
		}
	};

	/**
	 * Left empty; only the text replies drive this screen.
	 */
	@Override
	public void onReturnData(boolean result) {

	}

	@Override
	public void onReturnData(String result) {
		// Called from the host side; views are not touched here but through updateHandler. null is
		// ignored, and a reply containing "verify" at any index past 0 only ends the query state
		// without being parsed.
		if (result != null) {
			if (result.indexOf("verify") > 0)
				isSearch = false;
			else {
				Message msg = updateHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("re", result);
				msg.setData(b);
				updateHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Dismisses the dialog on any update, then acts only when the first listed device's two-byte
	 * id, compared as ints through NLConvert.byte2ToInt, matches the selected Aite curtain: status
	 * 0 is shown as closed and 1 as open. These check() calls pass through onCheckedChanged, and
	 * isAiteState there decides whether a command goes out.
	 */
	@Override
	public void onAiteReturnData(Intent intent) {

		// 取出更新的设备列表
		ArrayList<NLDevice> list = (ArrayList<NLDevice>) intent.getSerializableExtra("DEVICE_UPDATE");
		NLDevice device = list.get(0);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (NLConvert.byte2ToInt(device.deviceId) == NLConvert.byte2ToInt(mSelectedAite.deviceId)) {
			Log.e("chuanglianActivity", device.deviceNameStr + "Aite更新状态为" + device.deviceStatus[0]);
			if (device.deviceStatus[0] == 0) {
				Log.e("chuanglianActivity", device.deviceNameStr + "Aite更新状态为关");
				mState.setChecked(false);
				mSwitch.check(R.id.close);
			}
			if (device.deviceStatus[0] == 1) {
				Log.e("chuanglianActivity", device.deviceNameStr + "Aite更新状态为开");
				mState.setChecked(true);
				mSwitch.check(R.id.open);
			} else {
				Log.e("chuanglianActivity", device.deviceNameStr + "Aite更新状态为停");
			}
		}
	}
}
