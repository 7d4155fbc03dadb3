/*
 * Builds a one-shot XML request for a social network's icon at a given width and height, and
 * stores the decoded reply back on that SocialNetwork. writeRequest writes the request body.
 * responseReceived sets the image, or null when decoding fails, and requestFailed shows a server
 * error. Both then notify threads waiting on this object's monitor, so a caller blocked in wait()
 * on the request is woken on success and on failure.
 */
package com.jalmeza.midp.pleexmedia.communication.wanmessage;

import com.jalmeza.midp.pleexmedia.data.SocialNetwork;
import com.jalmeza.midp.toolkit.utils.EncodingUtils;

import de.belrovo.polish.android.lcdui.Image;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IconRequest extends WanMessageSender {
	
	private static final String EMPTY = "";
	final String encoding = EncodingUtils.getEncoding();

	private SocialNetwork socialNetwork;
	private int width;
	private int height;
	

	public IconRequest(final SocialNetwork sn, final int width, final int height) {
		super("snop", "", "Getting icons failed", "", "");
		this.socialNetwork = sn;
		this.width = width;
		this.height = height;
	}
	
	public void writeRequest(final OutputStream os) throws IOException {
		request(os, this.socialNetwork.getId());
	}
	
	
	private void request(final OutputStream os, final int snId) throws IOException {

		final byte[] REQ_BEGIN = "<SNGI v=\"1\" >".getBytes(encoding);		
		final byte[] ICON_TAG1 = "<SN id=\"".getBytes(encoding);
		final byte[] ICON_TAG2 = "\" w=\"".getBytes(encoding);
		final byte[] ICON_TAG3 = "\" h=\"".getBytes(encoding);
		final byte[] TAG_END = "\"/>".getBytes(encoding);
		final byte[] REQ_END = "</SNGI>".getBytes(encoding);
				
		// Numbers go out as decimal text, e.g. snId 7, width 32, height 32 produce <SNGI v="1"
		// ><SN id="7" w="32" h="32"/></SNGI>.
		os.write(REQ_BEGIN);
		os.write(ICON_TAG1);
		os.write(Integer.toString(snId).getBytes());
		os.write(ICON_TAG2);
		os.write( Integer.toString(this.width).getBytes());
		os.write(ICON_TAG3);
		os.write(Integer.toString(this.height).getBytes());
		os.write(TAG_END);
		os.write(REQ_END);
	}
	
	public void requestFailed(Throwable e){
		displayServerErrorMessage();
		synchronized (this) {
			this.notifyAll();
		}
	}
	
	public void responseReceived(final InputStream is) throws IOException {
		Image img = null;
		try {
			img = Image.createImage(is);
		} catch (Throwable e) {
			// an unreadable icon leaves the social network without an image
			img = null;
		}
		// The image is set even when it is null, so an earlier icon on this network is replaced by
		// null after a failed decode.
		this.socialNetwork.setImg(img);
		synchronized (this) {
			this.notifyAll();
		}
	}
}
