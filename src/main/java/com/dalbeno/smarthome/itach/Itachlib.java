/*
 * Keeps one TCP connection to a host and port, writes a text command and treats one read as the
 * reply. A successful connect, each trimmed reply and any long "sendir," line reach the
 * ItachHandler as codes 1, 2 and 3. GC_SendToItach adds one reconnect-and-retry around send.
 * GC_UDPstart listens on a background thread for a single multicast packet that
 * GC_GetItachBroadcastMessage then returns. The listener gets its Wi-Fi service from the Activity
 * passed in, not from the stored Context.
 */
package com.dalbeno.smarthome.itach;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class Itachlib {
	/**
	 * Reset to empty by each GC_UDPstart call and set only when a packet arrives, so callers see
	 * empty until then.
	 */
	private String multicastReturnValue_ = "";
	public Context context;
	private Socket sock = null;
	private String host;
	private int part;

	/**
	 * Static, so one listener thread serves every instance; GC_UDPstart starts another only if
	 * none has been created or the previous one ended.
	 */
	private static Thread myThread_ = null;
	private ItachHandler handler;

	public Itachlib(Context context, String host, int part, ItachHandler handler) {
		this.context = context;
		this.host = host;
		this.part = part;
		this.handler = handler;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean isSameHost(String host) {
		return this.host.equals(host);
	}

	/**
	 * sock is nulled on both the success and the exception path, so isConnectItach turns false and
	 * GC_SendToItach will reconnect.
	 */
	public void GC_CloseItach() {
		if (sock != null) {
		}
		try {
			sock.close();
			sock = null;
		} catch (Exception e) {
			Log.v("irtest", "Exception GC_CloseItach: " + e.getMessage());
			sock = null;
		}
	}

	/**
	 * Checks only the local field; nothing is sent to the peer, so a link the other side dropped
	 * still reports true.
	 */
	public boolean isConnectItach() {
		if (sock == null || !sock.isConnected()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Closes any current socket before opening a new one. Returns the success text, or the
	 * exception message with sock null. Code 1 is sent to the handler only when the connect
	 * worked.
	 */
	public String GC_ConnectItach() {
		String errorMessage_ = "连接成功";

		if (sock != null) {
			Log.v("irtest", "GC_ConnectItach closing socket already connected: " + host + ":" + part);
			try {
				sock.close();
				sock = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			sock = new Socket(host, part);
			// A read waiting past 3 s throws SocketTimeoutException, which is not a
			// SocketException, so send returns "Error:" plus its message instead of null.
			sock.setSoTimeout(3000);
			Log.v("irtest", "GC_ConnectItach socket connected: " + host + ":" + part);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			errorMessage_ = e.getMessage();
			sock = null;
		} catch (IOException e) {
			e.printStackTrace();
			errorMessage_ = e.getMessage();
			sock = null;
		}
		if (sock != null && handler != null) {
			handler.onItachReturnData(1, errorMessage_);
		}
		return errorMessage_;
	}

	public String GC_GetItachBroadcastMessage() {
		return multicastReturnValue_;
	}

	/**
	 * Yields null when sock is null or a SocketException occurs, and "Error:" text for other
	 * exceptions. Both paths close the socket.
	 */
	public String send(String message) {
		String receivedMessageString = null;

		if (sock != null) {
			try {
				sock.getOutputStream().write(message.getBytes());

				Log.v("irtest", "GC_SendToItach sent message: " + message);

				InputStream in = sock.getInputStream();

				byte[] recBuffer = new byte[1024];
				int len = in.read(recBuffer);
				// Only the bytes actually read are decoded. Example: at end of stream read returns
				// -1, Math.max gives 0, the reply is an empty string, and since it is not null
				// GC_SendToItach does not retry.
				String rawMessageString = new String(recBuffer, 0, Math.max(len, 0));
				receivedMessageString = rawMessageString;

				// Leading and trailing whitespace is dropped from the reply.
				receivedMessageString = receivedMessageString.trim();

				Log.v("irtest", "GC_SendToItach received message: " + receivedMessageString);
				if (handler != null) {
					handler.onItachReturnData(2, receivedMessageString);
				}

				int n = receivedMessageString.indexOf("sendir,");
				if (n != -1) {
					receivedMessageString = receivedMessageString.substring(n);
					Log.v("irtest", "GC_SendToItach received message learncommand: " + receivedMessageString);
					// sendir,1:1,41,37980,1,1,342,170,21,21,21,21,21,21,21,21,21,21,21,21,21,
					String learnString = rawMessageString.substring(rawMessageString.indexOf("sendir,"));
					// n is the index of the first "\r" after "sendir," in the raw reply, so -1
					// when the line is unterminated. Example: 150 characters before "\r" gives n =
					// 150, and a learned command of those 150 characters is sent as code 3.
					n = learnString.indexOf("\r");
					if (n > 100 && receivedMessageString.length() > 100) {
						String learncommand = learnString.substring(0, n);
						if (handler != null) {
							handler.onItachReturnData(3, learncommand);
						}
						Log.v("irtest", "GC_SendToItach received message learncommand1: " + learncommand);
					}
				}
			} catch (SocketException e) {
				GC_CloseItach();
			} catch (Exception e) {
				e.printStackTrace();
				// we have an error with the current socket, so close it
				GC_CloseItach();
				receivedMessageString = "Error:" + e.getMessage();
				Log.v("irtest", "Exception GC_SendToItach: " + e.getMessage());
			}
		}

		return receivedMessageString;
	}

	/**
	 * Only a null from send triggers the reconnect, because that is the no-socket or
	 * SocketException case; the retry's result is returned as is.
	 */
	public String GC_SendToItach(String theCommand) {
		String receivedMessageString = send(theCommand);

		// make one re-try after re-establishing the socket
		if (receivedMessageString == null) {
			Log.v("irtest", "Socket needs to re-established(GC_ConnectItach)");
			GC_ConnectItach();
			// try to send again
			receivedMessageString = send(theCommand);
		}

		return receivedMessageString;

	}

	public void GC_UDPstart(final Activity activity, final String IPAddress, final int port) {
		multicastReturnValue_ = "";

		Log.v("irtest", "GC_UDPstart called ");

		if (myThread_ == null || myThread_.isAlive() == false) {

			myThread_ = new Thread() {

				public void run() {

					byte[] recBuffer = new byte[256];

					WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
					// Android Wi-Fi drops multicast traffic not addressed to the device unless a
					// MulticastLock is held, so it is acquired before joining the group.
					WifiManager.MulticastLock lock = wifi.createMulticastLock("multicastLockNameHere");

					Log.v("irtest", "GC_UDPstart context created: " + lock);

					if (lock != null) {
						MulticastSocket mSocket = null;
						try {
							lock.acquire();

							InetAddress group = InetAddress.getByName(IPAddress);
							InetSocketAddress theMulticastAddress = new InetSocketAddress(group, port);
							DatagramPacket recPacket = new DatagramPacket(recBuffer, recBuffer.length, group, port);

							mSocket = new MulticastSocket(theMulticastAddress);
							mSocket.joinGroup(group);
							// set 1 minute waiting time out
							mSocket.setSoTimeout(60000);
							Log.v("irtest", "GC_UDPstart created multicast Socket");

							// We wait here for the package from the iTach
							mSocket.receive(recPacket);

							multicastReturnValue_ = new String(recPacket.getData(), 0, recPacket.getLength());
							Log.v("irtest", "GC_UDPstart Received Package: " + multicastReturnValue_);

							mSocket.leaveGroup(group);
							mSocket.close();

						} catch (Exception e) {
							Log.v("irtest", "GC_UDPstart exception GC_UDPstart: " + e.getMessage());
						} catch (Throwable e) {
							Log.v("irtest", "GC_UDPstart runtime error GC_UDPstart: " + e.getMessage());
						} finally {
							if (mSocket != null) {
								mSocket.close();
							}
							// the lock is reference counted, so release it exactly once
							lock.release();
						}
					}
				}

			};
			myThread_.start();
		}
	}
}
