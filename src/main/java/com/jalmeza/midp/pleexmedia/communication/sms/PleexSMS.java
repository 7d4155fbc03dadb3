package com.jalmeza.midp.pleexmedia.communication.sms;

import com.jalmeza.midp.toolkit.utils.ByteUtils;

/**
 * Superclass for the SMS we send and receive
 * 
 * 
 */
public abstract class PleexSMS {
	protected final static byte SMS_REMOTE_CONTROL = (byte)'{';
	
	/**
	 * Converts an array of bytes to a hexadecimal representation in a string.
	 * The first three bytes are converted to their character value because they
	 * are supposed to be in the ASCII range.
	 * 
	 * @param array
	 * @return hexadecimal representation of the byte array.
	 */
	protected final String toHexString (byte array[]) {
		StringBuffer buffer = new StringBuffer(array.length*2-3);
		buffer.append((char)(array[0] & 0xFF));
		buffer.append((char)(array[1] & 0xFF));
		buffer.append((char)(array[2] & 0xFF));
		for ( int i = 3; i < array.length; i++ ) {
			int b = array[i] & 0xFF;
			if ( b < 0x10 ) {
				buffer.append('0');
			}
			buffer.append(Integer.toHexString(b));
		}
		return buffer.toString();
	}
	
	/**
	 * Returns the bytes array of an ASCII string
	 * 
	 * @param asciiString
	 * @return an array of bytes.
	 * @throws MalformedSMSException if the array cannot be constructed.
	 */
	protected final byte[] asciiToBytes( String asciiString ) throws MalformedSMSException {
		try {
			return ByteUtils.asciiToBytes(asciiString, 1);
		} catch ( IllegalArgumentException il ) {
			throw new MalformedSMSException(il.getMessage());
		}
	}
	
}
