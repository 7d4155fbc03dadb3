/*
 * Fetches the list of available social networks, merges it into the ProfilesData store and then
 * shows the social network menu. writeRequest sends a fixed list request. responseReceived walks
 * the XML reply, creating or updating one SocialNetwork per SNIF element and attaching the P
 * parameters of each LO block to the network of the preceding SNIF. New networks are added to the
 * list and get their icon; existing ones get an icon only when getIcons is set, and each icon
 * request blocks until it finishes. After a full parse the data is saved, the menu is redrawn and
 * shown, and the main form's first-time flag is cleared.
 */
package com.jalmeza.midp.pleexmedia.communication.wanmessage;

import com.jalmeza.midp.pleexmedia.DisplayManager;
import com.jalmeza.midp.pleexmedia.MainForm;
import com.jalmeza.midp.pleexmedia.PleexMediaTools;
import com.jalmeza.midp.pleexmedia.SocialNetworkMenu;
import com.jalmeza.midp.pleexmedia.data.ProfilesData;
import com.jalmeza.midp.pleexmedia.data.SocialNetwork;
import com.jalmeza.midp.toolkit.utils.EncodingUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class SocialNetworkRequest extends WanMessageSender {

	// ***************************************************
	// Private attributes:
	// ***************************************************

	final String encoding = EncodingUtils.getEncoding();
	private SocialNetworkMenu menu;
	/**
	 * When true, icons are fetched again for networks that are already stored.
	 */
	private boolean getIcons;

	public SocialNetworkRequest(SocialNetworkMenu menu, boolean getIcons) {
		super("snop", "Refreshing list of available social networks...",
				"Initialization failed", "", "");
		this.menu = menu;
		this.getIcons = getIcons;
	}

	@Override
	public void writeRequest(OutputStream os) throws IOException {
		byte[] SNREQ_BEGIN = "<SNLS v=\"3\" />".getBytes(encoding);
		os.write(SNREQ_BEGIN);
	}

	@Override
	public void requestFailed(Throwable reason) {

		super.requestFailed(reason);

	}

	@Override
	public void responseReceived(InputStream is) throws IOException {

		super.responseReceived(is);

		int eventType;

		// When the server reports a lock, nothing is parsed, saved or displayed.
		if (lockFromServer()) {
			return;
		}

		SocialNetwork currentSN = null;
		// hasCredentials and loginType carry from an SNIF start tag to its end tag, where both go
		// back to false so each network starts clean.
		boolean hasCredentials = false;
		boolean loginType = false;
		// The login vectors are non-null only between an LO start and end, so a P outside an LO is
		// ignored.
		Vector loginParam = null;
		Vector loginId = null;
		Vector loginDefault = null;
		Vector previousValues = null;

		// We recover the ProfilesData to store all data obtained.
		ProfilesData data = ProfilesData.getProfilesData();
		boolean addNewSnToList = false;
		// The same fixed icon size is requested for every network.
		int width = 320;
		int height = 480;

		while (true) {
			eventType = this.parser.next();
			// End of the document
			if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}

			// Start tag
			else if (eventType == XmlPullParser.START_TAG) {

				String tagName = parser.getName();

				if (tagName != null) {

					if (tagName.equals("SNIF")) {
						String snName = parser.getAttributeValue("n");
						int snId;
						int snType;

						try {
							snId = Integer.parseInt(parser
									.getAttributeValue("id"));
							snType = Integer.parseInt(parser
									.getAttributeValue("t"));

						} catch (NumberFormatException nfe) {
							// A missing or non-numeric id or t attribute aborts the whole parse,
							// so the save and menu display below are skipped.
							return;
						}

						String aut = parser.getAttributeValue("a");

						// Only the presence of the a attribute matters, not its value.
						if (aut != null) {
							// There is authentication
							hasCredentials = true;
						}

						byte loginPlatform = 0;
						// A missing or unparsable lp falls back to platform 0.
						try {
							String lp = parser.getAttributeValue("lp");
							loginPlatform = Byte.parseByte(lp);
						} catch (Throwable t) {
							loginPlatform = 0;
						}

						String log = parser.getAttributeValue("l");

						if (log != null) {
							// There is a configuration needed
							loginType = true;
						}

						// We recover the SN if it already exists.
						currentSN = data.getSocialNetwork(snId);

						// If the SN is not stored yet we create it.
						if (currentSN == null) {
							// Only new networks take name and login platform from the reply; for
							// stored ones those stay as they were, while the flags and file type
							// are refreshed.
							currentSN = new SocialNetwork(snId, snName, snType,
									hasCredentials, loginType);

							addNewSnToList = true;

							currentSN.setSocialFeature(true);
							currentSN.setLoginPlatform(loginPlatform);
							// When getIcons is also set, the icon of a new network is requested a
							// second time below.
							getIcon(currentSN, width, height);
						} else {
							currentSN.setSocialFeature(true);
							currentSN.setLoginType(loginType);
							currentSN.setHasCredentials(hasCredentials);
							currentSN.setFileType(snType);
						}

						if (this.getIcons) {
							getIcon(currentSN, width, height);
						}

						if (addNewSnToList) {
							// The network is added after its icon fetch, and the flag is cleared
							// so the next SNIF starts fresh.
							data.addSocialNetworkToList(currentSN);
							addNewSnToList = false;
						}

					}

					// Adding LOGIN information
					if (tagName.equals("LO")) {
						loginId = new Vector();
						loginParam = new Vector();
						loginDefault = new Vector();
						previousValues = new Vector();
					}

					if (tagName.equals("P") && loginParam != null) {

						String id = parser.getAttributeValue("id");
						loginId.addElement(id);

						String n = parser.getAttributeValue("n");
						loginParam.addElement(n);

						String d = parser.getAttributeValue("d");
						// The text following the P start tag is taken as the parameter's previous
						// value; an empty P has none.
						eventType = this.parser.next();
						String r = (eventType == XmlPullParser.TEXT) ? new String(parser.getText().getBytes()) : "";

						// Each P adds one entry to each of the four vectors, keeping them aligned
						// by index; a missing d becomes an empty default.
						if (d != null) {
							// There is a value for the loginParam in the
							// default
							loginDefault.addElement(d);
						} else {
							loginDefault.addElement("");
						}

						// Previous value of the login parameter
						previousValues.addElement(r);

					}
					// *****************
				}
			}

			// End tag
			else if (eventType == XmlPullParser.END_TAG) {

				String tagName = parser.getName();

				// Adding LOGIN information.
				if (tagName.equals("LO")) {

					// An LO element must follow an SNIF, because its parameters are assigned to
					// the most recent currentSN.
					currentSN.setLoginParamIds(loginId);
					currentSN.setLoginParam(loginParam);
					currentSN.setDefaultValue(loginDefault);
					currentSN.setPreviousValues(previousValues);

					loginParam = null;
					loginId = null;
					loginDefault = null;
					previousValues = null;
				}
				// ****************

				if (tagName.equals("SNIF")) {
					hasCredentials = false;
					loginType = false;
				}
			}

			else if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}

		}
		// Save data in the Record Storage
		data.save();

		// We draw and display the SN menu.
		menu.draw();
		MainForm mf = (MainForm) PleexMediaTools.getPleexMediaTools().displayManager
				.getForm(DisplayManager.MAIN_FORM);
		if (mf != null) mf.setSnFirstTime(false);
		pmt.getDisplay().setCurrent(menu);
	}

	/**
	 * Sends an IconRequest and waits on that request's monitor until it is notified, so icons load
	 * one at a time inside the parse loop; an interrupt ends the wait early.
	 */
	private void getIcon(SocialNetwork currentSN, int width, int height) {
		IconRequest icon = new IconRequest(currentSN, width, height);

		synchronized (icon) {
			icon.sendOnly();
			try {
				icon.wait();
			} catch (InterruptedException e) {
			}
		}
	}
}
