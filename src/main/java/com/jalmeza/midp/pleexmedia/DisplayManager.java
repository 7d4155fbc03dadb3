/*
 * Keeps the back-navigation history of screens and builds screens on request by numeric id. A
 * caller pushes the screen it is leaving with pushDisplayable before showing another one.
 * popDisplayable later restores that screen, and a Stackable screen can refuse to be shown again.
 * When the history is empty, popDisplayable falls back to a main screen built through getForm. The
 * few screens getForm keeps live in the formsReferences slot array, and the history itself is the
 * inherited Stack storage.
 */
package com.jalmeza.midp.pleexmedia;

import com.jalmeza.midp.pleexmedia.communication.wanmessage.WallWanMessage;

import de.belrovo.polish.ui.Display;
import de.belrovo.polish.ui.Displayable;

import java.util.Stack;

/**
 * Form ids are indexes into formsReferences, so each id must lie between 0 and 42. The values 36,
 * 39 and 40 have no constant, and like any id without a case they make getForm return null.
 */
public class DisplayManager extends Stack {
	public static final byte MAIN_FORM = 0;
	public static final byte ABOUT_FORM = 1;
	public static final byte ABUSE_FORM = 2;
	public static final byte ACCEPT_BT_CHAT_FORM = 3;
	public static final byte ACTIVATION_FORM = 4;
	public static final byte INFO_FORM = 5;
	public static final byte BT_DISCOVERY_FORM = 6;
	public static final byte BROWSE_FORM = 7;
	public static final byte CHAT_FORM = 8;
	public static final byte CHOOSE_PROFILE_CATEGORY_FORM = 9;
	public static final byte CHOOSE_SMS_LOOKUP_FORM = 10;
        public static final byte CREATE_PROFILE_FORM = 11;
	public static final byte ENTER_PHONE_NUMBER_FORM = 12;
	public static final byte HELP_FORM = 13;
	public static final byte HISTORY_MET_FORM = 14;
	public static final byte LIST_AVATARS_FORM = 15;
	public static final byte MY_PROFILES_FORM = 16;
        public static final byte MY_STATS_FORM = 17;
        public static final byte PLEEXOS_FORM = 18;
	public static final byte PREFERENCES_FORM = 19;
	public static final byte PROFILES_AND_PREFERENCES_FORM = 20;
        public static final byte PROFILES_MET_FORM = 21;
	public static final byte ALERT_FORM = 22;
	public static final byte SMS_FORM = 23;
	public static final byte INVITE_FRIENDS_PHONE_FORM = 24;
	public static final byte LONG_OPERATION_FORM = 25;
	public static final byte PROFILES_AND_FREECHAT_FORM = 26;
	public static final byte BACK_UP_MENU_FORM = 27;
	public static final byte ADDRESSBOOK_SELECT_FORM = 28;
	public static final byte FILES_TRANSFERT_FORM = 29;
	public static final byte TOOLS_FORM = 30;
	public static final byte FILTERED_AB_FORM = 31;
	public static final byte INPUT_FORM = 32;
        public static final byte SOCIAL_NETWORK_MENU = 33;
	public static final byte SOCIAL_NETWORK_LOGIN = 34;
        public final static byte FILES_MENU = 35;	
	public final static byte CONFIGURATION_SOCIALNETWORK = 37;
	public final static byte WALL_REPERTORY = 38;
	public final static byte WALL_COMMENT = 41;
        public final static byte SMS_BACKUP_MENU = 42;
	
	/**
	 * Sets the length of formsReferences. The highest id, SMS_BACKUP_MENU, is 42, so a form with a
	 * larger id needs this raised, or getForm throws ArrayIndexOutOfBoundsException.
	 */
	private static int FORM_COUNT = 43;
	/**
	 * Holds the form that getForm last built or fetched. Each call overwrites it, and it is the
	 * value getForm returns.
	 */
	private Displayable displayable;
	/**
	 * Last screen passed to pushDisplayable. Popping does not clear it, so it can still name a
	 * screen that is no longer on the stack.
	 */
	protected Displayable storedDisplayable;
	private final Displayable[] formsReferences = new Displayable[FORM_COUNT];
	
	private Display display;

	public DisplayManager(Display display) {
		super();
		this.display = display;
	}

	/**
	 * Returns the form for an id, building it when its slot is empty. Only the HELP,
	 * INVITE_FRIENDS_PHONE, BACK_UP_MENU and SMS_BACKUP_MENU forms are kept. The rest are rebuilt
	 * on every call, so state set on one returned instance is not seen by the next caller. Ids
	 * with no case return null; MAIN_FORM and FILES_TRANSFERT_FORM are the home screen's and the
	 * transfer list's activities. The social-network menu and the wall ask the server for their
	 * lists; the replies draw them.
	 */
	public Displayable getForm(final byte formId) {
		// A filled slot is returned as it is and the switch is skipped, so a kept form carries
		// whatever state earlier callers gave it.
		displayable = formsReferences[formId];
		
		// Starts as true, and each case whose form must be rebuilt on every call sets it to false.
		boolean shouldCache = true;
		if (displayable == null) {
			switch (formId) {
			case MAIN_FORM:
				displayable = new MainForm();
				shouldCache = false;
				break;
			case ABOUT_FORM:
        			displayable = (new AboutForm()).getDisplayable();
				shouldCache = false;
        			break;
			case ACTIVATION_FORM:
				displayable = (new ActivationForm()).getDisplayable();
				shouldCache = false;
				break;
	        	case BROWSE_FORM:
				displayable = (new BrowseForm()).getDisplayable();
				shouldCache = false;
				break;
			case ENTER_PHONE_NUMBER_FORM:
				displayable = (new EnterPhoneNumberForm()).getDisplayable();
				shouldCache = false;
				break;
			case HELP_FORM:
				displayable = (new HelpForm()).getDisplayable();
				break;
			case ALERT_FORM:
				displayable = (new AlertForm()).getDisplayable();
				shouldCache = false;
				break;
			case INVITE_FRIENDS_PHONE_FORM:
				displayable = (new InviteFriendsPhoneForm()).getDisplayable();
				break;
			case LONG_OPERATION_FORM:
				displayable = (new LongOperationForm()).getDisplayable();
				shouldCache = false;
				break;
			case BACK_UP_MENU_FORM:
				displayable = (new BackUpMenu()).getDisplayable();
				break;
			// This id builds no form, and displayable stays null.
			case ADDRESSBOOK_SELECT_FORM:
				break;
			case FILES_TRANSFERT_FORM:
				displayable = new FilesTransferForm();
				shouldCache = false;
				break;
			case TOOLS_FORM:
				displayable = (new AdditionnalMenu()).getDisplayable();
				shouldCache=false;
				break;
                        case FILTERED_AB_FORM:
				displayable = (new FilteredAddressbook()).getDisplayable();
				shouldCache=false;
				break;
			case INPUT_FORM:
				displayable = (new InputInfo()).getDisplayable();
				shouldCache=false;
				break;
			case SOCIAL_NETWORK_MENU:
				// The cast on the next line only works if getDisplayable returns the
				// SocialNetworkMenu object itself; otherwise it throws ClassCastException.
				displayable = (new SocialNetworkMenu()).getDisplayable();
				((SocialNetworkMenu) displayable).refreshList(false);
				shouldCache=false;
				break;

			case SOCIAL_NETWORK_LOGIN:
				displayable = (new SocialNetworkLoginForm()).getDisplayable();
				shouldCache=false;
				break;
			case FILES_MENU:
				displayable = (new FilesMenu()).getDisplayable();
				shouldCache=false;
				break;
				
			case CONFIGURATION_SOCIALNETWORK:
				displayable = (new SocialNetworkConfiguration()).getDisplayable();
				shouldCache=false;
				
				break;
			case WALL_REPERTORY:
				displayable = (new WallRepertory()).getDisplayable();
				new WallWanMessage((WallRepertory) displayable).sendOnly();
				shouldCache=false;
				break;
			case WALL_COMMENT:
				displayable = (new WallComment()).getDisplayable();
				shouldCache=false;
				break;
			case SMS_BACKUP_MENU:
				displayable = (new SMSBackupMenu()).getDisplayable();
				break;
			}
			// An id with no case also reaches this point, with displayable null and shouldCache
			// true. It stores null, which leaves the slot empty, so the next call tries to build
			// the form again.
			if(shouldCache) {
				formsReferences[formId] = displayable;
			}
		}
		
		return displayable;
	}

	/**
	 * Call this with the screen being left, before showing a new one, so popDisplayable can return
	 * to it.
	 */
	public void pushDisplayable(final Displayable currentDisplayable) {
		this.push(currentDisplayable);
		storedDisplayable = currentDisplayable;
	}

	/**
	 * Removes the top screen without showing anything. Unlike popDisplayable, it throws
	 * EmptyStackException when the history is empty.
	 */
	public Displayable popOnly() {
		return (Displayable) this.pop();
	}

	/**
	 * Example: a form A is pushed and an alert is shown; this then pops A and, if A is not
	 * Stackable, shows it. If the stack was empty, getForm(MAIN_FORM) builds a new main screen and
	 * that is shown instead.
	 */
	public void popDisplayable() {
		Displayable previousDisplayable = null;
		boolean showPreviousDisplay = true;

		if (!this.empty()) {
			previousDisplayable = (Displayable) this.pop();

			// A Stackable screen decides through userActionNotification whether it is shown again.
			// It receives the current screen only when that screen is an AlertForm in confirm-box
			// mode, and null otherwise.
			if (previousDisplayable instanceof Stackable) {
				Displayable currentDisplay = display.getCurrent();
				AlertForm alert = null;
				if (currentDisplay instanceof AlertForm) {
					if (((AlertForm)currentDisplay).isConfirmBox()) {
						alert = (AlertForm)currentDisplay;
					}
				}
				showPreviousDisplay = ((Stackable) previousDisplayable).userActionNotification(alert);
			}
		}

		// If a Stackable screen returned false, nothing is shown here, and the popped screen is
		// gone from the history.
		if (showPreviousDisplay) {
			if (previousDisplayable != null) {
				display.setCurrent(previousDisplayable);
			} else {
				final Displayable mainForm = getForm(MAIN_FORM);
				display.setCurrent(mainForm);
			}
		}
	}

	public Displayable getStoredDisplayable() {
		return storedDisplayable;
	}
}
