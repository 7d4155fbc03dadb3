/*
 * Picks one contact-lookup implementation per process from the device API level and hands it out
 * as a shared singleton; callers get it from getInstance and then call lookupContactByPhone, which
 * each subclass answers with a cursor of display names.
 */
package com.jalmeza.midp.pleexmedia.os.android;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;

public abstract class Os
{
protected static final String LOG_TAG = "com.jalmeza.pleexmedia.os.android.OS";


	// Returns the OS abstraction layer for the running system version, loaded by class name at runtime.
	private static Os mInstance = null;

	protected Os()
	{
	}

	public synchronized static Os getInstance() throws IllegalAccessException, InstantiationException, ClassNotFoundException
	{
		if(mInstance == null) {
			String className = "com.jalmeza.midp.pleexmedia.os.android.";
			// The SDK level picks the class: for example 3 (Cupcake) or 4 (Donut) yields Os15,
			// while 7 falls to default and yields Os21; levels 1 and 2 are rejected.
			switch(Integer.parseInt(Build.VERSION.SDK)) {
				case Build.VERSION_CODES.BASE:
                case Build.VERSION_CODES.BASE_1_1:
                 	// unsupported Android Version
                	throw new ClassNotFoundException("Incompatible android system version " + Build.VERSION.SDK);
                case Build.VERSION_CODES.CUPCAKE:
                case Build.VERSION_CODES.DONUT:
                	className += "Os15";
                	break;
                default:
                	// Any later version uses the API 2.1 implementation
                	className += "Os21";
            }

			try {
				mInstance = (Os)Class.forName(className).newInstance();
			}
			catch(Exception e) {
				// Any reflection failure is rethrown as InstantiationException, which leaves
				// mInstance null so a later call tries again.
				throw new InstantiationException(e.toString());
        	}
		} 

		return mInstance;
	}

	public abstract Cursor lookupContactByPhone(Context context, String msisdn);
	 
}
