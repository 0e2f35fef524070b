package com.dalbeno.smarthome.data.backadio;

import android.content.Context;

import com.dalbeno.smarthome.itach.core.GMulticastHandler;
import com.dalbeno.smarthome.util.DataStorageUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The video-matrix link: each hex command goes as bytes in one UDP datagram to the matrix address
 * "jzip" (prefs config, read once when the link is made) on MATRIX_PORT, and each reply is handed
 * to the handler on the receiving thread. With no address nothing is sent.
 */
public class BSMultUDP implements Runnable {
	/** 矩阵的UDP端口 */
	public static final int MATRIX_PORT = 8000;
	private static final int DATA_LEN = 4096;
	private String jzip;
	private DatagramSocket socket;
	private GMulticastHandler gmHandler;
	/** One sending thread keeps the commands in the order they were given, off the UI thread. */
	private ExecutorService sender = Executors.newSingleThreadExecutor();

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

	/**
	 * 发送十六进制命令, e.g. "AA5502020105" goes as the six bytes AA 55 02 02 01 05.
	 */
	public void sendCmd(String hex) {
		if (jzip.length() == 0 || socket == null || sender.isShutdown())
			return;
		final byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		sender.execute(new Runnable() {
			public void run() {
				try {
					socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(jzip), MATRIX_PORT));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/** Stops the sender and closes the socket, which ends the receiving thread. */
	public void close() {
		sender.shutdown();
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
