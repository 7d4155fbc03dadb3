/*
 * Checked exception reporting a malformed buffer or a failed signature check.
 */
package com.jalmeza.midp.toolkit.crypto;

public class SignatureVerificationException extends Exception {

	public SignatureVerificationException() {
	}

	public SignatureVerificationException(String message) {
		super(message);
	}
}
