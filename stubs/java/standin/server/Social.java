/*
 * Part of the stand-in for the backup server the app talks to (see StandInServer): social networks
 * (snop: list, icon, push a file; mwop: configuration state; wall: overview, messages, posts). The
 * catalogue of networks and their icons is a plain file (stubs/networks.txt beside the accounts file);
 * each account's configuration, login values, pushed files and wall posts are social.xml in its folder.
 * Outside networks are not rebuilt: the answers come from what was pushed, posted and configured here.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Request;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Social {
	/** Candidates for the link marker of a wall text: the first one the text does not contain is used. */
	private static final String MARKERS = "#~^|*@$%+=\u00a7\u00a4";

	private final StandInServer srv;
	private final File catalogue;

	/** One line of the catalogue. */
	static final class Net {
		int id;
		String name;
		int fileTypes;
		int loginPlatform;
		int maxChars;
		File icon;
		final List<String[]> params = new ArrayList<>();
	}

	Social(StandInServer srv, File catalogue) {
		this.srv = srv;
		this.catalogue = catalogue;
	}

	/** Read on every use, so the file can be edited while the server runs. */
	private List<Net> nets() throws IOException {
		List<Net> l = new ArrayList<>();
		if (!catalogue.exists()) return l;
		for (String line : Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			if (f.length < 6) continue;
			Net n = new Net();
			n.id = Integer.parseInt(f[0].trim());
			n.name = f[1].trim();
			n.fileTypes = Integer.parseInt(f[2].trim());
			n.loginPlatform = Integer.parseInt(f[3].trim());
			n.maxChars = Integer.parseInt(f[4].trim());
			n.icon = new File(catalogue.getParentFile(), f[5].trim());
			if (f.length > 6) {
				for (String p : f[6].split(";")) {
					String[] q = p.split(":", -1);
					if (q.length >= 2 && !q[0].trim().isEmpty()) {
						n.params.add(new String[] {q[0].trim(), q[1].trim(), q.length > 2 ? q[2].trim() : ""});
					}
				}
			}
			l.add(n);
		}
		return l;
	}

	private Net net(int id) throws IOException {
		for (Net n : nets()) if (n.id == id) return n;
		return null;
	}

	Reply handle(Request r) throws IOException {
		Account a = r.account;
		Xml req = r.msg;
		File f = a.file("social.xml");
		Xml soc = Xml.load(f, "SOCIAL");
		switch (req.name) {
		case "SNLS": return list(a, soc);
		case "SNGI": return icon(req);
		case "SNFP": return push(a, soc, f, req);
		case "MWOP": return configuration(a, soc, req);
		case "WALL": return overview(soc);
		case "MSGE": {
			Net n = net(req.intAttr("id", -1));
			if (n == null) return StandInServer.nok(3);
			if (!configured(soc, n.id)) return StandInServer.nok(2);
			return Reply.of(wall(a, soc, n));
		}
		case "SEND": {
			Net n = net(req.intAttr("id", -1));
			if (n == null || req.text().trim().isEmpty()) return StandInServer.nok(3);
			if (!configured(soc, n.id)) return StandInServer.nok(2);
			soc.add("POST").set("sn", n.id).set("d", StandInServer.now()).set("a", a.phone()).text(req.text());
			soc.save(f);
			return Reply.of(wall(a, soc, n));
		}
		case "SENDALL": {
			if (req.text().trim().isEmpty()) return StandInServer.nok(3);
			int posted = 0;
			for (Net n : nets()) {
				if (n.maxChars > 0 && configured(soc, n.id)) {
					soc.add("POST").set("sn", n.id).set("d", StandInServer.now()).set("a", a.phone()).text(req.text());
					posted++;
				}
			}
			if (posted == 0) return StandInServer.nok(2);
			soc.save(f);
			return StandInServer.ok();
		}
		default:
			return StandInServer.nok(3);
		}
	}

	/** SNLS: the networks files can be shared to, with the account's state and login values. */
	private Reply list(Account a, Xml soc) throws IOException {
		Xml ok = new Xml("OK");
		for (Net n : nets()) {
			if (n.fileTypes <= 0) continue;
			Xml sn = ok.add("SNIF").set("id", n.id).set("n", n.name).set("t", n.fileTypes).set("lp", n.loginPlatform);
			if (configured(soc, n.id)) sn.set("a", "1");
			if (!n.params.isEmpty()) {
				sn.set("l", "1");
				Xml lo = sn.add("LO");
				for (String[] p : n.params) {
					Xml pe = lo.add("P").set("id", p[0]).set("n", p[1]);
					if (!p[2].isEmpty()) pe.set("d", p[2]);
					String v = value(soc, n.id, p[0]);
					pe.text(v.isEmpty() ? p[2] : v);
				}
			}
		}
		return Reply.of(ok);
	}

	/** SNGI: the network's icon, raw bytes after the header. */
	private Reply icon(Xml req) throws IOException {
		Xml sn = req.child("SN");
		Net n = sn == null ? null : net(sn.intAttr("id", -1));
		if (n == null || !n.icon.isFile()) return new Reply(StandInServer.RC_NOT_FOUND);
		Reply r = new Reply(0);
		r.payload = Files.readAllBytes(n.icon.toPath());
		return r;
	}

	/** SNFP: a completed upload shared to a network; login values, when the network has some, are kept. */
	private Reply push(Account a, Xml soc, File f, Xml req) throws IOException {
		Xml fp = req.child("F");
		if (fp == null) return StandInServer.nok(3);
		Net n = net(fp.intAttr("snid", -1));
		int fid = fp.intAttr("fid", -1);
		if (n == null || srv.uploads.sharedFile(fid, a) == null) return StandInServer.nok(3);
		Xml lo = fp.child("LO");
		if (!n.params.isEmpty() && lo != null) {
			Xml cfg = config(soc, n.id);
			for (String[] p : n.params) {
				String v = null;
				for (Xml pe : lo.all("P")) if (p[0].equals(pe.attr("id"))) v = pe.attr("v");
				if (v == null || v.trim().isEmpty()) return StandInServer.nok(2);
			}
			cfg.kids.clear();
			for (String[] p : n.params) {
				for (Xml pe : lo.all("P")) if (p[0].equals(pe.attr("id"))) cfg.add("P").set("id", p[0]).text(pe.attr("v").trim());
			}
			cfg.set("a", "1");
		} else if (!configured(soc, n.id)) {
			return StandInServer.nok(1);
		}
		soc.add("PUSH").set("sn", n.id).set("fid", fid).set("d", StandInServer.now());
		soc.save(f);
		return StandInServer.ok();
	}

	/** MWOP: "true" once configured, else where to configure it (the page served under /sn/). */
	private Reply configuration(Account a, Xml soc, Xml req) throws IOException {
		Xml svc = req.child("SVC");
		int id = svc == null ? -1 : svc.intAttr("id", -1);
		Net n = net(id);
		if (n == null) return StandInServer.nok(3);
		Xml ok = new Xml("OK");
		Xml out = ok.add("SVC");
		if (configured(soc, id)) out.set("sub", "true");
		else out.set("sub", n.loginPlatform != 0 ? "wap" : "web");
		out.set("url", srv.base() + "/sn/" + a.id + "/" + id);
		return Reply.of(ok);
	}

	/** WALL: each network with a wall, with the counts of posts and shared files kept for it. */
	private Reply overview(Xml soc) throws IOException {
		Xml ok = new Xml("OK");
		for (Net n : nets()) {
			if (n.maxChars <= 0) continue;
			Xml sn = ok.add("SNIF").set("id", n.id).set("n", n.name).set("max", n.maxChars);
			if (configured(soc, n.id)) sn.set("a", "1");
			else sn.set("lp", n.loginPlatform);
			sn.add("ELEM").set("n", "messages").set("nb", count(soc, "POST", n.id));
			sn.add("ELEM").set("n", "shared files").set("nb", count(soc, "PUSH", n.id));
		}
		return Reply.of(ok);
	}

	/**
	 * MSGE and SEND: the network's wall, newest first: posts, and shared files as a link; the
	 * author's link is the account's page of the network.
	 */
	private Xml wall(Account a, Xml soc, Net n) {
		List<Xml> items = new ArrayList<>();
		for (int i = soc.kids.size() - 1; i >= 0; i--) {
			Xml k = soc.kids.get(i);
			if ((k.name.equals("POST") || k.name.equals("PUSH")) && Integer.toString(n.id).equals(k.attr("sn"))) items.add(k);
		}
		items.sort((x, y) -> Long.compare(y.intAttr("d", 0), x.intAttr("d", 0)));
		Xml ok = new Xml("OK");
		for (Xml k : items) {
			String[] file = null;
			if (k.name.equals("PUSH")) {
				file = srv.uploads.sharedFile(k.intAttr("fid", -1), a);
				if (file == null) continue;
			}
			Xml m = ok.add("MSGE").set("a", k.attr("a") == null ? a.phone() : k.attr("a")).set("c", 0).set("l", 0).set("d", k.attr("d"))
					.set("u", srv.base() + "/sn/" + a.id + "/" + n.id);
			String text = file == null ? k.text() : "";
			char marker = '#';
			for (char c : MARKERS.toCharArray()) {
				if (text.indexOf(c) < 0) {
					marker = c;
					break;
				}
			}
			if (file == null) {
				m.add("TEXT").set("c", marker).text(text);
			} else {
				m.add("TEXT").set("l", 1).set("c", marker).text(marker + "0");
				m.add("L").set("d", file[0]).text(file[1]);
			}
		}
		return ok;
	}

	// ------------------------------------------------------------------
	// The configuration page the "wap" answer points to
	// ------------------------------------------------------------------

	boolean configPage(HttpExchange ex, Account a, int snId, Map<String, String> query) throws IOException {
		Net n = net(snId);
		if (n == null) return false;
		File f = a.file("social.xml");
		Xml soc = Xml.load(f, "SOCIAL");
		String note = "";
		if (query.containsKey("save")) {
			boolean filled = true;
			for (String[] p : n.params) filled &= query.getOrDefault(p[0], "").trim().length() > 0;
			if (filled) {
				Xml cfg = config(soc, n.id);
				cfg.kids.clear();
				for (String[] p : n.params) cfg.add("P").set("id", p[0]).text(query.get(p[0]).trim());
				cfg.set("a", "1");
				soc.save(f);
				note = "<p>Saved.</p>";
			} else {
				note = "<p>Every field is needed.</p>";
			}
		}
		StringBuilder sb = new StringBuilder(note);
		sb.append("<form method=\"get\" action=\"/sn/").append(a.id).append('/').append(n.id).append("\">");
		sb.append("<input type=\"hidden\" name=\"save\" value=\"1\">");
		for (String[] p : n.params) {
			String v = value(soc, n.id, p[0]);
			sb.append("<p><label>").append(Xml.escape(p[1], false)).append(" <input name=\"")
					.append(Xml.escape(p[0], true)).append("\" value=\"").append(Xml.escape(v.isEmpty() ? p[2] : v, true))
					.append("\"></label></p>");
		}
		sb.append("<p><button type=\"submit\">").append(configured(soc, n.id) ? "Save" : "Connect").append("</button></p></form>");
		sb.append("<p>").append(configured(soc, n.id) ? "Connected" : "Not connected").append(" (account ")
				.append(Xml.escape(a.phone(), false)).append(")</p>");
		StandInServer.respond(ex, 200, "text/html; charset=utf-8", StandInServer.html(Xml.escape(n.name, false), sb.toString()));
		return true;
	}

	// ------------------------------------------------------------------
	// The account's state
	// ------------------------------------------------------------------

	private static Xml config(Xml soc, int id) {
		for (Xml k : soc.all("SN")) if (Integer.toString(id).equals(k.attr("id"))) return k;
		return soc.add("SN").set("id", id);
	}

	private static boolean configured(Xml soc, int id) {
		for (Xml k : soc.all("SN")) if (Integer.toString(id).equals(k.attr("id"))) return "1".equals(k.attr("a"));
		return false;
	}

	private static String value(Xml soc, int id, String param) {
		for (Xml k : soc.all("SN")) {
			if (Integer.toString(id).equals(k.attr("id"))) {
				for (Xml p : k.all("P")) if (param.equals(p.attr("id"))) return p.text();
			}
		}
		return "";
	}

	private static int count(Xml soc, String what, int id) {
		int c = 0;
		for (Xml k : soc.all(what)) if (Integer.toString(id).equals(k.attr("sn"))) c++;
		return c;
	}
}
