/*
 * Sends the user's contact information under the "acul" service and handles the reply for three
 * cases: account creation, activation of an account on this device, and changes to an existing
 * account. writeRequest copies the login flag into the stored user info, then writes it.
 * responseReceived maps server error codes to dialogs on the ActivationForm or to error texts,
 * rolling the user info back for some codes. On success for a user without a pleex id, it reads
 * the P, S and POS tags of the XML reply and stores the id, secret, derived phone id and pleexos
 * count before saving the profiles. setActiv must be called before any reply or failure arrives,
 * since those paths use the form directly.
 */
package com.jalmeza.midp.pleexmedia.communication.wanmessage;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.jalmeza.midp.mmc.R;
import com.jalmeza.midp.pleexmedia.ActivationForm;
import com.jalmeza.midp.pleexmedia.DisplayManager;
import com.jalmeza.midp.pleexmedia.MainForm;
import com.jalmeza.midp.pleexmedia.PleexMedia;
import com.jalmeza.midp.pleexmedia.data.PleexUserInfo;
import com.jalmeza.midp.pleexmedia.data.Pleexos;
import com.jalmeza.midp.pleexmedia.data.ProfilesData;
import com.jalmeza.midp.toolkit.wan.PleexData;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Pleex registration message
 */
public class ContactUpdateWanMessage extends WanMessageSender {
	/**
	 * Marks a password change. It selects the alert-dialog success path and is cleared after a
	 * successful reply.
	 */
	private boolean passwordMessage = false;
  
	// Receive error code from the server
	private static final int WRONG_PASSWORD_ERROR = 2;
	private static final int INCORRECT_PHONE_NUMBER_FORMAT=3;
	private static final int PHONE_NUMBER_ALREADY_USED=4;
	private static final int CONTACT_NO_EXIST = 5;

	private ActivationForm activ;
	/**
	 * Selects the login path: it is copied into the user info on each write and, on success, sends
	 * the user to the main form.
	 */
	private boolean loginMode=false;
	
	private static final String LOG_TAG="com.jalmeza.midp.pleexmedia.ContactUpdateWanMessage";
	
	public ContactUpdateWanMessage() {
		super("acul", "Updating your information...", "Updating failure", "The information has finished being updated.",
				"Updating finished");
		
	}	
	
	/**
	 * Constructor
	 * 
	 * @param processingMessage
	 * @param failedTitle
	 * @param registerMessage
	 * @param successTitle
	 */
	public ContactUpdateWanMessage(String processingMessage, String failedTitle,
			String registerMessage,String successTitle) {
		super("acul",processingMessage,failedTitle,registerMessage,successTitle);
	}
	
	@Override
	public void writeRequest(OutputStream os) throws IOException {
		Log.d(LOG_TAG, "writing request..." + serviceName);

		PleexUserInfo userInfo = ProfilesData.getProfilesData().getUserInfo(); 
		// The flag is set on every write, so the user info never keeps the mode of an earlier
		// message.
		if(this.loginMode ){
			userInfo.setLoginMode(true);
		}else{
			userInfo.setLoginMode(false);
		}
		userInfo.writeContactInfoMessage(os);

		Log.d(LOG_TAG, "Request sent for:" + serviceName);
	}
	
	@Override
	public void requestFailed(final Throwable ex) {
		// Requires setActiv to have been called; the failure is shown only as a dialog on that
		// form.
		this.activ.showRequestFailedDialog();
		Log.d(LOG_TAG, "Request failed for:" + serviceName+"/" +ex);
	}	
		
	@Override
	public void responseReceived(InputStream is) throws IOException {
		super.responseReceived(is);
		Log.d(LOG_TAG, "responseReceived:" + serviceName);
		

		// When lockFromServer returns true, nothing below runs.
		if(!lockFromServer()){
			if (responseErrorCode != 0) {
				Log.i("ContactUpdate", "resp != ok/" + responseErrorCode);
				PleexUserInfo userInfo = ProfilesData.getProfilesData().getUserInfo();
				// Code 2 shows a dialog on the form and skips the generic error message.
				if(responseErrorCode==WRONG_PASSWORD_ERROR){
					Log.i("ContactUpdate", "Displaying Alert");
					this.activ.showWrongPasswordDialog();
					Log.i("ContactUpdate", "Alert displayed");
				}
				else
				{
					// Codes 3 and 4 set a specific error text and roll the user info back. Code 5
					// shows its own dialog and rolls back too. Any other code keeps the default
					// error text.
					if(responseErrorCode==INCORRECT_PHONE_NUMBER_FORMAT){
						this.serverErrorResponseMsg=context.getString(R.string.contactUpdateWanMessage_phoneNumberIncorrect);
						userInfo.Rollback();
					}else if(responseErrorCode==PHONE_NUMBER_ALREADY_USED){
						this.serverErrorResponseMsg=context.getString(R.string.contactUpdateWanMessage_phoneNumberExists);
						userInfo.Rollback();
					}else if(responseErrorCode == CONTACT_NO_EXIST){
						Log.i("ContactUpdate", "Account non existant");
						this.activ.showUnexistantAccountDialog();
						userInfo.Rollback();
						
					}
					
					// Every error code except 2 ends here, including code 5 after its dialog.
					displayServerErrorMessage();
				}
			} else {
				
				PleexUserInfo userInfo = ProfilesData.getProfilesData().getUserInfo();
				Pleexos pleexos = ProfilesData.getProfilesData().getPleexos();
											 
				userInfo.setContactUpdateSent(true);	
				
				// Parsing runs only for a user with no pleex id yet (-1) and not for a password
				// message. Otherwise the reply is treated as an update of an existing account.
				if ( userInfo.getPleexId() == -1 && !passwordMessage) {
						
					// response contains pleexid and secret, parse it
					int parseEvent = 0;
					int pleexId = -1;
					int numberOfPleexos = 0;
					String userSecret = "";
					
					// parseEvent starts at 0, which is XmlPullParser.START_DOCUMENT, so the first
					// pass only advances the parser. Each START_TAG named P, S or POS is followed
					// by one next() to reach its text.
					while (parseEvent != XmlPullParser.END_DOCUMENT) {
						switch (parseEvent) {
							case XmlPullParser.START_TAG:
								String tag = parser.getName();
								
								if (tag != null) {
									if (tag.equals("P")) {
										parser.next(); // get the text stored in this tag
										try {
											// A non-numeric value is ignored and pleexId stays -1;
											// POS likewise leaves the count at 0.
											pleexId = Integer.parseInt(parser.getText());
										} catch (NumberFormatException ex) {}
									}
									
									if (tag.equals("S")) {
										parser.next();
										userSecret = parser.getText();
									}				 
									
									if ( tag.equals("POS") ) { // Total number of Pleexos of the user
										parser.next();
										try {
											numberOfPleexos = Integer.parseInt(parser.getText());
										} catch (NumberFormatException ex) {}
									}
								}
								break;
						}
						parseEvent = parser.next();
					}
					Log.d(LOG_TAG, "Pleexid=" + pleexId);
					
					String strPleexos=Integer.toString(numberOfPleexos);
					
					if(!loginMode){
						// New Account      
						this.successMessage=context.getString(R.string.contactUpdateWanMessage_accountCreated_msg,strPleexos);
					}else{
						// Account activation on a new device -- only pleexos
						this.successMessage=context.getString(R.string.contactUpdateWanMessage_activated);
					}
					
						// The phone id is derived from the new pleex id. The id and secret are
						// also set on PleexData before the profiles are saved.
						userInfo.setPleexId(pleexId);
						userInfo.setUserSecret(userSecret);
						userInfo.setPhoneId(this.pmt.generatePhoneId(pleexId));
			 
						pleexos.restoreTotalPleexos(numberOfPleexos);
						
						PleexData.setPleexId(pleexId);
						PleexData.setSecret(userSecret);
						
						ProfilesData.getProfilesData().save();
					
					// Both modes of the form are cleared once the account data is stored.
					this.activ.setRegistrationMode(false);
					this.activ.setLoginMode( false);
					
					Log.d(LOG_TAG, "processing done loginMode="+this.loginMode);
					if(!loginMode){

						displaySuccessMessage();

					}else{
						Log.d(LOG_TAG, "Done login in, moving to main form");
						
						// In login mode no success message is shown: the main form is started
						// through the midlet bridge's context and the activation form is finished.
						Intent intent=new Intent();
						intent.setClass(PleexMedia.midletInstance._getMidletBridge().getBaseContext(), MainForm.class);
						PleexMedia.midletInstance._getMidletBridge().startActivity(intent);
						this.activ.finish();
					}
					
					
				} else {
					// Change password / phone number changing for an existing account
					
					if(this.passwordMessage){
						// The password-by-mail question was a dialog of the form, now closed: the
						// success text goes on the form, as this message has no screen of its own.
						activ.runOnUiThread(new Runnable() {
							public void run() {
								new AlertDialog.Builder(activ).setTitle(successTitle).setMessage(successMessage)
										.setPositiveButton(R.string.msg_ok, null).show();
							}
						});
					}else{
						// Without a password message, the success message leads on to the tools
						// form.
						this.nextFormId=DisplayManager.TOOLS_FORM;
					}
					displaySuccessMessage();
					// Cleared after each success, so a later reply on this object counts as a
					// password change only if the flag is set again.
					this.passwordMessage = false;
					ProfilesData.getProfilesData().save();
				}
				
			}
		}
	}


	/**
	 * @param passwordMessage the passwordMessage to set
	 */
	public void setPasswordMessage(boolean passwordMessage) {
		this.passwordMessage = passwordMessage;
	}
	
	
	public void setLoginMode(boolean login){
		
		this.loginMode=login;
		Log.d(LOG_TAG, "setLoginMode:"+loginMode);
	}

	/**
	 * @return the activ
	 */
	public ActivationForm getActiv() {
		return activ;
	}

	/**
	 * @param activ the activ to set
	 */
	public void setActiv(ActivationForm activ) {
		this.activ = activ;
	}
	
}
