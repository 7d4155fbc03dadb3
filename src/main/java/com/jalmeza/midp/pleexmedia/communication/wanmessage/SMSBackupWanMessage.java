package com.jalmeza.midp.pleexmedia.communication.wanmessage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.jalmeza.midp.mmc.R;
import com.jalmeza.midp.pleexmedia.PleexMediaTools;
import com.jalmeza.midp.pleexmedia.SMSBackupMenu;
import com.jalmeza.midp.pleexmedia.data.ProfilesData;
import com.jalmeza.midp.pleexmedia.data.SMSExporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Backs up SMS in packets. Each zero-error response exports and sends the next packet until the
 * exporter has no more. Then the success message is shown and the service is unbound.
 */
public class SMSBackupWanMessage extends WanMessageSender {
	
	private SMSExporter exporter;
	private int nbSwap = 0;
	private BAOS baos;
	private WanSendService mBoundService;
	private static final String LOG_TAG = "com.jalmeza.midp.pleexmedia.communication.wanmessage.SMSBackupWanMessage";
	
	
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The service runs in our own process, so its IBinder can be
            // cast to the local binder to reach it directly.
            mBoundService = ((WanSendService.LocalBinder)service).getService();
            // Give the service access to this message so that it can
            // report the state of the ongoing operation.
            mBoundService.setWanMessage(SMSBackupWanMessage.this);
        }

        public void onServiceDisconnected(ComponentName className) {
            // Called when the connection with the service is
            // unexpectedly lost.
        	mBoundService = null;
        }
    };

	public SMSBackupWanMessage() {
		super("smsu", null, "Back up failure", "", "Successful Back up");

		this.processingMessage = "";

		this.exporter = new SMSExporter();
		this.exporter.setWanMsg(this);// memorizes the wanmsg to be able to
		// call WM methods AFTER async callbacks
	}

	@Override
	public void onStart() {
		super.onStart();
		int count = exporter.getTotalSMSCount();
		if( count > 0 )
		{
			// With a count of zero or less, the progress maximum keeps its previous value.
			setMaxProgressValue(count);
		}
	}
	
	private void unbindService() {
		// the backup ends here: the exporter's open cursor is released
		exporter.close();
		if( mConnection != null )
		{
			 getApplicationContext().unbindService(mConnection);
		}
	}
	
	public void send() throws IOException {
		// binds to the send service if not already bound
		if( mBoundService == null )
		{
			// This only binds the send service. The service receives this message in
			// onServiceConnected, so nothing is sent here directly.
			getApplicationContext().bindService(new Intent(getApplicationContext(), WanSendService.class), mConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	public void prepareRequest() throws IOException
	{
		// A new buffer is made per packet. writeRequest sends whatever this buffer holds, so it
		// must run after this method.
		baos = new BAOS();
		try {
			this.exporter.dumpSMSMessages(true, ProfilesData.getProfilesData()
					.getUserInfo().getPhoneId(), baos);
		} catch (Exception e) {
			// An export error fails the request, so a partial packet is never sent as a backup.
			throw new IOException(e.toString());
		}
	}
	
	public void writeRequest(OutputStream os) throws IOException {
		Log.i(LOG_TAG, "writeRequest");
		this.baos.writeTo(os);

	}
	
	@Override
	public void requestFailed(Throwable e){
		unbindService();
		super.requestFailed(e);
	}

	public void responseReceived(InputStream in) throws IOException {
		super.responseReceived(in);
		if (this.responseErrorCode != 0) {
			// backup failed
			unbindService();
			// When the server reports a lock, no error message is shown, but the service is still
			// unbound.
			if (!super.lockFromServer()) {
				super.displayServerErrorMessage();
			}
		} else {
			// more SMS's left to export: send the next packet
			if ( exporter.exportMore() )
			{
				// Memory is collected between packets because each packet is buffered whole.
				PleexMediaTools.runGC();
				this.nbSwap++;
				Log.i(LOG_TAG, "nbSwap="+this.nbSwap);
				sendOnly();
			}
			else
			{
				int totalSMS = this.exporter.getTotalSms();
				Log.i(LOG_TAG, "ResponseReceived totalSMS=" + totalSMS);
				// All the SMS's transmission has completed
				if(totalSMS==0 && ProfilesData.rmsExist("smsIndex")) {
					successMessage = this.context.getString(R.string.smsBackupWanMessage_backupAlready);
				}
				else {
					String smsCount=Integer.toString(totalSMS);
					successMessage = this.context.getString(R.string.smsBackupWanMessage_backupDone) + " " + smsCount;
					exporter.storeSMSIndex();
				}
				Log.i(LOG_TAG, "before displaySuccess");
				super.displaySuccessMessage();
				unbindService();
			}
		}
	}
	
	public void setMenu(SMSBackupMenu menu) {
	}
	
	class BAOS extends ByteArrayOutputStream {

		/* (non-Javadoc)
		 * @see java.io.ByteArrayOutputStream#write(byte[])
		 */
		public void write(byte[] b) throws IOException {
			// delegates to write(byte[], int, int)
			super.write(b, 0, b.length);
		}
	}
	
	/**
	 * Called with the running count of exported messages to advance the progress bar.
	 */
	public void setExportedSMSCount(int exportedSMSCount) {
		updateProgressValue(exportedSMSCount);
	}
	
}
