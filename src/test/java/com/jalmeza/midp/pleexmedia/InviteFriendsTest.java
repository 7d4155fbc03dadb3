/*
 * Drives SMS invitations through the phone script of AppTest and checks each one on Robolectric's
 * shadow SmsManager, whose last sent message gives the destination and the text. Tests that need
 * particular contacts load them with contacts() before logIn(), and points() reads the total that
 * each invitation raises.
 */
package com.jalmeza.midp.pleexmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import com.jalmeza.midp.pleexmedia.data.ProfilesData;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import standin.device.ContactsProvider;

/** Inviting friends by SMS from the tools screens: form 24, a typed number (12) or the address book (31). */
public class InviteFriendsTest extends AppTest {

	/**
	 * Null until a text SMS has been sent, which lets a test show that a refused number sent
	 * nothing.
	 */
	private static TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	private static int points() {
		return ProfilesData.getProfilesData().getPleexos().getTotalPleexos();
	}

	/**
	 * Writes the lines, one contact per line, to a temporary UTF-8 file and loads it as the
	 * device's address book.
	 */
	private void contacts(String lines) throws Exception {
		File file = File.createTempFile("contacts", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), lines.getBytes("UTF-8"));
		ContactsProvider.load(RuntimeEnvironment.getApplication(), file);
	}

	@Test
	public void aUserInvitesATypedNumberThenTwoContacts() throws Exception {
		logIn();
		int before = points();
		phone.run("form:24 'click:Enter number' type:#1=0611223344 command:Send wait");
		assertTrue(phone.texts().contains("Your invitation has been sent."));
		assertEquals("0611223344", lastSms().getDestinationAddress());
		// The invitation text ends with &r= followed by the sender's Pleex id.
		assertTrue(lastSms().getText().endsWith("&r=" + ProfilesData.getProfilesData().getPleexId()));

		phone.run("command:Return 'click:Access the address book' wait 'click:Jean Dupont' 'click:Marie Curie' command:Send wait");
		assertTrue(phone.texts().contains("Your invitation has been sent."));
		assertEquals("0698765432", lastSms().getDestinationAddress());
		// One typed number and two contacts make three invitations; at five points each, the total
		// rises by 15.
		assertEquals(before + 3 * 5, points());
		phone.run("command:Return");
		assertTrue(phone.texts().contains("Access the address book"));
	}

	@Test
	public void anEmptyNumberIsRefusedAndNothingIsSent() throws Exception {
		logIn();
		phone.run("form:24 'click:Enter number' command:Send");
		assertTrue(phone.texts().contains("Number empty, please specify it."));
		assertNull(lastSms());
		// the alert goes back to the number, which can then be sent
		phone.run("command:Return type:#1=0655443322 command:Send wait");
		assertEquals("0655443322", lastSms().getDestinationAddress());
	}

	@Test
	public void theAddressBookListsOneNumberPerContactAndFiltersByTheStartOfTheName() throws Exception {
		contacts("Anna Bell|home:01 45 00 00 00*;mobile:06 11 00 00 00\nJoanne Lee|mobile:0633000000\n"
				+ "Zoe Roy|work:+33 1 44 00 00 00;home:0145111111\n|0622000000\nNo Number||no@example.com\n");
		logIn();
		phone.run("form:24 'click:Access the address book' wait");
		String list = phone.texts();
		// The line with no name is listed by its number, and the line with no number is not
		// listed.
		assertTrue(list.contains("Joanne Lee") && list.contains("0622000000") && !list.contains("No Number"));

		phone.run("type:#1=an");
		assertTrue(phone.texts().contains("Anna Bell"));
		// Filtering is by the start of the name: "an" keeps Anna Bell but drops Joanne Lee, whose
		// name has "an" only inside it.
		assertFalse(phone.texts().contains("Joanne Lee"));
		phone.run("type:#1=anx");
		assertTrue(phone.texts().contains("No contacts starting with anx"));
		// Up drops the last character of the filter
		phone.run("click:Up");
		assertTrue(phone.texts().contains("Anna Bell"));

		// a selection is kept while filtered out; unselecting the last one takes Send away
		phone.run("'click:Anna Bell' type:#1=zo 'click:Zoe Roy' 'click:Zoe Roy'");
		// Anna Bell was selected and then filtered out by "zo", yet she still counts, so Send
		// stays after Zoe Roy is selected and unselected.
		assertTrue(phone.texts().contains("Send"));
		phone.run("type:#1=an 'click:Anna Bell'");
		assertFalse(phone.texts().contains("Send"));
		// Anna Bell is selected again, the filter is cleared and Zoe Roy is selected, so the last
		// message goes to Zoe Roy. She has no mobile, so her first number, the work one, is used
		// without its spaces.
		phone.run("'click:Anna Bell' type:#1= 'click:Zoe Roy' command:Send wait");
		// the preferred number when it is a mobile, else the first mobile, else the first number; cleaned
		assertEquals("+33144000000", lastSms().getDestinationAddress());
		phone.run("command:Return 'click:Access the address book' wait 'click:Anna Bell' command:Send wait");
		// Anna Bell's mobile is used rather than her home number, even though the home number
		// comes first in her line.
		assertEquals("0611000000", lastSms().getDestinationAddress());
	}

	@Test
	public void anEmptyAddressBookListsNothingAndAnUnreadableOneGivesAnAlert() throws Exception {
		contacts("");
		logIn();
		phone.run("form:24 'click:Access the address book' wait");
		// no contact between Up and the commands
		assertTrue(phone.texts().contains("Up\nReturn\nSelect\n"));
		phone.run("click:Up");
		// With no contact to choose, Up leaves the address book and returns to the tools screen.
		assertTrue(phone.texts().contains("Access the address book"));

		// A one-byte file in place of the stored contacts makes the address book unreadable, and
		// opening it again gives an alert that Return closes.
		Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "pim/contacts.dat").toPath(), new byte[] { 7 });
		phone.run("'click:Access the address book' wait");
		assertTrue(phone.texts().contains("Access impossible"));
		phone.run("command:Return");
		assertTrue(phone.texts().contains("Access the address book"));
	}
}
