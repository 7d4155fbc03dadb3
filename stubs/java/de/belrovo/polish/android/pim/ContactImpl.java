/*
 * Keeps one contact's values in a ContactStore.Entry, which maps each field id to a list of
 * attribute-and-data values, and checks each add against ContactStore's type and value limit for
 * that field. Nothing reaches the stored book until commit() hands this item to its
 * ContactListImpl. That list also calls set() to write UID and REVISION, and calls matches() to
 * filter items(matching).
 */
package de.belrovo.polish.android.pim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Part of the stand-in for the missing framework package de.belrovo.polish.android.pim: the Contact
 * of a ContactListImpl. It holds its own copy of the values; commit() stores them. Adding to a field
 * the list does not have gives UnsupportedFieldException, a value of the wrong type
 * IllegalArgumentException, one value too many FieldFullException; attribute bits the field does not
 * support are dropped.
 */
class ContactImpl implements Contact {

	private final ContactListImpl list;
	private final ContactStore.Entry entry;

	ContactImpl(ContactListImpl list, ContactStore.Entry entry) {
		this.list = list;
		this.entry = entry;
	}

	ContactStore.Entry entry() {
		return entry;
	}

	/** Replaces all values of a field by one value without attributes. */
	void set(int field, Object data) {
		ArrayList<ContactStore.Value> values = new ArrayList<ContactStore.Value>();
		values.add(new ContactStore.Value(ATTR_NONE, data));
		entry.fields.put(Integer.valueOf(field), values);
	}

	public int[] getFields() {
		int[] fields = new int[entry.fields.size()];
		int i = 0;
		for (Integer field : entry.fields.keySet()) {
			fields[i++] = field.intValue();
		}
		return fields;
	}

	public int countValues(int field) {
		check(field);
		ArrayList<ContactStore.Value> values = entry.fields.get(Integer.valueOf(field));
		return (values == null) ? 0 : values.size();
	}

	public int getAttributes(int field, int index) {
		return value(field, index).attributes;
	}

	public int getPreferredIndex(int field) {
		for (int i = 0; i < countValues(field); i++) {
			if ((getAttributes(field, i) & ATTR_PREFERRED) != 0) {
				return i;
			}
		}
		return -1;
	}

	public String getString(int field, int index) {
		checkType(field, STRING);
		return (String) value(field, index).data;
	}

	public String[] getStringArray(int field, int index) {
		checkType(field, STRING_ARRAY);
		return ((String[]) value(field, index).data).clone();
	}

	public byte[] getBinary(int field, int index) {
		checkType(field, BINARY);
		return ((byte[]) value(field, index).data).clone();
	}

	public long getDate(int field, int index) {
		checkType(field, DATE);
		return ((Long) value(field, index).data).longValue();
	}

	public int getInt(int field, int index) {
		checkType(field, INT);
		return ((Integer) value(field, index).data).intValue();
	}

	public boolean getBoolean(int field, int index) {
		checkType(field, BOOLEAN);
		return ((Boolean) value(field, index).data).booleanValue();
	}

	public void addString(int field, int attributes, String value) {
		add(field, STRING, attributes, value);
	}

	public void addStringArray(int field, int attributes, String[] value) {
		checkType(field, STRING_ARRAY);
		if (value.length != ContactStore.arraySize(field)) {
			throw new IllegalArgumentException("field " + field + " takes " + ContactStore.arraySize(field) + " elements");
		}
		boolean empty = true;
		for (int i = 0; i < value.length; i++) {
			empty &= (value[i] == null);
		}
		if (empty) {
			throw new IllegalArgumentException("all elements are null");
		}
		add(field, STRING_ARRAY, attributes, value.clone());
	}

	public void addBinary(int field, int attributes, byte[] value, int offset, int length) {
		add(field, BINARY, attributes, Arrays.copyOfRange(value, offset, offset + length));
	}

	public void addDate(int field, int attributes, long value) {
		add(field, DATE, attributes, Long.valueOf(value));
	}

	public void addInt(int field, int attributes, int value) {
		add(field, INT, attributes, Integer.valueOf(value));
	}

	public void addBoolean(int field, int attributes, boolean value) {
		add(field, BOOLEAN, attributes, Boolean.valueOf(value));
	}

	public void removeValue(int field, int index) {
		value(field, index);
		ArrayList<ContactStore.Value> values = entry.fields.get(Integer.valueOf(field));
		values.remove(index);
		if (values.isEmpty()) {
			entry.fields.remove(Integer.valueOf(field));
		}
	}

	public String[] getCategories() {
		return entry.categories.toArray(new String[entry.categories.size()]);
	}

	public void addToCategory(String category) throws PIMException {
		if (!list.isCategory(category)) {
			throw new PIMException("unknown category " + category, 1);
		}
		if (!entry.categories.contains(category)) {
			entry.categories.add(category);
		}
	}

	public void commit() throws PIMException {
		list.commit(this);
	}

	/** True if every value of the template is matched by one of this contact's values. */
	boolean matches(ContactImpl template) {
		for (Map.Entry<Integer, ArrayList<ContactStore.Value>> field : template.entry.fields.entrySet()) {
			ArrayList<ContactStore.Value> mine = entry.fields.get(field.getKey());
			for (ContactStore.Value wanted : field.getValue()) {
				boolean found = false;
				for (int i = 0; mine != null && i < mine.size() && !found; i++) {
					found = matches(wanted.data, mine.get(i).data);
				}
				if (!found) {
					return false;
				}
			}
		}
		return true;
	}

	private static boolean matches(Object wanted, Object value) {
		if (wanted instanceof String) {
			return ((String) value).toLowerCase().contains(((String) wanted).toLowerCase());
		}
		if (wanted instanceof String[]) {
			String[] w = (String[]) wanted;
			String[] v = (String[]) value;
			for (int i = 0; i < w.length; i++) {
				if (w[i] != null && (i >= v.length || v[i] == null || !matches(w[i], v[i]))) {
					return false;
				}
			}
			return true;
		}
		if (wanted instanceof byte[]) {
			return Arrays.equals((byte[]) wanted, (byte[]) value);
		}
		return wanted.equals(value);
	}

	private void add(int field, int type, int attributes, Object data) {
		checkType(field, type);
		if (data == null) {
			throw new NullPointerException("no value");
		}
		Integer key = Integer.valueOf(field);
		ArrayList<ContactStore.Value> values = entry.fields.get(key);
		if (values == null) {
			values = new ArrayList<ContactStore.Value>();
			entry.fields.put(key, values);
		}
		int max = ContactStore.maxValues(field);
		if (max >= 0 && values.size() >= max) {
			throw new FieldFullException("field " + field + " is full");
		}
		values.add(new ContactStore.Value(attributes & ContactStore.attributes(field), data));
	}

	private ContactStore.Value value(int field, int index) {
		check(field);
		ArrayList<ContactStore.Value> values = entry.fields.get(Integer.valueOf(field));
		if (values == null || index < 0 || index >= values.size()) {
			throw new IndexOutOfBoundsException("field " + field + " has no value " + index);
		}
		return values.get(index);
	}

	private static void check(int field) {
		if (ContactStore.dataType(field) < 0) {
			throw new UnsupportedFieldException("field " + field);
		}
	}

	private static void checkType(int field, int type) {
		check(field);
		if (ContactStore.dataType(field) != type) {
			throw new IllegalArgumentException("field " + field + " is not of type " + type);
		}
	}
}
