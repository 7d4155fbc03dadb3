/*
 * Runs ActivationForm as a new user does: the fields are typed through the phone script of
 * AppTest, and the alerts are read by their string resources through text() and shows(). The
 * checks cover both what the server keeps in the account folder and what ProfilesData holds after
 * the reply.
 */
package com.jalmeza.midp.pleexmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalmeza.midp.mmc.MmcMidletActivity;
import com.jalmeza.midp.mmc.R;
import com.jalmeza.midp.pleexmedia.data.PleexUserInfo;
import com.jalmeza.midp.pleexmedia.data.ProfilesData;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import de.belrovo.polish.android.midlet.MidletBridge;

/** Log in (ActivationForm) as a new user runs it, against the stand-in server. */
public class LoginTest extends AppTest {

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * The screen text is the failure message, so a failed check shows what was on screen.
	 */
	private void shows(int id) {
		assertTrue(phone.texts(), phone.texts().contains(text(id)));
	}

	@Test
	public void aGoodLoginKeepsTheAccountAndTheNextStartGoesHome() throws Exception {
		File account = new File(serverData, "accounts/1001");
		// The server's account holds 25 points before log in, so the total read after log in shows
		// that log in takes the points from the server.
		Files.writeString(new File(account, "pleexos.xml").toPath(), "<PLEEXOS><U s=\"1\"><P t=\"25\"/></U></PLEEXOS>");
		Set<Thread> timers = timerThreads();
		logIn();
		// Timer threads that exist after log in but not before were started by log in. The test
		// needs at least one such thread, and each must end within five seconds of closing.
		Set<Thread> started = timerThreads();
		started.removeAll(timers);
		assertEquals(MainForm.class, phone.front().getClass());
		Properties stored = new Properties();
		try (FileInputStream in = new FileInputStream(new File(account, "account.properties"))) {
			stored.load(in);
		}
		// The number typed as 0612345678 is stored by the server as 33612345678.
		assertEquals("33612345678", stored.getProperty("phone"));
		PleexUserInfo userInfo = ProfilesData.getProfilesData().getUserInfo();
		assertEquals(1001, userInfo.getPleexId());
		assertEquals(stored.getProperty("secret"), userInfo.getUserSecret());
		assertEquals(25, ProfilesData.getProfilesData().getPleexos().getTotalPleexos());

		// the next start reads the stored profile and opens the home screen; closing ended the
		// app's timer thread
		phone.close();
		assertFalse(started.isEmpty());
		for (Thread t : started) {
			t.join(5000);
			assertFalse(t.getName(), t.isAlive());
		}
		// Dropping the profile held in memory makes the next launch read it back from storage.
		ProfilesData.deleteProfilesData();
		phone.run("launch");
		assertEquals(MainForm.class, phone.front().getClass());
		assertEquals(1001, ProfilesData.getProfilesData().getPleexId());
	}

	/**
	 * java.util.Timer names its threads "Timer-" followed by a number, so this prefix picks them
	 * out.
	 */
	private static Set<Thread> timerThreads() {
		Set<Thread> timers = new HashSet<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Timer-")) timers.add(t);
		}
		return timers;
	}

	@Test
	public void aShortNumberOrABadPasswordIsRefusedBeforeSending() throws Exception {
		phone.run("launch type:activation_login=12345 type:activation_password=secret click:activation_ok");
		shows(R.string.activationForm_badPhoneNumberFormat);
		phone.run("click:OK type:activation_login=0612345678 type:activation_password=ab click:activation_ok");
		shows(R.string.activationForm_passCheck);
		// A password with a space is refused like the two-letter one; after two seconds the form
		// is still shown and no phone number has been kept.
		phone.run("click:OK 'type:activation_password=se cret' click:activation_ok wait:2");
		shows(R.string.activationForm_passCheck);
		assertEquals(ActivationForm.class, phone.front().getClass());
		assertEquals("", ProfilesData.getProfilesData().getUserInfo().getUserPhoneNumber());
	}

	@Test
	public void aWrongPasswordOffersThePasswordByMail() throws Exception {
		phone.run("launch type:activation_login=0612345678 type:activation_password=wrong click:activation_ok wait");
		// A wrong password gives an alert that offers the password by mail; Yes sends the request,
		// and the server logs it with the number in its 33 form.
		shows(R.string.activationForm_serverWrongPasswordResponse);
		phone.run("click:Yes wait");
		shows(R.string.activationForm_askPassword_successMsg);
		String log = Files.readString(new File(serverData, "accounts/1001/reminders.log").toPath());
		assertTrue(log, log.contains("33612345678"));

		// the next start shows the stored number and password
		phone.close();
		phone.run("launch");
		// After a failed login, the next start still shows the number in its 33 form and the wrong
		// password.
		assertTrue(phone.texts(), phone.texts().contains("33612345678\nwrong\n"));
	}

	@Test
	public void anUnknownAccountOrNoServerShowTheirAlert() throws Exception {
		phone.run("launch type:activation_login=0611111111 type:activation_password=secret click:activation_ok wait");
		shows(R.string.activationForm_noAccount);
		assertEquals("", ProfilesData.getProfilesData().getUserInfo().getUserPhoneNumber());

		// the server goes away after a wrong password: the mail request fails, then the login
		phone.run("click:OK type:activation_login=0612345678 type:activation_password=wrong click:activation_ok wait");
		// Stopping the server after the wrong-password alert makes both the mail request and the
		// next login fail with the sending error, and the Pleex id stays -1.
		server.stop();
		phone.run("click:Yes wait");
		shows(R.string.activationForm_sendingError_msg);
		phone.run("click:OK type:activation_password=secret click:activation_ok wait");
		shows(R.string.activationForm_sendingError_msg);
		assertEquals(ActivationForm.class, phone.front().getClass());
		assertEquals(-1, ProfilesData.getProfilesData().getPleexId());
	}

	@Test
	public void cancelGoesHomeThenAsksAndYesEndsTheApp() throws Exception {
		phone.run("launch click:activation_cancel");
		// Cancel leaves the form for the Android activity, which asks about the failed
		// registration; Yes destroys the bridge and leaves no screen.
		assertEquals(MmcMidletActivity.class, phone.front().getClass());
		shows(R.string.activationForm_registrationFailed_text);
		phone.run("click:Yes");
		assertTrue(MidletBridge.instance.isDestroyed());
		assertNull(phone.front());
	}
}
