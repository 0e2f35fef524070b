/*
 * Sends one text command to the device over a new TCP connection to the command's IP address and
 * port, as a CRLF-terminated line. It returns what a single read of up to 1024 characters brings
 * back. An IOException is logged and gives an empty string, and the socket is closed in all cases.
 */
package com.dalbeno.smarthome.itach;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;

public class GlobalCacheCommandSender {
	private static final String CRLF = "\r\n";

	/**
	 * 执行发送命令
	 * 
	 * @param toSend
	 * @return 设备返回的内容
	 */
	public static String sendCommand(GlobalCacheCommand toSend) {

		String toRet = "";

		Socket socket = null;

		try {

			Log.e("", "Creating socket");

			// The constructor connects at once, and the read below blocks until the device sends
			// data or closes the connection.
			socket = new Socket(InetAddress.getByName(toSend.getIpAddress()), toSend.getPort());

			Log.e("", "socket connected: " + socket.isConnected());
			Log.e("", "socket bound: " + socket.isBound());

			BufferedReader r = new BufferedReader(new InputStreamReader(socket.getInputStream()));

			BufferedWriter w = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

			writeLine(w, toSend.getCommand());

			char[] buffer = new char[1024];

			// A single read can return only part of a longer reply; at end of stream it returns
			// -1, which Math.max turns into an empty result.
			int read = r.read(buffer);

			// Keeps only the characters actually read: if read is 12, the result is the first 12
			// characters of the buffer.
			toRet = new String(buffer).toString().substring(0, Math.max(read, 0));
			Log.e("", "Read: " + toRet);

			// Done with reader and writer
			r.close();
			w.close();

		} catch (IOException e) {

			Log.e("IOException", e.getMessage());
			System.out.println("I/O Error: " + e);

		} finally // make sure the socket is closed
		{
			if (socket != null)
				try {
					socket.close();
				} catch (IOException e) {
				}
		}

		return toRet;
	}

	private static void readLines(BufferedReader r, int count) throws IOException {
		for (int i = 0; i < count; i++) {
			String t = r.readLine();
			Log.e("", "Read: " + t);
		}
	}

	/**
	 * The flush is needed so the command leaves the socket before sendCommand blocks on its read.
	 */
	private static void writeLine(BufferedWriter w, String out) throws IOException {
		String line = out + CRLF;
		w.write(line, 0, line.length());
		Log.e("", "Writing command: " + out + CRLF);
		w.flush();
	}

}
