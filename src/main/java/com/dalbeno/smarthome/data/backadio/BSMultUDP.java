package com.dalbeno.smarthome.data.backadio;

import android.content.Context;

import com.dalbeno.smarthome.itach.core.GMulticastHandler;
import com.dalbeno.smarthome.util.DataStorageUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The video-matrix link: each hex command goes as bytes in one UDP datagram to the matrix address
 * "jzip" (prefs config) on MATRIX_PORT, and each reply is handed to the handler. With no address
 * nothing is sent.
 */
public class BSMultUDP implements Runnable {
	public static final int MATRIX_PORT = 8000;
	private static final int DATA_LEN = 4096;
	private String jzip;
	private DatagramSocket socket;
	private GMulticastHandler gmHandler;

	public BSMultUDP(Context context, GMulticastHandler handler) {
		gmHandler = handler;
		jzip = DataStorageUtils.getString(context, "config", "jzip", "");
		try {
			socket = new DatagramSocket();
			new Thread(this).start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** 发送十六进制命令 */
	public void sendCmd(final String hex) {
		if (jzip.length() == 0 || socket == null)
			return;
		final byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		new Thread() {
			public void run() {
				try {
					socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(jzip), MATRIX_PORT));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
	}

	public void close() {
		if (socket != null)
			socket.close();
	}

	@Override
	public void run() {
		try {
			while (true) {
				byte[] inBuff = new byte[DATA_LEN];
				DatagramPacket inPacket = new DatagramPacket(inBuff, inBuff.length);
				socket.receive(inPacket);
				gmHandler.onGMulticastReturnData(inPacket.getAddress().getHostAddress(),
						new String(inBuff, 0, inPacket.getLength()));
			}
		} catch (Exception ex) {
			// 关闭后结束
		}
	}
}
