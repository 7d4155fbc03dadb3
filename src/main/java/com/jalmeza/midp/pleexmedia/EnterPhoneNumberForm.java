/*
 * Screen that asks for one phone number and sends a prepared SMS to it. The caller hands over the
 * message with setPleexSMS and then calls draw, which creates the number field and the send and
 * return controls. Both the menu commands and the two image items route through processCommand. An
 * empty number pushes this screen and shows an alert over it, so dismissing the alert comes back
 * here. A filled-in number starts the send on the long-operation screen.
 */
package com.jalmeza.midp.pleexmedia;

import com.jalmeza.midp.pleexmedia.communication.sms.PleexSMSMO;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Choice;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.ListItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.TextField;
import de.belrovo.polish.ui.UiAccess;

import java.io.IOException;
import java.util.Vector;

public class EnterPhoneNumberForm extends CustomForm implements CommandListener, ItemCommandListener {

	private static final String EMPTY = "";
	private Image back;
	private TextField phoneField;
	private Displayable displayable;
	private Image ok;
	private PleexSMSMO smsToSend;

	private PleexMediaTools pleexMediaTools;

	private Command returnCommand;
	private Command sendCommand;

	public EnterPhoneNumberForm() {
		super("Enter number", StyleSheet.otherscreentopStyle);
		UiAccess.setSubtitle(this, "Enter number", StyleSheet.subtitleStyle);

		pleexMediaTools = PleexMediaTools.getPleexMediaTools();

		returnCommand = PleexMediaTools.createReturnCommand();
		sendCommand = new Command("Send", Command.OK, 1);
	}

	/**
	 * Must be set before a send, since processCommand passes this message to SMSSend as it is.
	 */
	protected void setPleexSMS(PleexSMSMO sms) {
		smsToSend = sms;
	}

	/**
	 * Must run before any send command, because phoneField is created only here. It clears the
	 * form first, so calling it again replaces the entered number with an empty field.
	 */
	protected void draw() {
		deleteAll();

		// The field accepts only digits, at most 20 of them.
		phoneField = new TextField(EMPTY, EMPTY, 20, TextField.NUMERIC);
		phoneField.setHelpText(EMPTY);
		append(EMPTY);
		append(phoneField, StyleSheet.createtextStyle);

		ListItem list = new ListItem(null, StyleSheet.mainscreen2Style);

		ok = null;
		back = null;
		ChoiceItem sendChoice;

		// A failed image load is ignored and the item gets a null image. If the first load fails,
		// both images stay null.
		try {
			ok = Image.createImage("/forward.png");
			back = Image.createImage("/ko.png");
		}
		catch (IOException e) {}

		sendChoice = new ChoiceItem("Backup contacts", ok, Choice.IMPLICIT, StyleSheet.homepageStyle);
		sendChoice.setDefaultCommand(sendCommand);
		sendChoice.setItemCommandListener(this);
		// Only the icon is visible; the label text is not shown.
		sendChoice.setTextVisible(false);
		
		ChoiceItem returnChoice = new ChoiceItem("Restore contacts", back, Choice.IMPLICIT, StyleSheet.homepageStyle);
		returnChoice.setDefaultCommand(returnCommand);
		returnChoice.setItemCommandListener(this);
		returnChoice.setTextVisible(false);
	
		list.append(sendChoice);
		list.append(returnChoice);
		UiAccess.setFocusInSubtitle(this, false);
		append("");
		append("");
		append(list);

		addCommand(returnCommand);
		addCommand(sendCommand);
		setCommandListener(this);
		
	}

	protected Displayable getDisplayable() {
		return this;
	}

	public void commandAction(Command cmd, Displayable screen) {
		processCommand(cmd);
	}

	public void commandAction(Command cmd, Item item) {
		processCommand(cmd);
	}

	private void processCommand(Command cmd) {
		if (cmd == returnCommand) {
			pleexMediaTools.displayManager.popDisplayable();
		}
		
		
		
		if(cmd== sendCommand){
			String phoneNumber = phoneField.getString();
			// Only an empty string is rejected. The field is numeric, so any string of digits goes
			// on to the send.
			if (phoneNumber.equals(EMPTY)) {
				pleexMediaTools.displayManager.pushDisplayable(this);
				displayable = pleexMediaTools.displayManager.getForm(DisplayManager.ALERT_FORM);
				((AlertForm)displayable).setAlertTitle("Invalid number");
				((AlertForm)displayable).setAlertText("Number empty, please specify it.");
				((AlertForm)displayable).draw();
				pleexMediaTools.getDisplay().setCurrent(displayable);
			}
			else {
				// SMSSend takes a list of numbers, so the single number is wrapped in a
				// one-element Vector.
				Vector phonesVector = new Vector();
				phonesVector.addElement(phoneNumber);

				SMSSend sms = new SMSSend(false);
				sms.setSMS(smsToSend);
				sms.setPhoneNumbers(phonesVector);

				Displayable longOperation = pleexMediaTools.displayManager.getForm(DisplayManager.LONG_OPERATION_FORM);
				((LongOperationForm)longOperation).setMessage("Sending Text...");
				// The progress screen is made current before startOperation is called.
				pleexMediaTools.getDisplay().setCurrent(longOperation);
				((LongOperationForm)longOperation).startOperation(sms, 1, DisplayManager.INVITE_FRIENDS_PHONE_FORM);
			}
		}
	}
}
