/*
 * Android activity that shows the main layout in portrait mode with no title bar and fetches the
 * shared profile data when it is created. The Back key starts the home screen as a new task. Both
 * key handlers return false and do not call the superclass.
 */
package com.jalmeza.midp.pleexmedia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.jalmeza.midp.mmc.R;
import com.jalmeza.midp.pleexmedia.data.ProfilesData;

public class SplashScreen extends Activity {

    ProfilesData profileData = null;

    /**
     * create splashscreen
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.main);

        //Initialisation des datas
        profileData = ProfilesData.getProfilesData();
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        return false;
    }

    /**
     * Manage Back Key in Splashscreen view
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Starting the home activity with these flags moves the user to the launcher, and this
            // activity is not finished.
            Intent backHome = new Intent(Intent.ACTION_MAIN);
            backHome.addCategory(Intent.CATEGORY_HOME);
            backHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(backHome);
        }

        return false;
    }
}
