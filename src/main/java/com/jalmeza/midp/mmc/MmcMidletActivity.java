/*
 * Subclasses MidletBridge and only adds a debug log entry when an instance is constructed.
 */
package com.jalmeza.midp.mmc;

import android.util.Log;

import de.belrovo.polish.android.midlet.MidletBridge;

public class MmcMidletActivity extends MidletBridge {
	private static final String LOG_TAG = "com.jalmeza.midp.pleexmedia.MmcMidletActivity";
	public MmcMidletActivity() {
		Log.d(LOG_TAG, "Constructor");
	}
}
