/*
 * Unchecked exception that ByteBuffer throws in place of an IOException from its inherited read or
 * seek.
 */
package com.jalmeza.midp.toolkit.j2se.io;

public class BufferUnderFlowException extends RuntimeException  {

	public BufferUnderFlowException() {
		
	}

	public BufferUnderFlowException(String msg) {
		super(msg);
	}
}
