package com.jalmeza.midp.pleexmedia.communication.wanmessage;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.jalmeza.midp.mmc.R;

import java.io.IOException;

/*
 * Runs the send of a WanMessageSender on a background thread.
 */
public class WanSendService extends Service {
	protected static final String LOG_TAG = WanSendService.class.getName();

	/**
	 * Lets clients in the same process reach the service object directly.
	 */
	public class LocalBinder extends Binder {

		WanSendService getService() {
			return WanSendService.this;
		}
	}

	private WanMessageSender wanMessage;
	private AlertDialog dlg;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent aIntent) {
		return mBinder;
	}

	/**
	 * Each call starts a new thread and replaces wanMessage. Only IOException and
	 * SecurityException become an alert; other exceptions end the thread.
	 */
	public void setWanMessage(WanMessageSender wm) {
		wanMessage = wm;

		// The texts are read here, before the worker thread starts.
		final String restoreFailed = new String(
				 getString(R.string.wanSendService_restoreFailed));
		final String accessError = new String(
				getString(R.string.wanSendService_accessError));
		final String sendingError = new String(
				getString(R.string.wanSendService_sendingError));

		// Do the job...
		new Thread("WanSendService") {
			public void run() {
				try {
					wanMessage._send();
				} catch (IOException e) {
					displayAlert(restoreFailed, sendingError);
				} catch (SecurityException se) {
					displayAlert(restoreFailed, accessError);
				}
			}
		}.start();
	}

	/**
	 * The dialog is handed to showDialog so that it is shown on the sender's handler thread rather
	 * than the worker thread.
	 */
	private void displayAlert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(wanMessage
				.getApplicationContext());

		builder.setTitle(title);
		builder.setMessage(message);

		builder.setPositiveButton(getString(R.string.msg_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d(LOG_TAG, "Dialog button pushed");
						dlg.dismiss();
					}
				});
		this.dlg = builder.create();
		this.dlg.setOwnerActivity(wanMessage);
		wanMessage.showDialog(dlg);
	}

	private final IBinder mBinder = new LocalBinder();
}
