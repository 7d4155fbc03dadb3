/*
 * Answers phone-number lookups through the ContactsContract PhoneLookup filter, used by
 * Os.getInstance for API levels above Donut.
 */
package com.jalmeza.midp.pleexmedia.os.android;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class Os21 extends Os
{
	protected Os21()	
	{
	}

	@Override
	public Cursor lookupContactByPhone(Context context, String msisdn)
	{
		// The number is URI-encoded and appended as a path segment, so the provider does the
		// matching and no selection is passed to query.
		Uri lookupUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI, 
				Uri.encode(msisdn)
				);
	
		return context.getContentResolver().query(
				lookupUri,
				new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME},
				null,
				null,
				null
				);
	}
}
