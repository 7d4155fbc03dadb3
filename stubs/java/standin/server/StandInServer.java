/*
 * Stand-in for the backup server the app talks to (the one HttpThread posts to): a JDK HttpServer on
 * 127.0.0.1 that speaks the protocol the app's own code writes and reads (shared/notes/protocol.md).
 * Every POST, on any path, is one request: a multipart body with the parts hdr (binary attribute list,
 * framed as toolkit/wan/Header: u16 count, then each HeaderAttribute), msg, att and sum
 * (SHA-1 of hdr|msg|att|secret). The reply is a header (rc, reqid, sid, as/lck/msg) followed by the
 * payload. All state is kept as plain files in the data folder, so a backup made in one run can be
 * restored in the next. This class holds the transport, the accounts (acul), points (ploul) and
 * version pings (ping); Backups, Uploads and Social hold the other services.
 * Run alone: java standin.server.StandInServer dataDir accountsFile [port]
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

	// Header attribute types, as HeaderAttribute writes them
	private static final byte BYTE = 1, INT = 3, LONG = 4, STRING = 8;
	private static final byte[] FIRST = ascii("--BoUnDaRy\r\n");
	private static final byte[] DELIM = ascii("\r\n--BoUnDaRy");
	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final long SESSION_IDLE = 30 * 60 * 1000L;
	private static final String ALPHANUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	// rc values other than 0 (500 would mean "maintenance" to the app and is never sent)
	static final int RC_MALFORMED = 400, RC_SIGNATURE = 401, RC_NO_ACCOUNT = 403, RC_NOT_FOUND = 404,
			RC_MISMATCH = 409, RC_SESSION = 410, RC_INTERNAL = 520;

	final File dataDir;
	final Uploads uploads;
	final Backups backups;
	final Social social;
	private final HttpServer http;
	private final ExecutorService pool;
	private final Map<Integer, Account> accounts = new LinkedHashMap<>();
	private final Map<Integer, Session> sessions = new HashMap<>();
	private final Properties counters = new Properties();
	private final SecureRandom random = new SecureRandom();
	private int nextSid;

	static final class Session {
		int id;
		int owner;
		String svc;
		long used;
		/** The group of the last "group" op in this session, for "endgroup". */
		int group;
	}

	static final class Request {
		final Map<String, Object> hdr = new HashMap<>();
		byte[] hdrBytes = new byte[0], msgBytes = new byte[0], attBytes = new byte[0], sum = new byte[0];
		boolean hasMsg;
		Xml msg;
		int reqid;
		int plxid = -1;
		String svc;
		Account account;
		Session session;
	}

	static final class Reply {
		int rc;
		int sid;
		Account account;
		byte[] payload = new byte[0];

		Reply(int rc) {
			this.rc = rc;
		}

		static Reply of(Xml x) {
			Reply r = new Reply(0);
			r.payload = x.bytes();
			return r;
		}
	}

	// ------------------------------------------------------------------
	// Life cycle
	// ------------------------------------------------------------------

	/** Starts on a free loopback port. */
	public static StandInServer start(File dataDir, File accountsFile) throws IOException {
		return new StandInServer(dataDir, accountsFile, 0);
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: StandInServer dataDir accountsFile [port]");
			System.exit(2);
		}
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 0;
		StandInServer s = new StandInServer(new File(args[0]), new File(args[1]), port);
		System.out.println("stand-in server at " + s.url());
	}

	private StandInServer(File dataDir, File accountsFile, int port) throws IOException {
		this.dataDir = dataDir.getAbsoluteFile();
		this.dataDir.mkdirs();
		File counterFile = new File(this.dataDir, "counters.properties");
		if (counterFile.exists()) {
			try (InputStream in = new FileInputStream(counterFile)) {
				counters.load(in);
			}
		}
		nextSid = 1 + random.nextInt(1000000);
		File[] dirs = new File(this.dataDir, "accounts").listFiles();
		if (dirs != null) {
			for (File d : dirs) {
				if (new File(d, "account.properties").exists()) {
					Account a = Account.load(d);
					accounts.put(a.id, a);
				}
			}
		}
		seedAccounts(accountsFile);
		uploads = new Uploads(this);
		backups = new Backups(this);
		File stubs = accountsFile.getAbsoluteFile().getParentFile();
		social = new Social(this, new File(stubs, "networks.txt"));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String url() {
		return base() + "/data/data.php";
	}

	String base() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Creates, from lines "phone password", the accounts that the data folder does not hold yet. */
	private void seedAccounts(File accountsFile) throws IOException {
		if (!accountsFile.exists()) return;
		for (String line : Files.readAllLines(accountsFile.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\\s+", 2);
			if (f.length < 2) continue;
			String phone = normalizePhone(f[0]);
			if (byPhone(phone) == null) {
				Account a = createAccount(phone, f[1].trim());
				log("seeded account " + a.id + " for " + phone);
			}
		}
	}

	// ------------------------------------------------------------------
	// HTTP
	// ------------------------------------------------------------------

	private void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			if ("GET".equals(method)) {
				synchronized (this) {
					page(ex);
				}
			} else if ("POST".equals(method)) {
				byte[] body = ex.getRequestBody().readAllBytes();
				byte[] out;
				synchronized (this) {
					out = process(body);
				}
				respond(ex, 200, "application/octet-stream", out);
			} else {
				respond(ex, 405, "text/plain", ascii("POST or GET"));
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				respond(ex, 500, "text/plain", ascii("internal error"));
			} catch (IOException ignore) {
			}
		} finally {
			ex.close();
		}
	}

	static void respond(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
	}

	/** Pages a person opens: group shares, shared files, a network's configuration, a version. */
	private void page(HttpExchange ex) throws IOException {
		String[] p = ex.getRequestURI().getPath().split("/");
		Map<String, String> query = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
				query.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		try {
			if (p.length >= 3 && p[1].equals("g")) {
				if (uploads.groupPage(ex, Integer.parseInt(p[2]))) return;
			} else if (p.length >= 3 && p[1].equals("f")) {
				if (uploads.filePage(ex, Integer.parseInt(p[2]))) return;
			} else if (p.length >= 4 && p[1].equals("sn")) {
				Account a = accounts.get(Integer.parseInt(p[2]));
				if (a != null && social.configPage(ex, a, Integer.parseInt(p[3]), query)) return;
			} else if (p.length >= 3 && p[1].equals("version")) {
				respond(ex, 200, "text/html; charset=utf-8", html("Version " + Xml.escape(p[2], false), ""));
				return;
			}
		} catch (NumberFormatException e) {
			// not found
		}
		respond(ex, 404, "text/plain", ascii("not found"));
	}

	static byte[] html(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	// ------------------------------------------------------------------
	// The protocol
	// ------------------------------------------------------------------

	private byte[] process(byte[] body) {
		Request r = null;
		Reply rep;
		try {
			r = parseRequest(body);
			rep = dispatch(r);
		} catch (Exception e) {
			e.printStackTrace();
			rep = new Reply(r == null || r.svc == null ? RC_MALFORMED : RC_INTERNAL);
		}
		log((r == null ? "?" : r.svc + " " + (r.msg == null ? (r.hasMsg ? "?" : "(session)") : r.msg.name)
				+ " plxid=" + r.plxid + " reqid=" + r.reqid) + " -> rc=" + rep.rc + (rep.sid > 0 ? " sid=" + rep.sid : "")
				+ (rep.rc == 0 && rep.payload.length > 0 && rep.payload[0] == '<'
						? " " + abbreviate(new String(rep.payload, StandardCharsets.UTF_8)) : ""));
		return encode(r, rep);
	}

	private Reply dispatch(Request r) throws IOException {
		if (r.svc == null) return new Reply(RC_MALFORMED);
		byte[] secret = new byte[0];
		if (r.plxid > 0) {
			r.account = accounts.get(r.plxid);
			if (r.account == null) return new Reply(RC_NOT_FOUND);
			secret = r.account.secret().getBytes(StandardCharsets.UTF_8);
		}
		if (!Arrays.equals(sha1(r.hdrBytes, r.msgBytes, r.attBytes, secret), r.sum)) return new Reply(RC_SIGNATURE);
		if (r.account == null && !r.svc.equals("acul") && !r.svc.equals("ping")) return new Reply(RC_NO_ACCOUNT);
		if (r.hdr.get("sid") instanceof Integer) {
			int sid = (Integer) r.hdr.get("sid");
			long now = System.currentTimeMillis();
			for (Iterator<Session> it = sessions.values().iterator(); it.hasNext();) {
				if (now - it.next().used > SESSION_IDLE) it.remove();
			}
			if (sid == 0 && !r.hasMsg) {
				Session s = new Session();
				s.id = nextSid++;
				s.owner = r.plxid;
				s.svc = r.svc;
				s.used = now;
				sessions.put(s.id, s);
				Reply rep = new Reply(0);
				rep.sid = s.id;
				return rep;
			}
			Session s = sessions.get(sid);
			if (s == null || s.owner != r.plxid || !s.svc.equals(r.svc)) return new Reply(RC_SESSION);
			s.used = now;
			r.session = s;
		}
		if (r.msg == null) return new Reply(RC_MALFORMED);
		if (r.account != null && r.account.locked() && !r.svc.equals("acul")) {
			return nok(100, r.account.message().isEmpty() ? "Account locked" : r.account.message());
		}
		switch (r.svc) {
		case "acul": return acul(r);
		case "abul": return backups.abul(r);
		case "abdl": return backups.abdl(r);
		case "smsu": return backups.smsu(r);
		case "smsd": return backups.smsd(r);
		case "fupl": return uploads.fupl(r);
		case "ploul": return ploul(r);
		case "ping": return ping(r);
		case "snop":
		case "mwop":
		case "wall": return social.handle(r);
		default: return new Reply(RC_MALFORMED);
		}
	}

	/** The reply body: header (rc, reqid, sid, account status) then the payload. */
	private byte[] encode(Request r, Reply rep) {
		List<Object[]> h = new ArrayList<>();
		h.add(new Object[] {"rc", rep.rc});
		h.add(new Object[] {"reqid", r == null ? 0 : r.reqid});
		if (rep.sid > 0) h.add(new Object[] {"sid", rep.sid});
		Account a = rep.account != null ? rep.account : (r == null ? null : r.account);
		if (a != null) {
			Object as = r.hdr.get("as");
			byte status = a.status();
			if (!(as instanceof Byte) || (Byte) as != status) {
				h.add(new Object[] {"as", status});
				if (a.locked()) h.add(new Object[] {"lck", (byte) 1});
				if (!a.message().isEmpty()) h.add(new Object[] {"msg", a.message()});
			}
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeShort(h.size());
			for (Object[] at : h) {
				dos.writeUTF((String) at[0]);
				if (at[1] instanceof Integer) {
					dos.writeByte(INT);
					dos.writeInt((Integer) at[1]);
				} else if (at[1] instanceof Byte) {
					dos.writeByte(BYTE);
					dos.writeByte((Byte) at[1]);
				} else {
					byte[] v = ((String) at[1]).getBytes(StandardCharsets.UTF_8);
					dos.writeByte(STRING);
					dos.writeShort(v.length);
					dos.write(v);
				}
			}
			dos.write(rep.payload);
			dos.flush();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Splits the multipart body. hdr, sum and att are read by their own lengths, msg up to the boundary. */
	private static Request parseRequest(byte[] b) throws IOException {
		Request r = new Request();
		int pos = indexOf(b, FIRST, 0);
		if (pos < 0) throw new IOException("no multipart boundary");
		pos += FIRST.length;
		while (true) {
			int he = indexOf(b, ascii("\r\n\r\n"), pos);
			if (he < 0) throw new IOException("part without headers");
			Matcher m = PART_NAME.matcher(new String(b, pos, he - pos, StandardCharsets.ISO_8859_1));
			String name = m.find() ? m.group(1) : "";
			int start = he + 4;
			int end = -1;
			if (name.equals("hdr")) {
				end = start + readHeader(b, start, b.length - start, null);
			} else if (name.equals("sum")) {
				end = start + 20;
			} else if (name.equals("att") && r.msg != null) {
				try {
					end = start + Integer.parseInt(r.msg.childText("SS").trim());
				} catch (RuntimeException e) {
					end = -1;
				}
			}
			if (end < start || end > b.length || !startsWith(b, end, DELIM)) end = indexOf(b, DELIM, start);
			if (end < 0) throw new IOException("unterminated part " + name);
			byte[] content = Arrays.copyOfRange(b, start, end);
			if (name.equals("hdr")) {
				r.hdrBytes = content;
				readHeader(content, 0, content.length, r.hdr);
			} else if (name.equals("msg")) {
				r.msgBytes = content;
				r.hasMsg = true;
				r.msg = Xml.parse(new String(content, StandardCharsets.UTF_8));
			} else if (name.equals("att")) {
				r.attBytes = content;
			} else if (name.equals("sum")) {
				r.sum = content;
			}
			pos = end + DELIM.length;
			if (startsWith(b, pos, ascii("--"))) break;
			if (!startsWith(b, pos, ascii("\r\n"))) throw new IOException("bad boundary");
			pos += 2;
		}
		if (r.hdr.get("reqid") instanceof Integer) r.reqid = (Integer) r.hdr.get("reqid");
		if (r.hdr.get("plxid") instanceof Integer) r.plxid = (Integer) r.hdr.get("plxid");
		if (r.hdr.get("svc") instanceof String) r.svc = (String) r.hdr.get("svc");
		return r;
	}

	/** Reads one header (u16 count, then attributes) into map (if not null); returns its length in bytes. */
	private static int readHeader(byte[] b, int off, int len, Map<String, Object> map) throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(b, off, len);
		DataInputStream in = new DataInputStream(bis);
		int count = in.readUnsignedShort();
		for (int i = 0; i < count; i++) {
			String name = in.readUTF();
			byte type = in.readByte();
			Object value;
			if (type == BYTE) value = in.readByte();
			else if (type == INT) value = in.readInt();
			else if (type == LONG) value = in.readLong();
			else if (type == STRING) {
				byte[] v = new byte[in.readUnsignedShort()];
				in.readFully(v);
				value = new String(v, StandardCharsets.UTF_8);
			} else throw new IOException("unknown header attribute type " + type);
			if (map != null) map.put(name, value);
		}
		return len - bis.available();
	}

	// ------------------------------------------------------------------
	// acul: log in, registration, account update, password reminder
	// ------------------------------------------------------------------

	private Reply acul(Request r) throws IOException {
		Xml ci = r.msg;
		if (!ci.name.equals("CI")) return nok(3);
		String phone = normalizePhone(text(ci, "N"));
		if (ci.child("MPW") != null) {
			Account a = byPhone(phone);
			if (a == null) return nok(5);
			append(a.file("reminders.log"), now() + " password reminder requested for " + phone);
			return ok();
		}
		String password = text(ci, "PW");
		if (r.account == null) {
			Account a;
			if (ci.child("LO") != null) {
				a = byPhone(phone);
				if (a == null) return nok(5);
				if (!a.password().equals(password)) return nok(2);
			} else {
				if (!validPhone(phone) || password.length() < 3) return nok(3);
				if (byPhone(phone) != null) return nok(4);
				a = createAccount(phone, password);
				log("registered account " + a.id + " for " + phone);
			}
			keepDeviceInfo(a, ci);
			Xml ok = new Xml("OK");
			ok.add("P").text(a.id);
			ok.add("S").text(a.secret());
			ok.add("POS").text(pleexosTotal(a));
			Reply rep = Reply.of(ok);
			rep.account = a;
			return rep;
		}
		Account a = r.account;
		if (!phone.isEmpty() && !phone.equals(a.phone())) {
			if (!validPhone(phone)) return nok(3);
			if (byPhone(phone) != null) return nok(4);
			a.put("phone", phone);
		}
		if (!password.isEmpty()) a.put("password", password);
		keepDeviceInfo(a, ci);
		return ok();
	}

	private void keepDeviceInfo(Account a, Xml ci) throws IOException {
		String[][] keys = {{"C", "country"}, {"PV", "version"}, {"PB", "brand"}, {"PM", "model"}, {"PA", "partner"}, {"CA", "campaign"}};
		for (String[] k : keys) {
			if (ci.child(k[0]) != null) a.put(k[1], text(ci, k[0]));
		}
		a.save();
	}

	private Account createAccount(String phone, String password) throws IOException {
		int id = next("pleexId", 1001);
		Account a = new Account(id, new File(new File(dataDir, "accounts"), Integer.toString(id)));
		a.put("phone", phone);
		a.put("password", password);
		StringBuilder secret = new StringBuilder();
		for (int i = 0; i < 16; i++) secret.append(ALPHANUM.charAt(random.nextInt(ALPHANUM.length())));
		a.put("secret", secret.toString());
		a.put("status", "0");
		a.put("locked", "false");
		a.put("message", "");
		a.put("created", Long.toString(now()));
		a.save();
		accounts.put(id, a);
		return a;
	}

	Account account(int id) {
		return accounts.get(id);
	}

	private Account byPhone(String phone) {
		for (Account a : accounts.values()) {
			if (a.phone().equals(phone)) return a;
		}
		return null;
	}

	/** The app's own rule (ActivationForm.doLogin): 06/07 and 3306/3307 become 336/337; a leading + is dropped. */
	static String normalizePhone(String phone) {
		phone = phone == null ? "" : phone.trim();
		if (phone.startsWith("+")) phone = phone.substring(1);
		if (phone.startsWith("06") || phone.startsWith("07")) phone = "33" + phone.substring(1);
		else if (phone.startsWith("3306") || phone.startsWith("3307")) phone = "33" + phone.substring(3);
		return phone;
	}

	private static boolean validPhone(String phone) {
		return phone.matches("[0-9]{7,15}");
	}

	/** Records a phone id (pid) seen in a request of this account. */
	void seenPid(Account a, String pid) throws IOException {
		if (pid == null || pid.isEmpty()) return;
		String pids = a.get("pids");
		if (!Arrays.asList(pids.split(",")).contains(pid)) {
			a.put("pids", pids.isEmpty() ? pid : pids + "," + pid);
			a.save();
		}
	}

	// ------------------------------------------------------------------
	// ploul: points; ping: version
	// ------------------------------------------------------------------

	/** An upload with the same s as the last one replaces it (a resend after a lost reply). */
	private Reply ploul(Request r) throws IOException {
		Xml pl = r.msg;
		if (!pl.name.equals("PL") || pl.attr("s") == null) return nok(3);
		File f = r.account.file("pleexos.xml");
		Xml store = Xml.load(f, "PLEEXOS");
		Xml last = store.kids.isEmpty() ? null : store.kids.get(store.kids.size() - 1);
		if (last != null && pl.attr("s").equals(last.attr("s"))) store.kids.remove(last);
		Xml u = store.add("U").set("s", pl.attr("s")).set("d", now());
		for (Xml p : pl.all("P")) u.add(p.copy());
		store.save(f);
		return ok();
	}

	private int pleexosTotal(Account a) throws IOException {
		int total = 0;
		for (Xml u : Xml.load(a.file("pleexos.xml"), "PLEEXOS").kids) {
			for (Xml p : u.all("P")) total += p.intAttr("t", 0);
		}
		return total;
	}

	/** Records the ping; offers the newest version any device has reported, when it is newer than this one. */
	private Reply ping(Request r) throws IOException {
		Xml ping = r.msg;
		if (!ping.name.equals("PING")) return nok(3);
		String ver = text(ping, "VER").trim();
		boolean actv = ping.child("ACTV") != null;
		append(new File(dataDir, "pings.log"), now() + " plxid=" + r.plxid + " version=" + ver + (actv ? " ACTV" : ""));
		float v;
		try {
			v = Float.parseFloat(ver);
		} catch (NumberFormatException e) {
			v = 0;
		}
		float latest = Float.parseFloat(counters.getProperty("latestVersion", "0"));
		if (v > latest) {
			counters.setProperty("latestVersion", Float.toString(v));
			saveCounters();
		}
		Xml ok = new Xml("OK");
		if (latest > v) ok.add("VER").set("url", base() + "/version/" + latest);
		return Reply.of(ok);
	}

	// ------------------------------------------------------------------
	// Helpers shared by the services
	// ------------------------------------------------------------------

	static Reply ok() {
		return Reply.of(new Xml("OK"));
	}

	static Reply nok(int e) {
		return Reply.of(new Xml("NOK").set("e", e));
	}

	static Reply nok(int e, String message) {
		Xml x = new Xml("NOK").set("e", e);
		x.add("E").text(message);
		return Reply.of(x);
	}

	/** The text of a child, "" when absent. */
	static String text(Xml x, String child) {
		String t = x.childText(child);
		return t == null ? "" : t;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	synchronized int next(String key, int first) throws IOException {
		int v = Integer.parseInt(counters.getProperty(key, Integer.toString(first)));
		counters.setProperty(key, Integer.toString(v + 1));
		saveCounters();
		return v;
	}

	private void saveCounters() throws IOException {
		try (OutputStream out = new FileOutputStream(new File(dataDir, "counters.properties"))) {
			counters.store(out, "Stand-in server counters");
		}
	}

	static void append(File f, String line) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	static void log(String s) {
		System.out.println("[standin-server] " + s);
	}

	private static String abbreviate(String s) {
		return s.length() > 160 ? s.substring(0, 160) + "..." : s;
	}

	private static byte[] sha1(byte[]... parts) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			for (byte[] p : parts) md.update(p);
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	private static boolean startsWith(byte[] b, int at, byte[] what) {
		if (at < 0 || at + what.length > b.length) return false;
		for (int i = 0; i < what.length; i++) {
			if (b[at + i] != what[i]) return false;
		}
		return true;
	}

	private static int indexOf(byte[] b, byte[] what, int from) {
		for (int i = Math.max(0, from); i + what.length <= b.length; i++) {
			if (startsWith(b, i, what)) return i;
		}
		return -1;
	}
}
