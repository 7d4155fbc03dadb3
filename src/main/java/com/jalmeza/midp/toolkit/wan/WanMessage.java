package com.jalmeza.midp.toolkit.wan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface to implement to manage Wan Message responses. This implementation is called for sessions and simple messages.
 * Pleex WanSocket supports handle simple WanSocket connections as well as session connections. Session connections stays
 * open all the Dialog instance is activated. Session connections can be closed either by the client or by the Pleex server.
 * For instance, if a user tries to use a data service for which the session with Pleex Host has been closed, Pleex back-end
 * closes the session and notifies the client. For simple connections, a server error generally occurs and the error is notified
 * by the requestFailed method.
 */
public interface WanMessage {
	
	/**
	 * Session is open
	 */
	public void sessionOpened();
	
	/**
	 * A request has failed. This can occur only in case of server connection issue.
	 * For a session, the close is requested by the client while a "sessionFailed" is requested by the server.
	 * In case of a session, after a "requestFailed" message, a new session if required.
	 * @param reason Throwable
	 */
	public void requestFailed(Throwable reason);
	
	/**
	 * A session has failed. This can be done either by the client or bye the server. If requested by the server,
	 * client must handle it.
	 * @param reason Throwable
	 */
	public void sessionFailed(Throwable reason);
	
	/**
	 * Response is processed. Calling this method let the possibility to reuse object that contains prepared Wan Socket data.
	 */
	public void responseProcessed();
	
	/**
	 * Account status changed
	 * @param userMessage User message (null if no update, can be empty to clear previous value).
	 * @param locked account is locked if true, else false.
	 */
	public void accountStatusChanged(String userMessage, boolean locked);
	
	/**
	 * Prepares request:
	 * - Functional messages: To prepare message object
	 * - File transfer messages: To initialize attachment content from a File instance. Can be lazy.  
	 * @throws IOException
	 */
	public void prepareRequest() throws IOException;
	
	/**
	 * Write request content.
	 * @throws IOException
	 */
	public void writeRequest(OutputStream os) throws IOException;
	
	/**
	 * Call back function to handle server responses. Attachment is not handled.
	 * @param is Input stream.
	 */
	public void responseReceived(InputStream is) throws IOException;
	
	/**
	 * To know if message has an attachment. If true, the message is not closed and WanSocketIn is not notified.
	 * The WanSocketIn instance is activated after the attachment has been received completely.
	 * @return true if attachment, else false (message is notified and closed). 
	 */
	public boolean hasAttachment();
	
	/**
	 * To prepare attachment data when message was created.
	 * @param os
	 * @throws IOException
	 */
	public void writeAttachment(OutputStream os) throws IOException;
	
	/**
	 * Callback function to handle server attachment content.
	 * @param is Input stream
	 * @throws IOException
	 */
	public void attachmentReceived(InputStream is) throws IOException;
}
