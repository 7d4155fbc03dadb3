/*
 * Runs one request to a WAN service from an Android screen that shows its progress and outcome.
 * onStart resets the progress views and hands this sender to PleexData.send, subclasses supply the
 * request body through writeRequest, and responseReceived reads the XML reply into a result code
 * and an optional server text. Views are changed only through the handler, so the progress, text,
 * gauge and dialog helpers can be called from any thread. displaySuccessMessage and
 * displayServerErrorMessage hide the gauge and reveal an OK button that returns to the main form,
 * while requestFailed either puts a failure text on the screen or shows the shared alert form.
 */
package com.jalmeza.midp.pleexmedia.communication.wanmessage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jalmeza.midp.mmc.R;
import com.jalmeza.midp.pleexmedia.AlertForm;
import com.jalmeza.midp.pleexmedia.DisplayManager;
import com.jalmeza.midp.pleexmedia.PleexMedia;
import com.jalmeza.midp.pleexmedia.PleexMediaTools;
import com.jalmeza.midp.pleexmedia.data.ProfilesData;
import com.jalmeza.midp.toolkit.utils.EncodingUtils;
import com.jalmeza.midp.toolkit.wan.PleexData;
import com.jalmeza.midp.toolkit.wan.ServerNotAvailableException;
import com.jalmeza.midp.toolkit.wan.WanMessage;

import de.belrovo.polish.xml.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Subclasses pass their texts to the constructor and implement writeRequest; the views are bound
 * in onCreate, so the helpers that touch views need onCreate to have run first.
 */
public abstract class WanMessageSender extends Activity implements WanMessage, Serializable, View.OnClickListener {
	protected static final String LOG_TAG = WanMessageSender.class.getName();

	private static final long serialVersionUID = 1L;

	// Messages for our internal message handler
	protected static final int MSG_SET_PROGRESS = 0;
	protected static final int MSG_SET_MAX = 1;
	protected static final int MSG_SET_TEXT = 2;
	protected static final int MSG_HIDE_GAUGE = 3;
	protected static final int MSG_SHOW_DIALOG = 4;

	protected byte nextFormId = -1;

	protected TableLayout tlayout_ok;
	protected LinearLayout llayout_ok;

	protected static final int RESP_OK = 0;
	protected static final int SERVER_MAINTENANCE_ERROR = -128;

	protected String serviceName;
	protected String processingMessage;
	protected String failedMsg;
	protected String failedTitle;
	protected String successMessage;
	protected String successTitle;

	protected String serverErrorResponseMsg;
	protected String serverErrorResponseTitle;
	/**
	 * Stays -1 until a reply is read; becomes RESP_OK (0) after an OK tag, or the number in a NOK
	 * tag's e attribute.
	 */
	protected int responseErrorCode = -1;

	/**
	 * Text of the E tag in the last reply, or null when there was none.
	 */
	protected String serverMessage = null;

	protected DisplayManager dm;
	protected ImageView image;
	protected ImageView image2;
	/**
	 * Taken from the midlet bridge when the sender is constructed, before onCreate; resource
	 * lookups and the MainForm intent go through it rather than through the activity.
	 */
	protected Context context = PleexMedia.midletInstance._getMidletBridge()
			.getBaseContext();
	protected AlertDialog alertDialog;

	/**
	 * Set by hideGauge once a final result is on screen; onStart checks it so that coming back to
	 * the activity does not reset the views and send again.
	 */
	protected boolean successPrinted = false;

	/**
	 * Replaced by each responseReceived call, and skipNode reads from it, so skipNode needs a
	 * reply to have arrived.
	 */
	protected XmlPullParser parser;
	protected PleexMediaTools pmt;

	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that builds
	 * the sender; the what code picks the view change, and the dialog and text cases ignore
	 * objects of the wrong type.
	 */
	protected final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d(LOG_TAG, "handleMessage called what= " + msg.what + " arg="
					+ msg.arg1 + " Thread=" + Thread.currentThread().getName());

			switch (msg.what) {
			case MSG_SHOW_DIALOG: {
				if (msg.obj != null && msg.obj instanceof Dialog) {
					Dialog dialog = (Dialog) msg.obj;

					dialog.show();
				}
				break;
			}
			case MSG_SET_PROGRESS: {
				// Negative values are dropped and the bar stays where it was;
				// updateProgressValue(-1) changes nothing.
				if (msg.arg1 >= 0) {
					gauge.setProgress(msg.arg1);
				}
				break;
			}

			case MSG_SET_MAX: {
				gauge.setMax(msg.arg1);
				break;
			}

			case MSG_SET_TEXT: {
				if (message != null && msg.obj != null
						&& msg.obj instanceof String) {
					message.setText((String) msg.obj);
				}
				break;
			}

			case MSG_HIDE_GAUGE:
				try {
					Log.d(LOG_TAG, "handleMessage MSG_HIDE_GAUGE");
					if (gauge != null)
						gauge.setVisibility(View.GONE);
					// The image swap and the OK row are only applied when image was found in the
					// layout; image2 and both layouts are then used without a null check.
					if (image != null) {
						image.setId(R.id.wandoneimage);
						image.setVisibility(View.GONE);

						image2.setId(R.id.wandoneimage2);
						image2.setVisibility(View.VISIBLE);

						tlayout_ok.setVisibility(View.VISIBLE);
						llayout_ok.setVisibility(View.VISIBLE);
					}
					Log.d(LOG_TAG, "handleMessage MSG_HIDE_GAUGE - DONE");
				} catch (Throwable t) {
					Log.e(LOG_TAG, "Crashed ", t);
				}
				break;
			}
		}
	};
	protected ProgressBar gauge;
	protected TextView message;

	public WanMessageSender(String svcName, String _processingMsg,
			String _failedTitle, String _successMsg, String _successTitle) {
		Log.d(LOG_TAG, "creating message for " + svcName + "/"
				+ _processingMsg);

		this.serviceName = svcName;
		this.processingMessage = _processingMsg;
		this.failedTitle = _failedTitle;
		this.successMessage = _successMsg;
		this.successTitle = _successTitle;
		this.successPrinted = false;
		this.pmt = PleexMediaTools.getPleexMediaTools();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "Activity onCreate... Thread="
				+ Thread.currentThread().getName());

		// Each text passed to the constructor is swapped for a resource string when the == test
		// against one of these literals holds; otherwise it stays as passed.
		if (processingMessage == "Fetching updates...") {
			processingMessage = context.getString(R.string.longOperation_fetch);
		} else if (processingMessage == "Updating your information...") {
			processingMessage = context
					.getString(R.string.contactUpdateWanMessage_updateProcess);
		} else if (processingMessage == "Your Pleexos are being sent...") {
			processingMessage = context
					.getString(R.string.pleexosWanMessage_pleexosProcess);
		} else if (processingMessage == "Please wait...") {
			processingMessage = context
					.getString(R.string.socialNetworkConfigurationWanMessage_process);
		} else if (processingMessage == "Refreshing list of available social networks...") {
			processingMessage = context
					.getString(R.string.socialNetWorkRequest_initProcess);
		} else if (processingMessage == "Sending message...") {
			processingMessage = context
					.getString(R.string.statusWanMessage_msgProcess);
		}

		if (failedTitle == "Error") {
			failedTitle = context.getString(R.string.msg_error);
		} else if (failedTitle == "Back-up failure") {
			failedTitle = context
					.getString(R.string.addressBookWanMessage_backupFailure);
		} else if (failedTitle == "Updating failure") {
			failedTitle = context
					.getString(R.string.contactUpdateWanMessage_updateFailure);
		} else if (failedTitle == "Getting icons failed") {
			failedTitle = context
					.getString(R.string.iconRequest_gettingFailure);
		} else if (failedTitle == "Failed to restore.") {
			failedTitle = context
					.getString(R.string.importAddressBookWanMessage_restoreFailed);
		} else if (failedTitle == "Pleexos transmission has failed") {
			failedTitle = context
					.getString(R.string.pleexosWanMessage_pleexosFailure);
		} else if (failedTitle == "Back-up failure") {
			failedTitle = context
					.getString(R.string.smsBackupWanMessage_backupFailure);
		} else if (failedTitle == "Failed to restore.") {
			failedTitle = context
					.getString(R.string.smsRestoreWanMessage_restoreFailure);
		} else if (failedTitle == "Upload failed") {
			failedTitle = context
					.getString(R.string.socialNetWorkPushWanMessage_uploadFailed);
		} else if (failedTitle == "Initialization failed") {
			failedTitle = context
					.getString(R.string.socialNetWorkRequest_initFailed);
		}

		if (successMessage == "The information has finished being updated.") {
			successMessage = context
					.getString(R.string.contactUpdateWanMessage_updateSuccess_msg);
		} else if (successMessage == "Your Pleexos have been sent.") {
			successMessage = context
					.getString(R.string.pleexosWanMessage_pleexosSuccess_msg);
		} else if (successMessage == "Message posted.") {
			successMessage = context
					.getString(R.string.statusWanMessage_msgsuccess_msg);
		}

		if (successTitle == "Successful Back-up") {
			successTitle = context
					.getString(R.string.addressBookWanMessage_backupSuccessful);
		} else if (successTitle == "Updating finished") {
			successTitle = context
					.getString(R.string.contactUpdateWanMessage_updateSuccess_title);
		} else if (successTitle == "Restore completed.") {
			successTitle = context
					.getString(R.string.importAddressBookWanMessage_restoreCompleted);
		} else if (successTitle == "Pleexos transmitted") {
			successTitle = context
					.getString(R.string.pleexosWanMessage_pleexosSuccess_title);
		} else if (successTitle == "Successful Back-up") {
			successTitle = context
					.getString(R.string.smsBackupWanMessage_backupSuccess);
		} else if (successTitle == "Restore completed.") {
			successTitle = context
					.getString(R.string.smsRestoreWanMessage_restoreSuccess);
		} else if (successTitle == "Upload successful") {
			successTitle = context
					.getString(R.string.socialNetWorkPushWanMessage_uploadSuccess);
		} else if (successTitle == "Message posted") {
			successTitle = context
					.getString(R.string.statusWanMessage_msgSuccess_title);
		}

		// These three are loaded here whatever the subclass passed, which is why requestFailed
		// normally takes its failedMsg branch.
		failedMsg = context.getString(R.string.wanMessageSender_failed);
		serverErrorResponseMsg = context
				.getString(R.string.wanMessageSender_failed_msg);
		serverErrorResponseTitle = context
				.getString(R.string.wanMessageSender_failed_title);

		this.setContentView(R.layout.longoperation_form);

		gauge = (ProgressBar) findViewById(R.id.lof_progress);
		message = (TextView) findViewById(R.id.lof_message);

		image = (ImageView) findViewById(R.id.wandoneimage2);
		image2 = (ImageView) findViewById(R.id.wandoneimage);

		tlayout_ok = (TableLayout) findViewById(R.id.backup_valid_tablelayout);
		llayout_ok = (LinearLayout) findViewById(R.id.backup_valid_separator);

		// The OK button sits in the result row that onStart hides; its clicks arrive in onClick.
		this.findViewById(R.id.backup_valid_ok).setOnClickListener(this);

		gauge.setIndeterminate(false);
	}

	@Override
	public void onStart() {
		super.onStart();

		Log.d(LOG_TAG, "Activity onStart for " + serviceName);

		if (!successPrinted) {
			message.setText(processingMessage);

			gauge.setProgress(0);
			gauge.setVisibility(View.VISIBLE);

			image2.setVisibility(View.GONE);
			tlayout_ok.setVisibility(View.GONE);
			llayout_ok.setVisibility(View.GONE);

			// The request starts from here on every onStart while successPrinted is still false.
			try {
				send();
			} catch (IOException e) {
				Log.e(LOG_TAG, "Failed to start operation for service "
						+ serviceName);
			}
		}
	}

	/**
	 * send and _send both end in sendOnly; WanSendService calls _send from its worker thread.
	 */
	public void send() throws IOException {
		_send();

	}

	public void _send() throws IOException {
		Log.d(LOG_TAG, "_send()");

		sendOnly();
	}

	/**
	 * Runtime failures from PleexData.send are logged and swallowed, so neither onStart nor the
	 * service thread sees them.
	 */
	public void sendOnly() {
		try {
			Log.d(LOG_TAG, "sendOnly");

			PleexData.send(serviceName, 0, this);
		} catch (RuntimeException re) {
			Log.e(LOG_TAG, "Failed to send message", re);
		}

		Log.d(LOG_TAG, "sendOnly: done");
	}

	/**
	 * Callable from worker threads: the value travels in arg1 and the handler applies it later on
	 * its own thread.
	 */
	protected void updateProgressValue(int value) {
		Log.d(LOG_TAG, "updateProgressValue: value=" + value);

		Message msg = Message.obtain(handler, MSG_SET_PROGRESS, value, 0, null);

		handler.sendMessage(msg);
	}

	protected void setMaxProgressValue(int maxValue) {
		Log.d(LOG_TAG, "setMaxProgressValue: value=" + maxValue);

		Message msg = Message.obtain(handler, MSG_SET_MAX, maxValue, 0, null);

		handler.sendMessage(msg);
	}

	protected void updateMessage(String text) {
		Log.d(LOG_TAG, "updateMessage: value=" + text);
		Log.d(LOG_TAG, "updateMessage: message=" + message);
		Message msg = Message.obtain(handler, MSG_SET_TEXT, text);

		handler.sendMessage(msg);
	}

	protected void hideGauge() {
		Log.d(LOG_TAG, "hideGauge");

		handler.sendEmptyMessage(MSG_HIDE_GAUGE);

		// Set at once, while the views change only when the handler reaches the queued message.
		successPrinted = true;
	}

	/**
	 * Overloads Activity's showDialog(int); WanSendService shows its alerts through here, and a
	 * null dlg is posted but ignored by the handler.
	 */
	protected void showDialog(Dialog dlg) {
		Log.d(LOG_TAG, "showDialog");

		Message msg = Message.obtain(handler, MSG_SHOW_DIALOG, dlg);

		handler.sendMessage(msg);
	}

	/**
	 * Default hooks do nothing or report no attachment; a subclass overrides them when its request
	 * needs preparation or carries an attachment.
	 */
	public void prepareRequest() throws IOException {

	}

	public abstract void writeRequest(OutputStream os) throws IOException;

	public boolean hasAttachment() {
		return false;
	}

	/**
	 * Starts the request directly through sendOnly, without the view reset that onStart does
	 * first.
	 */
	public void sendMessage() throws IOException {

		sendOnly();
	}

	public void writeAttachment(OutputStream os) throws IOException {
	}

	public void responseReceived(InputStream is) throws IOException {
		Log.d(LOG_TAG, "Receiving response");

		// The reply bytes are decoded with the charset name from EncodingUtils.
		this.parser = new XmlPullParser(new InputStreamReader(is,
				EncodingUtils.getEncoding()));
		int eventType;

		// Reset on every reply so a code or text from an earlier reply never carries over. If there
		// is no OK, or the NOK code is not a number, the code stays -1.
		this.responseErrorCode = -1;
		this.serverMessage = null;

		while ((eventType = this.parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String tagName = this.parser.getName();

				Log.d(LOG_TAG, "Tag: " + tagName);

				if (tagName != null) {
					// OK ends the scan at once, so any later tags are not read.
					if (tagName.equals("OK")) {
						Log.d(LOG_TAG, "Received OK");
						this.responseErrorCode = RESP_OK;

						return;
					} else if (tagName.equals("NOK")) {
						String errorCodeStr = this.parser.getAttributeValue("e");
						Log.d(LOG_TAG, "Tag NOK" + errorCodeStr);

						// Without an e attribute the code stays -1, but the scan still continues.
						if (errorCodeStr != null)
							try {
								this.responseErrorCode = Integer
										.parseInt(errorCodeStr);
							} catch (NumberFormatException nfe) {
								// A non-numeric e stops the scan with the code still -1 and no
								// server text.
								return;
							}
					} else if (tagName.equals("E")) {
						// Moves to the event after the E start tag, whose text becomes the server
						// message.
						parser.next();

						this.serverMessage = parser.getText();
						Log.d(LOG_TAG, "Tag E" + this.serverMessage);

						return;
					}
				}
			}
		}
	}

	public void attachmentReceived(InputStream is) throws IOException {
	}

	protected boolean lockFromServer() {
		Log.d(LOG_TAG, "lockFromServer");

		// Code 120 with a message shows that message under the title "Denied" and returns true;
		// code 0, -1 or 99, or a missing message, returns false and changes nothing.
		if (responseErrorCode >= 100 && serverMessage != null) {
			serverErrorResponseTitle = "Denied";
			serverErrorResponseMsg = serverMessage;
			displayServerErrorMessage();

			return true;
		} else
			return false;
	}

	/**
	 * Moves the parser past the current element's content.
	 */
	public void skipNode() {
		// 3 = end tag, 1 = end of document
		if (this.parser.getType() == 3) {
			return;
		}
		// With the depth recorded, reading goes on while end tags report at least that depth, and
		// stops at the first end tag with a smaller depth or at the end of the document.
		int depth = this.parser.getDepth();
		int type;
		do {
			type = this.parser.next();
		} while (type == 3 ? depth <= this.parser.getDepth() : type != 1);
	}

	/**
	 * Server unavailability gets the maintenance text on the alert form, which is shown. Otherwise a
	 * pending account status message takes priority over the generic failure text, which goes to
	 * the progress screen, or to the alert form for a request that has none.
	 */
	public void requestFailed(Throwable reason) {
		PleexMediaTools.runGC();

		ProfilesData pdata = ProfilesData.getProfilesData();
		AlertForm alert = (AlertForm) pmt.getDisplayManager().getForm(
				DisplayManager.ALERT_FORM);
		// Cleared before any branch, including the failedMsg branch that returns without showing
		// the alert.
		alert.setCurrentForm(false);

		if (reason instanceof ServerNotAvailableException) {
			alert.setAlertText(context
					.getString(R.string.wanMessageSender_maintenance));
			alert.setTitle(serverErrorResponseTitle);
		} else {
			if (pdata.shouldDisplayAccountStatusMessage()) {
				alert.setAlertTitle("Account warning");
				alert.setAlertText(pdata.getAccountStatusMessage());
				alert.setIconType(AlertForm.ICON_WARNING);

				pdata.setAccountStatusMessageDisplayed();

			} else if (failedMsg != null) {
				Log.d(LOG_TAG, "Displaying error... ");
				// The failure text replaces the progress text, but the gauge stays visible and
				// successPrinted stays false, so a later onStart sends again.
				updateMessage(failedMsg);
				return;
			} else {
				// Sent from a framework screen, with no progress screen: the alert says it failed.
				alert.setAlertTitle(context.getString(R.string.wanMessageSender_failed_title));
				alert.setAlertText(context.getString(R.string.wanMessageSender_failed));
			}

		}
		// Only the alert-form branches reach here, and the form is drawn before it is made
		// current.
		alert.draw();
		pmt.getDisplay().setCurrent(alert);
	}

	public void displaySuccessMessage() {
		PleexMediaTools.runGC();

		// Queued before the text, and the handler handles messages in order, so the gauge is
		// hidden before the success text appears.
		hideGauge();

		if (successMessage != null) {
			updateMessage(successMessage);
		} else
			Log.d(LOG_TAG, "Done but no success msg to display");
	}

	protected void displayServerErrorMessage() {
		Log.d(LOG_TAG, "displayError");
		displayServerErrorMessage(false);
	}

	protected void displayServerErrorMessage(boolean displayConfirmBox) {
		Log.d(LOG_TAG, "displayError2");
		PleexMediaTools.runGC();
		Log.d(LOG_TAG, "displayServerErrorMessage");

		hideGauge();

		// A locked account's status text wins over the server error text, including the one
		// lockFromServer sets.
		if (ProfilesData.getProfilesData().isAccountLocked()) {
			updateMessage(ProfilesData.getProfilesData()
					.getAccountStatusMessage());
		} else if (serverErrorResponseMsg != null) {
			updateMessage(serverErrorResponseMsg);
		} else
			Log.d(LOG_TAG, "Done but no error msg to display");
	}

	public String getServiceName() {
		return serviceName;
	}

	public void responseProcessed() {
	}

	public void sessionOpened() {
	}

	public void sessionFailed(Throwable reason) {
	}

	/**
	 * Stored in ProfilesData, where requestFailed and displayServerErrorMessage read the status
	 * message and the lock flag.
	 */
	public void accountStatusChanged(String text, boolean locked) {
		ProfilesData.getProfilesData().setAccountStatus(text, locked);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.backup_valid_ok) {
			Intent intent = new Intent();
			// CLEAR_TOP brings back an existing MainForm instead of stacking a new one, and this
			// sender then finishes.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP).setClassName(context,
					"com.jalmeza.midp.pleexmedia.MainForm");
			startActivity(intent);

			finish();
		}

	}
}
