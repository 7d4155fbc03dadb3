/*
 * Turns numeric error codes into on-screen warnings. handleError passes six of the 21 codes on and
 * ignores every other code. getMessage gives each of those six a text, and drawAlert shows that
 * text in a newly built alert in confirm-box mode.
 */
package com.jalmeza.midp.pleexmedia;

import com.jalmeza.midp.toolkit.errorhandler.ErrorHandler;

import de.belrovo.polish.ui.Displayable;

/**
 * The codes run from 0 to 20 and each value is used once. They must stay distinct because they
 * serve as switch labels.
 */
public class ErrorDisplay implements ErrorHandler {
	public static final short failedToOpenConnectionServiceNotSupportedExceptionCode= 0;
	public static final short closeChatIOExceptionCode= 18;
	public static final short failedToCloseConnectionIOExceptionCode= 2;
	public static final short failedToOpenConnectionIOExceptionCode= 3;
	public static final short failedToOpenConnectionThrowableCode= 4;
	public static final short connectionTerminatedIOExceptionCode= 5;
	public static final short getServiceConnectionIOExceptionCode= 6;
	public static final short connectionCloseIOExceptionCode= 7;
	public static final short discoveryThreadJoinFailedCode= 8;
	public static final short waitInterruptedExceptionCode= 9;
	public static final short receiveIOExceptionCode= 10;
	public static final short rmsFullCode= 11;
	public static final short openChatServiceConnectionIOExceptionCode= 12;
	public static final short openChatServiceNotSupportedExceptionCode= 13;
	public static final short serverInitializationFailedExceptionCode=1;
	public static final short messageReceivedCloseChatIOExceptionCode= 14;
	public static final short sendChatRequestMessageIOExceptionCode= 15;
	public static final short sendMessageChatMessageIOExceptionCode= 16;
	public static final short sendMessageCloseChatIOExceptionCode= 17;
	public static final short openChatThrowableCode= 19;
	public static final short fileBrowseErrorCode = 20;
	/**
	 * Builds a new AlertForm on each call, since getForm never keeps ALERT_FORM. It sets an empty
	 * title and an empty yes text along with the warning icon.
	 */
	protected void drawAlert(String message) {
		PleexMediaTools pleexMediaTools = PleexMediaTools.getPleexMediaTools();
		Displayable displayable = pleexMediaTools.displayManager.getForm(DisplayManager.ALERT_FORM);
		((AlertForm)displayable).setAlertTitle("");
		((AlertForm)displayable).setAlertText(message);
		((AlertForm)displayable).setIconType(AlertForm.ICON_WARNING);
		((AlertForm)displayable).setYesText("");
		((AlertForm)displayable).drawConfirmBox();
		pleexMediaTools.getDisplay().setCurrent(displayable);
	}
	
	public void handleError(final short errorCode) { 
		 switch (errorCode) {
		case rmsFullCode:
		case openChatServiceConnectionIOExceptionCode:
		case openChatServiceNotSupportedExceptionCode:
		case sendChatRequestMessageIOExceptionCode:
		case openChatThrowableCode:
		case fileBrowseErrorCode:
			String message = getMessage(errorCode);
			// getMessage returns null for codes it has no text for. Each of the six codes above
			// has a text, so this check only matters if a case is added there without a message.
			if(message!=null){
				drawAlert(message);
			}
			break;
		}
	}
	
	private String getMessage(short code) {

		String message=null;
		switch (code){
		
		case openChatServiceConnectionIOExceptionCode:
		case openChatServiceNotSupportedExceptionCode:
		case sendChatRequestMessageIOExceptionCode:
		case openChatThrowableCode:
			// The four connection-related codes share this one message.
			message="Connection has failed.\n" 
				+"Please try again in a few minutes.";
			
			break;
		case fileBrowseErrorCode:
			message = "Impossible to access the files...";
            break;
        case rmsFullCode:
        	message = "Insufficient storage space.";
        	break;
		}
		return message;
	}
}
