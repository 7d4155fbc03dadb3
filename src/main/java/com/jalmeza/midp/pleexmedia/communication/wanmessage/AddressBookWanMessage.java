/*
 * Backs up the address book in batches through a bound WanSendService. send() counts raw contacts
 * to size the progress bar and binds the service, and the connection callback hands this message
 * to it. prepareRequest exports a batch into an in-memory buffer, and writeRequest copies that
 * buffer to the request stream. On a successful reply, further batches are exported and sent as
 * long as the exporter reports more; after the last one, the exported contact count is shown.
 * Server errors and most failures unbind the service and detach the message from the menu.
 */
package com.jalmeza.midp.pleexmedia.communication.wanmessage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.Log;

import com.jalmeza.midp.mmc.R;
import com.jalmeza.midp.pleexmedia.BackUpMenu;
import com.jalmeza.midp.pleexmedia.DisplayManager;
import com.jalmeza.midp.pleexmedia.PleexMediaTools;
import com.jalmeza.midp.pleexmedia.data.ProfilesData;
import com.jalmeza.midp.pleexmedia.pim.AddressBookExportReport;
import com.jalmeza.midp.pleexmedia.pim.AddressbookExporter;
import com.jalmeza.midp.toolkit.wan.HttpThreadException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Addressbook backup message
 * 
 * 
 */
public class AddressBookWanMessage extends WanMessageSender {

	private boolean automaticBackup = false;
	private int maxCount = 100;
		
	/**
	 * Holds one exported batch between prepareRequest and writeRequest; it is emptied before a
	 * retry.
	 */
	private BAOS baos;
	private AddressbookExporter exporter;
	private AddressBookExportReport exportReport;
	private static final String LOG_TAG = "com.jalmeza.mmc.AddressBookWanMessage";

	// Receive error code from the server
	private static final int CORRUPTED_CONTENT_ERROR = 2;
	
	private BackUpMenu menu;

	public AddressBookWanMessage() throws SecurityException{
		super("abul",null,"Back-up failure","","Successful Back-up");
		processingMessage ="";
		exporter = new AddressbookExporter();
		exporter.setAbWan(this);		
	}
	
	@Override
	public void send() throws IOException {		
		
		Cursor c = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
		// A null cursor falls back to 100 as the progress maximum.
		if ( c != null ) {
			maxCount = c.getCount();
			c.close();
		} else {
			maxCount = 100;
		}
		
		setMaxProgressValue(maxCount);
		// After the bar's maximum is set, maxCount restarts at 100 and grows by 100 for each extra
		// batch. For example, two more batches give 300 for the final progress update.
		maxCount = 100;

		// Binds only once; the connection below passes this message to the service.
		if(mBoundService == null){			
			getApplicationContext().bindService(new Intent(getApplicationContext(),
					WanSendService.class), mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/* (non-Javadoc)
	 * @see com.jalmeza.midp.pleexmedia.communication.wanmessage.WanMessageSender#prepareRequest()
	 */
	@Override
	public void prepareRequest() throws IOException {
		baos = new BAOS();
		try {
			// If the export throws, the exception is only logged and exportReport keeps its
			// earlier value, null on a first run. responseReceived then shows the generic error
			// instead of a count.
			exportReport = exporter.exportAddressBooks(ProfilesData.getProfilesData().getUserInfo().getPhoneId(), baos,
					false);
		} catch (Exception ex) {
			Log.e(LOG_TAG, "Failed to export ", ex);
		}	
	}
	
	@Override
	public void writeRequest(OutputStream os) throws IOException {
		// Needs prepareRequest to have run first, or baos is null.
		baos.writeTo(os);
	}
	
	/**
	 * Buffer holding the exported address book.
	 */
	class BAOS extends ByteArrayOutputStream {
		
		@Override
		public void write(byte[] b) throws IOException {
			write(b,0,b.length);
		}
	}
	
	private void unbindService() {
		if (this.mConnection != null) {
			this.getApplicationContext().unbindService(this.mConnection);
		}
	}
	
	@Override
	public void requestFailed(Throwable ex) {
		
		// With response code -1, the buffer is emptied and the exporter is asked to retry. Only
		// when retry returns false or throws IOException is the failure reported and the service
		// unbound.
		if ( ex instanceof HttpThreadException && ((HttpThreadException)ex).httpResponseCode == -1 ) {
			// Dump baos and request another export. When none is sent, the failure is reported.
			boolean retried = false;
			try {
				baos.reset();
				retried = exporter.retry();
			} catch (IOException ex2) {
				// no export to send again
			}
			if (!retried) {
				super.requestFailed(ex);
				unbindService();
			}
		} else {
			if (this.menu != null) {
				this.menu.setAbWan(null);
			}
			// Other failures are reported only when there is no exporter or the exporter says the
			// error should be processed.
			if(exporter == null || exporter.shouldProcessWanError()){
				super.requestFailed(ex);
				unbindService();
			}
		}
	}
	
	@Override
	public void responseReceived(InputStream is) throws IOException {
		super.responseReceived(is);
		
		// EROR CASES
		if (this.responseErrorCode != 0) {
			unbindService();
			if (this.menu != null) {
				this.menu.setAbWan(null);
			}

			if(!lockFromServer()){				
				// Code 2 swaps the server text for the backup-complete message. When
				// lockFromServer returns true, no message is shown.
				if(this.responseErrorCode == CORRUPTED_CONTENT_ERROR){
					this.serverErrorResponseMsg = context.getString(R.string.addressBookWanMessage_backupComplete);
				}
				displayServerErrorMessage();
			}
		}
		// SUCCESS
		else {
			// While more batches remain, the service stays bound and this same message is sent
			// again with the next export.
			if (exporter.exportMore()) {
				// Call exportMore as long as it returns true
				maxCount += 100;
				PleexMediaTools.runGC();
				sendOnly();
			} else {
				this.updateProgressValue(this.maxCount);

				unbindService();

				if (this.menu != null) {
					this.menu.setAbWan(null);
				}

				//If something wrong happened we show a general error message to the user
				if(this.exportReport == null){
					// A null report means no export result was recorded, so a generic server error
					// is shown instead of a count.
					displayServerErrorMessage();
					}else{
						String totalPimItem = Integer.toString(this.exportReport.getExportedContactsCount());
	
						// The success text ends with the exported contact count; the backup
						// reminder is reset and the next form is the main form.
						this.successMessage = this.context.getString(R.string.addressBookWanMessage_backupSuccess) + " " + totalPimItem;
						ProfilesData.getProfilesData().getUserInfo().resetAddressbookReminder();
						this.nextFormId = DisplayManager.MAIN_FORM;
						displaySuccessMessage();
					}
				}
			}
		}
	
	/**
	 * Sets the progress
	 * 
	 * @param count
	 */
	public void setExportedContactCount(final int count) {
		updateProgressValue(count);
	}
	  
	public void setMenu(BackUpMenu bkpMenu) {
		menu = bkpMenu;
	}
	
	public void setAutomaticBackup(boolean automaticBackup) {
		this.automaticBackup = automaticBackup;
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Hand this message to the bound service, which performs the sending
			mBoundService = ((WanSendService.LocalBinder)service).getService();
			mBoundService.setWanMessage(AddressBookWanMessage.this);
		}

		public void onServiceDisconnected(ComponentName className) {
			mBoundService = null;
	    }
	};

	/**
	 * Null until the service connects and again after it disconnects; send checks it to avoid
	 * binding twice.
	 */
	private WanSendService mBoundService;
}
