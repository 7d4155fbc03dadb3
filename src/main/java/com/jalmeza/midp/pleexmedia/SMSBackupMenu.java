/*
 * Shows a portrait-only screen with backup and restore buttons, and each button starts its
 * matching message activity when tapped.
 */
package com.jalmeza.midp.pleexmedia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.jalmeza.midp.mmc.R;
import com.jalmeza.midp.pleexmedia.communication.wanmessage.SMSBackupWanMessage;
import com.jalmeza.midp.pleexmedia.communication.wanmessage.SMSRestoreWanMessage;

import de.belrovo.polish.ui.Displayable;

public class SMSBackupMenu extends Activity implements View.OnClickListener {
	
	private static final String LOG_TAG = SMSBackupMenu.class.getName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(LOG_TAG, "onCreate...");
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.sms_management);
		
		// Both buttons share this activity as their listener, so onClick tells them apart by view
		// id; a button not registered here does nothing when tapped.
		findViewById(R.id.sms_backup).setOnClickListener(this);
		findViewById(R.id.sms_restore).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any other view id falls to the default branch and starts nothing.
		switch (v.getId()) {
		case R.id.sms_backup:
			startActivity(new Intent(this, SMSBackupWanMessage.class));
			break;
		case R.id.sms_restore:
			startActivity(new Intent(this, SMSRestoreWanMessage.class));
			break;
		default:
			break;
		}		
	}

	/**
	 * The body is empty, so calls show no alert.
	 */
	public void displayAlert(String title, String text) {
	}

	
	/**
	 * Always returns null, so callers get no Displayable from this activity.
	 */
	public Displayable getDisplayable() {
		return null;
	}

}
