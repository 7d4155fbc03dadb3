/*
 * Android screen offering photo, music and video browsing. onCreate inflates the gallery layout
 * and registers this activity as the click listener of the three buttons. onClick turns the
 * pressed button into a three-flag media array and starts BrowseForm with it, through the midlet
 * bridge's context. getDisplayable returns null, so DisplayManager.getForm(FILES_MENU) also
 * returns null.
 */
package com.jalmeza.midp.pleexmedia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.jalmeza.midp.mmc.R;
import com.jalmeza.midp.pleexmedia.data.SocialNetwork;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Displayable;

public class FilesMenu extends Activity implements View.OnClickListener {

	private static final String LOG_TAG = FilesMenu.class.getName();

	private Command returnCommand;

	private Image video;

	private Image photo;

	private Image music;

	private Image file;

	private PleexMediaTools pleexMediaTools = PleexMediaTools.getPleexMediaTools();

	private Displayable displayable;

	private Image back;

	private Image memorycard;
	
	private boolean isSN=false;
	private SocialNetwork sn = null;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Locks this screen to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.gallery);
		
		
		findViewById(R.id.files_photos).setOnClickListener(this);
		findViewById(R.id.files_music).setOnClickListener(this);
		findViewById(R.id.files_videos).setOnClickListener(this);

		

	}

	/**
	 * Any Throwable raised while starting the next screen is caught and logged, so a click never
	 * throws into the view.
	 */
	public void onClick(View v) {
		try {
			Log.d(LOG_TAG, "onClick: id=" + v.getId());

			Class<BrowseForm> nextActivityClass = null;
			// photos, music, videos
			boolean[] mediaValues = new boolean[3];

			// Example: a tap on files_music yields {false, true, false}. An unknown id leaves
			// nextActivityClass null, and nothing is started.
			switch (v.getId()) {
			case R.id.files_photos:
				nextActivityClass = BrowseForm.class;
				mediaValues[0] = true;
			break;
			case R.id.files_music:
				nextActivityClass = BrowseForm.class;
				mediaValues[1] = true;
			break;
			case R.id.files_videos:
				nextActivityClass = BrowseForm.class;
				mediaValues[2] = true;
				break;
			default:
			break;
			}

			if (nextActivityClass != null) {
				Intent nextIntent = new Intent();
				nextIntent.setClass(PleexMedia.midletInstance._getMidletBridge().getBaseContext(), nextActivityClass);

				// The whole boolean array goes under this key, so the key must match the one
				// BrowseForm reads from its intent.
				nextIntent.putExtra("com.jalmeza.midp.pleexmedia.BrowsForm.media", mediaValues);
				PleexMedia.midletInstance._getMidletBridge().startActivity(nextIntent);
			}
		} catch (Throwable t) {
			Log.e(LOG_TAG, "Crashed after click ", t);
		}
	}
	
	public Displayable getDisplayable() {
		
		return null;
	}
}
