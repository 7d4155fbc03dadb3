package de.belrovo.polish.android.pim;

import android.app.ActivityThread;
import android.content.Context;

import de.belrovo.polish.android.midlet.MidletBridge;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the stand-in for the missing framework package de.belrovo.polish.android.pim: the phone's
 * address book (a device stand-in), one list named "Contacts", kept in the app's files folder as
 * "pim/contacts.dat". Format (DataOutputStream): int version 1; the list's categories (int count,
 * then each string); the contacts (int count, then each: its categories, int field count, then each
 * field as int id, int value count and each value as int attributes and the value by the field's
 * data type). Strings are an int byte count and UTF-8 bytes; a string array is an int length and
 * each element as a boolean "present" and a string. Every change reads and rewrites the whole file.
 * standin.device.ContactsProvider.load empties the book by deleting that file. Also holds the field
 * table: all 19 JSR-75 contact fields, their data types, attributes and
 * maximum number of values.
 */
final class ContactStore {

	static final String LIST_NAME = "Contacts";

	/** JSR-75 field id, data type, supported attribute bits, maximum values (-1 = no limit); by four */
	private static final int[] FIELDS = {
			100, Contact.STRING_ARRAY, 680, -1, // ADDR: home, work, other, preferred
			101, Contact.DATE, 0, 1, // BIRTHDAY
			102, Contact.INT, 0, 1, // CLASS
			103, Contact.STRING, 680, -1, // EMAIL: home, work, other, preferred
			104, Contact.STRING, 680, -1, // FORMATTED_ADDR
			105, Contact.STRING, 0, 1, // FORMATTED_NAME
			106, Contact.STRING_ARRAY, 0, 1, // NAME
			107, Contact.STRING, 0, -1, // NICKNAME
			108, Contact.STRING, 0, -1, // NOTE
			109, Contact.STRING, 0, -1, // ORG
			110, Contact.BINARY, 0, 1, // PHOTO
			111, Contact.STRING, 0, 1, // PHOTO_URL
			112, Contact.BINARY, 0, -1, // PUBLIC_KEY
			113, Contact.STRING, 0, -1, // PUBLIC_KEY_STRING
			114, Contact.DATE, 0, 1, // REVISION
			115, Contact.STRING, 1023, -1, // TEL: all ten attributes
			116, Contact.STRING, 0, -1, // TITLE
			117, Contact.STRING, 0, 1, // UID
			118, Contact.STRING, 0, -1 }; // URL
	private static final String[] LABELS = { "Address", "Birthday", "Class", "E-mail", "Formatted address",
			"Formatted name", "Name", "Nickname", "Note", "Organisation", "Photo", "Photo URL", "Public key",
			"Public key string", "Revision", "Telephone", "Title", "UID", "URL" };
	/** elements in a NAME (family, given, other, prefix, suffix) and an ADDR (po box ... country) */
	static final int NAME_SIZE = 5;
	static final int ADDR_SIZE = 7;

	private ContactStore() {
	}

	/** One value of a field. */
	static final class Value {
		final int attributes;
		final Object data;

		Value(int attributes, Object data) {
			this.attributes = attributes;
			this.data = data;
		}
	}

	/** One contact: its categories and its values by field. */
	static final class Entry {
		final ArrayList<String> categories = new ArrayList<String>();
		final TreeMap<Integer, ArrayList<Value>> fields = new TreeMap<Integer, ArrayList<Value>>();

		Entry copy() {
			Entry copy = new Entry();
			copy.categories.addAll(categories);
			for (Map.Entry<Integer, ArrayList<Value>> field : fields.entrySet()) {
				copy.fields.put(field.getKey(), new ArrayList<Value>(field.getValue()));
			}
			return copy;
		}

		String uid() {
			ArrayList<Value> values = fields.get(Integer.valueOf(Contact.UID));
			return (values == null || values.isEmpty()) ? null : (String) values.get(0).data;
		}
	}

	/** The whole address book. */
	static final class Book {
		final ArrayList<String> categories = new ArrayList<String>();
		final ArrayList<Entry> entries = new ArrayList<Entry>();

		int indexOf(String uid) {
			for (int i = 0; uid != null && i < entries.size(); i++) {
				if (uid.equals(entries.get(i).uid())) {
					return i;
				}
			}
			return -1;
		}

		String nextUid() {
			long max = 0;
			for (int i = 0; i < entries.size(); i++) {
				try {
					max = Math.max(max, Long.parseLong(entries.get(i).uid()));
				} catch (NumberFormatException e) {
					// not a number: no effect on the next id
				}
			}
			return Long.toString(max + 1);
		}
	}

	static int dataType(int field) {
		int i = row(field);
		return (i < 0) ? -1 : FIELDS[i + 1];
	}

	static int attributes(int field) {
		int i = row(field);
		return (i < 0) ? 0 : FIELDS[i + 2];
	}

	static int maxValues(int field) {
		int i = row(field);
		return (i < 0) ? 0 : FIELDS[i + 3];
	}

	static String label(int field) {
		int i = row(field);
		return (i < 0) ? null : LABELS[i / 4];
	}

	static int arraySize(int field) {
		return (field == Contact.NAME) ? NAME_SIZE : (field == Contact.ADDR) ? ADDR_SIZE : 0;
	}

	private static int row(int field) {
		for (int i = 0; i < FIELDS.length; i += 4) {
			if (FIELDS[i] == field) {
				return i;
			}
		}
		return -1;
	}

	static synchronized Book read() throws PIMException {
		Book book = new Book();
		File file = file();
		if (!file.exists()) {
			return book;
		}
		DataInputStream in = null;
		try {
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			if (in.readInt() != 1) {
				throw new IOException("unknown version");
			}
			readStrings(in, book.categories);
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				Entry entry = new Entry();
				readStrings(in, entry.categories);
				int fields = in.readInt();
				for (int f = 0; f < fields; f++) {
					int field = in.readInt();
					int values = in.readInt();
					ArrayList<Value> list = new ArrayList<Value>();
					for (int v = 0; v < values; v++) {
						int attributes = in.readInt();
						list.add(new Value(attributes, readValue(in, dataType(field))));
					}
					entry.fields.put(Integer.valueOf(field), list);
				}
				book.entries.add(entry);
			}
			return book;
		} catch (IOException e) {
			throw new PIMException("cannot read the address book: " + e, 3);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	static synchronized void write(Book book) throws PIMException {
		File file = file();
		File tmp = new File(file.getPath() + ".tmp");
		try {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
			try {
				out.writeInt(1);
				writeStrings(out, book.categories);
				out.writeInt(book.entries.size());
				for (Entry entry : book.entries) {
					writeStrings(out, entry.categories);
					out.writeInt(entry.fields.size());
					for (Map.Entry<Integer, ArrayList<Value>> field : entry.fields.entrySet()) {
						out.writeInt(field.getKey().intValue());
						out.writeInt(field.getValue().size());
						for (Iterator<Value> it = field.getValue().iterator(); it.hasNext();) {
							Value value = it.next();
							out.writeInt(value.attributes);
							writeValue(out, dataType(field.getKey().intValue()), value.data);
						}
					}
				}
			} finally {
				out.close();
			}
			if (!tmp.renameTo(file)) {
				throw new IOException("rename failed");
			}
		} catch (IOException e) {
			tmp.delete();
			throw new PIMException("cannot write the address book: " + e, 6);
		}
	}

	private static Object readValue(DataInputStream in, int type) throws IOException {
		switch (type) {
		case Contact.STRING:
			return readString(in);
		case Contact.STRING_ARRAY: {
			String[] array = new String[in.readInt()];
			for (int i = 0; i < array.length; i++) {
				array[i] = in.readBoolean() ? readString(in) : null;
			}
			return array;
		}
		case Contact.BINARY: {
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			return data;
		}
		case Contact.DATE:
			return Long.valueOf(in.readLong());
		case Contact.INT:
			return Integer.valueOf(in.readInt());
		case Contact.BOOLEAN:
			return Boolean.valueOf(in.readBoolean());
		default:
			throw new IOException("unknown field");
		}
	}

	private static void writeValue(DataOutputStream out, int type, Object data) throws IOException {
		switch (type) {
		case Contact.STRING:
			writeString(out, (String) data);
			break;
		case Contact.STRING_ARRAY: {
			String[] array = (String[]) data;
			out.writeInt(array.length);
			for (int i = 0; i < array.length; i++) {
				out.writeBoolean(array[i] != null);
				if (array[i] != null) {
					writeString(out, array[i]);
				}
			}
			break;
		}
		case Contact.BINARY:
			out.writeInt(((byte[]) data).length);
			out.write((byte[]) data);
			break;
		case Contact.DATE:
			out.writeLong(((Long) data).longValue());
			break;
		case Contact.INT:
			out.writeInt(((Integer) data).intValue());
			break;
		case Contact.BOOLEAN:
			out.writeBoolean(((Boolean) data).booleanValue());
			break;
		default:
			throw new IOException("unknown field");
		}
	}

	private static void readStrings(DataInputStream in, ArrayList<String> strings) throws IOException {
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			strings.add(readString(in));
		}
	}

	private static void writeStrings(DataOutputStream out, ArrayList<String> strings) throws IOException {
		out.writeInt(strings.size());
		for (int i = 0; i < strings.size(); i++) {
			writeString(out, strings.get(i));
		}
	}

	private static String readString(DataInputStream in) throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private static void writeString(DataOutputStream out, String s) throws IOException {
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	private static File file() {
		Context context = ActivityThread.currentApplication();
		if (context == null) {
			context = MidletBridge.instance;
		}
		if (context == null) {
			throw new IllegalStateException("no application context for the address book");
		}
		File dir = new File(context.getFilesDir(), "pim");
		dir.mkdirs();
		return new File(dir, "contacts.dat");
	}
}
