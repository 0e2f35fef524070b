/*
 * Stand-in for the 4x4 video matrix switcher that YingYinActivity's matrix page drives through
 * data/backadio/BSMultUDP: one command per UDP datagram on 127.0.0.1, port BSMultUDP.MATRIX_PORT.
 *
 * Frame (as in YingYinActivity's command constants):
 *   AA 55 | n | n bytes: command, parameters | checksum = (n + the n bytes) & 0xFF
 *   power:  AA 55 02 02 01 05 (on), AA 55 02 02 00 04 (off)
 *   route:  AA 55 03 04 <output 1..4> <input bit: 01, 02, 04, 08 for input 1..4> <checksum>
 *
 * A datagram whose header, length or checksum does not match, or that holds an unknown command,
 * changes nothing and is counted as rejected. The on/off state and the input chosen for each
 * output are kept for inspection. The app ignores replies, so none is sent.
 */
package stubs;

import com.dalbeno.smarthome.data.backadio.BSMultUDP;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class VideoMatrix {

	public static final int PORT = BSMultUDP.MATRIX_PORT;
	public static final int OUTPUTS = 4;

	private final int port;
	private DatagramSocket socket;
	private Thread thread;

	private boolean on;
	/** Input chosen for output 1..4 (index 0 unused), 0 while none is chosen. */
	private final int[] inputs = new int[OUTPUTS + 1];
	private int accepted;
	private int rejected;

	public VideoMatrix() {
		this(PORT);
	}

	public VideoMatrix(int port) {
		this.port = port;
	}

	public synchronized void start() throws IOException {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		thread = new Thread("videomatrix-receive") {
			public void run() {
				receiveLoop();
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void stop() {
		if (socket != null)
			socket.close();
	}

	public synchronized boolean isOn() {
		return on;
	}

	/** The input (1..4) routed to the output (1..4), or 0 if none has been chosen. */
	public synchronized int inputOf(int output) {
		return inputs[output];
	}

	public synchronized int accepted() {
		return accepted;
	}

	public synchronized int rejected() {
		return rejected;
	}

	private void receiveLoop() {
		byte[] buf = new byte[512];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
			} catch (IOException e) {
				return; // closed
			}
			handle(p.getData(), p.getLength());
		}
	}

	private synchronized void handle(byte[] d, int len) {
		if (apply(d, len))
			accepted++;
		else
			rejected++;
	}

	private boolean apply(byte[] d, int len) {
		if (len < 5 || (d[0] & 0xFF) != 0xAA || (d[1] & 0xFF) != 0x55)
			return false;
		int n = d[2] & 0xFF;
		if (n < 1 || len != n + 4)
			return false;
		int sum = 0;
		for (int i = 2; i < 3 + n; i++)
			sum += d[i] & 0xFF;
		if ((sum & 0xFF) != (d[3 + n] & 0xFF))
			return false;
		int cmd = d[3] & 0xFF;
		if (cmd == 0x02 && n == 2) {
			on = d[4] != 0;
			return true;
		}
		if (cmd == 0x04 && n == 3) {
			int output = d[4] & 0xFF;
			int input = Integer.numberOfTrailingZeros(d[5] & 0xFF) + 1;
			if (output < 1 || output > OUTPUTS || Integer.bitCount(d[5] & 0xFF) != 1 || input > 4)
				return false;
			inputs[output] = input;
			return true;
		}
		return false;
	}

	public static void main(String[] args) throws Exception {
		VideoMatrix m = new VideoMatrix(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		m.start();
		System.out.println("video matrix stand-in on 127.0.0.1:" + m.port);
		Thread.currentThread().join();
	}
}
