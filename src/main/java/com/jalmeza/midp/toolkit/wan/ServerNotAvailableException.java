/*
 * Signals a response header code of 500; HttpThread hands it to requestFailed.
 */
package com.jalmeza.midp.toolkit.wan;

import java.io.IOException;

public class ServerNotAvailableException extends IOException {

	public ServerNotAvailableException() {
		super();
	}
	
	public ServerNotAvailableException(String msg) {
		super(msg);
	}
}
