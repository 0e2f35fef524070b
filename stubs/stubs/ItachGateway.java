/*
 * Stand-in for a Global Caché iTach IR gateway (IP2IR / WF2IR), as the app's itach/Itachlib talks
 * to it: plain TCP on 127.0.0.1:4998, one command per line ending in "\r", one reply per command.
 *
 *   sendir,<module>:<port>,<id>,<freq>,<repeat>,<offset>,<on>,<off>,...
 *                -> "completeir,<module>:<port>,<id>\r"; the code is kept as sent to that IR port.
 *   get_IRL      -> "IR Learner Enabled\r" and learning is on. The next get_IRL while learning
 *                   delivers the learned code, "sendir,1:1,<id>,...\r", in front of its
 *                   "IR Learner Enabled\r" (one learned code per learning session; later polls
 *                   get only the acknowledgement).
 *   stop_IRL     -> "IR Learner Disabled\r" and learning is off.
 *   anything else -> "unknowncommand,ERR_01\r".
 *
 * The learned code is built from the code handed to teach() (what a remote held in front of the
 * learner would send), or else produced from a counter, so every learning gives a new code. It is
 * always longer than 100 characters, as Itachlib only passes such codes on. The commands received,
 * the codes received on the IR ports and the codes learned are kept for inspection.
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ItachGateway {

	public static final int PORT = 4998;

	private final int port;
	private ServerSocket server;
	private Thread acceptThread;
	private final List<Socket> clients = new ArrayList<Socket>();

	private final List<String> commands = new ArrayList<String>();
	private final List<String> irCodes = new ArrayList<String>();
	private final List<String> learnedCodes = new ArrayList<String>();
	private boolean learning;
	private boolean delivered;
	private String taught;
	private int produced;

	public ItachGateway() {
		this(PORT);
	}

	public ItachGateway(int port) {
		this.port = port;
	}

	public synchronized void start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		acceptThread = new Thread("itach-accept") {
			public void run() {
				acceptLoop();
			}
		};
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	public void stop() {
		List<Socket> open;
		synchronized (this) {
			try {
				if (server != null)
					server.close();
			} catch (IOException e) {
			}
			open = new ArrayList<Socket>(clients);
			clients.clear();
		}
		for (Socket s : open) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** The code the learner sees next: the next learning delivers a code built from it. */
	public synchronized void teach(String sendir) {
		taught = sendir;
	}

	/** Every command line received, without its "\r". */
	public synchronized List<String> commands() {
		return new ArrayList<String>(commands);
	}

	/** The sendir codes received, i.e. sent out on the IR ports. */
	public synchronized List<String> irCodes() {
		return new ArrayList<String>(irCodes);
	}

	/** The codes delivered by learning, in order. */
	public synchronized List<String> learnedCodes() {
		return new ArrayList<String>(learnedCodes);
	}

	public synchronized boolean isLearning() {
		return learning;
	}

	private void acceptLoop() {
		while (true) {
			final Socket s;
			try {
				s = server.accept();
			} catch (IOException e) {
				return;
			}
			synchronized (this) {
				clients.add(s);
			}
			Thread t = new Thread("itach-client") {
				public void run() {
					serve(s);
				}
			};
			t.setDaemon(true);
			t.start();
		}
	}

	private void serve(Socket s) {
		try {
			s.setTcpNoDelay(true);
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			StringBuilder line = new StringBuilder();
			byte[] buf = new byte[2048];
			int n;
			while ((n = in.read(buf)) != -1) {
				line.append(new String(buf, 0, n, StandardCharsets.US_ASCII));
				int cr;
				while ((cr = line.indexOf("\r")) != -1) {
					String cmd = line.substring(0, cr).replace("\n", "");
					line.delete(0, cr + 1);
					String reply = answer(cmd);
					// One write per reply, so a learned code and its acknowledgement reach the
					// client's single read together.
					out.write(reply.getBytes(StandardCharsets.US_ASCII));
					out.flush();
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
			synchronized (this) {
				clients.remove(s);
			}
		}
	}

	synchronized String answer(String cmd) {
		commands.add(cmd);
		if (cmd.startsWith("sendir,")) {
			String[] f = cmd.split(",");
			if (f.length < 7) {
				return "ERR_" + (f.length > 1 ? f[1] : "1:1") + ",010\r";
			}
			irCodes.add(cmd);
			return "completeir," + f[1] + "," + f[2] + "\r";
		}
		if (cmd.equals("get_IRL")) {
			if (!learning) {
				learning = true;
				delivered = false;
				return "IR Learner Enabled\r";
			}
			if (!delivered) {
				delivered = true;
				String code = learn();
				learnedCodes.add(code);
				return code + "\rIR Learner Enabled\r";
			}
			return "IR Learner Enabled\r";
		}
		if (cmd.equals("stop_IRL")) {
			learning = false;
			return "IR Learner Disabled\r";
		}
		return "unknowncommand,ERR_01\r";
	}

	/**
	 * A learned code as the learner reports it: module 1, port 1, a fresh id, the carrier and
	 * timing pairs of the taught code, or, without one, pairs produced from the counter.
	 */
	private String learn() {
		produced++;
		StringBuilder sb = new StringBuilder("sendir,1:1,").append(produced).append(',');
		String[] f = taught != null ? taught.split(",") : null;
		taught = null;
		if (f != null && f.length >= 7) {
			sb.append(f[3]).append(",1,1");
			for (int i = 6; i < f.length; i++)
				sb.append(',').append(f[i]);
		} else {
			// A lead-in pair, then 16 bits of the counter as short/long marks, then the stop.
			sb.append("38000,1,1,342,171");
			for (int bit = 15; bit >= 0; bit--)
				sb.append(",21,").append(((produced >> bit) & 1) == 1 ? 64 : 21);
			sb.append(",21,1517");
		}
		// Pads with short pairs while the code is too short for Itachlib.
		while (sb.length() <= 110) {
			sb.append(",21,21");
		}
		return sb.toString();
	}

	public static void main(String[] args) throws Exception {
		ItachGateway g = new ItachGateway(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		g.start();
		System.out.println("iTach stand-in on 127.0.0.1:" + g.port);
		Thread.currentThread().join();
	}
}
