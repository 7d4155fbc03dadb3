package com.jalmeza.midp.pleexmedia;

import com.jalmeza.midp.pleexmedia.communication.sms.InvitationSMS;
import com.jalmeza.midp.pleexmedia.communication.sms.MalformedSMSException;
import com.jalmeza.midp.pleexmedia.communication.sms.PleexSMSMO;
import com.jalmeza.midp.pleexmedia.communication.sms.SMSTooLongException;
import com.jalmeza.midp.pleexmedia.communication.sms.ShareFileSms;
import com.jalmeza.midp.pleexmedia.data.Pleexos;

import de.belrovo.polish.android.io.Connector;
import de.belrovo.polish.android.messaging.MessageConnection;
import de.belrovo.polish.android.messaging.TextMessage;
import de.belrovo.polish.ui.Displayable;

import java.io.IOException;
import java.util.Vector;

/**
 * <p>
 * <b>Description </b> : SMSSend is called by any class which needs to send a SMS to somebody In fact, a MessageConnection is done to create and connect the
 * platform to send a sms
 * 
 * </p>
 */
public class SMSSend implements LongOperation {
	
	/** Used to show the form to let the user know that it is currently send sms  */
	private Displayable displayable;

	/** The phone numbers to send SMS to **/
	private Vector phones;
	
	/** Information about the sms to send **/
	private PleexSMSMO smsToSend;
	
	/** Force the new page to be the home form **/
	private boolean forceHomePage = false;
	/** SMS refused **/
	private boolean sendRefused = false;
	/** SMS failed, be default this is false **/
	private boolean sendFailed = false;
	/** Force the new page to be specified screen form. No action if forceHomePage is true **/
	private byte returnForm = -1;
	
	public SMSSend(boolean redirectToHomePage) {
		forceHomePage = redirectToHomePage;
	}
	
	/** Force the new page to be specified screen form id. No actio if forceHomePage is true **/
	public void setReturnForm(byte returnForm) {
		this.returnForm = returnForm;
	}
	
	/**
	 * Method sending a specific message to a specific phone number
	 * 
	 * @param recipientPhoneNumber
	 *            - Phone number of the recipient
	 * 
	 *            - return true if sent, false otherwise
	 */
	private boolean sendSMS(String recipientPhoneNumber, boolean noAd) throws SMSTooLongException {
		
		// Keep the boolean to know whether : SMS have been sent, or failure has occurred or send is refused
		boolean smsSent = false;

		// Remove over chars from the phone number
		recipientPhoneNumber = PleexMediaTools.phoneCleaner(recipientPhoneNumber);

		//Try to send the SMS
		String addr = "sms://" + recipientPhoneNumber;
		MessageConnection sender = null;
		try {
			sender = (MessageConnection) Connector.open(addr);

			// 1- sending textMessage
			TextMessage txtMessage = (TextMessage) sender.newMessage(MessageConnection.TEXT_MESSAGE);


			/** There is no ad **/
			txtMessage.setPayloadText(this.smsToSend.getTextContent());


			try {
				/** Send message **/
				sender.send(txtMessage);
				// Set only after send() returns. Any exception leaves it false.
				smsSent = true;
			} catch (SecurityException e2) {
				// the sending has been refused
				sendRefused = true;
			} catch (IOException | IllegalArgumentException| NullPointerException e3) {
				// IOException => if there is a problem to send the sms
				// IllegalArgumentException => if the message is an integer or an overflow is detected
				// NullPointerException => the message is null
				sendFailed = true;
			}catch (Throwable e4) {
				// any other failure
				sendFailed = true;
			}	
		} catch (IOException e) {
			sendFailed = true;
		} catch (MalformedSMSException e) {
			sendFailed = true;
		} finally {
			// Close errors are ignored so they cannot change the result of the send.
			if (sender != null) {
				try {
					sender.close();
				} catch (IOException e) {
				}
			}
		}
		return smsSent;
	}

	/* (non-Javadoc)
	 * @see com.jalmeza.midp.pleexmedia.LongOperation#process(int)
	 */
	public void process(int operationId) throws LongOperationException {

		if (smsToSend != null) {
			String operationTitle = null;
			String operationText = null;
			
			/** Context */
			PleexMediaTools pleexMediaTools = PleexMediaTools.getPleexMediaTools();
			Pleexos pleexos = pleexMediaTools.getProfilesData().getPleexos();


			try {
				// A null or empty phone list returns without showing any screen.
				if (phones == null)
					return;

				if (phones.size() == 0)
					return;


				int pointsWon = 0;
				String contactPhoneNumber;
				
				/** Credit management */

				int smsSent = 0;
				for (int i = 0; i < phones.size(); i++) {
					// Get the friend phone number
					contactPhoneNumber = (String) phones.elementAt(i);

					if (smsToSend instanceof InvitationSMS) {
						// Send the message to contactPhoneNumber
						if (sendSMS(contactPhoneNumber, false)) {
							// Points are added only when inviteFriend() accepts the invitation. A
							// sent SMS alone earns nothing.
							if (pleexos.inviteFriend()) {
								pointsWon += Pleexos.getInviteFriendsPoints();
							}
							smsSent++;
						}
					}

					if (smsToSend instanceof ShareFileSms) {
						// Send the sms
						if (sendSMS(contactPhoneNumber, false)) {
							smsSent++;
						}
					}

				}

				if (smsSent > 0) {
					StringBuffer bufAlert = null;

					// With forceHomePage set, no success text is set, so only an error produces an
					// alert.
					if (!forceHomePage) {
						if (smsToSend instanceof InvitationSMS) {
							operationText = "Your invitation has been sent.";
							operationTitle = "Invitation sent";
						} else if (smsToSend instanceof ShareFileSms) {
							bufAlert = new StringBuffer("Your contacts will see your files when they connect on mediaportal.example.");
							operationTitle = "Text sent";

							operationText = bufAlert.toString();
						}

					}
					// Save the data to RMS

					PleexMediaTools.getPleexMediaTools().closeRMS();

				}

			} catch (SMSTooLongException e) {
				sendFailed = true;
			}


			// A refusal takes precedence over a failure, and either one replaces the success
			// message.
			if (sendRefused == true) {
				operationTitle = "Transmission refused";
				operationText = "You have refused Text transmission\nIt has thus not been sent.";
			} else {
				if (sendFailed == true) {
					operationTitle = "Transmission failure";
					operationText = "Text transmission failure\nTry again.";
				}
			}
			
			// Draw choice
			if (operationTitle != null) {

				// Form 22 is cast to AlertForm.
				displayable = pleexMediaTools.getDisplayManager().getForm(DisplayManager.ALERT_FORM);
				((AlertForm) displayable).setAlertTitle(operationTitle);
				((AlertForm) displayable).setAlertText(operationText);
				
				if (sendRefused || sendFailed) {
					((AlertForm) displayable).setIconType(AlertForm.ICON_WARNING);
				}
	
				
				// forceHomePage wins over returnForm, with or without the alert.
				if (forceHomePage) {
					((AlertForm) displayable).setNextForm(DisplayManager.MAIN_FORM);
				} else if (returnForm != -1) {
					((AlertForm) displayable).setNextForm(returnForm);
				}
	
				((AlertForm) displayable).draw();
			} else if (forceHomePage) {
				displayable = pleexMediaTools.getDisplayManager().getForm(DisplayManager.MAIN_FORM);
			} else if (returnForm != -1) {
				displayable = pleexMediaTools.getDisplayManager().getForm(returnForm);
			}
			
			if (displayable != null && displayable instanceof Stackable) {
				((Stackable) displayable).userActionNotification(null);
			}

		}
	}

	/** Specify the phone numbers to send SMS to  **/
	protected void setPhoneNumbers(Vector phones) {
		this.phones = phones;
	}

	/** Specify the SMS that should be sent  **/
	protected void setSMS(PleexSMSMO smsToSend) {
		this.smsToSend = smsToSend;
	}

	/* (non-Javadoc)
	 * @see com.jalmeza.midp.pleexmedia.LongOperation#getErrorForm()
	 */
	public Displayable getErrorForm() {
		// Null until process() has chosen a screen.
		return displayable;
	}

	/* (non-Javadoc)
	 * @see com.jalmeza.midp.pleexmedia.LongOperation#getNextForm(byte)
	 */
	public Displayable getNextForm(byte fromScreenForm) {
		return displayable;
	}
}
