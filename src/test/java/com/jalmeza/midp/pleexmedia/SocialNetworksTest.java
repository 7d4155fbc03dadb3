package com.jalmeza.midp.pleexmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalmeza.midp.pleexmedia.data.ProfilesData;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

/** The social networks and the wall, from the framework forms 33 and 38. */
public class SocialNetworksTest extends AppTest {

	/** What the phone's browser does with a page the app asked to open. */
	static void browse(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			in.readAllBytes();
		}
	}

	@Test
	public void aNewUserConfiguresANetworkPostsAndReadsItsWall() throws Exception {
		logIn();
		phone.run("form:33 wait");
		String menu = phone.texts();
		assertTrue(menu, menu.contains("Tune Circle") && menu.contains("Clip Wall") && !menu.contains("Status Line"));
		assertNotNull(ProfilesData.getProfilesData().getSocialNetwork(3).getImg());

		// Clip Wall is configured on its page, which the app hands to the browser
		phone.run("click:'Clip Wall' wait click:'Go to'");
		Intent page = phone.outside.get(0);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		browse(page.getDataString() + "?save=1");

		phone.run("form:38 wait type:#1=Hello click:Update wait form:38 wait");
		assertTrue(phone.texts(), phone.texts().contains("1 messages"));
		String social = new String(Files.readAllBytes(new File(serverData, "accounts/" + ProfilesData.getProfilesData().getPleexId() + "/social.xml").toPath()));
		assertTrue(social, social.contains("sn=\"3\"") && social.contains(">Hello</POST>"));

		phone.run("click:'Clip Wall' wait");
		String wall = phone.texts();
		assertTrue(wall, wall.contains("Clip Wall") && wall.contains("Hello") && wall.contains("33612345678"));
		assertFalse(wall.contains("No messages"));
		// the author's link is opened through platformRequest
		phone.run("click:'Go to'");
		assertEquals(page.getDataString(), phone.outside.get(1).getDataString());
	}
}
