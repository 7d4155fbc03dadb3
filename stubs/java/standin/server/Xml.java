/*
 * Part of the stand-in for the backup server the app talks to (see StandInServer): a small element
 * tree with a lenient reader for the app's request bodies (not always well-formed, see
 * notes/protocol.md §1.4) and a writer for the replies and the server's own data files.
 */
package standin.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Xml {
	final String name;
	final Map<String, String> attrs = new LinkedHashMap<>();
	final List<Xml> kids = new ArrayList<>();
	final StringBuilder text = new StringBuilder();

	Xml(String name) {
		this.name = name;
	}

	String attr(String key) {
		return attrs.get(key);
	}

	int intAttr(String key, int def) {
		try {
			return Integer.parseInt(attrs.get(key).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	Xml set(String key, Object value) {
		attrs.put(key, String.valueOf(value));
		return this;
	}

	/** Adds and returns a new child. */
	Xml add(String childName) {
		Xml x = new Xml(childName);
		kids.add(x);
		return x;
	}

	Xml add(Xml child) {
		kids.add(child);
		return this;
	}

	Xml text(Object value) {
		text.append(value);
		return this;
	}

	String text() {
		return text.toString();
	}

	Xml child(String childName) {
		for (Xml k : kids) if (k.name.equals(childName)) return k;
		return null;
	}

	/** The text of the first child of that name, or null. */
	String childText(String childName) {
		Xml k = child(childName);
		return k == null ? null : k.text();
	}

	List<Xml> all(String childName) {
		List<Xml> l = new ArrayList<>();
		for (Xml k : kids) if (k.name.equals(childName)) l.add(k);
		return l;
	}

	Xml copy() {
		Xml x = new Xml(name);
		x.attrs.putAll(attrs);
		x.text.append(text);
		for (Xml k : kids) x.kids.add(k.copy());
		return x;
	}

	// ----- writing: no declaration, no whitespace between elements, named entities only -----

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	byte[] bytes() {
		return toString().getBytes(StandardCharsets.UTF_8);
	}

	private void write(StringBuilder sb) {
		sb.append('<').append(name);
		for (Map.Entry<String, String> a : attrs.entrySet()) {
			sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue(), true)).append('"');
		}
		if (text.length() == 0 && kids.isEmpty()) {
			sb.append("/>");
			return;
		}
		sb.append('>').append(escape(text.toString(), false));
		for (Xml k : kids) k.write(sb);
		sb.append("</").append(name).append('>');
	}

	static String escape(String s, boolean attribute) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append(attribute ? "&quot;" : "\""); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	void save(File f) throws IOException {
		File tmp = new File(f.getPath() + ".tmp");
		Files.write(tmp.toPath(), bytes());
		Files.move(tmp.toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	/** The file's root element, or a new empty element of that name when the file does not exist. */
	static Xml load(File f, String rootName) throws IOException {
		if (!f.exists()) return new Xml(rootName);
		Xml x = parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		return x == null ? new Xml(rootName) : x;
	}

	// ----- lenient reading -----

	/**
	 * Reads the first root element. Unescaped '&' stays literal, a '<' that cannot start a tag is text,
	 * an attribute value ends at the quote followed by a space, '>' or '/', unmatched end tags are ignored
	 * and unclosed elements end with the input.
	 */
	static Xml parse(String s) {
		List<Xml> stack = new ArrayList<>();
		Xml root = null;
		int n = s.length();
		int i = 0;
		while (i < n) {
			char c = s.charAt(i);
			if (c == '<' && i + 1 < n) {
				char d = s.charAt(i + 1);
				if (s.startsWith("<![CDATA[", i)) {
					int e = s.indexOf("]]>", i);
					if (e < 0) e = n;
					if (!stack.isEmpty()) stack.get(stack.size() - 1).text.append(s, i + 9, e);
					i = Math.min(n, e + 3);
					continue;
				}
				if (s.startsWith("<!--", i)) {
					int e = s.indexOf("-->", i);
					i = e < 0 ? n : e + 3;
					continue;
				}
				if (d == '?' || d == '!') {
					int e = s.indexOf('>', i);
					i = e < 0 ? n : e + 1;
					continue;
				}
				if (d == '/') {
					int e = s.indexOf('>', i);
					if (e < 0) e = n;
					String endName = s.substring(i + 2, e).trim();
					for (int k = stack.size() - 1; k >= 0; k--) {
						if (stack.get(k).name.equals(endName)) {
							while (stack.size() > k) stack.remove(stack.size() - 1);
							break;
						}
					}
					i = Math.min(n, e + 1);
					continue;
				}
				if (Character.isLetter(d) || d == '_' || d == ':') {
					int j = i + 1;
					while (j < n && !Character.isWhitespace(s.charAt(j)) && s.charAt(j) != '>' && s.charAt(j) != '/') j++;
					Xml el = new Xml(s.substring(i + 1, j));
					boolean closed = false;
					while (j < n) {
						char a = s.charAt(j);
						if (Character.isWhitespace(a)) {
							j++;
						} else if (a == '>') {
							j++;
							break;
						} else if (a == '/' && j + 1 < n && s.charAt(j + 1) == '>') {
							closed = true;
							j += 2;
							break;
						} else {
							int k = j;
							while (k < n && s.charAt(k) != '=' && s.charAt(k) != '>' && !Character.isWhitespace(s.charAt(k))
									&& !(s.charAt(k) == '/' && k + 1 < n && s.charAt(k + 1) == '>')) k++;
							String key = s.substring(j, k);
							while (k < n && Character.isWhitespace(s.charAt(k))) k++;
							String value = "";
							if (k < n && s.charAt(k) == '=') {
								k++;
								while (k < n && Character.isWhitespace(s.charAt(k))) k++;
								if (k < n && (s.charAt(k) == '"' || s.charAt(k) == '\'')) {
									char q = s.charAt(k);
									int e = closingQuote(s, k + 1, q);
									value = decode(s.substring(k + 1, e));
									k = Math.min(n, e + 1);
								} else {
									int e = k;
									while (e < n && !Character.isWhitespace(s.charAt(e)) && s.charAt(e) != '>') e++;
									value = decode(s.substring(k, e));
									k = e;
								}
							}
							if (key.length() > 0) el.attrs.put(key, value);
							j = Math.max(k, j + 1);
						}
					}
					if (stack.isEmpty()) {
						if (root != null) {
							i = j;
							continue;
						}
						root = el;
					} else {
						stack.get(stack.size() - 1).kids.add(el);
					}
					if (!closed) stack.add(el);
					i = j;
					continue;
				}
			}
			int e = s.indexOf('<', i + 1);
			if (e < 0) e = n;
			if (!stack.isEmpty()) stack.get(stack.size() - 1).text.append(decode(s.substring(i, e)));
			i = e;
		}
		return root;
	}

	private static int closingQuote(String s, int from, char q) {
		int first = s.indexOf(q, from);
		if (first < 0) return s.length();
		for (int e = first; e >= 0; e = s.indexOf(q, e + 1)) {
			if (e + 1 >= s.length()) return e;
			char after = s.charAt(e + 1);
			if (Character.isWhitespace(after) || after == '>' || after == '/' || after == '?') return e;
		}
		return first;
	}

	static String decode(String s) {
		if (s.indexOf('&') < 0) return s;
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi > i && semi - i <= 10) {
				String ent = s.substring(i + 1, semi);
				String rep = null;
				if (ent.equals("amp")) rep = "&";
				else if (ent.equals("lt")) rep = "<";
				else if (ent.equals("gt")) rep = ">";
				else if (ent.equals("quot")) rep = "\"";
				else if (ent.equals("apos")) rep = "'";
				else if (ent.startsWith("#")) {
					try {
						int cp = ent.startsWith("#x") || ent.startsWith("#X") ? Integer.parseInt(ent.substring(2), 16)
								: Integer.parseInt(ent.substring(1));
						rep = new String(Character.toChars(cp));
					} catch (RuntimeException ignore) {
					}
				}
				if (rep != null) {
					sb.append(rep);
					i = semi + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}
}
