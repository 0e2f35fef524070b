package com.dalbeno.smarthome.data.auxidio;

import android.util.Log;

import com.dalbeno.smarthome.data.HoneyHost;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.HashMap;

public class AuxdioUdp {
	public static final int BROADCAST_PORT = 40088;
	private static final int DATA_LEN = 4096;
	private static String LOG_TAG = "AuxdioUdp";
	/**
	 * Keeps the Multicast loop running; cleared once an AM8230 reply is parsed and set again by
	 * seachHost.
	 */
	private boolean start = true;
	/**
	 * Keeps the AXUdp poll loop running; AXUdp.init sets it back to true before starting a thread.
	 */
	private boolean amstart = true;
	public AM8230 am8230;
	private boolean isDM836;
	/**
	 * Created only when the constructor gets true, so it is null in AM8230 mode.
	 */
	public HashMap<String, DM836> dm836list;
	/**
	 * Replaced on every AXUdp poll round with the newest parsed reply; it is not added to
	 * dm836list.
	 */
	DM836 dmpro;
	AuxdioProtocol protocol;

	class AXUdp implements Runnable {
		DatagramSocket datagramsocket;
		String ip;

		public AXUdp(String host) {
			ip = host;
		}

		/**
		 * The socket is created only on the first call, with a 6 s receive timeout, but every call
		 * starts another polling thread.
		 */
		public void init() throws IOException {
			if (datagramsocket == null) {
				datagramsocket = new DatagramSocket();
				datagramsocket.setSoTimeout(6000);
			}
			amstart = true;
			new Thread(this).start();

		}

		@Override
		public void run() {
			try {
				while (amstart) {
					// Buffers are fresh each round, so bytes the reply did not fill read as zero.
					byte senddata[] = new byte[8];
					byte[] receivedata = new byte[120];
					byte command = (byte) 0x34;
					AuxdioProtocol.hostGetHostProperty(senddata, command);
					InetAddress inetAdd = InetAddress.getByName(ip);
					Log.i("host", ip);
					DatagramPacket sendPacket = new DatagramPacket( senddata, senddata.length, inetAdd, BROADCAST_PORT);
					DatagramPacket inPacket = new DatagramPacket(receivedata, receivedata.length);
					datagramsocket.send(sendPacket);
					// On timeout the round restarts at once with a new request, skipping the
					// normal sleep, unless the lock flag asks for a 50 s wait first.
					try {
						datagramsocket.receive(inPacket);
					} catch (SocketTimeoutException e) {
						if (HoneyHost.isLock)
							Thread.sleep(50000);
						continue;
					}
					// getData returns the whole 120-byte buffer, not just the received length, so
					// it is never null here.
					byte[] data = inPacket.getData();
					if (data != null) {
						Log.i(LOG_TAG, " Command" + data[0]);
						Log.i(LOG_TAG, " s1 " + data[2]);
						Log.i(LOG_TAG, " s2 " + data[3]);

						// bytes 2 and 3 hold the payload size, low byte first
						int in = 2;
						// For example, bytes 0x10 and 0x01 give 16 + 256 = 272.
						int size = data[in++];
						size += 256 * data[in++];
						Log.i(LOG_TAG, " host.size" + size);
						// Reply layout after the size: terminal ID at 4, property ID 5, error code
						// 6, room number 7, program source 8, volume 9, switch state 10.
						int terminalID = 0xff & data[in++];
						dmpro = new DM836();
						dmpro.ip = inPacket.getAddress().getHostAddress();
						Log.i(LOG_TAG, " pro.ip" + dmpro.ip);
						String[] ips = dmpro.ip.split("\\.");
						Log.i(LOG_TAG, " ips" + ips.length);
						if (ips.length > 0)
							dmpro.name = "房间" + ips[ips.length-1];
						dmpro.terminalID = (byte) terminalID;
						byte propertyID = data[in++];
						byte errorReturn = data[in++];
						byte roomNum = data[in++];
						dmpro.programSource = (byte) (0xff & data[in++]);
						// A program source of zero is what marks the terminal offline.
						if (dmpro.programSource == 0) {
							dmpro.online = false;
						} else {
							dmpro.online = true;
						}
						dmpro.volume = (byte) (0xff & data[in++]);
						dmpro.switchStatus = (byte) (0xff & data[in++]);
						Log.i(LOG_TAG, " host.errorReturn" + errorReturn);
						Log.i(LOG_TAG, " host.terminalID" + dmpro.terminalID);
						Log.i(LOG_TAG, " host.propertyID" + propertyID);
						Log.i(LOG_TAG, " host.roomNum" + roomNum);
						Log.i(LOG_TAG, " host.controlSourceID"  + dmpro.programSource);
						Log.i(LOG_TAG, " host.sound" + dmpro.volume);
						Log.i(LOG_TAG, " offon" + dmpro.switchStatus);
					}

					if (HoneyHost.isLock)
						Thread.sleep(50000);
					else
						Thread.sleep(5000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs when the loop ends or any exception leaves it, so this thread's socket is
				// closed either way.
				datagramsocket.close();
			}
		}
	}

	class Multicast implements Runnable {
		private static final String BROADCAST_IP = "224.0.0.1";
		private MulticastSocket socket = null;
		private InetAddress broadcastAddress = null;
		/**
		 * One receive buffer and packet are reused for every round of this instance.
		 */
		byte inBuff[] = new byte[DATA_LEN];
		private DatagramPacket inPacket = new DatagramPacket(inBuff, inBuff.length);
		private DatagramPacket outPacket = null;

		public void init() throws IOException {
			socket = new MulticastSocket(BROADCAST_PORT);
			broadcastAddress = InetAddress.getByName(BROADCAST_IP);
			socket.joinGroup(broadcastAddress);
			socket.setLoopbackMode(false);
			outPacket = new DatagramPacket(new byte[0], 0, broadcastAddress, BROADCAST_PORT);

			// DM836 mode probes with the 7-byte 0x34 property query; otherwise it sends the 8-byte
			// host search request.
			if (isDM836) {
				byte senddata[] = new byte[7];
				byte command = (byte) 0x34;
				AuxdioProtocol.hostGetHostProperty(senddata, command);
				outPacket.setData(senddata);
			} else {
				byte senddata[] = new byte[8];
				AuxdioProtocol.netSearchHost(senddata);
				outPacket.setData(senddata);
			}
			new Thread(this).start();
		}

		@Override
		public void run() {
			try {
				while (start) {

					// The probe is re-sent each round. No timeout is set, so receive blocks until
					// some reply arrives.
					socket.send(outPacket);
					socket.receive(inPacket);

					byte[] data = inPacket.getData();
					int in = 0;
					int size = 0;
					if (!isDM836) {

						if (data != null) {
							// AM8230 layout: terminal ID, brand, model, supported rooms and name
							// length at offsets 4 to 8, then the name bytes, then an IP length
							// byte and the IP text.
							am8230 = new AM8230();
							in = 2;
							size = data[in++];
							size += 256 * data[in++];
							Log.i(LOG_TAG, " host.size" + size);
							am8230.terminalID = (byte) (0xff & data[in++]);
							am8230.hostBrand = (byte) (0xff & data[in++]);
							am8230.hostModel = (byte) (0xff & data[in++]);
							am8230.hostSupportRooms = (byte) (0xff & data[in++]);
							am8230.hostNameLength = (byte) (0xff & data[in++]);
							// Masking turns the signed byte into 0 to 255, so 0xC8 gives a length
							// of 200 rather than -56.
							int nameLength = 0xff & am8230.hostNameLength;
							am8230.name = new byte[nameLength];

							for (int i = 0; i < nameLength; i++) {
								am8230.name[i] = (byte) (0xff & data[in++]);
								Log.i(LOG_TAG, i + " host.name[i]" + am8230.name[i]);
							}
							try {
								am8230.hostName = new String(am8230.name, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							Log.i(LOG_TAG, " host.hostName" + am8230.hostName);

							am8230.hostIPLength = (byte) (0xff & data[in++]);
							Log.i(LOG_TAG, " host.hostIPLength" + am8230.hostIPLength);
							int ipLength = 0xff & am8230.hostIPLength;
							am8230.iP = new byte[ipLength];
							for (int i = 0; i < ipLength; i++) {
								am8230.iP[i] = (byte) (0xff & data[in++]);
								Log.i(LOG_TAG, i + " host.iP[i]" + am8230.iP[i]);
							}
							try {
								am8230.hostIp = new String(am8230.iP, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							Log.i(LOG_TAG, " host.hostIp" + am8230.hostIp);
							Log.i(LOG_TAG, " in" + in);

							// Clearing start lets the loop finish this round's sleep and exit. The
							// poller then targets hostIp, which InetAddress.getByName must
							// resolve.
							start = false;
							new AXUdp(am8230.hostIp).init();
						}
					} else {

						if (data != null) {
							Log.i(LOG_TAG, " Command" + data[0]);
							Log.i(LOG_TAG, " s1 " + data[2]);
							Log.i(LOG_TAG, " s2 " + data[3]);

							in = 2;
							size = data[in++];
							size += 256 * data[in++];
							Log.i(LOG_TAG, " host.size" + size);
							int terminalID = 0xff & data[in++];
							DM836 pro = new DM836();
							pro.ip = inPacket.getAddress().getHostAddress();
							Log.i(LOG_TAG, " pro.ip" + pro.ip);
							String[] ips = pro.ip.split("\\.");
							Log.i(LOG_TAG, " ips" + ips.length);
							if (ips.length > 0)
								pro.name = "房间" + ips[ips.length-1];
							pro.terminalID = (byte) terminalID;
							byte propertyID = data[in++];
							byte errorReturn = data[in++];
							byte roomNum = data[in++];
							pro.programSource = (byte) (0xff & data[in++]);
							if (pro.programSource == 0) {
								pro.online = false;
							} else {
								pro.online = true;
							}
							pro.volume = (byte) (0xff & data[in++]);
							pro.switchStatus = (byte) (0xff & data[in++]);
							Log.i(LOG_TAG, " host.errorReturn" + errorReturn);
							Log.i(LOG_TAG, " host.terminalID" + pro.terminalID);
							Log.i(LOG_TAG, " host.propertyID" + propertyID);
							Log.i(LOG_TAG, " host.roomNum" + roomNum);
							Log.i(LOG_TAG, " host.controlSourceID" + pro.programSource);
							Log.i(LOG_TAG, " host.sound" + pro.volume);
							Log.i(LOG_TAG, " offon" + pro.switchStatus);
							// Only replies with a zero error code and a nonzero property ID are
							// kept. A later reply from the same IP replaces the earlier entry.
							if (errorReturn == 0 && propertyID != (byte) 0x00) {
								dm836list.put(pro.ip, pro);
							}
						}
					}

					if (HoneyHost.isLock)
						Thread.sleep(50000);
					else
						Thread.sleep(5000);
				}
				// Reached only after start is cleared; an IOException takes the catch path, which
				// also leaves the group and closes.
				socket.leaveGroup(broadcastAddress);
				socket.close();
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
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * true selects DM836 discovery and creates the device map; false selects AM8230 discovery.
	 */
	public AuxdioUdp(boolean val) {
		isDM836 = val;
		if (isDM836)
			dm836list = new HashMap<String, DM836>();
	}

	/**
	 * Each call starts a new Multicast socket and thread; an IOException from init is only
	 * printed.
	 */
	public void seachHost() {

		try {
			start = true;
			System.out.println("init() start");
			new Multicast().init();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Filled from one discovery reply: name and iP hold the raw bytes, and hostName and hostIp are
	 * their UTF-8 decodings.
	 */
	public class AM8230 {
		public byte terminalID;
		public byte hostBrand;
		public byte hostModel;
		public byte hostSupportRooms;
		public byte hostNameLength;
		public String hostName;
		public byte hostIPLength;
		public String hostIp;
		public byte[] name;
		public byte[] iP;
	}

	/**
	 * The shown parsing sets only name, ip, online, terminalID, programSource, volume and
	 * switchStatus.
	 */
	public class DM836 {
		public String name;
		public String ip;
		public boolean online;
		public byte terminalID;
		public byte programSource;
		
		public byte playStatus;
		public byte playMode;
		public byte[] palaytime;
		public byte eq;
		public byte volume;
		public byte band;
		public byte switchStatus;
		public byte muteStatus;
		public byte[] roomName;
		public byte[] roomStatus;
		
		public byte[] programName;

	}

}
