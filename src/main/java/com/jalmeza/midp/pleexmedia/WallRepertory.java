/*
 * Shows the combined "My wall" screen: a status field with an Update item, then one entry per
 * social network with the wall feature, labelled with that network's element counts. Update posts
 * the trimmed text with no network given and then clears the field. Choosing a network opens its
 * wall when it has credentials, and otherwise sends a configuration request with the wall flag
 * set. Each network entry carries its own command labelled with the network name, and
 * processCommand finds the network again by that label. Return pops the previous displayable.
 */
package com.jalmeza.midp.pleexmedia;

import com.jalmeza.midp.pleexmedia.communication.wanmessage.SocialNetworkConfigurationWanMessage;
import com.jalmeza.midp.pleexmedia.communication.wanmessage.StatusWanMessage;
import com.jalmeza.midp.pleexmedia.communication.wanmessage.WallDetailWanMessage;
import com.jalmeza.midp.pleexmedia.data.ProfilesData;
import com.jalmeza.midp.pleexmedia.data.SocialNetwork;
import com.jalmeza.midp.pleexmedia.data.WallElement;

import de.belrovo.polish.ui.Choice;
import de.belrovo.polish.ui.ChoiceItem;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Form;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.TextField;
import de.belrovo.polish.ui.UiAccess;

import java.io.IOException;
import java.util.Vector;

public class WallRepertory extends Form implements CommandListener, ItemCommandListener {

    private PleexMediaTools pleexMediaTools = PleexMediaTools.getPleexMediaTools();
    private Command returnCommand = PleexMediaTools.createReturnCommand();
    private Command cmdUpdate = new Command("Select", Command.OK, 0);
    private TextField comment;
    private Command cmdNetwork;
    private static final String EMPTY = "";
    /**
     * Separators for network labels: space goes between a count and its name, goToLine goes
     * between elements.
     */
    private static final char goToLine = 10;
    private static final char space = (char)32;

    /**
     * Default limit when no network sets one; WallComment falls back to it too.
     */
    protected static final int maxCharacters = 140;

    public WallRepertory() {
        super(EMPTY, StyleSheet.wallscreenStyle);

        UiAccess.setSubtitle(this, "My wall", StyleSheet.subtitleStyle);
        UiAccess.setFocusInSubtitle(this, false);


    }

    public void draw() {
        ChoiceItem update = new ChoiceItem("Update", null, Choice.IMPLICIT, StyleSheet.wallrepertoryupdateStyle);
        update.addCommand(cmdUpdate);
        update.setDefaultCommand(cmdUpdate);
        update.setItemCommandListener(this);

        int max = ProfilesData.getProfilesData().getMaxCharacterCount();
        if (max == 0) {
            max = maxCharacters;
        }
        // the field takes the smallest limit of the wall networks, maxCharacters when none sets one
        comment = new TextField(EMPTY, EMPTY, max, TextField.ANY, StyleSheet.wallrepertorytextfieldStyle);
        comment.setHelpText("");

        append("Express yourself");
        append(EMPTY, StyleSheet.emptyStyle);
        append(comment);
        append(update);

        SocialNetwork sn = null;
        try {
            Vector list = ProfilesData.getProfilesData().getSocialNetworkList();

            int snSize = list.size();
            for (int i = 0; i < snSize; i++) {
                sn = (SocialNetwork) list.elementAt(i);

                if (sn.isMyWallFeature()) {
                    Vector currentWallElems = sn.getWallElements();
                    String snName = sn.getName();

                    // Each element adds its count, a space and its name, with goToLine between
                    // elements but not after the last. Elements (2, "friends") and (5, "photos")
                    // give "2 friends", then "5 photos" on the next line.
                    StringBuffer sb = new StringBuffer();
                    int elemsSize = currentWallElems.size();
                    for (int j = 0; j < elemsSize; ++j) {
                        WallElement currentWallElem = (WallElement) currentWallElems.elementAt(j);
                        sb.append(currentWallElem.getCount());
                        sb.append(space);
                        sb.append(currentWallElem.getName());
                        if(j < elemsSize - 1) {
                            sb.append(goToLine);
                        }
                    }

                    // A network with no wall elements is labelled with its name.
                    if(sb.length() == 0) {
                        sb.append(sn.getName());
                    }

                    ChoiceItem networkItem = new ChoiceItem(sb.toString(), sn.getImg(), Choice.IMPLICIT, StyleSheet.wallfieldStyle);

                    // The field ends up holding only the last network's command. Each item keeps
                    // its own command, and processCommand tells networks apart by label, not by
                    // this field.
                    cmdNetwork = new Command(snName, Command.OK, 0);
                    networkItem.addCommand(cmdNetwork);
                    networkItem.setDefaultCommand(cmdNetwork);
                    networkItem.setItemCommandListener(this);

                    append(networkItem);

                }
            }
        } catch (Exception e) {
            // Any exception here is printed, and the form keeps the network entries appended
            // before it.
            e.printStackTrace();
        }

        //liens cmd
        addCommand(returnCommand);
        setCommandListener(this);

        // Index 3 is the Update item, after the prompt, the blank line and the field.
        focus(3, true);


    }

    public Displayable getDisplayable() {
        return this;
    }

    public void commandAction(Command cmd, Displayable arg1) {
        processCommand(cmd);
    }

    public void commandAction(Command cmd, Item arg1) {
        processCommand(cmd);
    }

    private void processCommand(Command cmd) {
        if (cmd == returnCommand) {
            pleexMediaTools.displayManager.popDisplayable();
        } else if (cmd == cmdUpdate) {
            String message;
            message = comment.getText().trim();
            if (!message.equals(EMPTY)) {
                StatusWanMessage msg;
                // This form is pushed before posting so the next screen can return here.
                pleexMediaTools.displayManager.pushDisplayable(this);
                try {
                    msg = new StatusWanMessage(message, null);
                    msg.send();
                } catch (IOException ex) {
                }
                // The field is cleared once send returns or throws an IOException.
                comment.setText(EMPTY);
            }
        } else {
            // Any command other than Return and Update is taken as a network command, and its
            // label is the network name set when the entry was built.
            String snName = cmd.getLabel();
            pleexMediaTools.displayManager.pushDisplayable(this);

            SocialNetwork sn = null;
            Vector list = ProfilesData.getProfilesData().getSocialNetworkList();

            //boucle on SN list
            int listSize = list.size();
            for (int i = 0; i < listSize; ++i) {
                sn = (SocialNetwork) list.elementAt(i);

                // break leaves sn on the match. Without a match, sn ends as the last network
                // checked, or stays null when the list is empty.
                if (sn.isMyWallFeature() && sn.getName().equals(snName)) {
                    break;
                }
            }

            // With credentials the wall detail is requested. Otherwise a configuration message is
            // sent with the wall flag true, where SocialNetworkMenu sends false.
            if (sn != null && sn.hasCredentials()) {
                WallDetailWanMessage msg = new WallDetailWanMessage(sn);
                try {
                    msg.send();
                } catch (IOException ex) {
                }
            } else {
                SocialNetworkConfigurationWanMessage snw = new SocialNetworkConfigurationWanMessage();
                snw.setSn(sn);
                snw.setBooleanWall(true);

                try {
                    snw.send();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
