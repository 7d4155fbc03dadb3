/*
 * Uploads completed file transfers to the social network each one is tagged with, sending one
 * request per file. initialize walks the transfers and reloads the network profile whenever the
 * network id changes. For each file it sets the progress and success texts, calls sendOnly, and
 * blocks on this object's monitor until responseReceived or requestFailed calls notifyAll.
 * writeRequest writes the file id and network id, plus the stored login parameters for networks
 * with a login type. A failure or non-zero server code sets error, which ends the loop and
 * suppresses the final success message; an unsubscribed reply starts a configuration exchange or
 * shows an alert instead.
 */
package com.jalmeza.midp.pleexmedia.communication.wanmessage;

import com.jalmeza.midp.mmc.R;
import com.jalmeza.midp.pleexmedia.AlertForm;
import com.jalmeza.midp.pleexmedia.DisplayManager;
import com.jalmeza.midp.pleexmedia.data.ProfilesData;
import com.jalmeza.midp.pleexmedia.data.SocialNetwork;
import com.jalmeza.midp.toolkit.utils.EncodingUtils;
import com.jalmeza.midp.toolkit.wan.FileTransfer;

import de.belrovo.polish.ui.Displayable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class SocialNetWorkPush extends WanMessageSender {
	
	// ***************************************************
	// Private attributes:
	// ***************************************************
	
	private SocialNetwork currentSN;
	/**
	 * Name of the file being uploaded, used in the per-file success text.
	 */
	private String currentFileName;
	/**
	 * Set by requestFailed or by any non-zero response code, and read by initialize after each
	 * wait; nothing here resets it, so one failure ends this instance's run of uploads.
	 */
	private boolean error = false;
	/**
	 * File id of the transfer being uploaded, written into the fid attribute by writeRequest.
	 */
	private int fid;
	final  String encoding = EncodingUtils.getEncoding();
	/**
	 * Response code meaning the network rejected the stored credentials.
	 */
	private static final int BAD_LOGIN = 2;
	/**
	 * Response code meaning the user is not subscribed; it clears hasCredentials and leads to
	 * reconfiguration.
	 */
	private static final byte UNSUBSCRIBED = 1;
	
	
	// ***************************************************
	// Public methods:
	// ***************************************************
	
	public SocialNetWorkPush() {
		super("snop","","Upload failed","","Upload successful");	
		
		this.nextFormId = DisplayManager.SOCIAL_NETWORK_MENU;
	}
	
	/**
	 * Returns false when no completed transfer carried a network id, so nothing was sent;
	 * otherwise returns true, even if an upload failed.
	 */
	public boolean initialize(Vector files) {
		
		boolean displaySuccess = false;
		
		for(int i=0; i< files.size(); i++){
			FileTransfer currentFile= (FileTransfer)files.elementAt(i);
			
			//We treat the file if it is ready.
				if(currentFile.getState() == FileTransfer.COMPLETE){
					
					//We recover the original information about the file.
					currentFileName = currentFile.getFileName();
					fid = currentFile.getFileId();
					// A value of -1 marks a transfer not linked to a social network, and such
					// files are skipped.
					int snId = currentFile.getSnId();
					
					//We check whether the file belongs to a SN.
					if(snId != -1){
						
						//We recover all the information about the SN of the file.
						if(currentSN == null){
							// The profile is looked up only for the first tagged file or when the
							// id differs from the previous file's, so consecutive files for the
							// same network reuse it.
							currentSN = ProfilesData.getProfilesData().getSocialNetwork(snId);
						}
						else if(currentSN.getId() != snId) {
							currentSN= ProfilesData.getProfilesData().getSocialNetwork(snId);
						}
						
						String name = currentSN.getName();
						// The texts are rebuilt for each file so the progress shown names the
						// current network.
						processingMessage=context.getString(R.string.socialNetWorkPushWanMessage_filesULProcess)+name;
						successMessage=context.getString(R.string.socialNetWorkPushWanMessage_filesULSuccess)+name;
						displaySuccess = true;
						
						// Holding the monitor across sendOnly and wait means a callback on another
						// thread cannot deliver its notifyAll before this thread is waiting.
						synchronized (this) {
							super.sendOnly();
							
							try {
								// Blocks until responseReceived or requestFailed notifies; an
								// interrupt is swallowed and the loop moves on to the next file.
								this.wait();
								
								if(error){
									// Leaves the for loop, so files after a failed upload are not
									// sent.
									break;
								}
								
							} catch (InterruptedException e) {
							}
			
						}
					}
				}
		}
			
		if(!displaySuccess){
			return false;
		}
		else{
			// The overall success message appears only when no upload failed, because failures
			// have already shown their own message.
			if (!this.error){		
				this.displaySuccessMessage();
			}
			
			return true;
		}
	}
	
	// ***************************************************
	// Internal methods overwritten:
	// ***************************************************
	
	@Override
	public void writeRequest(OutputStream os) throws IOException {
		
		// Writing the request for the file upload:
		final byte[] SNREQ_BEGIN = "<SNFP v=\"1\"><F fid=\"".getBytes(this.encoding);
		final byte[] SNREQ2 = "\" snid=\"".getBytes(this.encoding);
		final byte[] SNREQ3 = "\">".getBytes(this.encoding);
		final byte[] SNREQ4 = "\"/>".getBytes(this.encoding);
		final byte[] SNREQ_LOGIN0= "<LO>".getBytes(this.encoding);
		final byte[] SNREQ_LOGIN1= "<P id=\"".getBytes(this.encoding);
		final byte[] SNREQ_LOGIN2= "\" v=\"".getBytes(this.encoding);
		final byte[] SNREQ_LOGIN3= "\"/>".getBytes(this.encoding);
		final byte[] SNREQ_LOGIN4= "</LO>".getBytes(this.encoding);
		final byte[] SNREQ_LOGIN5= "</F>".getBytes(this.encoding);
		final byte[] SNREQ_END = "</SNFP>".getBytes(this.encoding);
		
		// Example for fid 7 on network 3 without a login type: <SNFP v="1"><F fid="7"
		// snid="3"/></SNFP>.
		os.write(SNREQ_BEGIN);
		os.write(Integer.toString(this.fid).getBytes());
		os.write(SNREQ2);
		os.write(Integer.toString(this.currentSN.getId()).getBytes());
		// With a login type the F element is left open, so an LO block of P id/value pairs can
		// follow before </F>.
		if (currentSN.getLoginType()){
			os.write(SNREQ3);
			
			Vector paramIds = currentSN.getLoginParamIds();
			
			if (currentSN.hasLoginParams()){
				String[] paramsValues = currentSN.getLoginParamValues();
				os.write(SNREQ_LOGIN0);
		
				// Ids and values are paired by index, so getLoginParamValues must hold at least as
				// many entries as getLoginParamIds.
				for (int i=0; i < paramIds.size(); i++){	
					os.write(SNREQ_LOGIN1);					
					String id = (String)paramIds.elementAt(i);
					os.write(id.getBytes(encoding));					
					os.write(SNREQ_LOGIN2);
					String value = paramsValues[i];
					os.write(value.getBytes(encoding));	
					os.write(SNREQ_LOGIN3);		
				}
				os.write(SNREQ_LOGIN4);
			}
			os.write(SNREQ_LOGIN5);
		}
		else {
			os.write(SNREQ4);
		}
		os.write(SNREQ_END);		

	}
	

	@Override
	public void requestFailed(Throwable reason) {
		
		// The flag is set before notifying so initialize sees it as soon as it wakes.
		this.error = true;
		
		this.displayServerErrorMessage();
		
		synchronized (this) {
			notifyAll();
		}
		
	}
	
	@Override
	public void responseReceived(InputStream is) throws IOException {
		super.responseReceived(is);
				
		// Code 0 is success; for a network with a login type, a success shows the stored
		// credentials work, so they are marked present.
		if(responseErrorCode == 0) {
			if (currentSN.getLoginType()){
				currentSN.setHasCredentials(true);	
			}
			//The upload was successful.
			updateMessage(context.getString(R.string.socialNetWorkPushWanMessage_fileULSuccess, currentFileName));
		}
		else {
			// When lockFromServer is true no specific message is shown here, but error is still
			// set below.
			if(!lockFromServer()){
				if(responseErrorCode == BAD_LOGIN){
					//The login was bad.
					String param = currentSN.getName();
					serverErrorResponseMsg =  context.getString(R.string.socialNetWorkPushWanMessage_incorrectCredentials, param);
					this.displayServerErrorMessage();
				}
				else if(this.responseErrorCode == UNSUBSCRIBED){
					currentSN.setHasCredentials(false);
					// On the WAP login platform the configuration exchange starts at once, with
					// wall mode off and file transfers flagged to restart; other platforms only
					// get an alert about configuring the network.
					if(currentSN.getLoginPlatform() == SocialNetwork.wapLogin){
						SocialNetworkConfigurationWanMessage snw = new SocialNetworkConfigurationWanMessage();
						snw.setSn(currentSN);
						snw.setBooleanWall(false);
						snw.setRestartFilesTransfer(true);
						try {
							// The IOException is only printed, and error stays set either way.
							snw.sendMessage();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					else{
				    	Displayable displayable = pmt.displayManager.getForm(DisplayManager.ALERT_FORM);
				    	AlertForm f = (AlertForm)displayable;
				    	f.setAlertTitle(context.getString(R.string.socialNetWorkPushWanMessage_configuration));
				    	f.setAlertText(context.getString(R.string.socialNetWorkPushWanMessage_wall));
				    	f.createOKCommand();
				    	f.setSnImg(currentSN.getImg());
				    	f.setSnName(currentSN.getName());
				    	f.setIconType(AlertForm.ICON_SOCIAL_NETWORK);
				    	f.draw();
				        pmt.getDisplay().setCurrent(f);
					}
					
				}
				
				else{
					 this.displayServerErrorMessage();
				}
			}
			// Any non-zero code counts as a failure and stops the upload loop in initialize.
			error = true;
		}
		
		// Wakes initialize on every path, whether the upload succeeded or failed.
		synchronized (this) {
		 notifyAll();
		}
		
	}
	
}
