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
	 * Each call starts a new thread for wm. Only IOException and
	 * SecurityException become an alert; other exceptions end the thread.
	 */
	public void setWanMessage(final WanMessageSender wm) {
		// The texts are read here, before the worker thread starts.
		final String restoreFailed = getString(R.string.wanSendService_restoreFailed);
		final String accessError = getString(R.string.wanSendService_accessError);
		final String sendingError = getString(R.string.wanSendService_sendingError);

		// Do the job...
		new Thread("WanSendService") {
			public void run() {
				try {
					wm._send();
				} catch (IOException e) {
					displayAlert(wm, restoreFailed, sendingError);
				} catch (SecurityException se) {
					displayAlert(wm, restoreFailed, accessError);
				}
			}
		}.start();
	}

	/**
	 * The dialog is built and shown on the sender's handler thread, over the sender, as a dialog
	 * cannot be made on the worker thread.
	 */
	private void displayAlert(final WanMessageSender wm, final String title, final String message) {
		wm.handler.post(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(wm);

				builder.setTitle(title);
				builder.setMessage(message);

				builder.setPositiveButton(getString(R.string.msg_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Log.d(LOG_TAG, "Dialog button pushed");
								dialog.dismiss();
							}
						});
				AlertDialog dlg = builder.create();
				dlg.setOwnerActivity(wm);
				wm.showDialog(dlg);
			}
		});
	}

	private final IBinder mBinder = new LocalBinder();
}
