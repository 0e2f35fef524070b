/*
 * Drives networked devices over text commands. Each public send method builds a command ending in
 * a carriage return and passes it to the shared GlobalHost, which keeps one TCP connection thread
 * per device address. Replies from those threads come back through onGReturnData. There they are
 * logged by their first comma field, or, while a learn session is bound to one host, gathered into
 * a captured "sendir" code that is sent back to that host. Multicast packets only cause a
 * connection to their sender on port 4998.
 */
package com.dalbeno.smarthome.itach.core;

import android.util.Log;

public class GlobalCache implements GHandler, GMulticastHandler {

	
	/**
	 * isLearning, learnHost and learncache are touched only from the synchronized onGReturnData,
	 * so chunks from different connection threads update them one at a time.
	 */
	private GlobalHost globalHost;	private MulticastUDP multicast;	private boolean isLearning;
	private StringBuffer learncache;
	private String learnHost;
	private String tag = "GlobalCache";
	/**
	 * glEnd ends every built command and gSplit separates its fields. Creating the instance starts
	 * the multicast listener, so discovery begins on the first getInstance call.
	 */
	private String glEnd = "\r";private String gSplit = ",";	private GlobalCache() {
		globalHost = GlobalHost.getInstance();
		multicast = new MulticastUDP(this);
		new Thread(multicast).start();	}
	/**
	 * Lazy singleton; synchronizing the getter keeps two callers from each building an instance
	 * and its own multicast listener.
	 */
	private static GlobalCache glCache;	public static synchronized GlobalCache getInstance() {
		if (glCache == null) {
			glCache = new GlobalCache();
		}
		return glCache;
	}
	/**
	 * Returns the offset just past fields[last] in the comma-joined string. That is the lengths of
	 * fields 0..last plus one comma for each of the last gaps. For "ab","cde" with last 1 it gives
	 * 1+2+3 = 6, the length of "ab,cde".
	 */
	private int fieldEnd(String[] fields, int last) {
		int end = last;
		for (int i = 0; i <= last; i++) {
			end += fields[i].length();
		}
		return end;
	}
	/**
	 * Replays the learned code, with the terminator added, to the host it came from on port 4998
	 * through the normal send path.
	 */
	private void getRightCmd(String hostip, StringBuffer command) {
		String cmdinfo = "学到红外学习命令" + command.toString();
		Log.i(tag, cmdinfo);
		sendIrCmd(hostip, 4998, command.toString() + glEnd);
	}
	/**
	 * "IR Learner Enabled" from any host starts a session bound to that host and empties the
	 * cache. "IR Learner Disabled" ends the session only when it comes from the bound host. Any
	 * other reply is only logged.
	 */
	@Override
	public synchronized void onGReturnData(String hostip, String receiveStr) {
		if (receiveStr != null) {			
			
			if (receiveStr.startsWith("IR Learner Enabled")) {// 开始红外学习信息返回				
				Log.i(tag, "开始红外学习信息返回" + receiveStr);
				isLearning = true;
				learnHost = hostip;
				if (learncache == null) {
					learncache = new StringBuffer();					
				} else {					
					learncache.delete(0, learncache.length());					
				}				
			} else if (receiveStr.startsWith("IR Learner Disabled") && hostip.equals(learnHost)) {// 停止红外学习信息返回				
				Log.i(tag, "停止红外学习信息返回" + receiveStr);
				isLearning = false;				
			} else if (isLearning && hostip.equals(learnHost)) {
				if (learncache == null) {
					learncache = new StringBuffer();
				}				
				// A chunk starting with "sendir," begins a new code and discards any partial one.
				// The code is complete at the first comma field of exactly four characters.
				// Without one, the whole chunk is kept and the next chunk has to finish it.
				if (receiveStr.startsWith("sendir,")) {					
					learncache.delete(0, learncache.length());					
					String[] sArray = receiveStr.split(",");					
					if (sArray != null) {						
						for (int i = 0; i < sArray.length; i++) {							
							if (sArray[i].length() == 4) {								
								// The code ends at the first field of exactly four characters.
								// Example: "sendir,1:1,1,38000,1,1,0016,x" has field lengths
								// 6,3,1,5,1,1,4, so "sendir,1:1,1,38000,1,1,0016" is kept. The cut
								// is made at the end of that field.
								learncache.append(receiveStr.substring(0, fieldEnd(sArray, i)));								
								getRightCmd(hostip, learncache);								
								// Emptied after sending so the next chunk is not taken as a
								// continuation; the session itself stays active for further codes.
								learncache.delete(0, learncache.length());
								return;
							}
						}					
					}					
					learncache.append(receiveStr);					
				} else if (learncache.toString().startsWith("sendir,")) {					
					String[] sArray = receiveStr.split(",");					
					if (sArray != null) {						
						for (int i = 0; i < sArray.length; i++) {							
							if (sArray[i].length() == 4) {								
								learncache.append(receiveStr.substring(0, fieldEnd(sArray, i)));								
								getRightCmd(hostip, learncache);								
								learncache.delete(0, learncache.length());								
								return;
							}
						}						
					}					
					learncache.append(receiveStr);					
				}				
			} else {					
				// Replies outside a session or from another host change no state and are only
				// logged by their first field.
				String[] sArray = receiveStr.split(",");					
				if (sArray != null && sArray.length > 0) {
					if (sArray[0].equals("device")) {						
						Log.i(tag, "设备信息返回" + receiveStr);						
					} else if (sArray[0].equals("version")) {						
						Log.i(tag, "设备版本信息返回" + receiveStr);
					} else if (sArray[0].equals("NET")) {						
						Log.i(tag, "设备网络信息返回" + receiveStr);
					} else if (sArray[0].equals("SERIAL")) {						
						Log.i(tag, "串口设置信息返回" + receiveStr);
					} else if (sArray[0].equals("state")) {						
						Log.i(tag, "设备传感器信息返回" + receiveStr);
					} else if (sArray[0].equals("IR")) {						
						Log.i(tag, "设置设备ir类型信息返回" + receiveStr);
					} else if (sArray[0].equals("stopir")) {						
						Log.i(tag, "停止发送ir信息返回" + receiveStr);
					} else if (sArray[0].equals("busyIR")) {						
						Log.i(tag, "ir设备繁忙信息返回" + receiveStr);
					} else if (sArray[0].equals("sensornotify")) {						
						Log.i(tag, "传感器信息返回" + receiveStr);
					} else if (sArray[0].equals("LED_LIGHTING")) {						
						Log.i(tag, "led灯信息返回" + receiveStr);
					} else if (sArray[0].equals("completeir")) {						
						Log.i(tag, " ir发送信息返回" + receiveStr);
					} else if (sArray[0].equals("Response")) {						
						Log.i(tag, "ir发送信息错误信息返回" + receiveStr);
					} else {						
						Log.i(tag, "为止信息：" + receiveStr);
					}					
				}				
			}			
		}		
	}	@Override
	public void onGMulticastReturnData(String hostip, String receiveStr) {
		// The packet text is ignored. A running connection thread for the sender is reused;
		// otherwise one is started on port 4998, with this object receiving its replies.
		globalHost.getGlobalByHost(hostip, 4998, this);
	}
	/*
	 * 获取模组信息
	 */
	private String getModules() {
		return "getdevices\r";
	}
	
	/*
	 * GC发送获取模组信息函数
	 */
	public void sendGetModules(String ip, int port) {
		// Like every send method here, this only stores the text as the pending command of that
		// host's connection thread. It is written once the socket is writable, and a later send to
		// the same host before then replaces it.
		glCache.globalHost.sendDate(ip, port, this, getModules());
	}
	/*
	 * 获取模组版本信息
	 */
	private String getVersion() {		
		return "getversion\r";
	}	/*
	 * GC发送获取模组版本函数
	 */	
	public void sendgetVersion(String ip, int port) {
		glCache.globalHost.sendDate(ip, port, this, getVersion());
	}
	/*
	 * 获取模组网络信息
	 */
	private String getNet() {
		return "get_NET,0:1\r";
	}
	/*
	 * GC发送获取模组网络信息函数
	 */
	public void sendGetNet(String ip, int port) {
		glCache.globalHost.sendDate(ip, port, this, getNet());
	}
	/*
	 * 设置串口信息
	 */
	private String setSerial(int module, int connector, int baudrate, 
			String flowcontrol, String parity) {
		// Module 1, connector 1 and baudrate 9600 give "set_SERIAL,1:1,9600," followed by
		// flowcontrol and parity exactly as passed, then the terminator.
		String cmd = "set_SERIAL," + module + ":" + connector + gSplit + baudrate + gSplit +
				flowcontrol + gSplit + parity + glEnd;
		return cmd;
	}	/*
	 * GC发送设置串口信息函数
	 */	
	public void sendsetSerial(String ip, int port, int module, int connector, int baudrate, 
			String flowcontrol, String parity) {
		glCache.globalHost.sendDate(ip, port, this, setSerial(module, connector, baudrate,
				flowcontrol, parity));
	}	/*
	 * 获取串口信息
	 */
	private String getSerial(int module, int connector) {		
		return "get_SERIAL," + module + ":" + connector + glEnd;	}
	/*
	 * GC发送获取串口信息函数
	 */
	public void sendGetSerial(String ip, int port, int module, int connector) {
		glCache.globalHost.sendDate(ip, port, this, getSerial(module, connector));
	}	/*
	 * 设置探测信息
	 */
	private String setState(int module, int connector, int onoff) {		
		return "setstate," + module + ":" + connector + gSplit + onoff + glEnd;
	}	/*
	 * GC发送设置探测信息函数
	 */	
	public void sendsetState(String ip, int port, int module, int connector, int onoff) {
		glCache.globalHost.sendDate(ip, port, this, setState(module, connector, onoff));
	}	/*
	 * 获取探测信息
	 */
	private String getState(int module, int connector) {		
		return "getstate," + module + ":" + connector + glEnd;	}
	/*
	 * GC发送获取探测信息函数
	 */	
	public void sendgetState(String ip, int port, int module, int connector) {
		glCache.globalHost.sendDate(ip, port, this, getState(module, connector));
	}
	/*
	 * 设置红外类型信息
	 */	
	private String setIr(int module, int connector, String type) {		
		return "set_IR," + module + ":" + connector + gSplit + type + glEnd;
	}	/*
	 * GC发送设置红外类型信息函数
	 */
	public void sendSetIR(String ip, int port, int module, int connector, String type) {
		glCache.globalHost.sendDate(ip, port, this, setIr(module, connector, type));
	}	/*
	 * 获取红外类型信息
	 */	
	private String getIr(int module, int connector) {		
		return "get_IR," + module + ":" + connector + glEnd;	
	}	/*
	 * GC发送获取红外类型信息函数
	 */	
	public void sendGetIR(String ip, int port, int module, int connector) {
		glCache.globalHost.sendDate(ip, port, this, getIr(module, connector));	}
	/*
	 * 停止红外发送信息
	 */
	private String stopIr(int module, int connector) {
		return "stopir," + module + ":" + connector + glEnd;
	}	/*
	 * GC发送停止红外发送信息
	 */
	public void sendStopIR(String ip, int port, int module, int connector) {
		glCache.globalHost.sendDate(ip, port, this, stopIr(module, connector));
	}	/*
	 * 设置led灯
	 */	
	private String setLighting(int module, int connector, int brightness, int velocity) {		
		return "LED_LIGHTING," + module + ":" + connector + gSplit + brightness 
				+ gSplit + velocity + glEnd;
	}	/*
	 * 设置led灯函数
	 */	
	public void sendSetLighting(String ip, int port, int module, int connector, 
			int brightness, int velocity) {
		glCache.globalHost.sendDate(ip, port, this, setLighting(module, connector, 
				brightness, velocity));	}
	/*
	 * 获取led灯信息
	 */	
	private String getLighting(int module, int connector) {		
		return "get_LED_LIGHTING," + module + ":" + connector + glEnd;
	}	/*
	 * GC获取led灯信息	 
	 */
	public void sendGetLighting(String ip, int port, int module, int connector) {
		glCache.globalHost.sendDate(ip, port, this, getLighting(module, connector));
	}	/*
	 * 发送红外发送ir命令	 
	 */
	private String sendir(int module, int connector, String infor) {		
		// infor goes after the address unchanged, so it carries the remaining comma-separated
		// fields. Module 1, connector 1 and infor "a,b" give "sendir,1:1,a,b\r".
		return "sendir," + module + ":" + connector + gSplit + infor + glEnd;
	}	/*
	 * GC发送红外发送ir命令	 
	 */	
	public void sendingIr(String ip, int port, int module, int connector, String infor) {
		glCache.globalHost.sendDate(ip, port, this, sendir(module, connector, infor));	
	}	/*
	 * 发送进行红外学习命令	 
	 */	
	private String getLrl() {		
		// Sending this does not start a session; only the device's "IR Learner Enabled" reply
		// does, in onGReturnData.
		return "get_IRL\r";
	}	/*
	 * GC发送进行红外学习命令	 
	 */	
	public void sendIRLearning(String ip, int port) {		
		glCache.globalHost.sendDate(ip, port, this, getLrl());
	}	/*
	 * 发送停止红外学习命令	 
	 */	
	private String stopLrl() {		
		return "stop_IRL\r";
	}
	/*
	 * GC发送停止红外学习命令	 
	 */	
	public void sendStopIRLearning(String ip, int port) {		
		glCache.globalHost.sendDate(ip, port, this, stopLrl());
	}
	/*
	 * 设置灯闪烁
	 */	
	private String blinkled(int loop) {		
		return "blink," + loop + glEnd;
	}	/*
	 * GC发送设置灯闪烁显示
	 */	
	public void sendBlinkLed(String ip, int port, int loop) {
		glCache.globalHost.sendDate(ip, port, this, blinkled(loop));
	}

	/*
	 * 发送通用命令
	 */	
	public void sendIrCmd(String ip, int port, String command) {		
		// The text goes out exactly as given, so the caller supplies the terminator, as
		// getRightCmd does.
		glCache.globalHost.sendDate(ip, port, this, command);
	}


}
