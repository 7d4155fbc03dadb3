package com.jalmeza.midp.pleexmedia;

import android.content.Context;

import com.jalmeza.midp.mmc.R;

import de.belrovo.polish.android.io.ConnectionNotFoundException;
import de.belrovo.polish.android.lcdui.Font;
import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Choice;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Display;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Form;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.ListItem;
import de.belrovo.polish.ui.Style;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;

import java.io.IOException;

/**
 * A message screen built as a form. drawAlert shows text with a return command, and drawConfirmBox
 * shows yes/no choices. After any command it either pops itself or moves on to a configured next
 * form.
 */
public class AlertForm extends CustomForm implements CommandListener, ItemCommandListener {
	
	private static final String EMPTY = "";
	public static final byte ICON_INFO = 0;
	public static final byte ICON_WARNING = 1;
	public static final byte ICON_QUESTION = 2;
	public static final byte ICON_SOCIAL_NETWORK = 3;
	public static final Style defaultStyle;
	private String text ;
	private String title;
	private Command yesCommand;
	private Command noCommand;
	private Command returnCommand = PleexMediaTools.createReturnCommand();
	private String yesText = EMPTY;
	private String noText = EMPTY;
	private boolean yesPressed = false;
	/**
	 * -1 means no next form id is set; processCommand then falls back to nextForm, or to a plain
	 * pop when that is null too.
	 */
	private byte nextFormId = -1;
	private Form nextForm = null;
	private boolean setCurrentForm = true;
	private byte iconType = ICON_INFO;
	private PleexMediaTools pleexMediaTools;
	private boolean displayReturnButton = true;
	private Image snImg=null;
	private String snName;
	private Command go=null;
	private String ticket="http://mediaportal.example";
	// used to know if this form is used to display the alert about a 
	// quit operation, if true => call quit at appropriate time (after 
	// user has pressed ok button)
	private boolean quitApplication = false;
	private boolean restartFilesTransfer=false;
	private Image ok;
	private Image back;
	
	protected Display display;
	
	private boolean confirmBox;
	
	public AlertForm() {
		super(EMPTY, StyleSheet.messageboxstyleStyle);
		UiAccess.setSubtitle(this, EMPTY, StyleSheet.subtitleStyle);
	}
	
	public AlertForm(Style style) {
		super(null, style);
	}
	
	/**
	 * When true, the go command quits the application after its platform request.
	 */
	public void setQuitApplication(boolean quitApplication) {
		this.quitApplication = quitApplication;
	}
	
	public void setNextForm(byte id) {
		nextFormId = id;
	}
	
	public void setNextForm(Form nextForm) {
		this.nextForm = nextForm;
	}
	
	public void setCurrentForm(boolean set) {
		setCurrentForm = set;
	}
	
	public void setIconType(byte type) {
		iconType = type;
	}
	
	
	
	/**
	 * Removes every command added by an earlier draw before rebuilding, so redrawing the same
	 * instance leaves no duplicate commands. It also clears yesPressed.
	 */
	public void drawAlert(boolean displaySubTitle) {
		if(returnCommand != null)
			removeCommand(returnCommand);
		if(yesCommand != null)
			removeCommand(yesCommand);
		if(noCommand != null)
			removeCommand(noCommand);
		yesPressed = false;
		deleteAll();
		// draw or drawConfirmBox must run before any command is handled, since processCommand
		// relies on this field.
		pleexMediaTools = PleexMediaTools.getPleexMediaTools();
		if(displaySubTitle)
			UiAccess.setSubtitle(this, title, StyleSheet.subtitleStyle);
		else
			setTitle(title, StyleSheet.alerttitleStyle);
		
		// The icon type only picks the text style. Only the social network type adds an item,
		// built from snName and snImg, above the text.
		switch (iconType){
		case ICON_INFO: append (text, StyleSheet.screens5Style); break;
		case ICON_WARNING: append (text, StyleSheet.screenalert2Style); break;
		case ICON_QUESTION: append (text, StyleSheet.screenalert1Style); break;
		case ICON_SOCIAL_NETWORK:{
			
			IconCustomItem iconItem= new IconCustomItem(null,this.snName,this.snImg,StyleSheet.myiconitemStyle);
			append (iconItem);
			append (text, StyleSheet.screens5Style);
		}break;
		default: append (text, StyleSheet.screens3Style); break;
		}
		// The return command is added even when the return button is hidden, so the soft key still
		// dismisses the alert.
		addCommand(returnCommand);
		if (displayReturnButton)
			addReturnButton ();
		
		setCommandListener(this);
		// Marks a plain alert; drawConfirmBox sets this to true.
		confirmBox=false;
	}
	
	public void draw(){
		drawAlert(true);
	}
	
	/**
	 * Call before drawing: it replaces the default return command, and addButton binds the
	 * replacement to the button.
	 */
	public void createOKCommand(){
		returnCommand = new Command("OK",Command.OK,1);
	}
	
	/**
	 * Rebuilds the form as a yes/no box. yesText and noText must be set before this call, since
	 * the commands are created from them here.
	 */
	public void drawConfirmBox() {
		deleteAll();
		pleexMediaTools = PleexMediaTools.getPleexMediaTools();
		if(returnCommand != null)
			removeCommand(returnCommand);
		if(yesCommand != null)
			removeCommand(yesCommand);
		if(noCommand != null)
			removeCommand(noCommand);
		yesCommand = new Command(yesText,Command.OK,0);
		noCommand = new Command(noText,Command.CANCEL,0);
		
		UiAccess.setSubtitle(this, title, StyleSheet.subtitleStyle);
		
		// ICON_INFO falls into the default style here, unlike in drawAlert.
		switch (iconType){
		// no case for ICON_INFO, just use default text
		case ICON_WARNING: append (text, StyleSheet.screenalert2Style); break;
		case ICON_QUESTION: append (text, StyleSheet.screenalert1Style); break;
		default: append (text, StyleSheet.screens3Style); break;
		}

		ListItem list = new ListItem(null,StyleSheet.mainscreenStyle);
		
		ok=null;
		back=null;
		// Load errors are swallowed, so the box is still built, with a null image for any file
		// that failed.
		try{
			ok=Image.createImage("/ok.png");
			back=Image.createImage("/ko.png");
		}catch (IOException ex){}
		
		ChoiceItem yes = new ChoiceItem("Backup contacts",ok,Choice.IMPLICIT,StyleSheet.homepageStyle);		
		yes.setDefaultCommand(yesCommand);
		yes.setItemCommandListener(this);
		// Labels are hidden, so only the images show; each item fires its yes or no command as its
		// default command.
		yes.setTextVisible(false);
		ChoiceItem no = new ChoiceItem("Restore contacts",back,Choice.IMPLICIT,StyleSheet.homepageStyle);		
		no.setDefaultCommand(noCommand);
		no.setItemCommandListener(this);
		no.setTextVisible(false);
		list.append(yes);
		list.append(no);
		append (list);
		
		

		// Keeps focus off the subtitle.
		UiAccess.setFocusInSubtitle(this, false);
		
		
		addCommand(yesCommand);
		addCommand(noCommand);
		yesPressed = false;
		confirmBox=true;
		setCommandListener(this);
	}
	public void setAlertTitle(String alertTitle) {
		title = alertTitle;
	}
	
	public void setAlertText(String alertText) {
		text = alertText;
	}
	
	public void setYesText(String alertYesText) {
		yesText = alertYesText;
	}
	
	public void setNoText(String alertNoText) {
		noText = alertNoText;
	}
	
	public Displayable getDisplayable() {
		return this;
	}
	
	public boolean getYesPressed() {
		return yesPressed;
	}
	
	public void setYesPressed(boolean yesPressed) {
		this.yesPressed = yesPressed;
	}
	
	public boolean isConfirmBox(){
		return this.confirmBox;
	}
	
	public void commandAction(Command cmd, Displayable screen) {
		processCommand(cmd);
	}
	
	public void commandAction(Command cmd, Item item) {
		processCommand(cmd);
	}
	
	/**
	 * Shared by screen and item commands. Yes and no only record yesPressed, and go opens the
	 * ticket URL. Every command then falls through to the navigation below, except a go that shows
	 * an alert of its own (the aborted upload, or a link that could not be opened).
	 */
	private void processCommand(Command cmd) {
		boolean quit=false;
		// If yes pressed and set (alert is not an intermediate step)
		if(cmd == yesCommand) {
			yesPressed = true;
		} else if(cmd == noCommand) {
			yesPressed = false;
		}
		else if (cmd==go){
			try{
				PleexMedia pleex = PleexMediaTools.parent;
				// platformRequest returns true when the MIDlet must exit before the request can be
				// served; that quits the application just as quitApplication does.
				quit=pleex.platformRequest(ticket);
				if (quitApplication || quit) {
					pleex.quit(true);
				} else if(restartFilesTransfer) {
					// back to the web form with a message
					Displayable displayable = pleexMediaTools.displayManager.getForm(DisplayManager.FILES_TRANSFERT_FORM);
					pleexMediaTools.getDisplay().setCurrent(displayable);
					// A fresh alert reports the aborted upload on top of form 29, without a return
					// button.
					AlertForm uploadAbortedAlert = new AlertForm();
					// TODO i18n alert texts
					uploadAbortedAlert.setAlertTitle("Server error");
					uploadAbortedAlert.setAlertText("Upload has aborted. Please restart the file upload.");
					uploadAbortedAlert.setIconType(AlertForm.ICON_WARNING);				    
					uploadAbortedAlert.setNoText("Retour");
					uploadAbortedAlert.setDisplayReturnButton(false);
					uploadAbortedAlert.draw();
					pleexMediaTools.getDisplay().setCurrent(uploadAbortedAlert);
					return;
				}
				}catch(ConnectionNotFoundException cnfe){
					cnfe.printStackTrace();
					// The link was not opened: an alert says so, and its return command navigates
					// in place of this one.
					Context context = PleexMediaTools.parent._getMidletBridge();
					AlertForm linkFailed = new AlertForm();
					linkFailed.setAlertTitle(context.getString(R.string.msg_error));
					linkFailed.setAlertText(context.getString(R.string.alertForm_linkFailed));
					linkFailed.setIconType(ICON_WARNING);
					linkFailed.draw();
					pleexMediaTools.getDisplay().setCurrent(linkFailed);
					return;
				}
		}		

		// If set current form, set either nextFormId or nextForm has current
		// form
		if(setCurrentForm) {
			// Reset flag
			setCurrentForm = false;
			// Neither form id nor form have been defined, use default which is
			// to pop the current displayable (this)
			if(nextFormId == -1 && nextForm == null) {
				pleexMediaTools.displayManager.popDisplayable();
			} 
			// Either nextFormId or nextForm has been defined
			else {
				// Pop displayable only (not this) from the stack (and get it
				// in return)
				Displayable previousDisplayable = pleexMediaTools.displayManager.popOnly();
				// Previous form was stackable, warn it that user clicked command
				if(previousDisplayable instanceof Stackable) {
					((Stackable)previousDisplayable).userActionNotification(this);
				}
				
				Displayable displayable;
				// nextFormId has been defined, get the displayable
				if(nextFormId != -1) {
					displayable = pleexMediaTools.displayManager.getForm(nextFormId);
				}
				// Otherwise, next form has been defined
				else {
					displayable = nextForm;
				}
				
				// If next form is stackable draw it
				if(displayable instanceof Stackable) {
					((Stackable)displayable).draw();
				}
					
				// Display it
				pleexMediaTools.getDisplay().setCurrent(displayable);
			}
		} 
		// Not set current form, just pop itself
		else {
			pleexMediaTools.displayManager.popDisplayable();
		}
		
	}
	
	static {
		// Built once, when the class is loaded.
		defaultStyle = new Style(0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0,
		null, Font.getFont(0, 0, 0), null, null, null, null
		);
	}

	/**
	 * @param snImg the snImg to set
	 */
	public void setSnImg(Image snImg) {
		this.snImg = snImg;
	}

	/**
	 * @param name the snName to set
	 */
	public void setSnName(String name) {
		this.snName = name;
	}

	/**
	 * @param download true to show the download icon, false to show the click icon
	 */
	public void link(boolean download) {
		Image down=null;
		try{
			// A missing image leaves down null, and the item is still appended.
			if (download) down=Image.createImage("/down.png");
			else down=Image.createImage("/click.png");
		}catch(java.io.IOException ioe){};
		ChoiceItem choiceItemLink=new ChoiceItem(null,down,2048,StyleSheet.versionStyle);
		// go is recreated on each call, and processCommand matches by identity, so only the latest
		// link command is recognised.
		go=new Command("Go to",Command.OK,0);
		choiceItemLink.setDefaultCommand(go);
		choiceItemLink.setItemCommandListener(this);
		append(choiceItemLink);
		UiAccess.setFocusInSubtitle(this, false);
	}

	public void addReturnButton () {
		addButton("/back.png");
	}
	
	/**
	 * Whatever the image, the button fires returnCommand as it stands at call time.
	 */
	public void addButton (String aButtonName) {
		Image button = null;
		try {
			button = Image.createImage(aButtonName);
		} catch(java.io.IOException ioe){};
		ChoiceItem choice = new ChoiceItem(null, button, 2048, StyleSheet.versionStyle);
		choice.setDefaultCommand(returnCommand);
		choice.setItemCommandListener(this);
		append(choice);
	}
	
	/**
	 * @param ticket the ticket to set
	 */
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	/**
	 * @param displayReturnButton the displayReturnButton to set
	 */
	public void setDisplayReturnButton(boolean displayReturnButton) {
		this.displayReturnButton = displayReturnButton;
	}

	/**
	 * When set, go opens the ticket and then, unless quitting, shows form 29 with an
	 * upload-aborted alert.
	 */
	public void setRestartFilesTransfer(boolean restartFilesTransfer) {
		this.restartFilesTransfer=restartFilesTransfer;
	}
	
}
