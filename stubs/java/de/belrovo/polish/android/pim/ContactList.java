package de.belrovo.polish.android.pim;

import java.util.Enumeration;

/**
 * Stand-in for the missing framework interface de.belrovo.polish.android.pim.ContactList (JSR-75
 * javax.microedition.pim.ContactList, with the PIMList members it uses): an open contact list of
 * the phone's address book (see PIM).
 */
public interface ContactList {

	String getName();

	/** @return a new contact of this list, stored by its commit() */
	Contact createContact();

	/** @return the committed contacts, in the order they were first stored */
	Enumeration items() throws PIMException;

	/**
	 * @return the contacts that hold every value of matching: a string matches a value that contains
	 *         it (ignoring case), other values must be equal
	 */
	Enumeration items(Contact matching) throws PIMException;

	String[] getCategories() throws PIMException;

	boolean isCategory(String category) throws PIMException;

	void addCategory(String category) throws PIMException;

	boolean isSupportedField(int field);

	boolean isSupportedAttribute(int field, int attribute);

	boolean isSupportedArrayElement(int stringArrayField, int arrayElement);

	int getFieldDataType(int field);

	String getFieldLabel(int field);

	void close() throws PIMException;
}
