/*
 * Offers two ways to pick recipients for a fixed invitation SMS: choosing contacts from the
 * address book, or typing a number. Both choices use the Open command as their default, so
 * clicking either item and using the form's Open command both go through processCommand, which
 * branches on the focused list index. The number branch prepares and shows the number entry form
 * directly. The address book branch loads contacts on a worker thread through the long operation
 * form. This form is pushed on the display stack before either branch, so returning from the next
 * screen comes back here.
 */
package com.jalmeza.midp.pleexmedia;

import com.jalmeza.midp.pleexmedia.communication.sms.InvitationSMS;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Choice;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Display;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.ListItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;

import java.io.IOException;

/**
 * Used to invite a contact via sms
 * Two options:
 * 1. lookup address book
 * or
 * 2. enter a phone number manually
 */
public class InviteFriendsPhoneForm extends CustomForm implements CommandListener, ItemCommandListener {
  private static final String EMPTY = "";
  private Command returnCommand;
  private Command openCommand;
  protected Display display;
  private ListItem list;
  private Displayable displayable;
  private PleexMediaTools pleexMediaTools;
  private Image smsImage;

  /**
   * Creates two ChoiceItems depending
   * whether user selects to enter a mobile
   * number or to lookup a phone address book
   */
  public InviteFriendsPhoneForm() {
    super("Invite friends", StyleSheet.otherscreenStyle);
    UiAccess.setSubtitle(this, "Invite friends", StyleSheet.subtitleStyle);

    pleexMediaTools = PleexMediaTools.getPleexMediaTools();

    returnCommand = PleexMediaTools.createReturnCommand();

    try {
      // A missing icon leaves both choices without an image.
      smsImage = Image.createImage("/sms.png");
    }catch(IOException ioe) {
      smsImage = null;
    }

    openCommand = new Command("Open", Command.OK, 0);

    ChoiceItem addressBookChoice = new ChoiceItem("Access the address book", smsImage,
                                        Choice.IMPLICIT, StyleSheet.screens3Style);
    addressBookChoice.setDefaultCommand(openCommand);
    addressBookChoice.setItemCommandListener(this);

    ChoiceItem enterNumberChoice = new ChoiceItem("Enter number", smsImage,
                                        Choice.IMPLICIT, StyleSheet.screens3Style);
    enterNumberChoice.setDefaultCommand(openCommand);
    enterNumberChoice.setItemCommandListener(this);

    // The append order fixes the indexes processCommand tests: 0 for the address book, 1 for
    // number entry.
    this.list = new ListItem(null);

    this.list.append(addressBookChoice);
    this.list.append(enterNumberChoice);
    // Drawn when built: the tools menu that draws it before showing it never opens it (empty labels).
    draw();
  }

  protected void draw() {
    // Clearing first lets draw run again without doubling the content.
    deleteAll();
    append(EMPTY);
    append("Invite your friends to join Pleex. Send them a message right away!", StyleSheet.screens2Style);
    append(EMPTY);
    // Creates a list from the above two choices
    append(list);
    // return command enables user to return to the previous screen
    addCommand(returnCommand);
    // open command enables user to make a selection from the list
    addCommand(openCommand);
    setCommandListener(this);
  }

  protected Displayable getDisplayable() {
    return this;
  }

  private void processCommand(Command cmd) {
    if (cmd == returnCommand) {
      pleexMediaTools.displayManager.popDisplayable();
    }
    if (cmd == openCommand) {
      pleexMediaTools.displayManager.pushDisplayable(this);
      // The branch follows the list's focused item, not a stored selection.
      int selectedItem = this.list.getFocusedIndex();
      if (selectedItem == 1) {
        // Each branch builds its own copy of the same invitation text.
        InvitationSMS sms = new InvitationSMS("Do like me and save your cell address book on the Web with Pleex. Download Pleex for free http://contacts-app.example/m/?l=en&p=1&r=");
        // The number entry form is given the message and drawn before it is shown.
        displayable = pleexMediaTools.displayManager.getForm(DisplayManager.ENTER_PHONE_NUMBER_FORM);
        ((EnterPhoneNumberForm)displayable).setPleexSMS(sms);
        ((EnterPhoneNumberForm)displayable).draw();
        pleexMediaTools.getDisplay().setCurrent(displayable);
      } else if (selectedItem == 0) {
        InvitationSMS sms = new InvitationSMS("Do like me and save your cell address book on the Web with Pleex. Download Pleex for free http://contacts-app.example/m/?l=en&p=1&r=");
        FilteredAddressbook phoneNumberLookUp = (FilteredAddressbook)pleexMediaTools.displayManager.getForm(DisplayManager.FILTERED_AB_FORM);
        phoneNumberLookUp.setPleexSMS(sms);
        // An empty filter lists every contact with a number; setFilter must run before process,
        // which reads the filter.
        phoneNumberLookUp.setFilter("");
        Displayable longOperation = pleexMediaTools.displayManager.getForm(DisplayManager.LONG_OPERATION_FORM);
        ((LongOperationForm)longOperation).setMessage("Opening address book...");
        pleexMediaTools.getDisplay().setCurrent(longOperation);
        ((LongOperationForm)longOperation).startOperation(phoneNumberLookUp, 1, DisplayManager.INVITE_FRIENDS_PHONE_FORM);
          }
    }
  }

  public void commandAction(Command cmd, Displayable screen) {
    processCommand(cmd);
  }


  public void commandAction(Command command, Item item) {
    processCommand(command);
  }
}
