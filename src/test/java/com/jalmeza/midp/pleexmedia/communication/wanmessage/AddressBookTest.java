/*
 * Exercises contacts backup and restore from the home screen's contacts menu, driving the phone
 * with scripted clicks and checking the screen shown, the phone's contacts and the address book
 * the server keeps as accounts/1001/addressbook.xml. ContactsProvider.load resets the phone's
 * contacts, either from a file of lines or to an empty book when given null, so each restore
 * starts from a phone that has lost its contacts. Some tests rewrite the stored XML between backup
 * and restore to give it lists the phone lacks. Others stop the server or lock the account to
 * reach the failure screens. backup reads that file back.
 */
package com.jalmeza.midp.pleexmedia.communication.wanmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.jalmeza.midp.pleexmedia.AppTest;
import com.jalmeza.midp.pleexmedia.MainForm;
import com.jalmeza.midp.pleexmedia.data.ProfilesData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.device.ContactsProvider;

/** Contacts backup (abul) and restore (abdl), from the home screen's contacts menu. */
public class AddressBookTest extends AppTest {

	/**
	 * The application is passed to ContactsProvider.load and is inspected for service connections
	 * that are still bound.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aBackupSendsEveryContactToTheServer() throws Exception {
		logIn();
		// No reminder exists before the first backup; the successful backup below sets one.
		assertNull(ProfilesData.getProfilesData().getUserInfo().getAddressbookReminder());
		phone.run("click:home_contacts click:contacts_backup wait");
		assertEquals(AddressBookWanMessage.class, phone.front().getClass());
		// The expected text has two spaces after the colon, while the restore count has one; each
		// must match the app's string exactly.
		assertTrue(phone.texts(), phone.texts().contains("Contacts backed up:  3"));
		String stored = backup();
		// Each value of a field is its own V element; the phone numbers carry an at attribute and
		// the e-mail addresses carry none.
		assertTrue(stored, stored.contains("<V at=\"144\">+33612345678</V><V at=\"8\">0145678901</V>"));
		assertTrue(stored, stored.contains("<V>marie@example.org</V><V>m.curie@example.net</V>"));
		// The parts of a name are S elements indexed from 0.
		assertTrue(stored, stored.contains("<S i=\"0\">Martin</S><S i=\"1\">Paul</S>"));
		assertNotNull(ProfilesData.getProfilesData().getUserInfo().getAddressbookReminder());
		// backup_valid_ok closes the result screen and returns to the main form.
		phone.run("click:backup_valid_ok");
		assertEquals(MainForm.class, phone.front().getClass());
	}

	@Test
	public void aRestoreBringsTheBackedUpContactsBack() throws Exception {
		logIn();
		// The list is taken before anything changes, so the restored contacts can be compared with
		// it entry for entry, order included.
		List<String> seeded = phone.contacts();
		phone.run("click:home_contacts click:contacts_backup wait click:backup_valid_ok");
		// Loading null empties the phone, as the size of 0 confirms.
		ContactsProvider.load(app, null);
		assertEquals(0, phone.contacts().size());
		phone.run("click:home_contacts click:contacts_restore wait");
		assertEquals(ImportAddressBookWanMessage.class, phone.front().getClass());
		assertTrue(phone.texts(), phone.texts().contains("Contacts restored: 3"));
		assertEquals(seeded, phone.contacts());
		phone.run("click:backup_valid_ok");
		assertEquals(MainForm.class, phone.front().getClass());
	}

	@Test
	public void moreContactsThanABlockGoBothWaysBlockByBlock() throws Exception {
		StringBuilder lines = new StringBuilder();
		// The loop builds 120 contacts: i of 1 gives "Person 1|mobile:0600010001" and i of 120
		// gives "0600010120".
		for (int i = 1; i <= 120; i++) {
			lines.append("Person ").append(i).append("|mobile:06000").append(10000 + i).append('\n');
		}
		File seed = File.createTempFile("contacts", ".txt");
		// The seed file is removed when the JVM exits.
		seed.deleteOnExit();
		Files.write(seed.toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
		ContactsProvider.load(app, seed);
		logIn();
		List<String> seeded = phone.contacts();
		phone.run("click:home_contacts click:contacts_backup wait");
		assertTrue(phone.texts(), phone.texts().contains("Contacts backed up:  120"));
		// split returns one more piece than there are markers, so 121 pieces mean 120 stored
		// contacts.
		assertEquals(120, backup().split("<PI ").length - 1);
		phone.run("click:backup_valid_ok");
		ContactsProvider.load(app, null);
		// The restore of 120 contacts is given up to 60 seconds.
		phone.run("click:home_contacts click:contacts_restore wait:60");
		assertTrue(phone.texts(), phone.texts().contains("Contacts restored: 120"));
		assertEquals(seeded, phone.contacts());
	}

	@Test
	public void aListThePhoneLacksGoesWhereTheUserChoosesAndKnownContactsAreOverwritten() throws Exception {
		logIn();
		List<String> seeded = phone.contacts();
		phone.run("click:home_contacts click:contacts_backup wait click:backup_valid_ok");
		// This is the same file that backup reads, for account 1001.
		File stored = new File(serverData, "accounts/1001/addressbook.xml");
		// Renaming the stored list from Contacts to SIM gives the backup a list the phone lacks,
		// so the restore asks where to put it.
		Files.write(stored.toPath(), backup().replace("nm=\"Contacts\"", "nm=\"SIM\"").getBytes(StandardCharsets.UTF_8));
		ContactsProvider.load(app, null);
		phone.run("click:home_contacts click:contacts_restore wait");
		assertTrue(phone.texts(), phone.texts().contains("Restore SIM to:"));
		phone.run("click:Contacts wait");
		assertTrue(phone.texts(), phone.texts().contains("Contacts restored: 3"));
		assertEquals(seeded, phone.contacts());
		// restored again: the contacts with the same UIDs are overwritten, not doubled
		phone.run("click:backup_valid_ok click:home_contacts click:contacts_restore wait click:Contacts wait");
		assertTrue(phone.texts(), phone.texts().contains("Contacts restored: 3"));
		assertEquals(seeded, phone.contacts());
	}

	@Test
	public void eachListThePhoneLacksIsAskedForByItsNameAndBackSkipsIt() throws Exception {
		logIn();
		List<String> seeded = phone.contacts();
		phone.run("click:home_contacts click:contacts_backup wait click:backup_valid_ok");
		String ab = backup();
		// The 5 is the length of "</PL>", so the cut ends after the closing tag; a lastIndexOf of
		// 200 gives an end of 205.
		int start = ab.indexOf("<PL "), end = ab.lastIndexOf("</PL>") + 5;
		String list = ab.substring(start, end);
		// The single list is written twice, as SIM and then as Phone, so the restore asks once for
		// each, in that order.
		Files.write(new File(serverData, "accounts/1001/addressbook.xml").toPath(), (ab.substring(0, start)
				+ list.replace("nm=\"Contacts\"", "nm=\"SIM\"") + list.replace("nm=\"Contacts\"", "nm=\"Phone\"")
				+ ab.substring(end)).getBytes(StandardCharsets.UTF_8));
		ContactsProvider.load(app, null);
		phone.run("click:home_contacts click:contacts_restore wait");
		assertTrue(phone.texts(), phone.texts().contains("Restore SIM to:"));
		// back skips SIM without restoring it, so only the Phone copy is restored and the count is
		// 3, not 6.
		phone.run("back wait");
		assertTrue(phone.texts(), phone.texts().contains("Restore Phone to:"));
		phone.run("click:Contacts wait");
		assertTrue(phone.texts(), phone.texts().contains("Contacts restored: 3"));
		assertEquals(seeded, phone.contacts());
	}

	@Test
	public void aLockedAccountIsDeniedTheBackupAndLetsGoOfTheService() throws Exception {
		// The server is stopped while its account file is edited, then served again from the same
		// data so the lock takes effect.
		server.stop();
		Files.write(new File(serverData, "accounts/1001/account.properties").toPath(),
				"locked=true\nmessage=Account locked\n".getBytes(StandardCharsets.ISO_8859_1), StandardOpenOption.APPEND);
		server = phone.serve(serverData, new File("stubs/accounts.txt"));
		logIn();
		phone.run("click:home_contacts click:contacts_backup wait");
		assertTrue(phone.texts(), phone.texts().contains("Account locked"));
		// The denial leaves no service connection bound.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void noBackupAndAnEmptyAddressBook() throws Exception {
		logIn();
		// nothing stored on the server yet
		phone.run("click:home_contacts click:contacts_restore wait");
		assertTrue(phone.texts(), phone.texts().contains("No address book is saved on the server."));
		phone.run("click:backup_valid_ok");
		// an empty address book is backed up as an empty list
		ContactsProvider.load(app, null);
		phone.run("click:home_contacts click:contacts_backup wait");
		assertTrue(phone.texts(), phone.texts().contains("Contacts backed up:  0"));
		// An empty book is still stored as a self-closed list element.
		assertTrue(backup(), backup().contains("<PL nm=\"Contacts\"/>"));
	}

	@Test
	public void contactsThePhoneCannotStoreAreCountedAsNotRestored() throws Exception {
		logIn();
		phone.run("click:home_contacts click:contacts_backup wait click:backup_valid_ok");
		ContactsProvider.load(app, null);
		// the first contact finds the phone's address book unwritable (the store then clears the way)
		new File(app.getFilesDir(), "pim/contacts.dat.tmp").mkdirs();
		phone.run("click:home_contacts click:contacts_restore wait");
		// the restore goes on; restored and not restored, through Locale.get
		assertTrue(phone.texts(), phone.texts().contains("2 1"));
		// The two later contacts reach the phone.
		assertEquals(2, phone.contacts().size());
	}

	@Test
	public void aServerOutOfReachFailsBothJobs() throws Exception {
		logIn();
		server.stop();
		phone.run("click:home_contacts click:contacts_backup wait");
		assertTrue(phone.texts(), phone.texts().contains("The request failed."));
		// A failed backup sets no reminder.
		assertNull(ProfilesData.getProfilesData().getUserInfo().getAddressbookReminder());
		// back returns to the contacts menu, so restore can be clicked directly.
		phone.run("back click:contacts_restore wait");
		assertTrue(phone.texts(), phone.texts().contains("The request failed."));
		// both screens let go of the sending service
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	/** The stand-in server's stored address book of the logged-in account. */
	private String backup() throws Exception {
		// The file is read as UTF-8, the same charset the tests use to write it back.
		return new String(Files.readAllBytes(new File(serverData, "accounts/1001/addressbook.xml").toPath()), StandardCharsets.UTF_8);
	}
}
