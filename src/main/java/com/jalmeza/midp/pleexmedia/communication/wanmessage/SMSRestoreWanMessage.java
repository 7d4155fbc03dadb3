/*
 * Restores SMS messages from the server into the device's SMS content provider, one packet per
 * request, through a bound WanSendService. The first request sends START. Each response is
 * pull-parsed, and each SMS element is inserted into the inbox, sent or draft store unless a row
 * with the same _id already exists there. A NEXT element's attributes are saved into fields that
 * the following writeRequest echoes back as the server's cursor. When the document ends after an
 * END element, a success message is shown and the service is unbound; otherwise sendOnly requests
 * the next packet. The counters persist across packets, so progress and the final count cover the
 * whole restore.
 */
package com.jalmeza.midp.pleexmedia.communication.wanmessage;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmeza.midp.mmc.R;
import com.jalmeza.midp.pleexmedia.DisplayManager;
import com.jalmeza.midp.pleexmedia.PleexMediaTools;
import com.jalmeza.midp.pleexmedia.SMSBackupMenu;
import com.jalmeza.midp.pleexmedia.data.ProfilesData;
import com.jalmeza.midp.toolkit.utils.EncodingUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SMSRestoreWanMessage extends WanMessageSender {

	/**
	 * Cleared by the first writeRequest; every later request sends NEXT built from the cursor
	 * fields below.
	 */
	private boolean firstPacket = true;
	/**
	 * Cursor strings copied verbatim from the last NEXT element's p, f, m, fc and mc attributes
	 * and written back unchanged.
	 */
	private String packetNumber;
	private String folderIndex;
	private String messageIndex;
	private String folderCount;
	private String messageCount;
	private int nbSwap = 0;
	/**
	 * Counts every SMS element across all packets, skipped duplicates included; drives progress
	 * and the final message.
	 */
	private int totalSMS = 0;
	/**
	 * Taken from the nsms attribute of COUNT and used as the progress maximum.
	 */
	private int totalCount = 0;
	private static final String LOG_TAG = "com.jalmeza.midp.pleexmedia.data.SMSRestoreWanMessage";
	/**
	 * Compared case-insensitively with the t attribute of SMSF to pick the target store.
	 */
	private static final String inbox = "INBOX";
	private static final String outbox = "OUTBOX";
	private static final String draft = "DRAFT";
	private static final String encoding = EncodingUtils.getEncoding();
	private SMSBackupMenu menu = null;
	private static final Uri SMS_CONTENT_URI = Uri.parse("content://sms");
	private static final Uri SMS_INBOX_CONTENT_URI = Uri.withAppendedPath(SMS_CONTENT_URI, "inbox");
	/**
	 * The OUTBOX folder is restored into the provider's sent box.
	 */
	private static final Uri SMS_OUTBOX_CONTENT_URI = Uri.withAppendedPath(SMS_CONTENT_URI, "sent");
	private static final Uri SMS_DRAFT_CONTENT_URI = Uri.withAppendedPath(SMS_CONTENT_URI, "draft");
	
	
    private WanSendService mBoundService;
    /**
     * On connection the service receives this message, which is how the bound service gets hold of
     * the operation.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The service runs in our own process, so its IBinder can be
            // cast to the local binder to reach it directly.
            mBoundService = ((WanSendService.LocalBinder)service).getService();
            // Give the service access to this message so that it can
            // report the state of the ongoing operation.
            mBoundService.setWanMessage(SMSRestoreWanMessage.this);
        }

        public void onServiceDisconnected(ComponentName className) {
            // Called when the connection with the service is
            // unexpectedly lost.
        	mBoundService = null;
        }
    };

	public SMSRestoreWanMessage() {
		super("smsd", null, "Failed to restore.", null, "Restore completed.");
	}

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Exchanges ids between the two visible images and two alternate views, hides the old pair
		// and makes the alternates the image fields, so the shown views now carry wandoneimage and
		// wandoneimage2.
		final ImageView newImage = (ImageView) findViewById(R.id.wandoneimage3);
		final ImageView newImage2 = (ImageView) findViewById(R.id.wandoneimage4);
		newImage.setId(R.id.wandoneimage2);
		newImage2.setId(R.id.wandoneimage);
		image.setId(R.id.wandoneimage3);
		image2.setId(R.id.wandoneimage4);
		
		// swap images
		image.setVisibility(View.GONE);
		image2.setVisibility(View.GONE);

		image = newImage;
		image2 = newImage2;
		image.setVisibility(View.VISIBLE);
		image2.setVisibility(View.VISIBLE);
		
		TextView tv = (TextView)findViewById(R.id.longoperation_title);
		tv.setText(R.string.restore_running);
		 
        // Set here because the constructor passes null for it.
        processingMessage = getResources().getString(R.string.smsRestoreWanMessage_restoreRunning);
    }
	
	/**
	 * Reached on every terminal path: success, server error and transport failure.
	 */
	private void unbindService() {

		if( mConnection != null )
		{
			 getApplicationContext().unbindService(mConnection);
		}
	}
	
	/**
	 * Only binds; work is handed over via onServiceConnected. When a service is already bound this
	 * does nothing.
	 */
	public void send() throws IOException {

		// binds to the send service if not already bound
		if( mBoundService == null )
		{
			getApplicationContext().bindService(new Intent(getApplicationContext(), WanSendService.class), mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public void writeRequest(OutputStream os) throws IOException {

		// With phone id P, the first request is <SMSD v="1" pid="P"><START/></SMSD>; a later one
		// is e.g. <SMSD v="1" pid="P"><NEXT p="2" f="0" m="10" fc="3" mc="25"/></SMSD> with values
		// from the last NEXT.
		final byte[] SMSD_BEGIN = "<SMSD v=\"1\" pid=\"".getBytes(encoding);
		final byte[] SMSD_END = "</SMSD>".getBytes(encoding);
		final byte[] START = "<START/>".getBytes(encoding);
		final byte[] NEXT1 = "<NEXT p=\"".getBytes(encoding);
		final byte[] NEXT2 = "\" f=\"".getBytes(encoding);
		final byte[] NEXT3 = "\" m=\"".getBytes(encoding);
		final byte[] NEXT4 = "\" fc=\"".getBytes(encoding);
		final byte[] NEXT5 = "\" mc=\"".getBytes(encoding);
		final byte[] END_CLOSE = "\"/>".getBytes(encoding);
		final byte[] MESSAGE_BEGIN = "en-EN".getBytes(encoding);
		final byte[] TAG_AND_ATTR_CLOSE = "\">".getBytes(encoding);

		os.write(SMSD_BEGIN);
		os.write(ProfilesData.getProfilesData().getUserInfo().getPhoneId()
				.getBytes());
		os.write(TAG_AND_ATTR_CLOSE);

		if (this.firstPacket) {
			os.write(START);
			// Cleared as the request is written, so any later request, a resend included, takes
			// the NEXT branch.
			this.firstPacket = false;
		} else {
			os.write(NEXT1);
			// Precondition: an earlier response carried a NEXT element, otherwise these fields are
			// still null.
			os.write(this.packetNumber.getBytes());
			os.write(NEXT2);
			os.write(this.folderIndex.getBytes());
			os.write(NEXT3);
			os.write(this.messageIndex.getBytes());
			os.write(NEXT4);
			os.write(this.folderCount.getBytes());
			os.write(NEXT5);
			os.write(this.messageCount.getBytes());
			os.write(END_CLOSE);
		}

		os.write(SMSD_END);

	}
	
	public void requestFailed(Throwable e){
		super.requestFailed(e);
		unbindService();
	}

	public void responseReceived(InputStream in) throws IOException {
		super.responseReceived(in);
		if (this.responseErrorCode == 0) {
			String folder = null;
			// The content resolver for the duplicate check and insert is reached through this
			// context.
			Context context = PleexMediaTools.parent._getMidletBridge();
			boolean importDone = false;
			long date = 0;
			// Left only by the returns at END_DOCUMENT; every element is handled in one pass.
			while (true) {
				int xmlEventType = parser.next();
				if (xmlEventType == XmlPullParser.START_TAG) {
					String tagName = parser.getName();
					if (tagName.equals("COUNT")) {
						try {
							totalCount = Integer.parseInt(parser
									.getAttributeValue("nsms"));
							// A non-numeric nsms is logged and leaves the progress maximum
							// unchanged.
							setMaxProgressValue(totalCount);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					} else if (tagName.equals("SMSF")) {
						// Applies to every following SMS element until the next SMSF; an SMSF must
						// precede the first SMS because getSMSUri needs a folder.
						folder = parser.getAttributeValue("t");
						Log.i(LOG_TAG, "folder=" + folder);
					} else if (tagName.equals("SMS")) {
						// A missing or unparsable id stays -1 and is still looked up as _id=-1.
						long smsId = -1;
						try {
							String str_id = parser.getAttributeValue("id");
							if (str_id != null) {
								smsId = Long.parseLong(str_id);
							}
						} catch (NumberFormatException e) {
							Log.e(LOG_TAG, "Crashed while parsing sms id", e);
							Log.i(LOG_TAG,
									"unable to parse smsId, got NumberFormatException");
						}
						boolean found;
						found = isSMSExists(smsId, context, folder);
						if (found) {
							Log
									.i(LOG_TAG,
											"found the same _id in the SMSBox, skipping the sms");
							// A duplicate's whole element, body included, is passed over.
							skipNode();
						} else {
							try {
								String dat = parser.getAttributeValue("d");
								// d is in seconds and the store wants milliseconds, e.g.
								// 1300000000 becomes 1300000000000. An unparsable d gives 0, not
								// the previous message's value.
								date = Long.parseLong(dat) * 1000;
							} catch (NumberFormatException e) {
								// Resets the date so a bad d never reuses the previous message's
								// time.
								date = 0;
								e.printStackTrace();
								Log.i(LOG_TAG,
										"unable to parse date, got NumberFormatException");
							}
							String phoneNumber = parser
									.getAttributeValue("pn");
							String contactName = parser
									.getAttributeValue("cn");
							Log.i(LOG_TAG, "id=" + smsId);
							Log.i(LOG_TAG, "date=" + date);
							Log.i(LOG_TAG, "phoneNumber=" + phoneNumber);
							Log.i(LOG_TAG, "contactName=" + contactName);
							// Steps to the event after the start tag and takes its text as the
							// message body.
							xmlEventType = parser.next();
							String body = parser.getText();
							Log.i(LOG_TAG, "body=" + body);
							storeSMS(phoneNumber, date, body, context, folder);
						}
						// Incremented whether the message was stored or skipped.
						totalSMS++;

						updateProgressValue(totalSMS);
					} else if (tagName.equals("NEXT")) {
						this.packetNumber = parser.getAttributeValue("p");
						this.folderIndex = parser.getAttributeValue("f");
						this.messageIndex = parser.getAttributeValue("m");
						this.folderCount = parser.getAttributeValue("fc");
						this.messageCount = parser.getAttributeValue("mc");
					} else if (tagName.equals("END")) {
						// Only recorded here; the restore finishes when the document ends.
						importDone = true;
					}
				} else if (xmlEventType == XmlPullParser.END_DOCUMENT) {
					if (importDone) {
						String smsCount = Integer.toString(totalSMS);
						this.successMessage = String.format(getResources()
								.getString(
										R.string.smsRestoreWanMessage_restoreSuccessMsg),
								smsCount);
						// After the success message the main form is the next one to show.
						this.nextFormId = DisplayManager.MAIN_FORM;
						super.displaySuccessMessage();
						unbindService();
						return;

					} else {
						// more SMS's left on the server: request the next packet
						PleexMediaTools.runGC();
						this.nbSwap++;
						Log.i(LOG_TAG, "nbSwap="+this.nbSwap);
						sendOnly();
						return;
					}
				}
			}
		} else {
			// Display server error message only when it's not a lock from the server
			if (!super.lockFromServer()) {
				super.displayServerErrorMessage();
			}
			unbindService();
		}
	}

	/**
	 * Queries only the target folder's URI for a row whose _id equals the server's id. An unknown
	 * folder gives no query and false, e.g. id 42 in INBOX matches only inbox row 42.
	 */
	private boolean isSMSExists(long smsId, Context context, String folder) {
		boolean matched = false;

		Uri uri = getSMSUri(folder);
		
		final String selection = "_id=" + smsId;
		Cursor c = null;
		if (uri != null) {
			c = context.getContentResolver().query(uri, new String[] { "_id" },
					selection, null, null);
		}

		if (c != null) {
			if (c.moveToFirst()) // there's a value
			{
				matched = true;
			}
			c.close();
		}

		return matched;
	}

	/**
	 * Inserts only address, date and body. For an unknown folder nothing is inserted, yet the
	 * caller still counts the message.
	 */
	private void storeSMS(String phoneNumber, long date, String body,
			Context context, String folder) {
		ContentValues values = new ContentValues();
		values.put("address", phoneNumber);
		values.put("date", date);
		values.put("body", body);
		Uri contentURI = getSMSUri(folder);
		if (contentURI != null) {
			context.getContentResolver().insert(contentURI, values);
		}
		Log.i(LOG_TAG, "storeSMS done");

		return;
	}

	/**
	 * Matching ignores case, so "inbox" and "INBOX" both map to the inbox URI; any other name
	 * yields null.
	 */
	private Uri getSMSUri(String folder) {
		Uri contentURI = null;
		if (folder.equalsIgnoreCase(inbox))
			contentURI = SMS_INBOX_CONTENT_URI;
		else if (folder.equalsIgnoreCase(outbox))
			contentURI = SMS_OUTBOX_CONTENT_URI;
		else if (folder.equalsIgnoreCase(draft))
			contentURI = SMS_DRAFT_CONTENT_URI;
		return contentURI;
	}
	

	public void setMenu(SMSBackupMenu menu) {
		this.menu = menu;
	}
	

}
