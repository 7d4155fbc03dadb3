/*
 * Carries the HTTP status code of a failed POST; HttpThread.run builds one whenever the code is
 * not HTTP_OK.
 */
package com.jalmeza.midp.toolkit.wan;

public class HttpThreadException extends Exception {

	public int httpResponseCode = 0;

	HttpThreadException(int aHttpResponseCode) {
		httpResponseCode = aHttpResponseCode;
	}
	
	HttpThreadException(String message, int aHttpResponseCode) {
		super(message + " " + Integer.toString(aHttpResponseCode));
		httpResponseCode = aHttpResponseCode;
	}
}
