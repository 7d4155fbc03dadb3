package com.jalmeza.midp.pleexmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalmeza.midp.pleexmedia.data.PleexUserInfo;
import com.jalmeza.midp.pleexmedia.data.ProfilesData;

import org.junit.Test;

import de.belrovo.polish.android.midlet.MidletBridge;

/** The app's start, as the phone's launcher runs it. */
public class StartTest extends AppTest {

	@Test
	public void aNewUserStartsOnTheActivationScreen() throws Exception {
		phone.run("launch");
		assertEquals(ActivationForm.class, phone.front().getClass());
	}

	@Test
	public void aRegisteredUserStartsHomeAndAPauseOpensNothingTwice() throws Exception {
		// a first launch took the partner id and the version from the tools; a stored Pleex id means registered
		ProfilesData stored = ProfilesData.getProfilesData();
		stored.getUserInfo().setPleexId(42);
		stored.save();
		phone.run("launch");
		assertEquals(MainForm.class, phone.front().getClass());
		PleexUserInfo userInfo = ProfilesData.getProfilesData().getUserInfo();
		assertEquals(PleexMediaTools.getPartnerId(), userInfo.getPartnerId());
		assertEquals(PleexMediaTools.getPleexMediaVersion(), userInfo.getSoftwareVersion(), 0f);

		// the MIDlet is paused and started again: no second set-up, no screen opened again
		PleexMedia.midletInstance.pauseApp();
		PleexMedia.midletInstance.startApp();
		phone.run("wait:1");
		assertEquals(MainForm.class, phone.front().getClass());
		assertTrue(MidletBridge.instance != null);
	}
}
