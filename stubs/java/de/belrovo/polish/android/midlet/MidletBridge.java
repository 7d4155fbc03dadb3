package de.belrovo.polish.android.midlet;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import de.belrovo.polish.ui.Display;

/**
 * Stand-in for the missing framework class de.belrovo.polish.android.midlet.MidletBridge: the
 * Activity that hosts the MIDlet. Its manifest entry names the MIDlet class in
 * {@code <meta-data android:name="midlet" android:value="..."/>}; the MIDlet is created once and
 * kept, so a re-created bridge goes on with it. startApp runs when the bridge resumes (again after
 * each pause), pauseApp when it pauses, destroyApp(true) when it finishes. The other meta-data of
 * the entry are the MIDlet's application properties. The bridge shows the Display's current
 * screen.
 */
public class MidletBridge extends Activity {
	public static MidletBridge instance;

	private static MIDlet midlet;
	private static boolean midletActive;

	/** The app's open activities, so that the end of the MIDlet ends the whole application. */
	private static final List<Activity> open = new ArrayList<Activity>();
	private static Application tracked;

	private Bundle metaData;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		if (tracked != getApplication()) {
			tracked = getApplication();
			open.clear();
			tracked.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				public void onActivityCreated(Activity a, Bundle b) { open.add(a); }
				public void onActivityDestroyed(Activity a) { open.remove(a); }
				public void onActivityStarted(Activity a) {}
				public void onActivityResumed(Activity a) {}
				public void onActivityPaused(Activity a) {}
				public void onActivityStopped(Activity a) {}
				public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			});
			open.add(this);
		}
		try {
			ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
			metaData = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("No manifest entry for " + getComponentName(), e);
		}
		if (midlet == null) {
			String className = getMetaDataValue("midlet");
			if (className == null) {
				throw new IllegalStateException("No meta-data \"midlet\" on " + getComponentName());
			}
			try {
				midlet = (MIDlet) Class.forName(className, true, getClass().getClassLoader())
						.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create the MIDlet " + className, e);
			}
		}
	}

	protected void onResume() {
		super.onResume();
		instance = this;
		if (midlet != null && !midletActive) {
			midletActive = true;
			midlet.startApp();
		}
		Display.showCurrent();
	}

	protected void onPause() {
		super.onPause();
		if (instance == this && midlet != null && midletActive && !isFinishing()) {
			midletActive = false;
			midlet.pauseApp();
		}
	}

	protected void onDestroy() {
		if (isFinishing() && instance == this && midlet != null) {
			MIDlet ended = midlet;
			midlet = null;
			midletActive = false;
			if (!ended.destroyed) {
				ended.destroyed = true;
				ended.destroyApp(true);
			}
		}
		super.onDestroy();
	}

	/**
	 * The Back key fires the current screen's BACK (else CANCEL) command, as a phone's back key
	 * does; a screen with neither goes back as an Activity does.
	 */
	public void onBackPressed() {
		if (!Display.back()) {
			super.onBackPressed();
		}
	}

	/**
	 * The value of the meta-data of that name on this bridge's manifest entry, or null.
	 */
	String getMetaDataValue(String name) {
		Object value = (metaData == null) ? null : metaData.get(name);
		return (value == null) ? null : value.toString();
	}

	/**
	 * Finishes every open activity of the application, this bridge included.
	 */
	static void finishAll() {
		for (Activity a : new ArrayList<Activity>(open)) {
			a.finish();
		}
	}
}
