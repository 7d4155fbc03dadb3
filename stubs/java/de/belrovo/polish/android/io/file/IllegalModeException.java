package de.belrovo.polish.android.io.file;

/**
 * Stand-in for the missing framework class de.belrovo.polish.android.io.file.IllegalModeException
 * (JSR-75): a FileConnection method was called that its access mode does not allow.
 */
public class IllegalModeException extends RuntimeException {

	public IllegalModeException(String message) {
		super(message);
	}
}
