package com.jalmeza.midp.pleexmedia.pim;

/**
 * Immutable pair of counts; values are stored as given, with no check for negatives.
 */
public class AddressBookExportReport
{
	final int addressBookExportCount, contactsExportCount;

	/**
	 * Initializes a new AddressBookExportReport object
	 * 
	 * @param addressBookExportCount the number of exported address books
	 * @param personExportCount the number of exported contacts
	 */
	public AddressBookExportReport(int addressBookExportCount, int personExportCount)
	{
		this.addressBookExportCount = addressBookExportCount;
		// The person count passed to the constructor is what getExportedContactsCount returns.
		this.contactsExportCount 	= personExportCount;
	}
	
	/**
	 * Returns exported address book count summary
	 * @return exported Address Book count
	 */
	public int getExportedAddressBookCount()
	{
		return addressBookExportCount;
	}
	
	/**
	 * Returns exported contacts count summary
	 * @return exported contacts count
	 */
	public int getExportedContactsCount()
	{
		return contactsExportCount;
	}
}
