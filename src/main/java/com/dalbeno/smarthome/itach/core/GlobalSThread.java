/*
 * Binds a datagram socket to the given local address and port. Until running is false it receives
 * packets, decodes each and passes it with the sender's address to the handler, then pauses 500
 * ms. If binding fails it clears running and returns, so the next addSensor for that key starts a
 * new listener.
 */
package com.dalbeno.smarthome.itach.core;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.channels.ClosedSelectorException;

public class GlobalSThread implements Runnable {

	private String host;
	private int port;
	GHandler gHandler;
	private static final int DATA_LEN = 4096;
	boolean running = true;

	GlobalSThread(String host, int port, GHandler gHandler) {
		this.host = host;
		this.port = port;
		this.gHandler = gHandler;
	}

	@Override
	public void run() {
		DatagramSocket ds = null;
		InetSocketAddress sa = new InetSocketAddress(host, port);
		try {
			ds = new DatagramSocket(sa);
		} catch (SocketException e2) {
			e2.printStackTrace();
			running = false;
			return;
		}
		while (running) {
			try {
				byte[] inBuff = new byte[DATA_LEN];
				DatagramPacket inPacket = new DatagramPacket(inBuff,
						inBuff.length);
				ds.receive(inPacket);
				String receiveStr = new String(inPacket.getData(), 0, inPacket
						.getLength());
				String hostip = inPacket.getAddress().getHostAddress();
				System.out.println("接受到传感器通知：" + receiveStr);
				gHandler.onGReturnData(hostip, receiveStr);
			} catch (ClosedSelectorException e) {
				running = false;
			} catch (IOException io) {
				io.printStackTrace();
				// continue skips the pause, so after an I/O error the next receive starts at once.
				continue;
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		ds.close();
	}
}
