/*
 * Asks the server for the configuration state of one social network and moves the user to the
 * screen that follows from the reply. setSn must be called before sendMessage, because
 * writeRequest and responseReceived both read the network. writeRequest sends only the network id.
 * responseReceived scans the reply for SVC elements, keeping the url attribute as a ticket and the
 * sub attribute as the subscription state. The sub value and the network's login type then choose
 * between the wall detail request, the files menu or browse form, the login form, or an alert for
 * WAP or web setup.
 */
package com.jalmeza.midp.pleexmedia.communication.wanmessage;

import com.jalmeza.midp.mmc.R;
import com.jalmeza.midp.pleexmedia.AlertForm;
import com.jalmeza.midp.pleexmedia.BrowseForm;
import com.jalmeza.midp.pleexmedia.DisplayManager;
import com.jalmeza.midp.pleexmedia.PleexMediaTools;
import com.jalmeza.midp.pleexmedia.SocialNetworkLoginForm;
import com.jalmeza.midp.pleexmedia.data.SocialNetwork;
import com.jalmeza.midp.toolkit.utils.EncodingUtils;

import de.belrovo.polish.ui.Displayable;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SocialNetworkConfigurationWanMessage extends WanMessageSender {
	
	// ***************************************************
	// Private attributes:
	// ***************************************************
	
	//The SocialNetwork.
	private SocialNetwork sn;
	final  String encoding = EncodingUtils.getEncoding();
	/**
	 * Holds the url attribute of the last SVC element; it is handed only to the WAP alert form.
	 */
	private String ticket = null;
	/**
	 * True when configuring in order to post on the wall rather than share files; it selects the
	 * follow-up screen and the alert text.
	 */
	private boolean booleanWall = false;
	/**
	 * Passed through to the WAP alert form; SocialNetWorkPush sets it when an upload got an
	 * unsubscribed reply.
	 */
	private boolean restartFilesTransfer = false;
		
	public SocialNetworkConfigurationWanMessage() {
		super("mwop","Please wait...",null,null,null);	
	}
	


	@Override
	public void writeRequest(OutputStream os) throws IOException {
		
		//Writing the request for the MWOP
		final byte[] MWOP_TAG_BEGIN = "<MWOP v=\"1\">".getBytes(this.encoding);
		final byte[] MWOP_TAG_END = "</MWOP>".getBytes(this.encoding);
		final byte[] SVC_BEGIN = "<SVC id=\"".getBytes(this.encoding);
		final byte[] SVC_END = "</SVC>".getBytes(this.encoding);
		final byte[] END_TAG = "\">".getBytes(this.encoding);
		
		os.write(MWOP_TAG_BEGIN);
		os.write(SVC_BEGIN);
		os.write(Integer.toString(sn.getId()).getBytes());
		os.write(END_TAG);
		os.write(SVC_END);	
		os.write(MWOP_TAG_END);
	}
	

	@Override
	public void requestFailed(Throwable reason) {
		
		super.requestFailed(reason);
	}
	
	@Override
	public void responseReceived(InputStream is) throws IOException {
		super.responseReceived(is);
		super.displaySuccessMessage();

		int eventType;
		String name;
		String sub = null;
		name = this.sn.getName();
		
		// When several SVC elements occur, the url and sub of the last one are kept.
		while (true) {
			eventType = this.parser.next();
			// End of the document
			if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
				
			// Start tag
			if (eventType == XmlPullParser.START_TAG) {
				String tagName = parser.getName();
			
				if (tagName!=null && tagName.equals("SVC")) {
					ticket = parser.getAttributeValue("url");
					sub = parser.getAttributeValue("sub");
				}
			}
				
		}

			// sub picks the branch: "true" means the network is already configured. Otherwise a
			// network with a login type goes to the login form before "wap" or "web" are checked,
			// and any other value shows no new screen.
			if ("true".equals(sub)){	
				//The configuration was already done.
				this.sn.setHasCredentials(true);	
				
				if(booleanWall){
					// In wall mode the wall contents are fetched next, and an IOException from
					// that request is ignored.
					WallDetailWanMessage msg = new WallDetailWanMessage(this.sn);
					
					try {
						msg.sendMessage();
					} catch (IOException e) {
					}
				}
				else{
					// Without wall mode the user goes on to pick files, from the gallery menu when
					// it is supported, or else from a browse form bound to this network.
					if (PleexMediaTools.gallerySupport) {
						Displayable gallery = pmt.displayManager.getForm(DisplayManager.FILES_MENU);
						pmt.getDisplay().setCurrent(gallery);						
					}
					else{
						BrowseForm bf = (BrowseForm)pmt.displayManager.getForm(DisplayManager.BROWSE_FORM);
						bf.setSocialNetworkMenu(true);
						bf.setSocialNetwork(sn);
						bf.draw();
				        pmt.getDisplay().setCurrent(bf);
					}
				}
			}
		
			else if(this.sn.getLoginType()){
				//The configuration needs credentials and we display the SocialNetworkLoginForm.
				SocialNetworkLoginForm form = (SocialNetworkLoginForm)pmt.displayManager.getForm(DisplayManager.SOCIAL_NETWORK_LOGIN);
				// The form is given the network before draw so it can lay out that network's login
				// parameters.
				form.setSn(this.sn);
				form.draw();
				pmt.getDisplay().setCurrent(form);
			}
			else if ("wap".equals(sub)){
		    	// Unlike the web branch, this creates its own AlertForm and passes it the ticket
		    	// and the restart flag.
		    	AlertForm successUpload = new AlertForm();
		    	successUpload.setQuitApplication(false);
		    	successUpload.setAlertTitle(context.getString(R.string.socialNetworkConfigurationWanMessage_configuration));
		    	// The share text is formatted with the network name, while the wall text takes no
		    	// argument.
		    	if(!booleanWall){
		    		successUpload.setAlertText(context.getString(R.string.socialNetworkConfigurationWanMessage_share,name));
		    	}
		    	else{
		    		successUpload.setAlertText(context.getString(R.string.socialNetworkConfigurationWanMessage_wall));
		    	}
		    	successUpload.setSnImg(this.sn.getImg());
		    	successUpload.setSnName(this.sn.getName());
		    	successUpload.setIconType(AlertForm.ICON_SOCIAL_NETWORK);
		    	successUpload.setNoText(context.getString(R.string.msg_return));
		    	successUpload.setDisplayReturnButton(false);
		    	successUpload.draw();
		    	successUpload.setTicket(this.ticket);
		    	successUpload.link(false);
		    	successUpload.setRestartFilesTransfer(restartFilesTransfer);		    	
		        pmt.getDisplay().setCurrent(successUpload);
			}
			else if("web".equals(sub)){
				//We display an alert about the web configuration.
				AlertForm f = (AlertForm)pmt.displayManager.getForm(DisplayManager.ALERT_FORM);
		    	f.setAlertTitle(context.getString(R.string.socialNetworkConfigurationWanMessage_configuration));
		    	if(this.booleanWall){
		    		f.setAlertText(context.getString(R.string.socialNetworkConfigurationWanMessage_wall));
		    	}
		    	else{
		    		f.setAlertText(context.getString(R.string.socialNetworkConfigurationWanMessage_share,name));
		    	}
		    	f.createOKCommand();
		    	f.setSnImg(this.sn.getImg());
		    	f.setSnName(this.sn.getName());
		    	f.setIconType(AlertForm.ICON_SOCIAL_NETWORK);
		    	f.draw();
		        pmt.getDisplay().setCurrent(f);
			}
			
	}
	
	// **************************************************
	// Public methods
	// **************************************************
	
	public void setBooleanWall(boolean booleanWall){
		this.booleanWall = booleanWall;
	}
	
	public void setSn(SocialNetwork sn){
		this.sn = sn;
	}
	public void setRestartFilesTransfer(boolean restartFilesTransfer) {
		this.restartFilesTransfer = restartFilesTransfer;
	}
	
}
