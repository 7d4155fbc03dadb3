package de.belrovo.polish.android.io;

import java.io.IOException;

/**
 * Stand-in for the missing framework class de.belrovo.polish.android.io.ConnectionNotFoundException
 * (MIDP): the target of a connection cannot be reached, or its scheme is not supported.
 */
public class ConnectionNotFoundException extends IOException {

	public ConnectionNotFoundException(String message) {
		super(message);
	}
}
