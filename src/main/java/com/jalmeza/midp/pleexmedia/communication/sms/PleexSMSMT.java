package com.jalmeza.midp.pleexmedia.communication.sms;

import com.jalmeza.midp.toolkit.crypto.SignatureVerificationException;

/**
 * Superclass for the incoming/received SMS. MT: Mobile Terminated Subclasses
 * must decode and verify the SMS type.
 * 
 * 
 */
public abstract class PleexSMSMT extends PleexSMS {
	
	protected static String BODY_TOO_SHORT = "Message truncated";
	
	/**
	 * Takes an incoming SMS as a string and returns an object.
	 * 
	 * @param smsBody
	 * @return the decoded SMS
	 * @throws MalformedSMSException
	 *             if it is malformed because it is null, too short or of the
	 *             wrong type (first character).
	 * @throws SignatureVerificationException
	 *             if the signature cannot be verified
	 */
	public static PleexSMSMT decodeSMS(String smsBody) throws MalformedSMSException, SignatureVerificationException, UnsupportedSMSVersionException {
		
		if (smsBody == null || smsBody.length() < 2) {
			throw new MalformedSMSException();
		}
		
		byte type = (byte)(smsBody.charAt(0) & 0xFF);
		PleexSMSMT pleexSMS;
		
		switch ( type ) {
			case SMS_REMOTE_CONTROL:
				pleexSMS = new RemoteControlSMS();
				break;
			default:
				throw new MalformedSMSException("Unknown Incoming SMS type " + type);
		}
		
		pleexSMS.parse(smsBody);
		return pleexSMS;
	}
	
	/**
	 * Verify the SMS signature and parse the body of the message
	 * 
	 * @param smsBody
	 * @throws MalformedSMSException
	 * @throws SignatureVerificationException
	 */
	protected abstract void parse (String smsBody) throws MalformedSMSException, SignatureVerificationException, UnsupportedSMSVersionException;
	
}
