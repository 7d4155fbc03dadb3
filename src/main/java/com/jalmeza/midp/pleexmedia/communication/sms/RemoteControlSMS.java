/*
 * Decodes a remote-control SMS: the signature is checked and the message extracted, then the
 * content length and the version digit are validated.
 */
package com.jalmeza.midp.pleexmedia.communication.sms;

import com.jalmeza.midp.pleexmedia.crypto.CryptoHelper;
import com.jalmeza.midp.toolkit.crypto.SignatureVerificationException;

/**
 * Remote Control Incoming SMS
 * 
 */
public class RemoteControlSMS extends PleexSMSMT {
	
	private static final byte MY_VERSION = 0;
	
	/**
	 * RemoteControlSMS constructor
	 */
	public RemoteControlSMS() {
		// Do nothing
	}
	
	@Override
	protected void parse(String smsBody) throws MalformedSMSException, SignatureVerificationException, UnsupportedSMSVersionException {
		String messageContent;
		try {
			messageContent = CryptoHelper.verifyPleexCenterHexEncodedSignatureAndExtractMessage(smsBody);
		} catch (IllegalArgumentException notHex) {
			throw new MalformedSMSException(notHex.getMessage());
		}
		
		// Only a verified message of exactly three characters is accepted.
		if (messageContent.length() != 3) {
			throw new MalformedSMSException(BODY_TOO_SHORT);
		}
		
		// The version is the raw body's second character, read as a decimal digit; anything above
		// MY_VERSION, which is zero, is rejected.
		byte version = (byte) Integer.parseInt(smsBody.substring(1,2));
		if ( version > MY_VERSION ) {
			throw new UnsupportedSMSVersionException();
		}
	}
}
