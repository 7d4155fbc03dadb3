package com.jalmeza.midp.toolkit.wan;

import java.util.Vector;

/**
 * Main WAN Socket handler.
 *
 */
public class PleexCarrier {

	private int requestId = 0;
	private final Vector threads = new Vector();

	/**
	 * Initialization
	 */
	protected PleexCarrier() {
		// No initialization
	}
	
	/**
	 * Post a request to Pleex Web site.
	 * @param aWso
	 */
	protected synchronized void send(WanSocketOut aWso) {
		aWso.setRequestId(++requestId);
		HttpThread ht = new HttpThread(aWso);
		threads.addElement(ht);
		ht.start();
	}
	
	/**
	 * Thread terminated
	 */
	protected synchronized void threadTerminated(HttpThread ht) {
		threads.removeElement(ht);
	}

	/**
	 * Stop all running threads
	 */
	protected synchronized void close() {
		int size = threads.size();
		for (int i = 0; i < size; i++) {
			HttpThread ht = (HttpThread) threads.elementAt(i);
			ht.stop();
		}
	}
}
