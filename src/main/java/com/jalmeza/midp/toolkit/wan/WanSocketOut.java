package com.jalmeza.midp.toolkit.wan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prerequisites for any instance:
 * - prepareRequest()
 * - writeRequest()
 * - responseReceived() + responseProcessed()
 * - writeAttachment()
 * - accountStatusChanged()
 * - requestFailed()
 * - attachmentReceived()
 * 
 * For specific instance:
 * - requestFailed()
 * - sessionOpened() + sessionFailed()
 */
public class WanSocketOut implements WanMessage, WanTimer {
	
	/**
	 * Request without session (to get a unique requestId)
	 */
	private static final int NOSESSION = -1;
	/**
	 * Connection request (first request of a session)
	 */
	private static final int CONNECTION = 0;
	
	// Timer value (3 minutes)
	private static final long TIMER = 180000; // 3 minutes
	
	// Service data
	protected String serviceName;
	protected int destId;
	private String serviceUrl = null;

	/**
	 * SessionId. NOSESSION if no session.
	 */
	protected int sessionId = NOSESSION;
	/**
	 * requestID is set when message is sent. Waiting for a response from server.
	 * After the response has been received, requestId is reset to 0.
	 */
	private int requestId = 0;
	/**
	 * Actual WanMessage instance
	 */
	private WanMessage message = null;
	/**
	 * Time out timer
	 */
	private WanTimerTask timerTask = null;
	
	/**
	 * True if attachment
	 */
	private boolean hasAttachment;
	
	/**
	 * Construct new Wan Socket out instance.
	 * @param aServiceName Service name
	 * @param aDestId optional destination (User) (passed to server in the WAN header). Value is ignored by server for session 
	 *                opening.
	 */
	protected WanSocketOut(String aServiceName, int aDestId) {
		serviceName = aServiceName;
		destId = aDestId;
	}
	
	/**
	 * Open session by sending a sessionOpening request to server. Session can be closed either by the client
	 * by calling closeSession() or by the server in case of issue detected on the host server side.
	 * @param wm WanMessage to handle server responses.
	 */
	protected void openSession(WanMessage wm) {
		sessionId = CONNECTION;
		send(wm);
	}
	
	/**
	 * Nothing to do
	 */
	public void sessionOpened() {}
	
	/**
	 * Session is opened
	 * @param sid Session Id
	 * @param svcUrl Service URL
	 */
	protected void sessionOpened(int sid, String svcUrl) {
		cancelTimer();
		if (needNotification()) {
			sessionId = sid;
			serviceUrl = svcUrl;
			message.sessionOpened();
		}
	}
	
	/**
	 * Nothing to do
	 */
	public void sessionFailed(Throwable reason) {}
	
	/**
	 * Close session.
	 */
	public void closeSession() {
		if (isInSessionMode()) {
			PleexData.releaseWanSocketOut(this);
		}
	}
	
	/**
	 * Is in session mode
	 * @return
	 */
	protected boolean isInSessionMode() {
		return sessionId != NOSESSION;
	}
	
	/**
	 * Is in connection mode
	 * @return
	 */
	protected boolean isSessionConnection() {
		return sessionId == CONNECTION;
	}
	
	/**
	 * Sending message. Common function for session and connectionless connections.
	 * The instance is still alive as long as:
	 * - the timer is not expired
	 * - the connection is not interrrupted.
	 * @param wm WanMessage instance to handle server request/response. 
	 */
	public void send(WanMessage wm) {
		// Register message
		requestId = 0;
		message = wm;
		// Send message through the carrier
		PleexData.getPleexData().getCarrier().send(this);
	}
	
	/**
	 * Prepare request
	 */
	public void prepareRequest() throws IOException {
		message.prepareRequest();
	}
	
	/**
	 * Write request content and start the time out if there is no attachment.
	 * @throws IOException
	 */
	public void writeRequest(OutputStream os) throws IOException {
		message.writeRequest(os);
		
		// Check if attachment
		hasAttachment = message.hasAttachment();
		if (!hasAttachment) {
			// Start time out if no attachment (Attachments can be very long to send).
			timerTask = new WanTimerTask(this);
			PleexData.getPleexData().getTimer().schedule(timerTask, TIMER);
		}
	}
	
	/**
	 * Response received
	 * @param is Input stream
	 * @throws IOException
	 */
	public void responseReceived(InputStream is) throws IOException {
		message.responseReceived(is);
	}
	
	public void responseProcessed() {
		message.responseProcessed();
	}
	
	/**
	 * Raise requestFailed to the instance handler.
	 */
	public void requestFailed(Throwable reason) {
		cancelTimer();
		if (needNotification()) {
			if (isSessionConnection()) {
				// Connection failed
				message.sessionFailed(reason);
			} else {
				// Request failed:
				// - In case of messaging, message is not processed
				// - In case of session, server is down, restart the service
				message.requestFailed(reason);
			}
		}
		if (!isInSessionMode()) PleexData.releaseWanSocketOut(this);
	}
	
	/**
	 * Has attachment. If yes, the message is not closed and WanSocketOut is not notified.
	 * The WanSocketOut instance is activated after the attachment has been received completely.
	 */
	public boolean hasAttachment() {
		return hasAttachment;
	}
	
	/**
	 * Write attachment
	 */
	public void writeAttachment(OutputStream os) throws IOException {
		message.writeAttachment(os);
		// Start time out for post transfer.
		timerTask = new WanTimerTask(this);
		PleexData.getPleexData().getTimer().schedule(timerTask, TIMER);
	}
	
	/**
	 * Raise attachmentReceived to the instance handler.
	 */
	public void attachmentReceived(InputStream is) throws IOException {
		message.attachmentReceived(is);
	}
	
	/**
	 * Notify account status has changed
	 */
	public void accountStatusChanged(String userMessage, boolean locked) {
		message.accountStatusChanged(userMessage, locked);
	}
	
	/**
	 * Sets requestId
	 * @param aRequestId Request Id
	 */
	protected synchronized void setRequestId(int aRequestId) {
		requestId = aRequestId;
	}
	
	/**
	 * Gets requestID
	 * @return
	 */
	protected synchronized int getRequestId() {
		return requestId;
	}
	
	/**
	 * Gets service url
	 * @return
	 */
	protected String getServiceUrl() {
		return serviceUrl;
	}
	
	/**
	 * Notification is required if instance is in not in the timer queue anymore.
	 * @return boolean True if notification is required, else false
	 */
	protected synchronized boolean needNotification() {
		if (requestId != 0) {
			requestId = 0;
			return true;
		}
		else return false;
	}
	
	/**
	 * Callbak function called by time out timer. The instance is notified to the WanMessage handler.
	 */
	public void timerExpired() {
		if (needNotification()) {
			// Timeout is notified as a request error
			Exception reason = new Exception("wan: Timer expired");
			if (isSessionConnection()) {
				// Timeout while waiting for session opening
				message.sessionFailed(reason);
			} else {
				// Timeout while waiting for a request response
				message.requestFailed(reason);
			}
		}
		// Release WanSocket if no session
		if (!isInSessionMode()) PleexData.releaseWanSocketOut(this);
	}
	
	/**
	 * Cancel timer
	 */
	protected void cancelTimer() {
		if (timerTask != null) {
			timerTask.cancelTimer();
			timerTask = null;
		}
	}
}
