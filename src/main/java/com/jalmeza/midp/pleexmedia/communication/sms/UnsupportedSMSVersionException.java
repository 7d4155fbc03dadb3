/*
 * Checked exception thrown when a received SMS declares a format version newer than this code
 * handles.
 */
package com.jalmeza.midp.pleexmedia.communication.sms;

/**
 * UnsupportedSMSVersionException
 * 
 */
public class UnsupportedSMSVersionException extends Exception {
	
	/**
	 * Constructor
	 */
	public UnsupportedSMSVersionException() {
		// Do nothing
	}
	
	/**
	 * @param message
	 */
	public UnsupportedSMSVersionException(String message) {
		super(message);
	}
}
