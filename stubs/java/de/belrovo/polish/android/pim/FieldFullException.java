package de.belrovo.polish.android.pim;

/**
 * Stand-in for the missing framework class de.belrovo.polish.android.pim.FieldFullException
 * (JSR-75): a value was added to a field that holds as many values as it can.
 */
public class FieldFullException extends RuntimeException {

	public FieldFullException(String message) {
		super(message);
	}
}
