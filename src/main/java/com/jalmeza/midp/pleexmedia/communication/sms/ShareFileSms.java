package com.jalmeza.midp.pleexmedia.communication.sms;

/**
 * SMS carrying a given text content
 * 
 * 
 */
public class ShareFileSms extends PleexSMS implements PleexSMSMO {
	private String content;
	
	/**
	 * ShareFileSms constructor
	 * 
	 * @param content
	 */
	public ShareFileSms(String content) {
		this.content = content;
	}
	
	@Override
	public String getTextContent() throws SMSTooLongException, MalformedSMSException {
		return content;
	}

}
