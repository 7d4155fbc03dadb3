package com.jalmeza.midp.pleexmedia.communication.sms;

/**
 * Interface of an object to be sent as a SMS
 * 
 * 
 */
public interface PleexSMSMO {
	/**
	 * Returns the string to be send as the SMS
	 * 
	 * @return textual SMS content
	 * @throws SMSTooLongException
	 *             if the SMS is too long.
	 */
	public String getTextContent() throws SMSTooLongException, MalformedSMSException;
}
