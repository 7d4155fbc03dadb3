package com.jalmeza.midp.pleexmedia.communication.sms;

import com.jalmeza.midp.pleexmedia.data.ProfilesData;

/**
 * Represents the invitation SMS to be sent to the contacts
 * 
 * 
 */
public class InvitationSMS extends PleexSMS implements PleexSMSMO {
	
	private String content;
	
	/**
	 * Constructor
	 * 
	 * @param content
	 */
	public InvitationSMS(String content) {

		this.content = content + ProfilesData.getProfilesData().getPleexId();
	}

	@Override
	public String getTextContent() throws SMSTooLongException {
		return content;
	}
}
