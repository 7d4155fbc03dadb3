package de.belrovo.polish.android.io;

import java.io.IOException;

/**
 * Stand-in for the missing framework interface de.belrovo.polish.android.io.Connection (MIDP
 * javax.microedition.io.Connection): what Connector.open returns, cast by the callers to
 * HttpConnection, FileConnection or MessageConnection.
 */
public interface Connection {

	void close() throws IOException;
}
