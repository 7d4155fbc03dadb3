/*
 * Drives the app through its social-network menu (form 33) and its wall (form 38) with scripted
 * phone commands, then checks the screen texts, the account's social.xml kept under serverData and
 * the shared ProfilesData singleton. Two tests work on objects directly: a WallMessage formatted
 * into a small Form subclass, and a list of SocialNetwork entries whose character limits are
 * compared. A network's configuration is saved by fetching its page with browse, as the phone's
 * browser would. Each test that touches the server logs in first, because page and the account
 * paths are built from the account's Pleex id.
 */
package com.jalmeza.midp.pleexmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalmeza.midp.mmc.R;
import com.jalmeza.midp.pleexmedia.data.ProfilesData;
import com.jalmeza.midp.pleexmedia.data.SocialNetwork;
import com.jalmeza.midp.pleexmedia.data.WallMessage;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Form;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StringItem;

/** The social networks and the wall, from the framework forms 33 and 38. */
public class SocialNetworksTest extends AppTest {

	/** What the phone's browser does with a page the app asked to open. */
	static void browse(String url) throws Exception {
		// The answer is read to its end so the whole request is exchanged; its bytes are dropped,
		// and only the request's effect on the server matters.
		try (InputStream in = new URL(url).openStream()) {
			in.readAllBytes();
		}
	}

	/** The page of one of the account's networks, as its configuration answer gives it. */
	private String page(int snId) {
		// With a Pleex id of 1001 and snId 4, ".../data/data.php" becomes ".../sn/1001/4"; callers
		// then append a query such as "?save=1".
		return server.url().replace("/data/data.php", "/sn/" + ProfilesData.getProfilesData().getPleexId() + "/" + snId);
	}

	@Test
	public void aNewUserConfiguresANetworkPostsAndReadsItsWall() throws Exception {
		logIn();
		phone.run("form:33 wait");
		String menu = phone.texts();
		// The menu lists two of the networks but not Status Line, which the wall in form 38 does
		// offer.
		assertTrue(menu, menu.contains("Tune Circle") && menu.contains("Clip Wall") && !menu.contains("Status Line"));
		// Network 3's image is already loaded once the menu has been shown.
		assertNotNull(ProfilesData.getProfilesData().getSocialNetwork(3).getImg());

		// Clip Wall is configured on its page, which the app hands to the browser
		phone.run("click:'Clip Wall' wait click:'Go to'");
		// The first intent the app sent out is the view of the network's page; it is kept so the
		// author's link can be compared with it at the end.
		Intent page = phone.outside.get(0);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The phone's browser answers that page with save=1, which stores network 3's
		// configuration on the server.
		phone.run("browse:save=1");

		// type:#1 fills the first text field; form 38 is opened again after Update so the reloaded
		// wall shows the new message count.
		phone.run("form:38 wait type:#1=Hello click:Update wait form:38 wait");
		assertTrue(phone.texts(), phone.texts().contains("1 messages"));
		String social = new String(Files.readAllBytes(new File(serverData, "accounts/" + ProfilesData.getProfilesData().getPleexId() + "/social.xml").toPath()));
		// The server keeps the post in the account's social.xml, under network id 3.
		assertTrue(social, social.contains("sn=\"3\"") && social.contains(">Hello</POST>"));

		phone.run("click:'Clip Wall' wait");
		String wall = phone.texts();
		// The wall shows the message together with the author's phone number.
		assertTrue(wall, wall.contains("Clip Wall") && wall.contains("Hello") && wall.contains("33612345678"));
		assertFalse(wall.contains("No messages"));
		// the author's link is opened through platformRequest
		phone.run("click:'Go to'");
		// The second intent sent out must carry the same data string as the configuration page.
		assertEquals(page.getDataString(), phone.outside.get(1).getDataString());
	}

	/** A wall's form: what it shows, each item in brackets. */
	static class WallForm extends Form implements ItemCommandListener {
		/**
		 * The title is empty, and commandAction does nothing because no command is fired in this
		 * test.
		 */
		WallForm() {
			super("");
		}

		public void commandAction(Command c, Item item) {
		}

		String shown() {
			StringBuilder sb = new StringBuilder();
			// Each item is cast to StringItem, so formatMessage must add only StringItems here;
			// any other kind of item would throw ClassCastException.
			for (Item item : container.getItems()) sb.append('[').append(((StringItem) item).getText()).append(']');
			return sb.toString();
		}
	}

	@Test
	public void aWallMessageShowsEachLinkInPlaceOfItsMarkerAndKeepsOtherMarksAsText() {
		// Twelve links make "#11" a valid two-digit marker.
		String[] urls = new String[12];
		String[] names = new String[12];
		for (int i = 0; i < 12; i++) {
			urls[i] = "http://127.0.0.1/f/" + i;
			names[i] = "file" + i;
		}
		// Trace: "#tag" has no number and stays text, "#11" becomes names[11] "file11", "#0"
		// becomes "file0", and the text between the markers becomes separate items.
		WallMessage message = new WallMessage("ann", "#tag see #11 and #0 now", 0, 0, "", 0);
		message.setUrls(urls);
		message.setDisplayTextArray(names);
		WallForm form = new WallForm();
		message.formatMessage(form, new Command("Go to", Command.OK, 0));
		assertEquals("[#tag see][file11][and][file0][now]", form.shown());
	}

	@Test
	public void theWallLimitIsTheSmallestOfTheWallNetworksFirstOneIncluded() {
		// The expected 100 needs both the first network counted and the 0 left out: 140 and 0
		// alone would give 140 or 0.
		int[] limits = {100, 140, 0};
		for (int i = 0; i < limits.length; i++) {
			SocialNetwork sn = new SocialNetwork(i + 1, "Net" + i, 0, false, false);
			sn.setMyWallFeature(true);
			sn.setMaxCharacter(limits[i]);
			ProfilesData.getProfilesData().addSocialNetworkToList(sn);
		}
		assertEquals(100, ProfilesData.getProfilesData().getMaxCharacterCount());
	}

	@Test
	public void theLoginFormAsksForEveryValueAndShowsTheOnesTheServerKeeps() throws Exception {
		logIn();
		phone.run("form:33 wait click:Configuration");
		// Clip Wall is not listed in the configuration menu.
		assertFalse(phone.texts().contains("Clip Wall"));
		// Only the user name is typed, so Browse asks for the password that is still missing.
		phone.run("click:'Tune Circle' type:#1=bob command:Browse");
		assertTrue(phone.texts(), phone.texts().contains("Please fill your Password"));
		// an empty value from the server is an empty previous value
		assertEquals("", ProfilesData.getProfilesData().getSocialNetwork(2).getPreviousValues().elementAt(1));

		// Saving through the page makes the server keep both values, and reopening the form shows
		// the stored user name.
		browse(page(2) + "?save=1&user=ann&password=pw");
		phone.run("form:33 wait click:Configuration click:'Tune Circle'");
		assertTrue(phone.texts(), phone.texts().contains("ann"));
		assertTrue(ProfilesData.getProfilesData().getSocialNetwork(2).hasCredentials());

		// a network the server no longer lists stays in the app: its configuration is refused, its login form opens
		SocialNetwork gone = new SocialNetwork(9, "Gone", 1, false, true);
		gone.setSocialFeature(true);
		gone.setLoginParam(new Vector(Arrays.asList("Key")));
		ProfilesData.getProfilesData().addSocialNetworkToList(gone);
		phone.run("form:33 wait click:Gone wait");
		assertTrue(phone.texts(), phone.texts().contains("Enter your Gone account information"));
	}

	@Test
	public void theWallAsksToConfigureANetworkThenPostsToItAndAsksAgainWhenTheServerDropsIt() throws Exception {
		// The message is read from the app's resources so the check follows the app's own wording.
		String configure = RuntimeEnvironment.getApplication().getString(R.string.socialNetworkConfigurationWanMessage_wall);
		logIn();
		// Status Line is not configured yet, so opening its wall asks for its configuration; OK
		// goes back to My wall.
		phone.run("form:38 wait click:'Status Line' wait");
		assertTrue(phone.texts(), phone.texts().contains(configure));
		phone.run("command:OK");
		assertTrue(phone.texts().contains("My wall"));

		browse(page(4) + "?save=1");
		phone.run("click:'Status Line' wait");
		assertTrue(phone.texts(), phone.texts().contains("No messages on your wall."));
		phone.run("type:#1=First click:Update wait type:#1=Second click:Update wait");
		String wall = phone.texts();
		// The newer message is listed first: "Second" appears after the start of the text and
		// before "First".
		assertTrue(wall, wall.indexOf("Second") > 0 && wall.indexOf("Second") < wall.indexOf("First"));
		phone.run("command:Return");
		assertTrue(phone.texts().contains("My wall"));

		// the network's configuration is dropped on the server: its wall is refused as unsubscribed
		new File(serverData, "accounts/" + ProfilesData.getProfilesData().getPleexId() + "/social.xml").delete();
		phone.run("click:'Status Line' wait");
		assertTrue(phone.texts(), phone.texts().contains(configure));
		// The refusal also clears the app's credentials flag for network 4.
		assertFalse(ProfilesData.getProfilesData().getSocialNetwork(4).hasCredentials());
	}

	@Test
	public void aStatusThatCannotReachTheServerIsSaidToHaveFailedAndOneReturnLeavesTheAlert() throws Exception {
		logIn();
		// The setup is the same as in the previous test: the question, OK, saving page 4, then
		// opening the wall; the server stops only before the post.
		phone.run("form:38 wait click:'Status Line' wait command:OK");
		browse(page(4) + "?save=1");
		phone.run("click:'Status Line' wait");
		server.stop();
		phone.run("type:#1=First click:Update wait");
		assertTrue(phone.texts(), phone.texts().contains(RuntimeEnvironment.getApplication().getString(R.string.wanMessageSender_failed)));
		phone.run("command:Return");
		// One Return leaves the alert and shows the wall again, still empty.
		assertTrue(phone.texts(), phone.texts().contains("No messages on your wall."));
	}
}
