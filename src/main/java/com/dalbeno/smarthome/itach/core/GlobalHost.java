/*
 * Process-wide registry of per-address worker threads. threadList holds the TCP connection runner
 * for each host key and sensorList the datagram listener for each key. sendDate routes outgoing
 * text through the runner for its host.
 */
package com.dalbeno.smarthome.itach.core;

import java.util.HashMap;

public class GlobalHost {

	// 维护的所有模组线程
	HashMap<String, GlobalMThread> threadList = new HashMap<String, GlobalMThread>();
	HashMap<String, GlobalSThread> sensorList = new HashMap<String, GlobalSThread>();
	private GlobalHost() {

	}

	private static GlobalHost globalhost;

	public static synchronized GlobalHost getInstance() {
		if (globalhost == null) {
			globalhost = new GlobalHost();
		}
		return globalhost;
	}

	// 获取对应key的线程
	public GlobalMThread getGlobalByHost(String key, int port, GHandler gHandler) {
		GlobalMThread gmt = globalhost.threadList.get(key);
		// A runner whose running flag has dropped (socket closed or error) is replaced by a newly
		// started one under the same key.
		if (gmt == null || !gmt.running) {
			gmt = new GlobalMThread(key, port, gHandler);
			new Thread(gmt).start();
			globalhost.threadList.put(key, gmt);
		}
		return gmt;
	}

	public void addSensor(String key, int port, GHandler gHandler) {
		GlobalSThread gst = globalhost.sensorList.get(key);
		if (gst == null || !gst.running) {
			gst = new GlobalSThread(key, port, gHandler);
			new Thread(gst).start();
			globalhost.sensorList.put(key, gst);
		}
	}

	public void sendDate(String key, int port, GHandler gHandler, String str) {
		GlobalMThread gm = globalhost.getGlobalByHost(key, port, gHandler);
		gm.send(str);
	}

}
