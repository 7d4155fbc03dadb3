package standin.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Stand-in for the phone's SMS store (the platform's Telephony provider, authority "sms"), which
 * Robolectric does not have. It answers content://sms and its folders content://sms/inbox, /sent and
 * /draft (and content://sms/ID, content://sms/FOLDER/ID) with the columns AndroidSMSValues and
 * SMSRestoreWanMessage read and write: _id, thread_id, address, person, date, body, plus type
 * (1 inbox, 2 sent, 3 draft) and read. Rows live in an in-memory SQLite database, one per provider.
 * <p>
 * Seeding: {@link #load(File)} reads a UTF-8 text file, one message per line:
 * <pre>folder|address|date|body</pre>
 * folder is inbox, sent or draft; date is milliseconds since 1970 or "yyyy-MM-dd HH:mm" (UTC); the
 * body is the rest of the line, where \n stands for a line break and \\ for a backslash. Empty lines
 * and lines starting with # are skipped. A missing file means an empty store. The seed is kept in a
 * static list, so a provider created later (Robolectric.setupContentProvider) starts with it.
 */
public class SmsProvider extends ContentProvider {
	public static final String AUTHORITY = "sms";
	private static final String[] FOLDERS = { "inbox", "sent", "draft" };

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int ALL = 0, ALL_ID = 1, FOLDER = 2, FOLDER_ID = 3;
	static {
		MATCHER.addURI(AUTHORITY, null, ALL);
		MATCHER.addURI(AUTHORITY, "#", ALL_ID);
		for (int i = 0; i < FOLDERS.length; i++) {
			MATCHER.addURI(AUTHORITY, FOLDERS[i], FOLDER);
			MATCHER.addURI(AUTHORITY, FOLDERS[i] + "/#", FOLDER_ID);
		}
	}

	private static final List<ContentValues> seed = new ArrayList<ContentValues>();

	private SQLiteDatabase db;

	/**
	 * Replaces the seed with the messages of a text file (format above). A missing file gives an
	 * empty seed.
	 */
	public static void load(File source) {
		List<ContentValues> rows = new ArrayList<ContentValues>();
		if (source != null && source.isFile()) {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(source), StandardCharsets.UTF_8))) {
				String line;
				int n = 0;
				while ((line = in.readLine()) != null) {
					n++;
					if (line.trim().length() == 0 || line.startsWith("#")) continue;
					String[] f = line.split("\\|", 4);
					if (f.length < 4 || type(f[0].trim()) == 0)
						throw new IOException(source + ":" + n + ": expected folder|address|date|body");
					ContentValues v = new ContentValues();
					v.put("type", type(f[0].trim()));
					v.put("address", f[1].trim());
					v.put("date", parseDate(f[2].trim(), source + ":" + n));
					v.put("body", unescape(f[3]));
					v.put("read", 1);
					rows.add(v);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		synchronized (seed) {
			seed.clear();
			seed.addAll(rows);
		}
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
				+ " address TEXT, person INTEGER, date INTEGER, body TEXT, type INTEGER, read INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT UNIQUE)");
		synchronized (seed) {
			for (ContentValues v : seed) {
				store(new ContentValues(v));
			}
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> args = new ArrayList<String>();
		String where = where(uri, selection, selectionArgs, args);
		Cursor c = db.query("sms", projection, where, args.toArray(new String[args.size()]), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = MATCHER.match(uri);
		if (match != ALL && match != FOLDER) throw new IllegalArgumentException("cannot insert into " + uri);
		ContentValues v = values != null ? new ContentValues(values) : new ContentValues();
		if (match == FOLDER) v.put("type", type(uri.getPathSegments().get(0)));
		long id = store(v);
		if (id < 0) return null;
		Uri row = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		List<String> args = new ArrayList<String>();
		String where = where(uri, selection, selectionArgs, args);
		int n = db.update("sms", values, where, args.toArray(new String[args.size()]));
		if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		List<String> args = new ArrayList<String>();
		String where = where(uri, selection, selectionArgs, args);
		int n = db.delete("sms", where, args.toArray(new String[args.size()]));
		if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
		case ALL:
		case FOLDER:
			return "vnd.android.cursor.dir/sms";
		case ALL_ID:
		case FOLDER_ID:
			return "vnd.android.cursor.item/sms";
		default:
			return null;
		}
	}

	/**
	 * The folder and row conditions that the URI carries, ANDed with the caller's selection; the
	 * values go to args, in order.
	 */
	private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
		List<String> seg = uri.getPathSegments();
		StringBuilder w = new StringBuilder();
		switch (MATCHER.match(uri)) {
		case ALL:
			break;
		case ALL_ID:
			w.append("_id=?");
			args.add(seg.get(0));
			break;
		case FOLDER:
			w.append("type=?");
			args.add(Integer.toString(type(seg.get(0))));
			break;
		case FOLDER_ID:
			w.append("type=? AND _id=?");
			args.add(Integer.toString(type(seg.get(0))));
			args.add(seg.get(1));
			break;
		default:
			throw new IllegalArgumentException("unknown SMS URI " + uri);
		}
		if (selection != null && selection.length() > 0) {
			if (w.length() > 0) w.append(" AND ");
			w.append('(').append(selection).append(')');
			if (selectionArgs != null) {
				for (String a : selectionArgs) args.add(a);
			}
		}
		return w.length() > 0 ? w.toString() : null;
	}

	/** Inserts one row; the thread is the one of its address, made on first use. */
	private long store(ContentValues v) {
		String address = v.getAsString("address");
		if (address == null) address = "";
		if (!v.containsKey("thread_id")) {
			long thread;
			Cursor c = db.query("threads", new String[] { "_id" }, "address=?", new String[] { address }, null, null, null);
			try {
				if (c.moveToFirst()) {
					thread = c.getLong(0);
				} else {
					ContentValues t = new ContentValues();
					t.put("address", address);
					thread = db.insert("threads", null, t);
				}
			} finally {
				c.close();
			}
			v.put("thread_id", thread);
		}
		if (!v.containsKey("date")) v.put("date", System.currentTimeMillis());
		if (!v.containsKey("person")) v.put("person", 0);
		return db.insert("sms", null, v);
	}

	/** inbox 1, sent 2, draft 3, anything else 0. */
	private static int type(String folder) {
		for (int i = 0; i < FOLDERS.length; i++) {
			if (FOLDERS[i].equalsIgnoreCase(folder)) return i + 1;
		}
		return 0;
	}

	private static long parseDate(String s, String where) throws IOException {
		if (s.matches("\\d+")) return Long.parseLong(s);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		f.setLenient(false);
		try {
			return f.parse(s).getTime();
		} catch (ParseException e) {
			throw new IOException(where + ": bad date " + s);
		}
	}

	private static String unescape(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '\\' && i + 1 < s.length()) {
				char nx = s.charAt(++i);
				b.append(nx == 'n' ? '\n' : nx);
			} else {
				b.append(ch);
			}
		}
		return b.toString();
	}
}
