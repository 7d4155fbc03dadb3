/*
 * Checked exception thrown when an SMS body cannot be built into bytes or decoded.
 */
package com.jalmeza.midp.pleexmedia.communication.sms;

/**
 * MalFormedSMSException
 * 
 * 
 */
public class MalformedSMSException extends Exception {
	/**
	 * 
	 */
	public MalformedSMSException() {
		// do nothing
	}

	/**
	 * @param message
	 */
	public MalformedSMSException(String message) {
		super(message);
	}
}
