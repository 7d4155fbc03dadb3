package standin;

import android.app.Application;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServer;

/**
 * The start: plays the phone around the app, under Robolectric. It
 * <ol>
 * <li>copies the app's kept storage (system property {@code app.data}, default target/app-data) into
 * the app's files folder, and back out after the steps;</li>
 * <li>seeds and registers the device stand-ins from a folder ({@code device.dir}, default stubs/device):
 * sms.txt into SmsProvider ("sms"), the media/ folder into MediaProvider ("media"), and contacts.txt
 * into ContactsProvider ("com.android.contacts"). The phone's address book is the PIM stand-in's
 * store, pim/contacts.dat in the app's files folder, so it is kept with the app's storage:
 * contacts.txt is loaded only when there is no address book yet (the first run, or after deleting
 * app-data/pim), never over one the app already has and may have changed (a restore);</li>
 * <li>starts the stand-in server ({@code server.data}, default target/server-data; accounts from
 * {@code accounts.file}, default stubs/accounts.txt) and points the app at it;</li>
 * <li>launches the manifest's MAIN/LAUNCHER activity, then runs the steps of the system property
 * {@code steps} (or of main's arguments) one at a time. After each step it prints the front screen's
 * texts and saves a PNG under {@code screens.dir} (default target/screens); at the end it prints the
 * phone's SMS store.</li>
 * </ol>
 * Steps are separated by spaces; a step holding spaces is put in single quotes:
 * <pre>
 * type:ID=text      text into the EditText with that id name (or with that hint, or #N: the N-th box)
 * click:ID          the view with that id name, else the button or text with that text
 * command:LABEL     the button with that text (framework commands are buttons)
 * menu:ID           the options menu item with that id name (or title)
 * back              the Back key
 * launch            the app's icon: brings the app back to the front, or starts it
 * wait  wait:N      runs the app until it is idle, at most N seconds (default 15)
 * form:N            shows framework form N (DisplayManager.getForm, Display.setCurrent)
 * sms:PORT=text     a data SMS holding that text arrives on that port (DATA_SMS_RECEIVED)
 * browse:QUERY      the phone's browser opens the last page the app handed out, its form sent with QUERY
 * </pre>
 * Relative paths are taken from the system property {@code standin.basedir} (the Maven project
 * folder), else from the working folder. Values reach the Robolectric sandbox only as system
 * properties, as the sandbox does not see this class's static fields.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/** The system properties that the start reads, handed on when it runs itself in a new JVM. */
	private static final String[] PROPERTIES = { "steps", "standin.basedir", "device.dir", "app.data", "server.data",
			"accounts.file", "screens.dir", "robolectric.usePreinstrumentedJars", "robolectric.bindRealServices",
			"robolectric.logging" };

	public static void main(String[] args) throws Exception {
		if (args.length > 0) System.setProperty("steps", String.join(" ", args));
		if (System.getProperty("robolectric.usePreinstrumentedJars") == null)
			System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// let bindService reach the app's own services, as on a phone
		if (System.getProperty("robolectric.bindRealServices") == null)
			System.setProperty("robolectric.bindRealServices", "true");
		// Robolectric's native graphics close files through java.io's private fields (BitmapFactory.decodeFile):
		// a JVM that does not open java.io (Maven's own, under exec:java) runs the start in a new JVM that does
		if (!Object.class.getModule().isOpen("java.io", StartApp.class.getModule())) {
			System.exit(relaunch());
		}
		Result result = JUnitCore.runClasses(StartApp.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getException() instanceof AssertionError ? f.getMessage() : f.getTrace());
		}
		// Robolectric leaves a non-daemon thread behind
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Runs this class in a new JVM that opens java.io, on the same class path; returns its exit code. */
	private static int relaunch() throws Exception {
		StringBuilder cp = new StringBuilder();
		ClassLoader loader = StartApp.class.getClassLoader();
		if (loader instanceof URLClassLoader) {
			for (URL u : ((URLClassLoader) loader).getURLs()) {
				if (cp.length() > 0) cp.append(File.pathSeparatorChar);
				cp.append(new File(u.toURI()).getPath());
			}
		} else {
			cp.append(System.getProperty("java.class.path"));
		}
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.add("--add-opens");
		cmd.add("java.base/java.io=ALL-UNNAMED");
		for (String name : PROPERTIES) {
			if (System.getProperty(name) != null) cmd.add("-D" + name + "=" + System.getProperty(name));
		}
		cmd.add("-cp");
		cmd.add(cp.toString());
		cmd.add(StartApp.class.getName());
		return new ProcessBuilder(cmd).inheritIO().start().waitFor();
	}


	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Phone phone = new Phone();
		File appData = Phone.file("app.data", "target/app-data");
		File screens = Phone.file("screens.dir", "target/screens");
		screens.mkdirs();
		File[] old = screens.listFiles();
		if (old != null) {
			for (File f : old) {
				if (f.getName().endsWith(".png")) f.delete();
			}
		}
		phone.screens(screens);

		// 1. the app's kept storage
		File files = app.getFilesDir();
		Phone.copy(appData, files);
		// 2. the phone's stores
		phone.seed(Phone.file("device.dir", "stubs/device"));
		// 3. the server
		StandInServer server = phone.serve(Phone.file("server.data", "target/server-data"),
				Phone.file("accounts.file", "stubs/accounts.txt"));
		boolean ok = false;
		try {
			System.out.println("stand-in server: " + server.url());
			// 4. launch as the phone's launcher does, then the steps
			ok = phone.step(0, "launch");
			List<String> steps = Phone.split(System.getProperty("steps", ""));
			for (int i = 0; ok && i < steps.size(); i++) {
				ok = phone.step(i + 1, steps.get(i));
			}
			System.out.println();
			System.out.println("== the phone's SMS store (folder|address|date|body)");
			for (String line : phone.sms()) System.out.println("  " + line);
			System.out.println("== the phone's address book (field/attributes=value, by JSR-75 field number)");
			for (String line : phone.contacts()) System.out.println("  " + line);
			phone.leave();
		} finally {
			server.stop();
			Phone.deleteContents(appData);
			Phone.copy(files, appData);
		}
		if (!ok) throw new AssertionError("the run stopped at a failed step");
	}
}
