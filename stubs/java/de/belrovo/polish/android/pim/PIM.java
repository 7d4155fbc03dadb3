package de.belrovo.polish.android.pim;

/**
 * Stand-in for the missing framework class de.belrovo.polish.android.pim.PIM (JSR-75
 * javax.microedition.pim.PIM): opens the phone's address book, a device stand-in kept in the app's
 * files folder (see ContactStore). There is one contact list, "Contacts"; event and to-do lists are
 * not supported.
 */
public class PIM {

	public static final int CONTACT_LIST = 1;
	public static final int READ_ONLY = 1;
	public static final int READ_WRITE = 3;

	private static final PIM instance = new PIM();

	private PIM() {
	}

	public static PIM getInstance() {
		return instance;
	}

	/**
	 * @param pimListType CONTACT_LIST, or the JSR-75 event (2) or to-do (3) list type
	 */
	public String[] listPIMLists(int pimListType) {
		checkType(pimListType);
		return (pimListType == CONTACT_LIST) ? new String[] { ContactStore.LIST_NAME } : new String[0];
	}

	/**
	 * @param mode READ_ONLY, READ_WRITE or the JSR-75 write-only mode (2)
	 */
	public ContactList openPIMList(int pimListType, int mode, String name) throws PIMException {
		checkType(pimListType);
		if (mode < 1 || mode > 3) {
			throw new IllegalArgumentException("bad mode " + mode);
		}
		if (name == null) {
			throw new NullPointerException("no list name");
		}
		if (pimListType != CONTACT_LIST) {
			throw new PIMException("only contact lists are supported", 0);
		}
		if (!ContactStore.LIST_NAME.equals(name)) {
			throw new PIMException("no contact list " + name, 1);
		}
		return new ContactListImpl(name, mode);
	}

	private static void checkType(int pimListType) {
		if (pimListType < 1 || pimListType > 3) {
			throw new IllegalArgumentException("bad list type " + pimListType);
		}
	}
}
