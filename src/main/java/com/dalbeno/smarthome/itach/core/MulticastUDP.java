package com.dalbeno.smarthome.itach.core;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class MulticastUDP implements Runnable {

	private static final String BROADCAST_IP = "239.255.250.250";
	public static final int BROADCAST_PORT = 9131;
	private static final int DATA_LEN = 4096;									
	private MulticastSocket socket = null;
	private InetAddress broadcastAddress = null;
	GMulticastHandler gmHandler;
	public MulticastUDP(GMulticastHandler gmHandler) {
		this.gmHandler = gmHandler;
		init();
	}
	public void init() {
		try {
			socket = new MulticastSocket(BROADCAST_PORT);
			broadcastAddress = InetAddress.getByName(BROADCAST_IP);
			socket.joinGroup(broadcastAddress);
			// The argument is a disable flag, so false asks that locally sent packets keep looping
			// back.
			socket.setLoopbackMode(false);
			new Thread(this).start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	@Override
	public void run() {
		try {
			while (true) {
				byte[] inBuff = new byte[DATA_LEN];
				DatagramPacket inPacket = new DatagramPacket(inBuff, inBuff.length);
				socket.receive(inPacket);
				String receiveStr = new String(inBuff, 0, inPacket.getLength());
				String hostip = inPacket.getAddress().getHostAddress();
				gmHandler.onGMulticastReturnData(hostip, receiveStr);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			try {
				if (socket != null) {
					socket.leaveGroup(broadcastAddress);
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}	
}
