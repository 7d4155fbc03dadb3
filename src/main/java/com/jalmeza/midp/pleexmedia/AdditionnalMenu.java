/*
 * Implicit list menu of four image entries that opens other screens through the shared display
 * manager. The constructor loads the icons, appends the entries and registers the menu as its own
 * command listener. Both commandAction overloads pass the command to processCommand. There,
 * depending on the command and the selected entry's text, the menu is either pushed and a prepared
 * form shown, or the display stack is popped to go back.
 */
package com.jalmeza.midp.pleexmedia;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;

import java.io.IOException;

//-----------------------------------------------------------------------------------------------------------------------------//
//-----------------------------------------------------------------------------------------------------------------------------//
public class AdditionnalMenu extends CustomList implements CommandListener, ItemCommandListener
//-----------------------------------------------------------------------------------------------------------------------------//
{
    /**
     * Holds the form opened most recently; it is cast to its concrete class before draw is called.
     */
    private Displayable displayable;
    private static final String EMPTY = "";
    private Image invite;
    private Image tools;
    private Image back;
    private Image profiles;
    private Command returnCommand;
    private PleexMediaTools pleexMediaTools;

//-----------------------------------------------------------------------------------------------------------------------------//
//-----------------------------------------------------------------------------------------------------------------------------//
    public AdditionnalMenu()
//-----------------------------------------------------------------------------------------------------------------------------//
    {
        // In an IMPLICIT list, selecting an entry fires the list's select command, which arrives
        // through commandAction.
        super(EMPTY, de.belrovo.polish.ui.List.IMPLICIT, StyleSheet.mainscreenStyle);
        UiAccess.setSubtitle(this,EMPTY,StyleSheet.subtitleStyle);
        // All four images load in one try block and an IOException is swallowed. The image that
        // failed and every image after it stay null, and the entries are still appended.
        try {
            invite = Image.createImage("/invite.png");
            tools = Image.createImage("/profile.png");
            back = Image.createImage("/arrow.png");
            profiles = Image.createImage("/chat.png"); 
        } catch (IOException e) {
        }
        returnCommand = PleexMediaTools.createReturnCommand();
        pleexMediaTools = PleexMediaTools.getPleexMediaTools();
        // The append order fixes the indexes that getSelectedIndex returns: invite, profile, chat
        // (faded style), then arrow.
        append(EMPTY, invite, StyleSheet.homepageStyle);
        append(EMPTY, tools, StyleSheet.homepageStyle);
        append(EMPTY, profiles, StyleSheet.fadeoutStyle);
        append(EMPTY, back, StyleSheet.homepageStyle);
        addCommand(returnCommand);
        setCommandListener(this);        
    }
//-----------------------------------------------------------------------------------------------------------------------------//
//-----------------------------------------------------------------------------------------------------------------------------//
private void processCommand(Command cmd)
//-----------------------------------------------------------------------------------------------------------------------------//
    {
        // Reads the text of the selected entry; the branches below choose the target form by
        // comparing that text.
        int selectedItem = getSelectedIndex();
        String menu = getString(selectedItem);
        if (cmd != returnCommand && !menu.equals(EMPTY))
        {
            // Pushed before the new screen is shown, so that a later popDisplayable comes back to
            // this menu.
            pleexMediaTools.displayManager.pushDisplayable(this);
            
            if(menu.equals(EMPTY)) {
                displayable = pleexMediaTools.displayManager.getForm(DisplayManager.INVITE_FRIENDS_PHONE_FORM);
                ((InviteFriendsPhoneForm) displayable).draw();
                pleexMediaTools.getDisplay().setCurrent(displayable);
            } else if(menu.equals(EMPTY)){
                displayable = pleexMediaTools.displayManager.getForm(DisplayManager.ACTIVATION_FORM);
                ((ActivationForm) displayable).draw();
                pleexMediaTools.getDisplay().setCurrent(displayable);
            } else if(menu.equals(EMPTY)) {
                // The alert form gets its title, text, warning icon and current-form flag set
                // before draw, because draw lays out those values.
                displayable = pleexMediaTools.displayManager.getForm(DisplayManager.ALERT_FORM);
                ((AlertForm) displayable).setAlertTitle(EMPTY);
                ((AlertForm) displayable).setAlertText(EMPTY);
                ((AlertForm) displayable).setIconType(AlertForm.ICON_WARNING);
                ((AlertForm) displayable).setCurrentForm(false);
                ((AlertForm) displayable).draw();
                pleexMediaTools.getDisplay().setCurrent(displayable);
            }
        }
        else
        {
        // Reached for the return command, or when the selected text fails the check above, and
        // goes back to the previous displayable.
        pleexMediaTools.displayManager.popDisplayable();
        } //end if().
    } //end processCommand().
    
//-----------------------------------------------------------------------------------------------------------------------------//
//-----------------------------------------------------------------------------------------------------------------------------//
    public void commandAction(Command cmd, Displayable screen)
//-----------------------------------------------------------------------------------------------------------------------------//
    {
        // Screen-level commands and item-level commands are handled the same way through
        // processCommand.
        processCommand(cmd);
    } //end commandAction().

//-----------------------------------------------------------------------------------------------------------------------------//
//-----------------------------------------------------------------------------------------------------------------------------//
    public void commandAction(Command cmd, Item item)
//-----------------------------------------------------------------------------------------------------------------------------//
    {
        // Item commands take the same path as screen commands, so both kinds behave alike.
        processCommand(cmd);
    } //end commandAction().
    
//---------------------------------------------------------------------------------------------------------------------------//
//---------------------------------------------------------------------------------------------------------------------------//
    public Displayable getDisplayable()
//---------------------------------------------------------------------------------------------------------------------------//    
    {
        return this;
    } //end getDisplayable().

} //end class AdditionnalMenu.
