/*
 * Screen with one button per DVD function that sends an infrared command for the device whose id
 * arrives in the launching intent. onCreate wires the buttons, then loadModeData builds a table
 * from mode name to mode id out of the type-13 widgets of that device. onClick turns the pressed
 * button into a fixed mode name, looks it up and passes the id to optMusic, which shows a progress
 * dialog and asks the widget's host to send it. The host replies through onReturnData, which
 * forwards the text to updateHandler to update login, device state and the energy icon.
 */
package com.dalbeno.smarthome.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dalbeno.smarthome.R;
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
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 音影---dvd
 */
public class YingYinDVDActivity extends Activity implements View.OnClickListener, HoneyHostHandler, HoneyLoginHandler {

	private Button btnSwitch;

	private Button btnFanTiao;

	private Button btnQianTiao;

	private Button btnJiaYinLiang;

	private Button btnJianYinLiang;

	private Button btnJingYin;

	private Button btnShengDao;

	private Button btnKaiGuanCang;

	private ProgressDialog mProgressDialog;

	private int mDeviceId;

	/**
	 * Mode name to mode id for the current device; filled by loadModeData and read by onClick. If
	 * two widgets share a mode name, the later one's id wins.
	 */
	private HashMap<String, Integer> mModeData = new HashMap<String, Integer>(5);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yingyin_dvd);
		// -1 when the intent has no "id" extra; loadModeData then only keeps widgets whose id is
		// -1.
		mDeviceId = getIntent().getIntExtra("id", -1);
		btnSwitch = (Button) findViewById(R.id.btnSwitch);
		btnFanTiao = (Button) findViewById(R.id.btnFanTiao);
		btnQianTiao = (Button) findViewById(R.id.btnQianTiao);
		btnJiaYinLiang = (Button) findViewById(R.id.btnJiaShengYin);
		btnJianYinLiang = (Button) findViewById(R.id.btnJianShengYin);
		btnJingYin = (Button) findViewById(R.id.btnJingYin);
		btnShengDao = (Button) findViewById(R.id.btnShengDaoMoShi);
		btnKaiGuanCang = (Button) findViewById(R.id.btnKaiGuanCang);
		btnSwitch.setOnClickListener(this);
		btnFanTiao.setOnClickListener(this);
		btnQianTiao.setOnClickListener(this);
		btnJiaYinLiang.setOnClickListener(this);
		btnJianYinLiang.setOnClickListener(this);
		btnJingYin.setOnClickListener(this);
		btnShengDao.setOnClickListener(this);
		btnKaiGuanCang.setOnClickListener(this);
		// The dialog is built on getParent(), the activity hosting this one, not on this activity.
		mProgressDialog = DialogUtils.createProgressDialog(getParent(), 0, R.string.msg_txt_send, true);
		// Must run after mDeviceId is set, since the lookup filters by it.
		loadModeData(mDeviceId);
	}

	/**
	 * 点击事件触发的业务处理， 及发送指令给服务端。
	 *
	 * @param deviceId 当前设备的id。
	 */
	private void optMusic(int deviceId, int mode) {
		// In demo mode nothing is sent; onClick shows a toast instead.
		if (!HoneyTag.demoShow) {
			SmartHomeApplication app = (SmartHomeApplication) getApplication();
			boolean state = app.networkState;
			if (!state) {
				DialogUtils.showNetWorkSettingDialog(this, "网络设置提示", "网络连接不可用,是否进行设置?");
			} else {
				ArrayList<HoneyWidget> data = HoneyHost.getWidgets();
				HoneyWidget widget = HoneyWidget.findWidgetByID(13, deviceId, data);
				if (widget != null && widget.getHwhost() != null) {
					// The widget is marked state 1 before the command goes out, whatever the reply
					// turns out to be.
					widget.setState(1);
					mProgressDialog.show();
					// Cancels the dialog after 2 seconds even if no reply has come; updateHandler
					// also dismisses it on a reply, whichever happens first.
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							// 等待2秒关闭dialog
							try {
								Thread.sleep(2000);
								mProgressDialog.cancel();
							} catch (InterruptedException e) {
							}
						}
					});
					t.start();
					HoneyHost host = widget.getHwhost();
					// Passing this makes the host's reply arrive in onReturnData(String).
					host.opentIr(widget.getId() + "", mode, this);
				}
			}
		}
	}

	/**
	 * 基于设备id,
	 * 获取已命名的模式及id，装入mModeData，当点击不同方法启动到此，再通过方法名字，找到模式id，并from服务端
	 *
	 * @param deviceId
	 */
	private void loadModeData(int deviceId) {
		ArrayList<HoneyWidget> widgets = HoneyHost.getWidgets();
		if (widgets == null || widgets.isEmpty()) {
			return;
		}
		// Reached only when widgets exist; if there are none the old map is kept as it was.
		mModeData.clear();
		final int size = widgets.size();
		for (int i = 0; i < size; i++) {
			HoneyWidget widget = widgets.get(i);
			int type = widget.getType();
			switch (type) {
				case 13: {
					int id = widget.getId();
					String name = widget.getName();
					// Example: a type-13 widget with id 7, name "客厅DVD", mode name "静音" and mode
					// id 3, with mDeviceId 7, adds "静音" → 3; a widget with id 7 whose name lacks
					// "DVD" is skipped.
					if (id == deviceId && name.indexOf("DVD") != -1) {
						int mId = widget.getMode_id();
						String mMame = widget.getMode_name();
						mModeData.put(mMame, mId);
					}
					break;
				}
			}
		}
	}

	@Override
	public void onReturnData(boolean result) {
	}

	@Override
	public void onReturnData(String result) {
		if (result == null) {
		} else {
			// Replies that contain "verify" after the first character are dropped here and never
			// reach the handler.
			if (result.indexOf("verify") > 0) {
			} else {
				// Posts the reply to updateHandler so the dialog, toast and broadcast work runs on
				// the handler's thread, not on the caller's.
				Message msg = updateHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("re", result);
				msg.setData(b);
				updateHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 处理服务器返回的数据
	 */
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			String result = msg.getData().getString("re");
			// 隐藏mProgressDialog
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// Empty or "verify" replies only close the dialog.
			if (TextUtils.isEmpty(result) || result.indexOf("verify") > 0) {}
			else {
				if (!HoneyTag.login) {
					Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
					if (hosts == null) {
						HoneyHost.init(YingYinDVDActivity.this);
						hosts = HoneyHost.getHosts();
					}
					if (hosts != null) {
						// Each host's initUpd is posted with a delay growing by 1000 ms: the first
						// at 0 ms, the second at 1000 ms, the third at 2000 ms.
						long delay = 0;
						while (hosts.hasMoreElements()) {
							final HoneyHost host = hosts.nextElement();
							postDelayed(new Runnable() {
								@Override
								public void run() {
									Log.i("changjing", "login");
									host.initUpd(YingYinDVDActivity.this);
								}
							}, delay);
							delay += 1000;
						}
					}
					Toast.makeText(YingYinDVDActivity.this, "操作未成功，请稍后重试", Toast.LENGTH_SHORT).show();
				} else {
					String[] temp = result.split(",");
					// Only a five-field reply updates state. Example: "a,b,c,d,x12;" gives temp[4]
					// = "x12;", stripped of non-digits to "12", so optState gets 12.
					if (temp.length == 5) {
						Log.i("YingYinDVDActivity", "数字" + temp[4]);
						Pattern p = Pattern.compile("[^0-9]");
						String in = p.matcher(temp[4]).replaceAll("");
						int state = Integer.parseInt(in);
						HoneyHost.optState(YingYinDVDActivity.this, state);
						Log.i("YingYinDVDActivity", "成功与否" + state);
					}
					// 更新能耗图标
					MainActivityGroup.mNengHao_YingYin = HoneyWidget.countOpenEnergy(13,
							HoneyHost.getWidgets());
					Intent mIntent = new Intent("ACTION_NENGHAO_CHANGE");
					sendBroadcast(mIntent);
				}
			}
		};
	};

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		String pid = null;
		switch (vid) {
			case R.id.btnSwitch:
				pid = "开关";
				break;
			case R.id.btnFanTiao:
				pid = "快退";
				break;
			case R.id.btnQianTiao:
				pid = "快进";
				break;
			case R.id.btnJianShengYin:
				pid = "减小音量";
				break;
			case R.id.btnJiaShengYin:
				pid = "增大音量";
				break;
			case R.id.btnJingYin:
				pid = "静音";
				break;
			case R.id.btnShengDaoMoShi:
				pid = "声道";
				break;
			case R.id.btnKaiGuanCang:
				pid = "开/关仓";
				break;
			default:
				break;
		}
		// pid stays null for a view id not listed above.
		if (pid == null || mModeData == null) {
			return;
		}
		Integer in = mModeData.get(pid);
		// A button whose mode name is not in mModeData does nothing, with no command and no demo
		// toast.
		if (in != null) {
			int mid = in.intValue();
			optMusic(mDeviceId, mid);
			if (HoneyTag.demoShow) { // demo 模式
				Toast.makeText(this, "你选择了模式:" + pid, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
