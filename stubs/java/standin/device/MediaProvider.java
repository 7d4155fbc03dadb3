package standin.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the phone's media store (the platform's MediaStore provider, authority "media"), which
 * Robolectric does not have. It answers the external volume's MediaStore.Images.Media,
 * MediaStore.Video.Media and MediaStore.Audio.Media content URIs (and one row URIs .../ID) with the
 * columns PleexMediaTools, BrowseForm and FileTransferUpload read: _id, _data (the file's absolute
 * path), _display_name, _size, mime_type, title, date_added, date_modified, width, height. It also
 * answers MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI for CustomImage: one MINI_KIND row per
 * image (_id, image_id, kind, _data, width, height) whose _data is the image file itself, as no
 * smaller copy is made. Ids are unique over all three kinds. Rows live in an in-memory SQLite
 * database, one per provider; the store is read-only.
 * <p>
 * Seeding: {@link #load(File)} takes a folder; its files (sub-folders included, in path order) are
 * sorted by extension into images (jpg, jpeg, png, gif, bmp), audio (mp3, ogg, aac, wav, amr, m4a,
 * mid, midi) and video (mp4, 3gp, 3gpp, avi, mov, mkv, webm, wmv); other files are left out. A missing
 * folder means an empty store. The file list is static, so a provider created later
 * (Robolectric.setupContentProvider) lists it.
 */
public class MediaProvider extends ContentProvider {
	public static final String AUTHORITY = "media";

	private static final String[] TABLES = { "images", "video", "audio" };
	/** extension, mime type, table; in that order, three by three */
	private static final String[] TYPES = {
			"jpg", "image/jpeg", "images", "jpeg", "image/jpeg", "images", "png", "image/png", "images",
			"gif", "image/gif", "images", "bmp", "image/bmp", "images",
			"mp3", "audio/mpeg", "audio", "ogg", "audio/ogg", "audio", "aac", "audio/aac", "audio",
			"wav", "audio/x-wav", "audio", "amr", "audio/amr", "audio", "m4a", "audio/mp4", "audio",
			"mid", "audio/midi", "audio", "midi", "audio/midi", "audio",
			"mp4", "video/mp4", "video", "3gp", "video/3gpp", "video", "3gpp", "video/3gpp", "video",
			"avi", "video/avi", "video", "mov", "video/quicktime", "video", "mkv", "video/x-matroska", "video",
			"webm", "video/webm", "video", "wmv", "video/x-ms-wmv", "video" };

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int THUMBNAILS = TABLES.length;
	private static final int ROW = 100;
	static {
		for (String volume : new String[] { "external", "external_primary" }) {
			for (int i = 0; i < TABLES.length; i++) {
				MATCHER.addURI(AUTHORITY, volume + "/" + TABLES[i] + "/media", i);
				MATCHER.addURI(AUTHORITY, volume + "/" + TABLES[i] + "/media/#", ROW + i);
			}
			MATCHER.addURI(AUTHORITY, volume + "/images/thumbnails", THUMBNAILS);
			MATCHER.addURI(AUTHORITY, volume + "/images/thumbnails/#", ROW + THUMBNAILS);
		}
	}

	private static final List<File> seed = new ArrayList<File>();

	private SQLiteDatabase db;

	/** Replaces the seed with the media files of a folder; a missing folder gives an empty store. */
	public static void load(File source) {
		List<File> found = new ArrayList<File>();
		collect(source, found);
		synchronized (seed) {
			seed.clear();
			seed.addAll(found);
		}
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String t : TABLES) {
			db.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER,"
					+ " mime_type TEXT, title TEXT, date_added INTEGER, date_modified INTEGER, width INTEGER, height INTEGER)");
		}
		db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, image_id INTEGER, kind INTEGER, _data TEXT,"
				+ " width INTEGER, height INTEGER)");
		long id = 0;
		synchronized (seed) {
			for (File f : seed) {
				String[] type = type(f);
				ContentValues v = new ContentValues();
				v.put("_id", ++id);
				v.put("_data", f.getAbsolutePath());
				v.put("_display_name", f.getName());
				v.put("_size", f.length());
				v.put("mime_type", type[1]);
				String name = f.getName();
				v.put("title", name.substring(0, name.lastIndexOf('.')));
				v.put("date_added", f.lastModified() / 1000);
				v.put("date_modified", f.lastModified() / 1000);
				if (type[2].equals("images")) {
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inJustDecodeBounds = true;
					try (InputStream in = new FileInputStream(f)) {
						BitmapFactory.decodeStream(in, null, o);
					} catch (IOException e) {
						// unreadable: no size
					}
					if (o.outWidth > 0) {
						v.put("width", o.outWidth);
						v.put("height", o.outHeight);
					}
					ContentValues t = new ContentValues();
					t.put("_id", id);
					t.put("image_id", id);
					t.put("kind", MediaStore.Images.Thumbnails.MINI_KIND);
					t.put("_data", f.getAbsolutePath());
					t.put("width", v.getAsInteger("width"));
					t.put("height", v.getAsInteger("height"));
					db.insert("thumbnails", null, t);
				}
				db.insert(type[2], null, v);
			}
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = MATCHER.match(uri);
		if (match < 0) throw new IllegalArgumentException("unknown media URI " + uri);
		String table = match % ROW == THUMBNAILS ? "thumbnails" : TABLES[match % ROW];
		List<String> args = new ArrayList<String>();
		StringBuilder where = new StringBuilder();
		if (match >= ROW) {
			where.append("_id=?");
			args.add(uri.getLastPathSegment());
		}
		if (selection != null && selection.length() > 0) {
			if (where.length() > 0) where.append(" AND ");
			where.append('(').append(selection).append(')');
			if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
		}
		Cursor c = db.query(table, projection, where.length() > 0 ? where.toString() : null,
				args.toArray(new String[args.size()]), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		int match = MATCHER.match(uri);
		if (match < 0 || match % ROW == THUMBNAILS) return null;
		if (match < ROW) return "vnd.android.cursor.dir/" + TABLES[match];
		Cursor c = query(uri, new String[] { "mime_type" }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the media store stand-in is read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the media store stand-in is read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the media store stand-in is read-only");
	}

	private static void collect(File dir, List<File> out) {
		File[] list = dir != null ? dir.listFiles() : null;
		if (list == null) return;
		Arrays.sort(list);
		for (File f : list) {
			if (f.isDirectory()) {
				collect(f, out);
			} else if (type(f) != null) {
				out.add(f);
			}
		}
	}

	/** { extension, mime type, table } of a file, or null when it is no media file. */
	private static String[] type(File f) {
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0) return null;
		String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
		for (int i = 0; i < TYPES.length; i += 3) {
			if (TYPES[i].equals(ext)) return new String[] { TYPES[i], TYPES[i + 1], TYPES[i + 2] };
		}
		return null;
	}
}
