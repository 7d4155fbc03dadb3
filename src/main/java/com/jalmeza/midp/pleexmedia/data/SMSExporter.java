/*
 * Streams stored SMS messages as XML packets of at most 100 messages each, and resumes across
 * calls. A caller sets the wan message, calls dumpSMSMessages again while exportMore returns true,
 * then calls storeSMSIndex to persist the message id reached; close drops a cursor left open.
 * Between calls the object keeps the open box cursor, the box index, the running total and the
 * first-packet flag, so one instance serves one export run. The last stored id is read once from
 * RMS and passed to each box query and to the total count.
 */
package com.jalmeza.midp.pleexmedia.data;

import android.util.Log;

import com.jalmeza.midp.pleexmedia.communication.wanmessage.SMSBackupWanMessage;
import com.jalmeza.midp.toolkit.utils.EncodingUtils;

import de.belrovo.polish.io.RmsStorage;
import de.belrovo.polish.util.TextUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

public class SMSExporter {
	
	/**
	 * Per-call message cap; reaching it ends the packet and leaves the current box cursor open for
	 * the next call.
	 */
	private final static int MAX_SMS_NUMBER = 100; 
	private final static String encoding = EncodingUtils.getEncoding();
	/**
	 * RMS record name under which storeSMSIndex saves the id reached and getStoredSMSIndex reads
	 * it back.
	 */
	public final static String smsIndexRms = "smsIndex";
	
	private static final String LOG_TAG = "com.jalmeza.midp.pleexmedia.data.SMSExporter";
	
	/**
	 * Box cursor; it survives between calls only when a call stopped at the cap, otherwise it is
	 * closed and nulled at the end of each box.
	 */
	private SMSValues cursor = null;
	/**
	 * Id to persist; it is raised to the last id read at the end of each box or capped chunk and
	 * is never lowered.
	 */
	private long smsIdToStore = 0;
	/**
	 * Makes only the first packet of the run carry <START/>.
	 */
	private boolean firstPacket = true;	
	private boolean exportLimit = false;
	/**
	 * False while a capped box must be resumed from the existing cursor instead of a fresh query.
	 */
	private boolean openSMSList = true;
	private SMSBackupWanMessage wanMsg = null;
	/**
	 * -1 means not read yet; it stays -1 if the record is missing or unreadable, so a later call
	 * tries RMS again.
	 */
	private long storedSMSIndex = -1;
	private int smsBoxesIndex = 0;
	private final int smsBoxesLen = AndroidSMSValues.smsBoxesLen;
	/**
	 * Messages exported over all calls; it goes into the wan message and into the final nsms
	 * attribute.
	 */
	private int totalSms = 0;
	/**
	 * Boxes finished with at least one message; written as nf in the END element.
	 */
	private int cFolder = 0;
	private int totalSMSCount = 0;

	public SMSExporter(){
		// Reads and caches the stored id, which getTotalSMSCount receives to compute the value
		// later returned by getTotalSMSCount.
		totalSMSCount = AndroidSMSValues.getTotalSMSCount(getStoredSMSIndex());
	}

	/**
	 * Dump the list of SMS from the SMS DB. Limit< MAX_SMS_NUMBER. 
	 * @warning must check exportMore() to know if we have more SMS to send
	 */
	public int dumpSMSMessages(boolean unreadOnly,String phoneId,OutputStream os) throws IOException {
		// Builds one <SMSU> packet in which each non-empty box becomes an <SMSF> holding <SMS>
		// elements, and the last packet adds <END> with folder and message totals. Returns the
		// messages written by this call, 0 to 100.
		final byte[] SMSU_BEGIN 	= "<SMSU v=\"1\"".getBytes(encoding);
		final byte[] SMSU_END 		= "</SMSU>".getBytes(encoding);
		final byte[] SMSU_PID 		= " pid=\"".getBytes(encoding); 
		final byte[] START 			= "<START/>".getBytes(encoding);
		final byte[] END 			= "<END nf=\"".getBytes(encoding);
		final byte[] END_ATTR 		= "\" nsms=\"".getBytes(encoding);
		final byte[] END_CLOSE 		= "\"/>".getBytes(encoding);
		
		final byte[] SMS_LIST 		= "<SMSF t=\"".getBytes(encoding);
		final byte[] SMS_LIST_END 	= "</SMSF>".getBytes(encoding);
		
		final byte[] SMS_BEGIN 		= "<SMS id=\"".getBytes(encoding);
		final byte[] SMS_END 		= "</SMS>".getBytes(encoding);
		final byte[] SMS_ADDR 		= "\" pn=\"".getBytes(encoding);
		final byte[] SMS_DATE 		= "\" d=\"".getBytes(encoding);
		final byte[] SMS_NAME 		= "\" cn=\"".getBytes(encoding);
		final byte[] TAG_AND_ATTR_CLOSE	= "\">".getBytes(encoding);

		
		
		os.write(SMSU_BEGIN);
		os.write(SMSU_PID);
		os.write(phoneId.getBytes(encoding));
		os.write(TAG_AND_ATTR_CLOSE);
		if(firstPacket){
			os.write(START);
			firstPacket = false;
		}
		int smsCpt = 0;
		boolean hasMore = true;
		int boxIndex = 0;
		exportLimit = false;
		long messageId = 0;
		long threadId = 0;
		long timestamp = 0;
		String contactName=null;
		String address = null;
		// Starts at the box where the last call stopped; a resumed box gets a new <SMSF> wrapper
		// for its remaining messages.
		for(boxIndex = smsBoxesIndex;boxIndex<smsBoxesLen;boxIndex++){
			if(openSMSList){
				Log.d(LOG_TAG,"Opening smsBox :"+AndroidSMSValues.smsBoxes[boxIndex]);

				cursor = new AndroidSMSValues(boxIndex,getStoredSMSIndex());
				if(cursor!=null)
					cursor.moveToFirst();
			}
			if(cursor == null){
				continue;
			}
			final int count = cursor.getCount();
			if(count>0){
				os.write(SMS_LIST);
				os.write((cursor.getSmsBoxe(boxIndex)).getBytes());
				os.write(TAG_AND_ATTR_CLOSE);
				Log.d(LOG_TAG,"Got "+count+" results for smsBoxe["+boxIndex+"]="+cursor.getSmsBoxe(boxIndex));
			}
			else {
				// An empty box is closed and skipped, so it counts neither as a folder nor toward
				// the cap.
				cursor.close();
				continue;
			}
			
			while(hasMore){
				// The cap is checked before reading, so the cursor still sits on the unsent
				// message and the next call starts with it. Example: a box of 150 gives 100 now
				// and 50 in the next packet.
				if(smsCpt == MAX_SMS_NUMBER){
					exportLimit=true;
					openSMSList=false;
					break;
				}
				messageId 		= cursor.getMessageId();
				threadId 		= cursor.getThreadId();
				address			= cursor.getAddress();
				timestamp		= cursor.getTimestamp();
				Log.d(LOG_TAG,"_id="+messageId +" th_id="+threadId+ " address="+address + " timestamp=" + timestamp );
				// Divided by 1000 before being written as d, e.g. 1300000000123 becomes
				// 1300000000.
				timestamp		/= 1000;

				String body 	= cursor.getBody();
				// Rows with neither body nor address are skipped without counting toward the cap
				// or the totals.
				if (body == null && address == null)
				{
					Log.w(LOG_TAG, "_id="+messageId +" th_id="+threadId+" timestamp=" + timestamp +"has null body & address, ignoring");
					hasMore 	= cursor.moveToNext();
					continue;
				}
				
				Log.d(LOG_TAG,"body="+body);
				
				if (body != null)
				{
					// & is escaped first so the & of an added &lt; is not escaped again: "a<b&c"
					// becomes "a&lt;b&amp;c".
					body    = TextUtil.replace(body, "&", "&amp;");
					body    = TextUtil.replace(body, "<", "&lt;");
				}
				else
					body = "";
				
				long contactId = cursor.getContactId();
				contactName   = cursor.getPersonName(contactId,address);

				Log.d(LOG_TAG,"contactName after lookup="+contactName+ " contactId="+contactId);
				
				os.write(SMS_BEGIN);
				os.write(String.valueOf(messageId).getBytes());
				os.write(SMS_ADDR);
				// Address and name go into attribute values, so quotes are escaped as well; the
				// body is element text and needs only & and < escaped.
				if(address!=null)
				{
					address		= TextUtil.replace(address, "&", "&amp;");
					address		= TextUtil.replace(address, "<", "&lt;");
					address		= TextUtil.replace(address, "\"", "&quot;");
					address		= TextUtil.replace(address, "'", "&#39;");
					os.write(address.getBytes(encoding));
				}
				else
					os.write("".getBytes());
				os.write(SMS_DATE);
				os.write(String.valueOf(timestamp).getBytes());
				if(contactName!=null)
				{
					os.write(SMS_NAME);
					contactName		= TextUtil.replace(contactName, "&", "&amp;");
					contactName		= TextUtil.replace(contactName, "<", "&lt;");
					contactName		= TextUtil.replace(contactName, "\"", "&quot;");
					contactName		= TextUtil.replace(contactName, "'", "&#39;");
					os.write(contactName.getBytes(encoding));
				}
				os.write(TAG_AND_ATTR_CLOSE);
				Log.d(LOG_TAG,"ID" + messageId + " On : " + new Date(timestamp) + "From " + address + " :" + body);

				os.write(body.getBytes(encoding));
				os.write(SMS_END);
				smsCpt++;
				// Needs setWanMsg to have been called first, as each exported message updates its
				// count.
				wanMsg.setExportedSMSCount(++totalSms);
				hasMore = cursor.moveToNext();
			} 
			// Uses the id of the last row read in this box or chunk, including a skipped row.
			if(smsIdToStore<messageId) {
				smsIdToStore=messageId;
				Log.i(LOG_TAG,"smsIndex="+smsIdToStore +" messageId="+messageId);
			}
			if(!exportLimit){
				cursor.close();
				cursor = null;
				openSMSList = true;
				hasMore = true;
				os.write(SMS_LIST_END);
				cFolder++;
			} else {
				// Remembers the box so the next call resumes it with the cursor that is kept open.
				smsBoxesIndex = boxIndex;
				Log.d(LOG_TAG,"Limit 100 reached, should export more");
				os.write(SMS_LIST_END);
				break;
			}
		}
		Log.i(LOG_TAG,"END smsBoxes loop cp="+boxIndex);

		// END is written only once every box is done, so a capped packet closes with </SMSU>
		// alone.
		if(boxIndex == smsBoxesLen && !exportLimit) {
			os.write(END);
			os.write(Integer.toString(cFolder).getBytes());
			os.write(END_ATTR);
			os.write(Integer.toString(totalSms).getBytes(encoding));
			os.write(END_CLOSE);
		}
		
		os.write(SMSU_END);
		return smsCpt;
	}

	/** return the previously read index, otherwise read it from RMS */
	private long getStoredSMSIndex() {
		if(storedSMSIndex >=0 ) return storedSMSIndex;
		RmsStorage rms = new RmsStorage();
		if(ProfilesData.rmsExist(smsIndexRms)){
			try {
				// The record holds the Long saved by storeSMSIndex.
				storedSMSIndex = (Long)rms.read(smsIndexRms);
			} catch (IOException e) {
				Log.i(LOG_TAG,"Caught IOException while retrieving sms index index="+storedSMSIndex);
			}
		}
		Log.i(LOG_TAG,"getStoredIndex retrieved index="+storedSMSIndex);
		return storedSMSIndex; 
	}
	/** Store in RMS */
	public void storeSMSIndex(){
		if(totalSms == 0 ) return;//no sms imported, do not modify storedSMSIndex
		RmsStorage rms = new RmsStorage();
		try {
			// Saves the id reached by this run; a new instance reads it back through
			// getStoredSMSIndex.
			rms.save(new Long(smsIdToStore), smsIndexRms);
		} catch (IOException e) {
			Log.i(LOG_TAG,"Caught IOException while saving sms index index="+smsIdToStore);
		}
		Log.i(LOG_TAG,"storeSMSIndex stored in RMS index="+smsIdToStore);
	}
	/** Closes the cursor of a box left unfinished; a later dump opens that box again. */
	public void close() {
		if(cursor != null) {
			cursor.close();
			cursor = null;
		}
		openSMSList = true;
	}
	/** Get boolean indiquating if there is more SMS to export */
	public boolean exportMore() {
		// True after a call stopped at the cap; it is reset at the start of each dump.
		return exportLimit;
	}
	/** @return the wanMsg */
	public SMSBackupWanMessage getWanMsg() {
		return wanMsg;
	}
	/** @param wanMsg the wanMsg to set */
	public void setWanMsg(SMSBackupWanMessage wanMsg) {
		this.wanMsg = wanMsg;
	}
	/** @return the totalSms */
	public int getTotalSms() {
		return totalSms;
	}

	/** @return totalSMSCount*/
	public int getTotalSMSCount(){
		return totalSMSCount;
	}
}
