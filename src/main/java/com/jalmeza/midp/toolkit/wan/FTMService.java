/*
 * Android service that keeps a reference to the shared file-transfer manager and resumes pending
 * transfers when the network comes back. onCreate registers a connectivity receiver and onDestroy
 * unregisters it. The receiver and the lifecycle callbacks share mFtm and the toRetry flag. A loss
 * of network sets toRetry, and a later CONNECTED broadcast clears it after calling resume().
 * Binding returns a binder that hands out this same service instance.
 */
package com.jalmeza.midp.toolkit.wan;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.jalmeza.midp.pleexmedia.FilesTransferForm;

public class FTMService extends Service {

	private final IBinder mBinder = new LocalBinder();
	
	private BroadcastReceiver mConnectivityStatus = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null)
				Log.d(FTMService.class.getName(),
						ni.getTypeName() + " connected : " + ni.getState());
			// Resumes only after a loss was recorded. A network not yet CONNECTED keeps the flag
			// for the broadcast that reports it connected.
			if (ni != null && toRetry) {
				// Resume the pending transfers once a network is back.
				if (ni.getState() == NetworkInfo.State.CONNECTED) {
					// mFtm can still be null here when the broadcast arrives before onBind's
					// thread or a start callback has set it, so it is fetched on demand.
					if (mFtm == null)
						mFtm = PleexData.getFileTransferManager();
					mFtm.resume();
					toRetry = false;
				}
			} else if (ni != null
					&& ni.getState() == NetworkInfo.State.DISCONNECTED || ni == null) {
				// Set both when there is no active network and when the active one reports
				// DISCONNECTED.
				toRetry = true;
			}
			
		}
	};;
	
	private boolean toRetry = false;
	
	/**
	 * volatile because onBind writes this field from a separate thread while the receiver reads
	 * it.
	 */
	private volatile FileTransferManager mFtm;
	private FilesTransferForm mFtf;
	public class LocalBinder extends Binder {
		public FTMService getService(){
			return FTMService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The manager is fetched off the calling thread and the binder is returned at once, so
		// mFtm may stay null for a short time after binding.
		new Thread("FTMService") {
			public void run() {
				mFtm = PleexData.getFileTransferManager();
			}
		}.start();
		return mBinder;
	}

	
	@Override
	public void onCreate() {
		
		Log.d(FTMService.class.getName(), "onCreate()");
		registerReceiver(mConnectivityStatus,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}


	@Override
	public void onDestroy() {
		Log.d(FTMService.class.getName(), "onDestroy()");
		unregisterReceiver(mConnectivityStatus);
	}


	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(FTMService.class.getName(), "onStart(..., ...)");
		mFtm = PleexData.getFileTransferManager();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(FTMService.class.getName(), "onStartCommand(..., ..., ...)");
		mFtm = PleexData.getFileTransferManager();
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
}
