/*
 * Answers phone-number lookups through the legacy Contacts provider, for the API levels that
 * Os.getInstance maps to this class.
 */
package com.jalmeza.midp.pleexmedia.os.android;

import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;

public class Os15 extends Os
{
	protected Os15()
	{
	}

	@Override
	@SuppressWarnings("deprecation")
	public Cursor lookupContactByPhone(Context context, String msisdn)
	{
		// Matches the number column exactly against msisdn as a bound argument and returns only
		// display names, unsorted.
		return context.getContentResolver().query(
				Contacts.Phones.CONTENT_URI,
				new String[]{Contacts.PeopleColumns.DISPLAY_NAME},
				Contacts.PhonesColumns.NUMBER + "=?",
				new String[]{msisdn},
				null
				);
	}
}
