/*
 * Stand-in for the background-music host that data/backadio/BssUdp searches for on UDP port 10061.
 *
 * The app binds the search port 10061 itself (BssUdp.BroadCastUdp), so a host on this machine
 * cannot hear its search. Instead, while running, this stand-in sends its host frame to
 * 127.0.0.1:10061 about once a second, from a loopback address other than the app's own
 * (127.0.0.2 by default: the app skips datagrams from its own address and may itself be
 * 127.0.0.1). The frame is the layout BsHost.getBsHost reads:
 *
 *   pid 0xEF, address, reserved, machine type, channel count (8), client number, name id,
 *   name length, name, second name id, second name length (0), end byte (XOR of the bytes before)
 *
 * A frame with pid 0xEF and a nonzero machine type makes BssUdp take the sender as its host.
 * Commands after discovery are behind the app's licence, so this stand-in answers none. It keeps
 * the number of frames sent.
 */
package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class MusicHost {

	/** The app's search port, where the host frame goes. */
	public static final int APP_PORT = 10061;
	public static final String ADDRESS = "127.0.0.2";
	public static final String NAME = "MusicHost";

	private static final byte PID = (byte) 0xEF;
	private static final byte MACHINE_TYPE = 0x01;
	private static final byte CHANNELS = 8;
	private static final byte CLIENT = 0x01;

	private final String address;
	private final String name;
	private DatagramSocket socket;
	private Thread thread;
	private volatile boolean running;
	private int framesSent;

	public MusicHost() {
		this(ADDRESS, NAME);
	}

	public MusicHost(String address, String name) {
		this.address = address;
		this.name = name;
	}

	public synchronized void start() throws IOException {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(address), 0));
		running = true;
		thread = new Thread("musichost-announce") {
			public void run() {
				announceLoop();
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		running = false;
		synchronized (this) {
			if (socket != null)
				socket.close();
		}
		if (thread != null)
			thread.interrupt();
	}

	public String getName() {
		return name;
	}

	public synchronized int getFramesSent() {
		return framesSent;
	}

	private void announceLoop() {
		byte[] frame = hostFrame();
		while (running) {
			try {
				socket.send(new DatagramPacket(frame, frame.length,
						InetAddress.getByName("127.0.0.1"), APP_PORT));
				synchronized (this) {
					framesSent++;
				}
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			} catch (IOException e) {
				if (!running)
					return;
			}
		}
	}

	/** The host frame for this host's name, as BsHost.getBsHost parses it. */
	private byte[] hostFrame() {
		byte[] n = name.getBytes(StandardCharsets.US_ASCII);
		byte[] f = new byte[8 + n.length + 3];
		int i = 0;
		f[i++] = PID;
		f[i++] = 0x00; // address: client 0, channel 0
		f[i++] = 0x00; // reserved
		f[i++] = MACHINE_TYPE;
		f[i++] = CHANNELS;
		f[i++] = CLIENT;
		f[i++] = 0x01; // name id
		f[i++] = (byte) n.length;
		System.arraycopy(n, 0, f, i, n.length);
		i += n.length;
		f[i++] = 0x02; // second name id
		f[i++] = 0x00; // no second name
		byte x = 0;
		for (int j = 0; j < i; j++)
			x ^= f[j];
		f[i] = x;
		return f;
	}

	public static void main(String[] args) throws Exception {
		MusicHost h = new MusicHost(args.length > 0 ? args[0] : ADDRESS, args.length > 1 ? args[1] : NAME);
		h.start();
		System.out.println("music host stand-in " + h.name + " on " + h.address + ", announcing to 127.0.0.1:"
				+ APP_PORT);
		Thread.currentThread().join();
	}
}
