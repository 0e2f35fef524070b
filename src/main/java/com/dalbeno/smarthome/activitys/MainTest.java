/*
 * Builds the main tab screen, choosing which control tabs to show from the stored device widgets'
 * type codes, and keeps the tab bar in step with broadcasts. onCreate reads the Aite flag before
 * init() because init reads HoneyTag.hasAite to force extra tabs on; when the flag is set it then
 * logs into the Aite server. A receiver, registered in onResume and dropped in onPause, inserts or
 * removes the video tab, switches the energy panel, and records Wi-Fi connectivity on the
 * application object. The back key cancels the UDP timer, finishes the activity and ends the
 * process.
 */
package com.dalbeno.smarthome.activitys;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.aite.AiteNet;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.data.backadio.BssUdp;
import com.dalbeno.smarthome.main.MainActivityGroup;
import com.dalbeno.smarthome.main.SmartHomeApplication;
import com.dalbeno.smarthome.util.DataStorageUtils;

import java.util.ArrayList;

public class MainTest extends MainActivityGroup {
	/** 控制Tab按钮显示的广播 */
	public static final String ACTION_TAB_CONTROL = "ACTION_TAB_CONTROL";
	/** 能耗面板刷新广播 */
	public static final String ACTION_NENGHAO_CHANGE = "ACTION_NENGHAO_CHANGE";
	/**
	 * Non-null only between onResume and onPause; the null checks on both sides keep a second
	 * register or unregister from happening.
	 */
	private ContorlBroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before init(), since init reads HoneyTag.hasAite to decide which tabs are
		// forced on.
		HoneyTag.hasAite = DataStorageUtils.getBoolean(this,
				"config", "aitehas",
				false);
		init();
		if (HoneyTag.hasAite) {
			AiteNet.getAiteNet(this);
			AiteNet.aitenet.loginServer();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mReceiver == null) {
			mReceiver = new ContorlBroadcastReceiver();
			IntentFilter filter = new IntentFilter(ACTION_TAB_CONTROL);
			filter.addAction(ACTION_NENGHAO_CHANGE);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mReceiver, filter);
		}
	}

	/**
	 * 广播接收器
	 * 
	 */
	private class ContorlBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_TAB_CONTROL)) {
				boolean showMonitor = intent.getBooleanExtra("showMonitor",
						false);
				String title = getString(R.string.control_shipin);
				// The video tab is found by its localized title; -1 means it is not in the tab
				// bar.
				int index = indexOf(title);
				// The tab is inserted at count - 1, just before the last tab; with 6 tabs it goes
				// to position 5 and the old last tab moves to 6, which setCuttent(count) then
				// selects.
				if (showMonitor && index == -1) {
					int count = getCount();
					int position = count - 1;
					// 插入视频监控Tab
					Intent mIntent = new Intent();
					mIntent.setClass(MainTest.this, ShiPinActivity.class);
					insertTab(R.drawable.jian_kong,
							R.string.control_shipin,
							R.string.control_shipin_desc, mIntent, position);
					setCuttent(count);
					commit();
				}
				// After removal the new last tab, index count - 1, is selected.
				if (!showMonitor && index != -1) {
					removeTab(index);
					int count = getCount();
					setCuttent(count - 1);
					commit();
				}
			} else if (action.equals(ACTION_NENGHAO_CHANGE)) {
				// 切换能耗面板
				changeNengHao();
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// 监听手机网络变化
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				// Only the Wi-Fi network counts; getNetworkInfo may return null, and then netState
				// is false, as it is for any state other than CONNECTED.
				NetworkInfo networkInfo = connManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				State wifi_state = networkInfo != null ? networkInfo.getState() : null;
				boolean netState = wifi_state != null
						&& State.CONNECTED == wifi_state;

				System.out.println("--------onReceive------>>" + netState);
				SmartHomeApplication application = (SmartHomeApplication) getApplication();
				// optMusic in YingYinAudioActivity reads this flag and shows a network settings
				// dialog instead of sending when it is false.
				application.networkState = netState;
			}
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Builds the tab list from scratch after clear(); changes take effect only after commit(),
		// which this class calls after every batch of tab edits.
		HoneyTag.flushData();
		ArrayList<HoneyWidget> hw = HoneyWidget.fetchAllByShared( this);
		// 读取是否显示摄像头的配置
		boolean hasMonitor = false;
		if (!HoneyTag.demoShow) {
			hasMonitor = DataStorageUtils
					.getBoolean(this,
							"config",
							"hasMonitor", false);
		}
		// With stored widgets the tabs are filtered by widget type; with none, every tab is shown.
		if (hw.size() > 0) {
			HoneyHost.setWidgets(hw);
			boolean showDengGuang = false;
			boolean showKongTiao = false;
			boolean showKongTiaoN = false;
			// showYingYin, showWiZone and showAnFang start true, so the YingYinActivity and
			// AnFangActivity tabs appear even when no widget of types 13, 7 or 8 exists.
			boolean showYingYin = true;
			boolean showChuangLian = false;
			boolean showDiNuan = false;
			boolean showKaiGuan = false;
			boolean showWiZone = true;
			boolean showAnFang = true;
			boolean showChangJingscenario = false;
			boolean showChangJingfasescenario = false;

			// The Aite flag forces every flag on except showKongTiaoN and
			// showChangJingfasescenario; the KongTiao tab still shows because showKongTiao is
			// forced.
			if (HoneyTag.hasAite) {
				showDengGuang = true;
				showKongTiao = true;
				showYingYin = true;
				showChuangLian = true;
				showDiNuan = true;
				showKaiGuan = true;
				showWiZone = true; // 无线门磁类型归入安防控制
				showAnFang = true;
				showChangJingscenario = true;

			}
			// Types 1/14, 2/3, 4/15, 7/8 and 9/10 each share one tab; unlisted types are ignored.
			// Example without Aite or monitor: widgets of types 1 and 9 give ChangJing, Area,
			// DengGuang, YingYin, AnFang, Bs and SheZhi, seven tabs.
			for (int i = 0; i < hw.size(); i++) {
				switch (hw.get(i).getType()) {
				case 1:
				case 14:
					showDengGuang = true;
					break;
				case 2:
					showKongTiao = true;
					break;
				case 3:
					showKongTiaoN = true;
					break;
				case 4:
				case 15:
					showChuangLian = true;
					break;
				case 5:
					showDiNuan = true;
					break;
				case 6:
					showKaiGuan = true;
					break;
				case 7:// 无线门磁类型归入安防控制
					showWiZone = true;
					break;
				case 8:
					showAnFang = true;
					break;
				case 9:
					showChangJingscenario = true;
					break;
				case 10:
					showChangJingfasescenario = true;
					break;
				case 13:
					showYingYin = true;
					break;

				}
			}
			clear(); // 清除所有tab

			if (showChangJingscenario || showChangJingfasescenario) {
				
				Intent tmpIntent = new Intent(this, ChangJingActivity.class);
				addTab(R.drawable.chang_jing, R.string.control_changjing,
						R.string.control_changjing_desc, tmpIntent);
			}
			// The Area tab is added whenever widgets exist, regardless of type.
			Intent tmpIntent = new Intent(this, AreaActivity.class);
			addTab(R.drawable.qu_yu_kong_zhi, R.string.control_area,
					R.string.control_area_desc, tmpIntent);
			if (showDengGuang) {
				tmpIntent = new Intent(this, DengGuangActivity.class);
				addTab(R.drawable.deng_guang, R.string.control_dengguang,
						R.string.control_dengguang_desc, tmpIntent);
			}
			if (showKongTiao || showKongTiaoN) {
				tmpIntent = new Intent(this, KongTiaoActivity.class);
				addTab(R.drawable.kong_tiao, R.string.control_kongtiao,
						R.string.control_kongtiao_desc, tmpIntent);
			}
			if (showYingYin) {
				tmpIntent = new Intent(this, YingYinActivity.class);
				addTab(R.drawable.ying_yin, R.string.control_yingyin,
						R.string.control_yingyin_desc, tmpIntent);
			}
			if (showChuangLian) {
				tmpIntent = new Intent(this, ChuangLianActivity.class);
				addTab(R.drawable.chuang_lian, R.string.control_chuanglian,
						R.string.control_chuanglian_desc, tmpIntent);
			}
			if (showDiNuan) {
				tmpIntent = new Intent(this, DiNuanActivity.class);
				addTab(R.drawable.di_nuan, R.string.control_dinuan,
						R.string.control_dinuan_desc, tmpIntent);
			}
			if (showKaiGuan) {
				tmpIntent = new Intent(this, KaiGuanActivity.class);
				addTab(R.drawable.kai_guan, R.string.control_kaiguan,
						R.string.control_kaiguan_desc, tmpIntent);
			}
			if (showAnFang || showWiZone) {// 无线门磁类型归入安防控制
				tmpIntent = new Intent(this, AnFangActivity.class);
				addTab(R.drawable.an_fang, R.string.control_anfang,
						R.string.control_anfang_desc, tmpIntent);
			}
			// Video follows the monitor setting; background music and settings are added in every
			// case, so settings is always the last tab.
			if (hasMonitor) {
				tmpIntent = new Intent(this, ShiPinActivity.class);
				addTab(R.drawable.jian_kong, R.string.control_shipin,
						R.string.control_shipin_desc, tmpIntent);
			}
			
			tmpIntent = new Intent(this, BsActivity.class);
			addTab(R.drawable.bei_jing_yin_yue,
					R.string.control_backmusic,
					R.string.control_backmusic_desc, tmpIntent);
			
			tmpIntent = new Intent(this, SheZhiActivity.class);
			addTab(R.drawable.xi_tong, R.string.control_shezhi,
					R.string.control_shezhi_desc, tmpIntent);
			
			// The first tab is selected after each rebuild.
			setCuttent(0);
			commit();
		} else {
			// 没有设备数据时，显示全部Tab（视频监控按配置）
			clear();
			// This branch orders DiNuan before ChuangLian and YingYin after KaiGuan, unlike the
			// filtered branch.
			Intent tmpIntent = new Intent(this, ChangJingActivity.class);
			addTab(R.drawable.chang_jing, R.string.control_changjing,
					R.string.control_changjing_desc, tmpIntent);
			tmpIntent = new Intent(this, AreaActivity.class);
			addTab(R.drawable.qu_yu_kong_zhi, R.string.control_area,
					R.string.control_area_desc, tmpIntent);
			tmpIntent = new Intent(this, DengGuangActivity.class);
			addTab(R.drawable.deng_guang, R.string.control_dengguang,
					R.string.control_dengguang_desc, tmpIntent);
			tmpIntent = new Intent(this, KongTiaoActivity.class);
			addTab(R.drawable.kong_tiao, R.string.control_kongtiao,
					R.string.control_kongtiao_desc, tmpIntent);
			tmpIntent = new Intent(this, DiNuanActivity.class);
			addTab(R.drawable.di_nuan, R.string.control_dinuan,
					R.string.control_dinuan_desc, tmpIntent);
			tmpIntent = new Intent(this, ChuangLianActivity.class);
			addTab(R.drawable.chuang_lian, R.string.control_chuanglian,
					R.string.control_chuanglian_desc, tmpIntent);
			tmpIntent = new Intent(this, KaiGuanActivity.class);
			addTab(R.drawable.kai_guan, R.string.control_kaiguan,
					R.string.control_kaiguan_desc, tmpIntent);
			tmpIntent = new Intent(this, YingYinActivity.class);
			addTab(R.drawable.ying_yin, R.string.control_yingyin,
					R.string.control_yingyin_desc, tmpIntent);
			tmpIntent = new Intent(this, AnFangActivity.class);
			addTab(R.drawable.an_fang, R.string.control_anfang,
					R.string.control_anfang_desc, tmpIntent);
			if (hasMonitor) {
				tmpIntent = new Intent(this, ShiPinActivity.class);
				addTab(R.drawable.jian_kong, R.string.control_shipin,
						R.string.control_shipin_desc, tmpIntent);
			}
			tmpIntent = new Intent(this, BsActivity.class);
			addTab(R.drawable.bei_jing_yin_yue,
					R.string.control_backmusic,
					R.string.control_backmusic_desc, tmpIntent);
			tmpIntent = new Intent(this, SheZhiActivity.class);
			addTab(R.drawable.xi_tong, R.string.control_shezhi,
					R.string.control_shezhi_desc, tmpIntent);
			setCuttent(0);
			commit();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Tears down in order: cancels the UDP timer if one exists, destroys the embedded child
		// with id "CategoriesListActivity", finishes, then ends the process with System.exit(0).
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 结束Activity
			if (BssUdp.bsstimer != null)
				BssUdp.bsstimer.cancel();
			Log.d("FinishApplication :", getPackageName());
			this.getLocalActivityManager().destroyActivity(
					"CategoriesListActivity", true);
			finish();
			// 判断版本是否在2.2之前
			if (Integer.parseInt(Build.VERSION.SDK) < 8) {
				// 新建ActivityManager
				ActivityManager activityMgr = (ActivityManager) MainTest.this
						.getSystemService(ACTIVITY_SERVICE);
				// 重新启动应用以完成结束
				activityMgr.restartPackage(getPackageName());
				System.exit(0);
				Log.d("FinishApplication1 :", getPackageName());
				Thread.interrupted();
			} else {
				// 新建ActivityManager
				ActivityManager am = (ActivityManager) MainTest.this
						.getSystemService(ACTIVITY_SERVICE);
				// 结束应用 API 8中才有
				am.killBackgroundProcesses(getPackageName());
				Log.d("FinishApplication 2:", getPackageName());
				System.exit(0);
				Thread.interrupted();
			}
			// Returning true consumes the back key so the default handling in super is skipped.
			return true;
		}

		// Every other key goes to the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
