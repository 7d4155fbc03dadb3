package de.belrovo.polish.android.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the missing framework interface de.belrovo.polish.android.io.HttpConnection (MIDP
 * javax.microedition.io.HttpConnection): an http:// connection from Connector.open.
 */
public interface HttpConnection extends Connection {

	int HTTP_OK = 200;
	String POST = "POST";

	void setRequestMethod(String method) throws IOException;

	void setRequestProperty(String key, String value) throws IOException;

	OutputStream openOutputStream() throws IOException;

	int getResponseCode() throws IOException;

	InputStream openInputStream() throws IOException;
}
