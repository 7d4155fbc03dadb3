package com.jalmeza.midp.pleexmedia.communication.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.jalmeza.midp.pleexmedia.ActivationForm;
import com.jalmeza.midp.pleexmedia.AppTest;
import com.jalmeza.midp.pleexmedia.PleexMedia;
import com.jalmeza.midp.toolkit.crypto.SignatureVerificationException;

import de.belrovo.polish.android.messaging.SmsConnection;
import de.belrovo.polish.android.midlet.MidletBridge;

import java.nio.file.Files;
import java.util.stream.Stream;

import org.junit.Test;

/** A remote-control SMS from the server: a data SMS on port 7634, refused by CryptoHelper's placeholder key. */
public class RemoteControlSmsTest extends AppTest {

	/** A remote-control SMS as the server sends it: type '{', version 0, one more character, then in hex
	 * the signature (r's length, r, s) and the length of the signed part (the 3 characters). */
	private static final String SIGNED = "{00" + "14" + "0102030405060708090a0b0c0d0e0f1011121314"
			+ "1112131415161718191a1b1c1d1e1f2021222324" + "03";

	@Test
	public void aRemoteControlSmsReachesTheRunningAppAndIsRefused() throws Exception {
		logIn();
		MidletBridge bridge = MidletBridge.instance;
		phone.run("sms:7634=" + SIGNED + " wait:2");
		// the app's own bridge came to the front and its start took the SMS: refused, no backup
		assertSame(bridge, phone.front());
		assertNull(PleexMedia.sms);
		// a second one, while the bridge is in front, reaches the start again
		phone.run("sms:7634=" + SIGNED + " wait:2");
		assertSame(bridge, phone.front());
		assertNull(PleexMedia.sms);
		try (Stream<java.nio.file.Path> stored = Files.walk(serverData.toPath())) {
			assertFalse(stored.anyMatch(p -> p.getFileName().toString().startsWith("addressbook")));
		}
	}

	@Test
	public void theEndedAppNoLongerHoldsItsPort() throws Exception {
		logIn();
		phone.close();
		assertFalse(SmsConnection.deliver(7634, SIGNED.getBytes()));
	}

	@Test
	public void smsDecodingRules() throws Exception {
		// malformed: too short, another type, not hexadecimal after the header
		for (String body : new String[] { null, "{", "Hello", "{00zz", "{00a03" }) {
			try {
				PleexSMSMT.decodeSMS(body);
				fail("decoded " + body);
			} catch (MalformedSMSException expected) {
			}
		}
		// well formed, or with no signature: the signature check refuses it
		for (String body : new String[] { SIGNED, "{0003" }) {
			try {
				PleexSMSMT.decodeSMS(body);
				fail("decoded " + body);
			} catch (SignatureVerificationException expected) {
			}
		}
	}

	@Test
	public void anSmsOnAnotherPortOpensNothingAndOneBeforeRegistrationWaits() throws Exception {
		phone.run("sms:9200=" + SIGNED + " wait:1");
		assertNull(phone.front());
		assertNull(PleexMedia.sms);
		// the SMS opens the app, which keeps it until the user is registered
		phone.run("sms:7634=" + SIGNED + " wait:2");
		assertEquals(ActivationForm.class, phone.front().getClass());
		assertEquals(SIGNED, new String(PleexMedia.sms));
		PleexMedia.sms = null;
	}
}
