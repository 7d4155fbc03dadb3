/*
 * Keeps one static handler, replaced on each registration; handleError forwards codes to it, or
 * drops them when none is set.
 */
package com.jalmeza.midp.toolkit.errorhandler;

public final class ErrorManager {

	private static ErrorHandler registeredHandler;
	
	public final static void registerErrorHandler (ErrorHandler handler) {
		registeredHandler = handler;
	}
	
	public final static void handleError (short ErrorId) {
		if (registeredHandler != null)
			registeredHandler.handleError(ErrorId);
	}
}
