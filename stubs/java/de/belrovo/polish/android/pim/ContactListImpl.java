/*
 * Reads every result from a fresh ContactStore.read(). Every change rereads, edits and writes back
 * the whole book while holding the ContactStore.class lock. The contacts handed out are copies, so
 * editing one changes nothing stored until its commit() adds it, or replaces the stored entry with
 * the same UID.
 */
package de.belrovo.polish.android.pim;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Part of the stand-in for the missing framework package de.belrovo.polish.android.pim: the
 * ContactList that PIM.openPIMList returns, over ContactStore. items() gives copies of the stored
 * contacts; commit() stores a contact (giving it the next numeric UID if it has none, and the
 * current time as REVISION). A list opened READ_ONLY refuses changes with a SecurityException, one
 * opened WRITE_ONLY refuses reads; a closed list answers PIMException (reason 2).
 */
class ContactListImpl implements ContactList {

	private static final int GENERAL_ERROR = 1;
	private static final int LIST_CLOSED = 2;
	private static final int WRITE_ONLY = 2;

	private final String name;
	private final int mode;
	private boolean closed = false;

	ContactListImpl(String name, int mode) {
		this.name = name;
		this.mode = mode;
	}

	public String getName() {
		return name;
	}

	public Contact createContact() {
		return new ContactImpl(this, new ContactStore.Entry());
	}

	public Enumeration items() throws PIMException {
		return items(null);
	}

	public Enumeration items(Contact matching) throws PIMException {
		checkReadable();
		ContactImpl template = (ContactImpl) matching;
		Vector result = new Vector();
		ContactStore.Book book = ContactStore.read();
		for (int i = 0; i < book.entries.size(); i++) {
			ContactImpl contact = new ContactImpl(this, book.entries.get(i).copy());
			if (template == null || contact.matches(template)) {
				result.addElement(contact);
			}
		}
		return result.elements();
	}

	public String[] getCategories() throws PIMException {
		checkOpen();
		ContactStore.Book book = ContactStore.read();
		return book.categories.toArray(new String[book.categories.size()]);
	}

	public boolean isCategory(String category) throws PIMException {
		checkOpen();
		return ContactStore.read().categories.contains(category);
	}

	public void addCategory(String category) throws PIMException {
		checkWritable();
		if (category == null) {
			throw new NullPointerException("no category");
		}
		synchronized (ContactStore.class) {
			ContactStore.Book book = ContactStore.read();
			if (!book.categories.contains(category)) {
				book.categories.add(category);
				ContactStore.write(book);
			}
		}
	}

	public boolean isSupportedField(int field) {
		return ContactStore.dataType(field) >= 0;
	}

	public boolean isSupportedAttribute(int field, int attribute) {
		return isSupportedField(field)
				&& (attribute == Contact.ATTR_NONE || (ContactStore.attributes(field) & attribute) == attribute);
	}

	public boolean isSupportedArrayElement(int stringArrayField, int arrayElement) {
		return arrayElement >= 0 && arrayElement < ContactStore.arraySize(stringArrayField);
	}

	public int getFieldDataType(int field) {
		int type = ContactStore.dataType(field);
		if (type < 0) {
			throw new UnsupportedFieldException("field " + field);
		}
		return type;
	}

	public String getFieldLabel(int field) {
		String label = ContactStore.label(field);
		if (label == null) {
			throw new UnsupportedFieldException("field " + field);
		}
		return label;
	}

	public void close() throws PIMException {
		checkOpen();
		closed = true;
	}

	/** Stores the contact, replacing the stored one with the same UID. */
	void commit(ContactImpl contact) throws PIMException {
		checkWritable();
		synchronized (ContactStore.class) {
			ContactStore.Book book = ContactStore.read();
			ContactStore.Entry entry = contact.entry();
			for (int i = 0; i < entry.categories.size(); i++) {
				if (!book.categories.contains(entry.categories.get(i))) {
					throw new PIMException("unknown category " + entry.categories.get(i), GENERAL_ERROR);
				}
			}
			if (entry.uid() == null) {
				contact.set(Contact.UID, book.nextUid());
			}
			contact.set(Contact.REVISION, Long.valueOf(System.currentTimeMillis()));
			int index = book.indexOf(entry.uid());
			if (index < 0) {
				book.entries.add(entry.copy());
			} else {
				book.entries.set(index, entry.copy());
			}
			ContactStore.write(book);
		}
	}

	void checkOpen() throws PIMException {
		if (closed) {
			throw new PIMException("list closed", LIST_CLOSED);
		}
	}

	private void checkReadable() throws PIMException {
		checkOpen();
		if (mode == WRITE_ONLY) {
			throw new SecurityException("list opened write only");
		}
	}

	private void checkWritable() throws PIMException {
		checkOpen();
		if (mode == PIM.READ_ONLY) {
			throw new SecurityException("list opened read only");
		}
	}
}
