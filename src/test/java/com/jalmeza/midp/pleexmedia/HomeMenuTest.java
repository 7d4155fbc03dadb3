package com.jalmeza.midp.pleexmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalmeza.midp.pleexmedia.data.Pleexos;
import com.jalmeza.midp.pleexmedia.data.ProfilesData;
import com.jalmeza.midp.toolkit.errorhandler.ErrorManager;

import de.belrovo.polish.io.RmsStorage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The home screen's menu, leaving the app, and what the start does in the background. */
public class HomeMenuTest extends AppTest {

	/** The app is started again in a new process: what it kept in memory is gone. */
	private void restart() throws Exception {
		phone.close();
		ProfilesData.deleteProfilesData();
		phone.run("launch wait");
	}

	private String pings() throws Exception {
		File log = new File(serverData, "pings.log");
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
	}

	@Test
	public void aboutAndHelpComeBackHomeAndBackOrQuitEndTheApp() throws Exception {
		logIn();
		assertEquals(MainForm.class, phone.front().getClass());

		phone.run("menu:home_menu_about");
		String about = phone.texts();
		assertTrue(about, about.contains(PleexMediaTools.getPleexMediaVersionString() + PleexMediaTools.getPleexMediaBuildNumber()));
		assertTrue(about, about.contains(ProfilesData.getProfilesData().getUserInfo().getPhoneId()));
		phone.run("command:Return");
		assertEquals(MainForm.class, phone.front().getClass());
		phone.run("menu:home_menu_help back");
		assertEquals(MainForm.class, phone.front().getClass());
		// a form with nothing under it on the screen stack returns to the running home screen
		phone.run("form:13 command:Return");
		assertEquals(MainForm.class, phone.front().getClass());
		phone.run("back");
		assertNull(phone.front());

		restart();
		assertEquals(MainForm.class, phone.front().getClass());
		phone.run("menu:home_menu_quit");
		assertNull(phone.front());
	}

	@Test
	public void theActivationPingIsSentUntilTheServerTakesItThenNeverAgain() throws Exception {
		String url = PleexMediaTools.getPleexDataUrl();
		PleexMediaTools.setPleexDataUrl("http://127.0.0.1:1/data/data.php");
		phone.run("launch wait:3");
		assertFalse(ProfilesData.getProfilesData().isPingToServerDone());
		PleexMediaTools.setPleexDataUrl(url);
		restart();
		assertTrue(ProfilesData.getProfilesData().isPingToServerDone());
		restart();
		assertEquals(1, pings().split("\n").length);
		assertTrue(pings(), pings().contains("plxid=-1 version=1.11 ACTV"));
	}

	@Test
	public void pointsRollOverToTheNewMonthGoUpAndComeBackAtLogInAndForgedPointsAreDropped() throws Exception {
		logIn();
		phone.close();
		// points earned in May 2020 by an older version, saved with their checksum
		Pleexos pleexos = ProfilesData.getProfilesData().getPleexos();
		pleexos.setYear(2020);
		pleexos.setMonthBegin(5);
		pleexos.addRegistrationPoints(7);
		ProfilesData.getProfilesData().getUserInfo().setSoftwareVersion(1.0f);
		ProfilesData.getProfilesData().save();
		restart();
		pleexos = ProfilesData.getProfilesData().getPleexos();
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.MONTH) + 1, pleexos.getMonth());
		assertEquals(now.get(Calendar.YEAR), pleexos.getYear());
		assertEquals(PleexMediaTools.getPleexMediaVersion(), ProfilesData.getProfilesData().getUserInfo().getSoftwareVersion(), 0f);
		assertEquals(17, pleexos.getTotalPleexos());
		// the months were sent (May apart, the upgrade in this month) and, once the server took them, dropped
		String stored = new String(Files.readAllBytes(new File(serverData, "accounts/1001/pleexos.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(stored, stored.contains("m=\"5\" y=\"2020\" t=\"7\""));
		assertTrue(stored, stored.contains("y=\"" + now.get(Calendar.YEAR) + "\" t=\"10\""));
		assertNull(pleexos.getLatestMonthlyPleexos());
		assertFalse(pleexos.mayCollectPleexos());

		// points written without their checksum are reset at start, and not sent
		phone.close();
		Pleexos forged = new Pleexos();
		forged.addRegistrationPoints(500);
		new RmsStorage().save(forged, "pleexos");
		restart();
		assertEquals(0, ProfilesData.getProfilesData().getPleexos().getTotalPleexos());

		// a new phone gets the total at log in
		phone.close();
		ProfilesData.deleteRecordStores();
		ProfilesData.deleteProfilesData();
		logIn();
		assertEquals(17, ProfilesData.getProfilesData().getPleexos().getTotalPleexos());
	}

	@Test
	public void pointsThatCannotBeWrittenAreReportedAsStorageFullAndKeptToWriteAgain() {
		List<Short> errors = new ArrayList<>();
		ErrorManager.registerErrorHandler(code -> errors.add(code));
		// the store's file cannot be written: a folder holds its place
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "rms/pleexos.rs.tmp/x").mkdirs();
		ProfilesData.getProfilesData().resetPleexos();
		ProfilesData.getProfilesData().save();
		assertEquals(Arrays.asList((short) 11), errors);
		assertTrue(ProfilesData.getProfilesData().getPleexos().isDirty());
	}
}
