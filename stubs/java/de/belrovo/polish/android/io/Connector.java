package de.belrovo.polish.android.io;

import de.belrovo.polish.android.messaging.SmsConnection;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the missing framework class de.belrovo.polish.android.io.Connector (MIDP
 * javax.microedition.io.Connector). Schemes: http:// and https:// (an HttpConnection over
 * HttpURLConnection), file:// (a FileConnection over java.io files) and sms:// (a
 * MessageConnection over Android's SmsManager, see SmsConnection). Others give a
 * ConnectionNotFoundException.
 */
public final class Connector {

	public static final int READ = 1;
	public static final int WRITE = 2;
	public static final int READ_WRITE = 3;

	private Connector() {
	}

	public static Connection open(String url) throws IOException {
		return open(url, READ_WRITE);
	}

	public static Connection open(String url, int mode) throws IOException {
		if (url == null) {
			throw new IllegalArgumentException("no URL");
		}
		if (mode != READ && mode != WRITE && mode != READ_WRITE) {
			throw new IllegalArgumentException("bad mode " + mode);
		}
		String lower = url.toLowerCase(java.util.Locale.ROOT);
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			return new UrlHttpConnection(url);
		}
		if (lower.startsWith("file://")) {
			return new LocalFileConnection(url, mode);
		}
		if (lower.startsWith("sms://")) {
			return new SmsConnection(url);
		}
		throw new ConnectionNotFoundException("unsupported URL: " + url);
	}

	public static InputStream openInputStream(String url) throws IOException {
		Connection connection = open(url, READ);
		if (connection instanceof LocalFileConnection) {
			return ((LocalFileConnection) connection).openInputStream();
		}
		if (connection instanceof HttpConnection) {
			return ((HttpConnection) connection).openInputStream();
		}
		connection.close();
		throw new IllegalArgumentException("no input stream for " + url);
	}
}
