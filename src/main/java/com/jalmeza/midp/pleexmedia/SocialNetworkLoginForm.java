/*
 * Builds a login form for one social network, with one labelled text field per login parameter the
 * network lists, each prefilled from the network's earlier values when they exist. setSn must run
 * before draw, since it sets the network, the label vector, the parameter count and the field
 * array that draw fills and commandAction reads. On Browse, every field must be non-blank after
 * trimming. The first blank one raises a warning alert and stops; otherwise the trimmed values are
 * stored on the network, profiles are saved and the files or browse screen opens. Return pops the
 * previous displayable.
 */
package com.jalmeza.midp.pleexmedia;

import com.jalmeza.midp.pleexmedia.data.ProfilesData;
import com.jalmeza.midp.pleexmedia.data.SocialNetwork;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.CommandListener;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.IconCustomItem;
import de.belrovo.polish.ui.StyleSheet;
import de.belrovo.polish.ui.TextField;
import de.belrovo.polish.ui.UiAccess;

import java.util.Vector;

public class SocialNetworkLoginForm extends CustomForm implements CommandListener {

    private PleexMediaTools pleexMediaTools = PleexMediaTools.getPleexMediaTools();
    private Command returnCommand = PleexMediaTools.createReturnCommand();
    private Command sendCommand;
    private int nbParam;
    private SocialNetwork sn;
    private TextField[] textfields;
    private Vector labels;
    private static final String EMPTY = "";

    /**
     * Commands and the listener are added in draw, so a form built but not yet drawn offers
     * neither Browse nor Return.
     */
    public SocialNetworkLoginForm() {
        super(null, StyleSheet.activationformStyle);

        sendCommand = new Command("Browse", Command.OK, 1);

        UiAccess.setSubtitle(this, "Configuration", StyleSheet.subtitleStyle);

    }

    public void draw() {
        String msg = sn.getName();
        IconCustomItem item = new IconCustomItem(null, "Enter your " + msg + " account information", sn.getImg(), StyleSheet.myiconitemStyle);
        append(item);
        append(EMPTY);
        for (int i = 0; i < nbParam; i++) {
            //Label
            String label = (String) labels.elementAt(i);
            // input
            TextField textfield = new TextField(null, null, 80, TextField.NON_PREDICTIVE, StyleSheet.inputtextfieldloginStyle);
            textfield.setHelpText("");

            // previousValues is read with the same index as the labels, so when it is non-null it
            // must hold at least nbParam entries; an empty stored value leaves the field blank.
            Vector previousValues = sn.getPreviousValues();
            if (previousValues != null) {
                String previousValue = (String) previousValues.elementAt(i);
                if (!previousValue.equals("")) {
                    textfield.setText(previousValue);
                }
            }

            append(label, StyleSheet.screens3Style);
            append(textfield);
            // Keeps each field at its label's index so commandAction can name the right label when
            // that field is blank.
            textfields[i] = textfield;
        }


        addCommand(sendCommand);
        addCommand(returnCommand);
        setCommandListener(this);

    }

    public void commandAction(Command cmd, Displayable arg1) {
        if (cmd == returnCommand) {
            pleexMediaTools.displayManager.popDisplayable();

        } else if (cmd == sendCommand) {
            String[] paramValues = new String[nbParam];

            //affichage des messages d'alert (empty field)
            for (int i = 0; i < nbParam; i++) {
                TextField textfield = textfields[i];
                String input = textfield.getString().trim();

                // Checking stops at the first blank field: with three labels and only the second
                // empty, the alert names the second label and nothing is stored or saved.
                if (input.length() == 0) {
                    String alertText = (String) labels.elementAt(i);
                    Displayable displayable = pleexMediaTools.displayManager.getForm(DisplayManager.ALERT_FORM);
                    ((AlertForm) displayable).setAlertTitle("Warning");
                    ((AlertForm) displayable).setAlertText("Please fill your " + alertText + " ");
                    ((AlertForm) displayable).setIconType(AlertForm.ICON_WARNING);
                    ((AlertForm) displayable).draw();
                    // The form is pushed before the alert is shown so the alert has this form to
                    // go back to.
                    pleexMediaTools.displayManager.pushDisplayable(this);
                    pleexMediaTools.getDisplay().setCurrent(displayable);

                    return;
                }

                paramValues[i] = input;

            }


            // Values reach the network only after all fields passed, as one array in label order.
            sn.setLoginParamValues(paramValues);

            // save datas
            ProfilesData.getProfilesData().save();

            pleexMediaTools.displayManager.push(this);

            // With gallery support the files menu opens directly; otherwise the browse form is
            // given this network and redrawn before it is shown.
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
        }


    }

    /**
     * Must run before draw and commandAction, which index labels and textfields from 0 to nbParam
     * - 1.
     */
    public void setSn(SocialNetwork sn) {
        this.sn = sn;
        labels = sn.getLoginParam();
        nbParam = labels.size();
        textfields = new TextField[nbParam];
    }

    public Displayable getDisplayable() {
        return this;
    }
}
