/*
 * Each openRecordStore call returns a new instance with its own open flag, closed by its own
 * closeRecordStore, unlike MIDP, which hands back the one shared instance per name and keeps it
 * open until it has been closed as many times as it was opened.
 */
package de.belrovo.polish.android.rms;

import android.app.ActivityThread;
import android.content.Context;

import de.belrovo.polish.android.midlet.MidletBridge;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Vector;

/**
 * Stand-in for the missing framework class de.belrovo.polish.android.rms.RecordStore (MIDP
 * javax.microedition.rms.RecordStore). Each store is one file "rms/NAME.rs" in the app's files
 * folder (NAME URL-encoded): an int next record id, an int record count, then each record as int id,
 * int length and its bytes. Every change rewrites the file at once (through a temporary file), and
 * every read reads it again, so all open instances see the same records. Record ids start at 1.
 * Besides the two static methods the project calls, it has the open/get/add/set/close members that
 * de.belrovo.polish.io.RmsStorage uses.
 */
public class RecordStore {

	private static final Object LOCK = new Object();
	private static final String SUFFIX = ".rs";

	private final File file;
	private boolean open = true;

	private RecordStore(File file) {
		this.file = file;
	}

	/**
	 * @return the names of the existing record stores, or null when there is none
	 */
	public static String[] listRecordStores() {
		synchronized (LOCK) {
			String[] files = dir().list();
			Vector names = new Vector();
			if (files != null) {
				Arrays.sort(files);
				for (int i = 0; i < files.length; i++) {
					if (files[i].endsWith(SUFFIX)) {
						names.addElement(decode(files[i].substring(0, files[i].length() - SUFFIX.length())));
					}
				}
			}
			if (names.isEmpty()) {
				return null;
			}
			String[] result = new String[names.size()];
			names.copyInto(result);
			return result;
		}
	}

	/**
	 * The file is deleted even while an instance is still open, unlike MIDP, which throws
	 * RecordStoreException for a store that is open; later calls on such an instance then fail
	 * when read cannot open the file.
	 */
	public static void deleteRecordStore(String recordStoreName) throws RecordStoreException, RecordStoreNotFoundException {
		synchronized (LOCK) {
			File f = fileOf(recordStoreName);
			if (!f.exists()) {
				throw new RecordStoreNotFoundException(recordStoreName);
			}
			if (!f.delete()) {
				throw new RecordStoreException("cannot delete " + recordStoreName);
			}
		}
	}

	public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary) throws RecordStoreException, RecordStoreNotFoundException {
		synchronized (LOCK) {
			File f = fileOf(recordStoreName);
			if (!f.exists()) {
				if (!createIfNecessary) {
					throw new RecordStoreNotFoundException(recordStoreName);
				}
				write(f, 1, new Vector(), new Vector());
			}
			return new RecordStore(f);
		}
	}

	public void closeRecordStore() throws RecordStoreException {
		checkOpen();
		open = false;
	}

	public int getNumRecords() throws RecordStoreException {
		checkOpen();
		synchronized (LOCK) {
			Vector ids = new Vector();
			read(file, ids, new Vector());
			return ids.size();
		}
	}

	public byte[] getRecord(int recordId) throws RecordStoreException {
		checkOpen();
		synchronized (LOCK) {
			Vector ids = new Vector();
			Vector data = new Vector();
			read(file, ids, data);
			int index = ids.indexOf(Integer.valueOf(recordId));
			if (index < 0) {
				// An unknown id gives a plain RecordStoreException, where MIDP throws its subclass
				// InvalidRecordIDException; the same holds in setRecord.
				throw new RecordStoreException("invalid record id " + recordId);
			}
			// A record stored with zero bytes comes back as an empty array, while MIDP's getRecord
			// gives null for a record with no data.
			return (byte[]) data.elementAt(index);
		}
	}

	public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
		checkOpen();
		synchronized (LOCK) {
			Vector ids = new Vector();
			Vector records = new Vector();
			int id = read(file, ids, records);
			ids.addElement(Integer.valueOf(id));
			records.addElement(copy(data, offset, numBytes));
			write(file, id + 1, ids, records);
			return id;
		}
	}

	public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreException {
		checkOpen();
		synchronized (LOCK) {
			Vector ids = new Vector();
			Vector records = new Vector();
			int nextId = read(file, ids, records);
			int index = ids.indexOf(Integer.valueOf(recordId));
			if (index < 0) {
				throw new RecordStoreException("invalid record id " + recordId);
			}
			records.setElementAt(copy(newData, offset, numBytes), index);
			write(file, nextId, ids, records);
		}
	}

	private void checkOpen() throws RecordStoreException {
		if (!open) {
			// A closed instance gives a plain RecordStoreException, where MIDP throws its subclass
			// RecordStoreNotOpenException.
			throw new RecordStoreException("record store not open");
		}
	}

	private static byte[] copy(byte[] data, int offset, int numBytes) {
		byte[] result = new byte[numBytes];
		if (numBytes > 0) {
			System.arraycopy(data, offset, result, 0, numBytes);
		}
		return result;
	}

	/** Fills ids and data from the file and returns the next record id. */
	private static int read(File f, Vector ids, Vector data) throws RecordStoreException {
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(f));
			int nextId = in.readInt();
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				ids.addElement(Integer.valueOf(in.readInt()));
				byte[] record = new byte[in.readInt()];
				in.readFully(record);
				data.addElement(record);
			}
			return nextId;
		} catch (IOException e) {
			throw new RecordStoreException("cannot read " + f.getName() + ": " + e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	private static void write(File f, int nextId, Vector ids, Vector data) throws RecordStoreException {
		File tmp = new File(f.getPath() + ".tmp");
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp));
			try {
				out.writeInt(nextId);
				out.writeInt(ids.size());
				for (int i = 0; i < ids.size(); i++) {
					byte[] record = (byte[]) data.elementAt(i);
					out.writeInt(((Integer) ids.elementAt(i)).intValue());
					out.writeInt(record.length);
					out.write(record);
				}
			} finally {
				out.close();
			}
			if (!tmp.renameTo(f)) {
				throw new IOException("rename failed");
			}
		} catch (IOException e) {
			tmp.delete();
			throw new RecordStoreException("cannot write " + f.getName() + ": " + e);
		}
	}

	private static File fileOf(String name) {
		if (name == null || name.length() < 1 || name.length() > 32) {
			throw new IllegalArgumentException("invalid record store name: " + name);
		}
		return new File(dir(), encode(name) + SUFFIX);
	}

	private static File dir() {
		Context context = MidletBridge.instance;
		if (context == null) {
			context = ActivityThread.currentApplication();
		}
		if (context == null) {
			throw new IllegalStateException("no application context for the record stores");
		}
		File dir = new File(context.getFilesDir(), "rms");
		dir.mkdirs();
		return dir;
	}

	private static String encode(String name) {
		try {
			return URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String name) {
		try {
			return URLDecoder.decode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
