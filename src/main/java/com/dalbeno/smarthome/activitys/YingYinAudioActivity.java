/*
 * Remote control for one audio device, whose id comes from the intent's "id" extra. loadModeData
 * maps mode names to mode ids from that device's stored widgets; each button stands for a mode
 * name, and a name found in the map is sent through the widget's host by optMusic. Host replies
 * arrive in onReturnData(String) and are posted to updateHandler. The handler closes the progress
 * dialog and either re-initializes the hosts when not logged in, or applies the returned state and
 * broadcasts ACTION_NENGHAO_CHANGE so MainTest switches its energy panel.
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

public class YingYinAudioActivity extends Activity implements
		View.OnClickListener, HoneyHostHandler, HoneyLoginHandler {
	// 开关
	private Button btnSwitch = null;
	// 上一曲
	private Button btnFanTiao = null;
	// 下一曲
	private Button btnQianTiao = null;
	// 加音量
	private Button btnJiaYinLiang = null;
	// 减音量
	private Button btnJianYinLiang = null;
	// 静音
	private Button btnJingYin = null;
	// 随机模式
	private Button btnSuiJi = null;
	// 循环模式
	private Button btnXunHuan = null;

	private ProgressDialog mProgressDialog;
	// 模式HashMap保存
	private HashMap<String, Integer> mModeData = new HashMap<String, Integer>(5);
	// 音响设备ID
	private int mDeviceId;



	/**
	 * Created on the main thread during construction, so replies handled here run on the UI
	 * thread, where the dialog and toasts can be touched.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			Bundle data = message.getData();
			String str = data.getString("re");
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Skips an empty reply and one containing "verify" after its first character.
			if (TextUtils.isEmpty(str) || str.indexOf("verify") > 0) {
				return;
			}
			// When not logged in, every host is re-initialised, 1 s apart.
			if (HoneyTag.login == false) {
				Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
				if (hosts == null) {
					HoneyHost.init(YingYinAudioActivity.this);
					hosts = HoneyHost.getHosts();
				}
				if (hosts != null) {
					// Hosts are re-initialized one second apart; with three hosts the calls run at
					// 0, 1000 and 2000 ms.
					long delay = 0;
					while (hosts.hasMoreElements()) {
						final HoneyHost host = hosts.nextElement();
						postDelayed(new Runnable() {
							@Override
							public void run() {
								Log.i("changjing", "login");
								host.initUpd(YingYinAudioActivity.this);
							}
						}, delay);
						delay += 1000;
					}
				}
				Toast.makeText(YingYinAudioActivity.this, "操作未成功，请稍后重试",
						Toast.LENGTH_SHORT).show();
			} else {
				String[] temp = str.split(",");
				// 反馈数据
				if (temp.length == 5) {
					Log.i("YingYinAudioActivity", "数字" + temp[4]);
					Pattern p = Pattern.compile("[^0-9]");
					String in = p.matcher(temp[4]).replaceAll("");
					int state = Integer.parseInt(in);
					HoneyHost.optState(YingYinAudioActivity.this, state);
					Log.i("YingYinAudioActivity", "成功与否" + state);
				}
				// 刷新能耗面板
				MainActivityGroup.mNengHao_YingYin = HoneyWidget.countOpenEnergy(
						13, HoneyHost.getWidgets());
				Intent mIntent = new Intent(MainTest.ACTION_NENGHAO_CHANGE);
				YingYinAudioActivity.this.sendBroadcast(mIntent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.yingyin_audio);
		// Defaults to -1 when the intent carries no "id" extra.
		mDeviceId = getIntent().getIntExtra("id", -1);

		btnSwitch = (Button) findViewById(R.id.btnSwitch);
		btnFanTiao = (Button) findViewById(R.id.btnFanTiao);
		btnQianTiao = (Button) findViewById(R.id.btnQianTiao);
		btnJiaYinLiang = (Button) findViewById(R.id.btnJiaShengYin);
		btnJianYinLiang = (Button) findViewById(R.id.btnJianShengYin);
		btnJingYin = (Button) findViewById(R.id.btnJingYin);
		btnSuiJi = (Button) findViewById(R.id.btnSuiJiMoShi);
		btnXunHuan = (Button) findViewById(R.id.btnXunHuanMoShi);

		btnSwitch.setOnClickListener(this);
		btnFanTiao.setOnClickListener(this);
		btnQianTiao.setOnClickListener(this);
		btnJiaYinLiang.setOnClickListener(this);
		btnJianYinLiang.setOnClickListener(this);
		btnJingYin.setOnClickListener(this);
		btnSuiJi.setOnClickListener(this);
		btnXunHuan.setOnClickListener(this);

		// The dialog is built on the parent activity rather than on this one.
		mProgressDialog = DialogUtils.createProgressDialog(this.getParent(),
				0, R.string.msg_txt_send, true);

		// Must run after mDeviceId is set, since only widgets with that id are read.
		loadModeData(mDeviceId);
	}

	/**
	 * 操作音响
	 * 
	 * @param deviceId
	 */
	private void optMusic(int deviceId, int mode) {
		// In demo mode nothing is sent; onClick shows a toast for the chosen mode instead.
		if (!HoneyTag.demoShow) {
			SmartHomeApplication app = (SmartHomeApplication) getApplication();
			boolean state = app.networkState;
			if (!state) {
				DialogUtils.showNetWorkSettingDialog(this, "网络设置提示",
						"网络连接不可用,是否进行设置?");
			} else {
				ArrayList<HoneyWidget> data = HoneyHost.getWidgets();
				HoneyWidget widget = HoneyWidget.findWidgetByID(13,
						deviceId,data);
				if (widget != null && widget.getHwhost() != null) {
					// The widget is marked with state 1 before the command goes out.
					widget.setState(1);
					mProgressDialog.show();
					// The dialog is cancelled after 2 s even if no reply arrives; a reply
					// dismisses it earlier through updateHandler.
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
					HoneyHost host = widget.getHwhost();
					// Passing this registers the activity as the reply handler, so the host's
					// answer comes back through onReturnData.
					host.opentIr("" + widget.getId(), mode, this);
				}
			}
		}
	}

	/**
	 * 读取本地数据,获取deviceId对应的音响模式
	 * 
	 * @param deviceId
	 */
	private void loadModeData(int deviceId) {
		ArrayList<HoneyWidget> widgets = HoneyHost.getWidgets();
		// With no widgets the map keeps its earlier contents and no button sends.
		if (widgets == null || widgets.isEmpty()) {
			return;
		}
		mModeData.clear();
		int size = widgets.size();
		for (int i = 0; i < size; i++) {
			HoneyWidget widget = widgets.get(i);
			int type = widget.getType();
			switch (type) {
			case 13:
				int id = widget.getId();
				String name = widget.getName();
				// Only type 13 widgets with this device id whose name contains "音响" contribute; a
				// repeated mode name keeps the last mode id found.
				if (id == deviceId && name.indexOf("音响") != -1) {
					int mId = widget.getMode_id();
					String mMame = widget.getMode_name();
					mModeData.put(mMame, mId);
				}
				break;
			}
		}
	}

	@Override
	public void onReturnData(boolean statue) {

	}

	/**
	 * 服务器返回数据接口方法
	 */
	@Override
	public void onReturnData(String feedback) {
		// The handler repeats this filter and also drops empty strings.
		if (feedback == null || feedback.indexOf("verify") > 0) {
			return;
		}
		// Moves the reply from the caller's thread onto updateHandler's thread.
		Message message = updateHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("re", feedback);
		message.setData(data);
		updateHandler.sendMessage(message);
	}

	@Override
	public void onClick(View v) {
		String pid = null;
		int vid = v.getId();
		switch (vid) {
		case R.id.btnSwitch:
			pid = "开关";
			break;

		case R.id.btnFanTiao:
			pid = "上一曲";
			break;

		case R.id.btnQianTiao:
			pid = "下一曲";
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

		case R.id.btnSuiJiMoShi:
			pid = "随机";
			break;

		case R.id.btnXunHuanMoShi:
			pid = "重复";
			break;
		}
		if (pid != null && mModeData != null) {
			Integer in = mModeData.get(pid);
			// Only a mode listed for this device sends a command.
			if (in != null) {
				int mid = in;
				optMusic(mDeviceId, mid);
				if (HoneyTag.demoShow) {
					Toast.makeText(this, "你选择了模式:" + pid, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}
}
