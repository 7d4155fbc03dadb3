/*
 * Part of the stand-in for the backup server the app talks to (see StandInServer): file uploads
 * (fupl, in a session: query, start, send, cancel, group, endgroup) and the group pages a share SMS
 * points to. Each upload is files/<fileId>/ in the data folder: upload.properties and the file itself,
 * byte for byte, under its own name. Groups are groups/<groupId>.properties.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Request;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

final class Uploads {
	/** The segment size given to "query": the most bytes one "send" carries. */
	private static final int SEGMENT = 64 * 1024;

	private final StandInServer srv;
	private final File filesDir;
	private final File groupsDir;
	private final Map<Integer, Properties> uploads = new TreeMap<>();
	private final Map<Integer, Properties> groups = new TreeMap<>();

	Uploads(StandInServer srv) throws IOException {
		this.srv = srv;
		filesDir = new File(srv.dataDir, "files");
		groupsDir = new File(srv.dataDir, "groups");
		File[] dirs = filesDir.listFiles();
		if (dirs != null) {
			for (File d : dirs) {
				File meta = new File(d, "upload.properties");
				if (meta.exists()) uploads.put(Integer.parseInt(d.getName()), load(meta));
			}
		}
		File[] gs = groupsDir.listFiles((dir, name) -> name.endsWith(".properties"));
		if (gs != null) {
			for (File g : gs) groups.put(Integer.parseInt(g.getName().replace(".properties", "")), load(g));
		}
	}

	Reply fupl(Request r) throws IOException {
		Xml upl = r.msg;
		if (r.session == null) return new Reply(StandInServer.RC_SESSION);
		if (!upl.name.equals("UPL")) return StandInServer.nok(3);
		Account a = r.account;
		String op = String.valueOf(upl.attr("op"));
		switch (op) {
		case "query": {
			a.put("uploadBrand", StandInServer.text(upl, "B"));
			a.put("uploadModel", StandInServer.text(upl, "M"));
			a.save();
			Xml ok = new Xml("OK");
			ok.add("SS").text(SEGMENT);
			return Reply.of(ok);
		}
		case "start": {
			String name = StandInServer.text(upl, "N");
			long size = number(upl, "S");
			long date = number(upl, "D");
			if (name.isEmpty() || size < 0) return StandInServer.nok(3);
			int id = find(a.id, name, size, date);
			if (id == 0) {
				id = srv.next("fileId", 1);
				Properties u = new Properties();
				u.setProperty("owner", Integer.toString(a.id));
				u.setProperty("path", name);
				u.setProperty("size", Long.toString(size));
				u.setProperty("date", Long.toString(date));
				u.setProperty("started", Long.toString(StandInServer.now()));
				File dir = new File(filesDir, Integer.toString(id));
				dir.mkdirs();
				u.setProperty("file", baseName(name));
				new FileOutputStream(new File(dir, baseName(name))).close();
				uploads.put(id, u);
				save(id);
			}
			Xml ok = new Xml("OK");
			ok.add("ID").text(id);
			ok.add("O").text(received(id));
			return Reply.of(ok);
		}
		case "send": {
			int id = (int) number(upl, "ID");
			long offset = number(upl, "O");
			long length = number(upl, "SS");
			Properties u = owned(id, a);
			// A mismatch is a transport error (rc), so the app opens a new session and starts again
			// from the offset "start" gives back.
			if (u == null || offset != received(id) || length != r.attBytes.length
					|| offset + length > Long.parseLong(u.getProperty("size"))) {
				StandInServer.log("fupl send refused: id=" + id + " O=" + offset + " SS=" + length + " att=" + r.attBytes.length
						+ (u == null ? "" : " received=" + received(id)));
				return new Reply(StandInServer.RC_MISMATCH);
			}
			try (OutputStream os = new FileOutputStream(data(id), true)) {
				os.write(r.attBytes);
			}
			if (complete(id)) {
				u.setProperty("completed", Long.toString(StandInServer.now()));
				save(id);
				StandInServer.log("fupl: file " + id + " complete, " + data(id));
			}
			Xml ok = new Xml("OK");
			ok.add("O").text(received(id));
			return Reply.of(ok);
		}
		case "cancel": {
			int id = find(a.id, StandInServer.text(upl, "N"), number(upl, "S"), number(upl, "D"));
			if (id != 0 && !complete(id)) {
				File dir = new File(filesDir, Integer.toString(id));
				File[] fs = dir.listFiles();
				if (fs != null) for (File f : fs) f.delete();
				dir.delete();
				uploads.remove(id);
			}
			return StandInServer.ok();
		}
		case "group": {
			int fileId = (int) number(upl, "ID");
			if (owned(fileId, a) == null || !complete(fileId)) return StandInServer.nok(3);
			int gid;
			boolean created = upl.child("GR") != null;
			if (created) {
				String ref = StandInServer.text(upl, "GR").trim();
				gid = 0;
				for (Map.Entry<Integer, Properties> g : groups.entrySet()) {
					if (g.getValue().getProperty("owner").equals(Integer.toString(a.id)) && g.getValue().getProperty("ref").equals(ref)) {
						gid = g.getKey();
					}
				}
				if (gid == 0) {
					gid = srv.next("groupId", 1);
					Properties g = new Properties();
					g.setProperty("owner", Integer.toString(a.id));
					g.setProperty("ref", ref);
					g.setProperty("name", StandInServer.text(upl, "GN"));
					g.setProperty("files", "");
					g.setProperty("ended", "false");
					g.setProperty("created", Long.toString(StandInServer.now()));
					groups.put(gid, g);
				}
			} else {
				gid = (int) number(upl, "GI");
				Properties g = groups.get(gid);
				if (g == null || !g.getProperty("owner").equals(Integer.toString(a.id))) return StandInServer.nok(3);
			}
			Properties g = groups.get(gid);
			List<String> files = files(g);
			if (!files.contains(Integer.toString(fileId))) files.add(Integer.toString(fileId));
			g.setProperty("files", String.join(",", files));
			saveGroup(gid);
			r.session.group = gid;
			Xml ok = new Xml("OK");
			if (created) {
				ok.add("GI").text(gid);
				ok.add("GU").text(srv.base() + "/g/" + gid);
			}
			return Reply.of(ok);
		}
		case "endgroup": {
			// No group id is sent: the group of this session's last "group" op, or else (a cancel
			// session) the account's oldest group not ended yet.
			int gid = r.session.group;
			if (gid == 0) {
				for (Map.Entry<Integer, Properties> g : groups.entrySet()) {
					if (gid == 0 && g.getValue().getProperty("owner").equals(Integer.toString(a.id))
							&& !"true".equals(g.getValue().getProperty("ended"))) {
						gid = g.getKey();
					}
				}
			}
			Properties g = groups.get(gid);
			if (g == null) return StandInServer.nok(3);
			g.setProperty("ended", "true");
			g.setProperty("filesUploaded", StandInServer.text(upl, "FC").trim());
			g.setProperty("recipients", StandInServer.text(upl, "CC").trim());
			saveGroup(gid);
			return StandInServer.ok();
		}
		default:
			return StandInServer.nok(3);
		}
	}

	/** The account's upload of that path, size and date, or 0. */
	private int find(int owner, String path, long size, long date) {
		for (Map.Entry<Integer, Properties> e : uploads.entrySet()) {
			Properties u = e.getValue();
			if (u.getProperty("owner").equals(Integer.toString(owner)) && u.getProperty("path").equals(path)
					&& u.getProperty("size").equals(Long.toString(size)) && u.getProperty("date").equals(Long.toString(date))) {
				return e.getKey();
			}
		}
		return 0;
	}

	Properties owned(int id, Account a) {
		Properties u = uploads.get(id);
		return u != null && u.getProperty("owner").equals(Integer.toString(a.id)) ? u : null;
	}

	File data(int id) {
		return new File(new File(filesDir, Integer.toString(id)), uploads.get(id).getProperty("file"));
	}

	private long received(int id) {
		return data(id).length();
	}

	boolean complete(int id) {
		Properties u = uploads.get(id);
		return u != null && received(id) == Long.parseLong(u.getProperty("size"));
	}

	private static List<String> files(Properties g) {
		List<String> l = new ArrayList<>();
		for (String s : g.getProperty("files", "").split(",")) {
			if (!s.isEmpty()) l.add(s);
		}
		return l;
	}

	private static String baseName(String path) {
		String n = path.substring(path.lastIndexOf('/') + 1);
		n = n.replaceAll("[^A-Za-z0-9._ -]", "_");
		return n.isEmpty() || n.startsWith(".") ? "file" + n : n;
	}

	private static long number(Xml x, String child) {
		try {
			return Long.parseLong(StandInServer.text(x, child).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private void save(int id) throws IOException {
		store(uploads.get(id), new File(new File(filesDir, Integer.toString(id)), "upload.properties"));
	}

	private void saveGroup(int gid) throws IOException {
		groupsDir.mkdirs();
		store(groups.get(gid), new File(groupsDir, gid + ".properties"));
	}

	private static Properties load(File f) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			p.load(in);
		}
		return p;
	}

	private static void store(Properties p, File f) throws IOException {
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, "Stand-in server");
		}
	}

	// ------------------------------------------------------------------
	// Pages: the group a share SMS links to, and its files
	// ------------------------------------------------------------------

	boolean groupPage(HttpExchange ex, int gid) throws IOException {
		Properties g = groups.get(gid);
		if (g == null) return false;
		StringBuilder sb = new StringBuilder("<ul>");
		for (String f : files(g)) {
			int id = Integer.parseInt(f);
			if (!uploads.containsKey(id)) continue;
			String name = uploads.get(id).getProperty("file");
			sb.append("<li><a href=\"/f/").append(id).append("\">").append(Xml.escape(name, false)).append("</a> (")
					.append(uploads.get(id).getProperty("size")).append(" bytes)</li>");
		}
		sb.append("</ul>");
		StandInServer.respond(ex, 200, "text/html; charset=utf-8", StandInServer.html(Xml.escape(g.getProperty("name"), false), sb.toString()));
		return true;
	}

	boolean filePage(HttpExchange ex, int id) throws IOException {
		if (!complete(id)) return false;
		File f = data(id);
		String type = URLConnection.guessContentTypeFromName(f.getName());
		StandInServer.respond(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
		return true;
	}

	/** The file name and the page of a completed upload of that account, or null. */
	String[] sharedFile(int id, Account a) {
		if (owned(id, a) == null || !complete(id)) return null;
		return new String[] {uploads.get(id).getProperty("file"), srv.base() + "/f/" + id};
	}
}
