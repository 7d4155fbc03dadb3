/*
 * Keeps a persisted queue of file uploads and runs them one at a time. upload() appends transfers,
 * optionally inside a group opened by beginGroup() and closed by endGroup(); files of the open
 * group are held back until it closes. schedule() makes the first runnable transfer activeTransfer
 * and starts it, and each transfer reports back through transferStopped, transferCompleted or
 * transferFailed, which clear it and schedule the next while the state is IN_TRANSFER. Listeners
 * hear of state changes and finished groups, and the queue and groups are written to a record
 * store by save() and restored by load() as one shared instance.
 */
package com.jalmeza.midp.toolkit.wan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.jalmeza.midp.mmc.R;
import com.jalmeza.midp.pleexmedia.FilesMenu;
import com.jalmeza.midp.pleexmedia.FilesTransferForm;

import de.belrovo.polish.android.rms.RecordStore;
import de.belrovo.polish.android.rms.RecordStoreException;
import de.belrovo.polish.android.rms.RecordStoreNotFoundException;
import de.belrovo.polish.io.Externalizable;
import de.belrovo.polish.io.RmsStorage;
import de.belrovo.polish.io.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class FileTransferManager implements Externalizable
{
	// state returned from upload
	public static final byte OK = 0;
	/**
	 * Returned when a transfer with the same local name already sits in the same group, or when
	 * both are ungrouped.
	 */
	public static final byte ALREADY_IN_QUEUE = 1;
	/**
	 * Returned when the new transfer is invalid but its state is not FAILED.
	 */
	public static final byte FILE_NOT_FOUND = 2;
	/**
	 * Returned when the new transfer is invalid and FAILED; its failure reason is copied into
	 * lastErrorType.
	 */
	public static final byte TRANSFER_FAILED = 3;	

	
	// current transfer state
	public static final byte NO_TRANSFER = 0;
	/**
	 * Also the starting value of generalState, so a new or loaded manager starts nothing until
	 * resume() is called.
	 */
	public static final byte SUSPENDED = 1;
	public static final byte IN_TRANSFER = 2;
	
	/**
	 * Record store name shared by rmsExist, load and save.
	 */
	private final static String rmsName = "fileTransfer";
	/**
	 * Written first by write(); read() only reads the group vector when the stored number equals
	 * this one.
	 */
	private static final int RMS_VERSION = 1;
	/**
	 * Cached instance handed out by load(); once set, later load() calls return it without
	 * touching the store.
	 */
	private static FileTransferManager _fileTransferManager = null;  

	private static final String LOG_TAG = "FileTransferManager";
	
	/**
	 * Created once in setContext; schedule() posts notification messages to it and only logs when
	 * it is still null.
	 */
	protected Handler handler;
	private static final int MSG_NOTIF_START = 1;
	private static final int MSG_NOTIF_STOP = 2;
	
    /**
     * Server code of the last ERR_SRV failure; 0 means none, and it is reset when a transfer is
     * scheduled or retried.
     */
    private int lastServerError;
	
	/**
	 * Writes the queue only if something changed since the last successful save.
	 */
	public void close() {
		save();
	}
	  
	/**
	 * Guarded by its own monitor in add, remove and every notify loop.
	 */
	private final Vector listeners = new Vector();
	/**
	 * Upload queue in insertion order; its monitor guards all scans and makes the check and pick
	 * in schedule() one step.
	 */
	protected Vector transfers = new Vector();
	private final Object activeTransferLock = new Object();
	/**
	 * Transfer started by schedule() or by a retry; null when idle, and schedule() starts nothing
	 * while it is set.
	 */
	protected FileTransfer activeTransfer = null;

	/**
	 * Set by queue and transfer-state changes; save() writes only when set and clears it only
	 * after a successful write.
	 */
	private boolean dirtyFlag = false;
	
	/**
	 * Held by suspend() and resume() so two callers cannot both change the state at once.
	 */
	private final Object generalStateLock = new Object();
	private byte generalState = SUSPENDED;
	
	/**
	 * FileTransfer error code or failure reason of the last problem; 0 means none.
	 */
	private int lastErrorType = 0;	
	protected int maxSegmentSize = 0; 
	
	/**
	 * Set and cleared by mConnection as the service binds and unbinds.
	 */
	private FTMService mBoundService;

    private boolean inTransfer = false;
	
	/** Defines callbacks for service binding */
    private ServiceConnection mConnection = new ServiceConnection() {

	   public void onServiceConnected(ComponentName className,
	            IBinder service) {
		   mBoundService = ((FTMService.LocalBinder)service).getService();
	    }
	
	   public void onServiceDisconnected(ComponentName className) {
		   mBoundService = null;
	    }
	};

    // keep the list of all file groups in transfers
	protected Vector fileGroups = new Vector();
    /**
     * Group being filled between beginGroup() and endGroup(); it joins fileGroups only when
     * endGroup() finds files in it.
     */
    protected FileGroup currentFileGroup = null;

	
	public void setNotificationManager(NotificationManager nm)
	{
		notifManager = nm;
	}
	
	public void setContext(Context c)
	{
		context = c;
		// Binds through the application context; the handler is built on the first call only, and
		// since it takes no Looper it runs handleMessage on the thread that called setContext,
		// which must have one.
		c.getApplicationContext().bindService(new Intent(c, FTMService.class), mConnection, Context.BIND_AUTO_CREATE);
		if (handler == null)
		{
			handler = new Handler() {
			     @Override
			     public void handleMessage(Message msg) {
			    	 Log.d(LOG_TAG, "handleMessage called what= " + msg.what + " arg=" + msg.arg1 + " Thread=" + Thread.currentThread().getName());
			    	 Intent notificationIntent = new Intent();
			    	 switch(msg.what)
			    	 {
			    	 case MSG_NOTIF_START:
			     		// schedule() always sends arg1 as 1, so this only skips when no
			     		// NotificationManager was set; start and finish both use notification id
			     		// 1, so the finish one replaces the progress one.
			     		if(msg.arg1 >= 0 && notifManager != null) { 
			     			Notification notification = new Notification(R.drawable.logo, context.getString(R.string.upload_notify_progress), System.currentTimeMillis());
			     			notification.flags = Notification.FLAG_AUTO_CANCEL;
			     		    // Tapping the progress notification opens FilesTransferForm.
			     		    notificationIntent.setClassName(context, FilesTransferForm.class.getName());
			     			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			     			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			     		    notification.setLatestEventInfo(context, context.getString(R.string.app_name), context.getString(R.string.upload_notify_progress), pendingIntent);
			     		   notifManager.notify(1, notification);
			     		}
		    	    	 
		    	    	 break;
			    	 case MSG_NOTIF_STOP:
			     		if(msg.arg1 >= 0 && notifManager != null) { 
			     			Notification notification = new Notification(R.drawable.logo, context.getString(R.string.upload_notify_finish), System.currentTimeMillis());
			     			notification.flags = Notification.FLAG_AUTO_CANCEL;
			     		    // Tapping the finish notification opens FilesMenu.
			     		    notificationIntent.setClassName(context, FilesMenu.class.getName());
			     			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			     			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			     		    notification.setLatestEventInfo(context, context.getString(R.string.app_name), context.getString(R.string.upload_notify_finish), pendingIntent);
			     		   notifManager.notify(1, notification);
			     		    
			     		}
			    		 break;
			    	 }
			     
			     }
			 };
		}
		
		
	}
	
	public void addListener(FileTransferListener listener)
	{
		// Null and already registered listeners are ignored, so each listener is called once per
		// event.
		if(listener != null)
		{
			synchronized(listeners)
			{
				if (!listeners.contains(listener))
					listeners.addElement(listener);	
			}
		}
	}
	
	public void removeListener(FileTransferListener listener)
	{
		synchronized(listeners)
		{
			listeners.removeElement(listener);
		}
	}
	
	protected void fileTransferStateChanged(byte newState)
	{
		synchronized(listeners)
		{
			int size = listeners.size();
			for(int i=0; i<size; i++)
			{
			    try
			    {
    				// Each listener runs in its own try so one that throws does not stop the rest;
    				// callbacks run while the listener lock is held.
    				FileTransferListener listener = (FileTransferListener)listeners.elementAt(i); 
    				listener.fileTransferStateChanged(newState);
			    }
			    catch(Throwable t) 
			    {
			        // listener failures are ignored
			    }			    
			}
		}
	}
	
	protected void fileTransferStateChanged(FileTransfer ft, byte newState)
	{
		synchronized(listeners)
		{
			int size = listeners.size();
			for(int i=0; i<size; i++)
			{
			    try
			    {
				FileTransferListener listener = (FileTransferListener)listeners.elementAt(i); 
				listener.fileTransferStateChanged(ft, newState);
			    }
			    catch(Throwable t) 
			    {
			        // listener failures are ignored
			    }			    
			}
		}
		// Transfer states are part of the saved data, so a change marks the queue for the next
		// save().
		dirtyFlag = true;
	}
	
	protected void fileGroupTransferComplete(FileGroup fileGroup)
	{
		synchronized(listeners)
		{
			int size = listeners.size();
			for(int i=0; i<size; i++)
			{
			    try
			    {
				FileTransferListener listener = (FileTransferListener)listeners.elementAt(i); 
				// Called from removeFromQueue once the last transfer of a group has left the
				// queue.
				listener.fileGroupTransferComplete(fileGroup);
			    }
			    catch(Throwable t) 
			    {
			        // listener failures are ignored
			    }			    
			}
	    }
	}
	
	
	public byte upload(String localName, String serverName, Drawable thumbnail, int snId)
	{
		synchronized(transfers)
		{
		    // The duplicate check is per group: uploading a.jpg twice with no group open returns
		    // ALREADY_IN_QUEUE the second time, but a.jpg may also be queued once inside a group.
		    if(findFile(localName, currentFileGroup) != null) return ALREADY_IN_QUEUE;
	        FileTransfer ft = new FileTransferUpload(localName, serverName, currentFileGroup, thumbnail, snId);
		    if(!ft.isValid()) 
		    {
		        if(ft.getState() != FileTransfer.FAILED) return FILE_NOT_FOUND;
		        lastErrorType = ft.getFailureReason();
		        return TRANSFER_FAILED;
		    }
		    transfers.addElement(ft);
		    dirtyFlag = true;
		    // filesCount lets endGroup() tell an empty group from one that must be registered and
		    // scheduled.
		    if(currentFileGroup != null) currentFileGroup.filesCount++;
		}
		// Scheduled outside the queue's lock: schedule() tells the listeners, which read the queue.
		if(currentFileGroup == null) schedule();
		
		return OK;
	}
	
	public boolean beginGroup(long refId, String groupName, Vector groupData)
	{
		boolean ret = false;
		
		// Returns false when a group is already open, when refId is 0, or when a closed group with
		// that refId is still in fileGroups.
		if(currentFileGroup == null)
		{
	        if(refId == 0) return ret;
			if(findGroup(refId) == null) 
			{
				currentFileGroup = new FileGroup(refId, groupName, groupData);
				ret = true;
			}
		}
		
		return ret;
	}
	
	// returns true if files are pending upload within current group or immediately uploaded 
	// returns false if no files were added to the current group
	public boolean endGroup()
	{
		boolean ret = false;
		// Must follow a successful beginGroup(), since the open group is read directly. An empty
		// group is dropped unregistered; otherwise it is registered for findGroup and
		// removeFromQueue and scheduled, because its files were held back while it was open.
		if(currentFileGroup.filesCount == 0)
		{
			currentFileGroup = null;
		}
		else
		{
			ret = true;
    		fileGroups.addElement(currentFileGroup);
    		currentFileGroup = null;
		    dirtyFlag = true;
		    schedule();
		}
		return ret;
	}
	
	protected FileTransfer findFile(String fileName, FileGroup fileGroup)
	{
		synchronized(transfers)
		{
			int size = transfers.size();
			for(int i=0; i<size; i++)
			{
				FileTransfer ft = (FileTransfer)transfers.elementAt(i);
				// A null fileName matches any file of the group; groups are compared by reference,
				// so a null group matches only ungrouped transfers.
				if((fileName == null || fileName.equals(ft.localName)) && ft.fileGroup == fileGroup) return ft;
			}
		}
		return null;
	}
	
	protected FileGroup findGroup(long refId)
	{
	  synchronized(fileGroups)
	  {
	    int size = fileGroups.size();
	    for(int i=0; i<size; i++)
	    {
	      FileGroup fg = (FileGroup)fileGroups.elementAt(i);
	      // Searches only closed groups, because the open group joins fileGroups in endGroup().
	      if(fg.refId == refId) return fg;
	    }
	  }
	  return null;
	}
	
	protected int filesInGroup(FileGroup fileGroup)
	{
		int ret = 0;
		
		// Counts queued transfers of the given group by reference; a null group gives 0.
		if(fileGroup != null)
		{
			synchronized(transfers)
			{
				int size = transfers.size();
				for(int i=0; i<size; i++)
				{
					FileTransfer ft = (FileTransfer)transfers.elementAt(i);
					if(ft.fileGroup == fileGroup) ret++;
				}
			}
		}
		
		return ret;
	}
	
	
	public Vector getFileTransfers()
	{
		// Returns a new Vector so callers can iterate without holding the queue lock; the transfer
		// objects themselves are shared.
		Vector ft = new Vector();
		synchronized(transfers)
		{
			int size = transfers.size();
			for(int i=0; i<size; i++)
			{
				FileTransfer t = (FileTransfer)transfers.elementAt(i);
				if(t.status != FileTransfer.CANCELLED) ft.addElement(t);
			}
		}
		
		return ft;
	}
	
	/**
     * @return	count of transfers with status != done	
	 */
	public int getTransfersCount()
	{
		// Counts every transfer whose status is not CANCELLED, the same filter as
		// getFileTransfers().
		int num = 0;
		
		synchronized(transfers)
		{
			int size = transfers.size();
			for(int i=0; i<size; i++)
			{
				FileTransfer ft = (FileTransfer)transfers.elementAt(i);
				if(ft.status != FileTransfer.CANCELLED) num++;			
			}
		}
		
		return num;
	}

	/**
     * @return	count of transfers with status other than done or paused  
	 */
	public int getActiveTransfersCount()
	{
		int num = 0;
		
		synchronized(transfers)
		{
			int size = transfers.size();
			for(int i=0; i<size; i++)
			{
				FileTransfer ft = (FileTransfer)transfers.elementAt(i);
				// FAILED transfers are still counted here; only CANCELLED and SUSPENDED ones are
				// left out.
				if(ft.status != FileTransfer.CANCELLED && ft.status != FileTransfer.SUSPENDED) num++;			
			}
		}
		
		return num;
	}
	
	
	public boolean isPendingTransfers()
	{
		synchronized(transfers)
		{
			int size = transfers.size();
			for(int i=0; i<size; i++)
			{
				FileTransfer ft = (FileTransfer)transfers.elementAt(i);
				// True as soon as one transfer is PENDING or IN_TRANSFER.
				if(ft.status == FileTransfer.PENDING || ft.status == FileTransfer.IN_TRANSFER) return true;
			}
		}
		return false;
	}
	

	public boolean isSuspendedTransfers()
	{
		synchronized(transfers)
		{
			int size = transfers.size();
			for(int i=0; i<size; i++)
			{
				FileTransfer ft = (FileTransfer)transfers.elementAt(i);
				if(ft.status == FileTransfer.SUSPENDED) return true;
			}
		}
		return false;
	}	
	
	
	// returns the first transfer that is neither paused nor failed and does not belong
	// to the group currently being built
	private FileTransfer getNextToProcess()
	{
		synchronized(transfers)
		{
			// Scans in queue order, so transfers run in the order upload() added them, except that
			// held-back files of the open group are passed over by later ungrouped ones.
			int size = transfers.size();
			for(int i=0; i<size; i++)
			{
				FileTransfer ft = (FileTransfer)transfers.elementAt(i);
				if( ft.status != FileTransfer.SUSPENDED &&
					ft.status != FileTransfer.FAILED && 
		                	(currentFileGroup == null || ft.fileGroup != currentFileGroup)) 
				{
				    return ft;
				}
			}
		}
		return null;
	}
	
	protected boolean isInQueue(FileTransfer ft)
	{
		synchronized(transfers)
		{
			return transfers.contains(ft);
		}
	}	
	
	protected void removeFromQueue(FileTransfer ft)
	{
	  FileGroup fileGroup = ft.fileGroup;
	  synchronized(transfers)
	  {
	    transfers.removeElement(ft);
	  }
	  // With the last file of a group gone, listeners are told and the group is unregistered: a
	  // group of two files finishes only when the second one is removed.
	  if(fileGroup != null && findFile(null, fileGroup) == null)
	  {
	    fileGroupTransferComplete(fileGroup);
	    fileGroups.removeElement(fileGroup);
	  }
	  dirtyFlag = true;
	}

	// schedules the next file transfer
	protected void schedule() 
	{
		// The check and the pick are one step under the queue's lock, so two threads cannot start
		// the same transfer.
		synchronized(transfers)
		{
			// Returns while a transfer runs or the state is SUSPENDED or IN_TRANSFER, so callers
			// that end a transfer set NO_TRANSFER first.
			if (activeTransfer != null || generalState != NO_TRANSFER) 
				return;
			
		    // The error fields are cleared so they only describe problems of the next run.
		    lastErrorType = 0;
			lastServerError = 0;
			
			synchronized(activeTransferLock)
			{
			    activeTransfer = getNextToProcess();
			}
		}
		
		// The state becomes IN_TRANSFER before start(), so the transfer's end callback, which
		// tests for IN_TRANSFER, schedules the next one.
		if (activeTransfer != null)
		{
				setState(IN_TRANSFER);
				Log.d("FTM", Thread.currentThread().getName());
		    activeTransfer.start();
		
		    if(!inTransfer)
		    {
		    	inTransfer = true;
		    }
		    //setting notification
		    Log.d(LOG_TAG, "Setting notification from Thread "+ Thread.currentThread().getName());
		    if(handler != null)
		    {
		    	handler.sendMessage(Message.obtain(handler, MSG_NOTIF_START, 1, 0, null));
		    }
		    else
		    {
		    	Log.d(LOG_TAG, "handler is null cannot cancel");
		    }
		} 
		else 
		{
			
		    // With nothing runnable the state falls back to NO_TRANSFER and the finish
		    // notification is posted.
		    if(inTransfer) {
		    	inTransfer = false;
		    } 			
		    setState(NO_TRANSFER);
		    //finishing notification
		    Log.d(LOG_TAG, "Canceling notification from Thread "+ Thread.currentThread().getName());
		    if(handler != null)
		    {
		    	handler.sendMessage(Message.obtain(handler, MSG_NOTIF_STOP, 1, 0, null));
		    }
		    else
		    {
		    	Log.d(LOG_TAG, "handler is null cannot cancel");
		    }
			
		}
	}

	/**
	 * The transfer stays queued; when the manager was suspended meanwhile the state is not
	 * IN_TRANSFER, so nothing new starts until resume().
	 */
	protected void transferStopped(FileTransfer ft)
	{
		synchronized(activeTransferLock)
		{
			if (activeTransfer == ft) activeTransfer = null;
	    }
	    ft.stop();
		if (generalState == IN_TRANSFER) {
			setState(NO_TRANSFER);
			schedule();
		}
	}
	
	/**
	 * The finished transfer is removed and saved at once, so load() does not restore it; the next
	 * one is scheduled only while the state is still IN_TRANSFER.
	 */
	protected void transferCompleted(FileTransfer ft)
	{
		synchronized(activeTransferLock)
		{
			if (activeTransfer == ft) activeTransfer = null;
		}
	    ft.stop();
	    removeFromQueue(ft);
		save();
		if (generalState == IN_TRANSFER) {
			setState(NO_TRANSFER);
			schedule();
		}
	}	
	
	protected void transferFailed(FileTransfer ft, int err)
	{
		synchronized(activeTransferLock)
		{
			if (activeTransfer == ft) activeTransfer = null;
		}		
	    
		ft.stop();
	    
		lastErrorType = err;
		
		if (err == FileTransfer.ERR_SRV)
			lastServerError = ft.getServerErrorCode();
			
		// A retry restarts the same transfer as active without scheduling and leaves the state as
		// it is.
		if(ft.retryAllowed())
	    {
	    	lastErrorType = 0;
	    	lastServerError = 0;
			// The retried transfer is the active one again, so schedule() does not start it twice.
			synchronized(activeTransferLock)
			{
				activeTransfer = ft;
			}
			ft.start();
	    } 
	    else if(lastErrorType == FileTransfer.ERR_SRV_UNAVAILABLE)
	    {
		    // With the server unavailable the transfer is put back to PENDING and the whole
		    // manager suspended, so resume() picks it up again.
		    ft.setState(FileTransfer.PENDING);
	    	fileTransferStateChanged((byte)3);
	    	setState(SUSPENDED);
	    }
		else 
	    {
			// Any other failure is reported for this transfer and the next one is scheduled.
			fileTransferStateChanged(ft, FileTransfer.FAILED);
			setState(NO_TRANSFER);
			schedule();
	    }		
	}
	
	protected boolean isSuspended()
	{
		return (generalState == SUSPENDED);
	}
	
	public byte getState()
	{
		return generalState;
	}
	
	private void setState(byte state)
	{
		// Listeners are told only on a real change, so setting the same state twice is silent.
		if(generalState != state)
		{
			generalState = state;
			fileTransferStateChanged(generalState);
		}
	}
	
	public void suspend()
	{
	    synchronized(generalStateLock)
	    {
	      // Only the state changes; a running transfer is not stopped, but its end callback then
	      // finds no IN_TRANSFER and schedules nothing.
	      if(generalState != SUSPENDED) 
	      {
		  setState(SUSPENDED);
	      }
	    }
	}
	
	/**
	 * The state is set to NO_TRANSFER before schedule(), which would otherwise return without
	 * starting anything. A transfer still running keeps IN_TRANSFER, so its end schedules the next.
	 */
	public void resume()
	{
		synchronized(generalStateLock)
		{
			if(generalState == SUSPENDED)
			{
				setState(activeTransfer != null ? IN_TRANSFER : NO_TRANSFER);
				schedule();
			}
		}
	}
	
	public int getLastErrorType()
	{
		return lastErrorType;
	}
	
	public int getLastServerError()
	{
		return lastServerError;
	}	
	
	protected boolean isDirty()
	{
		return dirtyFlag;
	}
	
	protected void setDirty()
	{
		dirtyFlag = true;
	}
	
	protected void clearDirty()
	{
		dirtyFlag = false;
	}
	
	// this method checks if the rms listed under the name rmsName exist
	protected static boolean rmsExist(String rmsName)
	{
		String recordStores[] = RecordStore.listRecordStores();
		// A null list from listRecordStores is treated as no stores.
		if(recordStores != null)
		{
			int len = recordStores.length;
			for(int i=0; i<len; i++)
			{
				if(recordStores[i].equals(rmsName)) return true;
			}
		}		
		return false;
	}

	protected static FileTransferManager load()
	{
		if(_fileTransferManager != null) return _fileTransferManager;
		
		// A read failure deletes the store, so the same bad record is not read again on the next
		// start.
		if(rmsExist(rmsName))
		{
			RmsStorage storage = new RmsStorage();
			try
			{
				_fileTransferManager = (FileTransferManager)storage.read(rmsName);
				// Deserialized transfers get this manager back so their callbacks reach it.
				_fileTransferManager.initializeFileTransfers();
			}
			catch (Throwable e)
			{
				try
				{
					RecordStore.deleteRecordStore(rmsName);
				}
				catch(RecordStoreNotFoundException e2){} catch (RecordStoreException e2) {}
			}
		}
		
		// With no store or nothing read, a new empty manager is used; its state starts as
		// SUSPENDED.
		if(_fileTransferManager == null) _fileTransferManager = new FileTransferManager(); 
		
		return _fileTransferManager;
	}
	
	public void save()
	{
		if(dirtyFlag)
		{
			RmsStorage storage = new RmsStorage();
			try
			{
				// An IOException leaves dirtyFlag set, so the next save() tries again.
				storage.save(this, rmsName);
				clearDirty();
			}
			catch (IOException e) {}
		}
	}

	public void accountStatusChanged(String reason, boolean suspended)
	{
		// The manager is suspended before listeners hear of the change, so they already see
		// SUSPENDED.
		if(suspended) suspend();
		synchronized(listeners)
		{
			int size = listeners.size();
			for(int i=0; i<size; i++)
			{
			    try
			    {
				FileTransferListener listener = (FileTransferListener)listeners.elementAt(i); 
				listener.accountStatusChanged(reason, suspended);
			    }
			    catch(Throwable t) 
			    {
			        // listener failures are ignored
			    }
			}
		}
	}
	
	public void operationBlocked(String  message, String redirectURL)
	{
		// Here listeners are told first and the manager is suspended afterwards.
		synchronized(listeners)
		{
			int size = listeners.size();
			for(int i=0; i<size; i++)
			{
			    try
			    {
				FileTransferListener listener = (FileTransferListener)listeners.elementAt(i); 
				listener.operationBlocked(message, redirectURL);
			    }
			    catch(Throwable t) 
			    {
			        // listener failures are ignored
			    }
			}
		}
		suspend();	
	}
	
	//read the object from the input stream
	public void read(DataInputStream in) throws IOException
	{
	    // Fields are read in the order write() puts them: version, groups, then transfers.
	    int version = in.readInt();
	    if(version == RMS_VERSION) fileGroups = (Vector)Serializer.deserialize(in);
	    transfers = (Vector)Serializer.deserialize(in);
	}
	
	//write the object to the output stream
	public void write(DataOutputStream out) throws IOException
	{
	    out.writeInt(RMS_VERSION);
	    Serializer.serialize(fileGroups, out);
	    Serializer.serialize(transfers, out);
	}
	private void initializeFileTransfers()
	{
		 // Walks the restored queue and sets this manager on each transfer.
		 Enumeration currentTransfers = transfers.elements();
		 while (currentTransfers.hasMoreElements()){
			 ((FileTransfer)currentTransfers.nextElement()).setFileTransferManager(this);
		 }
	}

	/**
	 * Set by setNotificationManager(); while null the handler posts no notifications.
	 */
	private NotificationManager notifManager = null;
	private Context context = null;
	
}
