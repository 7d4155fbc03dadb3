/*
 * Callback that receives a short error code forwarded by the error manager.
 */
package com.jalmeza.midp.toolkit.errorhandler;

public interface ErrorHandler {
	public void handleError(short ErrorId);
}
