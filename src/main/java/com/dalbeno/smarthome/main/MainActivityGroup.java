/*
 * Drives the main screen: a list of control tabs and a ViewAnimator showing the window of the
 * child activity for the chosen tab. Tabs live in two index-aligned lists, controls for rows and
 * intents for activities; a row click posts MSG_SWITCH_VIEW to mHandler, which starts the child
 * and rotates it into view. The sync button posts MSG_SYNC, which runs a demo sync or contacts
 * every host; once every host has answered with a verify result, a worker thread re-reads the
 * widgets and posts MSG_SYNC_DATA so the tabs are rebuilt on the main thread. Popups show skins
 * and energy use.
 */
package com.dalbeno.smarthome.main;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.activitys.AnFangActivity;
import com.dalbeno.smarthome.activitys.AreaActivity;
import com.dalbeno.smarthome.activitys.BsActivity;
import com.dalbeno.smarthome.activitys.ChangJingActivity;
import com.dalbeno.smarthome.activitys.ChuangLianActivity;
import com.dalbeno.smarthome.activitys.DengGuangActivity;
import com.dalbeno.smarthome.activitys.DiNuanActivity;
import com.dalbeno.smarthome.activitys.KaiGuanActivity;
import com.dalbeno.smarthome.activitys.KongTiaoActivity;
import com.dalbeno.smarthome.activitys.RegisterActivity;
import com.dalbeno.smarthome.activitys.SheZhiActivity;
import com.dalbeno.smarthome.activitys.ShiPinActivity;
import com.dalbeno.smarthome.activitys.YingYinActivity;
import com.dalbeno.smarthome.adapter.ControlAdapter;
import com.dalbeno.smarthome.adapter.SkinAdapter;
import com.dalbeno.smarthome.animation.Rotate3d;
import com.dalbeno.smarthome.beans.ControlBean;
import com.dalbeno.smarthome.beans.SkinBean;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyHostHandler;
import com.dalbeno.smarthome.data.HoneyLoginHandler;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.data.ScreenObserver;
import com.dalbeno.smarthome.data.ScreenObserver.ScreenStateListener;
import com.dalbeno.smarthome.data.backadio.BsScenaio;
import com.dalbeno.smarthome.itach.ItachDevice;
import com.dalbeno.smarthome.util.DataStorageUtils;
import com.dalbeno.smarthome.util.DialogUtils;
import com.dalbeno.smarthome.util.SmartHomeUtils;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Implements the row-click, handler, button-click and host callback interfaces itself, so the
 * list, mHandler, the buttons and the host replies all call back into this one instance.
 */
public class MainActivityGroup extends ActivityGroup implements OnItemClickListener, Callback,
															OnClickListener, HoneyLoginHandler,
															HoneyHostHandler{
	private ViewAnimator mViewAnimator;
	private LocalActivityManager mLocalActivityManager;
	private Handler mHandler;
	private ListView mListView;
	private View mViewGroup;
	/**
	 * Set in onCreate to the newest instance; public and static, so any class can read it.
	 */
	public static MainActivityGroup contex;
	private ControlAdapter mAdapter;
	/** 控制界面集合 **/
	private ArrayList<ControlBean> controls = new ArrayList<ControlBean>(5);
	/** 控制界面对应的Intent **/
	private ArrayList<Intent> intents = new ArrayList<Intent>(5);
	/** 最后的点击的列表项位置 **/
	private int lastPosition = -1;

	/**
	 * Message codes dispatched in handleMessage; MSG_SYNC_DATA is declared further down, next to
	 * the worker that sends it.
	 */
	private static final int MSG_SWITCH_VIEW = 0x1000;
	private static final int MSG_SYNC = 0x1001;

	private ProgressDialog mProgressDialog;
	private PopupWindow mSkinWindow;
	private PopupWindow mNengHaoWindow;
	private GridView skinGridView;
	private ArrayList<SkinBean> skins = new ArrayList<SkinBean>(10);
	private SkinAdapter mSkinAdapter = null;
	/**
	 * Position of the tab shown last, compared with the next one in startGroupActivity to pick the
	 * rotation direction; starts at 0.
	 */
	private int lastAnimationPosition = 0;

	private TextView tvKongTiao;
	private TextView tvYingYin;
	private TextView tvDengGuang;
	private TextView tvAnFang;
	private TextView tvDiNuan;
	private TextView tvChuangLian;
	private TextView tvKaiGuan;
	private TextView tvCurNengHao;
	/**
	 * Energy figures per category, formatted by changeNengHao into the energy popup; public and
	 * static, each starting at 0.
	 */
	public static int mNengHao_KongTiao = 0;
	public static int mNengHao_YingYin = 0;
	public static int mNengHao_DengGuang = 0;
	public static int mNengHao_AnFang = 0;
	public static int mNengHao_DiNuan = 0;
	public static int mNengHao_ChuangLian = 0;
	public static int mNengHao_KaiGuan = 0;
	public static int mNengHao_All = 0;
	private ScreenObserver mScreenObserver;
	/**
	 * Set by the sync button and cleared just before the worker sync thread starts, so a later
	 * qualifying login callback does not start it again.
	 */
	public static boolean onAuto=false;
	public static int autoindex;
	/**
	 * Empties both tab lists together so they stay index-aligned, and drops the selection, since
	 * an old lastPosition would point at a different row once tabs are added again.
	 */
	protected void clear() {
		controls.clear();
		intents.clear();
		// 清除选择项等变量设置
		lastPosition = -1;
		// 重新绘制列表数据
		mAdapter.notifyDataSetChanged();		
	}

	/**
	 * Wires up the tab list, restores the saved skin, builds both popups and starts host setup; it
	 * adds no tabs itself, so the list stays empty until a flushButton call fills it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.main2);	
		//设置虚拟机优先使用IPv4
		System.setProperty("java.net.preferIPv6Addresses", "false");  
		contex=this;
		// The handler is created on the main thread, so every message, including the one sent from
		// the worker thread, is handled in handleMessage on the main thread.
		mHandler = new Handler(this);
		
		

		mLocalActivityManager = getLocalActivityManager();
		mListView = (ListView) findViewById(R.id.lvControls);
		mAdapter = new ControlAdapter(this, controls);
		// 设置适配器
		mListView.setAdapter(mAdapter);
		
		// 添加item选择监听器
		mListView.setOnItemClickListener(this);
		// mViewAnimator holds one child per opened tab activity; mViewGroup is the view whose
		// background the skin picker replaces.
		mViewAnimator=(ViewAnimator)findViewById(R.id.layout_content2);
		mViewGroup=findViewById(R.id.bg_main);
		// The key "skindid" holds a drawable resource id as decimal text, written by
		// SkinOnClickListener; the empty default means no skin was chosen, and the layout's own
		// background stays.
		String skinid=DataStorageUtils.getString(this, "config",
				"skindid", "");
		if(!skinid.equals("")){
			mViewGroup.setBackgroundResource(Integer.parseInt(skinid));
		}
		
		// One spinner dialog is shared by the whole sync flow and is closed by whichever path ends
		// it.
		mProgressDialog = DialogUtils.createProgressDialog(this,
				ProgressDialog.STYLE_SPINNER,
				R.string.msg_txt_send, true);
		initSkin();

		Resources resources = getResources();

		Drawable bg = resources.getDrawable(R.drawable.pi_fu_mian_ban2);

		LayoutInflater mInflater = LayoutInflater.from(this);
		OnClickListener mListener = new SkinOnClickListener();
		mSkinAdapter = new SkinAdapter(this, skins, mListener);
		// The grid inflated here is the whole content of the skin popup; SkinAdapter gets the
		// shared skins list and the listener that applies a choice.
		skinGridView = (GridView) mInflater.inflate(R.layout.huanfu, null);
		skinGridView.setAdapter(mSkinAdapter);

		int skinWidth = resources
				.getDimensionPixelSize(R.dimen.popupwindow_skin_width);
		// The width given here is replaced by the animator width minus 10 each time the skin
		// button opens the popup.
		mSkinWindow = new PopupWindow(skinGridView, skinWidth,
				LayoutParams.WRAP_CONTENT);
		mSkinWindow.setBackgroundDrawable(bg);
		mSkinWindow.setAnimationStyle(R.style.popup_skin);
		// A background drawable together with outside-touchable and focusable lets a tap outside
		// the popup close it.
		mSkinWindow.setOutsideTouchable(true);
		mSkinWindow.setFocusable(true);

		// This layout supplies the eight text views that changeNengHao fills.
		View mView = mInflater.inflate(R.layout.nenghao_dialog, null);

		tvKongTiao = (TextView) mView.findViewById(R.id.tvKongTiao);
		tvYingYin = (TextView) mView.findViewById(R.id.tvYingYin);
		tvDengGuang = (TextView) mView.findViewById(R.id.tvDengGuang);
		tvAnFang = (TextView) mView.findViewById(R.id.tvAnFang);
		tvDiNuan = (TextView) mView.findViewById(R.id.tvDiNuan);
		tvChuangLian = (TextView) mView.findViewById(R.id.tvChuangLian);
		tvKaiGuan = (TextView) mView.findViewById(R.id.tvKaiGuan);
		tvCurNengHao = (TextView) mView.findViewById(R.id.tvcurlab);
		int nengHaoHeight = resources
				.getDimensionPixelSize(R.dimen.popupwindow_nenghao_height);
		// Height is fixed from a dimension; the width is set to half the animator width each time
		// btnNengHao opens the popup.
		mNengHaoWindow = new PopupWindow(mView, LayoutParams.WRAP_CONTENT,
				nengHaoHeight);

		bg = resources.getDrawable(R.drawable.nenghao_popupwindow_bg);
		mNengHaoWindow.setBackgroundDrawable(bg);
		mNengHaoWindow.setAnimationStyle(R.style.popup);
		mNengHaoWindow.setOutsideTouchable(true);
		mNengHaoWindow.setFocusable(true);
		
		// The accreditation result goes into HoneyTag.isActive, which handleMessage reads to
		// choose between the demo sync and contacting hosts.
		boolean isAccredit = SmartHomeUtils.checkAccredit(this);
		HoneyTag.isActive = isAccredit;
		HoneyHost.init(getApplicationContext());
		ItachDevice.context = getApplicationContext();
		mScreenObserver=new ScreenObserver(this);
		// Screen events run the two private handlers below; the observer is stopped again in
		// onDestroy.
		mScreenObserver.requestScreenStateUpdate(new ScreenStateListener() {

			@Override
			public void onScreenOn() {
				doSomethingOnScreenOn();
			}

			@Override
			public void onScreenOff() {
				doSomethingOnScreenOff();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mScreenObserver.stopScreenStateUpdate();
	}
	
	/**
	 * When the screen turns on, clears HoneyHost.isLock and sends askForLight with "1" to each
	 * host, with this activity as the reply handler.
	 */
	private void doSomethingOnScreenOn() {
		Log.i("grop", "Screen is on");
		HoneyHost.isLock=false;
		Enumeration<HoneyHost> hosts1 = HoneyHost.getHosts();
		while(hosts1.hasMoreElements()){
			HoneyHost host = hosts1.nextElement();
			host.askForLight("1", this);
		}
	}
	/**
	 * Screen off only sets HoneyHost.isLock; no host is contacted.
	 */
	private void doSomethingOnScreenOff() {
		Log.i("grop", "Screen is off");
		HoneyHost.isLock=true;
	}
	/**
	 * 添加控制界面
	 * 
	 * @param mIntent
	 */
	protected void addTab(int imgRid, int nameRid, int discRid, Intent mIntent) {
		// Appends to both lists at once, keeping controls and intents index-aligned; a null intent
		// adds nothing. The row is not drawn until commit or another notifyDataSetChanged call.
		if (mIntent != null) {
			String name = getString(nameRid);
			String desc=getString(discRid);
			ControlBean bean = new ControlBean();
			bean.setName(name);
			bean.setDesc(desc);
			bean.setImg(imgRid);
			intents.add(mIntent);
			controls.add(bean);
		}
	}

	/**
	 * 添加控制界面
	 * 
	 * @param mIntent
	 */
	protected void addTab(int imgRid, String name, String desc,Intent mIntent) {
		// Same as the resource-id overload but takes ready strings; it also skips a null intent.
		if (mIntent != null) {
			ControlBean bean = new ControlBean();
			bean.setImg(imgRid);
			bean.setName(name);//对象名称
			bean.setDesc(desc);//描述
			intents.add(mIntent);
			controls.add(bean);
		}
	}

	/**
	 * Inserts at position in both lists; position must be from 0 to size, or ArrayList throws
	 * IndexOutOfBoundsException. Unlike the other overloads, this one inserts even a null intent.
	 */
	protected void insertTab(int imgRid, String name, String desc,Intent mIntent, int position) {
		ControlBean bean = new ControlBean();
		bean.setImg(imgRid);
		bean.setName(name);
		bean.setDesc(desc);
		controls.add(position, bean);
		intents.add(position, mIntent);
	}

	/**
	 * Resource-id form of insertTab; a null intent inserts nothing.
	 */
	protected void insertTab(int imgRid, int nameRid, int discRid,Intent intent, int position) {
		if (intent != null) {
			String name = getString(nameRid);
			String desc=getString(discRid);
			ControlBean bean = new ControlBean();
			bean.setName(name);
			bean.setDesc(desc);
			bean.setImg(imgRid);
			controls.add(position, bean);
			intents.add(position, intent);
		}
	}
	/**
	 * 删除控制界面
	 */
	protected void removeTab(int position) {
		// Removes the same index from both lists and shifts lastPosition: with lastPosition 3,
		// removing 1 makes it 2, removing 3 makes it -1 and removing 5 leaves it 3. Call commit to
		// redraw.
		controls.remove(position);
		intents.remove(position);
		// 重新设置最后点击的列表项位置
		if (position < lastPosition) {
			lastPosition--;
		} else if (position == lastPosition) {
			lastPosition = -1;
		}
	}
	/**
	 * 获取控制界面对应的位置
	 * @param name
	 * @return
	 */
	protected int indexOf(String name) {
		// Returns the first row whose name equals name, or -1; name must not be null because
		// equals is called on it, and with repeated names only the first match is found.
		int size = controls.size();
		for (int i = 0; i < size; i++) {
			ControlBean item = controls.get(i);
			String nameStr = item.getName();
			if (name.equals(nameStr)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 获取控制界面数量
	 * @return
	 */
	protected int getCount() {
		// Counts rows in controls, which matches intents because every add, insert, remove and
		// clear here changes both lists.
		return controls.size();
	}

	/**
	 * 通知数据列表更新显示
	 * 
	 */
	protected void commit() {
		// Tab edits through addTab, insertTab and removeTab do not redraw the list; this call
		// does.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 当前控制界面设置
	 * 
	 * @param position
	 */
	protected void setCuttent(int position) {
		// Unchecks the target row first so that the simulated click seen by onItemClick finds it
		// unchecked and marks it checked; nothing happens when it is already the last clicked row.
		if (position != lastPosition) {
			ControlBean description = controls.get(position);
			description.setChecked(false);
			View mView = mListView.getChildAt(position);
			mListView.performItemClick(mView, position, position);
		}
	}

	/**
	 * The tab name is passed as the LocalActivityManager id. The child's decor view is added to
	 * the animator the first time and only redisplayed afterwards.
	 */
	private void startGroupActivity(String name, int position) {
		Intent intent = intents.get(position);
		View mView = mLocalActivityManager.startActivity(name, intent)
				.getDecorView();
		mView.bringToFront();
		WindowManager winMgr = getWindowManager();

		Display display = winMgr.getDefaultDisplay();
		int screenWidth = display.getWidth();

		// Integer division happens before the float conversion: an 800 pixel wide display gives
		// 266, not 266.67.
		float mCenterX = screenWidth / 3;
		Animation inAnimation, outAnimation;
		// Moving to a higher position uses one pair of angles, moving to the same or a lower one
		// the mirrored pair, so the rotation direction follows the direction of travel through the
		// list.
		if (lastAnimationPosition < position) {
			inAnimation = new Rotate3d(0, -90, 0, 0, mCenterX, 0.0f);
			outAnimation = new Rotate3d(90, 0, 0, 0, mCenterX, 0.0f);
		} else {
			inAnimation = new Rotate3d(0, 90, 0, 0, mCenterX, 0.0f);
			outAnimation = new Rotate3d(-90, 0, 0, 0, mCenterX, 0.0f);
		}
		lastAnimationPosition = position;
		inAnimation.setFillAfter(true);
		inAnimation.setDuration(600L);
		outAnimation.setFillAfter(true);
		outAnimation.setDuration(600L);

		// The variable named outAnimation is installed as the in animation and inAnimation as the
		// out animation, so the old page turns away with the first Rotate3d built above and the
		// new page turns in with the second.
		mViewAnimator.setInAnimation(outAnimation);
		mViewAnimator.setOutAnimation(inAnimation);

		// Returning true for down and up consumes those touches when no child view has taken them,
		// so they stop at this page; moves and other actions return false.
		mView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				boolean mFlip = false;
				switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					mFlip = true;
					break;
				default:
					break;
				}
				return mFlip;
			}
		});

		// indexOfChild tells whether this decor view is already a child: a new one is appended at
		// the end and shown, an existing one is shown in place.
		int index = mViewAnimator.indexOfChild(mView);
		if (index == -1) {
			int childCount = mViewAnimator.getChildCount();
			mViewAnimator.addView(mView, childCount);
			mViewAnimator.setDisplayedChild(childCount);
		} else {
			mViewAnimator.setDisplayedChild(index);
		}
	}
	
	/**
	 * hasIrdev, hasWizone and hasZone start as true, so the YingYin and AnFang tabs always appear.
	 * hasAite turns on every tab flag except hasIrac and hasFasescenario. The tab order is fixed,
	 * the area, music and settings tabs are always added, and the video tab when hasMonitor is
	 * stored (not in demo). A null widget list leaves only these default tabs.
	 */
	private void flushButton() {
		boolean hasLight = false;
		boolean hasAc485 = false;
		boolean hasIrac = false;
		boolean hasIrdev = true;
		boolean hasCurtain = false;
		boolean hasUfh = false;
		boolean hasRelay = false;
		boolean hasWizone = true;
		boolean hasZone = true;
		boolean hasScenario = false;
		boolean hasFasescenario = false;
		
		if(HoneyTag.hasAite){
			hasLight=true;
			hasAc485=true;
			hasIrdev=true;
			hasCurtain=true;
			hasUfh=true;
			hasRelay=true;
			hasWizone=true;
			hasZone=true;
			hasScenario=true;
		}
		
		// A null widget list skips the scan. Each widget type sets one flag, several types share a
		// tab (1 and 14 for light, 4 and 15 for curtain), and unlisted types are ignored.
		ArrayList<HoneyWidget> hw = HoneyHost.getWidgets();
		if (hw != null) {
			for (int i = 0; i < hw.size(); i++) {
				switch (hw.get(i).getType()) {
				// 灯光(亮度)
				case 1:
				case 14:
					hasLight = true;
					break;
				// AC485
				case 2:
					hasAc485 = true;
					break;
				// 红外(空调)
				case 3:
					hasIrac = true;
					break;
				// 窗帘
				case 4:
				case 15:
					hasCurtain = true;
					break;
				// 地暖
				case 5:
					hasUfh = true;
					break;
				// 开关
				case 6:
					hasRelay = true;
					break;
				// 节点安防
				case 7:
					hasWizone = true;
					break;
				// 外置安防
				case 8:
					hasZone = true;
					break;
				// 普通情景
				case 9:
					hasScenario = true;
					break;
				// HFSP情景
				case 10:
					hasFasescenario = true;
					break;
				case 13:
					hasIrdev = true;
					break;
				default:
					break;
				}
			}

		}
		boolean hasMonitor = false;
		if (!HoneyTag.demoShow) {
			hasMonitor = DataStorageUtils.getBoolean(this,
					"config", "hasMonitor", false);
		}
		// clear runs before the adds so rows from an earlier build do not stay and lastPosition is
		// reset. Example: widgets of types 1 and 5, without hasAite and without the monitor
		// setting, give Area, DengGuang, YingYin, DiNuan, AnFang, Bs and SheZhi, seven rows.
		clear();
		if (hasScenario || hasFasescenario) {
			// 情景控制
			Intent intent = new Intent(this, ChangJingActivity.class);
			addTab(R.drawable.chang_jing, R.string.control_changjing,R.string.control_changjing_desc, intent);
		}
		// 区域控制
		Intent intent = new Intent(this, AreaActivity.class);
		addTab(R.drawable.qu_yu_kong_zhi, R.string.control_area,R.string.control_area_desc, intent);
		if (hasLight) {
			Intent intent1 = new Intent(this, DengGuangActivity.class);
			addTab(R.drawable.deng_guang, R.string.control_dengguang,R.string.control_dengguang_desc, intent1);
		}
		if (hasAc485 || hasIrac) {
			Intent intent1 = new Intent(this, KongTiaoActivity.class);
			addTab(R.drawable.kong_tiao, R.string.control_kongtiao,R.string.control_kongtiao_desc, intent1);
		}
		if (hasIrdev) {
			Intent intent1 = new Intent(this, YingYinActivity.class);
			addTab(R.drawable.ying_yin, R.string.control_yingyin,R.string.control_yingyin_desc, intent1);
		}
		if (hasCurtain) {
			Intent intent1 = new Intent(this, ChuangLianActivity.class);
			addTab(R.drawable.chuang_lian, R.string.control_chuanglian,R.string.control_chuanglian_desc, intent1);
		}
		if (hasUfh) {
			Intent intent1 = new Intent(this, DiNuanActivity.class);
			addTab(R.drawable.di_nuan, R.string.control_dinuan,R.string.control_dinuan_desc, intent1);

		}
		if (hasRelay) {
			Intent intent1 = new Intent(this, KaiGuanActivity.class);
			addTab(R.drawable.kai_guan, R.string.control_kaiguan,R.string.control_kaiguan_desc, intent1);
		}
		if (hasWizone || hasZone) {
			Intent intent1 = new Intent(this, AnFangActivity.class);
			addTab(R.drawable.an_fang, R.string.control_anfang,R.string.control_anfang_desc, intent1);
		}

		if (hasMonitor) {
			Intent intent1 = new Intent(this, ShiPinActivity.class);
			addTab(R.drawable.jian_kong, R.string.control_shipin,R.string.control_shipin_desc, intent1);
		}
		Intent intent2 = new Intent(this, BsActivity.class);
		addTab(R.drawable.bei_jing_yin_yue, R.string.control_backmusic,R.string.control_backmusic_desc, intent2);
		Intent intent3 = new Intent(this, SheZhiActivity.class);
		addTab(R.drawable.xi_tong, R.string.control_shezhi,R.string.control_shezhi_desc, intent3);
		commit();
		HoneyTag.flushData();
	}
	
	/**
	 * Builds the same tabs as flushButton() but from the list passed in rather than from
	 * HoneyHost.getWidgets(); hw must not be null because its size is read without a check.
	 */
	private void flushButton(ArrayList<HoneyWidget> hw) {
		boolean hasLight = false;
		boolean hasAc485 = false;
		boolean hasIrac = false;
		boolean hasIrdev = true;
		boolean hasCurtain = false;
		boolean hasUfh = false;
		boolean hasRelay = false;
		boolean hasWizone = true;
		boolean hasZone = true;
		boolean hasScenario = false;
		boolean hasFasescenario = false;
		
		if(HoneyTag.hasAite){
			hasLight=true;
			hasAc485=true;
			hasIrdev=true;
			hasCurtain=true;
			hasUfh=true;
			hasRelay=true;
			hasWizone=true;
			hasZone=true;
			hasScenario=true;
		}
		
		for (int i = 0; i < hw.size(); i++) {
			switch (hw.get(i).getType()) {
			// 灯光(亮度)
			case 1:
			case 14:
				hasLight = true;
				break;
			// AC485
			case 2:
				hasAc485 = true;
				break;
			// 红外(空调)
			case 3:
				hasIrac = true;
				break;
			// 窗帘
			case 4:
			case 15:
				hasCurtain = true;
				break;
			// 地暖
			case 5:
				hasUfh = true;
				break;
			// 开关
			case 6:
				hasRelay = true;
				break;
			// 节点安防
			case 7:
				hasWizone = true;
				break;
			// 外置安防
			case 8:
				hasZone = true;
				break;
			// 普通情景
			case 9:
				hasScenario = true;
				break;
			// HFSP情景
			case 10:
				hasFasescenario = true;
				break;
			case 13:
				hasIrdev = true;
				break;
			default:
				break;
			}
		}

		boolean hasMonitor = false;
		if (!HoneyTag.demoShow) {
			hasMonitor = DataStorageUtils.getBoolean(this,
					"config", "hasMonitor", false);
		}
		clear();
		if (hasScenario || hasFasescenario) {
			// 情景控制
			Intent intent = new Intent(this, ChangJingActivity.class);
			addTab(R.drawable.chang_jing, R.string.control_changjing,R.string.control_changjing_desc, intent);
		}
		// 区域控制
		Intent intent = new Intent(this, AreaActivity.class);
		addTab(R.drawable.qu_yu_kong_zhi, R.string.control_area,R.string.control_area_desc, intent);
		if (hasLight) {
			Intent intent1 = new Intent(this, DengGuangActivity.class);
			addTab(R.drawable.deng_guang, R.string.control_dengguang,R.string.control_dengguang_desc, intent1);
		}
		if (hasAc485 || hasIrac) {
			Intent intent1 = new Intent(this, KongTiaoActivity.class);
			addTab(R.drawable.kong_tiao, R.string.control_kongtiao,R.string.control_kongtiao_desc, intent1);
		}
		if (hasIrdev) {
			Intent intent1 = new Intent(this, YingYinActivity.class);
			addTab(R.drawable.ying_yin, R.string.control_yingyin,R.string.control_yingyin_desc, intent1);
		}
		if (hasCurtain) {
			Intent intent1 = new Intent(this, ChuangLianActivity.class);
			addTab(R.drawable.chuang_lian, R.string.control_chuanglian,R.string.control_chuanglian_desc, intent1);
		}
		if (hasUfh) {
			Intent intent1 = new Intent(this, DiNuanActivity.class);
			addTab(R.drawable.di_nuan, R.string.control_dinuan,R.string.control_dinuan_desc, intent1);

		}
		if (hasRelay) {
			Intent intent1 = new Intent(this, KaiGuanActivity.class);
			addTab(R.drawable.kai_guan, R.string.control_kaiguan,R.string.control_kaiguan_desc, intent1);
		}
		if (hasWizone || hasZone) {
			Intent intent1 = new Intent(this, AnFangActivity.class);
			addTab(R.drawable.an_fang, R.string.control_anfang,R.string.control_anfang_desc, intent1);
		}

		if (hasMonitor) {
			Intent intent1 = new Intent(this, ShiPinActivity.class);
			addTab(R.drawable.jian_kong, R.string.control_shipin,R.string.control_shipin_desc, intent1);
		}
		Intent intent2 = new Intent(this, BsActivity.class);
		addTab(R.drawable.bei_jing_yin_yue, R.string.control_backmusic,R.string.control_backmusic_desc, intent2);
		Intent intent3 = new Intent(this, SheZhiActivity.class);
		addTab(R.drawable.xi_tong, R.string.control_shezhi,R.string.control_shezhi_desc, intent3);
		commit();
		HoneyTag.flushData();
	}
	/**
	 * Without accreditation and with no widgets loaded, RegisterActivity.initDemo runs before the
	 * tabs are rebuilt; the progress dialog is then closed whether or not it is showing.
	 */
	private void demoSync() {
		ArrayList<HoneyWidget> hw=HoneyHost.getWidgets();
		if(!HoneyTag.isActive&&hw==null){
			RegisterActivity.initDemo();
		}
		flushButton();
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Rebuilds everything on the calling thread: stored "data" is reset to "[]", each host's
	 * widgets are parsed and merged, and the merged list both replaces HoneyHost's widgets and
	 * drives flushButton. It updates the list adapter, so it has to run on the main thread.
	 */
	public void sync() {
		DataStorageUtils.saveString(this, "config",
				"data", "[]");
		ArrayList<HoneyWidget> hw = new ArrayList<HoneyWidget>();
		Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
		while (hosts.hasMoreElements()) {
			HoneyHost host = hosts.nextElement();
			// A host that yields null contributes nothing; the others are concatenated in host
			// order.
			ArrayList<HoneyWidget> hws = HoneyHost.parseHoneyData(getApplicationContext(), host);
			if (hws != null) {
				hw.addAll(hws);
			}
		}
		HoneyHost.setWidgets(hw);
		flushButton(hw);
		ItachDevice.readDeviceList();
		// The background music device list is read only when checkHasBM reports true.
		HoneyTag.hasbm = SmartHomeUtils.checkHasBM(this);
		if (HoneyTag.hasbm) {
			BsScenaio.readDeviceList(this);
		}
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * result is never changed, so this always returns false to the Handler.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean result = false;
		int what = msg.what;
		switch (what) {
		case MSG_SWITCH_VIEW:
			int position = msg.arg1;
			String name = (String) msg.obj;
			startGroupActivity(name, position);
			break;
		case MSG_SYNC:
			// Without accreditation the demo sync always runs; with it, a pending
			// HoneyTag.demoSync flag is consumed once to run the demo sync, and otherwise hosts
			// are contacted.
			if (!HoneyTag.isActive) {
				demoSync();
			}else if (HoneyTag.demoSync) {
				HoneyTag.demoSync = false;
				demoSync();
			} 
			else {
				autoLoginAndSync();
			}
			break;
		// Sent by syncRunnable's worker thread; the tab rebuild and both dialogs run here because
		// they touch views.
		case MSG_SYNC_DATA:
			flushButton();
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
			// The positive button's listener is empty, so the button only closes the dialog.
			new AlertDialog.Builder(MainActivityGroup.this).setTitle("提示")
					.setMessage("同步数据成功")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							}).show();
			break;
		}
		return result;
	}

	/**
	 * Number of hosts that have answered with a verify result in the current sync; reset to 0 in
	 * autoLoginAndSync and compared with HoneyHost.getHostSize in both callbacks.
	 */
	int hostindex=0;

	/**
	 * Initialises HoneyHost if it has no host enumeration yet, clears HoneyTag.login and resets
	 * the count, then schedules each host's UDP setup with this activity as the callback target.
	 * With no hosts it only closes the dialog, so syncRunnable is not started.
	 */
	private void autoLoginAndSync() {
		Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
		if (hosts == null) {
			HoneyHost.init(this);
			hosts = HoneyHost.getHosts();
		}
		hostindex=0;
		HoneyTag.login = false;
		if (hosts == null || !hosts.hasMoreElements()) {
			mProgressDialog.dismiss();
			return;
		}
		long delay = 0L;
		while (hosts.hasMoreElements()) {
			final HoneyHost host = hosts.nextElement();
			Log.i("changjing", "login" + host.getHost());
			// Hosts are started one second apart through the handler, for example at 0 s,
			// 1 s and 2 s for three hosts.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					host.closeUdp();
					host.initUpd(MainActivityGroup.this);
				}
			}, delay);
			delay += 1000L;
		}
	}


	/**
	 * A final int field set from a constant expression, so it can serve as a case label in
	 * handleMessage even though it is not static.
	 */
	private final int MSG_SYNC_DATA = 0x0333;
	/**
	 * Runs on its own thread started from onReturnData and makes no view calls itself. Unlike
	 * sync, it does not call flushButton; MSG_SYNC_DATA leads to the no-argument flushButton,
	 * which reads back the list stored here through setWidgets.
	 */
	private Runnable syncRunnable = new Runnable() {
		@Override
		public void run() {
			SharedPreferences configreferences = MainActivityGroup.this.getSharedPreferences("config",Context.MODE_PRIVATE);
			SharedPreferences.Editor configeditor = configreferences.edit();
			configeditor.putString("data", "[]");
			// commit writes synchronously, so the reset "data" value is stored before the hosts
			// are parsed.
			configeditor.commit();
			ArrayList<HoneyWidget> hw = new ArrayList<HoneyWidget>();
			Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
			while (hosts.hasMoreElements()) {
				HoneyHost host = hosts.nextElement();
				ArrayList<HoneyWidget> hws = HoneyHost.parseHoneyData(MainActivityGroup.this.getApplicationContext(), host);
				if (hws != null) {
					hw.addAll(hws);
				}
			}
			for (HoneyWidget hww : hw) {
				Log.i("tongbu", "hw" + hww.getName() + "host"
						+ hww.getHwhost());
			}
			HoneyHost.setWidgets(hw);
			ItachDevice.readDeviceList();
			HoneyTag.hasbm = SmartHomeUtils.checkHasBM(MainActivityGroup.this);
			if (HoneyTag.hasbm) {
				BsScenaio.readDeviceList(MainActivityGroup.this);
			}
			mHandler.sendEmptyMessage(MSG_SYNC_DATA);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Clicks on the row recorded in lastPosition are ignored. Otherwise an unchecked row
		// becomes the checked one and the previous one is unchecked: with lastPosition 2, clicking
		// 4 leaves only 4 checked and sets lastPosition to 4. A row that was already checked is
		// unchecked instead, and lastPosition stays.
		if (lastPosition != position) {
			ControlBean bean = controls.get(position);
			boolean checked = bean.isChecked();
			if (!checked) {
				bean.setChecked(true);
				if (lastPosition != -1) {
					ControlBean temp = controls.get(lastPosition);
					temp.setChecked(false);
				}
				lastPosition = position;
			} else {
				bean.setChecked(false);
			}
			mAdapter.notifyDataSetChanged();
			String name = bean.getName();
			// The switch goes through mHandler as MSG_SWITCH_VIEW, carrying the row name as the
			// activity id in obj and the position in arg1.
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_SWITCH_VIEW;
			msg.obj = name;
			msg.arg1 = position;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnHome:
			// Both scenario buttons check the application's networkState first; with a network,
			// btnHome sends scenario "2" and btnGoout sends "1" to every host.
			boolean state=((SmartHomeApplication) getApplication()).networkState;
			if (!state) {
				DialogUtils.showNetWorkSettingDialog(this, "网络设置提示",
						"网络连接不可用,是否进行设置?");
			} else {
				Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
				while (hosts.hasMoreElements()) {
					HoneyHost host = hosts.nextElement();
					host.scenario("2",this);
				}
			}
			break;
		case R.id.btnGoout:
			boolean state2=((SmartHomeApplication) getApplication()).networkState;
			if (!state2) {
				DialogUtils.showNetWorkSettingDialog(this, "网络设置提示",
						"网络连接不可用,是否进行设置?");
			} else {
				Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
				while (hosts.hasMoreElements()) {
					HoneyHost host = hosts.nextElement();
					host.scenario("1",this);
				}
			}
			break;
		// Shows the spinner, arms onAuto and resets autoindex, then posts MSG_SYNC after 500 ms.
		case R.id.btnSync:
			boolean networkState = ((SmartHomeApplication) getApplication()).networkState;
			String message = getString(R.string.msg_txt_sync_devices);
			mProgressDialog.setMessage(message);
			mProgressDialog.show();
			onAuto=true;
			autoindex=0;
			mHandler.sendEmptyMessageDelayed(MSG_SYNC, 500L);
			break;
		case R.id.btnNengHao:
			// The popup width is half the animator width, so 1000 pixels gives 500; the texts are
			// refreshed just before showing, so the popup reflects the current counters.
			int w = mViewAnimator.getWidth();
			w >>= 1;
			if (mNengHaoWindow != null && !mNengHaoWindow.isShowing()) {
				changeNengHao();
				mNengHaoWindow.setWidth(w);
				mNengHaoWindow
						.showAtLocation(mViewAnimator, Gravity.TOP | Gravity.RIGHT, 50,
								100);
			}
			break;
		case R.id.btnHuanFu:
			// The skin popup is sized to the animator width minus 10, so 1000 pixels gives 990,
			// and is pinned at the bottom left.
			int width = mViewAnimator.getWidth();
			if (mSkinWindow != null && !mSkinWindow.isShowing()) {
				mSkinWindow.setWidth(width-10);
				mSkinWindow
						.showAtLocation(mViewAnimator, Gravity.BOTTOM|Gravity.LEFT, 20,
								45);
			}
			break;
		case R.id.btnOk:
			mNengHaoWindow.dismiss();
			break;
		}
	}
	/**
	 * Reads the clicked view's tag as an Integer index into skins; a view without a tag is ignored
	 * and leaves the popup open. Entries with isDefine set close the popup without changing the
	 * background; otherwise the id is applied and saved as text under "skindid", which onCreate
	 * parses on the next start.
	 */
	private class SkinOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag != null) {
				int position = (Integer) tag;
				SkinBean skin = skins.get(position);
				if (!skin.isDefine) {
					mViewGroup.setBackgroundResource(skin.skinId);
					DataStorageUtils.saveString(MainActivityGroup.this,
							"config",
							"skindid",
							String.valueOf(skin.skinId));
				}
				mSkinWindow.dismiss();
			}
		}
	}
	@Override
	public void onReturnData(String result) {
		// "verify" must appear after the first character to count; each such reply closes the
		// dialog and adds one host. When the count reaches the host count during a sync, onAuto is
		// cleared and syncRunnable starts at one below normal priority; with three hosts, the
		// third verify reply starts it.
		if (result.indexOf("verify") > 0) {
			mProgressDialog.dismiss();
			hostindex++;
			if (hostindex >= HoneyHost.getHostSize()&&onAuto) {
				onAuto=false;
				Thread thread = new Thread(syncRunnable);
				thread.setPriority(Thread.NORM_PRIORITY - 1);
				thread.start();
			}
		}
	}
	
	@Override
	public void onReturnData(boolean result) {
		// A true result starts syncRunnable under the same condition but does not add to
		// hostindex; a false one closes the dialog and shows a login timeout toast.
		if(result){
			if (hostindex >= HoneyHost.getHostSize()&&onAuto) {
				onAuto=false;
				Thread thread = new Thread(syncRunnable);
				thread.setPriority(Thread.NORM_PRIORITY - 1);
				thread.start();
			}
		}
		else{
			mProgressDialog.dismiss();
			Toast.makeText(this, "登录超时", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Adds ten skins in order, so a position read by SkinOnClickListener from a view tag indexes
	 * this order.
	 */
	private void initSkin() {
		SkinBean skin = new SkinBean();
		skin.skinId = R.drawable.skin_1;
		skin.thumbID = R.drawable.skin_thumb_1;
		skins.add(skin);

		skin = new SkinBean();
		skin.skinId = R.drawable.skin_2;
		skin.thumbID = R.drawable.skin_thumb_2;
		skins.add(skin);

		skin = new SkinBean();
		skin.skinId = R.drawable.skin_3;
		skin.thumbID = R.drawable.skin_thumb_3;
		skins.add(skin);

		skin = new SkinBean();
		skin.skinId = R.drawable.skin_4;
		skin.thumbID = R.drawable.skin_thumb_4;
		skins.add(skin);

		skin = new SkinBean();
		skin.skinId = R.drawable.skin_5;
		skin.thumbID = R.drawable.skin_thumb_5;
		skins.add(skin);

		skin = new SkinBean();
		skin.skinId = R.drawable.skin_6;
		skin.thumbID = R.drawable.skin_thumb_6;
		skins.add(skin);

		skin = new SkinBean();
		skin.skinId = R.drawable.skin_7;
		skin.thumbID = R.drawable.skin_thumb_7;
		skins.add(skin);

		skin = new SkinBean();
		skin.skinId = R.drawable.skin_8;
		skin.thumbID = R.drawable.skin_thumb_8;
		skins.add(skin);

		skin = new SkinBean();
		skin.skinId = R.drawable.skin_9;
		skin.thumbID = R.drawable.skin_thumb_9;
		skins.add(skin);

		skin = new SkinBean();
		skin.skinId = R.drawable.skin_10;
		skin.thumbID = R.drawable.skin_thumb_10;
		skins.add(skin);
	}
	
	protected void changeNengHao(){
		// Label, then the number, then the unit 瓦: "灯光" with 60 gives 灯光60瓦.
		String format="%1$s%2$d瓦";
				
		tvAnFang.setText(String.format(format,"安防", mNengHao_AnFang));
		tvChuangLian.setText(String.format(format,"窗帘", mNengHao_ChuangLian));
		tvDengGuang.setText(String.format(format, "灯光",mNengHao_DengGuang));
		tvDiNuan.setText(String.format(format, "地暖",mNengHao_DiNuan));
		tvKaiGuan.setText(String.format(format, "开关",mNengHao_KaiGuan));
		tvKongTiao.setText(String.format(format, "空调",mNengHao_KongTiao));
		tvYingYin.setText(String.format(format, "影音",mNengHao_YingYin));
		
		
		// The total comes from countOpenEnergy over the current widget list, not from adding the
		// per-category fields above.
		int all=HoneyWidget.countOpenEnergy(HoneyHost.getWidgets());
		tvCurNengHao.setText(String.format(format, "当前能耗:",all));
	}
}
