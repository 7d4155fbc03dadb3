/*
 * Abstract base for one upload or download that is tracked by the shared FileTransferManager.
 * Subclasses supply the direction, the validity check, start/stop and the retry policy. resume,
 * suspend and cancel only act while the manager has this transfer queued, returning 0 on success
 * and 1 otherwise. setState reports every change back to the manager. responseReceived turns the
 * server's XML reply into responseCode and reports blocked operations, and read/write persist a
 * versioned record.
 */
package com.jalmeza.midp.toolkit.wan;

import android.graphics.drawable.Drawable;

import com.jalmeza.midp.toolkit.utils.EncodingUtils;

import de.belrovo.polish.android.io.file.FileConnection;
import de.belrovo.polish.io.Externalizable;
import de.belrovo.polish.xml.XmlPullParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class FileTransfer implements Externalizable, WanMessage {
	/**
	 * read accepts versions 0 to 2: the group reference is present from 1 and the social network
	 * id from 2.
	 */
	private static final int RMS_VERSION = 2;

	public static final int ERR_NONE = 0;
	public static final int ERR_PERM = -1;
	public static final int ERR_SRV = -2;
	public static final int ERR_LOCAL = -3;
	public static final int ERR_SRV_UNAVAILABLE = -4;
	public static final int ERR_QUOTA = -5;
	public static final int ERR_OPERATION_BLOCKED = 5;
	public static final int ERR_OPERATION_REJECTED_MIN_CODE = 100;
	public static final int ERR_SOCKET = -10;
	
	protected static final int RESP_OK = 0;
	protected static final int RESP_ERROR = 1;
	protected static final int RESP_QUOTA= 2;
	protected static final int RESP_UNSET = -1;
	
	public static final byte UPLOAD = 0;
	public static final byte DOWNLOAD = 1;
	
	/**
	 * Several status values share numbers: OK equals PENDING (0), and SUSPENDED equals NOT_FOUND
	 * (1).
	 */
	public static final byte PENDING = 0;
	final public static byte OK = 0;
	final public static byte NOT_FOUND = 1;
	final public static byte IN_TRANSFER = 2;
	final public static byte SUSPENDED = 1;
	final public static byte CANCELLED = 3;
	final public static byte COMPLETE = 4;
	final public static byte FAILED = 5;
	final public static byte PROGRESS = 10;
	final public static byte SESSION_OPENED = 6;
	
	protected XmlPullParser parser;
	protected static final String encoding = EncodingUtils.getEncoding();
	/**
	 * Fetched once at class load; setFileTransferManager replaces it only while it is still null.
	 */
	protected static FileTransferManager ftMgr =  PleexData.getFileTransferManager();
	
	
	protected String localName =  null;
	protected String fileName = null;
	protected String remoteName = null;
	protected Drawable image = null;
	protected boolean isSelected = false;
	protected long size = -1;
	protected long date = -1;
	protected FileGroup fileGroup = null;
	protected long fileGroupRefId = 0;
	protected byte status = PENDING;
	protected int failureReason = 0;
	/**
	 * -1 means no bytes have moved yet, which cancel uses to decide between dropping and
	 * rescheduling.
	 */
	protected long transferred = -1;
	protected FileConnection fconn = null;
	protected WanSocketOut wso = null;;
	protected int fileId = 0;
	protected int responseCode = -1;
	protected int socialNetworkID = -1;
	
	abstract byte getDirection();
	abstract boolean isValid();
	protected abstract void start();
	protected abstract void stop();
	
	protected abstract boolean retryAllowed();
	
	public byte resume() {
		byte result = 0;
		
		// Only SUSPENDED or FAILED transfers are re-queued; a queued transfer in any other state
		// still returns 0 without changing.
		if (ftMgr.isInQueue(this)){
			if (status == SUSPENDED || status == FAILED){
				setState(PENDING);
				ftMgr.schedule();
			}
		}
		else result = 1;
		return result;
	}
	public byte suspend() {
		byte result = 1;
		
		if (ftMgr.isInQueue(this)){
			setState(SUSPENDED);
			result = 0;
		}
		return result;
	}
	
	public byte cancel() {
		byte result = 0;
				
		if (ftMgr.isInQueue(this)){
			setState (CANCELLED);
			// A transfer that never started is removed from the queue; one that has moved bytes
			// stays queued and the manager reschedules instead.
			if (transferred == -1)
				ftMgr.removeFromQueue(this);
			else
				ftMgr.schedule();
		}
		else result = 1;
		return result;
	}
	public byte getState() {
		return status;
	}
	
	public int getServerErrorCode(){
		return responseCode;
	}
	public int getFailureReason(){
		return failureReason;
	}
	
	protected void setState(byte state) {
		// Once CANCELLED, the status no longer changes, and setting the current state again sends
		// no notice.
		if (status != state && status != CANCELLED){
			status = state;
			if (status != FAILED)
				ftMgr.fileTransferStateChanged(this, status);
			else
				ftMgr.transferFailed(this, failureReason);
		}
		// This runs on every call while the status is COMPLETE, even when nothing changed, so
		// calling setState(COMPLETE) twice notifies the manager twice.
		if (status == COMPLETE)
			ftMgr.transferCompleted(this);
	}

	
	public String getFilePath(){
		return localName;
	}
	public String getFileName(){
		return fileName;
	}
	
	public long getFileSize(){
		return size;
	}
	
	/* @return the transfer progress as a percentage
	 * ( transferred / size *100 ).
	 */
	public int getProgress(){
		// transferred of -1 or 0 gives 0. Otherwise, for example, 512 of 2048 gives
		// 1.0*512/2048*100 = 25; the 1.0 avoids integer division truncating to 0.
		return  (transferred <= 0 ? 0 : 
			transferred == size ? 100 : (int) (1.0*transferred/size*100));
	}
	
	public Drawable getDrawable(){
		return image;
	}
	
	public boolean getSelected(){
		return isSelected;
	}
	
	public void setSelected(boolean select){
		isSelected = select;
	}
	
	public void responseReceived(InputStream is) throws IOException {
		parser = new XmlPullParser(new InputStreamReader(is,encoding));
		int event = 0;
		String tmpUrl = null;
		String serverMessage = null;
		
		// Reset so that a reply with neither OK nor a numeric NOK code leaves RESP_UNSET (-1).
		responseCode = RESP_UNSET;
		
		while (event != XmlPullParser.END_DOCUMENT){
			if (event == XmlPullParser.START_TAG){
				String tmpName = parser.getName();
				if (tmpName != null){
					if (tmpName.equals("OK")){
						responseCode = RESP_OK;
						// Returning here skips the blocked-operation report entirely.
						return;
					}
					else if (tmpName.equals("NOK")){
						String tmpError = parser.getAttributeValue("e");
						if (tmpError != null)
							try {
								// A NOK without an e attribute leaves responseCode unchanged; a
								// non-numeric e stops parsing at once.
								responseCode = Integer.parseInt(tmpError);
							} catch (NumberFormatException nfe){
								return;
							}
					} else if (tmpName.equals("E")){
						// E text is kept only when a preceding NOK set code 5 or a code of 100 or
						// more, e.g. e="120".
						if (responseCode == ERR_OPERATION_BLOCKED || 
								responseCode >= ERR_OPERATION_REJECTED_MIN_CODE){
							parser.next();
							serverMessage = parser.getText();
						}
					} else if (tmpName.equals("U")){
						// The U text becomes the redirect URL passed along with a blocked message.
						parser.next();
						tmpUrl = parser.getText();
					}
				} 
				
			} else if (event == XmlPullParser.TEXT){
				parser.getText();
			}
			event = parser.next();
		}
		// Reported only after the whole document is parsed, and only when an E message was
		// captured.
		if (serverMessage != null)
			ftMgr.operationBlocked(serverMessage, tmpUrl);
	}
	
	protected void setFileTransferManager(FileTransferManager ftm) {
		if (ftMgr == null)
			ftMgr = ftm;
		// The group is looked up again on every call whenever a reference was restored.
		if (fileGroupRefId != 0)
			fileGroup =  ftMgr.findGroup(fileGroupRefId);
	}


	@Override
	public void read(DataInputStream in) throws IOException {
		int version = in.readInt();
		localName = in.readUTF();
		fileName = in.readUTF();
		// remoteName exists only for downloads; this order must stay identical to write.
		if (getDirection() == DOWNLOAD)
			remoteName = in.readUTF();
		size = in.readLong();
		date = in.readLong();
		status = in.readByte();
		transferred = in.readLong();
		// Older records lack these fields, so the defaults remain.
		if (version >= 1)
			fileGroupRefId = in.readLong();
		if (version >= 2)
			socialNetworkID = in.readInt();
		// Failed transfers are retried after a restore.
		if (status == FAILED)
			status = PENDING;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		out.writeInt(RMS_VERSION);
		out.writeUTF(localName);
		out.writeUTF(fileName);
		if (getDirection() == DOWNLOAD)
			out.writeUTF(remoteName);
		out.writeLong(size);
		out.writeLong(date);
		out.writeByte(status);
		out.writeLong(transferred);
		// Writes the resolved group's refId, so a transfer whose group was never found writes 0
		// even if fileGroupRefId was set.
		out.writeLong((fileGroup == null ? 0 : fileGroup.refId));
		out.writeInt(socialNetworkID);
	}
	public int getFileId() {
		return fileId;
	}
	public int getSnId() {
		return socialNetworkID;
	}
	public void setSnId(int snId) {
		socialNetworkID = snId;
	}
	@Override
	public void accountStatusChanged(String redirectUrl, boolean statusOK) {
		ftMgr.accountStatusChanged(redirectUrl, statusOK);
	}
}
