/*
 * Cursor over the messages of one SMS box, as read by SMSExporter: moveToFirst and moveToNext
 * position it, the getters read the current row, and close releases it.
 */
package com.jalmeza.midp.pleexmedia.data;

public interface SMSValues {

	public abstract boolean moveToFirst();

	public abstract boolean moveToNext();

	public abstract String getAddress();

	public abstract long getMessageId();

	public abstract long getContactId();

	public abstract String getPersonName(long contactId, String address);

	public abstract long getTimestamp();

	public abstract long getThreadId();

	public abstract String getBody();
	
	public abstract String getSmsBoxe(int i);
	public abstract String[] getSmsBoxes();
	public abstract int getCount();
	public abstract void close();
}
