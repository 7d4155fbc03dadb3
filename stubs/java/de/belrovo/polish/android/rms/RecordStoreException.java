package de.belrovo.polish.android.rms;

/**
 * Stand-in for the missing framework class de.belrovo.polish.android.rms.RecordStoreException
 * (MIDP javax.microedition.rms.RecordStoreException): a record store operation failed.
 */
public class RecordStoreException extends Exception {

	public RecordStoreException() {
		super();
	}

	public RecordStoreException(String message) {
		super(message);
	}
}
