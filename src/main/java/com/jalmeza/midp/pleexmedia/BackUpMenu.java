/*
 * An Android activity that shows the contacts management layout, locked to portrait, with a backup
 * button and a restore button. Each button starts its own message activity, and only backup also
 * clears the application's first-time-launched flag. displayAlert shows a message through the
 * shared alert form of the display manager. The abWan and importWan fields are only stored and
 * returned here.
 */
package com.jalmeza.midp.pleexmedia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.jalmeza.midp.mmc.R;
import com.jalmeza.midp.pleexmedia.communication.wanmessage.AddressBookWanMessage;
import com.jalmeza.midp.pleexmedia.communication.wanmessage.ImportAddressBookWanMessage;

import de.belrovo.polish.ui.Displayable;

public class BackUpMenu extends Activity implements View.OnClickListener {
	
	private static final String LOG_TAG = "com.jalmeza.midp.pleexmedia.backupmenu";
	
	private PleexMediaTools pleexMediaTools = PleexMediaTools.getPleexMediaTools();

	private AddressBookWanMessage abWan;
	private ImportAddressBookWanMessage importWan;
	
	protected Displayable getDisplayable() {
		return null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "onCreate...");
        setContentView(R.layout.contacts_management);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Both buttons report to onClick, which tells them apart by view id.
        findViewById(R.id.contacts_backup).setOnClickListener(this);
        findViewById(R.id.contacts_restore).setOnClickListener(this);
    }
    
    
    
	
	void draw() {
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.contacts_backup:
        {
        	Intent startBlocking = new Intent(this, AddressBookWanMessage.class);
        	startActivity(startBlocking);
        	// Runs after startActivity, so the flag is cleared even while the backup activity is
        	// still starting.
        	pleexMediaTools.getPleexMedia().setFirstTimeLaunched(false);
            break;
        }
        case R.id.contacts_restore:
        {
        	Intent startBlocking = new Intent(this, ImportAddressBookWanMessage.class);
        	startActivity(startBlocking);
            break;
        }
        }
    }
    
    public AddressBookWanMessage getAbWan() {
		return abWan;
	}
    
    public ImportAddressBookWanMessage getImportWan() {
		return importWan;
	}

	public void setAbWan(AddressBookWanMessage abWan) {
		this.abWan = abWan;
	}
	
    public void setImportWan(ImportAddressBookWanMessage importWan) {
		this.importWan = importWan;
	}
	
	
	public void setCalledBeforeQuit(boolean calledBeforeQuit) {
		
	}

	/**
	 * Reuses the form registered under id 22, cast to AlertForm. setCurrentForm(false) makes any
	 * command simply pop the alert.
	 */
	public void displayAlert(String title, String message ) {
		// The cast throws ClassCastException if the form registered under ALERT_FORM is not an
		// AlertForm.
		AlertForm alert = (AlertForm) PleexMediaTools.getPleexMediaTools().getDisplayManager().getForm(DisplayManager.ALERT_FORM);
		alert.setCurrentForm(false);
		alert.setAlertTitle(title);
		alert.setAlertText(message);
		// draw must follow the setters because drawAlert reads the title and text at that moment;
		// it also resets yesPressed and rebuilds the form's items and commands.
		alert.draw();
		PleexMediaTools.getPleexMediaTools().getDisplay().setCurrent(alert);
	}
}
