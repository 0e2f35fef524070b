package com.dalbeno.smarthome.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.adapter.GridViewAdapter;
import com.dalbeno.smarthome.adapter.ItemAdapter;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyHostHandler;
import com.dalbeno.smarthome.data.HoneyLoginHandler;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.data.backadio.BsChannl;
import com.dalbeno.smarthome.data.backadio.BsHandler;
import com.dalbeno.smarthome.data.backadio.BssUdp;
import com.dalbeno.smarthome.itach.ItachCommand;
import com.dalbeno.smarthome.itach.ItachDevice;
import com.dalbeno.smarthome.itach.ItachHandler;
import com.dalbeno.smarthome.itach.Itachlib;
import com.dalbeno.smarthome.main.SmartHomeApplication;
import com.dalbeno.smarthome.util.DialogUtils;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * One instance serves as the click, item, seek bar and radio listener for every view it wires, and
 * is passed as the callback to host, music (BssUdp) and IR (Itachlib) calls.
 */
@SuppressLint({ "CutPasteId", "NewApi" })
public class AreaActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener,
		RadioGroup.OnCheckedChangeListener, HoneyHostHandler, HoneyLoginHandler, BsHandler,
		ItachHandler {

	private Button btnArea;
	private TextView tvArea;

	private ListView mLvArea;
	private ListView mLvLigDevice;
	private ListView mLvCurtainDevice;

	private ItemAdapter mAreaAdapter;
	private ItemAdapter mLigDeviceAdapter;
	private ItemAdapter mCurtainDeviceAdapter;

	// Areas whose id is not 0. loadArea replaces this list with a new one and binds a new adapter
	// each time, so the adapter built in onCreate does not stay in use.
	private ArrayList<HoneyWidget> mAreaData = new ArrayList<HoneyWidget>(5);
	// Lights of the current area. Unlike mAreaData, this list and the curtain list are cleared and
	// refilled in place, so the adapters bound in onCreate keep seeing them.
	private ArrayList<HoneyWidget> mLigDeviceData = new ArrayList<HoneyWidget>(
			10);
	private ArrayList<HoneyWidget> mCurtainDeviceData = new ArrayList<HoneyWidget>(
			10);

	private TextView tvLigDevice;
	private TextView tvCurtainDevice;
	private SeekBar mLigSeekBar;
	private SeekBar mUfhSeekBar;
	// 0 or 1, set by the floor heating radio group. On seek bar release it decides whether
	// ufhtemperature or ufhtemperatureOff is updated and sent.
	private int ufhoffon = 0;
	private int ufhtemperature = 27;
	// Added to a temperature seek bar's progress to get degrees, e.g. progress 11 gives 27.
	private final int baseOffset = 16;

	// Temperature sent with the off command of the floor heating.
	private int ufhtemperatureOff = 16;

	private RadioGroup rgLigSwitch;
	private RadioGroup rgLigSwitchAll;
	private RadioGroup rgCurtainSwitch;
	private RadioGroup rgUFHSwitch;

	private PopupWindow mPopupWindow;
	// Vertical offset, from a dimension resource, passed to every showAsDropDown call.
	private int yoffset;
	// 家中风管机
	private SeekBar skac485WenDu;
	private TextView tvac485temp;
	// Air conditioner state sent by optac485. offon is 0/1, mode is 1-4 and fan is 1-3, per the
	// comments at the airCondition call. temp_set is used when switching on and temp_set_off when
	// switching off.
	private int offon = 0, temp_set = 27, temp_set_off = 16, mode = 3, fan = 3,
			cot = 0;
	private RadioGroup rgac485Switch;
	private RadioGroup rgmode;
	private RadioGroup rgac485fengsu;

	// Shared by every send method: shown before a send, dismissed by onReturnData(String) or
	// cancelled by a worker thread after 2 s.
	private ProgressDialog mProgressDialog;

	private HoneyWidget mLig;
	// Filled by loadDevice for the current area and reset to null there first. When an area has
	// none, optUfh, optac485 and optirac return without sending.
	private HoneyWidget mUfh, mAC;

	// Child 0 is shown for a type 2 air conditioner and child 1, holding the IR mode grid, for a
	// type 3 one.
	private ViewSwitcher mPanel;

	/**
	 * 当前红外
	 */
	ItachCommand icmd; // 当前所选宏
	ItachCommand cmd; // 当前选宏
	ArrayList<String> cmdlist; // 当前选宏列表
	ItachDevice itachdevice;
	Itachlib itachlib;
	// Set to true just before a programmatic clearCheck, so the next onCheckedChanged call returns
	// at once and resets it instead of sending a command.
	boolean isclearcheck;

	// bsudp
	BssUdp audp;
	// Curtain that the open, close and stop commands act on. It is chosen by initligandcurtain or
	// by a pick in the curtain popup.
	private HoneyWidget mCurtain;

	GridView gvacirHongWaiMoShi_ac;
	private GridViewAdapter mModeAdapter;

	// Type 3 widgets whose id equals the current IR air conditioner's id, shown as mode buttons.
	private ArrayList<HoneyWidget> mModeData = new ArrayList<HoneyWidget>(10);

	// 桌面情景
	GridView gvChangjingAll;
	private HoneyWidget mSec;
	private GridViewAdapter mAllAdapter;
	// Scenario buttons: type 9 widgets of the current area, or all of them when the area id is 0.
	private ArrayList<HoneyWidget> mSuoYouData = new ArrayList<HoneyWidget>(10);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Relaxes StrictMode for this thread so that calls made from UI callbacks, such as the
		// host sends, are not flagged.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		setContentView(R.layout.areaactivity);

		btnArea = (Button) findViewById(R.id.btnArea);
		tvArea = (TextView) findViewById(R.id.tvArea);

		tvLigDevice = (TextView) findViewById(R.id.tvLigDevice);
		tvCurtainDevice = (TextView) findViewById(R.id.tvCurtainDevice);
		tvac485temp = (TextView) findViewById(R.id.tvac485temp);
		tvufhtemp = (TextView) findViewById(R.id.tvufhtemp);

		LayoutInflater mInflater = LayoutInflater.from(this);
		// Three lists are inflated from the same layout and given the ids 256, 512 and 513.
		// onItemClick routes on these ids, and the single popup swaps its content among them.
		mLvArea = (ListView) mInflater.inflate(R.layout.popupwindow_content,
				null);
		mLvArea.setId(256);
		mAreaAdapter = new ItemAdapter(this, mAreaData);
		mLvArea.setAdapter(mAreaAdapter);
		mLvArea.setOnItemClickListener(this);

		mLvLigDevice = (ListView) mInflater.inflate(
				R.layout.popupwindow_content, null);
		mLvLigDevice.setId(512);
		mLigDeviceAdapter = new ItemAdapter(this, mLigDeviceData);
		mLvLigDevice.setAdapter(mLigDeviceAdapter);
		mLvLigDevice.setOnItemClickListener(this);

		mLvCurtainDevice = (ListView) mInflater.inflate(
				R.layout.popupwindow_content, null);
		mLvCurtainDevice.setId(513);
		mCurtainDeviceAdapter = new ItemAdapter(this, mCurtainDeviceData);
		mLvCurtainDevice.setAdapter(mCurtainDeviceAdapter);
		mLvCurtainDevice.setOnItemClickListener(this);

		mLigSeekBar = (SeekBar) findViewById(R.id.skLigLiangDu);
		mLigSeekBar.setOnSeekBarChangeListener(this);

		mUfhSeekBar = (SeekBar) findViewById(R.id.skUFHWenDu);
		mUfhSeekBar.setOnSeekBarChangeListener(this);

		skac485WenDu = (SeekBar) findViewById(R.id.skac485WenDu);
		skac485WenDu.setOnSeekBarChangeListener(this);

		rgmode = (RadioGroup) findViewById(R.id.rgmode);
		rgmode.setOnCheckedChangeListener(this);

		rgac485fengsu = (RadioGroup) findViewById(R.id.rgac485fengsu);
		rgac485fengsu.setOnCheckedChangeListener(this);

		rgLigSwitch = (RadioGroup) findViewById(R.id.rgLigSwitch);
		rgLigSwitchAll = (RadioGroup) findViewById(R.id.rgLigSwitchAll);
		rgLigSwitch.setOnCheckedChangeListener(this);
		rgLigSwitchAll.setOnCheckedChangeListener(this);

		rgCurtainSwitch = (RadioGroup) findViewById(R.id.rgCurtainSwitch);
		rgUFHSwitch = (RadioGroup) findViewById(R.id.rgUFHSwitch);
		rgCurtainSwitch.setOnCheckedChangeListener(this);
		rgUFHSwitch.setOnCheckedChangeListener(this);

		rgac485Switch = (RadioGroup) findViewById(R.id.rgac485Switch);
		rgac485Switch.setOnCheckedChangeListener(this);

		// 红外模式
		gvacirHongWaiMoShi_ac = (GridView) findViewById(R.id.gvacirHongWaiMoShi_ac);
		mPanel = (ViewSwitcher) findViewById(R.id.vsPanl);

		ModeOnClickListener modeListener = new ModeOnClickListener();
		mModeAdapter = new GridViewAdapter(this, mModeData, modeListener,
				R.layout.kongtiao_mode_item);
		gvacirHongWaiMoShi_ac.setAdapter(mModeAdapter);
		// 桌面情景
		gvChangjingAll = (GridView) findViewById(R.id.gvChangjingAll);
		ScenarioClickListener mListener = new ScenarioClickListener();
		mAllAdapter = new GridViewAdapter(this, mSuoYouData, mListener,
				R.layout.changjing_item);
		gvChangjingAll.setAdapter(mAllAdapter);

		Resources mResources = getResources();
		int width = mResources
				.getDimensionPixelSize(R.dimen.popupwindow_width);
		int height = mResources
				.getDimensionPixelSize(R.dimen.popupwindow_height);
		yoffset = mResources.getDimensionPixelSize(R.dimen.popupwindow_yoffset);

		Drawable mDrawable = mResources.getDrawable(R.drawable.popupwindow_bg);
		// The popup starts with the area list, but onClick sets the right content view before
		// every show.
		mPopupWindow = new PopupWindow(mLvArea, width, height);
		mPopupWindow.setBackgroundDrawable(mDrawable);
		mPopupWindow.setAnimationStyle(R.style.popup);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);

		mProgressDialog = DialogUtils.createProgressDialog(this, 0,
				R.string.msg_txt_send, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume and always selects the first area, index 0.
		initData(0);
	}

	private void loadArea() {
		// When getAreaList returns null the previous list and adapter are kept. Otherwise id 0
		// entries are dropped and a fresh adapter is bound.
		ArrayList<HoneyWidget> list = HoneyHost.getAreaList();
		if (list != null) {
			mAreaData = new ArrayList<HoneyWidget>();
			for (HoneyWidget hw : list) {
				if (hw.getId() != 0) {
					mAreaData.add(hw);
				}
			}
			mAreaAdapter = new ItemAdapter(this, mAreaData);
			mLvArea.setAdapter(mAreaAdapter);
		}
	}

	private void loadDevice(int areaid) {
		// A null or empty widget list leaves all current lists and fields as they were, including
		// mAC and mUfh.
		ArrayList<HoneyWidget> hw = HoneyHost.getWidgets();
		if (hw == null || hw.isEmpty()) {
			return;
		}
		// Each list is cleared and its adapter notified before refilling, so a stale entry cannot
		// be shown against a shortened list.
		mLigDeviceData.clear();
		mLigDeviceAdapter.notifyDataSetChanged();
		mCurtainDeviceData.clear();
		mCurtainDeviceAdapter.notifyDataSetChanged();
		mSuoYouData.clear();
		// Reset here so that an area without an air conditioner or floor heating leaves these
		// null.
		mAC = null;
		mUfh = null;

		int size = hw.size();
		HoneyWidget widget;

		for (int i = 0; i < size; i++) {
			widget = hw.get(i);
			int type = widget.getType();

			switch (type) {
			// Lights, curtains and scenarios take every widget of their type when areaid is 0, and
			// otherwise only those whose area id matches. Types 2, 3 and 5 are only picked up for
			// a non-zero area.
			case 1:
				switch (areaid) {
				case 0:
					mLigDeviceData.add(widget);
					break;
				default:
					int aid = widget.getArea_id();
					if (aid == areaid) {
						mLigDeviceData.add(widget);
					}
					break;
				}
				break;
			// Type 2 shows panel 0. mAC and mUfh are cleared before this loop and assigned only in it.
			case 2:
				switch (areaid) {
				case 0:
					break;
				default:
					int aid = widget.getArea_id();
					if (aid == areaid) {
						mAC = widget;
						mPanel.setDisplayedChild(0);
					}
					break;
				}
				break;
			// Type 3 replaces mAC when mAC is unset or has a different id. It then loads that
			// widget's modes and switches to panel 1.
			case 3:
				switch (areaid) {
				case 0:
					break;
				default:
					int aid = widget.getArea_id();
					// Widget order matters. If a type 2 widget with id 7 is met first, a later
					// type 3 widget with id 7 is skipped, so panel 0 stays shown. A type 3 widget
					// with id 8 would replace it and show panel 1.
					if (aid == areaid && (mAC == null
							|| mAC.getId() != widget.getId())) {
						mAC = widget;
						loadModeData(mAC.getId());
						mModeAdapter.notifyDataSetChanged();
						mPanel.setDisplayedChild(1);
					}
					break;
				}
				break;
			case 5:
				switch (areaid) {
				case 0:
					break;
				default:
					int aid = widget.getArea_id();
					if (aid == areaid) {
						// When several type 5 widgets match, the last one in the host list wins.
						mUfh = widget;
					}
					break;
				}
				break;
			case 4:
				switch (areaid) {
				case 0:
					mCurtainDeviceData.add(widget);
					break;
				default:
					int aid = widget.getArea_id();
					if (aid == areaid) {
						mCurtainDeviceData.add(widget);
					}
					break;
				}
				break;
			// 场景全部
			case 9:
				switch (areaid) {
				case 0:
					mSuoYouData.add(widget);
					break;
				default:
					int aid = widget.getArea_id();
					if (aid == areaid) {
						mSuoYouData.add(widget);
					}
					break;
				}
				break;
			default:
				break;
			}
		}
		// Only the scenario adapter is notified here. The light and curtain adapters were notified
		// after clearing and are notified again in initligandcurtain.
		mAllAdapter.notifyDataSetChanged();
	}

	private void initData(int index) {
		// index must be below the size of the freshly loaded area list. onResume passes 0 and the
		// area popup passes the tapped position.
		loadArea();
		if (mAreaData == null || mAreaData.isEmpty()) {
			tvArea.setText("");
			return;
		}
		mAreaAdapter.notifyDataSetChanged();
		HoneyWidget hw = mAreaData.get(index);
		tvArea.setText(hw.getName());
		loadDevice(hw.getId());
		// The first light and first curtain of the area become the current ones.
		initligandcurtain(0);
	}

	private void initligandcurtain(int index) {
		// The same index is applied to both lists, so it has to be valid for each one that is not
		// empty.
		if (mLigDeviceData == null || mLigDeviceData.isEmpty()) {
			tvLigDevice.setText("");
			mLig = null;
		} else {
			mLigDeviceAdapter.notifyDataSetChanged();
			HoneyWidget device = mLigDeviceData.get(index);
			tvLigDevice.setText(device.getName());
			if (mLig != null) {
				// Selecting a different light moves the seek bar to that light's stored dimmer
				// value. setProgress notifies onProgressChanged when the value changes, and that
				// calls dimmLight, so the stored value is sent to the light.
				if (!mLig.equals(device)) {
					mLig = device;
					int dimm = mLig.getDimmer();
					mLigSeekBar.setProgress(dimm);
				}
			} else {
				mLig = device;
				int dimm = mLig.getDimmer();
				mLigSeekBar.setProgress(dimm);
			}
		}

		if (mCurtainDeviceData == null || mCurtainDeviceData.isEmpty()) {
			tvCurtainDevice.setText("");
			mCurtain = null;
		} else {
			mCurtainDeviceAdapter.notifyDataSetChanged();
			HoneyWidget device = mCurtainDeviceData.get(index);
			tvCurtainDevice.setText(device.getName());
			if (mCurtain != null) {
				if (!mCurtain.equals(device)) {
					mCurtain = device;
				}
			} else {
				mCurtain = device;
			}
		}
	}

	@Override
	public void onReturnData(boolean result) {
	}

	public void onReturnData(String result) {
		// The dialog is dismissed for any reply, including null.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// indexOf returns -1 when "verify" is absent and 0 when the reply starts with it; both are
		// forwarded. For "ok verify" it returns 3, and that reply, like null, is dropped with no
		// toast and no group reset.
		if (result != null && result.indexOf("verify") <= 0) {
			Message msg = updateHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("re", result);
			msg.setData(b);
			// Handing the reply to updateHandler moves the toast and view work onto the thread
			// that created the handler, which is the activity's thread.
			updateHandler.sendMessage(msg);
		}
	}

	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("re");
			boolean success = false;
			if (!TextUtils.isEmpty(result)) {
				// A non-empty reply counts as success only while HoneyTag.login is true.
				if (HoneyTag.login) {
					success = true;
				} else {
					// 重新登陆
					Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
					if (hosts == null) {
						// With no hosts known yet, the host list is built again before the
						// re-login attempt.
						HoneyHost.init(AreaActivity.this);
						hosts = HoneyHost.getHosts();
					}
					if (hosts != null) {
						// Logins are spread out: with three hosts, initUpd runs after 0, 1000 and
						// 2000 ms.
						long delay = 0;
						while (hosts.hasMoreElements()) {
							final HoneyHost hehost = hosts.nextElement();
							postDelayed(new Runnable() {
								@Override
								public void run() {
									Log.i("changjing", "login");
									hehost.initUpd(AreaActivity.this);
								}
							}, delay);
							delay += 1000;
						}
					}
					Toast.makeText(AreaActivity.this, "操作未成功，请稍后重试",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(AreaActivity.this, "操作未成功，请稍后重试",
						Toast.LENGTH_SHORT).show();
			}
			// clearCheck reports -1 to onCheckedChanged. Setting the flag first makes that call
			// return without acting.
			if (!success && curgroup != null) {
				isclearcheck = true;
				curgroup.clearCheck();
			}
		}
	};
	// Last group the user changed. It is cleared after a failed reply and after a light or curtain
	// pick.
	RadioGroup curgroup;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The flag is consumed by whichever call comes next, then reset.
		if (isclearcheck) {
			isclearcheck = false;
			return;
		}
		curgroup = group;
		// A -1 id from a user-side clear still records the group in curgroup but sends nothing.
		if (checkedId == -1) {

		} else {
			int gid = group.getId();

			switch (gid) {
			case R.id.rgac485Switch:
				switch (checkedId) {
				case R.id.ac485close:
					if (mAC != null)
						Toast.makeText(this, "你选择关闭空调:" + mAC.getName(),
								Toast.LENGTH_SHORT).show();
					// Close sends temp_set_off and open sends temp_set. offon is updated after the
					// send, so later mode and fan changes carry the new state.
					optac485(0, mode, fan, temp_set_off);
					offon = 0;
					break;
				case R.id.ac485open:
					if (mAC != null)
						Toast.makeText(this, "你选择打开空调:" + mAC.getName(),
								Toast.LENGTH_SHORT).show();
					optac485(1, mode, fan, temp_set);
					offon = 1;
					break;
				default:
					break;
				}
				// Each group is unchecked 1 s after a choice, so its buttons act as one-shot
				// triggers that can be tapped again.
				updateHandler.postAtTime(new Runnable() {
					@Override
					public void run() {
						isclearcheck = true;
						rgac485Switch.clearCheck();
					}
				}, SystemClock.uptimeMillis() + 1000);
				break;
			case R.id.rgmode:
				switch (checkedId) {
				case R.id.ac485mode_lengfeng:
					Toast.makeText(this, "你选择了风模式", Toast.LENGTH_SHORT).show();
					mode = 1;
					// Mode and fan changes send the current offon together with temp_set.
					optac485(offon, mode, fan, temp_set);
					break;
				case R.id.ac485mode_zhire:
					Toast.makeText(this, "你选择了制热模式", Toast.LENGTH_SHORT).show();
					mode = 2;
					optac485(offon, mode, fan, temp_set);
					break;
				case R.id.ac485mode_zhileng:
					Toast.makeText(this, "你选择了制冷模式", Toast.LENGTH_SHORT).show();
					mode = 3;
					optac485(offon, mode, fan, temp_set);
					break;
				case R.id.ac485mode_chushi:
					Toast.makeText(this, "你选择了除湿模式", Toast.LENGTH_SHORT).show();
					mode = 4;
					optac485(offon, mode, fan, temp_set);
					break;
				default:
					break;
				}
				updateHandler.postAtTime(new Runnable() {
					@Override
					public void run() {
						isclearcheck = true;
						rgmode.clearCheck();
					}
				}, SystemClock.uptimeMillis() + 1000);
				break;
			case R.id.rgac485fengsu:
				switch (checkedId) {
				case R.id.ac485fengsu_disu:
					Toast.makeText(this, "你选择了低风速", Toast.LENGTH_SHORT).show();
					fan = 1;
					optac485(offon, mode, fan, temp_set);
					break;
				case R.id.ac485fengsu_zhongsu:
					Toast.makeText(this, "你选择了中风速", Toast.LENGTH_SHORT).show();
					fan = 2;
					optac485(offon, mode, fan, temp_set);
					break;
				case R.id.ac485fengsu_gaosu:
					Toast.makeText(this, "你选择了高风速", Toast.LENGTH_SHORT).show();
					fan = 3;
					optac485(offon, mode, fan, temp_set);
					break;
				default:
					break;
				}
				updateHandler.postAtTime(new Runnable() {
					@Override
					public void run() {
						isclearcheck = true;
						rgac485fengsu.clearCheck();
					}
				}, SystemClock.uptimeMillis() + 1000);
				break;
			case R.id.rgLigSwitch:
				switch (checkedId) {
				case R.id.Ligclose:
					closeLight();
					break;
				case R.id.Ligopen:
					openLight();
					break;
				default:
					break;
				}
				updateHandler.postAtTime(new Runnable() {
					@Override
					public void run() {
						isclearcheck = true;
						rgLigSwitch.clearCheck();
					}
				}, SystemClock.uptimeMillis() + 1000);
				break;
			case R.id.rgLigSwitchAll:
				switch (checkedId) {
				case R.id.LigcloseAll:
					closeAllLigth();
					break;
				case R.id.LigopenAll:
					openAllLight();
					break;
				default:
					break;
				}
				updateHandler.postAtTime(new Runnable() {
					@Override
					public void run() {
						isclearcheck = true;
						rgLigSwitchAll.clearCheck();
					}
				}, SystemClock.uptimeMillis() + 1000);
				break;
			case R.id.rgCurtainSwitch:
				switch (checkedId) {
				case R.id.Curtainclose:
					closeCurtain();
					break;
				case R.id.Curtainopen:
					openCurtain();
					break;
				case R.id.Curtainstop:
					stopCurtain();
					break;
				default:
					break;
				}
				updateHandler.postAtTime(new Runnable() {
					@Override
					public void run() {
						isclearcheck = true;
						rgCurtainSwitch.clearCheck();
					}
				}, SystemClock.uptimeMillis() + 1000);
				break;
			case R.id.rgUFHSwitch:
				switch (checkedId) {
				case R.id.UFHclose:
					// In demo mode optUfh returns at once, so only the toast below has an effect.
					optUfh(0, ufhtemperatureOff);
					ufhoffon = 0;
					if (HoneyTag.demoShow && mUfh != null) {
						Toast.makeText(this, "你选择关闭地暖" + mUfh.getName(),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.UFHopen:
					optUfh(1, ufhtemperature);
					ufhoffon = 1;
					if (HoneyTag.demoShow && mUfh != null) {
						Toast.makeText(this, "你选择打开地暖" + mUfh.getName(),
								Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
				updateHandler.postAtTime(new Runnable() {
					@Override
					public void run() {
						isclearcheck = true;
						rgUFHSwitch.clearCheck();
					}
				}, SystemClock.uptimeMillis() + 1000);
				break;
			}
		}
	}

	private TextView tvufhtemp;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Light brightness is sent on every progress change, user drag or programmatic. The
		// temperature bars only update their labels here and send on release.
		int sid = seekBar.getId();
		switch (sid) {
		case R.id.skLigLiangDu:
			if (HoneyTag.demoShow) {
				Toast.makeText(this, "灯光亮度为:" + progress, Toast.LENGTH_SHORT)
						.show();
			}
			dimmLight(progress);
			break;

		case R.id.skUFHWenDu:
			// Label shows progress plus 16, e.g. progress 4 gives 20.
			int temp = seekBar.getProgress() + baseOffset;
			tvufhtemp.setText("" + temp);
			break;

		case R.id.skac485WenDu:
			int temp_ = seekBar.getProgress() + baseOffset;
			tvac485temp.setText("" + temp_);
			break;

		default:
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int sid = seekBar.getId();
		int progress = seekBar.getProgress();

		// The value stored and sent depends on the current on/off state, and a value equal to the
		// stored one sends nothing. Example: ufhoffon 0 and ufhtemperatureOff 16, release at
		// progress 4, gives 20, which is stored and sent as optUfh(0, 20).
		switch (sid) {
		case R.id.skUFHWenDu:
			int temp = seekBar.getProgress() + baseOffset;
			if (ufhoffon == 1) {
				if (ufhtemperature != temp) {
					ufhtemperature = temp;
					optUfh(ufhoffon, ufhtemperature);
				}
			} else {
				if (ufhtemperatureOff != temp) {
					ufhtemperatureOff = temp;
					optUfh(ufhoffon, ufhtemperatureOff);
				}
			}
			tvufhtemp.setText("" + temp);
			if (HoneyTag.demoShow) {
				Toast.makeText(this, "你选择设置地暖温度" + temp,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.skac485WenDu:
			int temp2 = seekBar.getProgress() + baseOffset;
			if (offon == 1) {
				if (temp_set != temp2) {
					temp_set = temp2;
					optac485(offon, mode, fan, temp_set);
				}
			} else {
				if (temp_set_off != temp2) {
					temp_set_off = temp2;
					optac485(offon, mode, fan, temp_set_off);
				}
			}
			tvac485temp.setText("" + temp2);
			if (HoneyTag.demoShow) {
				Toast.makeText(this, "你选择的温度为:" + temp2, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// The ids were set on the three popup lists in onCreate.
		int vid = adapterView.getId();
		switch (vid) {
		case 256:
			mPopupWindow.dismiss();
			// Reloads the areas and selects the tapped area, which also resets the light and
			// curtain choice to each list's first entry.
			initData(position);
			break;
		case 512:
			mPopupWindow.dismiss();
			if (mLigDeviceData == null || mLigDeviceData.isEmpty()) {
				tvLigDevice.setText("");
			} else {
				mLigDeviceAdapter.notifyDataSetChanged();
				// Same selection rule as initligandcurtain, but using the tapped position; a
				// different light pushes its dimmer value to the seek bar.
				HoneyWidget device = mLigDeviceData.get(position);
				tvLigDevice.setText(device.getName());
				if (mLig != null) {
					if (!mLig.equals(device)) {
						mLig = device;
						int dimm = mLig.getDimmer();
						mLigSeekBar.setProgress(dimm);
					}
				} else {
					mLig = device;
					int dimm = mLig.getDimmer();
					mLigSeekBar.setProgress(dimm);
				}
				// Unchecks whatever group was last used, with the flag set so no command goes out.
				if (curgroup != null) {
					isclearcheck = true;
					curgroup.clearCheck();
				}
			}
			break;
		case 513:
			mPopupWindow.dismiss();
			if (mCurtainDeviceData == null || mCurtainDeviceData.isEmpty()) {
				tvCurtainDevice.setText("");
			} else {
				mCurtainDeviceAdapter.notifyDataSetChanged();
				HoneyWidget device = mCurtainDeviceData.get(position);
				tvCurtainDevice.setText(device.getName());
				if (mCurtain != null) {
					if (!mCurtain.equals(device)) {
						mCurtain = device;
					}
				} else {
					mCurtain = device;
				}
				if (curgroup != null) {
					isclearcheck = true;
					curgroup.clearCheck();
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each case opens the popup with the matching list, but only when that list has entries.
		int id = v.getId();
		switch (id) {
		case R.id.btnArea:
		case R.id.tvArea:
			if (mAreaData == null || mAreaData.isEmpty()) {
				return;
			}
			// The x offset is the anchor's width plus 3, so the popup starts 3 px past the
			// anchor's right edge. For a 120 px anchor it is 123.
			int width = v.getWidth() + 3;
			mPopupWindow.setContentView(mLvArea);
			mPopupWindow.showAsDropDown(v, width, yoffset);
			break;
		case R.id.btnLigDevice:
		case R.id.tvLigDevice:
			if (mLigDeviceData == null || mLigDeviceData.isEmpty()) {
				return;
			}
			int xoff = v.getWidth() + 3;
			mPopupWindow.setContentView(mLvLigDevice);
			mPopupWindow.showAsDropDown(v, xoff, yoffset);
			break;
		case R.id.btnCurtainDevice:
		case R.id.tvCurtainDevice:
			if (mCurtainDeviceData == null || mCurtainDeviceData.isEmpty()) {
				return;
			}
			int xoff2 = v.getWidth() + 3;
			mPopupWindow.setContentView(mLvCurtainDevice);
			mPopupWindow.showAsDropDown(v, xoff2, yoffset);
			break;
		}
	}

	/**
	 * 情景模式
	 * 
	 * @param hw
	 */
	private void optScenario(HoneyWidget hw) {
		// Checks run in order: widget, demo mode, host, network. A failing check returns before
		// the dialog is shown.
		if (hw == null) {
			return;
		}
		if (HoneyTag.demoShow) {
			return;
		}
		HoneyHost host = hw.getHwhost();
		if (host == null) {
			return;
		}
		SmartHomeApplication app = (SmartHomeApplication) getApplication();
		boolean state = app.networkState;
		if (!state) {
			DialogUtils.showNetWorkSettingDialog(this, "网络设置提示",
					"网络连接不可用,是否进行设置?");
			return;
		}
		// The worker cancels the dialog after 2 s whether or not a reply has arrived.
		mProgressDialog.show();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					mProgressDialog.cancel();
				} catch (InterruptedException e) {
				}
			}
		});
		t.start();
		// Type 10 widgets send their scenario id, and every other type sends its own widget id.
		switch (hw.getType()) {
		case 10:
			host.scenario("" + hw.getScenario_id(), this);
			break;
		default:
			host.scenario("" + hw.getId(), this);
			break;
		}
	}

	/**
	 * 红外操作
	 * 
	 * @param hw
	 */
	private void optItach(HoneyWidget hw) {
		// Nothing is sent in demo mode or when the widget has no host, even though the IR commands
		// carry their own address.
		if (hw == null) {
			return;
		}
		if (HoneyTag.demoShow) {
			return;
		}
		HoneyHost host = hw.getHwhost();
		if (host == null) {
			return;
		}
		ArrayList<ItachCommand> list = hw.getItachCmdList();
		if (list != null) {
			// Each command is sent on its own new thread. An Itachlib for the same address is
			// reused and connected only when needed; otherwise a new one replaces itachlib and
			// connects first.
			for (final ItachCommand cmd : list) {
				icmd = cmd;
				if (itachlib != null && itachlib.isSameHost(icmd.ipAddress)) {
					final Itachlib lib = itachlib;
					new Thread() {
						public void run() {
							if (!lib.isConnectItach()) {
								lib.GC_ConnectItach();
							}
							// The command text is sent with a trailing carriage return.
							lib.GC_SendToItach(cmd.ir.gcir + "\r");
						}
					}.start();
				} else {
					itachlib = new Itachlib(this, icmd.ipAddress, icmd.port,
							this);
					final Itachlib lib = itachlib;
					new Thread() {
						public void run() {
							lib.GC_ConnectItach();
							lib.GC_SendToItach(cmd.ir.gcir + "\r");

						}
					}.start();
				}
				Toast.makeText(AreaActivity.this,
						"红外命令" + cmd.name + "已发送", Toast.LENGTH_SHORT).show();
				try {
					// Sleeps 500 ms per command on the calling thread, here the scenario click
					// handler, so the threads start spaced apart.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 红外回调
	 * 
	 * @param tag
	 * @param result
	 */
	public void onItachReturnData(int tag, String result) {

	}

	/**
	 * bs回调
	 * 
	 * @param result
	 */
	@Override
	public void onBsReturnData(byte[] result) {
		// Dispatches on the first byte of the reply. Most cases hand the reply to audp and then
		// request the next item, chaining channel info, music names, music info, time and play
		// time. It relies on audp, which ScenarioClickListener assigns.
		if (result != null) {
			Log.i("LOG_TAG", "0data" + result[0]);
			switch (result[0]) {
			case -91:
				break;
			case -93:
				audp.delVersion(result);
				audp.getChannlInfo(audp.bshost.ip, this);
				break;
			case -51:
				audp.getChannlInfo(audp.bshost.ip, this);
				break;
			case -5:
				audp.delMusicNameList(result);
				// The byte at index 3 is split into its high and low four bits; e.g. 0x21 gives
				// prev00 2 and prev03 1. A non-zero high part requests channel info again,
				// otherwise music list 0 is selected.
				int len1 = result[3], prev00, prev03;
				prev00 = (byte) ((len1 >> 4) & 0xf);
				prev03 = (byte) (len1 & 0xf);
				if (prev00 > 0) {
					audp.getChannlInfo(audp.bshost.ip, AreaActivity.this);
				} else {
					audp.selectMusicList(audp.bshost.ip, AreaActivity.this,
							(byte) 0x00);
				}
				break;
			case -4:
				audp.delChannl(result);
				audp.getMusicNameInfo(audp.bshost.ip, AreaActivity.this);
				break;
			case -15:
				audp.getMusicInfo(audp.bshost.ip, AreaActivity.this);
				audp.delMusicName(result);
				break;
			case -14:
				audp.getMusicTimeInfo(audp.bshost.ip, AreaActivity.this);
				audp.delMusicInfo(result);
				break;
			case -8:
				audp.getMusicPlayTimeInfo(audp.bshost.ip, AreaActivity.this);
				audp.delMusicTime(result);
				String time = "" + audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.min
						+ ":"
						+ audp.bshost.channlist[audp.bshost.curChannlId].bsmusic.sec;
				break;
			case -11:
				audp.delMusicPlayTime(result);
				break;
			case -12:
				audp.delAlbumList(result);
				// Same split as above; only a high part of 0 leads to selecting music list 0.
				len1 = result[3];
				prev00 = (byte) ((len1 >> 4) & 0xf);
				prev03 = (byte) (len1 & 0xf);
				if (prev00 <= 0) {
					audp.selectMusicList(audp.bshost.ip, AreaActivity.this,
							(byte) 0x00);
				}
				break;
			}
		}
	}

	/**
	 * 灯光--打开当前灯光
	 */
	private void openLight() {

		// Sends nothing with no current light, in demo mode or without a host. Unlike the curtain
		// and climate methods, the light methods do not check the network state.
		if (mLig == null) {
			return;
		}
		if (HoneyTag.demoShow) {
			return;
		}
		HoneyHost host = mLig.getHwhost();
		if (host == null) {
			return;
		}
		String msg = getString(R.string.msg_txt_send);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					mProgressDialog.cancel();
				} catch (InterruptedException e) {
				}
			}
		});
		t.start();
		Log.i("dengguangwidget", host.toString());
		host.openLight("" + mLig.getId(), this);
	}

	/**
	 * 灯光--关闭当前灯光
	 */
	private void closeLight() {

		if (mLig == null) {
			return;
		}
		if (HoneyTag.demoShow) {
			return;
		}
		HoneyHost host = mLig.getHwhost();
		if (host == null) {
			return;
		}
		String msg = getString(R.string.msg_txt_send);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					mProgressDialog.cancel();
				} catch (InterruptedException e) {
				}
			}
		});
		t.start();
		host.closeLight("" + mLig.getId(), this);
	}

	/**
	 * 灯光--打开所有灯光
	 */
	private void openAllLight() {

		// Like openLight, this returns early in demo mode or with no light selected.
		if (HoneyTag.demoShow || mLig == null) {
			return;
		}

		String msg = getString(R.string.msg_txt_send);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					mProgressDialog.cancel();
				} catch (InterruptedException e) {
				}
			}
		});
		t.start();
		// A second thread does the sending so the 750 ms pauses do not block the caller. With two
		// matching lights on each of two hosts, four commands go out over about 3 s of pauses.
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
				Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
				HoneyHost host;
				// Every light in the selected light's area gets the command once through its own
				// host, 750 ms apart, on a background thread. mLig must stay non-null while this
				// runs.
				while (hosts.hasMoreElements()) {
					host = hosts.nextElement();
					for (HoneyWidget hw : HoneyHost.getWidgets()) {
						// Hosts are compared by reference, so each light is sent only through its
						// own host. The area comes from the selected light, not from the area
						// picked in the area list.
						if (hw.isLight() && hw.getArea_id() == mLig.getArea_id() && hw.getHwhost() == host) {
							host.openLight("" + hw.getId(), AreaActivity.this);

							try {
								Thread.sleep(750);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
		t1.start();
	}

	/**
	 * 灯光--关闭所有灯光
	 */
	private void closeAllLigth() {
		// Mirrors openAllLight with closeLight: same guards, same per-host scan and 750 ms pause.
		if (HoneyTag.demoShow || mLig == null) {
			return;
		}
		String msg = getString(R.string.msg_txt_send);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					mProgressDialog.cancel();
				} catch (InterruptedException e) {
				}
			}
		});
		t.start();
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
				Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
				HoneyHost host;
				while (hosts.hasMoreElements()) {
					host = hosts.nextElement();
					for (HoneyWidget hw : HoneyHost.getWidgets()) {
						if (hw.isLight() && hw.getArea_id() == mLig.getArea_id() && hw.getHwhost() == host) {
							host.closeLight("" + hw.getId(), AreaActivity.this);

							try {
								Thread.sleep(750);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
		t1.start();
	}

	/**
	 * 灯光--调节灯光亮度
	 * 
	 * @param dimmer
	 */
	private void dimmLight(int dimmer) {

		// Called on every seek bar change, so a drag sends one command per step and re-shows the
		// dialog each time.
		if (mLig == null) {
			return;
		}
		if (HoneyTag.demoShow) {
			return;
		}
		HoneyHost host = mLig.getHwhost();
		if (host == null) {
			return;
		}
		String msg = getString(R.string.msg_txt_send);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					mProgressDialog.cancel();
				} catch (InterruptedException e) {
				}
			}
		});
		t.start();

		host.dimmLight("" + mLig.getId(), "" + dimmer, this);
	}

	// Set to 1 after opening and to 0 on closing a curtain, in both cases only when
	// HoneyTag.ismaII is true.
	private int curSel = 0;

	/**
	 * 窗帘--打开窗帘
	 */
	private void openCurtain() {
		// Curtain commands also require the application's networkState; without it a settings
		// dialog is shown and nothing is sent.
		if (mCurtain == null) {
			return;
		}
		if (HoneyTag.demoShow) {
			return;
		}
		HoneyHost host = mCurtain.getHwhost();
		if (host == null) {
			return;
		}
		SmartHomeApplication app = (SmartHomeApplication) getApplication();
		boolean state = app.networkState;
		if (!state) {
			DialogUtils.showNetWorkSettingDialog(this, "网络设置提示",
					"网络连接不可用,是否进行设置?");
			return;
		}
		String msg = getString(R.string.msg_txt_send);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					mProgressDialog.cancel();
					// Set on the worker thread after the 2 s pause, while closeCurtain sets it at
					// once on the calling thread.
					if (HoneyTag.ismaII) {
						curSel = 1;
					}
				} catch (InterruptedException e) {
				}
			}
		});
		t.start();

		host.opentCurtain("" + mCurtain.getId(), this);
	}

	/**
	 * 窗帘--关闭窗帘
	 */
	private void closeCurtain() {
		if (mCurtain == null) {
			return;
		}
		if (HoneyTag.demoShow) {
			return;
		}
		HoneyHost host = mCurtain.getHwhost();
		if (host == null) {
			return;
		}
		SmartHomeApplication app = (SmartHomeApplication) getApplication();
		boolean state = app.networkState;
		if (!state) {
			DialogUtils.showNetWorkSettingDialog(this, "网络设置提示",
					"网络连接不可用,是否进行设置?");
			return;
		}
		String msg = getString(R.string.msg_txt_send);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					mProgressDialog.cancel();
				} catch (InterruptedException e) {
				}
			}
		});
		t.start();
		if (HoneyTag.ismaII) {
			curSel = 0;
		}
		host.closeCurtain("" + mCurtain.getId(), this);
	}

	/**
	 * 窗帘--停止窗帘
	 */
	private void stopCurtain() {
		if (mCurtain == null) {
			return;
		}
		if (HoneyTag.demoShow) {
			return;
		}
		HoneyHost host = mCurtain.getHwhost();
		if (host == null) {
			return;
		}
		SmartHomeApplication app = (SmartHomeApplication) getApplication();
		boolean state = app.networkState;
		if (!state) {
			DialogUtils.showNetWorkSettingDialog(this, "网络设置提示",
					"网络连接不可用,是否进行设置?");
			return;
		}
		String msg = getString(R.string.msg_txt_send);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					mProgressDialog.cancel();
				} catch (InterruptedException e) {
				}
			}
		});
		t.start();
		host.stopCurtain("" + mCurtain.getId(), this);
	}

	/**
	 * 地暖--设置地暖
	 * 
	 * @param offon
	 * @param temp
	 */
	private void optUfh(int offon, int temp) {

		// offon is 0/1 and temp is the degree value the caller chose for that state.
		if (mUfh == null) {
			return;
		}
		if (HoneyTag.demoShow) {
			return;
		}
		HoneyHost host = mUfh.getHwhost();
		if (host == null) {
			return;
		}
		SmartHomeApplication app = (SmartHomeApplication) getApplication();
		boolean state = app.networkState;
		if (!state) {
			DialogUtils.showNetWorkSettingDialog(this, "网络设置提示",
					"网络连接不可用,是否进行设置?");
			return;
		}

		String msg = getString(R.string.msg_txt_send);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					mProgressDialog.cancel();
				} catch (InterruptedException e) {
				}
			}
		});
		t.start();
		host.opentToWarm("" + mUfh.getId(), offon, temp, this);

	}

	/**
	 * 空调--设置空调
	 */
	private void optac485(int offon, int mode, int fan, int temp) {
		// The caller supplies every value; the off and on commands pass different stored
		// temperatures.
		if (mAC == null) {
			return;
		}
		if (HoneyTag.demoShow) {
			return;
		}
		HoneyHost host = mAC.getHwhost();
		if (host == null) {
			return;
		}
		SmartHomeApplication app = (SmartHomeApplication) getApplication();
		boolean state = app.networkState;
		if (!state) {
			DialogUtils.showNetWorkSettingDialog(this, "网络设置提示",
					"网络连接不可用,是否进行设置?");
			return;
		}

		String msg = getString(R.string.msg_txt_send);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					mProgressDialog.cancel();
				} catch (InterruptedException e) {
				}
			}
		});
		t.start();
		host.airCondition("" + mAC.getId(),
				offon,// 0/1
				mode,// 1-4
				fan,// 1-3
				temp,
				this);
	}

	/**
	 * 空调--红外
	 * 
	 * @param mode
	 */
	private void optirac(int mode) {
		// The mode sent is the id of the tapped grid view, passed in by ModeOnClickListener.
		if (mAC == null) {
			return;
		}
		if (HoneyTag.demoShow) {
			return;
		}
		HoneyHost host = mAC.getHwhost();
		if (host == null) {
			return;
		}
		SmartHomeApplication app = (SmartHomeApplication) getApplication();
		boolean state = app.networkState;
		if (!state) {
			DialogUtils.showNetWorkSettingDialog(this, "网络设置提示",
					"网络连接不可用,是否进行设置?");
			return;
		}

		String msg = getString(R.string.msg_txt_send);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					mProgressDialog.cancel();
				} catch (InterruptedException e) {
				}
			}
		});
		t.start();
		host.opentIrAC("" + mAC.getId(), "" + mode, this);
	}

	private class ScenarioClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The scenario widget is looked up from the button's id and label. It is then run both
			// as a host scenario and as a list of IR commands, each of which returns at once if it
			// does not apply.
			Button btn = (Button) v;
			int id = btn.getId();
			String name = btn.getText().toString();
			mSec = HoneyWidget.findWidget(9, 10, id, name,
					HoneyHost.getWidgets());
			optScenario(mSec);
			optItach(mSec);
			if (mSec != null && mSec.bmChannlID > 0) {
				Log.i("changjing", "mSelectedWidget.bmChannlID========"
						+ mSec.bmChannlID);
				// The music client is created on first use; with no host found yet, a search is
				// started and no channel is opened on this tap.
				if (audp == null) {
					audp = BssUdp.getBssUdp(AreaActivity.this);
				}
				if (audp.bshost == null) {
					audp.seachHost(AreaActivity.this);
				} else {

					// Channel ids on widgets start at 1 and array indexes at 0, so bmChannlID 3
					// selects index 2.
					audp.bshost.curChannlId = (byte) (mSec.bmChannlID - 1);
					audp.setAllClose(audp.bshost.ip, AreaActivity.this);
					// A missing or too short channel array leaves only the close-all command sent.
					if (audp.bshost.channlist == null
							|| audp.bshost.channlist.length <= audp.bshost.curChannlId) {

					} else {
						audp.openHost(audp.bshost.ip, AreaActivity.this);
						if (audp.bshost.channlist[audp.bshost.curChannlId] == null) {
							// A missing channel entry is filled with a new BsChannl so that its
							// src can be read for downMusic.
							audp.bshost.channlist[audp.bshost.curChannlId] = new BsChannl();
						}
						audp.downMusic(
								audp.bshost.ip,
								AreaActivity.this,
								(byte) audp.bshost.channlist[audp.bshost.curChannlId].src);
						Toast.makeText(
								AreaActivity.this,
								"打开背景音乐通道"
										+ mSec.bmChannlID
										+ "，已发送",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * 红外空调模式
	 */
	private class ModeOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int mid = v.getId();
			// Acts only for an IR air conditioner. In demo mode the toast shows and optirac then
			// returns without sending.
			if (mAC == null || !mAC.isIrac()) {
				return;
			}
			if (HoneyTag.demoShow) {
				String name = ((Button) v).getText().toString();
				Toast.makeText(AreaActivity.this, "你选择了模式:" + name,
						Toast.LENGTH_SHORT).show();
			}

			optirac(mid);
		}
	}

	private void loadModeData(int deviceId) {
		ArrayList<HoneyWidget> widgets = HoneyHost.getWidgets();
		// A null or empty widget list keeps the previous modes.
		if (widgets == null || widgets.isEmpty()) {
			return;
		}
		mModeData.clear();
		mModeAdapter.notifyDataSetChanged();
		int size = widgets.size();

		for (int i = 0; i < size; i++) {
			HoneyWidget widget = widgets.get(i);
			int type = widget.getType();

			switch (type) {
			case 3:
				int id = widget.getId();
				// Matches on widget id, so the current IR air conditioner widget itself, also type
				// 3 with this id, is included.
				if (id == deviceId) {
					mModeData.add(widget);
				}
				break;
			default:
				break;
			}
		}
	}

}
