package com.jalmeza.midp.pleexmedia;

import com.jalmeza.midp.pleexmedia.data.ProfilesData;
import com.jalmeza.midp.pleexmedia.data.SocialNetwork;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Choice;
import de.belrovo.polish.ui.ChoiceItem;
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

public class SocialNetworkConfiguration extends CustomList implements
		CommandListener, ItemCommandListener {

	
	private boolean properties = false;
	
	
	private Command returnCommand;
	private PleexMediaTools pleexMediaTools;
	
	private Image back;

	public SocialNetworkConfiguration() {
		super(null, Choice.IMPLICIT, StyleSheet.mainscreenStyle);

		returnCommand = PleexMediaTools.createReturnCommand();
		pleexMediaTools = PleexMediaTools.getPleexMediaTools();
		
		// If the image fails to load, back stays null and the back entry gets no image.
		try {
			this.back = Image.createImage("/arrow.png");
		} catch (IOException e) {
		}
		
		UiAccess.setSubtitle(this, "Social networks", StyleSheet.subtitleStyle);
		
	}

	

	private void processCommand(Command cmd) {
		/** Return command **/
		if (cmd == returnCommand) {
			pleexMediaTools.getDisplayManager().popDisplayable();
			return;
		}
		
		/** If select command **/
		if (cmd == List.SELECT_COMMAND) {
			/** Get the selected menu entry **/
			int pos = getSelectedIndex();
			// Entries hide their text, but getString still returns the label given to ChoiceItem.
			String menu = getString(pos);
			
			
			// Must match the label used in buildList exactly. A network with this name would act
			// as the back entry.
			if (menu.equals("Back to home page")) {
				pleexMediaTools.getDisplayManager().popDisplayable();
				return;
			}

			Vector list = ProfilesData.getProfilesData().getSocialNetworkList();
			// The loop does not break, so duplicate names would each open a login form.
			for (int i = 0; i < list.size(); i++) {
				SocialNetwork sn = (SocialNetwork) list.elementAt(i);
				String name = sn.getName();
				if (menu.equals(name)) {
					

					/** Push the displayable here */
					pleexMediaTools.getDisplayManager().pushDisplayable(this);

					/** Get the social network login form **/
					Displayable displayable = pleexMediaTools
							.getDisplayManager().getForm(
									DisplayManager.SOCIAL_NETWORK_LOGIN);

					/** Set the social network information to the login form */
					((SocialNetworkLoginForm) displayable).setSn(sn);
					
					((SocialNetworkLoginForm) displayable).draw();
					
					/** Display the screen **/
					pleexMediaTools.getDisplay().setCurrent(displayable);
				}
			}
				
			
		}
		
		}
		
		/**
		 * Handle a command executed on the screen
		 * 
		 * @param cmd - Command executed
		 * @param arg1 - Displayable on which the command has been executed
		 */
		public void commandAction(Command cmd, Displayable arg1) {
			processCommand(cmd);
		}
		
		/**
		 * Handle a command executed on an item
		 * 
		 * @param cmd - Command executed
		 * @param arg1 - Item on which the command has been executed
		 */
		public void commandAction(Command cmd, Item arg1) {
			processCommand(cmd);
		}
		
		/** Draw the list of social networks **/
		public void draw() {
			// Clears earlier commands so that repeated draws do not stack duplicate return
			// commands.
			this.removeAllCommands();

			/** Build the list **/
			buildList(ProfilesData.getProfilesData().getSocialNetworkList());
				
			/** Add the return command to the form **/
			this.addCommand(returnCommand);
				
			this.setCommandListener(this);
		}


		public Displayable getDisplayable() {
			
			return this;
		}


		/**
		 * Fill the list
		 * 
		 * @param socialNetworkList
		 *            - Vector which contains the social networks to list
		 */

		public void buildList(Vector socialNetworkList) {
			// Rebuilt from scratch each time. Only networks whose getLoginType() is true appear,
			// and the back entry is always last.
			this.deleteAll();

			
			
			for (int i = 0; i < socialNetworkList.size(); i++) {

				SocialNetwork sn = (SocialNetwork)socialNetworkList.elementAt(i);
					
				/** If the social network is connected, or must display the list anyway */
				if (sn.getLoginType()) {
					
					Image img = sn.getImg();
					ChoiceItem choiceNetwork = new ChoiceItem(sn.getName(), img, Choice.IMPLICIT, StyleSheet.homepage3Style);
					choiceNetwork.addCommand(returnCommand);
					choiceNetwork.setItemCommandListener(this);
					choiceNetwork.setTextVisible(false);
					this.append(choiceNetwork);
				}
			}

			
			ChoiceItem choiceBack = new ChoiceItem("Back to home page", this.back, Choice.IMPLICIT, StyleSheet.homepage3Style);
			choiceBack.addCommand(returnCommand);
			choiceBack.setItemCommandListener(this);
			choiceBack.setTextVisible(false);
			this.append(choiceBack);
			
		}

	}
