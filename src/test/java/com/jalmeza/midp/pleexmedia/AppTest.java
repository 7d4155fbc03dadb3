package com.jalmeza.midp.pleexmedia;

import com.jalmeza.midp.pleexmedia.data.ProfilesData;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.belrovo.polish.android.midlet.MidletBridge;

import standin.Phone;
import standin.server.StandInServer;

/**
 * A test of the app as the start runs it: the phone seeded from stubs/device, the stand-in server
 * on a new data folder with the accounts of stubs/accounts.txt; the app is closed after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Phone phone;
	protected StandInServer server;
	protected File serverData;

	@Before
	public void startPhone() throws Exception {
		phone = new Phone();
		phone.seed(new File("stubs/device"));
		serverData = Files.createTempDirectory("server").toFile();
		server = phone.serve(serverData, new File("stubs/accounts.txt"));
	}

	@After
	public void closeApp() {
		phone.close();
		server.stop();
		ProfilesData.deleteProfilesData();
		// the next test has another files folder, which the stores must not take from this bridge
		MidletBridge.instance = null;
	}

	/** Launches the app and logs in with the first account of stubs/accounts.txt. */
	protected void logIn() throws Exception {
		phone.run("launch type:activation_login=0612345678 type:activation_password=secret click:activation_ok wait");
	}
}
