package de.belrovo.polish.android.pim;

/**
 * Stand-in for the missing framework class de.belrovo.polish.android.pim.PIMException (JSR-75
 * javax.microedition.pim.PIMException). Reasons are JSR-75's: 0 feature not supported, 1 general
 * error, 2 list closed, 3 list not accessible.
 */
public class PIMException extends Exception {

	private final int reason;

	public PIMException(String message, int reason) {
		super(message);
		this.reason = reason;
	}

	public int getReason() {
		return reason;
	}
}
