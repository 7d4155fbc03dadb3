/*
 * A checked exception carrying an optional message and no state of its own.
 */
package com.jalmeza.midp.toolkit.wan;

public class HeaderAttributeNotFoundException extends Exception {

	public HeaderAttributeNotFoundException() {
		super();
	}

	public HeaderAttributeNotFoundException(String msg) {
		super(msg);
	}
	
}
