package com.jalmeza.midp.pleexmedia.communication.wanmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.jalmeza.midp.pleexmedia.AppTest;
import com.jalmeza.midp.pleexmedia.data.ProfilesData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.device.SmsProvider;

/** SMS backup (smsu) and restore (smsd), from the home screen's SMS menu. */
public class SmsBackupRestoreTest extends AppTest {

	/**
	 * Each script starts from home by opening the SMS menu, so it can be appended after a command
	 * that returns home.
	 */
	private static final String BACKUP = "click:home_sms click:sms_backup wait";
	private static final String RESTORE = "click:home_sms click:sms_restore wait";

	@Test
	public void backupSendsTheMessagesOfEachFolder() throws Exception {
		logIn();
		phone.run(BACKUP);
		assertEquals(SMSBackupWanMessage.class, phone.front().getClass());
		// The 7 are 3 inbox, 2 outbox and 2 draft messages, as the folder counts below show.
		assertTrue(phone.texts(), phone.texts().contains("SMS backed up:  7"));
		String stored = stored();
		assertEquals(3, count(stored, "f=\"INBOX\""));
		assertEquals(2, count(stored, "f=\"OUTBOX\""));
		assertEquals(2, count(stored, "f=\"DRAFT\""));
		// The sender and the date are attributes of each SMS element.
		assertTrue(stored.contains("pn=\"+33612345601\" d=\"1709489100\""));
		// A line break inside a body is kept inside the element.
		assertTrue(stored.contains(">Thanks for the photos!\nThe one at the beach is great.</SMS>"));
	}

	@Test
	public void aSenderNameIsSentAsItIs() throws Exception {
		ContentValues v = new ContentValues();
		// The quotes in this sender must come back escaped as &quot; in the stored attribute.
		v.put("address", "The \"Deals\" Shop");
		v.put("date", 1710000000000L);
		v.put("body", "Sale");
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
		logIn();
		phone.run(BACKUP);
		assertTrue(stored(), stored().contains("pn=\"The &quot;Deals&quot; Shop\""));
	}

	@Test
	public void restoreIntoAnEmptyPhonePutsEachMessageBackInItsFolder() throws Exception {
		// The phone's messages are taken before login, to compare with after the restore.
		List<String> seeded = phone.sms();
		logIn();
		phone.run(BACKUP + " click:backup_valid_ok");
		emptyPhone();
		phone.run(RESTORE);
		assertEquals(SMSRestoreWanMessage.class, phone.front().getClass());
		assertTrue(phone.texts(), phone.texts().contains("SMS restored: 7"));
		assertEquals(seeded, phone.sms());
	}

	@Test
	public void backupSendsOnlyWhatIsNewSinceTheLastOne() throws Exception {
		logIn();
		phone.run(BACKUP + " click:backup_valid_ok " + BACKUP);
		// A second backup with nothing new shows that message, and the server still holds 7.
		assertTrue(phone.texts(), phone.texts().contains("Your SMS are already backed up."));
		assertEquals(7, count(stored(), "<SMS "));

		// One new draft makes the next backup send exactly 1, which brings the server to 8.
		addMessage("draft", 1);
		phone.run("click:backup_valid_ok " + BACKUP);
		assertTrue(phone.texts(), phone.texts().contains("SMS backed up:  1"));
		assertEquals(8, count(stored(), "<SMS "));
		phone.run("click:backup_valid_ok " + BACKUP);
		assertTrue(phone.texts(), phone.texts().contains("Your SMS are already backed up."));
	}

	@Test
	public void packetsGoBothWaysAndRestoreSkipsTheMessagesThePhoneHas() throws Exception {
		for (int i = 0; i < 150; i++) {
			// An even i goes to inbox and an odd i to sent, giving 75 of each; with the 7 seeded
			// messages that makes 157.
			addMessage(i % 2 == 0 ? "inbox" : "sent", i);
		}
		List<String> before = phone.sms();
		logIn();
		// 157 messages: two packets of 100 and 57
		phone.run(BACKUP + " click:backup_valid_ok");
		assertEquals(157, count(stored(), "<SMS "));

		// every message is on the phone: nothing is inserted, the skipped ones are counted
		phone.run(RESTORE + " click:backup_valid_ok");
		assertEquals(before, phone.sms());

		// two missing messages come back, in pages of 100, and only they
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Each delete must remove exactly one row, which leaves two messages for the restore to
		// put back.
		assertEquals(1, resolver.delete(Uri.parse("content://sms/inbox/2"), null, null));
		assertEquals(1, resolver.delete(Uri.parse("content://sms/sent/101"), null, null));
		phone.run(RESTORE);
		// The count covers all 157 backed-up messages, whether inserted or skipped.
		assertTrue(phone.texts(), phone.texts().contains("SMS restored: 157"));
		List<String> after = phone.sms();
		// Both lists are sorted, since the restored messages may come back in another order.
		Collections.sort(before);
		Collections.sort(after);
		assertEquals(before, after);
	}

	@Test
	public void nothingToRestoreAndAServerThatCannotBeReached() throws Exception {
		List<String> seeded = phone.sms();
		logIn();
		phone.run(RESTORE);
		// With no backup stored, the restore reports 0 and leaves the phone unchanged.
		assertTrue(phone.texts(), phone.texts().contains("SMS restored: 0"));
		assertEquals(seeded, phone.sms());

		server.stop();
		phone.run("click:backup_valid_ok " + BACKUP);
		assertTrue(phone.texts(), phone.texts().contains("The request failed."));
		// The failed backup leaves no smsIndex record.
		assertFalse(ProfilesData.rmsExist("smsIndex"));
		// back returns to the SMS menu, so restore can be clicked directly.
		phone.run("back click:sms_restore wait");
		assertTrue(phone.texts(), phone.texts().contains("The request failed."));
		assertEquals(seeded, phone.sms());
	}

	@Test
	public void aLockedAccountIsDeniedBothWays() throws Exception {
		server.stop();
		Files.write(new File(serverData, "accounts/1001/account.properties").toPath(),
				"locked=true\nmessage=Account locked\n".getBytes(StandardCharsets.ISO_8859_1), StandardOpenOption.APPEND);
		server = phone.serve(serverData, new File("stubs/accounts.txt"));
		List<String> seeded = phone.sms();
		logIn();
		phone.run(BACKUP);
		assertTrue(phone.texts(), phone.texts().contains("Account locked"));
		// The denied backup creates no sms.xml on the server.
		assertFalse(new File(serverData, "accounts/1001/sms.xml").exists());
		assertFalse(ProfilesData.rmsExist("smsIndex"));
		phone.run("back click:sms_restore wait");
		assertTrue(phone.texts(), phone.texts().contains("Account locked"));
		assertEquals(seeded, phone.sms());
	}

	/** The phone's SMS store starts again empty, as on a new phone. */
	private static void emptyPhone() {
		// load(null) empties the store, and setupContentProvider registers a new provider under
		// the "sms" authority for the resolver to use.
		SmsProvider.load(null);
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
	}

	private static void addMessage(String folder, int n) {
		ContentValues v = new ContentValues();
		// For n of 5 the address is "+33611111005" and the date is 5 minutes after the base; the
		// body holds < and & so that storing it needs escaping.
		v.put("address", "+3361111" + (1000 + n));
		v.put("date", 1710000000000L + n * 60000L);
		v.put("body", "Message " + n + ": 1 < 2 & 3");
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/" + folder), v);
	}

	/** What the server keeps of the account's SMS. */
	private String stored() throws Exception {
		return new String(Files.readAllBytes(new File(serverData, "accounts/1001/sms.xml").toPath()), StandardCharsets.UTF_8);
	}

	private static int count(String s, String part) {
		int n = 0;
		// Each search starts one character past the last match, so overlapping matches count: "aa"
		// in "aaa" gives 2.
		for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1)) n++;
		return n;
	}
}
