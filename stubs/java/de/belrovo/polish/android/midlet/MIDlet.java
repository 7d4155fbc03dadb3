package de.belrovo.polish.android.midlet;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import de.belrovo.polish.android.io.ConnectionNotFoundException;

/**
 * Stand-in for the missing framework class de.belrovo.polish.android.midlet.MIDlet: the base of
 * the application's MIDlet. MidletBridge, the Activity that hosts it, creates it and calls
 * startApp, pauseApp and destroyApp as the Activity starts, pauses and finishes.
 */
public abstract class MIDlet {
	/** Set once notifyDestroyed or destroyApp has ended this MIDlet. */
	boolean destroyed;

	public MIDlet() {
	}

	protected abstract void startApp();

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional);

	/**
	 * The Activity hosting this MIDlet.
	 */
	public MidletBridge _getMidletBridge() {
		return MidletBridge.instance;
	}

	/**
	 * Ends the MIDlet: every activity of the application finishes, the bridge included, and destroyApp is not called again.
	 */
	public final void notifyDestroyed() {
		destroyed = true;
		MidletBridge.finishAll();
	}

	/**
	 * The application property of that name: the value of the meta-data of that name on the
	 * bridge's manifest entry, or null.
	 */
	public String getAppProperty(String key) {
		MidletBridge bridge = MidletBridge.instance;
		return (bridge == null) ? null : bridge.getMetaDataValue(key);
	}

	/**
	 * Opens the URL with an ACTION_VIEW intent. The MIDlet need not exit first, so this returns
	 * false.
	 */
	public boolean platformRequest(String url) throws ConnectionNotFoundException {
		MidletBridge bridge = MidletBridge.instance;
		if (bridge == null) {
			throw new ConnectionNotFoundException("No activity to open " + url);
		}
		try {
			bridge.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			throw new ConnectionNotFoundException("No application opens " + url);
		}
		return false;
	}
}
