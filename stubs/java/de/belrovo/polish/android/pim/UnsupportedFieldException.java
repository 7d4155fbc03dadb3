package de.belrovo.polish.android.pim;

/**
 * Stand-in for the missing framework class de.belrovo.polish.android.pim.UnsupportedFieldException
 * (JSR-75): the contact list has no such field.
 */
public class UnsupportedFieldException extends RuntimeException {

	public UnsupportedFieldException(String message) {
		super(message);
	}
}
