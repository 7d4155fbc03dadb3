/*
 * Shows the social network menu as a list of icon-only entries: a fixed first entry, one entry per
 * network with the social feature, blank padding, then Refresh, Configuration and Back to home
 * page. Each entry's hidden text serves as its key, and processCommand tells selections apart by
 * comparing the selected item's string against the fixed labels and then the network names.
 * Choosing a network opens its files or browse screen when it has credentials, and sends a
 * configuration request otherwise. draw rebuilds the whole list from the stored profile data each
 * time. Refresh and refreshList both send a network list request that is handed this menu.
 */
package com.jalmeza.midp.pleexmedia;

import com.jalmeza.midp.pleexmedia.communication.wanmessage.SocialNetworkConfigurationWanMessage;
import com.jalmeza.midp.pleexmedia.communication.wanmessage.SocialNetworkRequest;
import com.jalmeza.midp.pleexmedia.data.ProfilesData;
import com.jalmeza.midp.pleexmedia.data.SocialNetwork;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Choice;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.List;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.UiAccess;

import java.io.IOException;
import java.util.Vector;

public class SocialNetworkMenu extends CustomList implements CommandListener, ItemCommandListener, Stackable {

    private PleexMediaTools pleexMediaTools = PleexMediaTools.getPleexMediaTools();
    private Command returnCommand = PleexMediaTools.createReturnCommand();
    private Image refreshImg;
    private Image backImg;
    private Image pleexImg;
    private Image configuration;
    private static final String EMPTY = "";

    /**
     * Images are loaded once. An IOException is caught silently, leaving any image not yet loaded
     * as null when buildList creates its entry.
     */
    public SocialNetworkMenu() {
        super(EMPTY, List.IMPLICIT, StyleSheet.mainscreensnStyle);

        try {
            refreshImg = Image.createImage("/refresh.png");
            backImg = Image.createImage("/arrow.png");
            pleexImg = Image.createImage("/pleex.png");
            configuration = Image.createImage("/config.png");
        } catch (IOException e) {
        }
        UiAccess.setSubtitle(this, "Social networks", StyleSheet.subtitleStyle);
    }

    /**
     * Existing commands are removed before rebuilding, so repeated draws do not stack more Return
     * commands on the list.
     */
    public void draw() {
        removeAllCommands();
        buildList(ProfilesData.getProfilesData().getSocialNetworkList());
        addCommand(returnCommand);
        setCommandListener(this);
    }

    /**
     * Screen commands and item commands both go to processCommand, so they behave the same.
     */
    public void commandAction(Command cmd, Displayable arg1) {
        processCommand(cmd);
    }

    public void commandAction(Command cmd, Item arg1) {
        processCommand(cmd);
    }

    /**
     * Return goes to the main form without touching the display stack. SELECT first pushes this
     * menu, even for Back to home page, so the next screen can come back here.
     */
    private void processCommand(Command cmd) {
        if (cmd == returnCommand) {
            Displayable displayable = pleexMediaTools.displayManager.getForm(DisplayManager.MAIN_FORM);
            pleexMediaTools.getDisplay().setCurrent(displayable);

        } else if (cmd == List.SELECT_COMMAND) {
            pleexMediaTools.displayManager.pushDisplayable(this);

            int selectedItem = getSelectedIndex();
            // Fixed labels are compared before network names, so a network named like a fixed
            // label, for example "Refresh", would be handled as that fixed entry.
            String menu = getString(selectedItem);

            if (menu.equals("Back to home page")) {

                Displayable displayable = pleexMediaTools.displayManager.getForm(DisplayManager.MAIN_FORM);
                pleexMediaTools.getDisplay().setCurrent(displayable);

            } else if (menu.equals("Refresh")) {
                // Passing true here matches refreshList(true).
                SocialNetworkRequest request = new SocialNetworkRequest(this, true);
                try {
                    request.send();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

            } else if (menu.equals("Pleex")) {
                if (PleexMediaTools.gallerySupport) {
                    Displayable displayable = pleexMediaTools.displayManager.getForm(DisplayManager.FILES_MENU);
                    pleexMediaTools.getDisplay().setCurrent(displayable);
                } else {
                    Displayable displayable = pleexMediaTools.displayManager.getForm(DisplayManager.BROWSE_FORM);
                    ((BrowseForm) displayable).setSocialNetworkMenu(true);
                    ((BrowseForm) displayable).setSocialNetwork(null);
                    ((BrowseForm) displayable).draw();
                    pleexMediaTools.getDisplay().setCurrent(displayable);
                }
            } else if (menu.equals("Configuration")) {
                Displayable displayable = pleexMediaTools.displayManager.getForm(DisplayManager.CONFIGURATION_SOCIALNETWORK);
                ((SocialNetworkConfiguration) displayable).draw();
                pleexMediaTools.getDisplay().setCurrent(displayable);

            } else {
                // Uses the same social-feature filter as buildList, so only listed networks can
                // match. The loop does not stop at a match, so every network with the selected
                // name is acted on.
                Vector list = ProfilesData.getProfilesData().getSocialNetworkList();
                int listSize = list.size();
                //Pour chaque socialNetwork
                for (int i = 0; i < listSize; i++) {
                    SocialNetwork sn = (SocialNetwork) list.elementAt(i);
                    if (sn.isSocialFeature()) {
                        String name = sn.getName();
                        if (menu.equals(name)) {

                            // With credentials the network's files or browse screen opens. Without
                            // them a configuration message is sent with the wall flag false;
                            // WallRepertory sends the same message with true.
                            if (sn.hasCredentials()) {
                                if (PleexMediaTools.gallerySupport) {

                                    Displayable displayable = pleexMediaTools.displayManager.getForm(DisplayManager.FILES_MENU);
                                    pleexMediaTools.getDisplay().setCurrent(displayable);
                                } else {

                                    Displayable displayable = pleexMediaTools.displayManager.getForm(DisplayManager.BROWSE_FORM);
                                    ((BrowseForm) displayable).setSocialNetworkMenu(true);
                                    ((BrowseForm) displayable).setSocialNetwork(sn);
                                    ((BrowseForm) displayable).draw();
                                    pleexMediaTools.getDisplay().setCurrent(displayable);
                                }
                            } else {
                                SocialNetworkConfigurationWanMessage snw = new SocialNetworkConfigurationWanMessage();

                                snw.setSn(sn);
                                snw.setBooleanWall(false);
                                try {
                                    snw.send();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the list and appends every entry in a fixed order. Each entry gets returnCommand and
     * this as its item listener, so Return works on any focused item, and each hides its text so
     * only the icon shows.
     */
    public void buildList(Vector list) {
        deleteAll();
        CustomChoiceItem choicePleex = new CustomChoiceItem("Pleex", pleexImg, Choice.IMPLICIT, StyleSheet.homepageStyle);
        choicePleex.addCommand(returnCommand);
        choicePleex.setItemCommandListener(this);
        choicePleex.setTextVisible(false);

        append(choicePleex);
        int listSize = list.size();
        //nombre de SN ayant des socials features
        int displaySize = 0;
        int i;
        CustomChoiceItem choice;
        //ajout de toutes les SN
        for (i = 0; i < listSize; i++) {
            SocialNetwork sn = (SocialNetwork) list.elementAt(i);
            if (sn.isSocialFeature()) {
                Image img = sn.getImg();
                choice = new CustomChoiceItem(sn.getName(), img, Choice.IMPLICIT, StyleSheet.homepageStyle);
                choice.addCommand(returnCommand);
                choice.setItemCommandListener(this);
                choice.setTextVisible(false);
                append(choice);
                displaySize++;
            }

        }

        //display element vide pour position refresh/back toujours en deuxieme ligne
        choice = new CustomChoiceItem("", null, Choice.IMPLICIT, StyleSheet.homepageStyle);
        // One blank, non-accessible item is appended for every padding slot.
        UiAccess.setAccessible(choice, false);
        // Pads the count of Pleex plus networks up to a multiple of 4, then adds 4 more blanks.
        // With 2 networks there are 3 items, so padding = 1 and 5 blanks follow. With 3 networks there
        // are 4 items, so padding = 0 and 4 blanks follow.
        int padding = 4 - (displaySize + 1) % 4;
        // Without this reset, a count already on a multiple of 4 would get a full extra blank row
        // of 4 on top of the fixed 4. With 7 networks, (7 + 1) % 4 is 0, padding is first 4, then
        // reset to 0.
        if (padding == 4) {
            padding = 0;
        }
        for (i = 0; i < padding + 4; i++) {
            append(choice);
        }
        CustomChoiceItem choiceRefresh = new CustomChoiceItem("Refresh", refreshImg, Choice.IMPLICIT, StyleSheet.homepageStyle);
        choiceRefresh.addCommand(returnCommand);
        choiceRefresh.setItemCommandListener(this);
        choiceRefresh.setTextVisible(false);
        CustomChoiceItem choiceBack = new CustomChoiceItem("Back to home page", backImg, Choice.IMPLICIT, StyleSheet.homepageStyle);
        choiceBack.addCommand(returnCommand);
        choiceBack.setItemCommandListener(this);
        choiceBack.setTextVisible(false);
        CustomChoiceItem choiceConfiguration = new CustomChoiceItem("Configuration", configuration, Choice.IMPLICIT, StyleSheet.homepageStyle);
        choiceConfiguration.addCommand(returnCommand);
        choiceConfiguration.setItemCommandListener(this);
        choiceConfiguration.setTextVisible(false);
        //ajout de refresh, configuration & back
        append(choiceRefresh);
        append(choiceConfiguration);
        append(choiceBack);
        PleexMediaTools.runGC();
    }

    /**
     * Returns true whatever the alert holds.
     */
    public boolean userActionNotification(AlertForm alertForm) {
        return true;
    }

    /**
     * Unlike the Refresh entry, which always passes true, the caller chooses the flag sent with
     * the request.
     */
    public void refreshList(boolean getIcons) {

        SocialNetworkRequest request = new SocialNetworkRequest(this, getIcons);
        try {
            request.send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public Displayable getDisplayable() {
        return this;
    }
}
