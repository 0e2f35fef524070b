/*
 * Builds comma-separated text commands for a home-automation host (lights, air conditioning,
 * "ufh", curtains, relays, alarms, IR, scenarios) and sends them over UDP through the inner
 * background task. Most commands come as an overload pair: one returns the string, framed as
 * verifyToken + "$" + body + "\n", and the other passes it to sendUdp. sendUdp stores the string
 * in a single synchronized slot, and the task's selector loop takes it when the channel is
 * writable. initUpd must run first; until then sendUdp returns without sending. The loop logs in
 * with an MD5 password hash, keeps the token from a successful reply as the prefix for later
 * commands, and hands every reply to the current HaHandler.
 */
package com.dalbeno.smarthome.host;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dalbeno.smarthome.data.HoneyTag;
import com.dalbeno.smarthome.db.HaHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Set;

public class HaHoneyHostAction {
	/**
	 * Holds at most one pending command. setSendtext overwrites it, so a command that has not been
	 * taken yet is replaced by the next one.
	 */
	private String sendtext;
	private Handler mHandler;
	public String username = "admin";
	public String password = "admin";
	/**
	 * Stays empty until the host answers a login with "$verify,<token>\n", so commands built
	 * before that carry no prefix.
	 */
	private String verifyToken = "";
	private String version = "0";
	public int udpPort = 9899;
	public int webPort = 80;
	public String host = "192.168.1.40";
	/**
	 * These are outer fields shared with UDPClient. Every client instance reads and replaces the
	 * same channel, selector and address.
	 */
	DatagramChannel channel = null;
	Selector selector = null;
	SocketAddress sa = null;
	private int flag = 0;
	private int BLOCK = 4096;
	/**
	 * Both buffers hold 4096 bytes. A longer command makes put throw inside the loop's try, and a
	 * longer datagram is truncated on read.
	 */
	private ByteBuffer sendbuffer = ByteBuffer.allocate(BLOCK);
	private ByteBuffer receivebuffer = ByteBuffer.allocate(BLOCK);
	/**
	 * Stays null until initUpd, and is reset to null whenever sendUdp or initUpd restarts the
	 * connection.
	 */
	UDPClient udpclient;

	/**
	 * Only code 0 returns true, and it shows a toast only when HoneyTag.is102 is set. Every other
	 * code shows a toast and returns false. For example, 130 hits its own case, while an unlisted
	 * code such as 3 falls to default.
	 */
	public static boolean optState(Context act, int code) {

		switch (code) {
		case 0:
			if(HoneyTag.is102){
				Toast.makeText(act, "设备操作成功", Toast.LENGTH_SHORT).show();
			}
			return true;
		case 1:
			Toast.makeText(act, "设备访问失败", Toast.LENGTH_SHORT).show();
			return false;

		case 2:
			Toast.makeText(act, "状态未知,设备没有反馈", Toast.LENGTH_SHORT).show();
			return false;
		case 128:
			Toast.makeText(act, "发送命令失败", Toast.LENGTH_SHORT).show();
			return false;
		case 129:
			Toast.makeText(act, "设备返回值错误", Toast.LENGTH_SHORT).show();
			return false;
		case 130:
			Toast.makeText(act, "命令超时", Toast.LENGTH_SHORT).show();
			return false;
		case 131:
			Toast.makeText(act, "命令解析错误", Toast.LENGTH_SHORT).show();
			return false;
		case 132:
			Toast.makeText(act, "设备故障", Toast.LENGTH_SHORT).show();
			return false;
		case 133:
			Toast.makeText(act, "总线出错", Toast.LENGTH_SHORT).show();
			return false;
		case 134:
			Toast.makeText(act, "设备掉线", Toast.LENGTH_SHORT).show();
			return false;
		default:
			Toast.makeText(act, "数据出错", Toast.LENGTH_SHORT).show();
			return false;

		}

	}

	/**
	 * These are the frame delimiters. The receive loop accepts only replies that start with "$"
	 * and end with "\n".
	 */
	private static String ucStart = "$";
	private static String ucEnd = "\n";

	/**
	 * Unlike the other builders, this returns the request without the trailing ucEnd.
	 */
	public String lightAskFirst() {
		return verifyToken + ucStart + "res,lig,";

	}

	public void openAllLight(int length, final HaHandler honeyHandler) {
		String cmd = openAllLight(length);
		sendUdp(cmd, honeyHandler);

	}

	/**
	 * The length goes where the device id sits in single-light commands, with code 5 for all-on
	 * and 6 for all-off. For example, length 3 with an empty token gives "$cfg,lig,3,5,1,255,0\n".
	 */
	public String openAllLight(int length) {
		String command = verifyToken + ucStart + "cfg,lig," + length + ","
				+ "5,1,255,0" + ucEnd;
		Log.i("openAllLight", command);
		return verifyToken + ucStart + "cfg,lig," + length + "," + "5,1,255,0"
				+ ucEnd;
	}

	public void closeAllLight(int length, final HaHandler honeyHandler) {
		String commmand = closeAllLight(length);
		sendUdp(commmand, honeyHandler);

	}

	public String closeAllLight(int length) {
		String command = verifyToken + ucStart + "cfg,lig," + length + "," + "6,0,255,0"
				+ ucEnd;
		Log.i("closeAllLight", command);
		return verifyToken + ucStart + "cfg,lig," + length + "," + "6,0,255,0" + ucEnd;
	}

	/**
	 * Single-light commands use code 4, followed by a switch value (1 on, 0 off) and a third field
	 * that dimmLight fills with pwm; plain on and off put 255 there.
	 */
	public String openLight(String deviceid) {
		return verifyToken + ucStart + "cfg,lig," + deviceid + "," + "4,1,255,0"
				+ ucEnd;
	}

	public void openLight(String deviceid, final HaHandler honeyHandler) {
		String commmand = openLight(deviceid);
		sendUdp(commmand, honeyHandler);
	}

	/**
	 * pwm is inserted as given, with no range check. For example, id "12" and pwm "128" give
	 * "$cfg,lig,12,4,1,128,0\n" after the token.
	 */
	public String dimmLight(String diviceid, String pwm) {
		return verifyToken + ucStart + "cfg,lig," + diviceid + "," + "4,1,"
				+ pwm + ",0" + ucEnd;
	}

	public void dimmLight(String diviceid, String pwm,
			final HaHandler honeyHandler) {
		String commmand = dimmLight(diviceid, pwm);
		sendUdp(commmand, honeyHandler);
	}

	public String closeLight(String deviceid) {
		return verifyToken + ucStart + "cfg,lig," + deviceid + "," + "4,0,255,0"
				+ ucEnd;
	}

	public void closeLight(String deviceid, final HaHandler honeyHandler) {
		String commmand = closeLight(deviceid);
		sendUdp(commmand, honeyHandler);
	}

	/**
	 * The status request repeats the id with four zero fields.
	 */
	public String askForLight(String deviceid) {
		return verifyToken + ucStart + "req,lig," + deviceid + "," + 0 + "," + 0
				+ "," + 0 + "," + 0 + ucEnd;
	}

	public void askForLight(String deviceid, final HaHandler honeyHandler) {
		String commmand = askForLight(deviceid);
		sendUdp(commmand, honeyHandler);
	}


	/**
	 * Field order after the id is switch, mode, speed, a literal 0, temperature, 0, 0. For
	 * example, id "5", switchs 1, mode 2, speed 3 and temperature 26 give
	 * "$cfg,ac,5,1,2,3,0,26,0,0\n".
	 */
	public String airCondition(String deviceid, int switchs, int mode, int speed,
			int temperature) {
		Log.i("AC_CMD@airCondition#空调控制命令",
				verifyToken + ucStart + "cfg,ac," + deviceid + "," + switchs
						+ "," + mode + "," + speed + "," + 0 + ","+temperature
						+ "," + 0 + "," + 0 + ucEnd);
		return verifyToken + ucStart + "cfg,ac," + deviceid + "," + switchs
				+ "," + mode + "," + speed + "," + 0 + ","+temperature + "," + 0
				+ "," + 0 + ucEnd;
	}

	public void airCondition(String deviceid, int switchs, int mode, int speed,
			int temperature, final HaHandler honeyHandler) {
		String commmand = airCondition(deviceid, switchs, mode, speed, temperature);
		sendUdp(commmand, honeyHandler);
	}

	public void askForAirCondition(String deviceid, final HaHandler honeyHandler) {
		String commmand = askForAirCondition(deviceid);
		sendUdp(commmand, honeyHandler);
	}

	/**
	 * Sends seven zero fields after the id.
	 */
	public String askForAirCondition(String deviceid) {

		String cmd = verifyToken + ucStart + "req,ac," + deviceid + "," + 0
				+ "," + 0 + "," + 0 + "," + 0 + "," + 0 + "," + 0 + "," + 0
				+ ucEnd;
		Log.i("AC_CMD@askForAirCondition#空调控制命令", cmd);
		return verifyToken + ucStart + "req,ac," + deviceid + "," + 0 + "," + 0
				+ "," + 0 + "," + 0 + "," + 0 + "," + 0 + "," + 0
				+ ucEnd;
	}

	public void opentIrAC(String deviceid, String key_id,
			final HaHandler honeyHandler) {
		String commmand = opentIrAC(deviceid, key_id);
		sendUdp(commmand, honeyHandler);
	}

	/**
	 * Uses the same "cfg,ac" verb as airCondition but carries key_id and a single 0 instead of the
	 * seven-field form.
	 */
	public String opentIrAC(String deviceid, String key_id) {
		String cmd = verifyToken + ucStart + "cfg,ac," + deviceid + ","
				+ key_id + "," + 0 + ucEnd;
		Log.i("AC_CMD@opentIrAC#空调控制命令", cmd);
		return verifyToken + ucStart + "cfg,ac," + deviceid + "," + key_id + ","
				+ 0 + ucEnd;
	}

	public void opentToWarm(String deviceid, int switchs, int temp,
			final HaHandler honeyHandler) {
		sendUdp(opentToWarm(deviceid, switchs, temp), honeyHandler);
	}

	/**
	 * Puts switch and temperature after the id, then two zeros.
	 */
	public String opentToWarm(String deviceid, int switchs, int temp) {

		return verifyToken + ucStart + "cfg,ufh," + deviceid + "," + switchs
				+ "," + temp + "," + 0 + "," + 0 + ucEnd;
	}

	public void askForToWarm(String deviceid, final HaHandler honeyHandler) {
		String commmand = askForToWarm(deviceid);
		sendUdp(commmand, honeyHandler);
	}

	public String askForToWarm(String deviceid) {
		return verifyToken + ucStart + "req,ufh," + deviceid + "," + 0 + ","
				+ 0 + "," + 0 + "," + 0 + ucEnd;
	}

	/**
	 * In single-curtain commands the field after code 4 is 1 to open, 0 to close and 2 to stop.
	 * The all-curtain forms use codes 5 and 6 with 1 in that field for both.
	 */
	public String opentCurtain(String deviceid) {
		return verifyToken + ucStart + "cfg,curtain," + deviceid + "," + "4,1,0,0"
				+ ucEnd;

	}

	public void openAllCurtain(int lenth,
			final HaHandler honeyHandler) {
		String command = openAllCurtain(lenth);
		sendUdp(command, honeyHandler);

	}

	public String openAllCurtain(int lenth) {
		return verifyToken + ucStart + "cfg,curtain," + lenth + "," + "5,1,0,0"
				+ ucEnd;
	}

	public void closeAllCurtain(int lenth,
			final HaHandler honeyHandler) {
		String command = closeAllCurtain(lenth);
		sendUdp(command, honeyHandler);
	}

	/**
	 * Differs from openAllCurtain only in code 6 instead of 5.
	 */
	public String closeAllCurtain(int lenth) {
		return verifyToken + ucStart + "cfg,curtain," + lenth + "," + "6,1,0,0"
				+ ucEnd;
	}

	public void opentCurtain(String deviceid, final HaHandler honeyHandler) {
		String commmand = opentCurtain(deviceid);
		sendUdp(commmand, honeyHandler);
	}

	public String stopCurtain(String deviceid) {
		return verifyToken + ucStart + "cfg,curtain," + deviceid + "," + "4,2,0,0"
				+ ucEnd;
	}

	public void stopCurtain(String deviceid, final HaHandler honeyHandler) {
		String commmand = stopCurtain(deviceid);
		sendUdp(commmand, honeyHandler);
	}

	public String closeCurtain(String deviceid) {
		return verifyToken + ucStart + "cfg,curtain," + deviceid + "," + "4,0,0,0"
				+ ucEnd;
	}

	public void askForCurtain(String deviceid, final HaHandler honeyHandler) {
		String commmand = askForCurtain(deviceid);
		sendUdp(commmand, honeyHandler);
	}

	public String askForCurtain(String deviceid) {
		return verifyToken + ucStart + "req,curtain," + deviceid + "," + 0 + ","
				+ 0 + "," + 0 + "," + 0 + ucEnd;

	}

	public void closeCurtain(String deviceid, final HaHandler honeyHandler) {
		String commmand = closeCurtain(deviceid);
		sendUdp(commmand, honeyHandler);
	}

	public void opentRelay(String deviceid, int switchs,
			final HaHandler honeyHandler) {
		String commmand = opentRelay(deviceid, switchs);
		sendUdp(commmand, honeyHandler);
	}

	/**
	 * switchs is followed by four zeros; askForRelay sends five zeros.
	 */
	public String opentRelay(String deviceid, int switchs) {
		return verifyToken + ucStart + "cfg,relay," + deviceid + "," + switchs
				+ "," + 0 + "," + 0 + "," + 0 + "," + 0 + ucEnd;

	}

	public void askForRelay(String deviceid, final HaHandler honeyHandler) {
		String commmand = askForRelay(deviceid);
		sendUdp(commmand, honeyHandler);
	}

	public String askForRelay(String deviceid) {
		return verifyToken + ucStart + "req,relay," + deviceid + "," + 0 + ","
				+ 0 + "," + 0 + "," + 0 + "," + 0 + ucEnd;
	}

	public void opentAlarm(String devno, int closeSwitch, int action,
			final HaHandler honeyHandler) {
		String commmand = opentAlarm(devno, closeSwitch, action);
		sendUdp(commmand, honeyHandler);
	}

	/**
	 * devno and closeSwitch are joined by ":" rather than ",". For example, devno "7", closeSwitch
	 * 1 and action 3 give "$cfg,alarm,7:1,3\n".
	 */
	public String opentAlarm(String devno, int closeSwitch, int action) {
		return verifyToken + ucStart + "cfg,alarm," + devno + ":" + closeSwitch
				+ "," + action + ucEnd;

	}

	public void openAllAlarm(int length,
			final HaHandler honeyHandler) {
		String command = openAllAlarm(length);
		sendUdp(command, honeyHandler);

	}

	/**
	 * Uses the length in the devno position with switch 1. Action 3 opens all and closeAllAlarm
	 * sends 4.
	 */
	public String openAllAlarm(int length) {
		return verifyToken + ucStart + "cfg,alarm," + length + ":" + 1 + "," + 3
				+ ucEnd;

	}

	public void closeAllAlarm(int length,
			final HaHandler honeyHandler) {
		String command = closeAllAlarm(length);
		sendUdp(command, honeyHandler);
	}

	public String closeAllAlarm(int length) {
		return verifyToken + ucStart + "cfg,alarm," + length + ":" + 1 + "," + 4
				+ ucEnd;

	}

	public void askForAlarm(String devno, int closeSwitch,
			final HaHandler honeyHandler) {
		String commmand = askForAlarm(devno, closeSwitch);
		sendUdp(commmand, honeyHandler);
	}

	public String askForAlarm(String devno, int closeSwitch) {

		// Adds a literal ":168" after the switch, then ",0".
		return verifyToken + ucStart + "req,alarm," + devno + ":" + closeSwitch
				+ ":" + 168 + "," + 0 + ucEnd;
	}

	public void opentIr(String devno, int closeSwitch,
			final HaHandler honeyHandler) {
		// closeSwitch is passed on as the key argument of opentIr(devid, key).
		String commmand = opentIr(devno, closeSwitch);
		sendUdp(commmand, honeyHandler);
	}

	public String opentIr(String devid, int key) {
		return verifyToken + ucStart + "cfg,ir," + devid + "," + key + "," + 0
				+ ucEnd;
	}

	public void scenario(String deviceid, final HaHandler honeyHandler){
		// Has no string-only overload; the command is built inline and the id is logged at error
		// level.
		String command=verifyToken + ucStart + "cfg,scenario," + deviceid + "," + 1
		+ ucEnd;
		Log.e("changjingg", "调用的场景id："+deviceid);
		this.sendUdp(command, honeyHandler);
	
	}
	public void askScenario(String areaid,final HaHandler honeyHandler){
		String commmand = askScenario(areaid);
		sendUdp(commmand, honeyHandler);
	}
	 
	public String askScenario(String areaid){
		return verifyToken + ucStart + "req,scenario," + areaid + "," + 1+ ucEnd;
	}
	/**
	 * Hashes the UTF-16LE bytes (two per char) and renders lowercase hex. Adding 256 turns a
	 * signed byte into 0..255, and the pad keeps two digits per byte: -1 becomes "ff" and 10
	 * becomes "0a". Returns "" if MD5 or the charset is unavailable, so login then sends an empty
	 * hash.
	 */
	public  static String md5Encode(String password) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(password.getBytes("UTF-16LE"));
			byte[] mdbyte = digest.digest();

			StringBuffer buf = new StringBuffer("");
			int a;
			for (int offset = 0; offset < mdbyte.length; offset++) {
				a = mdbyte[offset];
				if (a < 0) {
					a += 256;
				}
				if (a < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(a));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		return "";

	}

	/**
	 * Returns true when an active network reports available. Otherwise it shows a dialog and
	 * returns false at once, without waiting for the button.
	 */
	public static boolean checkNetwork(final Context context) {
		ConnectivityManager mnetWorkInfo = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean flag = false;
		if (mnetWorkInfo.getActiveNetworkInfo() != null) {
			flag = mnetWorkInfo.getActiveNetworkInfo().isAvailable();
		}
		if (!flag) {
			AlertDialog.Builder b = new AlertDialog.Builder(context)
					.setTitle("没有可用的网络").setMessage("请开启GPRS或WIFI网络连接");
			b.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// setAction below replaces the "/" action passed here, and the explicit
					// component opens the system wireless settings screen. If that activity is
					// absent, startActivity throws ActivityNotFoundException.
					Intent mIntent = new Intent("/");
					ComponentName comp = new ComponentName("com.android.settings",
							"com.android.settings.WirelessSettings");
					mIntent.setComponent(comp);
					mIntent.setAction("android.intent.action.VIEW");
					context.startActivity(mIntent);
				}

			}).create();

			b.show();

		}

		return flag;
	}

	@Override
	public String toString() {
		return "HoneyWellHost [, username=" + username + ", password="
				+ password + ", verifyToken=" + verifyToken + ", version="
				+ version + ", udpPort=" + udpPort + ", webPort=" + webPort
				+ ", host=" + host + "]";
	}




	/**
	 * doInBackground runs on a worker thread, so the loop and every handler callback run off the
	 * UI thread.
	 */
	public class UDPClient extends AsyncTask<Void, Void, Void> {
		/**
		 * sendUdp reassigns this field, so replies go to the handler of the most recent sender.
		 */
		private HaHandler honeyHandler;

		public UDPClient(HaHandler honeyHandler) {
			this.honeyHandler = honeyHandler;
		}



		/**
		 * Stays false until run reaches connect. A sendUdp call made before then tears this client
		 * down and starts another one.
		 */
		public boolean isconnet() {
			return channel != null && channel.isConnected();

		}

		/**
		 * Each close has its own try, so a failing selector close still lets the channel close.
		 * This method does not cancel the task; callers call cancel(true) afterwards.
		 */
		public void close() {

			try {
				if (selector != null)
					selector.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			try {
				if (channel != null)
					channel.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		}



		/**
		 * Puts the login line into the shared slot, replacing any pending command. It goes out on
		 * the next writable pass.
		 */
		public void tologin() {

			setSendtext(ucStart + "verify," + username + "," + md5Encode(password)
					+ ucEnd);

		}

		@Override
		protected Void doInBackground(Void... params) {
			run();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		public void run() {
			int count = 0;
			try {
				// If opening fails, channel stays null or unconfigured, and the register call in
				// the next try throws and is caught there.
				channel = DatagramChannel.open();
				channel.configureBlocking(false);
				sa = new InetSocketAddress(host, udpPort);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {

				selector = Selector.open();
				channel.register(selector, SelectionKey.OP_READ);
				// Connecting a datagram channel only fixes its peer, which read and write require.
				channel.connect(sa);

				sendbuffer.clear();
				// The first login is written right away, without a token prefix, before the loop
				// starts.
				String command = ucStart + "verify," + username + ","
						+ md5Encode(password) + ucEnd;
				sendbuffer.put(command.getBytes());
				sendbuffer.flip();
				channel.write(sendbuffer);
				// Adding OP_WRITE makes the key ready on most passes, which is how queued text
				// gets picked up.
				channel.register(selector, SelectionKey.OP_READ
						| SelectionKey.OP_WRITE);

			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.i("host", "udpclient.isconnet()" + udpclient.isconnet());

			int col = 0;
			// cancel() from initUpd or sendUdp ends the loop, so a closed client stops.
			while (!isCancelled()) {

				try {
					int result = 0;

					// While the host is locked, only poll the selector every 1000th pass
					if (HaHost.isLock) {
						col++;
						if (col < 1000) {

							// With a 50 ms sleep per skipped pass, a locked host is polled about
							// once every 50 seconds (1000 × 50 ms).
							Thread.sleep(50);
							continue;
						} else {
							col = 0;
						}
					} else {
						col = 0;
					}

					// select blocks until a key is ready. cancel(true) interrupts the thread,
					// which also wakes the selector.
					result = selector.select();
					if (result > 0) {
						Set<SelectionKey> keys = selector.selectedKeys();
						Iterator<SelectionKey> iter = keys.iterator();
						while (iter.hasNext()) {
							SelectionKey key = iter.next();
							// Removing the key stops it from staying in the selected set for the
							// next select.
							iter.remove();

							if (key.isReadable()) {
								channel = (DatagramChannel) key.channel();
								receivebuffer.clear();
								// Returns 0 when no datagram is waiting, and then nothing below
								// runs.
								count = channel.read(receivebuffer);
								if (count > 0) {

									// Decodes with the platform default charset.
									String newmess = new String(
											receivebuffer.array(), 0, count);

									System.out.println("客户端接受服务器端数据--:"
											+ newmess);
									if (newmess != null) {
										// "$verify..." has "verify" at index 1, so every login
										// reply clears the flag first; a success reply below sets
										// it back to true.
										if (newmess.indexOf("verify") > 0) {
											HoneyTag.login = false;
										}

										if (newmess.startsWith("$")
												&& newmess.endsWith("\n")) {
											// Takes the text between the first "$" and the first
											// "\n".
											String al = newmess.substring(
													newmess.indexOf("$") + 1,
													newmess.indexOf("\n"));

											String[] rslist = al.split(",");

											// For example, "$verify,ab12\n" splits into
											// ["verify","ab12"], so verifyToken becomes "ab12" and
											// the flag is set.
											if (rslist.length == 2
													&& rslist[0]
															.equals("verify")) {

												if (HaHost.getHoneyHostSize() <= 1) {
													Log.d("honeyhost",
															"登录控制器成功！");
												} else {
													Log.d("honeyhost", "登录控制器"
															+ host + "成功！");
												}
												HoneyTag.login = true;
												verifyToken = rslist[1];

											} else if (rslist.length == 3
													&& rslist[0]
															.equals("verify")
													&& rslist[1]
															.equals("error")) {

												// Error 103 queues a new login. Error 104 logs a
												// username/password failure, and any other code logs
												// an internal-error message.
												if (rslist[2].equals("103")) {
													tologin();
												} else if (rslist[2]
														.equals("104")) {
													if (HaHost
															.getHoneyHostSize() <= 1) {
														Log.d("honeyhost",
																"登录控制器失败,用户名密码错误！");
													} else {
														Log.d("honeyhost",
																"登录控制器"
																		+ host
																		+ "失败,用户名密码错误！");
													}

												} else {
													if (HaHost
															.getHoneyHostSize() <= 1) {
														Log.d("honeyhost",
																"登录控制器时，发生内部错误！");
													} else {
														Log.d("honeyhost",
																"登录控制器"
																		+ host
																		+ "时，发生内部错误！");
													}
												}

											}

										}
										// Every reply reaches here whether or not it was a login
										// reply, and it is always reported with code 0.
										if (honeyHandler != null) {

											honeyHandler.onReturnData(0,
													newmess);

										}

									}

								}

								channel.register(selector,
										SelectionKey.OP_READ
												| SelectionKey.OP_WRITE);

							} else if (key.isWritable()) {

								// Taking and clearing in one synchronized call means each queued
								// command is written at most once.
								String text = takeSendtext();
								if (text != null) {

									sendbuffer.clear();
									channel = (DatagramChannel) key.channel();
									sendbuffer.put(text.getBytes());
									sendbuffer.flip();
									channel.write(sendbuffer);

									System.out.println("客户端向服务器端发送数据--："
											+ text);
									channel.register(selector,
											SelectionKey.OP_READ
													| SelectionKey.OP_WRITE);

								}

							}

						}

					}
					// Without this pause the always-writable key would spin the loop.
					Thread.sleep(50);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * The first call starts a client on the thread pool. A later call with a connected client
	 * re-sends the login, and an unconnected one is closed, cancelled and replaced by a recursive
	 * call, which recurses only once because udpclient is then null.
	 */
	public void initUpd(final HaHandler honeyHandler) {

		if (udpclient == null) {
			udpclient = new UDPClient(honeyHandler);
			udpclient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			if (udpclient.isconnet()) {
				udpclient.tologin();
			} else {
				udpclient.close();
				udpclient.cancel(true);
				udpclient = null;
				initUpd(honeyHandler);
			}
		}

	}

	/**
	 * Returns silently when HoneyTag.isActive is false or no client exists. If the client is not
	 * connected, it restarts the connection without queuing this command, so the caller must send
	 * it again.
	 */
	public void sendUdp(String command, final HaHandler honeyHandler) {
		if (!HoneyTag.isActive) {

			return;
		}
		if (udpclient == null) {
			return;
		}
		udpclient.honeyHandler = honeyHandler;
		Log.i("host", host);

		if (udpclient.isconnet()) {
			setSendtext(command);
		} else {
			udpclient.close();
			udpclient.cancel(true);
			udpclient = null;
			initUpd(honeyHandler);
		}

	}

	/**
	 * Synchronized on the outer instance so the UI-thread writer and the loop's takeSendtext never
	 * interleave.
	 */
	private synchronized void setSendtext(String text) {
		sendtext = text;
	}

	private synchronized String takeSendtext() {
		String text = sendtext;
		sendtext = null;
		return text;
	}

}
