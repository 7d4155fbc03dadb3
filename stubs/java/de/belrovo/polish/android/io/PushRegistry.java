package de.belrovo.polish.android.io;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Stand-in for the missing framework class de.belrovo.polish.android.io.PushRegistry (MIDP
 * javax.microedition.io.PushRegistry). On Android the push itself is the manifest's data-SMS
 * receiver (AndroidSmsIntentReceiver on port 7634), so a registration is only recorded for this
 * process: an "sms://:PORT" connection, once per port.
 */
public final class PushRegistry {

	private static final Hashtable registrations = new Hashtable();

	private PushRegistry() {
	}

	public static void registerConnection(String connection, String midlet, String filter) throws ClassNotFoundException, IOException {
		if (connection == null || midlet == null || filter == null) {
			throw new IllegalArgumentException("missing argument");
		}
		if (!connection.startsWith("sms://:")) {
			throw new ConnectionNotFoundException("unsupported push connection: " + connection);
		}
		try {
			Integer.parseInt(connection.substring("sms://:".length()));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("bad port in " + connection);
		}
		synchronized (registrations) {
			String owner = (String) registrations.get(connection);
			if (owner != null && !owner.equals(midlet)) {
				throw new IOException(connection + " is registered by " + owner);
			}
			registrations.put(connection, midlet);
		}
	}
}
