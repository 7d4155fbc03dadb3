/*
 * Sends the user's Pleexos data to the server and handles the reply, optionally without any
 * user-visible messages. Pleexos writes the request body itself. A zero responseErrorCode marks
 * the backup as completed and may show a success message. A nonzero code or a transport failure
 * only shows an error when notifications are enabled.
 */
package com.jalmeza.midp.pleexmedia.communication.wanmessage;

import com.jalmeza.midp.mmc.R;
import com.jalmeza.midp.pleexmedia.data.Pleexos;
import com.jalmeza.midp.pleexmedia.data.ProfilesData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PleexosWanMessage extends WanMessageSender {

	/**
	 * Evaluated once per instance, so this message keeps the Pleexos object that ProfilesData held
	 * when it was constructed.
	 */
	private Pleexos pleexos = ProfilesData.getProfilesData().getPleexos();
	private boolean showNotification;
	
	/**
	 * Constructor for Pleexos related messages
	 * @param displayNotification if true, error and success messages are displayed, this behavior is enabled by default
	 */
	public PleexosWanMessage(boolean displayNotification) {
		super("ploul", "Your Pleexos are being sent...", "Pleexos transmission has failed",  "Your Pleexos have been sent.", "Pleexos transmitted");
		this.showNotification = displayNotification;
	}
	
	/**
	 * Default constructor
	 */
	public PleexosWanMessage() {
		this(true);
	}

	public void writeRequest(OutputStream os) throws IOException {
		this.pleexos.writePleexosMessage(os);
	}

	
	public void requestFailed(Throwable e){
		// backup failed
		if (this.showNotification) {
			super.requestFailed(e); // displays error message
		}
	}

	public void responseReceived(InputStream in) throws IOException {
		// Runs first; responseErrorCode is only read after it returns.
		super.responseReceived(in);
		if (this.responseErrorCode != 0) {
			if (this.showNotification) {
				super.displayServerErrorMessage();
			}

		} else {
			// Called whether or not notifications are shown, so silent sends still record the
			// completed backup.
			this.pleexos.pleexosBackUPCompleted();
			if (this.showNotification) {
				// Replaces the success text given to the constructor with the localized string.
				successMessage = context.getString(R.string.pleexosWanMessage_pleexosSuccess_msg);
				super.displaySuccessMessage();
			}
		}
	}
}
