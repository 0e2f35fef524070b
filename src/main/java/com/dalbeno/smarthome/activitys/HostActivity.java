/*
 * Settings screen for three kinds of controllers: a list of hosts kept as a JSON array under
 * "config"/"host", one "aite" host kept as separate preference keys, and matrix IP and input
 * values. onClick routes buttons by view id: edit copies a host into the form, save validates the
 * form, rewrites the JSON array and reloads the list. The sync button posts MSG_SYNC after 500 ms,
 * and handleMessage picks demo data or autoLoginAndSync. The onReturnData callbacks then start
 * syncRunnable on a worker thread, which rebuilds HoneyHost's widgets and posts MSG_SYNC_DATA back
 * so the success dialog opens on the main thread.
 */
package com.dalbeno.smarthome.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbeno.smarthome.R;
import com.dalbeno.smarthome.adapter.HostAdapter;
import com.dalbeno.smarthome.data.HoneyHost;
import com.dalbeno.smarthome.data.HoneyHostHandler;
import com.dalbeno.smarthome.data.HoneyLoginHandler;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.data.HoneyWidget;
import com.dalbeno.smarthome.itach.ItachDevice;
import com.dalbeno.smarthome.main.SmartHomeApplication;
import com.dalbeno.smarthome.util.DataStorageUtils;
import com.dalbeno.smarthome.util.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostActivity extends Activity implements View.OnClickListener,
		HoneyHostHandler, HoneyLoginHandler, Handler.Callback {
	/**
	 * Sent when the sync button is pressed; handleMessage decides between demo data and logging in
	 * to the hosts.
	 */
	private static final int MSG_SYNC = 0x1001;
	private EditText mIPEditText;
	private TextWatcher mTextWatcher;
	private EditText mWebEditText;
	private EditText mUDPEditText;
	private EditText mUserEditText;
	private EditText mPwdEditText;
	
	private EditText etaiteIp;
	private EditText etaiteWeb;
	private EditText etaiteDeivce;
	private EditText etaitePwd;
	
	private EditText etjuzhenIp;
	private EditText etjuzhenin2;
	private EditText etjuzhenin3;
	private EditText etjuzhenin4;
	private EditText etjuzhenin1;



	private Button mSave;
	private Button btnaiteSave;
	private Button btnaiteDel;
	private Button btnJuzhen;
	private ProgressDialog mProgressDialog;
	private TextView tvaitehome;


	private HostAdapter mAdapter;
	private ArrayList<HoneyHost> items;
	private Handler mHandler;
	private final int MSG_SYNC_DATA = 0x0333;

	/**
	 * Runs on a worker thread. It clears the stored "data" to "[]", gathers widgets from every
	 * host via parseHoneyData (null results are skipped), installs them with setWidgets and loads
	 * the ItachDevice list if it is empty. It cannot touch views, so it reports completion through
	 * mHandler.
	 */
	private Runnable syncRunnable = new Runnable() {
		@Override
		public void run() {
			SharedPreferences.Editor configeditor = getSharedPreferences(
					"config", 0).edit();
			// commit() writes synchronously, so the store is emptied before any host is parsed.
			configeditor.putString("data", "[]");
			configeditor.commit();
			ArrayList<HoneyWidget> hw = new ArrayList<HoneyWidget>();
			Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
			while (hosts.hasMoreElements()) {
				HoneyHost host = hosts.nextElement();
				ArrayList<HoneyWidget> hws = HoneyHost.parseHoneyData(
						getApplicationContext(), host);
				if (hws != null) {
					hw.addAll(hws);
				}
			}
			for(HoneyWidget hww : hw)
			{
				Log.i("tongbu", "hw"+hww.getName()+"host"+hww.getHwhost());
			}

			HoneyHost.setWidgets(hw);
			if (ItachDevice.devicelist.size() == 0) {
				ItachDevice.readDeviceList();
			}
			mHandler.sendEmptyMessage(MSG_SYNC_DATA);
		}
	};
	
	/**
	 * Counts login replies in the current round; autoLoginAndSync resets it, and
	 * onReturnData(String) compares it with getHostSize.
	 */
	int hostindex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_main);
		mHandler = new Handler(this);
		mProgressDialog = DialogUtils.createProgressDialog(this, 0,
				R.string.msg_txt_send, true);
		tvaitehome = (TextView) findViewById(R.id.tvaitehome);
		//home
		mIPEditText = (EditText) findViewById(R.id.etIp);
		mWebEditText = (EditText) findViewById(R.id.etWeb);
		mUDPEditText = (EditText) findViewById(R.id.etUdp);
		mUserEditText = (EditText) findViewById(R.id.etUserName);
		mPwdEditText = (EditText) findViewById(R.id.etPassword);
		
		etaiteIp = (EditText) findViewById(R.id.etaiteIp);
		etaiteWeb = (EditText) findViewById(R.id.etaiteWeb);
		etaiteDeivce = (EditText) findViewById(R.id.etaiteDeivce);
		etaitePwd = (EditText) findViewById(R.id.etaitePwd);
		
		etjuzhenIp = (EditText) findViewById(R.id.etjuzhenIp);
		etjuzhenin2 = (EditText) findViewById(R.id.etjuzhenin2);
		etjuzhenin3 = (EditText) findViewById(R.id.etjuzhenin3);
		etjuzhenin4 = (EditText) findViewById(R.id.etjuzhenin4);
		etjuzhenin1 = (EditText) findViewById(R.id.etjuzhenin1);

		mSave = (Button) findViewById(R.id.btnSave);
		btnaiteSave = (Button) findViewById(R.id.btnaiteSave);
		btnaiteDel = (Button) findViewById(R.id.btnaiteDel);
		btnJuzhen = (Button) findViewById(R.id.btnjuzhenSave);


		mLVHosts = (ListView) findViewById(R.id.lvHosts);

		// The shared flag is loaded from preferences here and decides whether the aite fields are
		// filled or the placeholder text is shown.
		HoneyTag.hasAite = DataStorageUtils.getBoolean(this,
				"config", "aitehas", false);

		if (HoneyTag.hasAite) {
			// aite
			etaiteIp.setText(DataStorageUtils.getString(this,
					"config", "aiteip", ""));
			etaiteWeb.setText(DataStorageUtils.getString(this,
					"config", "aiteport", ""));
			etaiteDeivce.setText(DataStorageUtils.getString(this,
					"config", "aitedevice", ""));
			etaitePwd.setText(DataStorageUtils.getString(this,
					"config", "aitepwd", ""));
			tvaitehome.setText(DataStorageUtils.getString(this,
					"config", "aitedevice", ""));
		} else {
			tvaitehome.setText("无主机");
		}
		// 矩阵
		etjuzhenIp.setText(DataStorageUtils.getString(this,
				"config", "jzip", ""));
		etjuzhenin1.setText(DataStorageUtils.getString(this,
				"config", "jzin1", ""));
		etjuzhenin2.setText(DataStorageUtils.getString(this,
				"config", "jzin2", ""));
		etjuzhenin3.setText(DataStorageUtils.getString(this,
				"config", "jzin3", ""));
		etjuzhenin4.setText(DataStorageUtils.getString(this,
				"config", "jzin4", ""));

		mSave.setOnClickListener(this);
		btnaiteSave.setOnClickListener(this);
		btnaiteDel.setOnClickListener(this);
		btnJuzhen.setOnClickListener(this);

		// Keeps the IP field in dotted-decimal form. beforeTextChanged clears the flag for each
		// edit, onTextChanged sets it when the new text breaks a rule, and afterTextChanged then
		// removes the last character.
		mTextWatcher = new TextWatcher() {
			private boolean maybeDelete;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any text longer than 256 characters is rejected outright.
				if (s.length() > 256) {
					maybeDelete = true;
					return;
				}
				int pos = TextUtils.lastIndexOf(s, '.');
				// Without a dot, only all-digit text is range-checked: "300" is flagged, while
				// "abc" passes untouched.
				if (pos == -1 && !TextUtils.isEmpty(s)) {
					if (TextUtils.isDigitsOnly(s)) {
						try {
							int num = Integer.parseInt(s.toString());
							if (num > 255) {
								maybeDelete = true;
							}
						} catch (NumberFormatException e) {
							maybeDelete = true;
						}
					}
				} else if (!TextUtils.isEmpty(s)) {
					// A leading dot (".1") or a doubled dot ("1..") is flagged.
					if (pos == 0 || s.charAt(pos - 1) == '.') {
						maybeDelete = true;
					} else {
						String[] parts = TextUtils.split(s.toString(), "\\.");
						char last = s.charAt(s.length() - 1);
						// TextUtils.split keeps trailing empty strings, so "1.2.3.4." gives 5
						// parts and the fifth dot is refused.
						if (parts.length == 5 && last == '.') {
							maybeDelete = true;
						} else {
							CharSequence sub = s.subSequence(pos + 1,
									s.length());
							if (!TextUtils.isEmpty(sub)
									&& TextUtils.isDigitsOnly(sub)) {
								if (sub.length() > 3) {
									maybeDelete = true;
								} else {
									int num = Integer.parseInt(sub.toString());
									if (num > 255) {
										maybeDelete = true;
									}
								}
							}
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				maybeDelete = false;
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (maybeDelete) {
					s.delete(s.length() - 1, s.length());
				}
			}
		};

		mIPEditText.addTextChangedListener(mTextWatcher);


		HoneyHost.getHosts();

		// The host enumeration is copied into a list for the adapter. Edit and delete clicks on
		// its rows come back to this activity's onClick.
		items = Collections.list(HoneyHost.getHosts());
		mAdapter = new HostAdapter(this, items);

		mAdapter.setOnClickListener(this);
		mLVHosts.setAdapter(mAdapter);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		String IP;
		int webPort;
		int udpPort;
		String user;
		String pwd;
		switch (id) {
		case R.id.btnEdit:
			// Row buttons carry their row position as an Integer tag.
			Integer index = (Integer) v.getTag();
			HoneyHost item = items.get(index);
			mIPEditText.setText(item.getHost());
			mWebEditText.setText("" + item.getWebPort());
			mUDPEditText.setText("" + item.getUdpPort());
			mUserEditText.setText(item.getUsername());
			mPwdEditText.setText(item.getPassword());
			// Tagging the field with the address being edited lets the next save remove that
			// entry's old JSON record; the save clears the tag afterwards.
			mIPEditText.setTag(item.getHost());
			break;
		case R.id.btnDel:
			index = (Integer) v.getTag();
			item = items.get(index);
			// The host is removed from HoneyHost and saved to shared preferences before the local
			// list changes, so the screen and storage stay in step.
			HoneyHost.delHost(item);

			HoneyHost.saveToShared(this);

			items.remove(item);
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.btnSave:
			IP = mIPEditText.getText().toString();
			// Checks run in this order: IP, web port, UDP port, user name, password. The first
			// failure shows a toast, focuses that field and leaves the switch without saving
			// anything.
			if (TextUtils.isEmpty(IP)) {
				Toast.makeText(this, R.string.msg_err_ip, Toast.LENGTH_SHORT)
						.show();
				mIPEditText.requestFocus();
				break;
			}
			String web = mWebEditText.getText().toString();
			if (TextUtils.isEmpty(web)) {
				Toast.makeText(this, R.string.msg_err_web, Toast.LENGTH_SHORT)
						.show();
				mWebEditText.requestFocus();
				break;
			}
			try {
				webPort = Integer.parseInt(web.trim());
			} catch (NumberFormatException e) {
				Toast.makeText(this, R.string.msg_err_web, Toast.LENGTH_SHORT)
						.show();
				mWebEditText.requestFocus();
				break;
			}
			String udp = mUDPEditText.getText().toString();
			if (TextUtils.isEmpty(udp)) {
				Toast.makeText(this, R.string.msg_err_udp, Toast.LENGTH_SHORT)
						.show();
				mUDPEditText.requestFocus();
				break;
			}
			try {
				udpPort = Integer.parseInt(udp.trim());
			} catch (NumberFormatException e) {
				Toast.makeText(this, R.string.msg_err_udp, Toast.LENGTH_SHORT)
						.show();
				mUDPEditText.requestFocus();
				break;
			}
			user = mUserEditText.getText().toString();

			if (TextUtils.isEmpty(user)) {
				Toast.makeText(this, R.string.msg_err_username,
						Toast.LENGTH_SHORT).show();
				mUserEditText.requestFocus();
				break;
			}
			pwd = mPwdEditText.getText().toString();
			if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(this, R.string.msg_err_password,
						Toast.LENGTH_SHORT).show();
				mPwdEditText.requestFocus();
				break;
			}
			// Only the user name and password are trimmed; the IP is stored as typed, and the
			// ports are trimmed only for parsing.
			user = user.trim();
			pwd = pwd.trim();

			// The in-memory host set is updated here; the preference JSON is updated separately
			// below.
			HoneyHost.addHost(new HoneyHost(user, pwd, IP, webPort, udpPort));

			String hosts = DataStorageUtils.getString(this, "config", "host",
					"[]");
			try {
				JSONArray hostArray = new JSONArray(hosts);
				Object oldIpObj = mIPEditText.getTag();
				if (oldIpObj != null) {
					// drop the entry being edited before storing the new one
					JSONArray temp = new JSONArray();
					String oldIP = oldIpObj.toString();
					int len = hostArray.length();
					for (int i = 0; i < len; i++) {
						JSONObject jobj = hostArray.getJSONObject(i);
						String hostStr = jobj.getString("host");
						if (!TextUtils.equals(hostStr, oldIP)) {
							temp.put(jobj);
						}
					}
					hostArray = temp;
					mIPEditText.setTag(null);
				}
				JSONObject jsonHost = new JSONObject();
				jsonHost.put("host", IP);
				jsonHost.put("webport", webPort);
				jsonHost.put("udpport", udpPort);
				jsonHost.put("username", user);
				jsonHost.put("password", pwd);
				hostArray.put(jsonHost);
				DataStorageUtils.saveString(this, "config", "host",
						hostArray.toString());

			} catch (JSONException e) {
				// A JSON error is only printed; the list refresh below still runs.
				e.printStackTrace();
			}
			// The visible list is cleared and refilled from refreshHostList so the adapter keeps
			// the same list object.
			ArrayList<HoneyHost> temp = Collections.list(HoneyHost
					.refreshHostList(this));
			if (temp != null) {
				items.clear();
				items.addAll(temp);
				mAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.btnSys:
			boolean networkState = ((SmartHomeApplication) getApplication()).networkState;
			String message = getString(R.string.msg_txt_sync_devices);
			mProgressDialog.setMessage(message);
			mProgressDialog.show();
			// The 500 ms delay gives the progress dialog time to appear before the MSG_SYNC work
			// runs on the main thread.
			mHandler.sendEmptyMessageDelayed(MSG_SYNC, 500);
			break;
		case R.id.btnaiteSave:
			//find控件
			etaiteIp = (EditText) findViewById(R.id.etaiteIp);
			etaiteWeb = (EditText) findViewById(R.id.etaiteWeb);
			etaiteDeivce = (EditText) findViewById(R.id.etaiteDeivce);
			etaitePwd = (EditText) findViewById(R.id.etaitePwd);


			// The flag and four strings go to separate keys under "config"; onCreate reads them
			// back only while the flag is true.
			DataStorageUtils.saveBoolean(this, "config", "aitehas", true);

			// aite
			DataStorageUtils.saveString(this, "config", "aitedevice",
					etaiteDeivce.getText().toString());
			DataStorageUtils.saveString(this, "config", "aiteip",
					etaiteIp.getText().toString());
			DataStorageUtils.saveString(this, "config", "aiteport",
					etaiteWeb.getText().toString());
			DataStorageUtils.saveString(this, "config", "aitepwd",
					etaitePwd.getText().toString());
			tvaitehome.setText(etaiteDeivce.getText().toString());

			new AlertDialog.Builder(getParent())
					.setTitle("提示")
					.setMessage("艾特米诺设置保存成功")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
								}
							}).show();
			break;

		case R.id.btnaiteDel:
			// Only the flag is cleared; the stored aite strings stay, and onCreate ignores them
			// while the flag is false.
			DataStorageUtils.saveBoolean(this, "config", "aitehas", false);
			tvaitehome.setText("无主机");
			new AlertDialog.Builder(getParent())
					.setTitle("提示")
					.setMessage("艾特米诺设置删除成功")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
								}
							}).show();
			break;

		case R.id.btnjuzhenSave:
			// The matrix values are saved as raw text with no checks; onCreate loads them back
			// into the fields.
			DataStorageUtils.saveString(this, "config", "jzip",
					etjuzhenIp.getText().toString());
			DataStorageUtils.saveString(this, "config", "jzin1",
					etjuzhenin1.getText().toString());
			DataStorageUtils.saveString(this, "config", "jzin2",
					etjuzhenin2.getText().toString());
			DataStorageUtils.saveString(this, "config", "jzin3",
					etjuzhenin3.getText().toString());
			DataStorageUtils.saveString(this, "config", "jzin4",
					etjuzhenin4.getText().toString());
			new AlertDialog.Builder(getParent())
					.setTitle("提示")
					.setMessage("视频矩阵设置保存成功")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
								}
							}).show();
			break;
		default:
			break;
		}
	}

	private ListView mLVHosts;

	@Override
	public void onReturnData(boolean result) {
		// On success, syncRunnable starts on a slightly lower-priority thread. On failure, the
		// dialog closes and a timeout toast is shown.
		if (result) {
			Thread t = new Thread(syncRunnable);
			t.setPriority(Thread.NORM_PRIORITY - 1);
			t.start();
		} else {
			mProgressDialog.dismiss();
			Toast.makeText(this, "登录超时", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onReturnData(String result) {
		// A reply counts only if it contains "verify" after its first character. Each counted
		// reply raises hostindex, and the sync starts once every host has answered. For example,
		// with 3 hosts the sync starts on the third reply, but the dialog closes on the first.
		if (!TextUtils.isEmpty(result) && result.indexOf("verify") > 0) {
			mProgressDialog.dismiss();
			hostindex++;
			if(hostindex >= HoneyHost.getHostSize())
			{
				Thread t = new Thread(syncRunnable);
				t.setPriority(Thread.NORM_PRIORITY - 1);
				t.start();
			}
		}
	}

	/**
	 * Demo widgets are loaded only when the app is inactive and no widgets exist yet; the progress
	 * dialog closes either way.
	 */
	private void demoSync() {
		ArrayList<HoneyWidget> hw = HoneyHost.getWidgets();
		if (!HoneyTag.isActive && hw == null) {
			RegisterActivity.initDemo();
			HoneyHost.getWidgets();
		}
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	/**
	 * Does the same work as syncRunnable, but on the calling thread, and closes the dialog itself
	 * instead of sending MSG_SYNC_DATA.
	 */
	public void sync() {
		// 删除过往保存的数据
		DataStorageUtils.saveString(this, "config", "data", "[]");
		// 保存新下载的数据
		ArrayList<HoneyWidget> hw = new ArrayList<HoneyWidget>();
		Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
		while (hosts.hasMoreElements()) {
			HoneyHost host = hosts.nextElement();
			ArrayList<HoneyWidget> hws = HoneyHost.parseHoneyData(
					getApplicationContext(), host);
			if (hws != null) {
				hw.addAll(hws);
			}
		}
		HoneyHost.setWidgets(hw);
		if (ItachDevice.devicelist.size() == 0) {
			ItachDevice.readDeviceList();
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_SYNC:
			// An inactive app gets demo data. An active app with demoSync set gets one demo run,
			// and clearing the flag makes the next sync log in. Otherwise the hosts are logged in
			// and synced.
			if (!HoneyTag.isActive) {
				demoSync();
			} else {
				if (HoneyTag.demoSync) {
					HoneyTag.demoSync = false;
					demoSync();
				} else {
					autoLoginAndSync();
				}
			}
			break;
		case MSG_SYNC_DATA:
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("同步数据成功")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int id) {
						}
					}).show();

			break;
		default:
			break;
		}
		// Returning false lets the Handler also run its own handleMessage; a plain Handler does
		// nothing there.
		return false;
	}

	// 自动登录
	private void autoLoginAndSync() {
		// When already logged in, login is skipped and syncRunnable starts at once.
		if (!HoneyTag.login) {
			Enumeration<HoneyHost> hosts = HoneyHost.getHosts();
			if (hosts == null) {
				HoneyHost.init(this);
				hosts = HoneyHost.getHosts();
			}

			// The counter is reset so onReturnData counts only this round's replies.
			hostindex = 0;
			
			// With no hosts no reply can ever arrive, so the dialog is closed here instead of
			// waiting.
			if (hosts == null || !hosts.hasMoreElements()) {
				mProgressDialog.dismiss();
				return;
			}
			// Each host's initUpd call is posted 1000 ms after the previous one, so 3 hosts run at
			// 0, 1000 and 2000 ms on the main thread. The final local variable lets each runnable
			// capture its own host.
			long delay = 0;
			while (hosts.hasMoreElements()) {
				final HoneyHost host = hosts.nextElement();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.i("changjing", "login");
						host.initUpd(HostActivity.this);
					}
				}, delay);
				delay += 1000;
			}
		} else {
			Thread t = new Thread(syncRunnable);
			t.setPriority(Thread.NORM_PRIORITY - 1);
			t.start();
		}
	}
}
