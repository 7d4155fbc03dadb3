/*
 * Builds a filterable, multi-select list of phone contacts and hands the numbers the user ticks
 * either to an SMS sender or to the file transfer form. process runs on a worker thread started by
 * LongOperationForm. It reads every contact list, derives one display name and one number per
 * contact, keeps those whose name contains the stored filter, and appends them after a return
 * item. processCommand then toggles selections. On send it maps each ticked item back to its
 * number through phoneListVector, whose index is the item index minus one. setFilter must be
 * called before process, and setShareFilesMode before draw, since draw fixes the send command's
 * label.
 */
package com.jalmeza.midp.pleexmedia;

import com.jalmeza.midp.pleexmedia.communication.sms.PleexSMSMO;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.android.pim.Contact;
import de.belrovo.polish.android.pim.ContactList;
import de.belrovo.polish.android.pim.PIM;
import de.belrovo.polish.ui.Choice;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Display;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Address book form with ChoiceItems.
 * User selects which address book contacts to use.
 *
 * <p>Contacts with a phone number are read from the address book and listed as ChoiceItems
 * <p>Able to select contacts from a list
 * <p>The first item returns the user to the previous screen
 */
public class FilteredAddressbook extends Filtered implements CommandListener, ItemCommandListener, LongOperation {
  /**
   * Label of the return item, and also the text processCommand matches to tell that item apart
   * from a contact.
   */
  private final static String backString = "Up";
  private Image back;
  protected Display display;
  /**
   * Alert set by process when reading contacts fails, or by the send branch when nothing is
   * ticked; it is reset to null at the start of each process run.
   */
  private Displayable errorForm;
  /**
   * Replaced by a fresh instance in each draw.
   */
  private Command selectPathCommand = new Command("Select", Command.OK, 7);
  /**
   * Form indexes of ticked items as decimal strings, for example "3" for the item at index 3; the
   * select command toggles them.
   */
  private Vector selectedItems = new Vector();
  private Command sendCommand;
  private Command returnCommand;
  private PleexMediaTools pleexMediaTools;
  private Image img = null;
  /**
   * Chooses between passing the numbers to the file transfer form and sending the stored SMS, and
   * decides the send command's label in draw.
   */
  private boolean shareFilesMode = false;
  private String contactFullName;
  private String contactNumber;
  /**
   * Number of each listed contact, in list order: the contact at form index i has its number at i
   * - 1, because index 0 is the return item.
   */
  Vector phoneListVector;
  private Image mark;
  private Image unMark;
  private ChoiceItem returnChoice;
  PleexSMSMO smsToSend;
  /**
   * Lower-cased filter; empty means every contact with a number is listed. process reads its
   * length, so setFilter must run first.
   */
  String storedFilter;

  public FilteredAddressbook() {
    super("My address book", Choice.IMPLICIT, StyleSheet.filterpopupstyleStyle);
    UiAccess.setFocusInSubtitle(this, false);
    UiAccess.setSubtitle(this, "My address book", StyleSheet.subtitleStyle);

    pleexMediaTools = PleexMediaTools.getPleexMediaTools();

    // If one of these three loads throws, the images after it are not loaded and stay null.
    try {
      img = Image.createImage("/contact.png");
      mark = Image.createImage("/checked.png");
      unMark = Image.createImage("/unchecked.png");

    } catch(IOException ioe) {

    }

    returnCommand = PleexMediaTools.createReturnCommand();

    try {
      back = Image.createImage("/backSmall.png");
    } catch(IOException ioe) {

    }

    // Built once and appended first on each process run, so it sits at index 0.
    returnChoice = new ChoiceItem(backString, back, Choice.IMPLICIT, StyleSheet.profilesmetformlisticonleftStyle);
    filterTextField.setHelpText("");

  }

  protected void draw() {
  // The label must be settled before draw runs, since the command made here is the one
  // processCommand compares against and adds once something is ticked.
  if (shareFilesMode) {
    this.sendCommand = new Command("Share", Command.OK, 0);
    } else {
    this.sendCommand = new Command("Send", Command.OK, 0);
    }

    // A new instance replaces the field value, and processCommand compares commands by identity,
    // so the select command of an earlier draw is taken off and the one of this field registered.
    this.removeCommand(selectPathCommand);
    this.selectPathCommand = new Command("Select", Command.OK, 0);
    this.addCommand(returnCommand);
    this.addCommand(selectPathCommand);
    setSelectCommand(selectPathCommand);
    this.setCommandListener(this);
  }

  protected Displayable getDisplayable() {
    return this;
  }

  protected void setPleexSMS(PleexSMSMO sms) {
    this.smsToSend = sms;
  }

  /**
   * Stores the lower-cased filter used to narrow the contact list
   */
  protected void setFilter(String filter) {
    // Lower-casing here lets process match against the lower-cased contact name, so the match
    // ignores case; null becomes empty.
    this.storedFilter = (filter == null) ? "" : filter.toLowerCase();
  }

  public Displayable getErrorForm() {
    return errorForm;
  }

  /**
   * Returns this form whatever formId is, so after a successful process the long operation shows
   * the contact list itself.
   */
  public Displayable getNextForm(byte formId) {
    return this;
  }

  public void process(int method) throws LongOperationException {
    // Cleared first so an alert from an earlier failure is not shown after this run.
    errorForm = null;
    try {
        Vector nameListVector = new Vector();
        // Rebuilt on each run; names and numbers are added in pairs so that their indexes line up.
        this.phoneListVector = new Vector();
        boolean useFilter;

        // Example: the filter "an" keeps "Dana" and "ANNE" but drops "Bob".
        useFilter = (storedFilter.length() > 0);

        // Each named contact list is opened read-only in turn and closed after its contacts are
        // read.
        String[] pimNames = PIM.getInstance().listPIMLists(PIM.CONTACT_LIST);
        for (int pimIndex =0; pimIndex < pimNames.length; pimIndex++) {
            boolean supportsFamily = false;
            boolean supportsGiven = false;
              /**
             * Get list of contacts as PIM object from address book
             */
            ContactList addressbook = (ContactList)PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY, pimNames[pimIndex]);
            // Lists that cannot hold phone numbers are skipped but still closed.
            if (addressbook.isSupportedField(Contact.TEL)) {
                // Name support is checked once per list, and given names are only checked when
                // family names are supported.
                boolean supportsFormatted = addressbook.isSupportedField(Contact.FORMATTED_NAME);
                if (addressbook.isSupportedField(Contact.NAME)) {
                    supportsFamily =
                        addressbook.isSupportedArrayElement(Contact.NAME, Contact.NAME_FAMILY);
                    if (supportsFamily) {
                        supportsGiven =
                            addressbook.isSupportedArrayElement(Contact.NAME, Contact.NAME_GIVEN);
                    }
                }
                // With mobile support, the preferred number is kept only if it is marked mobile.
                // Otherwise the mask stays 0, the test at the number step always passes, and the
                // preferred number is taken.
                int phoneAttribute = 0;
                boolean usePreferred = addressbook.isSupportedAttribute(Contact.TEL, Contact.ATTR_PREFERRED);
                if (addressbook.isSupportedAttribute(Contact.TEL, Contact.ATTR_MOBILE)) {
                    phoneAttribute = Contact.ATTR_MOBILE;
                }
                Enumeration items = addressbook.items();
                // try each record
                while( items.hasMoreElements() ) {
                  Contact contact = (Contact)items.nextElement();
                    /**
                     * Read name data from each address book contact
                     */
                     contactFullName = null;
                    // The formatted name is tried first; a null or blank result falls through to
                    // the structured name below.
                    if( supportsFormatted &&
                        (contact.countValues( Contact.FORMATTED_NAME) > 0) ) {
                        contactFullName = contact.getString( Contact.FORMATTED_NAME, 0);
                        if( contactFullName != null ) {
                            contactFullName = contactFullName.trim();
                        }
                    }
                    // Structured fallback: the family name, then the given name, joined by a space
                    // and trimmed. For example, family "Smith" and given "Ann" give "Smith Ann".
                    // With no family name only the given name remains, and without given-name
                    // support only the family name is used.
                    if( ((contactFullName == null) || (contactFullName.length() == 0))
                            && supportsFamily
                            && (contact.countValues( Contact.NAME) > 0) ) {
                        String[] nameParts = contact.getStringArray( Contact.NAME, 0);
                        contactFullName = nameParts[ Contact.NAME_FAMILY ];
                        if( contactFullName != null ) {
                            contactFullName = contactFullName.trim();
                        }
                        if (supportsGiven) {
                            StringBuffer contactFullNameSb = new StringBuffer();
                            if( contactFullName != null ) {
                                contactFullNameSb.append( contactFullName );
                                contactFullNameSb.append( ' ');
                            }
                            String nameGiven = nameParts[ Contact.NAME_GIVEN];
                            if( nameGiven != null ) {
                               contactFullNameSb.append( nameGiven );
                            }
                            contactFullName = contactFullNameSb.toString().trim();
                        }
                    }

                  /**
                 * Read the phone number of the contact
                 */
                   int preferredIndex;
                    // A missing preferred number (-1) and lists without the preferred attribute
                    // both fall back to the first number.
                    if (usePreferred) {
                        preferredIndex = contact.getPreferredIndex( Contact.TEL );
                        if( preferredIndex == -1 ) {
                            preferredIndex = 0;
                        }
                    } else {
                        preferredIndex = 0;
                    }
                   contactNumber = null;
                   int valuesCount = contact.countValues( Contact.TEL);
                   // Contacts with no number add nothing, not even their name.
                   if( valuesCount != 0 ) {

                       // Number choice: the preferred number if it passes the mask test, else the
                       // first value marked mobile, else the first value.
                       if( (contact.getAttributes( Contact.TEL, preferredIndex ) & phoneAttribute) == phoneAttribute ) {
                           contactNumber =
                               contact.getString( Contact.TEL, preferredIndex);
                        } else {
                            // look for a mobile number
                            for (int i = 0; i < valuesCount; i++) {
                                if ((contact.getAttributes(Contact.TEL, i) & Contact.ATTR_MOBILE) == Contact.ATTR_MOBILE) {
                                    contactNumber = contact.getString(Contact.TEL, i);

                                       break;
                                    }
                                } // end for
                                // if no mobile number was found then get the first entry
                                if (contactNumber == null) {
                                    contactNumber = contact.getString(Contact.TEL, 0);
                                }
                            } // end else

                            if (contactNumber != null ) {
                                 // A contact without a usable name is listed under its number, and
                                 // the filter is then matched against that number.
                                 if( (contactFullName == null) || (contactFullName.length() == 0) ) {
                                    contactFullName = contactNumber;
                                 }
                                 // Drop ContactFullName if not matched by filter
                                if (!useFilter || contactFullName.toLowerCase().indexOf(storedFilter) != -1) {
                                    nameListVector.addElement(contactFullName);
                                    this.phoneListVector.addElement(contactNumber);
                                }

                             }
                    }
                } // while address book not empty
            } // if address book supports phone numbers
            addressbook.close();
        } // for each address book

        /*
         * Adding ChoiceItem to the form
         */
        int contactCount = nameListVector.size();
        // Nothing is removed from the form first; the send branch of processCommand empties it
        // after each hand-off.
        append(returnChoice);
        for (int i = 0; i < contactCount; i++) {
          // Contacts are MULTIPLE choices shown with check images, in the same order as
          // phoneListVector.
          ChoiceItem choice = new ChoiceItem((String)nameListVector.elementAt(i), img,
                                             Choice.MULTIPLE, StyleSheet.profilesmetformlistmodelStyle);
          choice.setPlainImage(unMark);
          choice.setSelectedImage(mark);
          append(choice);
        }
        // Only the names are dropped; the numbers are kept for the send step.
        nameListVector.removeAllElements();
    } catch ( Exception se) {
      // Any exception while reading, including a denied permission, ends in this same alert. The
      // LongOperationException thrown below makes LongOperationForm show it through getErrorForm.
      errorForm = pleexMediaTools.displayManager.getForm(DisplayManager.ALERT_FORM);
      ((AlertForm)errorForm).setAlertTitle("Access impossible");
      ((AlertForm)errorForm).setAlertText("You do not have the permissions necessary for reading information about your contacts!");
      ((AlertForm)errorForm).draw();
      throw new LongOperationException();
    }
    // Commands are registered only after a successful read.
    draw();
  }

  /**
   * Marks the contact at the given position as selected or unselected
   */
  private void set(int position, String name, boolean isSelected) {
    // Setting the item again at its position makes the changed selection show, and focus stays on
    // it.
    ChoiceItem choice = (ChoiceItem)getItem(position);
    if(!isSelected) {
      choice.select(false);
    } else {
      choice.select(true);
    }
    // updates the choice item in the list
    this.set(position, choice);
    // focus area
    this.focus(position);
  }

  /**
   * Goes back to the previous screen, or removes the last filter character
   */
  private void processReturn() {
          // With no filter text the screen is left. Otherwise one character is dropped from the
          // end, e.g. "ann" becomes "an", and the field is passed to the superclass's
          // itemStateChanged as if the user had typed the change.
          if (lastFilterText.length() == 0) {
            // Go back to the calling screen...
            pleexMediaTools.displayManager.popDisplayable();
            // Filter text is available...
        } else {
            filterTextField.setText(lastFilterText.substring(0, lastFilterText.length() - 1));
          super.itemStateChanged(filterTextField);
        }
  }

  /**
   * Handles return, selection toggling and sending to the selected contacts
   */
  private void processCommand(Command cmd) {
    // Commands are compared by identity, which is why draw registers again the instances it
    // creates.
    if( cmd == returnCommand ) {
      pleexMediaTools.displayManager.popDisplayable();
    } else if (cmd == selectPathCommand) {
      int selectedItem = this.getSelectedIndex();
      String menu = this.getString(selectedItem);
      String indexStr = Integer.toString(selectedItem);
      // The return item is recognised by its label.
      if (menu.equals(backString)) {
        this.processReturn();
      } else {
        // toggle the selection of the item
        if(!selectedItems.contains(indexStr)) {
          this.set(selectedItem, menu, true);
          selectedItems.addElement(indexStr);
        } else {
          this.set(selectedItem, menu, false);
          selectedItems.removeElement(indexStr);
        }
        // send command is only shown while something is selected
        if (!selectedItems.isEmpty()) {
          addCommand(sendCommand);
        } else {
          removeCommand(sendCommand);
        }
      }
    } else if(cmd == sendCommand) {
        Vector phonesVector = new Vector();
        int max = this.size();
        // item 0 is the return item, so contacts start at index 1
        for (int i = 1; i < max; i++) {
          // Selection is read from the items themselves, not from selectedItems.
          if (isSelected(i)) {
            phonesVector.addElement(this.phoneListVector.elementAt(i-1));
          }

        }
        // if user has selected no items display error message
        if (phonesVector.size()==0) {
          // This form is pushed so that leaving the alert returns here, with the ticks kept.
          pleexMediaTools.displayManager.pushDisplayable(this);
          errorForm = pleexMediaTools.displayManager.getForm(DisplayManager.ALERT_FORM);
              ((AlertForm)errorForm).setAlertTitle("Access impossible");
              ((AlertForm)errorForm).setAlertText("You must select at least one contact.");
          ((AlertForm)errorForm).setIconType(AlertForm.ICON_WARNING);
              ((AlertForm)errorForm).draw();
              pleexMediaTools.getDisplay().setCurrent(errorForm);
              return;
          }

          // SMS mode sends the stored message to every picked number on a worker thread and then
          // shows the invite screen; share mode only passes the numbers on.
          if (!shareFilesMode) {
            SMSSend sms = new SMSSend(false);
            sms.setSMS(smsToSend);
            sms.setPhoneNumbers(phonesVector);
            Displayable longOperation = pleexMediaTools.displayManager.getForm(DisplayManager.LONG_OPERATION_FORM);
            ((LongOperationForm)longOperation).setMessage("Sending Text...");
            pleexMediaTools.getDisplay().setCurrent(longOperation);
            ((LongOperationForm)longOperation).startOperation(sms, 1, DisplayManager.INVITE_FRIENDS_PHONE_FORM);
          } else {
            ((FilesTransferForm)pleexMediaTools.displayManager.getForm(DisplayManager.FILES_TRANSFERT_FORM)).initPhonesNumbers(phonesVector);
          }
          // The items, numbers and selections are cleared after the hand-off, so opening the
          // screen again needs another process run.
          this.deleteAll();
      this.phoneListVector.removeAllElements();
      selectedItems.removeAllElements();
      removeCommand(sendCommand);
      return;
    }
  }

  public void commandAction(Command cmd, Displayable screen) {
    processCommand(cmd);
  }

  public void setShareFilesMode(boolean shareFilesMode) {
    this.shareFilesMode = shareFilesMode;
  }

  public void commandAction(Command command, Item item) {
    processCommand(command);
  }

}
