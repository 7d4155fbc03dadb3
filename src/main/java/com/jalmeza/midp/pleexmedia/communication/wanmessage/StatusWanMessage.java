/*
 * Posts a status text to one social network or, when no network is given, to all of them.
 * writeRequest escapes the text for XML and wraps it in a SEND element carrying the network id, or
 * in a SENDALL element. For a single network, responseReceived pops the current screen and hands
 * the reply to a new WallDetailWanMessage. For the broadcast, the screen is popped on code 0 and a
 * server error is shown otherwise.
 */
package com.jalmeza.midp.pleexmedia.communication.wanmessage;

import com.jalmeza.midp.pleexmedia.data.SocialNetwork;
import com.jalmeza.midp.toolkit.utils.EncodingUtils;

import de.belrovo.polish.util.TextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StatusWanMessage extends WanMessageSender {

	// ***************************************************
	// Private attributes:
	// ***************************************************

	final String encoding = EncodingUtils.getEncoding();
	private String message = null;
	/**
	 * Stays -1 when no network is given, and is written only when sn is non-null.
	 */
	private int snId = -1;
	private SocialNetwork sn = null;

	public StatusWanMessage(String message, SocialNetwork sn) {
		super("wall", "Sending message...", "Error", "Message posted",
				"Message posted");

		this.message = message;
		this.sn = sn;
		if (sn != null) {
			this.snId = sn.getId();
		}
	}

	// ***************************************************
	// Internal methods overwritten:
	// ***************************************************

	@Override
	public void writeRequest(OutputStream os) throws IOException {
		// Writing the status message request:
		byte[] SNREQ_BEGIN = "<SEND v=\"2\" id=\"".getBytes(encoding);
		byte[] SNREQ_ALL = "<SENDALL v=\"1\">".getBytes(encoding);
		byte[] SNREQ_END = "</SEND>".getBytes(encoding);
		byte[] SNREQ_ENDALL = "</SENDALL>".getBytes(encoding);
		byte[] SNREQ_END_TAG = "\">".getBytes(encoding);

		if (this.sn != null) {
			os.write(SNREQ_BEGIN);
			// Example for id 5 and the text hi: <SEND v="2" id="5">hi</SEND>.
			os.write(Integer.toString(this.snId).getBytes());
			os.write(SNREQ_END_TAG);
			// & is escaped before <, so the & produced by &lt; is not escaped again. For example,
			// a<b&c becomes a&lt;b&amp;c.
			String encodingMessage = TextUtil.replace(this.message, "&",
					"&amp;");
			encodingMessage = TextUtil.replace(encodingMessage, "<", "&lt;");
			os.write(encodingMessage.getBytes(encoding));
			os.write(SNREQ_END);
		} else {
			// Broadcast form: <SENDALL v="1">text</SENDALL>, with no id.
			os.write(SNREQ_ALL);
			String encodingMessage = TextUtil.replace(this.message, "&",
					"&amp;");
			encodingMessage = TextUtil.replace(encodingMessage, "<", "&lt;");
			os.write(encodingMessage.getBytes(encoding));
			os.write(SNREQ_ENDALL);
		}
	}

	@Override
	public void requestFailed(Throwable reason) {
		super.requestFailed(reason);
	}

	@Override
	public void responseReceived(InputStream is) throws IOException {

		if (sn != null) {
			// The single-network reply is parsed by WallDetailWanMessage from the raw stream, and
			// this class's base handling is not run.
			pmt.displayManager.popOnly();
			WallDetailWanMessage msg = new WallDetailWanMessage(sn);
			msg.responseReceived(is);
		} else {
			super.responseReceived(is);
			if (this.responseErrorCode == 0) {
				pmt.displayManager.popDisplayable();
			} else {
				displayServerErrorMessage();
			}
		}
	}

}
