/*
 * Unchecked exception that ByteBuffer.put(byte[]) throws when the source exceeds remaining space.
 */
package com.jalmeza.midp.toolkit.j2se.io;

public class BufferOverFlowException extends RuntimeException  {

	public BufferOverFlowException() {
		
	}

	public BufferOverFlowException(String msg) {
		super(msg);
	}
}
