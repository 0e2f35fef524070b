/*
 * Runs a client for a framed binary protocol over a TLS socket: it connects, answers a login
 * challenge, and then reads server packets in a loop, parsing device, scene and visitor data into
 * the static lists of NLGlobalData. Every frame starts with a type byte and a four-byte total
 * length that counts the five header bytes, so a header-only frame ends in 0,0,0,5.
 * connectToServer must succeed before socketListen or any send method is called, because they all
 * use the static socket and streams it opens. Parsed results are published to listeners through
 * OnNLReceiveListener callbacks, and close releases the shared streams.
 */
package com.belretec.lib.main;

import com.belretec.lib.assist.NLConvert;
import com.belretec.lib.bean.NLDevice;
import com.belretec.lib.bean.NLDeviceUpdate;
import com.belretec.lib.bean.NLScene;
import com.belretec.lib.bean.NLVersion;
import com.belretec.lib.bean.NLVisitor;
import com.belretec.lib.bean.NLVisitorImage;
import com.belretec.lib.connect.NLTrustManager;
import com.belretec.lib.data.NLGlobalData;

import java.io.BufferedInputStream;
import java.io.PrintStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

public class NLConnection {
	private String keyStoreType = null;
	private String keyStoreFile = null;
	private String keyStorePassword = null;
	/**
	 * Connection arguments are stored by connectToServer, so that isVarAvailable and
	 * userAuthentication can read them afterwards.
	 */
	private String deviceId = null;
	private String ip = null;
	private String port = null;
	private String password = null;
	/**
	 * The socket and streams are static, so every NLConnection instance and the static close share
	 * one live connection; opening a second connection replaces them.
	 */
	public static SSLSocket socket = null;
	public static BufferedInputStream in = null;
	public static PrintStream out = null;

	/**
	 * The key store fields stay null when this constructor is used, so isVarAvailable fails and
	 * connectToServer throws before it opens a socket.
	 */
	public NLConnection() {
	}

	public NLConnection(String keyStoreType, String keyStoreFile,
			String keyStorePassword) {
		this.keyStoreType = keyStoreType;
		this.keyStoreFile = keyStoreFile;
		this.keyStorePassword = keyStorePassword;
	}

	/**
	 * Returns true on a type-18 reply, returns false on a type-19 reply, and throws on any other
	 * reply or on I/O failure; a type-16 challenge is answered with the login frame before the
	 * reply is read.
	 */
	public boolean connectToServer(String deviceId, String ip, String port,
			String password, int soTimeout) throws UnknownHostException,
			SocketTimeoutException, Exception {
		this.deviceId = deviceId;
		this.ip = ip;
		this.port = port;
		this.password = password;
		// All seven fields must be non-null and non-empty, including the three key store fields
		// set by the constructor.
		if (isVarAvailable() == false) {
			throw new Exception("BelreTec: Please make sure argument not empty or Null");// 检查参数
		}
		SSLContext ctx = SSLContext.getInstance("TLS");
		// Certificate checking is delegated to NLTrustManager, which is built from the key store
		// settings; no client key managers are supplied.
		TrustManager[] trustManager = { new NLTrustManager(keyStoreType,
				keyStoreFile, keyStorePassword) };
		ctx.init(null, trustManager, null);// 实例化
		socket = (SSLSocket) ctx.getSocketFactory().createSocket(ip,
				Integer.parseInt(port));// 创建SSLSocket
		// Only the listed protocol is enabled, so the handshake succeeds only if the server
		// accepts it.
		socket.setEnabledProtocols(new String[] { "SSLv3" });// 开启SSLv3协议
		// A read that blocks longer than soTimeout milliseconds raises SocketTimeoutException from
		// readByte up through every caller.
		socket.setSoTimeout(soTimeout);// 设置读取超时时间
		in = new BufferedInputStream(socket.getInputStream());
		out = new PrintStream(socket.getOutputStream());
		// If the first packet is not type 16, no login is sent, and the next packet read is still
		// checked as the authentication reply.
		byte[] packet = readPacket();
		if (packet[0] == 16) {
			// 回复用户认证
			try {
				userAuthentication();
			} catch (Exception e) {
				throw e;
			}
		}
		// The reply is read only after the login frame has been flushed, which keeps request and
		// reply in order on the single stream.
		packet = readPacket();// 认证回复
		if (packet[0] == 19) {
			// 登录失败
			return false;
		} else if (packet[0] == 18) {
			NLVersion version = new NLVersion();
			// A 5-byte success reply carries no version body, so all four version fields default
			// to 0; longer replies supply them at offsets 5 to 8.
			if (packet.length == 5) {
				version.iphoneVer = 0;
				version.iphoneVer2 = 0;
				version.androidVer = 0;
				version.androidVer2 = 0;
			} else {
				version.iphoneVer = packet[5];
				version.iphoneVer2 = packet[6];
				version.androidVer = packet[7];
				version.androidVer2 = packet[8];
			}
			// The version is published globally rather than returned, so callers read it from
			// NLGlobalData after a true result.
			NLGlobalData.version = version;// 版本号
			return true;
		} else {
			throw new Exception("BelreTec: AuthMessage Receive Error");// 没有收到认证回复
		}
	}

	/**
	 * Loops until readPacket throws, either on a read timeout or on end of stream, and dispatches
	 * each packet by its type byte. Unknown types are read in full and dropped, so the framing
	 * stays aligned.
	 */
	public void socketListen(OnNLReceiveListener listener)
			throws SocketTimeoutException, Exception {
		while (true) {
			byte[] packet = readPacket();
			// An echo of type 81 is answered with a header-only frame of the same type before the
			// listener runs. The list parsers replace the global lists, so listeners should read
			// them after their callback fires.
			if (packet[0] == 81) {
				// 服务器Echo
				out.write(new byte[] { 81, 0, 0, 0, 5 });
				out.flush();
				listener.onEchoReceived();
			} else if (packet[0] == 33) {
				// 设备数据
				getDeviceList(packet);
				listener.onDeviceListReceived();
			} else if (packet[0] == 34) {
				// 设备数据更新
				NLDevice dev = getDeviceUpdate(packet);
				listener.onDeviceUpdateReceived(dev);
			} else if (packet[0] == 49) {
				// 场景数据
				getSceneList(packet);
				listener.onSceneListReceived();
			} else if (packet[0] == 65) {
				// 访客列表
				getVisitorList(packet);
				listener.onVisitorListReceived();
			} else if (packet[0] == 67) {
				// 访客图片
				NLVisitorImage vi = getVisitorImage(packet);
				listener.onVisitorImageReceived(vi);
			}
		}
	}

	/**
	 * Each close sits in its own try, so a failure or a null field in one still lets the others
	 * close; all exceptions are swallowed.
	 */
	public static void close() {
		try {
			in.close();
		} catch (Exception e) {
		}
		try {
			out.close();
		} catch (Exception e) {
		}
		try {
			socket.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Polling requests are header-only frames; the server answers asynchronously, and socketListen
	 * receives the answer.
	 */
	public void sendDevicePolling() throws Exception {
		out.write(new byte[] { 32, 0, 0, 0, 5 });
		out.flush();
	}

	public void sendScenePolling() throws Exception {
		out.write(new byte[] { 48, 0, 0, 0, 5 });
		out.flush();
	}

	public void sendVisitorPolling() throws Exception {
		out.write(new byte[] { 64, 0, 0, 0, 5 });
		out.flush();
	}

	/**
	 * Sends the four calibratedSec bytes taken from an NLVisitor record; 5 header bytes plus 4
	 * gives the length 9, and the reply arrives as a type-67 packet.
	 */
	public void sendVisitorImageRequest(byte[] calibratedSec) throws Exception {
		byte[] out1 = new byte[] { 66, 0, 0, 0, 9,
				calibratedSec[0], calibratedSec[1], calibratedSec[2],
				calibratedSec[3] };
		out.write(out1);
		out.flush();
	}

	/**
	 * Type 35 is the shared device-control frame: 5 header bytes, 2 device id bytes and the value
	 * bytes, so one value gives length 8. deviceId needs at least two elements.
	 */
	public void sendBulbControl(byte[] deviceId, byte bulbPower)
			throws Exception {
		byte[] out1 = new byte[] { 35, 0, 0, 0, 8,
				deviceId[0], deviceId[1], bulbPower };
		out.write(out1);
		out.flush();
	}

	public void sendOnOffControl(byte[] deviceId, byte devicePower)
			throws Exception {
		byte[] out1 = new byte[] { 35, 0, 0, 0, 8,
				deviceId[0], deviceId[1], devicePower };
		out.write(out1);
		out.flush();
	}

	public void sendCurtainControl(byte[] deviceId, byte curtainPower)
			throws Exception {
		byte[] out1 = new byte[] { 35, 0, 0, 0, 8,
				deviceId[0], deviceId[1], curtainPower };
		out.write(out1);
		out.flush();
	}

	public void sendOnOffStopControl(byte[] deviceId, byte devicePower)
			throws Exception {
		byte[] out1 = new byte[] { 35, 0, 0, 0, 8,
				deviceId[0], deviceId[1], devicePower };
		out.write(out1);
		out.flush();
	}

	/**
	 * Two value bytes give length 5 + 2 + 2 = 9.
	 */
	public void sendLightControl(byte[] deviceId, byte lightPower,
			byte lightBright) throws Exception {
		byte[] out1 = new byte[] { 35, 0, 0, 0, 9,
				deviceId[0], deviceId[1], lightPower, lightBright };
		out.write(out1);
		out.flush();
	}

	public void sendHeatControl(byte[] deviceId, byte heatPower, byte heatSetTem)
			throws Exception {
		byte[] out1 = new byte[] { 35, 0, 0, 0, 9,
				deviceId[0], deviceId[1], heatPower, heatSetTem };
		out.write(out1);
		out.flush();
	}

	/**
	 * Four value bytes give length 5 + 2 + 4 = 11.
	 */
	public void sendAirconControl(byte[] deviceId, byte airPower,
			byte airMode, byte airWind, byte airSetTem) throws Exception {
		byte[] out1 = new byte[] { 35, 0, 0, 0, 11,
				deviceId[0], deviceId[1], airPower, airMode, airWind, airSetTem };
		out.write(out1);
		out.flush();
	}

	/**
	 * Nine value bytes give length 5 + 2 + 9 = 16, and the values are sent in parameter order.
	 */
	public void sendSoundControl(byte[] deviceId, byte power, byte src,
			byte play, byte vol, byte effect, byte selSong, byte selDir,
			byte loop, byte mute) throws Exception {
		byte[] out1 = new byte[] { 35, 0, 0, 0, 16,
				deviceId[0], deviceId[1], power, src, play, vol, effect,
				selSong, selDir, loop, mute };
		out.write(out1);
		out.flush();
	}

	/**
	 * Scene control uses type 51 with the same layout as device control: header, 2-byte scene id,
	 * one command byte.
	 */
	public void sendSceneControl(byte[] sceneId, byte sceneControl)
			throws Exception {
		byte[] out1 = new byte[] { 51, 0, 0, 0, 8,
				sceneId[0], sceneId[1], sceneControl };
		out.write(out1);
		out.flush();
	}

	/**
	 * A global command carries no id, only two bytes after the header, so length 7.
	 */
	public void sendGlobalControl(byte globalType, byte globalControl)
			throws Exception {
		byte[] out1 = new byte[] { 96, 0, 0, 0, 7, globalType,
				globalControl };
		out.write(out1);
		out.flush();
	}

	/**
	 * Builds a 53-byte login frame of type 17: the lowercase UTF-8 device id goes at offsets 5 to
	 * 36, and 16 hex characters go at offsets 37 to 52. Unfilled id bytes stay zero.
	 */
	private void userAuthentication() throws Exception {
		// The lowercased id is written back to the field, so the stored deviceId changes after
		// login.
		deviceId = deviceId.toLowerCase();
		// 转换成小写的字节数组
		byte[] deviceId_out = deviceId.getBytes("UTF-8");
		// 使用MD5加密密码
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		// The digest is 16 bytes, but only bytes 0 to 7 are encoded below, each byte giving two
		// characters.
		byte[] password_out = md5
				.digest(password.getBytes("UTF-8"));// 加密
		// 转换成小写的字节数组
		byte[] password_md5 = new byte[16];
		// This table maps a nibble value 0 to 15 to its lowercase hex character byte.
		byte[] value = "0123456789abcdef".getBytes("UTF-8");// 小写的字节数组
		// Masking before the shift keeps a negative byte from sign-extending; for example, 0xA7
		// gives the high nibble 10 ('a') and the low nibble 7 ('7').
		password_md5[0] = value[(password_out[0] & 0xf0) >> 4];
		password_md5[1] = value[(password_out[0] & 0xf)];
		password_md5[2] = value[(password_out[1] & 0xf0) >> 4];
		password_md5[3] = value[(password_out[1] & 0xf)];
		password_md5[4] = value[(password_out[2] & 0xf0) >> 4];
		password_md5[5] = value[(password_out[2] & 0xf)];
		password_md5[6] = value[(password_out[3] & 0xf0) >> 4];
		password_md5[7] = value[(password_out[3] & 0xf)];
		password_md5[8] = value[(password_out[4] & 0xf0) >> 4];
		password_md5[9] = value[(password_out[4] & 0xf)];
		password_md5[10] = value[(password_out[5] & 0xf0) >> 4];
		password_md5[11] = value[(password_out[5] & 0xf)];
		password_md5[12] = value[(password_out[6] & 0xf0) >> 4];
		password_md5[13] = value[(password_out[6] & 0xf)];
		password_md5[14] = value[(password_out[7] & 0xf0) >> 4];
		password_md5[15] = value[(password_out[7] & 0xf)];
		byte[] login_out = new byte[53];
		login_out[0] = 17;
		login_out[1] = 0;
		login_out[2] = 0;
		login_out[3] = 0;
		// The length field records the whole 53-byte frame, header included.
		login_out[4] = NLConvert.intToByte1(53);
		int i;
		// An id longer than 32 bytes runs into offset 37 and onward, where the password loop then
		// overwrites it.
		for (i = 0; i < deviceId_out.length; i++) {
			login_out[5 + i] = deviceId_out[i];
		}
		for (i = 0; i < password_md5.length; i++) {
			login_out[37 + i] = password_md5[i];
		}
		out.write(login_out);
		out.flush();
	}

	/**
	 * Reads one frame and returns it with its header, so body fields start at index 5 in every
	 * parser. The stated length must be at least 5, since the header is copied into an array of
	 * that size.
	 */
	private byte[] readPacket() throws SocketTimeoutException, Exception {
		byte type = readByte();
		byte[] length_byte = new byte[4];
		length_byte[0] = readByte();
		length_byte[1] = readByte();
		length_byte[2] = readByte();
		length_byte[3] = readByte();
		// The decoded length is the total frame size; a header reading 0,0,0,9 allocates 9 bytes
		// and reads 4 body bytes.
		int length = NLConvert.byte4ToInt(length_byte);
		byte[] packet = new byte[length];
		packet[0] = type;
		packet[1] = length_byte[0];
		packet[2] = length_byte[1];
		packet[3] = length_byte[2];
		packet[4] = length_byte[3];
		// Body bytes are read one at a time, so a timeout or disconnect mid-frame throws and
		// leaves the stream misaligned.
		for (int i = 5; i < length; i++) {
			packet[i] = readByte();
		}
		return packet;
	}

	/**
	 * in.read returns -1 at end of stream, and that is turned into an Exception so callers stop
	 * instead of spinning.
	 */
	private byte readByte() throws SocketTimeoutException, Exception {
		int i = in.read();
		if (i == -1) {
			throw new Exception("BelreTec: Socket Read Error");// 连接断开
		}
		byte b = NLConvert.intToByte1(i);
		return b;
	}

	private boolean isVarAvailable() {
		// 检查参数
		if (keyStoreType == null || keyStoreType.equals("")
				|| keyStoreFile == null || keyStoreFile.equals("")
				|| keyStorePassword == null || keyStorePassword.equals("")
				|| deviceId == null || deviceId.equals("") || ip == null
				|| ip.equals("") || port == null || port.equals("")
				|| password == null || password.equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * Parses the type-33 body: a count byte at offset 5, then per device a length byte, a 2-byte
	 * id, a type byte and type-dependent fields. The global device list is replaced even when the
	 * count is 0.
	 */
	private void getDeviceList(byte[] packet) throws Exception {
		NLGlobalData.devices = new ArrayList<NLDevice>();// 初始化设备列表
		int deviceNum = NLConvert.byte1ToInt(packet[5]);// 设备数目
		int index = 6;
		for (int i = 0; i < deviceNum; i++) {
			NLDevice dev = new NLDevice();
			// The record length byte is used only to skip unknown types; known types advance index
			// by the fields actually parsed.
			byte length = packet[index];
			// 读取设备ID
			index++;
			dev.deviceId = new byte[2];
			dev.deviceId[0] = packet[index];
			index++;
			// deviceId[1]
			dev.deviceId[1] = packet[index];
			index++;
			// 读取设备类型
			dev.deviceType = packet[index];
			index++;
			// Status sizes by type: 1, 3, 10 and 11 take 1 byte; 2 and 7 take 2; 5 takes 3; 4
			// takes 5; 8 takes 11.
			if (dev.deviceType == 1
					|| dev.deviceType == 3
					|| dev.deviceType == 10
					|| dev.deviceType == 11
					|| dev.deviceType == 2
					|| dev.deviceType == 7
					|| dev.deviceType == 5
					|| dev.deviceType == 4
					|| dev.deviceType == 8) {
				// 读取设备是否正常
				dev.deviceIsNormal = packet[index];
				index++;
				// Value 1 reads the status bytes from the packet, and value 0 zero-fills them
				// without consuming any. Any other value reads nothing and leaves deviceStatus
				// null.
				if (dev.deviceIsNormal == 1) {
					// 设备状态
					if (dev.deviceType == 1
							|| dev.deviceType == 3
							|| dev.deviceType == 10
							|| dev.deviceType == 11) {
						dev.deviceStatus = new byte[1];
						dev.deviceStatus[0] = packet[index];
						index++;
					} else if (dev.deviceType == 2
							|| dev.deviceType == 7) {
						dev.deviceStatus = new byte[2];
						dev.deviceStatus[0] = packet[index];
						index++;
						dev.deviceStatus[1] = packet[index];
						index++;
					} else if (dev.deviceType == 5) {
						dev.deviceStatus = new byte[3];
						dev.deviceStatus[0] = packet[index];
						index++;
						dev.deviceStatus[1] = packet[index];
						index++;
						dev.deviceStatus[2] = packet[index];
						index++;
					} else if (dev.deviceType == 4) {
						dev.deviceStatus = new byte[5];
						dev.deviceStatus[0] = packet[index];
						index++;
						dev.deviceStatus[1] = packet[index];
						index++;
						dev.deviceStatus[2] = packet[index];
						index++;
						dev.deviceStatus[3] = packet[index];
						index++;
						dev.deviceStatus[4] = packet[index];
						index++;
					} else if (dev.deviceType == 8) {
						dev.deviceStatus = new byte[11];
						dev.deviceStatus[0] = packet[index];
						index++;
						dev.deviceStatus[1] = packet[index];
						index++;
						dev.deviceStatus[2] = packet[index];
						index++;
						dev.deviceStatus[3] = packet[index];
						index++;
						dev.deviceStatus[4] = packet[index];
						index++;
						dev.deviceStatus[5] = packet[index];
						index++;
						dev.deviceStatus[6] = packet[index];
						index++;
						dev.deviceStatus[7] = packet[index];
						index++;
						dev.deviceStatus[8] = packet[index];
						index++;
						dev.deviceStatus[9] = packet[index];
						index++;
						dev.deviceStatus[10] = packet[index];
						index++;
					}
				} else if (dev.deviceIsNormal == 0) {
					if (dev.deviceType == 1
							|| dev.deviceType == 3
							|| dev.deviceType == 10
							|| dev.deviceType == 11) {
						dev.deviceStatus = new byte[1];
						dev.deviceStatus[0] = 0;
					} else if (dev.deviceType == 2
							|| dev.deviceType == 7) {
						dev.deviceStatus = new byte[2];
						dev.deviceStatus[0] = 0;
						dev.deviceStatus[1] = 0;
					} else if (dev.deviceType == 5) {
						dev.deviceStatus = new byte[3];
						dev.deviceStatus[0] = 0;
						dev.deviceStatus[1] = 0;
						dev.deviceStatus[2] = 0;
					} else if (dev.deviceType == 4) {
						dev.deviceStatus = new byte[5];
						dev.deviceStatus[0] = 0;
						dev.deviceStatus[1] = 0;
						dev.deviceStatus[2] = 0;
						dev.deviceStatus[3] = 0;
						dev.deviceStatus[4] = 0;
					} else if (dev.deviceType == 8) {
						dev.deviceStatus = new byte[11];
						dev.deviceStatus[0] = 0;
						dev.deviceStatus[1] = 0;
						dev.deviceStatus[2] = 0;
						dev.deviceStatus[3] = 0;
						dev.deviceStatus[4] = 0;
						dev.deviceStatus[5] = 0;
						dev.deviceStatus[6] = 0;
						dev.deviceStatus[7] = 0;
						dev.deviceStatus[8] = 0;
						dev.deviceStatus[9] = 0;
						dev.deviceStatus[10] = 0;
					}
				}
				// 读取设备名字和房间名
				dev.deviceNameLength = packet[index];
				index++;
				// Both names are one length byte followed by that many UTF-8 bytes; a length byte
				// of 0 gives an empty string.
				int deviceNameLength = NLConvert.byte1ToInt(dev.deviceNameLength);
				dev.deviceName = new byte[deviceNameLength];
				for (int j = 0; j < deviceNameLength; j++) {
					dev.deviceName[j] = packet[index];
					index++;
				}
				dev.roomNameLength = packet[index];
				index++;
				int roomNameLength = NLConvert.byte1ToInt(dev.roomNameLength);
				dev.roomName = new byte[roomNameLength];
				for (int j = 0; j < roomNameLength; j++) {
					dev.roomName[j] = packet[index];
					index++;
				}
				dev.deviceNameStr = new String(dev.deviceName, "UTF-8");
				dev.roomNameStr = new String(dev.roomName, "UTF-8");
				NLGlobalData.devices.add(dev);
			} else {
				// Unknown types are marked with 2 and given a one-byte zero status and fixed
				// placeholder names, so they still appear in the list.
				dev.deviceIsNormal = 2;
				dev.deviceStatus = new byte[1];
				dev.deviceStatus[0] = 0;
				dev.deviceNameStr = "未定义设备";
				dev.deviceName = dev.deviceNameStr.getBytes("UTF-8");
				dev.deviceNameLength = NLConvert.intToByte1(dev.deviceName.length);
				dev.roomNameStr = "未定义设备列表";
				dev.roomName = dev.roomNameStr.getBytes("UTF-8");
				dev.roomNameLength = NLConvert.intToByte1(dev.roomName.length);
				// The four bytes already consumed (the length, the two id bytes and the type) are
				// subtracted; a record length of 10 skips 6 more bytes.
				index = index + NLConvert.byte1ToInt(length) - 4;
				NLGlobalData.devices.add(dev);
			}
		}
	}

	/**
	 * Treats everything after the 2-byte id as the new status; a 9-byte packet gives 2 status
	 * bytes. The update is merged into global data, and the device returned is the one looked up
	 * there afterwards.
	 */
	private NLDevice getDeviceUpdate(byte[] packet) throws Exception {
		NLDeviceUpdate du = new NLDeviceUpdate();
		du.deviceId = new byte[2];
		du.deviceId[0] = packet[5];
		du.deviceId[1] = packet[6];
		du.deviceStatus = new byte[packet.length - 7];
		int index = 7;
		for (int i = 0; i < du.deviceStatus.length; i++) {
			du.deviceStatus[i] = packet[index];
			index++;
		}
		NLGlobalData.updateDevice(du);
		NLDevice dev = NLGlobalData.getDevice(du.deviceId[0], du.deviceId[1]);
		return dev;
	}

	/**
	 * Parses the type-49 body: a count byte, then per scene a length byte, a 2-byte id and the
	 * name; the global scene list is replaced.
	 */
	private void getSceneList(byte[] packet) throws Exception {
		NLGlobalData.scenes = new ArrayList<NLScene>();
		int sceneNum = NLConvert.byte1ToInt(packet[5]);
		int index = 6;
		for (int i = 0; i < sceneNum; i++) {
			NLScene scene = new NLScene();
			byte length = packet[index];
			index++;
			scene.sceneId = new byte[2];
			scene.sceneId[0] = packet[index];
			index++;
			scene.sceneId[1] = packet[index];
			index++;
			// The record length includes its own byte and the two id bytes, so a length of 9 gives
			// a 6-byte name.
			int sceneNameLength = NLConvert.byte1ToInt(length) - 3;
			scene.sceneName = new byte[sceneNameLength];
			for (int j = 0; j < sceneNameLength; j++) {
				scene.sceneName[j] = packet[index];
				index++;
			}
			scene.sceneNameStr = new String(scene.sceneName, "UTF-8");// 转换场景名为字符串
			NLGlobalData.scenes.add(scene);
		}
	}

	/**
	 * Each visitor record is a fixed 26 bytes: 1 unread leading byte, a 2-byte id, 4 calibratedSec
	 * bytes and a 19-byte time string. With a count of 2, the records start at offsets 6 and 32.
	 */
	private void getVisitorList(byte[] packet) throws Exception {
		NLGlobalData.visitors = new ArrayList<NLVisitor>();// 初始化访客列表
		int visitorNum = NLConvert.byte1ToInt(packet[5]);// 访客数目
		int index = 6;
		for (int i = 0; i < visitorNum; i++) {
			NLVisitor visitor = new NLVisitor();
			// The first byte of each record is skipped unread, since the record size is fixed.
			index++;
			// 读取visitorId
			visitor.visitorId = new byte[2];
			visitor.visitorId[0] = packet[index];
			index++;
			visitor.visitorId[1] = packet[index];
			index++;
			// 读取calibratedSec
			visitor.calibratedSec = new byte[4];
			visitor.calibratedSec[0] = packet[index];
			index++;
			visitor.calibratedSec[1] = packet[index];
			index++;
			visitor.calibratedSec[2] = packet[index];
			index++;
			visitor.calibratedSec[3] = packet[index];
			index++;
			// 读取时间
			visitor.visitTime = new byte[19];
			for (int j = 0; j < visitor.visitTime.length; j++) {
				visitor.visitTime[j] = packet[index];
				index++;
			}
			// The raw bytes are kept for sendVisitorImageRequest, and the int form is kept for
			// display or comparison.
			visitor.calibratedSecInt = NLConvert
					.byte4ToInt(visitor.calibratedSec);
			visitor.visitTimeStr = new String(visitor.visitTime, "UTF-8");
			NLGlobalData.visitors.add(visitor);
		}
	}

	/**
	 * The image is the whole body after the 5-byte header.
	 */
	private NLVisitorImage getVisitorImage(byte[] packet) throws Exception {
		NLVisitorImage vi = new NLVisitorImage();
		byte[] length_byte = new byte[4];
		length_byte[0] = packet[1];
		length_byte[1] = packet[2];
		length_byte[2] = packet[3];
		length_byte[3] = packet[4];
		// The length is decoded again from the header; it equals packet.length because readPacket
		// sized the array from the same bytes.
		int length = NLConvert.byte4ToInt(length_byte);
		vi.imageByte = new byte[length - 5];
		int index = 5;
		for (int i = 0; i < vi.imageByte.length; i++) {
			vi.imageByte[i] = packet[index];
			index++;
		}
		return vi;
	}

}
