/*
 * Wraps one HttpURLConnection with caching off, turns a refused or unresolvable host into
 * ConnectionNotFoundException, and switches on output before a POST or an output stream.
 */
package de.belrovo.polish.android.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Part of the stand-in for the missing framework class de.belrovo.polish.android.io.Connector: the
 * HttpConnection it returns for http:// and https:// URLs, over java.net.HttpURLConnection. A host
 * that cannot be resolved or refuses the connection gives a ConnectionNotFoundException.
 */
class UrlHttpConnection implements HttpConnection {

	private final HttpURLConnection connection;

	UrlHttpConnection(String url) throws IOException {
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setUseCaches(false);
	}

	public void setRequestMethod(String method) throws IOException {
		connection.setRequestMethod(method);
		if (POST.equals(method)) {
			connection.setDoOutput(true);
		}
	}

	public void setRequestProperty(String key, String value) throws IOException {
		connection.setRequestProperty(key, value);
	}

	public OutputStream openOutputStream() throws IOException {
		connection.setDoOutput(true);
		try {
			return connection.getOutputStream();
		} catch (ConnectException | UnknownHostException e) {
			throw new ConnectionNotFoundException(e.toString());
		}
	}

	public int getResponseCode() throws IOException {
		try {
			return connection.getResponseCode();
		} catch (ConnectException | UnknownHostException e) {
			throw new ConnectionNotFoundException(e.toString());
		}
	}

	public InputStream openInputStream() throws IOException {
		try {
			return connection.getInputStream();
		} catch (ConnectException | UnknownHostException e) {
			throw new ConnectionNotFoundException(e.toString());
		}
	}

	public void close() throws IOException {
		connection.disconnect();
	}
}
