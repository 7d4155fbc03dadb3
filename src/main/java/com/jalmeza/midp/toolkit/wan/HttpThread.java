package com.jalmeza.midp.toolkit.wan;

import android.os.Looper;
import android.util.Log;

import com.jalmeza.midp.toolkit.crypto.SHA1OutputStream;

import de.belrovo.polish.android.io.Connector;
import de.belrovo.polish.android.io.HttpConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class HttpThread implements Runnable {

	// Log tag for system logging
	private static final String LOG_TAG = "com.jalmeza.midp.toolkit.wan.HttpThread";
	
	private static final String BOUNDARY = "BoUnDaRy";
	private static byte[] newLine = "\r\n".getBytes();
	private static final byte[] fieldHeader = "Content-Disposition: form-data; name=".getBytes();
	private static final byte[] BinaryEncoding = "\r\nContent-Transfer-Encoding: binary\r\n\r\n".getBytes();
	private static byte[] fieldBoundary;
	private static byte[] finalBoundary;
	static {
		StringBuffer aBuff = new StringBuffer("--"); aBuff.append(BOUNDARY).append("\r\n"); fieldBoundary = aBuff.toString().getBytes();
		aBuff = new StringBuffer("--"); aBuff.append(BOUNDARY).append("--\r\n"); finalBoundary = aBuff.toString().getBytes();
	}
	
	// ----- Message attributes -----
	private static final String attrPleexId = "plxid";
	private static final String attrRequestId = "reqid";
	private static final String attrTimeStamp = "ts";
	private static final String attrServiceName = "svc";
	private static final String attrDestId = "dstid";
	private static final String attrSessionId = "sid";
	private static final String attrLanguage = "lg";
	private static final String attrServiceUrl = "svcurl";
	private static final String attrAccountStatus = "as";
	private static final String attrLocked = "lck";
	private static final String attrUserMessage = "msg";
	private static final String attrRespCode = "rc";
	private static final String attrReasonPhrase = "rp";
	// -----------------------------
	
	protected HttpThread(WanSocketOut wso) {
		this.wso = wso;
	}
	
	/**
	 * Start thread
	 */
	protected void start() {
		Thread t = new Thread(this);
		t.start();
	}
	
	/**
	 * Close the connection. The threads can be stopped at any time.
	 * Not necessarily with an user request. The impacted pending
	 * wso will receive an error notification and end-up. 
	 */
	public void stop() {
		try {
			stop = true;
			if (hc != null) hc.close();
		} catch (IOException e) {}
	}
	
	/**
	 * Process HTTP Thread. This code is executed by a new thread.
	 */
	public void run() {
		try {
			Looper.prepare();
			// [REQUEST] send request to server.
			try {
				processRequest();
				// [RESPONSE] Connection required to receive responses from server.
				int rc = hc.getResponseCode();
				if (rc != HttpConnection.HTTP_OK) {
					// ALL ERRORS RETURNS
					wso.requestFailed(new HttpThreadException(rc));
					return;
				}
			} catch (Throwable t) {
				if (!stop) wso.requestFailed(t);
				return;
			}
			// RETURN 200: Process response
			try {
				processResponse();
			} catch (Throwable t) {
				if (!stop) wso.requestFailed(t);
			}
		}
		finally {
			try {
				if (hc != null) hc.close();
			} catch (IOException ignore) {}
			
			// This thread is terminated. Notify the carrier of this closing.
			PleexCarrier carrier = null;
			try {
				carrier = PleexData.getPleexData().getCarrier();
			} catch (Exception ignore) {}
			if (carrier != null) carrier.threadTerminated(this);
		}
	}
	
	/**
	 * Send an HTTP/POST to Pleex Data server
	 * @throws IOException
	 */
	protected void processRequest() throws IOException {
		Log.d(LOG_TAG, "processRequest");
		
		// Support message preparation
		wso.prepareRequest();
		
		// Open HTTP connection with Pleex Data server
		try {
			Log.d(LOG_TAG, "opening connection");
			hc = (HttpConnection)Connector.open(PleexData.getPlatformUrl(), Connector.READ_WRITE);
		} catch (IOException ioe) {
			Log.e(LOG_TAG, "Failed to connect to " + PleexData.getPlatformUrl(), ioe);
			throw new IOException();
		}
		// Set HTTP info: Http/Post request method. Content-Type: multipart/form-data; boundary=BoUnDaRy
		hc.setRequestMethod(HttpConnection.POST);
		hc.setRequestProperty("Cache-Control", "no-cache");
		hc.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		
		// Get output stream and write request
		OutputStream os = hc.openOutputStream();
		SHA1OutputStream sha1os = new SHA1OutputStream(os);
		// --- 'hdr' header ---
		os.write(fieldBoundary);
		os.write(fieldHeader);
		// -> field name 
		os.write("\"hdr\"".getBytes());
		os.write(BinaryEncoding);
		// Write Pleex Data header as binary attachment
		Header h = new Header();
		h.add( new HeaderAttribute(attrPleexId, PleexData.getPleexId()) );
		h.add( new HeaderAttribute(attrRequestId, wso.getRequestId()) );
		int ts = (int) (new Date().getTime() / 1000);
		h.add( new HeaderAttribute(attrTimeStamp, ts) );
		h.add( new HeaderAttribute(attrServiceName, wso.serviceName) );
		if (wso.destId != 0) {
			// destId is optional
			h.add( new HeaderAttribute(attrDestId, wso.destId) );
		}
		if (wso.isInSessionMode()) {
			// Session mode
			h.add( new HeaderAttribute(attrSessionId, wso.sessionId) );
		}
		// Add language
		h.add( new HeaderAttribute(attrLanguage, PleexData.getLanguage()) );
		if (PleexData.isSetAccountStatus()) {
			// Account status update required
			h.add( new HeaderAttribute(attrAccountStatus, PleexData.getAccountStatus()) );
		}
		h.write(sha1os);
		// -> end of header
		os.write(newLine);
		
		// --- 'msg' header ---
		if (!wso.isSessionConnection()) {
			// Service message required
			os.write(fieldBoundary);
			os.write(fieldHeader);
			os.write("\"msg\"".getBytes());
			os.write(BinaryEncoding);
			// Write Wan message header
			wso.writeRequest(sha1os);
			// -> end of header
			os.write(newLine);
			
			// --- 'att' header ---
			if (wso.hasAttachment()) {
				// Service attachment required
				os.write(fieldBoundary);
				os.write(fieldHeader);
				os.write("\"att\"".getBytes());
				os.write(BinaryEncoding);
				// Write Wan attachment header
				wso.writeAttachment(sha1os);
				// -> end of header
				os.write(newLine);
			}
		}
		sha1os.disablePipe();
		
		// --- 'sum' header ---
		sha1os.write(PleexData.getSecret());
		sha1os.close();
		os.write(fieldBoundary);
		os.write(fieldHeader);
		os.write("\"sum\"\r\n\r\n".getBytes());
		os.write(sha1os.getDigest());
		// -> end of header
		os.write(newLine);
		
		// Final part
		os.write(finalBoundary);
		os.close();
		
		Log.d(LOG_TAG, "Data sent ");
	}
	
	/**
	 * Process response from server
	 * @throws IOException
	 */
	protected void processResponse() throws IOException {
		Log.d(LOG_TAG, "processResponse");
		Header h;
		InputStream is = hc.openInputStream();
		h = new Header();
		h.read(is);
		
		int rc = 0;
		try {
			rc = h.getInt(attrRespCode);
			h.getString(attrReasonPhrase);
		} catch (HeaderAttributeNotFoundException e) {
			// Should never happen
		}
		
		// If this code is equal to 500, the server is not available.

		Log.d(LOG_TAG, "processResponse rc=" + rc);
		
		boolean notifyAccountStatus = false;
		byte accountStatus = 0;
		boolean locked = false;
		String userMessage = null;
		try {
			accountStatus = h.getByte(attrAccountStatus);
			// Update account status in PleexData
			notifyAccountStatus = PleexData.setAccountStatus(accountStatus);
		} catch (HeaderAttributeNotFoundException e) {
			// No account status change
		}
		try {
			h.getByte(attrLocked);
			// Locked account. User cannot use the user service (but can still receive info from other users).
			// The locked parameter is always considered as true if present.
			locked = true;
		} catch (HeaderAttributeNotFoundException e) {
			// Header not found. Not locked account.
		}
		try {
			userMessage = h.getString(attrUserMessage);
		} catch (HeaderAttributeNotFoundException e) {
			// No change
		}
		
		try {
			if (!locked && userMessage == null && notifyAccountStatus) {
				// Do not notify if nothing to report to user
				notifyAccountStatus = false;
			}
			int requestId = h.getInt(attrRequestId);
			wso = PleexData.getWanSocketOut(requestId);
			if (wso != null) {
				if (rc == 500) {
					// No communication with server.
					wso.requestFailed(new ServerNotAvailableException());
				} else {
					if (notifyAccountStatus) {
						wso.accountStatusChanged(userMessage, locked); // Lock status takes precedence over messages
						// Lock status has been processed.
						PleexData.setAccountStatus(accountStatus);
					}
					if (rc != 0) {
						
						wso.requestFailed(new IOException());
					} else {
						if (wso.isSessionConnection()) {
							int sid = 0;
							try {
								sid = h.getInt(attrSessionId);
							} catch (HeaderAttributeNotFoundException e) {
								// No session received
							}
							if (sid <= 0) {
								// Invalid session identifier
								wso.requestFailed(new IOException("Missing sid"));
							}
							String svcUrl = null;
							try {
								svcUrl = h.getString(attrServiceUrl);
							} catch (HeaderAttributeNotFoundException e) {
								// Default server data url is used
							}
							wso.sessionOpened(sid, svcUrl);
						} else {
							// Message processed
							wso.cancelTimer();
							if (wso.needNotification() ) {
								try {
									wso.responseReceived(is);
								} catch (IOException ioe) {
									throw ioe;
								} finally{
									// Notify the end of response processing
									wso.responseProcessed();
								}
							}
						}
					}
				}
			}
		} catch ( HeaderAttributeNotFoundException e ) {
			// Should not occur
		} finally {
			if (wso != null && !wso.isInSessionMode()) {
				PleexData.releaseWanSocketOut(wso);
			}
			if (is != null) is.close();
		}
	}
	
	// Members
	private boolean stop;
	private HttpConnection hc;
	private WanSocketOut wso;

}
