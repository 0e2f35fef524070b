/*
 * Screen that lists every mode of one device in a grid and sends the chosen one as an infrared
 * command. onCreate hands mModeData to a GridViewAdapter, then loadModeData fills that same list
 * with the type-13 widgets whose id matches the id from the intent. A click passes the clicked
 * view's id as the mode to optMusic, which shows a progress dialog and asks the widget's host to
 * send it. The host's reply returns through onReturnData to updateHandler, which checks login,
 * applies the reported state and refreshes the energy icon.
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
import android.widget.GridView;
import android.widget.Toast;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.adapter.GridViewAdapter;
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

/**
 * 影音---其他
 */
public class YingYinOtherActivity extends Activity implements View.OnClickListener, HoneyHostHandler, HoneyLoginHandler {

	/** 模式 */
	private GridView mModeGridView;

	/** 适配器 */
	private GridViewAdapter mAdapter;

	/** 圈圈 */
	private ProgressDialog mProgressDialog;

	/**
	 * Stays -1 when the intent has no "id" extra.
	 */
	private int mDeviceId = -1;

	/** 模式数据 */
	private ArrayList<HoneyWidget> mModeData = new ArrayList<HoneyWidget>(5);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yingyin_other);
		mDeviceId = getIntent().getIntExtra("id", -1);
		// 模式
		mModeGridView = (GridView) findViewById(R.id.gvHongWaiMoShi);
		// Passing this makes the activity the click listener for the grid's items.
		mAdapter = new GridViewAdapter(YingYinOtherActivity.this, mModeData, this, R.layout.kongtiao_mode_item);
		mModeGridView.setAdapter(mAdapter);
		mProgressDialog = DialogUtils.createProgressDialog(getParent(), 0, R.string.msg_txt_send, true);
		// Runs after setAdapter, so the list is filled after the adapter already holds it.
		loadModeData(mDeviceId);
	}

	/**
	 * 基于设备id，装入该设备的全部模式。
	 *
	 * @param deviceId 设备id
	 */
	private void loadModeData(int deviceId) {
		ArrayList<HoneyWidget> widgets = HoneyHost.getWidgets();
		if (widgets == null || widgets.isEmpty()) { // 服务器没有数据
			return;
		}
		// Cleared only when widgets exist; with no server data the list stays as it was.
		mModeData.clear();
		final int size = widgets.size();
		for (int i = 0; i < size; i++) {
			HoneyWidget widget = widgets.get(i);
			int type = widget.getType();
			switch (type) {
				case 13: {

					int id = widget.getId();
					if (id == deviceId) { // 如果同id，

						int mid = widget.getMode_id();
						widget.getMode_name();
						// A widget with no mode name gets a display name from its mode id, e.g.
						// mode id 4 gives "模式_4". This renames the shared widget object itself.
						if (TextUtils.isEmpty(widget.getMode_name())) {

							widget.setName("模式_" + mid);
						}
						// Each matching widget is one grid entry, in the order of
						// HoneyHost.getWidgets().
						mModeData.add(widget);
					}
					break;
				}
			}
		}
	}

	private void optMusic(int deviceId, int mode) {
		// In demo mode nothing is sent; onClick shows the button text as a toast instead.
		if (!HoneyTag.demoShow) {
			SmartHomeApplication app = (SmartHomeApplication) getApplication();
			boolean state = app.networkState;
			if (!state) {
				DialogUtils.showNetWorkSettingDialog(this, "网络设置提示", "网络连接不可用,是否进行设置?");
			} else {
				ArrayList<HoneyWidget> data = HoneyHost.getWidgets();
				HoneyWidget widget = HoneyWidget.findWidgetByID(13, deviceId, data);
				if (widget != null && widget.getHwhost() != null) {
					widget.setState(1);
					// The dialog is cancelled by the 2-second timer below or dismissed by
					// updateHandler on a reply, whichever comes first.
					mProgressDialog.show();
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
					// Sends mDeviceId rather than the found widget's id; the reply arrives in
					// onReturnData(String).
					host.opentIr(mDeviceId + "", mode, this);
				}
			}
		}
	}

	/** 点击的按钮id作为模式发送。 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Any view routed here is sent with its own view id as the mode value.
		optMusic(mDeviceId, id);
		if (HoneyTag.demoShow) { // demo 模式
			String name = ((Button) v).getText().toString();
			Toast.makeText(this, "你选择了模式:" + name, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onReturnData(boolean result) {
	}

	@Override
	public void onReturnData(String result) {
		if (result == null) {
		} else {
			// Replies that contain "verify" after the first character are dropped and never reach
			// the handler.
			if (result.indexOf("verify") > 0) {
			} else {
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
				// When not logged in, hosts are initialised if missing and initUpd runs on each
				// one second apart, posted on this handler. Then a failure toast is shown.
				if (!HoneyTag.login) {
					Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
					if (hosts == null) {
						HoneyHost.init(YingYinOtherActivity.this);
						hosts = HoneyHost.getHosts();
					}
					if (hosts != null) {
						// Host initUpd calls are spaced 1000 ms apart: 0 ms, 1000 ms, 2000 ms and
						// so on.
						long delay = 0;
						while (hosts.hasMoreElements()) {
							final HoneyHost host = hosts.nextElement();
							postDelayed(new Runnable() {
								@Override
								public void run() {
									Log.i("changjing", "login");
									host.initUpd(YingYinOtherActivity.this);
								}
							}, delay);
							delay += 1000;
						}
					}
					Toast.makeText(YingYinOtherActivity.this, "操作未成功，请稍后重试", Toast.LENGTH_SHORT).show();
				} else {
					// Only a five-field reply updates state. Example: "a,b,c,d,x12;" gives temp[4]
					// = "x12;", reduced to "12", so optState gets 12.
					String[] temp = result.split(",");
					if (temp.length == 5) {
						Log.i("YingYinOtherActivity", "数字" + temp[4]);
						Pattern p = Pattern.compile("[^0-9]");
						String in = p.matcher(temp[4]).replaceAll("");
						int state = Integer.parseInt(in);
						HoneyHost.optState(YingYinOtherActivity.this, state);
						Log.i("YingYinOtherActivity", "成功与否" + state);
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

}
