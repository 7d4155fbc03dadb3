package standin.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import de.belrovo.polish.android.pim.Contact;
import de.belrovo.polish.android.pim.ContactList;
import de.belrovo.polish.android.pim.PIM;
import de.belrovo.polish.android.pim.PIMException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Stand-in for the phone's contacts provider (authority "com.android.contacts"; registered also as
 * "contacts" it answers the old Contacts API), which Robolectric does not have. It answers from the
 * address book of the PIM stand-in (de.belrovo.polish.android.pim), read-only:
 * <ul>
 * <li>raw_contacts (ContactsContract.RawContacts): one row per contact;</li>
 * <li>phone_lookup/NUMBER (ContactsContract.PhoneLookup): the contacts with a number that
 * PhoneNumberUtils.compare finds equal;</li>
 * <li>phones (Contacts.Phones): one row per number, with no selection or "number=?" (exact);</li>
 * <li>people/ID (Contacts.People): that contact.</li>
 * </ul>
 * Columns: _id, contact_id and person (the contact's numeric UID), display_name and
 * display_name_primary (the formatted name, else "given family", else the first number), number.
 * <p>
 * Seeding: {@link #load(Context, File)} replaces the address book by the contacts of a UTF-8 text
 * file, one per line: {@code Name|numbers|e-mails}, numbers and e-mails separated by ';', each
 * number optionally preceded by its kind ({@code mobile:}, {@code home:}, {@code work:},
 * {@code fax:}, {@code other:}) and followed by {@code *} when preferred, e.g.
 * {@code Jean Dupont|mobile:+33612345678*;home:0145678901|jean@example.com}. The name is the
 * formatted name; its last word is the family name and the rest the given name. Empty lines and
 * lines starting with '#' are skipped; a missing file gives an empty address book.
 */
public class ContactsProvider extends ContentProvider {

	public static final String AUTHORITY = "com.android.contacts";

	private static final String[] KINDS = { "mobile", "home", "work", "fax", "other" };
	private static final int[] KIND_ATTRIBUTES = { Contact.ATTR_MOBILE, Contact.ATTR_HOME, Contact.ATTR_WORK,
			Contact.ATTR_FAX, Contact.ATTR_OTHER };

	/**
	 * Replaces the PIM stand-in's address book (kept in ctx's files folder) by the contacts of a file.
	 */
	public static void load(Context ctx, File contactsFile) {
		new File(new File(ctx.getFilesDir(), "pim"), "contacts.dat").delete();
		if (contactsFile == null || !contactsFile.exists()) {
			return;
		}
		try {
			String listName = PIM.getInstance().listPIMLists(PIM.CONTACT_LIST)[0];
			ContactList list = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE, listName);
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(contactsFile), StandardCharsets.UTF_8));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					if (line.length() > 0 && !line.startsWith("#")) {
						add(list, line);
					}
				}
			} finally {
				in.close();
				list.close();
			}
		} catch (IOException | PIMException e) {
			throw new IllegalStateException("cannot load " + contactsFile + ": " + e, e);
		}
	}

	private static void add(ContactList list, String line) throws PIMException {
		String[] parts = line.split("\\|", -1);
		Contact contact = list.createContact();
		String name = parts[0].trim();
		if (name.length() > 0) {
			contact.addString(Contact.FORMATTED_NAME, Contact.ATTR_NONE, name);
			int size = 0;
			while (list.isSupportedArrayElement(Contact.NAME, size)) {
				size++;
			}
			String[] names = new String[size];
			int space = name.lastIndexOf(' ');
			names[Contact.NAME_FAMILY] = name.substring(space + 1);
			if (space > 0) {
				names[Contact.NAME_GIVEN] = name.substring(0, space).trim();
			}
			contact.addStringArray(Contact.NAME, Contact.ATTR_NONE, names);
		}
		if (parts.length > 1) {
			String[] numbers = parts[1].split(";");
			for (int i = 0; i < numbers.length; i++) {
				String number = numbers[i].trim();
				int attributes = Contact.ATTR_NONE;
				if (number.endsWith("*")) {
					attributes |= Contact.ATTR_PREFERRED;
					number = number.substring(0, number.length() - 1).trim();
				}
				for (int k = 0; k < KINDS.length; k++) {
					if (number.startsWith(KINDS[k] + ":")) {
						attributes |= KIND_ATTRIBUTES[k];
						number = number.substring(KINDS[k].length() + 1).trim();
					}
				}
				if (number.length() > 0) {
					contact.addString(Contact.TEL, attributes, number);
				}
			}
		}
		if (parts.length > 2) {
			String[] mails = parts[2].split(";");
			for (int i = 0; i < mails.length; i++) {
				if (mails[i].trim().length() > 0) {
					contact.addString(Contact.EMAIL, Contact.ATTR_NONE, mails[i].trim());
				}
			}
		}
		contact.commit();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.isEmpty()) {
			return null;
		}
		String table = path.get(0);
		String[] columns;
		List<Object[]> rows = new ArrayList<Object[]>();
		List<Person> people = people();
		if (table.equals("raw_contacts") && path.size() == 1) {
			noSelection(selection);
			columns = (projection != null) ? projection : new String[] { "_id", "contact_id", "display_name" };
			for (Person person : people) {
				rows.add(row(columns, person, person.numbers.isEmpty() ? null : person.numbers.get(0)));
			}
		} else if (table.equals("phone_lookup") && path.size() == 2) {
			noSelection(selection);
			columns = (projection != null) ? projection : new String[] { "_id", "display_name", "number" };
			for (Person person : people) {
				for (String number : person.numbers) {
					if (PhoneNumberUtils.compare(number, path.get(1))) {
						rows.add(row(columns, person, number));
						break;
					}
				}
			}
		} else if (table.equals("phones") && path.size() == 1) {
			String wanted = null;
			if (selection != null) {
				if (!selection.replace(" ", "").equals("number=?") || selectionArgs == null || selectionArgs.length != 1) {
					throw new IllegalArgumentException("unsupported selection: " + selection);
				}
				wanted = selectionArgs[0];
			}
			columns = (projection != null) ? projection : new String[] { "_id", "person", "display_name", "number" };
			for (Person person : people) {
				for (String number : person.numbers) {
					if (wanted == null || wanted.equals(number)) {
						rows.add(row(columns, person, number));
					}
				}
			}
		} else if (table.equals("people") && path.size() == 2) {
			noSelection(selection);
			columns = (projection != null) ? projection : new String[] { "_id", "display_name", "number" };
			for (Person person : people) {
				if (person.id.equals(path.get(1))) {
					rows.add(row(columns, person, person.numbers.isEmpty() ? null : person.numbers.get(0)));
				}
			}
		} else {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(columns, rows.size());
		for (Object[] row : rows) {
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the contacts stand-in is read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the contacts stand-in is read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the contacts stand-in is read-only");
	}

	private static void noSelection(String selection) {
		if (selection != null) {
			throw new IllegalArgumentException("unsupported selection: " + selection);
		}
	}

	private static Object[] row(String[] columns, Person person, String number) {
		Object[] row = new Object[columns.length];
		for (int i = 0; i < columns.length; i++) {
			String column = columns[i];
			if (column.equals("_id") || column.equals("contact_id") || column.equals("person")) {
				try {
					row[i] = Long.valueOf(person.id);
				} catch (NumberFormatException e) {
					row[i] = person.id;
				}
			} else if (column.equals("display_name") || column.equals("display_name_primary")) {
				row[i] = person.name;
			} else if (column.equals("number")) {
				row[i] = number;
			}
		}
		return row;
	}

	/** One contact as the provider shows it. */
	private static final class Person {
		String id;
		String name;
		final List<String> numbers = new ArrayList<String>();
	}

	private static List<Person> people() {
		List<Person> people = new ArrayList<Person>();
		try {
			String[] lists = PIM.getInstance().listPIMLists(PIM.CONTACT_LIST);
			for (int l = 0; l < lists.length; l++) {
				ContactList list = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY, lists[l]);
				try {
					for (Enumeration e = list.items(); e.hasMoreElements();) {
						people.add(person((Contact) e.nextElement()));
					}
				} finally {
					list.close();
				}
			}
		} catch (PIMException e) {
			throw new IllegalStateException("cannot read the address book: " + e, e);
		}
		return people;
	}

	private static Person person(Contact contact) {
		Person person = new Person();
		person.id = contact.getString(Contact.UID, 0);
		for (int i = 0; i < contact.countValues(Contact.TEL); i++) {
			person.numbers.add(contact.getString(Contact.TEL, i));
		}
		if (contact.countValues(Contact.FORMATTED_NAME) > 0) {
			person.name = contact.getString(Contact.FORMATTED_NAME, 0);
		} else if (contact.countValues(Contact.NAME) > 0) {
			String[] names = contact.getStringArray(Contact.NAME, 0);
			String given = names[Contact.NAME_GIVEN];
			String family = names[Contact.NAME_FAMILY];
			person.name = ((given == null ? "" : given) + " " + (family == null ? "" : family)).trim();
		}
		if ((person.name == null || person.name.length() == 0) && !person.numbers.isEmpty()) {
			person.name = person.numbers.get(0);
		}
		return person;
	}
}
