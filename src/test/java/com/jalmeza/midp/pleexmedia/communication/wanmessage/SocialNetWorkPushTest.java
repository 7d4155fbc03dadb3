package com.jalmeza.midp.pleexmedia.communication.wanmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalmeza.midp.pleexmedia.AppTest;
import com.jalmeza.midp.pleexmedia.data.ProfilesData;
import com.jalmeza.midp.pleexmedia.data.SocialNetwork;
import com.jalmeza.midp.toolkit.wan.FileTransfer;
import com.jalmeza.midp.toolkit.wan.FileTransferManager;
import com.jalmeza.midp.toolkit.wan.PleexData;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

/** Pushing an uploaded file to a social network, as the code runs SocialNetWorkPush. */
public class SocialNetWorkPushTest extends AppTest {

	@Test
	public void aFileIsPushedOnceTheNetworkHasEveryLoginValueElseItsConfigurationIsAsked() throws Exception {
		logIn();
		phone.run("form:33 wait");
		FileTransferManager manager = PleexData.getFileTransferManager();
		manager.upload(new File("stubs/device/media/flower.png").getAbsolutePath(), "flower.png", null, 2);
		FileTransfer upload = (FileTransfer) manager.getFileTransfers().lastElement();
		manager.resume();
		phone.run("wait");
		assertEquals(FileTransfer.COMPLETE, upload.getState());
		Vector files = new Vector();
		files.addElement(upload);
		File social = new File(serverData, "accounts/" + ProfilesData.getProfilesData().getPleexId() + "/social.xml");

		// Tune Circle asks for a user name and a password: one missing is a bad login
		SocialNetwork tune = ProfilesData.getProfilesData().getSocialNetwork(2);
		tune.setLoginParamValues(new String[] {"bob", ""});
		assertTrue(new SocialNetWorkPush().initialize(files));
		assertFalse(tune.hasCredentials());
		assertFalse(social.exists() && new String(Files.readAllBytes(social.toPath())).contains("PUSH"));
		tune.setLoginParamValues(new String[] {"bob", "pw"});
		assertTrue(new SocialNetWorkPush().initialize(files));
		assertTrue(tune.hasCredentials());
		String kept = new String(Files.readAllBytes(social.toPath()));
		assertTrue(kept, kept.contains("<PUSH sn=\"2\"") && kept.contains("<P id=\"user\">bob</P>"));
		// the network's wall lists the file as a link, which opens the file's page
		phone.run("form:38 wait click:'Tune Circle' wait click:flower.png");
		assertTrue(phone.outside.get(0).getDataString().endsWith("/f/" + upload.getFileId()));

		// Clip Wall is configured on its page only: the app loses its credentials and shows the page's link
		upload.setSnId(3);
		ProfilesData.getProfilesData().getSocialNetwork(3).setHasCredentials(true);
		assertTrue(new SocialNetWorkPush().initialize(files));
		phone.run("wait");
		assertFalse(ProfilesData.getProfilesData().getSocialNetwork(3).hasCredentials());
		assertTrue(phone.texts(), phone.texts().contains("Your files will be shared on Clip Wall."));
		// its link opens the page, and the aborted upload is said over the transfer list
		phone.run("click:'Go to'");
		assertTrue(phone.texts(), phone.texts().contains("Upload has aborted. Please restart the file upload."));

		// a file of no network is not pushed
		upload.setSnId(-1);
		assertFalse(new SocialNetWorkPush().initialize(files));
	}
}
