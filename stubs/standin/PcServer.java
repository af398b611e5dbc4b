/*
 * Stand-in for the PC-side server program, the separate desktop program the client remote-controls
 * over the LAN; the real one can't be had. This one speaks the client's side of the protocol on
 * loopback (127.0.0.1) only: the UDP hello, the TCP session (frame: 1 byte encrypted flag, int32
 * text length, int32 data length, big-endian, then text and data; raw RSA blocks with the pad count
 * in the last byte), the password check, a heartbeat every 0.5 s, the LAN scan replies, Wake-on-LAN
 * packets and the update check over HTTP. It answers what the screens ask for from state it keeps
 * (program states, player state and playlist, the listing of a real folder, a drawn desktop image,
 * the shutdown timer), and keeps every command it receives, one a line, on stdout and in memory.
 * The file browser's commands (new folder, rename, delete, copy, move) change that folder, as the
 * PC does, but never anything outside it.
 *
 * Start: PcServer.start(password, name, mac, folder, updateVersion, udpPort, tcpPort, httpPort) or
 * java standin.PcServer --password=.. --name=.. --mac=.. --folder=.. --update=.. --udp=.. --tcp=..
 * --http=.. --scan=.. --wol=.. (port 0 = any free port, -1 = off).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;

public final class PcServer {
	/** the client's fixed LAN scan port */
	public static final int SCAN_PORT = 24975;
	/** the program codes this PC offers (all installed, value 1 = startable) */
	static final String[] APPS = { "WP", "ZP", "VP", "MP", "IT", "SP", "YT", "GM", "HC", "PP", "MC", "NP" };
	static final char RS = '\u001e';
	static final SecureRandom RANDOM = new SecureRandom();

	final String password, name, mac, updateVersion;
	final File root;
	/** the host name the scan and SV.CO report; set before start() */
	public String hostName = "localhost";
	/** the scan port (-1 = off) and the Wake-on-LAN port (-1 = off, 0 = any); set before start() */
	public int scanPort = SCAN_PORT, wolPort = -1;
	private int udpPort, tcpPort, httpPort;

	private DatagramSocket udp, scan, wol;
	private ServerSocket tcp;
	private HttpServer http;
	private volatile boolean running;
	private final List<Session> sessions = new CopyOnWriteArrayList<>();
	private final BigInteger modulus, publicExp, privateExp;

	private final List<String> log = new ArrayList<>();
	private final Map<String, ByteArrayOutputStream> dataLog = new HashMap<>();
	private int loginIndex = -1, heartbeats;

	// the PC's state, guarded by this
	private final Map<String, App> apps = new LinkedHashMap<>();
	private int sysVolume = 50, timerLeft = -1, frames, frameW, frameH, mouseX = 320, mouseY = 200;
	private boolean sysMute, streaming, frameWanted;
	private String zoom = "1", timerLabel = "", lastCommand = "";
	/** the folder the file browser shows; new folder, rename, delete, copy and move act in it */
	private File cwd;

	public PcServer(String password, String name, String mac, File folder, String updateVersion,
			int udpPort, int tcpPort, int httpPort) throws IOException {
		this.password = password;
		this.name = name;
		this.mac = mac;
		this.root = (folder != null ? folder : new File(".")).getCanonicalFile();
		this.updateVersion = updateVersion;
		this.udpPort = udpPort;
		this.tcpPort = tcpPort;
		this.httpPort = httpPort;
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(1024);
			java.security.KeyPair pair = gen.generateKeyPair();
			modulus = ((RSAPublicKey) pair.getPublic()).getModulus();
			publicExp = ((RSAPublicKey) pair.getPublic()).getPublicExponent();
			privateExp = ((RSAPrivateKey) pair.getPrivate()).getPrivateExponent();
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
		for (String code : APPS) {
			apps.put(code, new App(code));
		}
	}

	public static PcServer start(String password, String name, String mac, File folder, String updateVersion,
			int udpPort, int tcpPort, int httpPort) throws IOException {
		return new PcServer(password, name, mac, folder, updateVersion, udpPort, tcpPort, httpPort).start();
	}

	public synchronized PcServer start() throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		running = true;
		udp = new DatagramSocket(new InetSocketAddress(lo, udpPort));
		udpPort = udp.getLocalPort();
		tcp = new ServerSocket(tcpPort, 50, lo);
		tcpPort = tcp.getLocalPort();
		if (httpPort >= 0) {
			http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
			http.createContext("/", this::onHttp);
			http.start();
			httpPort = http.getAddress().getPort();
		}
		scan = scanPort < 0 ? null : optionalSocket(lo, scanPort);
		wol = wolPort < 0 ? null : optionalSocket(lo, wolPort);
		thread("udp", () -> receiveLoop(udp, 0));
		if (scan != null)
			thread("scan", () -> receiveLoop(scan, 1));
		if (wol != null)
			thread("wol", () -> receiveLoop(wol, 2));
		thread("tcp", this::acceptLoop);
		thread("tick", this::tickLoop);
		System.out.println("PcServer ready: connection " + connectionAddress() + ", tcp " + tcpPort
				+ (scan != null ? ", scan " + scan.getLocalPort() : "") + (wol != null ? ", wol " + wol.getLocalPort() : "")
				+ (http != null ? ", update url " + updateUrl() : ""));
		return this;
	}

	public void stop() {
		running = false;
		for (java.io.Closeable c : new java.io.Closeable[] { udp, scan, wol, tcp }) {
			try {
				if (c != null)
					c.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
		if (http != null)
			http.stop(0);
		for (Session s : sessions)
			s.close();
	}

	public int udpPort() { return udpPort; }
	public int tcpPort() { return tcpPort; }
	public int httpPort() { return httpPort; }
	public int wolPort() { return wol != null ? wol.getLocalPort() : -1; }
	/** what a connection's address field needs: 127.0.0.1:udpPort */
	public String connectionAddress() { return "127.0.0.1:" + udpPort; }
	/** the value for the system property remote.update.url */
	public String updateUrl() { return "http://127.0.0.1:" + httpPort + "/update.php"; }
	public synchronized boolean isClientConnected() {
		for (Session s : sessions)
			if (s.authed)
				return true;
		return false;
	}

	// ---------------------------------------------------------------- the log of received commands

	/** every command received so far (heartbeats "HB" are only counted), oldest first */
	public List<String> received() {
		synchronized (log) {
			return new ArrayList<>(log);
		}
	}

	/** the commands received after the last PASSWORD_OK this server sent (empty before a login) */
	public List<String> receivedAfterLogin() {
		synchronized (log) {
			return loginIndex < 0 ? new ArrayList<>() : new ArrayList<>(log.subList(loginIndex, log.size()));
		}
	}

	/** waits up to timeoutMillis for a received command starting with prefix; null on timeout */
	public String awaitReceived(String prefix, long timeoutMillis) throws InterruptedException {
		return await(prefix, timeoutMillis, false);
	}

	/** waits up to timeoutMillis for the first command received after PASSWORD_OK; null on timeout */
	public String awaitFirstAfterLogin(long timeoutMillis) throws InterruptedException {
		return await("", timeoutMillis, true);
	}

	public int heartbeats() {
		synchronized (log) {
			return heartbeats;
		}
	}

	private String await(String prefix, long timeoutMillis, boolean afterLogin) throws InterruptedException {
		long end = System.nanoTime() + timeoutMillis * 1000000L;
		synchronized (log) {
			while (true) {
				for (int i = afterLogin ? Math.max(loginIndex, 0) : 0; (!afterLogin || loginIndex >= 0) && i < log.size(); i++)
					if (log.get(i).startsWith(prefix))
						return log.get(i);
				long wait = (end - System.nanoTime()) / 1000000L;
				if (wait <= 0)
					return null;
				log.wait(wait);
			}
		}
	}

	/** the data bytes received with a command text, all its chunks joined in order; null when none */
	public byte[] receivedData(String line) {
		synchronized (log) {
			ByteArrayOutputStream bytes = dataLog.get(line);
			return bytes == null ? null : bytes.toByteArray();
		}
	}

	private void record(String line, byte[] data) {
		System.out.println("PC< " + line.replace("\n", "\\n").replace("\r", "\\r") + (data != null && data.length > 0 ? " [+" + data.length + " bytes]" : ""));
		synchronized (log) {
			if (data != null)
				dataLog.computeIfAbsent(line, k -> new ByteArrayOutputStream()).write(data, 0, data.length);
			log.add(line);
			log.notifyAll();
		}
	}

	// ---------------------------------------------------------------- transport

	private void thread(String what, Runnable r) {
		Thread t = new Thread(r, "PcServer-" + what);
		t.setDaemon(true);
		t.start();
	}

	private static DatagramSocket optionalSocket(InetAddress lo, int port) {
		try {
			return new DatagramSocket(new InetSocketAddress(lo, port));
		} catch (IOException e) {
			System.out.println("PcServer: UDP port " + port + " not bound: " + e);
			return null;
		}
	}

	/** kind 0 = session port (framed), 1 = LAN scan (raw text), 2 = Wake-on-LAN */
	private void receiveLoop(DatagramSocket socket, int kind) {
		byte[] buf = new byte[65536];
		while (running) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
				byte[] b = Arrays.copyOf(p.getData(), p.getLength());
				// For kind 2, a datagram is checked only for its length and its six leading 0xFF
				// bytes, and only the first MAC copy is read. A network card wakes only on sixteen
				// copies of its own MAC; here any MAC is recorded.
				if (kind == 0)
					onSessionDatagram(socket, p.getSocketAddress(), b);
				else if (kind == 1)
					onScan(socket, p.getSocketAddress(), new String(b, StandardCharsets.UTF_8).trim());
				else if (b.length >= 102 && (b[0] & b[1] & b[2] & b[3] & b[4] & b[5]) == -1)
					record(String.format("WAKE %02X:%02X:%02X:%02X:%02X:%02X", b[6], b[7], b[8], b[9], b[10], b[11]), null);
			} catch (Exception e) {
				if (running)
					System.out.println("PcServer: " + e);
			}
		}
	}

	private void onSessionDatagram(DatagramSocket socket, SocketAddress from, byte[] frame) throws IOException {
		Object[] msg = parse(frame[0] == 1, Arrays.copyOfRange(frame, 9, 9 + readInt(frame, 1)),
				Arrays.copyOfRange(frame, 9 + readInt(frame, 1), 9 + readInt(frame, 1) + readInt(frame, 5)));
		String text = (String) msg[0];
		if (text.endsWith("SERVER?")) {
			// the hello: the reply is the greeting turned round, with the TCP port after the last ':'
			record(text, null);
			byte[] reply = frame(text.substring(0, text.length() - 7) + "CLIENT!:" + tcpPort, null, null);
			socket.send(new DatagramPacket(reply, reply.length, from));
		} else {
			handle(text, (byte[]) msg[1]);
		}
	}

	private void onScan(DatagramSocket socket, SocketAddress from, String text) throws IOException {
		record(text, null);
		String reply = null;
		if (text.startsWith("tr_find_server"))
			reply = "tr_server" + RS + name + RS;
		else if (text.startsWith("tr_get_hostname"))
			reply = "tr_hostname" + RS + name + RS + "LAN" + RS + udpPort + RS + hostName + RS + mac;
		if (reply != null) {
			byte[] b = reply.getBytes(StandardCharsets.UTF_8);
			if (b.length > 128)
				System.out.println("PcServer: scan reply longer than the client's 128-byte buffer");
			socket.send(new DatagramPacket(b, b.length, from));
		}
	}

	private void acceptLoop() {
		while (running) {
			try {
				Session s = new Session(tcp.accept());
				sessions.add(s);
				thread("session", s);
			} catch (IOException e) {
				if (running)
					System.out.println("PcServer: " + e);
			}
		}
	}

	private final class Session implements Runnable {
		final java.io.Closeable socket;
		final java.io.InputStream input;
		final OutputStream out;
		volatile boolean authed;
		BigInteger[] clientKey;

		Session(Socket socket) throws IOException {
			this(socket, socket.getInputStream(), socket.getOutputStream());
		}

		Session(java.io.Closeable link, java.io.InputStream input, OutputStream out) {
			this.socket = link;
			this.input = input;
			this.out = out;
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(input));
				while (running) {
					byte[] header = new byte[9];
					in.readFully(header);
					int textLen = readInt(header, 1), dataLen = readInt(header, 5);
					if (textLen < 0 || dataLen < 0 || textLen + dataLen > 4 * 1024 * 1024)
						throw new IOException("bad frame header");
					byte[] text = new byte[textLen], data = new byte[dataLen];
					in.readFully(text);
					in.readFully(data);
					Object[] msg = parse(header[0] == 1, text, data);
					onSessionMessage(this, (String) msg[0], (byte[]) msg[1]);
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				close();
			}
		}

		synchronized void send(String text, byte[] data) {
			try {
				out.write(frame(text, data, clientKey));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			sessions.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
				// closed anyway
			}
		}
	}

	/** serves a session over the streams of another link (an RFCOMM socket of Bluetooth) */
	public void serve(java.io.InputStream in, OutputStream out) {
		Session s = new Session(out, in, out);
		sessions.add(s);
		thread("link", s);
	}

	/** answers the Bluetooth scan's name request (raw, ended by 0x1f) with the name and password */
	public void serveName(java.io.InputStream in, OutputStream out) throws IOException {
		StringBuilder request = new StringBuilder();
		for (int c; (c = in.read()) != -1 && c != 0x1f;)
			request.append((char) c);
		record(request.toString(), null);
		out.write(("tr_name" + RS + name + RS + (password != null ? password : "") + (char) 0x1f).getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	private void onSessionMessage(Session s, String text, byte[] data) {
		if (s.authed) {
			handle(text, data);
		} else if (text.startsWith("PASSWORD:")) {
			boolean ok = password == null || password.equals(text.substring(9));
			record("PASSWORD:*** (" + (ok ? "ok" : "wrong") + ")", null);
			if (ok) {
				synchronized (log) {
					loginIndex = log.size();
				}
				s.send("PASSWORD_OK", null);
				s.authed = true;
			} else {
				s.send("SV.PW", null);
			}
		} else if (text.startsWith("ENCRYPTED//")) {
			record(text, null);
			String[] key = text.substring(11).split(";");
			s.clientKey = new BigInteger[] { new BigInteger(key[0].trim()), new BigInteger(key[1].trim()) };
		} else {
			record(text, data);
			if (text.matches(".* v\\d.*"))
				s.send("VERSION_OK//" + modulus + ";" + publicExp, null);
		}
	}

	/** sends a message to every logged-in client, as the PC does on its own (also for tests) */
	public void broadcast(String text) {
		broadcast(text, null);
	}

	private void broadcast(String text, byte[] data) {
		for (Session s : sessions)
			if (s.authed)
				s.send(text, data);
	}

	// ---------------------------------------------------------------- frames and RSA

	static int readInt(byte[] b, int off) {
		return ByteBuffer.wrap(b, off, 4).getInt();
	}

	/** a frame as the client's packet class builds it; encrypted for the client when key != null */
	static byte[] frame(String text, byte[] data, BigInteger[] key) {
		byte[] t = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
		byte[] d = data == null ? new byte[0] : data;
		if (key != null) {
			t = t.length > 0 ? encrypt(t, key[0], key[1]) : t;
			d = d.length > 0 ? encrypt(d, key[0], key[1]) : d;
		}
		return ByteBuffer.allocate(9 + t.length + d.length).put((byte) (key != null ? 1 : 0))
				.putInt(t.length).putInt(d.length).put(t).put(d).array();
	}

	/** raw RSA in blocks of k-1 bytes in, k out; random padding whose last byte is its length */
	static byte[] encrypt(byte[] plain, BigInteger n, BigInteger e) {
		int k = (n.bitLength() + 7) / 8, in = k - 1, pad = in - plain.length % in;
		byte[] m = Arrays.copyOf(plain, plain.length + pad);
		byte[] random = new byte[pad];
		RANDOM.nextBytes(random);
		System.arraycopy(random, 0, m, plain.length, pad);
		m[m.length - 1] = (byte) pad;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < m.length; i += in)
			out.writeBytes(fit(new BigInteger(1, Arrays.copyOfRange(m, i, i + in)).modPow(e, n).toByteArray(), k));
		return out.toByteArray();
	}

	private byte[] decrypt(byte[] c) {
		int k = (modulus.bitLength() + 7) / 8;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i + k <= c.length; i += k)
			out.writeBytes(fit(new BigInteger(1, Arrays.copyOfRange(c, i, i + k)).modPow(privateExp, modulus).toByteArray(), k - 1));
		byte[] r = out.toByteArray();
		int pad = r.length == 0 ? 0 : r[r.length - 1] & 0xFF;
		return pad >= 1 && pad <= Math.min(k - 1, r.length) ? Arrays.copyOf(r, r.length - pad) : r;
	}

	/** the last n bytes of b, left-padded with zeros */
	static byte[] fit(byte[] b, int n) {
		byte[] r = new byte[n];
		int len = Math.min(b.length, n);
		System.arraycopy(b, b.length - len, r, n - len, len);
		return r;
	}

	/** {text ("" when none), data (null when none)} */
	private Object[] parse(boolean encrypted, byte[] text, byte[] data) {
		if (encrypted) {
			text = text.length > 0 ? decrypt(text) : text;
			data = data.length > 0 ? decrypt(data) : data;
		}
		return new Object[] { new String(text, StandardCharsets.UTF_8), data.length > 0 ? data : null };
	}

	// ---------------------------------------------------------------- what the PC does

	private final class App {
		final String code;
		final int max;
		int run, volume, track, position;
		boolean mute, random, loop;
		String play = "SP";
		long startAt;
		final List<String> playlist = new ArrayList<>();

		App(String code) {
			this.code = code;
			this.max = code.equals("WP") ? 255 : code.equals("VP") ? 125 : 100;
			this.volume = max / 2;
			File[] files = root.listFiles(File::isFile);
			if (files != null) {
				Arrays.sort(files);
				for (File f : files)
					playlist.add(f.getName());
			}
		}

		int length() {
			return playlist.isEmpty() ? 0 : 30 + (int) (new File(root, playlist.get(track)).length() / 16000);
		}
	}

	/** the state the client needs once it is connected (it asks with SV.PC, after its status "connected") */
	private void sendState() {
		StringBuilder in = new StringBuilder();
		for (String code : APPS)
			in.append(in.length() > 0 ? ";" : "").append(code).append("=1");
		broadcast("SY.IN=" + in);
		for (App a : apps.values())
			broadcast(a.code + ".RN=" + a.run);
		broadcast("SY.VO=" + sysVolume);
		broadcast("SY.MU=" + (sysMute ? 1 : 0));
		for (App a : apps.values())
			if (a.run == 1)
				playerState(a);
	}

	private synchronized void handle(String text, byte[] data) {
		if (text.equals("HB")) {
			synchronized (log) {
				heartbeats++;
			}
			return;
		}
		record(text, data);
		lastCommand = text;
		if (text.startsWith("{")) { // { app: VP, action: GETFILELIST, dir: "..." }
			java.util.regex.Matcher m = java.util.regex.Pattern
					.compile("app: *(\\w+).*action: *GETFILELIST.*dir: *\"(.*)\"").matcher(text);
			if (m.find())
				list(m.group(1) + ".FL", resolve(m.group(2)), false);
			return;
		}
		int dot = text.indexOf('.');
		if (dot < 0)
			return;
		int eq = text.indexOf('=');
		String app = text.substring(0, dot);
		String cmd = eq > dot ? text.substring(dot + 1, eq) : text.substring(dot + 1);
		String value = eq > dot ? text.substring(eq + 1) : null;
		if (cmd.indexOf('.') >= 0) // "Play.full"
			cmd = cmd.substring(0, cmd.indexOf('.'));
		if (app.equals("SV")) {
			if (cmd.equals("PC")) {
				broadcast("SV.PC=" + name);
				sendState();
			}
			else if (cmd.equals("CO"))
				broadcast("SV.CO=" + name + RS + withPort(hostName) + RS + withPort("127.0.0.1") + RS + mac);
		} else if (app.equals("TI")) {
			timer(cmd, value);
		} else if (app.equals("SY") || app.equals("DT")) {
			system(cmd, value);
		} else if (apps.containsKey(app)) {
			player(apps.get(app), cmd, value);
		}
	}

	private String withPort(String host) {
		return udpPort == 8888 ? host : host + ":" + udpPort;
	}

	private static int number(String value, int otherwise) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static String hms(int seconds) {
		return seconds / 3600 + ":" + seconds / 60 % 60 + ":" + seconds % 60;
	}

	private void timer(String cmd, String value) {
		if (cmd.equals("startTimer")) {
			String[] p = value.split(":");
			timerLeft = number(p[0], 0) * 3600 + number(p.length > 1 ? p[1] : "", 0) * 60 + number(p.length > 2 ? p[2] : "", 0);
			timerLabel = p.length > 3 ? p[3] : "";
			broadcast("TI.TS=" + hms(timerLeft) + ":" + timerLabel);
		} else if (cmd.equals("stopTimer")) {
			timerLeft = -1;
			broadcast("TI.TP");
		}
	}

	private void system(String cmd, String value) {
		if (cmd.equals("VolUp") || cmd.equals("VolDown")) {
			int step = number(value, 5) * (cmd.equals("VolUp") ? 1 : -1);
			sysVolume = Math.max(0, Math.min(100, sysVolume + step));
			broadcast("SY.VO=" + sysVolume);
		} else if (cmd.equals("Mute")) {
			sysMute = !sysMute;
			broadcast("SY.MU=" + (sysMute ? 1 : 0));
		} else if (cmd.equals("GetFolderList")) { // the folder dialog of copy and move
			list("SY.FW", resolve(value), true);
		} else if (cmd.equals("OpenFile")) { // a folder is listed, a file is opened on the PC
			File f = resolve(value);
			if (f.isDirectory())
				list("SY.FL", cwd = f, false);
		} else if (cmd.equals("newfolder") || cmd.equals("renameFile") || cmd.equals("deletefile")
				|| cmd.equals("copyFiles") || cmd.equals("moveFiles")) {
			String error = changeFiles(cmd, value == null ? new String[0] : value.split(String.valueOf(RS), -1));
			if (error != null)
				broadcast("SY.FM=" + error);
			list("SY.FL", cwd != null ? cwd : root, false);
		} else if (cmd.equals("openwithlist")) { // the programs for files ending in value, each with its icon
			broadcast("SY.OL=___START_OF_OPENWITHLIST___");
			String[] programs = { "Default program for " + value, "Text editor" };
			for (int i = 0; i < programs.length; i++) {
				broadcast("SY.OL=" + programs[i] + RS + i);
				broadcast("SY.OI=" + i, icon(3 + i));
			}
			broadcast("SY.OL=___END_OF_OPENWITHLIST___");
		} else if (cmd.equals("filedetails")) {
			File f = resolve(value);
			broadcast("SY.FS=" + f.getPath() + RS + f.getName() + RS + (f.isDirectory() ? "" : f.length() + " Bytes") + RS
					+ date(f) + RS + (f.isDirectory() ? "Folder" : "File"));
		} else if (cmd.equals("fileIcon")) {
			broadcast("SY.FI=" + number(value, 2), icon(number(value, 2)));
		} else if (cmd.equals("desktopimage")) {
			String[] p = value.split(",");
			frameW = number(p[0], 0);
			frameH = number(p.length > 1 ? p[1] : "", 0);
			zoom = p.length > 2 ? p[2].trim() : "1";
			streaming = frameWanted = frameW > 0 && frameH > 0;
		} else if (cmd.equals("readyForImage")) {
			frameWanted = streaming;
		} else if (cmd.equals("MouseMove") || cmd.equals("DesktopMove")) {
			String[] p = value.split(",");
			mouseX = Math.max(0, Math.min(639, mouseX + number(p[0], 0)));
			mouseY = Math.max(0, Math.min(399, mouseY + number(p.length > 1 ? p[1] : "", 0)));
		}
	}

	private void player(App a, String cmd, String value) {
		String c = a.code + ".";
		if (cmd.equals("Start")) {
			a.run = 2;
			a.startAt = System.nanoTime() + 500000000L;
			broadcast(c + "RN=2");
		} else if (cmd.equals("close")) {
			a.run = 0;
			a.play = "SP";
			broadcast(c + "RN=0");
		} else if (cmd.equals("Play") || cmd.equals("Pause") || cmd.equals("Stop") || cmd.equals("PlayPause") || cmd.equals("PlayStop")) {
			a.play = cmd.equals("Play") ? "PL" : cmd.equals("Pause") ? "PA" : cmd.equals("Stop") ? "SP"
					: a.play.equals("PL") ? (cmd.equals("PlayPause") ? "PA" : "SP") : "PL";
			if (a.play.equals("SP"))
				a.position = 0;
			broadcast(c + "ST=" + a.play);
			broadcast(c + "PO=" + a.position);
		} else if (cmd.equals("Next") || cmd.equals("Prev") || cmd.equals("PlayTrack")) {
			track(a, cmd.equals("Next") ? a.track + 1 : cmd.equals("Prev") ? a.track - 1 : number(value, 0));
			if (cmd.equals("PlayTrack")) {
				a.play = "PL";
				broadcast(c + "ST=PL");
			}
		} else if (cmd.equals("Rewind") || cmd.equals("Forward")) {
			a.position = Math.max(0, Math.min(a.length(), a.position + number(value, 10) * (cmd.equals("Rewind") ? -1 : 1)));
			broadcast(c + "PO=" + a.position);
		} else if (cmd.equals("VolUp") || cmd.equals("VolDown")) {
			int step = number(value, Math.max(1, a.max / 20)) * (cmd.equals("VolUp") ? 1 : -1);
			a.volume = Math.max(0, Math.min(a.max, a.volume + step));
			broadcast(c + "VO=" + a.volume);
		} else if (cmd.equals("Mute")) {
			a.mute = !a.mute;
			broadcast(c + "MU=" + (a.mute ? 1 : 0));
		} else if (cmd.equals("EmptyPlaylist")) {
			a.playlist.clear();
			a.track = a.position = 0;
			a.play = "SP";
			playerState(a);
		} else if (cmd.equals("ToggleRandom")) {
			a.random = !a.random;
			broadcast(c + "RA=" + (a.random ? 1 : 0));
		} else if (cmd.equals("ToggleLoop")) {
			a.loop = !a.loop;
			broadcast(c + "LP=" + (a.loop ? 1 : 0));
		}
	}

	private void track(App a, int index) {
		int n = a.playlist.size();
		a.track = n == 0 ? 0 : ((index % n) + n) % n;
		a.position = 0;
		broadcast(a.code + ".TI=" + (n == 0 ? "" : a.playlist.get(a.track)));
		broadcast(a.code + ".LE=" + a.length());
		broadcast(a.code + ".PO=0");
		broadcast(a.code + ".PP=" + a.track);
	}

	private void playerState(App a) {
		String c = a.code + ".";
		broadcast(c + "PT=___START_OF_PLAYLIST___");
		for (int i = 0; i < a.playlist.size(); i++)
			broadcast(c + "PT=" + a.playlist.get(i) + RS + i);
		broadcast(c + "PT=___END_OF_PLAYLIST___");
		broadcast(c + "VO=" + a.volume);
		broadcast(c + "MU=" + (a.mute ? 1 : 0));
		broadcast(c + "ST=" + a.play);
		broadcast(c + "RA=" + (a.random ? 1 : 0));
		broadcast(c + "LP=" + (a.loop ? 1 : 0));
		track(a, a.track);
	}

	/** 10 times a second: desktop frames; every 0.5 s a heartbeat; every second the clocks */
	private void tickLoop() {
		for (long tick = 1; running; tick++) {
			try {
				Thread.sleep(100);
				synchronized (this) {
					if (frameWanted) {
						frameWanted = false;
						byte[] jpeg = desktopImage();
						broadcast("SY.DI=" + frameW + "," + frameH + "," + zoom, jpeg);
					}
					if (tick % 5 == 0)
						broadcast("HB");
					if (tick % 10 == 0)
						second();
				}
			} catch (Exception e) {
				if (running)
					System.out.println("PcServer: " + e);
			}
		}
	}

	private void second() {
		for (App a : apps.values()) {
			if (a.run == 2 && System.nanoTime() - a.startAt >= 0) {
				a.run = 1;
				broadcast(a.code + ".RN=1");
				playerState(a);
			}
			if (a.play.equals("PL") && !a.playlist.isEmpty()) {
				if (++a.position >= a.length())
					track(a, a.track + 1);
				else
					broadcast(a.code + ".PO=" + a.position);
			}
		}
		if (timerLeft > 0) {
			timerLeft--;
			broadcast(timerLeft == 0 ? "TI.TE=" + timerLabel : "TI.TU=" + hms(timerLeft));
			if (timerLeft == 0)
				timerLeft = -1;
		}
	}

	// ---------------------------------------------------------------- files and images

	/** a client path ('\' or '/', absolute or relative, "/" = the folder) inside the folder */
	private File resolve(String path) {
		if (path == null || path.trim().isEmpty() || path.equals("/") || path.equals("\\"))
			return root;
		File f = new File(path.replace('\\', '/'));
		try {
			f = (f.isAbsolute() ? f : new File(root, f.getPath())).getCanonicalFile();
		} catch (IOException e) {
			return root;
		}
		return f.toPath().startsWith(root.toPath()) ? f : root;
	}

	private static String date(File f) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(f.lastModified()));
	}

	/**
	 * Does a file command in the browser's folder (names are in it; copy and move end with the
	 * target folder, or a file in it); returns the PC's message when it can't, else null.
	 */
	private String changeFiles(String cmd, String[] v) {
		File dir = cwd != null ? cwd : root;
		try {
			if (cmd.equals("newfolder") || cmd.equals("renameFile")) {
				String name = v.length > 0 ? v[v.length - 1].trim() : "";
				File to = new File(dir, name);
				if (name.isEmpty() || name.matches(".*[\\\\/:*?\"<>|].*") || to.exists())
					return "Can't name it \"" + name + "\"";
				if (cmd.equals("newfolder"))
					Files.createDirectory(to.toPath());
				else
					Files.move(inside(dir, v[0]).toPath(), to.toPath());
			} else if (cmd.equals("deletefile")) {
				for (String name : v)
					if (!name.isEmpty())
						delete(inside(dir, name));
			} else {
				File target = resolve(v[v.length - 1]);
				if (!target.isDirectory())
					target = target.getParentFile();
				for (int i = 0; i < v.length - 1; i++) {
					File from = inside(dir, v[i]);
					Path to = target.toPath().resolve(from.getName());
					if (to.startsWith(from.toPath()))
						return "Can't put \"" + from.getName() + "\" into itself";
					if (cmd.equals("moveFiles"))
						Files.move(from.toPath(), to);
					else
						try (java.util.stream.Stream<Path> all = Files.walk(from.toPath())) {
							for (Path p : (Iterable<Path>) all::iterator)
								Files.copy(p, to.resolve(from.toPath().relativize(p).toString()));
						}
				}
			}
			return null;
		} catch (IOException | RuntimeException e) {
			return "Can't " + cmd + ": " + e.getMessage();
		}
	}

	/** the file of this name in dir; none outside the folder, nor the folder itself */
	private File inside(File dir, String name) throws IOException {
		File f = new File(dir, name).getCanonicalFile();
		if (!f.toPath().startsWith(root.toPath()) || f.equals(root))
			throw new IOException("no " + name);
		return f;
	}

	private static void delete(File f) throws IOException {
		File[] inner = f.listFiles();
		if (inner != null)
			for (File g : inner)
				delete(g);
		Files.delete(f.toPath());
	}

	/**
	 * The list lines of a real folder: the way up (".."), then name, date, size, type (1 = folder,
	 * 2 = file) and icon id of each entry; key is what they go out as ("SY.FL", "SY.FW", "VP.FL").
	 */
	private void list(String key, File dir, boolean foldersOnly) {
		broadcast(key + "=___START_OF_LIST___" + RS + dir.getPath());
		broadcast(key + "=.." + RS + RS + RS + "1" + RS + 1);
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files, (x, y) -> x.isDirectory() != y.isDirectory() ? (x.isDirectory() ? -1 : 1)
					: x.getName().compareToIgnoreCase(y.getName()));
			for (File f : files)
				if (f.isDirectory() || !foldersOnly)
					broadcast(key + "=" + f.getName() + RS + date(f) + RS + (f.isDirectory() ? "" : f.length() + " B")
							+ RS + (f.isDirectory() ? "1" : "2") + RS + (f.isDirectory() ? 1 : 2));
		}
		broadcast(key + "=___END_OF_LIST___");
	}

	private static final Map<Integer, byte[]> ICONS = new HashMap<>();

	private static synchronized byte[] icon(int id) {
		return ICONS.computeIfAbsent(id, i -> {
			BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			g.setColor(i == 1 ? new Color(0xE8B830) : i == 0 ? Color.GRAY : Color.WHITE);
			g.fillRect(1, i == 1 ? 4 : 1, 14, i == 1 ? 11 : 14);
			g.dispose();
			return encode(img, "png");
		});
	}

	/** the "desktop": the frame count, the mouse position the moves put it at, the last command */
	private byte[] desktopImage() {
		int w = Math.max(16, Math.min(640, frameW)), h = Math.max(16, Math.min(480, frameH));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x1E5AA0));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(0xC0C0C0));
		g.fillRect(0, h - h / 12 - 1, w, h / 12 + 1);
		g.setColor(Color.WHITE);
		g.fillRect(mouseX * w / 640, mouseY * h / 400, Math.max(3, w / 60), Math.max(3, w / 60));
		try {
			g.drawString(name + "  frame " + (++frames), 4, 14);
			g.drawString(lastCommand, 4, 30);
		} catch (RuntimeException e) {
			// no fonts: the picture stays without text
		}
		g.dispose();
		return encode(img, "jpg");
	}

	private static byte[] encode(BufferedImage img, String format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, format, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- the update check (HTTP)

	private void onHttp(HttpExchange x) throws IOException {
		String query = x.getRequestURI().getRawQuery(), path = x.getRequestURI().getPath();
		record("HTTP " + path + (query != null ? "?" + query : ""), null);
		String body = "download " + path + "\n";
		if (path.endsWith("update.php")) {
			String build = "";
			for (String pair : query != null ? query.split("&") : new String[0])
				if (pair.startsWith("build="))
					build = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
			String v = updateVersion != null ? updateVersion : "";
			body = updateVersion != null && newer(updateVersion, build)
					? "true\n" + v + "\ndownload\nhttp://127.0.0.1:" + httpPort + "/download/" + v : "false\n" + v;
		}
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(200, b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	/** compares major.minor.patch of both */
	static boolean newer(String offered, String installed) {
		String[] a = offered.replaceAll("^\\D+", "").split("\\D+"), b = installed.replaceAll("^\\D+", "").split("\\D+");
		for (int i = 0; i < 3; i++) {
			int x = i < a.length ? number(a[i], 0) : 0, y = i < b.length ? number(b[i], 0) : 0;
			if (x != y)
				return x > y;
		}
		return false;
	}

	// ---------------------------------------------------------------- command line

	public static void main(String[] args) throws Exception {
		Map<String, String> o = new HashMap<>();
		for (String arg : args) {
			int eq = arg.indexOf('=');
			o.put(arg.replaceFirst("^--", "").replaceFirst("=.*", ""), eq >= 0 ? arg.substring(eq + 1) : "true");
		}
		PcServer s = new PcServer(o.get("password"), o.getOrDefault("name", "TESTPC"), o.getOrDefault("mac", "00:11:22:33:44:55"),
				new File(o.getOrDefault("folder", ".")), o.get("update"), Integer.parseInt(o.getOrDefault("udp", "8888")),
				Integer.parseInt(o.getOrDefault("tcp", "0")), Integer.parseInt(o.getOrDefault("http", "0")));
		s.hostName = o.getOrDefault("host", s.hostName);
		s.scanPort = Integer.parseInt(o.getOrDefault("scan", String.valueOf(SCAN_PORT)));
		s.wolPort = Integer.parseInt(o.getOrDefault("wol", "-1"));
		s.start();
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		Thread.currentThread().join();
	}
}
