/*
 * Stand-in for the Aite home gateway (艾特米诺主机) that the app reaches through
 * com.belretec.lib.main.NLConnection (Settings → Host, Aite fields: aiteip, aiteport, aitedevice,
 * aitepwd in prefs "config"). It listens on 127.0.0.1 only, speaks TLS with SSLv3 (the only
 * protocol NLConnection enables) and the gateway framing [type:1][length:4 big-endian][payload],
 * where length counts the whole packet. It asks for authentication (0x10), checks the device id
 * and the password digest against its own settings and answers success (0x12) or failure (0x13),
 * sends its device list (0x21) and scene list (0x31) when polled (0x20 / 0x30), applies each
 * device control (0x23) to its device state and sends the device update (0x22) back, and applies
 * global (0x60) and scene (0x33) controls to its devices, sending an update for each device they
 * change. Its certificate is in stubs/aite-gateway.p12; the app's trust store
 * (src/main/assets/aite/aite-trust.p12) holds that certificate.
 *
 * Run alone: java -cp target/test-classes stubs.AiteGateway [port] (from the project folder).
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

public class AiteGateway implements Closeable {

	public static final int DEFAULT_PORT = 18443;
	public static final String DEFAULT_DEVICE_ID = "aite0001";
	public static final String DEFAULT_PASSWORD = "aite1234";
	/** the stand-in's key store (key pair and certificate), relative to the project folder */
	public static final String DEFAULT_KEY_STORE = "stubs/aite-gateway.p12";
	public static final String KEY_STORE_PASSWORD = "aitegateway";

	/** Firmware versions sent with the authentication success: iphone, iphone2, android, android2. */
	private static final byte[] VERSION = { 1, 0, 1, 0 };

	/** One device of the gateway and its current state. */
	public static class Device {
		public final byte id0, id1;
		public final byte type;
		public final String name;
		public final String room;
		/** the status bytes, laid out as the device list carries them for this type */
		public final byte[] status;

		Device(int id, int type, String name, String room, int... status) {
			this.id0 = (byte) (id >> 8);
			this.id1 = (byte) id;
			this.type = (byte) type;
			this.name = name;
			this.room = room;
			this.status = new byte[status.length];
			for (int i = 0; i < status.length; i++) {
				this.status[i] = (byte) status[i];
			}
		}

		public int id() {
			return ((id0 & 0xff) << 8) | (id1 & 0xff);
		}

		public synchronized byte[] status() {
			return status.clone();
		}
	}

	/** One scene: the device states it sets (device id, status index, value). */
	public static class Scene {
		public final byte id0, id1;
		public final String name;
		final int[][] actions;

		Scene(int id, String name, int[]... actions) {
			this.id0 = (byte) (id >> 8);
			this.id1 = (byte) id;
			this.name = name;
			this.actions = actions;
		}
	}

	/** 0 picks a free port at start() */
	private int port;
	private final String deviceId;
	private final String password;
	private final File keyStore;

	/** Devices and scenes of this gateway; tests read their state. */
	public final List<Device> devices = new CopyOnWriteArrayList<Device>();
	public final List<Scene> scenes = new CopyOnWriteArrayList<Scene>();

	/** What the gateway has seen, for inspection. */
	public volatile int authSuccesses;
	public volatile int authFailures;
	/** TLS handshakes that failed (e.g. a client that does not trust this gateway's certificate) */
	public volatile int tlsFailures;
	public volatile String lastDeviceId;
	public volatile int devicePolls;
	public volatile int scenePolls;
	/** every control packet (0x23, 0x33, 0x60) received, whole */
	public final List<byte[]> controls = new CopyOnWriteArrayList<byte[]>();
	/** name of the last scene switched on, or null */
	public volatile String lastScene;

	private SSLServerSocket server;
	private Thread acceptThread;
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();

	public AiteGateway() {
		this(DEFAULT_PORT, DEFAULT_DEVICE_ID, DEFAULT_PASSWORD, findKeyStore(DEFAULT_KEY_STORE));
	}

	public AiteGateway(int port, String deviceId, String password, File keyStore) {
		this.port = port;
		this.deviceId = deviceId;
		this.password = password;
		this.keyStore = keyStore;
		// two devices for each list the app's tabs take (types 1,2,7 / 3,0x0B / 4 / 5 / 0x0A), one sound (8)
		devices.add(new Device(0x0101, 0x01, "客厅吊灯", "客厅", 0));
		devices.add(new Device(0x0102, 0x02, "客厅筒灯", "客厅", 0, 100));
		devices.add(new Device(0x0103, 0x07, "卧室灯带", "主卧", 0, 60));
		devices.add(new Device(0x0201, 0x03, "客厅窗帘", "客厅", 0));
		devices.add(new Device(0x0202, 0x0B, "卧室纱帘", "主卧", 0));
		devices.add(new Device(0x0301, 0x04, "客厅空调", "客厅", 0, 1, 0, 28, 26));
		devices.add(new Device(0x0302, 0x04, "卧室空调", "主卧", 0, 1, 0, 26, 25));
		devices.add(new Device(0x0401, 0x05, "卧室地暖", "主卧", 0, 18, 22));
		devices.add(new Device(0x0402, 0x05, "客厅地暖", "客厅", 0, 19, 20));
		devices.add(new Device(0x0501, 0x08, "背景音乐", "客厅", 0, 2, 1, 30, 0, 0xFF, 0xFF, 0, 0, 1, 1));
		devices.add(new Device(0x0601, 0x0A, "插座开关", "厨房", 0));
		devices.add(new Device(0x0602, 0x0A, "新风开关", "客厅", 0));
		// { device id, status index, value }
		scenes.add(new Scene(0x0001, "离家", new int[] { 0x0101, 0, 0 }, new int[] { 0x0102, 0, 0 },
				new int[] { 0x0103, 0, 0 }, new int[] { 0x0201, 0, 0 }, new int[] { 0x0601, 0, 0 }));
		scenes.add(new Scene(0x0002, "聚餐", new int[] { 0x0101, 0, 1 }, new int[] { 0x0102, 0, 1 },
				new int[] { 0x0102, 1, 30 }, new int[] { 0x0201, 0, 1 }));
		scenes.add(new Scene(0x0003, "回家", new int[] { 0x0101, 0, 1 }, new int[] { 0x0102, 0, 1 },
				new int[] { 0x0201, 0, 1 }));
	}

	public int getPort() {
		return port;
	}

	public Device device(int id) {
		for (Device d : devices) {
			if (d.id() == id) {
				return d;
			}
		}
		return null;
	}

	public synchronized void start() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, KEY_STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEY_STORE_PASSWORD.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(port, 10,
				InetAddress.getByName("127.0.0.1"));
		server.setEnabledProtocols(new String[] { "SSLv3" });
		port = server.getLocalPort();
		final ServerSocket ss = server;
		acceptThread = new Thread(new Runnable() {
			public void run() {
				while (!ss.isClosed()) {
					try {
						final Socket s = ss.accept();
						clients.add(s);
						Thread t = new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						}, "AiteGateway-client");
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}, "AiteGateway-accept");
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	public synchronized void stop() {
		try {
			if (server != null) {
				server.close();
			}
		} catch (IOException e) {
		}
		for (Socket s : clients) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
		clients.clear();
		if (acceptThread != null) {
			try {
				acceptThread.join(2000);
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public void close() {
		stop();
	}

	// ---------------------------------------------------------------- one client

	private void serve(Socket s) {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			try {
				((SSLSocket) s).startHandshake();
			} catch (IOException e) {
				tlsFailures++;
				throw e;
			}
			send(out, packet(0x10));
			byte[] auth = readPacket(in);
			if (auth[0] != 0x11 || !authenticate(auth)) {
				authFailures++;
				send(out, packet(0x13));
				return;
			}
			authSuccesses++;
			send(out, packet(0x12, VERSION));
			while (true) {
				byte[] p = readPacket(in);
				switch (p[0]) {
				case 0x20:
					devicePolls++;
					send(out, deviceList());
					break;
				case 0x30:
					scenePolls++;
					send(out, sceneList());
					break;
				case 0x23:
					controls.add(p);
					Device d = applyControl(p);
					if (d != null) {
						send(out, update(d));
					}
					break;
				case 0x33:
					controls.add(p);
					for (Device changed : applyScene(p)) {
						send(out, update(changed));
					}
					break;
				case 0x60:
					controls.add(p);
					for (Device changed : applyGlobal(p)) {
						send(out, update(changed));
					}
					break;
				default:
					// echo answers (0x51) and requests this gateway has no use for
					break;
				}
			}
		} catch (IOException e) {
			// client gone or gateway stopped
		} finally {
			clients.remove(s);
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** [0x11][53][device id: 32 bytes, zero padded][first 8 MD5 bytes of the password, lower-case hex] */
	private boolean authenticate(byte[] p) {
		if (p.length < 53) {
			return false;
		}
		int end = 5;
		while (end < 37 && p[end] != 0) {
			end++;
		}
		String id = new String(p, 5, end - 5, StandardCharsets.UTF_8);
		lastDeviceId = id;
		byte[] digest = Arrays.copyOfRange(p, 37, 53);
		return id.equals(deviceId.toLowerCase()) && Arrays.equals(digest, passwordDigest(password));
	}

	static byte[] passwordDigest(String password) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < 8; i++) {
				hex.append(String.format("%02x", md5[i] & 0xff));
			}
			return hex.toString().getBytes(StandardCharsets.US_ASCII);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets a device's state from a control packet [0x23][len][id0][id1][values...]. */
	private Device applyControl(byte[] p) {
		if (p.length < 8) {
			return null;
		}
		Device d = find(p[5], p[6]);
		if (d == null) {
			return null;
		}
		byte[] v = Arrays.copyOfRange(p, 7, p.length);
		synchronized (d) {
			switch (d.type) {
			case 0x01: // bulb: power
			case 0x03: // curtain: open 1 / close 0 / stop 2
			case 0x0A: // on/off device
			case 0x0B: // on/off/stop device
				if (v.length != 1) {
					return null;
				}
				d.status[0] = v[0];
				break;
			case 0x02: // dimmable lights: power, brightness
			case 0x07:
				if (v.length != 2) {
					return null;
				}
				d.status[0] = v[0];
				d.status[1] = v[1];
				break;
			case 0x05: // floor heating: power, set temperature; status power, room, set
				if (v.length != 2) {
					return null;
				}
				d.status[0] = v[0];
				d.status[2] = v[1];
				break;
			case 0x04: // air conditioning: power, mode, wind, set temperature; status adds room at 3
				if (v.length != 4) {
					return null;
				}
				d.status[0] = v[0];
				d.status[1] = v[1];
				d.status[2] = v[2];
				d.status[4] = v[3];
				break;
			case 0x08: // sound: power, src, play, vol, effect, selSong, selDir, loop, mute
				if (v.length != 9) {
					return null;
				}
				System.arraycopy(v, 0, d.status, 0, 8);
				d.status[10] = v[8];
				// status 8..9: the track playing, moved by a song choice or a direction
				int track = ((d.status[8] & 0xff) << 8) | (d.status[9] & 0xff);
				if (v[5] != (byte) 0xFF) {
					track = v[5] & 0xff;
				} else if (v[6] == 0x01) {
					track++;
				} else if (v[6] == 0x00 && track > 0) {
					track--;
				}
				d.status[8] = (byte) (track >> 8);
				d.status[9] = (byte) track;
				break;
			default:
				return null;
			}
		}
		return d;
	}

	/** [0x33][8][scene id0][id1][on/off]: switching a scene on sets its device states. */
	private List<Device> applyScene(byte[] p) {
		List<Device> changed = new ArrayList<Device>();
		if (p.length < 8) {
			return changed;
		}
		for (Scene sc : scenes) {
			if (sc.id0 == p[5] && sc.id1 == p[6]) {
				if (p[7] == 0x01) {
					lastScene = sc.name;
					for (int[] a : sc.actions) {
						Device d = device(a[0]);
						if (d != null) {
							synchronized (d) {
								d.status[a[1]] = (byte) a[2];
							}
							if (!changed.contains(d)) {
									changed.add(d);
							}
						}
					}
				}
				break;
			}
		}
		return changed;
	}

	/** [0x60][7][type][on/off]: type 0x01 switches every light (types 1, 2, 7). */
	private List<Device> applyGlobal(byte[] p) {
		List<Device> changed = new ArrayList<Device>();
		if (p.length < 7 || p[5] != 0x01) {
			return changed;
		}
		for (Device d : devices) {
			if (d.type == 0x01 || d.type == 0x02 || d.type == 0x07) {
				synchronized (d) {
					d.status[0] = p[6];
				}
				changed.add(d);
			}
		}
		return changed;
	}

	private Device find(byte id0, byte id1) {
		for (Device d : devices) {
			if (d.id0 == id0 && d.id1 == id1) {
				return d;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- packets

	/** [0x21][len][count] then per device [entry len][id0][id1][type][normal=1][status][name len][name][room len][room] */
	private byte[] deviceList() {
		List<Device> list = new ArrayList<Device>(devices);
		Buf b = new Buf();
		b.put(list.size());
		for (Device d : list) {
			byte[] name = d.name.getBytes(StandardCharsets.UTF_8);
			byte[] room = d.room.getBytes(StandardCharsets.UTF_8);
			byte[] status = d.status();
			b.put(1 + 2 + 1 + 1 + status.length + 1 + name.length + 1 + room.length);
			b.put(d.id0).put(d.id1).put(d.type).put(1).put(status);
			b.put(name.length).put(name).put(room.length).put(room);
		}
		return packet(0x21, b.bytes());
	}

	/** [0x31][len][count] then per scene [entry len = 3 + name][id0][id1][name] */
	private byte[] sceneList() {
		List<Scene> list = new ArrayList<Scene>(scenes);
		Buf b = new Buf();
		b.put(list.size());
		for (Scene sc : list) {
			byte[] name = sc.name.getBytes(StandardCharsets.UTF_8);
			b.put(3 + name.length).put(sc.id0).put(sc.id1).put(name);
		}
		return packet(0x31, b.bytes());
	}

	/** [0x22][len][id0][id1][status] */
	private byte[] update(Device d) {
		return packet(0x22, new Buf().put(d.id0).put(d.id1).put(d.status()).bytes());
	}

	private static byte[] packet(int type, byte... payload) {
		int length = 5 + payload.length;
		byte[] p = new byte[length];
		p[0] = (byte) type;
		p[1] = (byte) (length >>> 24);
		p[2] = (byte) (length >>> 16);
		p[3] = (byte) (length >>> 8);
		p[4] = (byte) length;
		System.arraycopy(payload, 0, p, 5, payload.length);
		return p;
	}

	private static void send(OutputStream out, byte[] p) throws IOException {
		synchronized (out) {
			out.write(p);
			out.flush();
		}
	}

	private static byte[] readPacket(InputStream in) throws IOException {
		byte[] head = new byte[5];
		readFully(in, head);
		int length = ((head[1] & 0xff) << 24) | ((head[2] & 0xff) << 16) | ((head[3] & 0xff) << 8) | (head[4] & 0xff);
		if (length < 5 || length > 65536) {
			throw new IOException("bad packet length " + length);
		}
		byte[] p = Arrays.copyOf(head, length);
		readFully(in, p, 5);
		return p;
	}

	private static void readFully(InputStream in, byte[] b) throws IOException {
		readFully(in, b, 0);
	}

	private static void readFully(InputStream in, byte[] b, int off) throws IOException {
		while (off < b.length) {
			int n = in.read(b, off, b.length - off);
			if (n < 0) {
				throw new EOFException();
			}
			off += n;
		}
	}

	private static class Buf {
		private byte[] data = new byte[64];
		private int size;

		Buf put(int b) {
			ensure(1);
			data[size++] = (byte) b;
			return this;
		}

		Buf put(byte[] b) {
			ensure(b.length);
			System.arraycopy(b, 0, data, size, b.length);
			size += b.length;
			return this;
		}

		private void ensure(int n) {
			if (size + n > data.length) {
				data = Arrays.copyOf(data, Math.max(data.length * 2, size + n));
			}
		}

		byte[] bytes() {
			return Arrays.copyOf(data, size);
		}
	}

	/** The key store under the project folder, found from the working folder or from this class's location. */
	public static File findKeyStore(String relative) {
		File f = new File(relative);
		if (f.isFile()) {
			return f;
		}
		try {
			File classes = new File(AiteGateway.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			// target/test-classes -> project folder
			File project = classes.getParentFile().getParentFile();
			File g = new File(project, relative);
			if (g.isFile()) {
				return g;
			}
		} catch (Exception e) {
		}
		return f;
	}

	public static void main(String[] args) throws Exception {
		// NLConnection enables only SSLv3, which the JDK disables by default; a JVM of its own may
		// drop it from the list (the tests get the same list from src/test/resources/tls.security).
		String disabled = Security.getProperty("jdk.tls.disabledAlgorithms");
		if (disabled != null) {
			Security.setProperty("jdk.tls.disabledAlgorithms", disabled.replaceAll("\\bSSLv3\\s*,\\s*", ""));
		}
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		final AiteGateway gw = new AiteGateway(port, DEFAULT_DEVICE_ID, DEFAULT_PASSWORD, findKeyStore(DEFAULT_KEY_STORE));
		gw.start();
		System.out.println("Aite gateway stand-in on 127.0.0.1:" + port + " device id " + DEFAULT_DEVICE_ID
				+ " password " + DEFAULT_PASSWORD);
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			public void run() {
				gw.stop();
			}
		}));
		Thread.currentThread().join();
	}
}
