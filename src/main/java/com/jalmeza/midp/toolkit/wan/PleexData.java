package com.jalmeza.midp.toolkit.wan;

import java.util.Timer;
import java.util.Vector;

public class PleexData {

	// Static reference
	private static PleexData _pleexData;
	
	/**
	 * Default account status is unknown
	 */
	private static final byte accountStatusUndefined = (byte)0x81;
	private static final String language = "en";
	
	// -----------------
	// Pleex information
	private int pleexId;
	private byte[] secret;
	private String platformUrl;
	private String brand;
	private String model;
	private byte accountStatus = accountStatusUndefined;

	// -----------------
	// Pleex WAN Socket data
	// Pleex HTTP carrier
	private PleexCarrier carrier = new PleexCarrier();
	// Pleex sockets
	private final Vector sockets = new Vector();
	private final Timer timer = new Timer();
	
	// -----------------
	// Pleex file transfer manager
	private FileTransferManager fileTransferMgr;

	/**
	 * PleexData initialization
	 * @param pleexId
	 * @param secret
	 */
	private PleexData(int pleexId, String secret, String aPlatformUrl, String aBrand, String aModel) {
		this.pleexId = pleexId;
		this.secret = secret.getBytes();
		this.platformUrl = aPlatformUrl;
		this.brand = aBrand;
		this.model = aModel;
	}
	
	// ------------------------------------------------------------------
	// Static functions
	// ------------------------------------------------------------------
	
	/**
	 * Check if initialized
	 * @return
	 */
	protected static boolean isInitialized() {
		return _pleexData != null;
	}
	
	/**
	 * Get PleexData singleton
	 * @return
	 * @throws RuntimeException if not initialized
	 */
	protected static PleexData getPleexData() throws RuntimeException {
		if (_pleexData == null) throw new RuntimeException("PleexData not initialized!");
		else return _pleexData;
	}
	
	/**
	 * Set Pleex identifier. Must be done as soon as it has been created by back-end.
	 * @param pleexId
	 */
	public static void setPleexId(int pleexId) throws RuntimeException {
		getPleexData().pleexId = pleexId;
	}
	
	/**
	 * Set Pleex secret. Must be done as soon as it has been created by back-end.
	 * @param secret
	 */
	public static void setSecret(String secret) throws RuntimeException {
		getPleexData().secret = secret.getBytes();
	}
	
	/**
	 * Gets Pleex identifier
	 * @return
	 */
	protected static int getPleexId() {
		return getPleexData().pleexId;
	}
	
	/**
	 * Gets Pleex secret
	 * @return
	 */
	protected static byte[] getSecret() {
		return getPleexData().secret;
	}
	
	/**
	 * Gets brand
	 * @return
	 */
	protected static String getBrand() {
		return getPleexData().brand;
	}
	
	/**
	 * Gets model
	 * @return
	 */
	protected static String getModel() {
		return getPleexData().model;
	}
	
	/**
	 * Get Pleex language
	 * @return
	 */
	protected static String getLanguage() {
		return language;
	}
	
	/**
	 * Get Pleex platform url
	 * @return
	 */
	protected static String getPlatformUrl() {
		return getPleexData().platformUrl;
	}
	
	/**
	 * Set account status
	 * @param accountStatus
	 * @return True if the value changed, else false
	 */
	protected static boolean setAccountStatus(byte accountStatus) {
		if (getPleexData().accountStatus != accountStatus) {
			getPleexData().accountStatus = accountStatus;
			return true;
		}
		else return false;
	}
	
	/**
	 * Unset account status
	 */
	protected static void unsetAccountStatus() {
		getPleexData().accountStatus = accountStatusUndefined;
	}
	
	/**
	 * Tests is status to be reported to server
	 * @return
	 */
	protected static boolean isSetAccountStatus() {
		return getPleexData().accountStatus != accountStatusUndefined;
	}
	
	/**
	 * Gets account status
	 * @return
	 */
	protected static byte getAccountStatus() {
		return getPleexData().accountStatus;
	}

	/**
	 * Gets File Transfer Manager
	 * @return
	 * @throws RuntimeException
	 */
	public static FileTransferManager getFileTransferManager() throws RuntimeException {
		return getPleexData().fileTransferMgr;
	}
	
	// ------------------------------------------------------------------
	// Internal functions
	// ------------------------------------------------------------------
	
	/**
	 * Gets carrier
	 * @return
	 */
	protected PleexCarrier getCarrier() {
		return carrier;
	}
	
	/**
	 * Gets timer
	 * @return
	 */
	protected Timer getTimer() {
		return timer;
	}
	
	// ------------------------------------------------------------------
	// Public WAN Socket management functions
	// ------------------------------------------------------------------
	
	/**
	 * Call this function to be sure that Pleex data is initialized.
	 * @param pleexId Pleex identifier
	 * @param secret Pleex secret (SHA1 authentication)
	 * @throws RuntimeException If already initialized
	 */
	public static synchronized void open(int pleexId, String secret, String aPlatformUrl, String aBrand, String aModel) throws RuntimeException {
		if (_pleexData != null) throw new RuntimeException("PleexData already initialized!");
		else {
			_pleexData = new PleexData(pleexId, secret, aPlatformUrl, aBrand, aModel);
			_pleexData.fileTransferMgr = FileTransferManager.load();
		}
	}
	
	/**
	 * Unload Pleex data
	 */
	public static void close() {
		if (_pleexData != null) {
			_pleexData.carrier.close();
			_pleexData.carrier = null;
			_pleexData.timer.cancel();
			_pleexData.fileTransferMgr.close();
			_pleexData.fileTransferMgr = null;
			_pleexData = null;
		}
	}
	
	/**
	 * Open session in the back-end. In case of complex data services (VNC for instance), a session
	 * must be opened with a destination user.
	 * @param serviceName Service name
	 * @param destId Destination user
	 * @param wm Associated message handler
	 * @throws RuntimeException If not initialized
	 */
	public static synchronized WanSocketOut openSession(String serviceName, int destId, WanMessage wm) throws RuntimeException {
		PleexData pleexData = getPleexData();
		WanSocketOut wso = new WanSocketOut(serviceName, destId);
		pleexData.sockets.addElement(wso);
		wso.openSession(wm);
		return wso;
	}
	
	/**
	 * Send message
	 * @param serviceName Service name
	 * @param destId User identifier
	 * @param wm WAN message
	 * @throws RuntimeException If not initialized
	 */
	public static synchronized void send(String serviceName, int destId, WanMessage wm) throws RuntimeException {
		PleexData pleexData = getPleexData();
		WanSocketOut wso = new WanSocketOut(serviceName, destId);
		pleexData.sockets.addElement(wso);
		wso.send(wm);
	}
	
	/**
	 * Gets WanMessage based on requestId
	 * @param requestId
	 * @return
	 */
	protected static synchronized WanSocketOut getWanSocketOut(int requestId) {
		if (requestId > 0) {
			PleexData pleexData = getPleexData();
			int size = pleexData.sockets.size();
			for (int i = 0; i < size; i++) {
				WanSocketOut wso = (WanSocketOut)pleexData.sockets.elementAt(i);
				if (wso.getRequestId() == requestId) return wso;
			} 
		}
		return null;
	}
		
	/**
	 * Release a WanSocketOut and close it
	 * @param wso
	 */
	protected static synchronized void releaseWanSocketOut(WanSocketOut wso) {
		PleexData pleexData = getPleexData();
		pleexData.sockets.removeElement(wso);
	}
	
}
