/*
 * Part of the stand-in for the backup server the app talks to (see StandInServer): the address book
 * backup (abul) and restore (abdl), the SMS backup (smsu) and restore (smsd). Per account:
 * addressbook.xml (the last complete backup), addressbook-staging.xml (a backup in progress) and sms.xml.
 */
package standin.server;

import standin.server.StandInServer.Reply;
import standin.server.StandInServer.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Backups {
	/** At most this many SMS in one restore packet. */
	private static final int SMS_PAGE = 100;
	private static final List<String> FOLDERS = Arrays.asList("INBOX", "OUTBOX", "DRAFT");

	private final StandInServer srv;

	Backups(StandInServer srv) {
		this.srv = srv;
	}

	// ------------------------------------------------------------------
	// abul: one block of <PLSR>; a block without cpl starts a backup, EOF ends it
	// ------------------------------------------------------------------

	Reply abul(Request r) throws IOException {
		Account a = r.account;
		Xml req = r.msg;
		if (!req.name.equals("PLSR")) return StandInServer.nok(2);
		srv.seenPid(a, req.attr("pid"));
		File stagingFile = a.file("addressbook-staging.xml");
		File committedFile = a.file("addressbook.xml");
		String cpl = req.attr("cpl");
		List<Xml> blockLists = req.all("PL");
		Xml staging;
		if (cpl == null) {
			staging = new Xml("AB");
		} else {
			// A continuation (or the same block sent again): list cpl keeps its first cpi contacts and
			// the lists after it are dropped, then the block is appended.
			if (!stagingFile.exists()) return StandInServer.nok(2);
			staging = Xml.load(stagingFile, "AB");
			int cpi = req.intAttr("cpi", -1);
			int li = indexOfList(staging, cpl);
			if (cpi < 0 || (li < 0 && cpi != 0)) return StandInServer.nok(2);
			if (li >= 0) {
				while (staging.kids.size() > li + 1) staging.kids.remove(staging.kids.size() - 1);
				Xml list = staging.kids.get(li);
				List<Xml> pis = list.all("PI");
				if (pis.size() < cpi) return StandInServer.nok(2);
				for (int k = cpi; k < pis.size(); k++) list.kids.remove(pis.get(k));
			}
		}
		boolean first = true;
		for (Xml pl : blockLists) {
			String nm = pl.attr("nm");
			if (nm == null) return StandInServer.nok(2);
			int li = first && cpl != null && nm.equals(cpl) ? indexOfList(staging, nm) : -1;
			first = false;
			Xml list;
			if (li >= 0) {
				list = staging.kids.get(li);
			} else {
				int old = indexOfList(staging, nm);
				if (old >= 0) staging.kids.remove(old);
				list = staging.add("PL").set("nm", nm);
			}
			// The categories of a list come again in every block; the last ones stand.
			list.kids.removeIf(k -> k.name.equals("CL"));
			List<Xml> cls = new ArrayList<>();
			for (Xml cl : pl.all("CL")) cls.add(cl.copy());
			list.kids.addAll(0, cls);
			for (Xml pi : pl.all("PI")) list.add(pi.copy());
			for (Xml fl : pl.all("FL")) {
				list.kids.removeIf(k -> k.name.equals("FL") && String.valueOf(k.attr("id")).equals(fl.attr("id")));
				list.add(fl.copy());
			}
		}
		Xml eof = req.child("EOF");
		// A phone without any contact list sends one block with neither PL nor EOF: an empty backup.
		if (eof != null || (cpl == null && blockLists.isEmpty())) {
			int npi = 0;
			for (Xml list : staging.kids) npi += list.all("PI").size();
			if (eof != null && (eof.intAttr("npl", -1) != staging.kids.size() || eof.intAttr("npi", -1) != npi)) {
				StandInServer.log("abul: EOF says " + eof.attr("npl") + " lists / " + eof.attr("npi") + " contacts, received "
						+ staging.kids.size() + " / " + npi);
				return StandInServer.nok(2);
			}
			staging.set("date", StandInServer.now()).set("pid", req.attr("pid") == null ? "" : req.attr("pid"));
			staging.save(committedFile);
		}
		// Kept after the commit too, so the last block can be sent again when its reply was lost.
		staging.save(stagingFile);
		return StandInServer.ok();
	}

	private static int indexOfList(Xml ab, String name) {
		for (int i = 0; i < ab.kids.size(); i++) {
			if (name.equals(ab.kids.get(i).attr("nm"))) return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------
	// abdl: the last complete backup, at most mpi contacts a block, from list cpl at index cpi
	// ------------------------------------------------------------------

	Reply abdl(Request r) throws IOException {
		Account a = r.account;
		Xml req = r.msg;
		if (!req.name.equals("PLRR")) return StandInServer.nok(3);
		srv.seenPid(a, req.attr("pid"));
		File f = a.file("addressbook.xml");
		if (!f.exists()) return StandInServer.nok(1);
		List<Xml> lists = Xml.load(f, "AB").all("PL");
		int total = 0;
		for (Xml list : lists) total += list.all("PI").size();
		if (total == 0) return StandInServer.nok(1);
		int budget = Math.max(1, Math.min(1000, req.intAttr("mpi", 100)));
		int li = 0;
		int pi = 0;
		if (req.attr("cpl") != null) {
			li = indexOfList(lists, req.attr("cpl"));
			pi = req.intAttr("cpi", -1);
			if (li < 0 || pi < 0 || pi > lists.get(li).all("PI").size()) return StandInServer.nok(3);
		}
		Xml ok = new Xml("OK").set("tpi", total);
		int lastList = -1;
		while (li < lists.size()) {
			Xml list = lists.get(li);
			String nm = list.attr("nm");
			if (budget == 0) {
				// The block ends on a list boundary: the next one starts that list.
				ok.set("cpl", nm).set("cpi", 0);
				break;
			}
			Set<String> booleans = new HashSet<>();
			for (Xml fl : list.all("FL")) {
				if ("BO".equals(fl.attr("ty"))) booleans.add(fl.attr("id"));
			}
			Xml out = ok.add("PL").set("nm", nm);
			for (Xml cl : list.all("CL")) out.add(cl.copy());
			List<Xml> pis = list.all("PI");
			for (; pi < pis.size() && budget > 0; pi++, budget--) out.add(restored(pis.get(pi), booleans));
			lastList = li;
			if (pi < pis.size()) {
				ok.set("cpl", nm).set("cpi", pi);
				break;
			}
			li++;
			pi = 0;
		}
		if (lastList >= 0 && lastList + 1 < lists.size()) ok.set("npl", lists.get(lastList + 1).attr("nm"));
		return Reply.of(ok);
	}

	private static int indexOfList(List<Xml> lists, String name) {
		for (int i = 0; i < lists.size(); i++) {
			if (name.equals(lists.get(i).attr("nm"))) return i;
		}
		return -1;
	}

	/** A stored contact as the restore reads it: no id when the phone had none, booleans as true/false. */
	private static Xml restored(Xml pi, Set<String> booleans) {
		Xml out = new Xml("PI");
		String id = pi.attr("id");
		if (id != null && !id.isEmpty() && !id.equals("-1")) out.set("id", id);
		for (Xml k : pi.kids) {
			Xml c = k.copy();
			if (c.name.equals("F") && booleans.contains(c.attr("id"))) {
				for (Xml v : c.all("V")) {
					String t = v.text().trim();
					if (t.equals("T") || t.equals("F")) {
						v.text.setLength(0);
						v.text(t.equals("T") ? "true" : "false");
					}
				}
			}
			out.add(c);
		}
		return out;
	}

	// ------------------------------------------------------------------
	// smsu: packets of <SMSF><SMS/></SMSF>, kept once each
	// ------------------------------------------------------------------

	Reply smsu(Request r) throws IOException {
		Account a = r.account;
		Xml req = r.msg;
		if (!req.name.equals("SMSU")) return StandInServer.nok(3);
		srv.seenPid(a, req.attr("pid"));
		File f = a.file("sms.xml");
		Xml store = Xml.load(f, "SMSS");
		Set<String> keys = new HashSet<>();
		for (Xml s : store.kids) keys.add(key(s));
		int added = 0;
		for (Xml folder : req.all("SMSF")) {
			String t = folder.attr("t") == null ? "" : folder.attr("t").toUpperCase();
			for (Xml sms : folder.all("SMS")) {
				Xml e = new Xml("SMS").set("f", t).set("id", value(sms.attr("id"))).set("pn", value(sms.attr("pn")))
						.set("d", value(sms.attr("d")));
				if (sms.attr("cn") != null) e.set("cn", sms.attr("cn"));
				e.text(sms.text());
				e.set("pid", value(req.attr("pid")));
				if (keys.add(key(e))) {
					store.add(e);
					added++;
				}
			}
		}
		store.kids.sort((x, y) -> {
			int c = Integer.compare(folderRank(x.attr("f")), folderRank(y.attr("f")));
			if (c == 0) c = x.attr("f").compareTo(y.attr("f"));
			if (c == 0) c = Long.compare(number(x.attr("d")), number(y.attr("d")));
			if (c == 0) c = Long.compare(number(x.attr("id")), number(y.attr("id")));
			return c;
		});
		store.save(f);
		if (added > 0) StandInServer.log("smsu: " + added + " new SMS, " + store.kids.size() + " stored");
		return StandInServer.ok();
	}

	/** The same message (folder, number, date, text) is stored once, whatever phone id sent it. */
	private static String key(Xml s) {
		return s.attr("f") + "\u0000" + s.attr("pn") + "\u0000" + s.attr("d") + "\u0000" + s.text();
	}

	private static int folderRank(String f) {
		int i = FOLDERS.indexOf(f);
		return i < 0 ? FOLDERS.size() : i;
	}

	private static String value(String s) {
		return s == null ? "" : s;
	}

	private static long number(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	// ------------------------------------------------------------------
	// smsd: the stored SMS, by folder then date, SMS_PAGE a packet. NEXT p f m fc mc is the cursor:
	// packet, folder index, index in the folder, folder count, message count (checked on return).
	// ------------------------------------------------------------------

	Reply smsd(Request r) throws IOException {
		Account a = r.account;
		Xml req = r.msg;
		if (!req.name.equals("SMSD")) return StandInServer.nok(3);
		srv.seenPid(a, req.attr("pid"));
		Map<String, List<Xml>> folders = new LinkedHashMap<>();
		List<Xml> stored = Xml.load(a.file("sms.xml"), "SMSS").kids;
		for (Xml s : stored) folders.computeIfAbsent(s.attr("f"), k -> new ArrayList<>()).add(s);
		List<String> names = new ArrayList<>(folders.keySet());
		int fc = names.size();
		int mc = stored.size();
		int p = 1, f = 0, m = 0;
		Xml next = req.child("NEXT");
		if (next != null) {
			p = next.intAttr("p", -1);
			f = next.intAttr("f", -1);
			m = next.intAttr("m", -1);
			if (p < 1 || next.intAttr("fc", -1) != fc || next.intAttr("mc", -1) != mc || f < 0 || f > fc || m < 0
					|| (f < fc && m >= folders.get(names.get(f)).size())) {
				return StandInServer.nok(3);
			}
		}
		Xml ok = new Xml("OK");
		ok.add("COUNT").set("nsms", mc);
		int budget = SMS_PAGE;
		while (f < fc && budget > 0) {
			List<Xml> msgs = folders.get(names.get(f));
			Xml out = ok.add("SMSF").set("t", names.get(f));
			for (; m < msgs.size() && budget > 0; m++, budget--) {
				Xml s = msgs.get(m);
				Xml e = out.add("SMS").set("id", s.attr("id")).set("d", s.attr("d")).set("pn", s.attr("pn"));
				if (s.attr("cn") != null) e.set("cn", s.attr("cn"));
				e.text(s.text());
			}
			if (m >= msgs.size()) {
				f++;
				m = 0;
			}
		}
		if (f >= fc) {
			ok.add("END");
		} else {
			ok.add("NEXT").set("p", p + 1).set("f", f).set("m", m).set("fc", fc).set("mc", mc);
		}
		return Reply.of(ok);
	}
}
