/*
 * Pings the server with the installed software version and, when sendActv is set, an activation
 * marker. writeRequest emits a PING element holding an optional ACTV element and a VER element.
 * When an activation ping gets code 0, responseReceived marks the ping as done in ProfilesData. It
 * then scans the reply for VER elements and keeps the url attribute of the last one in ticket. A
 * failed request only triggers garbage collection and shows no message.
 */
package com.jalmeza.midp.pleexmedia.communication.wanmessage;

import com.jalmeza.midp.pleexmedia.PleexMediaTools;
import com.jalmeza.midp.pleexmedia.data.ProfilesData;
import com.jalmeza.midp.toolkit.utils.EncodingUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VersionWanMessage extends WanMessageSender {

	// Static for the whole application
	public static boolean version = false;

	// ***************************************************
	// Private attributes:
	// ***************************************************

	final String encoding = EncodingUtils.getEncoding();
	/**
	 * When true, the ACTV element is included, and a successful reply sets the ping-done flag.
	 */
	private boolean sendActv = false;
	private ProfilesData profilesData = ProfilesData.getProfilesData();
	/**
	 * Holds the url attribute of the last VER element in the reply.
	 */
	private String ticket = null;

	// ***************************************************
	// Public methods:
	// ***************************************************

	public VersionWanMessage(boolean sendActv) {
		super("ping", null, null, null, null);
		this.sendActv = sendActv;
	}

	// ***************************************************
	// Internal methods overwritten:
	// ***************************************************

	@Override
	public void writeRequest(OutputStream os) throws IOException {
		// Writing the ping request with the software version:

		byte[] PING_TAG_BEGIN = "<PING v=\"3\">".getBytes(encoding);
		byte[] PING_TAG_END = "</PING>".getBytes(encoding);

		byte[] ACTIV_TAG = "<ACTV/>".getBytes(encoding);

		StringBuffer versionTag = new StringBuffer("<VER>");
		versionTag.append(profilesData.getUserInfo().getSoftwareVersion());
		versionTag.append("</VER>");
		byte[] VERSION_TAG = versionTag.toString().getBytes(encoding);

		// Example with sendActv set and version 2.1: <PING v="3"><ACTV/><VER>2.1</VER></PING>.
		os.write(PING_TAG_BEGIN);
		if (this.sendActv == true) {
			os.write(ACTIV_TAG);
		}
		os.write(VERSION_TAG);
		os.write(PING_TAG_END);
	}

	@Override
	public void requestFailed(Throwable reason) {
		// The base requestFailed is not called, so a failed ping stays silent.
		PleexMediaTools.runGC();

	}

	@Override
	public void responseReceived(InputStream is) throws IOException {
		super.responseReceived(is);
		super.displaySuccessMessage();
		int eventType;

		if (this.responseErrorCode == 0) {
			if (sendActv) {
				// The ping is recorded as done only for an activation ping that returned code 0.
				this.profilesData.setPingtoServerDone(true);
			}

		}

		ProfilesData.getProfilesData().getUserInfo().getSoftwareVersion();

		// The loop reads until END_DOCUMENT, and any later VER overwrites ticket.
		while (true) {

			eventType = this.parser.next();
			// End of the document
			if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}

			// Start tag
			else if (eventType == XmlPullParser.START_TAG) {

				String tagName = parser.getName();
				if ((tagName != null) && tagName.equals("VER")) {
					ticket = this.parser.getAttributeValue("url");
				}

			}
		}

	}

}
