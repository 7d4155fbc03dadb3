package com.jalmeza.midp.pleexmedia.communication.sms;

/**
 * Signals that a SMS tried to be sent is too long
 * 
 */
public class SMSTooLongException extends Exception {

	public SMSTooLongException() {
		// do nothing
	}

	/**
	 * @param message
	 */
	public SMSTooLongException(String message) {
		super(message);
	}
}
