/*
 * Runs one login-and-listen session against the gateway at a time and passes its results to the UI
 * thread. loginServer reads the settings on the caller's thread, marks a new thread as the current
 * worker and starts it. work closes the shared connection, waits for the lock until any older
 * worker has finished, and then connects, polls and listens. Listener callbacks run on the worker
 * thread and post through uiHandler, so the device lists and the AiteHandler are touched only on
 * the main thread. A worker that is no longer current drops out at each check and leaves online
 * alone.
 */
package com.dalbeno.smarthome.aite;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belretec.lib.bean.NLDevice;
import com.belretec.lib.bean.NLVisitorImage;
import com.belretec.lib.constant.NLDeviceType;
import com.belretec.lib.data.NLGlobalData;
import com.belretec.lib.main.NLConnection;
import com.belretec.lib.main.OnNLReceiveListener;
import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.util.DataStorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 艾特米诺主机的连接。loginServer 用 config 里的 aitedevice、aiteip、aiteport、aitepwd 登录，
 * 轮询设备和场景，然后在后台线程监听：设备列表按类型分到各个列表，设备更新以 Intent
 * （extra "DEVICE_UPDATE" 为只含该设备的 ArrayList<NLDevice>）在UI线程交给当前的 AiteHandler。
 * online 跟随连接：登录成功为 true，连接断开或登录失败为 false。
 */
public class AiteNet implements OnNLReceiveListener {
	private static final String TAG = "AiteNet";

	/**
	 * The single instance: getAiteNet creates it on the first call and reuses it after that.
	 */
	public static AiteNet aitenet;
	/**
	 * volatile, so the UI thread sees the worker thread's writes without locking.
	 */
	public static volatile boolean online = false;

	/** 灯光：1 灯泡、2 背景灯、7 隐藏灯 */
	public ArrayList<NLDevice> liglist = new ArrayList<NLDevice>();
	/** 窗帘：3 窗帘、0x0B ON_OFF_STOP设备 */
	public ArrayList<NLDevice> curtainlist = new ArrayList<NLDevice>();
	/** 空调：4 */
	public ArrayList<NLDevice> acList = new ArrayList<NLDevice>();
	/** 地暖：5 */
	public ArrayList<NLDevice> heatList = new ArrayList<NLDevice>();
	/** 音响：8 */
	public ArrayList<NLDevice> soundlist = new ArrayList<NLDevice>();
	/** 开关：0x0A ON_OFF设备 */
	public ArrayList<NLDevice> replaylist = new ArrayList<NLDevice>();

	/** 信任库：只含所信任主机的证书，随程序放在 assets，登录前复制到 files 目录（NLTrustManager 按文件路径打开） */
	private static final String TRUST_ASSET = "aite/aite-trust.p12";
	private static final String TRUST_FILE = "aite-trust.p12";
	private static final String TRUST_TYPE = "PKCS12";
	private static final String TRUST_PASSWORD = "aitetrust";
	/** 登录时读取的超时（毫秒）；登录后监听不设超时 */
	private static final int LOGIN_TIMEOUT = 10000;

	/**
	 * Message codes for uiHandler: MSG_DEVICE_LIST carries a full device table to sort, and
	 * MSG_DEVICE_UPDATE carries one device update to pass on.
	 */
	private static final int MSG_DEVICE_LIST = 1;
	private static final int MSG_DEVICE_UPDATE = 2;

	private Context context;
	private AiteHandler handler;
	private Handler uiHandler;
	/** 当前的登录/监听线程；新的登录会先结束旧的 */
	private Thread worker;
	/** 同一时间只有一个线程持有 NLConnection 的连接 */
	private final ReentrantLock lock = new ReentrantLock();

	private AiteNet(Context context) {
		// Keeps the application context, so the singleton holds no activity.
		this.context = context.getApplicationContext();
		// Bound to the main looper, so fillLists and onAiteReturnData run on the UI thread
		// whichever thread sends the message.
		uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_DEVICE_LIST:
					// obj is the snapshot list built in onDeviceListReceived.
					fillLists((ArrayList<NLDevice>) msg.obj);
					break;
				case MSG_DEVICE_UPDATE:
					// With no handler set, an update is dropped and not kept for later.
					if (handler != null) {
						handler.onAiteReturnData((Intent) msg.obj);
					}
					break;
				}
				return true;
			}
		});
	}

	public static AiteNet getAiteNet(Context context) {
		if (aitenet == null) {
			aitenet = new AiteNet(context);
		} else {
			// 设置总从调用者所在的应用读取
			aitenet.context = context.getApplicationContext();
		}
		return aitenet;
	}

	public void setAiteHandler(AiteHandler handler) {
		this.handler = handler;
	}

	/**
	 * 用当前设置登录主机（已有连接时先断开旧连接）。连接、认证和监听都在后台线程。
	 */
	public void loginServer() {
		// Read now on the caller's thread, so this login uses the values saved before the call,
		// and a missing key gives an empty string.
		final String device = DataStorageUtils.getString(context, "config", HoneyTag.AITEDEVICE, "");
		final String ip = DataStorageUtils.getString(context, "config", HoneyTag.AITEIP, "");
		final String port = DataStorageUtils.getString(context, "config", HoneyTag.AITEPORT, "");
		final String pwd = DataStorageUtils.getString(context, "config", HoneyTag.AITEPWD, "");
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				work(device, ip, port, pwd);
			}
		}, "AiteNet");
		// worker is read and written only under this object's monitor, so isCurrent always sees
		// the newest thread.
		synchronized (this) {
			worker = t;
		}
		// Cleared before the new thread starts, so no screen takes the old session as online while
		// the new one logs in.
		online = false;
		t.start();
	}

	/**
	 * True only for the thread started by the latest loginServer. Every older worker sees false
	 * and stops at its next check.
	 */
	private boolean isCurrent() {
		synchronized (this) {
			return worker == Thread.currentThread();
		}
	}

	private void work(String device, String ip, String port, String pwd) {
		// NLConnection 的连接是静态的：先断开旧连接，旧线程退出、放开锁后才连新的
		if (isCurrent()) {
			// Only a current worker closes the connection, so an outdated worker that starts late
			// cannot cut off a newer session.
			NLConnection.close();
		}
		try {
			// Tries for the lock every 200 ms and gives up as soon as a newer login takes over, so
			// a superseded thread never waits for the old session to end.
			while (!lock.tryLock(200, TimeUnit.MILLISECONDS)) {
				if (!isCurrent()) {
					return;
				}
			}
		} catch (InterruptedException e) {
			// Interrupted before the lock was taken: there is nothing to unlock, so it returns
			// outside the finally below.
			return;
		}
		try {
			// Checked again after the wait, because a newer login may have started in the
			// meantime.
			if (!isCurrent()) {
				return;
			}
			// Copied on every login, overwriting the earlier copy.
			String trustFile = copyTrustStore();
			NLConnection connection = new NLConnection(TRUST_TYPE, trustFile, TRUST_PASSWORD);
			boolean success = connection.connectToServer(device, ip, port, pwd, LOGIN_TIMEOUT);
			// On refusal it returns, and the finally below still clears online, closes the
			// connection and releases the lock.
			if (!success) {
				Log.e(TAG, "登录失败：设备号或密码错误");
				return;
			}
			// 连接期间又有新的登录
			if (!isCurrent()) {
				return;
			}
			Log.i(TAG, "登录成功");
			online = true;
			NLConnection.socket.setSoTimeout(0);
			// The device and scene polls go out before listening starts, and socketListen gets
			// this object as its listener.
			connection.sendDevicePolling();
			connection.sendScenePolling();
			connection.socketListen(this);
		} catch (Exception e) {
			Log.e(TAG, "连接断开: " + e);
		} finally {
			// Only the current worker clears online, so the status of a newer session is left
			// untouched.
			if (isCurrent()) {
				online = false;
			}
			// Runs on every path after the lock was taken: it closes the shared static connection
			// and frees the lock so the next worker can connect.
			NLConnection.close();
			lock.unlock();
		}
	}

	/** 把 assets 里的信任库复制到 files 目录，返回文件路径 */
	private String copyTrustStore() throws Exception {
		// Overwrites any earlier copy. Both streams are closed even when a read or write fails.
		File file = new File(context.getFilesDir(), TRUST_FILE);
		InputStream in = context.getAssets().open(TRUST_ASSET);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return file.getAbsolutePath();
	}

	/** 在UI线程按类型分设备，各列表整个换新，已显示的适配器仍用原来的列表 */
	private void fillLists(ArrayList<NLDevice> devices) {
		ArrayList<NLDevice> lig = new ArrayList<NLDevice>();
		ArrayList<NLDevice> curtain = new ArrayList<NLDevice>();
		ArrayList<NLDevice> ac = new ArrayList<NLDevice>();
		ArrayList<NLDevice> heat = new ArrayList<NLDevice>();
		ArrayList<NLDevice> sound = new ArrayList<NLDevice>();
		ArrayList<NLDevice> replay = new ArrayList<NLDevice>();
		// Each device goes into at most one list, and a type outside the switch is skipped. E.g. a
		// CURTAIN and an ON_OFF_STOP_DEVICE both go into curtainlist.
		for (NLDevice dev : devices) {
			switch (dev.deviceType) {
			case NLDeviceType.BULB:
			case NLDeviceType.BC_LIGHT:
			case NLDeviceType.YG_LIGHT:
				lig.add(dev);
				break;
			case NLDeviceType.CURTAIN:
			case NLDeviceType.ON_OFF_STOP_DEVICE:
				curtain.add(dev);
				break;
			case NLDeviceType.AIRCON:
				ac.add(dev);
				break;
			case NLDeviceType.HEAT:
				heat.add(dev);
				break;
			case NLDeviceType.SOUND:
				sound.add(dev);
				break;
			case NLDeviceType.ON_OFF_DEVICE:
				replay.add(dev);
				break;
			}
		}
		liglist = lig;
		curtainlist = curtain;
		acList = ac;
		heatList = heat;
		soundlist = sound;
		replaylist = replay;
	}

	@Override
	public void onEchoReceived() {
	}

	@Override
	public void onDeviceListReceived() {
		// 监听线程：先取当前的设备表，UI线程再分类
		Message msg = uiHandler.obtainMessage(MSG_DEVICE_LIST, new ArrayList<NLDevice>(NLGlobalData.devices));
		uiHandler.sendMessage(msg);
	}

	@Override
	public void onDeviceUpdateReceived(NLDevice device) {
		// 设备表里没有的设备，NLConnection 给的是 null
		if (device == null) {
			return;
		}
		ArrayList<NLDevice> list = new ArrayList<NLDevice>();
		list.add(device);
		Intent intent = new Intent();
		intent.putExtra("DEVICE_UPDATE", list);
		// Posted instead of called directly, so the AiteHandler runs on the UI thread.
		uiHandler.sendMessage(uiHandler.obtainMessage(MSG_DEVICE_UPDATE, intent));
	}

	@Override
	public void onSceneListReceived() {
		// 场景表在 NLGlobalData.scenes，情景页按名称查找
	}

	@Override
	public void onVisitorListReceived() {
	}

	@Override
	public void onVisitorImageReceived(NLVisitorImage visitorImage) {
	}
}
