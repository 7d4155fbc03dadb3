/*
 * Serves as the portrait home screen: three buttons open the contacts, files and SMS backup menus
 * as separate activities, and the options menu shows About or Help, or quits. The screen is also a
 * framework Displayable, so it pushes itself on the display manager's stack before a framework
 * form covers it. quit(short, boolean) and resume() share the single alert form and each arms a
 * flag before showing it. When that alert is answered, userActionNotification uses the armed flag
 * to tell a quit confirmation from the question about resuming kept transfers. A flag must
 * therefore be set before its alert can be answered.
 */
package com.jalmeza.midp.pleexmedia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jalmeza.midp.mmc.R;
import com.jalmeza.midp.toolkit.wan.FileTransfer;
import com.jalmeza.midp.toolkit.wan.FileTransferManager;
import com.jalmeza.midp.toolkit.wan.PleexData;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Display;
import de.belrovo.polish.ui.Displayable;

import java.util.Vector;

public class MainForm extends Activity implements View.OnClickListener, Stackable, Displayable {

	private static final String LOG_TAG = "com.jalmeza.midp.pleexmedia.MainForm";
	
	private static final String EMPTY = "";

	/**
	 * Codes that choose the alert text in quit(short, boolean); any other value shows no alert.
	 */
	public static final short QUIT_CORRUPTED_JAD = 0;
	public static final short REGISTRATION_FAILED = 1;

	private Image backup;

	private Image wall;

	private Image partage;

	private Image synchronize;

	private Image add;

	private Image smsImg;

	/**
	 * Set by quit(short, boolean) once a known code's alert is shown, so the next answer is read
	 * as a quit confirmation.
	 */
	private boolean testAlertReturn = false;

	/**
	 * Armed by resume() or setResume; the next alert answer then decides what happens to the
	 * transfers kept from the last run.
	 */
	private boolean resume = false;

	private FileTransferManager fileTransferManager;

	private Displayable displayable;

	private PleexMediaTools pleexMediaTools = PleexMediaTools.getPleexMediaTools();
	
	private Display display = pleexMediaTools.getDisplay();

	private boolean myWallFirstTime = true;

	private boolean snFirstTime = true;

	public static boolean addressBookFormDisplayed = false;

    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainform);
        
        // The screen is locked to portrait, whatever the device orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // listen to clicks on buttons
        findViewById(R.id.home_contacts).setOnClickListener(this);
        findViewById(R.id.home_files).setOnClickListener(this);
        findViewById(R.id.home_sms).setOnClickListener(this);
        
        // The start's home screen asks whether to resume the transfers kept from the last run.
        if (getIntent().getBooleanExtra("com.jalmeza.midp.pleexmedia.MainForm.resume", false)) {
            // Pushed before the alert so that the alert's return comes back to this screen.
            pleexMediaTools.displayManager.pushDisplayable(this);
            resume();
        }
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back ends both this activity and the MIDlet bridge's activity, and returns false without
		// passing the key on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		}
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mainform, menu);
		return true;
	}

	/**
	 * About and Help are framework forms shown over this screen, which is pushed so that their
	 * Return brings it back. Quit ends the MIDlet and this screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Displayable form;
		switch (item.getItemId()) {
		case R.id.home_menu_about:
			form = pleexMediaTools.displayManager.getForm(DisplayManager.ABOUT_FORM);
			((AboutForm) form).draw();
			break;
		case R.id.home_menu_help:
			form = pleexMediaTools.displayManager.getForm(DisplayManager.HELP_FORM);
			((HelpForm) form).draw();
			break;
		case R.id.home_menu_quit:
			// Quit returns before the push below, since no form is shown over a finishing screen.
			quit();
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		// Reached only for About and Help; this screen is stacked under the form so that its
		// Return comes back here.
		pleexMediaTools.displayManager.pushDisplayable(this);
		display.setCurrent(form);
		return true;
	}

	/**
	 * Empty: this screen's content comes from the layout set in onCreate.
	 */
	public void draw() {
	}

	public void displayNextForm() {
	}

	private void exit() {
		finish();
		PleexMedia.midletInstance._getMidletBridge().finish();
	}

	/**
	 * Returns false for a quit confirmation and for Yes to resuming, and true otherwise after
	 * PleexMediaTools.runGC().
	 */
	public boolean userActionNotification(AlertForm alertForm) {
		
		// The quit flag is checked first, so it wins if both flags are set; clearing it keeps a
		// later alert from being taken as a quit confirmation.
		if (testAlertReturn) {
			testAlertReturn = false;
			if (alertForm.getYesPressed()) {
				pleexMediaTools.destroyApplication();
			}
			return false;
		}

		else if (resume) {
			// Cleared before acting so that only one answer is applied to the transfers.
			resume = false;

			fileTransferManager = PleexData.getFileTransferManager();
			Vector fileTransfers = fileTransferManager.getFileTransfers();
			// The count is read once; the list is fetched again after resuming so buildList sees
			// the manager's current entries.
			int size = fileTransfers.size();
			if (alertForm.getYesPressed()) {
				// The transfers that an earlier No suspended are resumed, then the manager.
				for (int i = 0; i < size; i++) {
					((FileTransfer) fileTransfers.elementAt(i)).resume();
				}
				fileTransferManager.resume();
				FilesTransferForm filesTransferForm = (FilesTransferForm) pleexMediaTools
						.displayManager.getForm(DisplayManager.FILES_TRANSFERT_FORM);
				filesTransferForm.buildList(fileTransferManager.getFileTransfers());
				// The transfer list opens over this screen; false keeps this screen from coming back
				// over the list.
				display.setCurrent((Activity) this);
				display.setCurrent((Activity) filesTransferForm);
				return false;
			} else {
				// On No, each transfer is suspended but the manager is left as it is; control then
				// falls through to the GC call and returns true.
				FileTransfer fileTransfer;
				for (int i = 0; i < size; i++) {
					fileTransfer = (FileTransfer) fileTransfers.elementAt(i);
					fileTransfer.suspend();
				}
			}

		}

		PleexMediaTools.runGC();
		return true;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Any Throwable is only logged, so a failed launch never propagates out of the click
		// handler.
		try {
		    Log.d(LOG_TAG, "onClick: id=" + v.getId());
		    Class activity = null;
		    switch (v.getId()) {
			case R.id.home_contacts:
			    activity = BackUpMenu.class;
				break;
			case R.id.home_files:
			    activity = FilesMenu.class;
				break;
			case R.id.home_sms:
			    activity = SMSBackupMenu.class;
				break;
			// Unknown ids leave activity null and start nothing.
			default:
				break;
			}
		    
		    if (activity != null) {
		        Intent i = new Intent();
		        // The Intent is built from the bridge's base context and started by the bridge,
		        // not by this activity.
		        i.setClass(PleexMedia.midletInstance._getMidletBridge().getBaseContext(), activity );
		        PleexMedia.midletInstance._getMidletBridge().startActivity( i );
		    }
		} catch (Throwable t) {
		    Log.e(LOG_TAG, "Crashed after click ", t);
		}
	}
	
	protected void quit() {
		PleexMediaTools.parent.quit(true);
	}

	/**
	 * Inform the user a problem occurred during MIDlet execution
	 * 
	 * @param code
	 *            : errorCode value, QUIT_CORRUPTED_JAD = 0 and
	 *            REGISTRATION_FAILED = 1
	 * @param canContinue
	 *            : show a yes/no confirm box instead of a plain alert
	 */
	protected void quit(short code, boolean canContinue) {
		// The same alert form is used by resume(), so every text is set again here.
		displayable = pleexMediaTools.displayManager.getForm(DisplayManager.ALERT_FORM);

		switch (code) {
		case QUIT_CORRUPTED_JAD:
			((AlertForm) displayable)
					.setAlertTitle(getString(R.string.mainForm_corrupted_title));
			((AlertForm) displayable)
					.setAlertText(getString(R.string.mainForm_corrupted_msg));
			break;

		case REGISTRATION_FAILED:
			((AlertForm) displayable)
					.setAlertTitle(getString(R.string.mainForm_registrationFailed_title));
			((AlertForm) displayable)
					.setAlertText(getString(R.string.mainForm_registrationFailed_msg));
			((AlertForm) displayable).setNextForm(DisplayManager.MAIN_FORM);
			break;

		default:
			// Unknown code: no alert is shown and the confirmation flag is cleared.
			testAlertReturn = false;
			return;
		}

		testAlertReturn = true;
		((AlertForm) displayable).setIconType(AlertForm.ICON_WARNING);
		// Without canContinue a plain alert is drawn; with it a Yes/No confirm box is drawn, whose
		// Yes reaches destroyApplication.
		if (!canContinue) {
			((AlertForm) displayable).draw();
		} else {
			((AlertForm) displayable).setYesText(getString(R.string.msg_yes));
			((AlertForm) displayable).setNoText(getString(R.string.msg_no));
			((AlertForm) displayable).drawConfirmBox();
		}
		display.setCurrent(displayable);
	}

	/**
	 * Arms or clears the resume branch without showing the question.
	 */
	public void setResume(boolean resume) {
		this.resume = resume;
	}

	public void resume() {
		// Set before the question is shown so that its answer reaches the resume branch of
		// userActionNotification.
		resume = true;
		displayable = pleexMediaTools.displayManager.getForm(DisplayManager.ALERT_FORM);
		((AlertForm) displayable).setIconType(AlertForm.ICON_QUESTION);
		((AlertForm) displayable)
				.setAlertText(getString(R.string.mainForm_resumeBackup));
		((AlertForm) displayable).setYesText(getString(R.string.msg_yes));
		((AlertForm) displayable).setNoText(getString(R.string.msg_no));
		((AlertForm) displayable).drawConfirmBox();
		pleexMediaTools.getDisplay().setCurrent(displayable);
	}

	public void setMyWallFirstTime(boolean myWallFirstTime) {
		this.myWallFirstTime = myWallFirstTime;
	}

	public void setSnFirstTime(boolean snFirstTime) {
		this.snFirstTime = snFirstTime;
	}

}
