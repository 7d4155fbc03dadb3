package de.belrovo.polish.android.rms;

/**
 * Stand-in for the missing framework class
 * de.belrovo.polish.android.rms.RecordStoreNotFoundException (MIDP): the named record store does
 * not exist.
 */
public class RecordStoreNotFoundException extends RecordStoreException {

	public RecordStoreNotFoundException(String message) {
		super(message);
	}
}
