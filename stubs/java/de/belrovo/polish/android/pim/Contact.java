package de.belrovo.polish.android.pim;

/**
 * Stand-in for the missing framework interface de.belrovo.polish.android.pim.Contact (JSR-75
 * javax.microedition.pim.Contact, with the PIMItem members it uses): one entry of a ContactList.
 * Field ids, attribute bits and data types have their JSR-75 values, as they travel to the server.
 * Changes are kept only after commit().
 */
public interface Contact {

	/** data types */
	int BINARY = 0;
	int BOOLEAN = 1;
	int DATE = 2;
	int INT = 3;
	int STRING = 4;
	int STRING_ARRAY = 5;

	/** attributes (bits) */
	int ATTR_NONE = 0;
	int ATTR_FAX = 4;
	int ATTR_HOME = 8;
	int ATTR_MOBILE = 16;
	int ATTR_OTHER = 32;
	int ATTR_PREFERRED = 128;
	int ATTR_WORK = 512;

	/** fields */
	int ADDR = 100;
	int EMAIL = 103;
	int FORMATTED_ADDR = 104;
	int FORMATTED_NAME = 105;
	int NAME = 106;
	int REVISION = 114;
	int TEL = 115;
	int UID = 117;

	/** elements of NAME */
	int NAME_FAMILY = 0;
	int NAME_GIVEN = 1;

	int[] getFields();

	int countValues(int field);

	int getAttributes(int field, int index);

	/** @return the index of the value marked ATTR_PREFERRED, -1 if none is */
	int getPreferredIndex(int field);

	String getString(int field, int index);

	String[] getStringArray(int field, int index);

	byte[] getBinary(int field, int index);

	long getDate(int field, int index);

	int getInt(int field, int index);

	boolean getBoolean(int field, int index);

	void addString(int field, int attributes, String value);

	void addStringArray(int field, int attributes, String[] value);

	void addBinary(int field, int attributes, byte[] value, int offset, int length);

	void addDate(int field, int attributes, long value);

	void addInt(int field, int attributes, int value);

	void addBoolean(int field, int attributes, boolean value);

	void removeValue(int field, int index);

	String[] getCategories();

	void addToCategory(String category) throws PIMException;

	void commit() throws PIMException;
}
