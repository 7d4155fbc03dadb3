/*
 * Timer task that calls WanSocketOut.timerExpired when the three-minute timeout scheduled by
 * WanSocketOut runs out.
 */
package com.jalmeza.midp.toolkit.wan;

import java.util.TimerTask;

public class WanTimerTask extends TimerTask {
	
	private WanSocketOut wso;
	
	public WanTimerTask(WanSocketOut aWso) {
		wso = aWso;
	}

	public void run() {
		// Notify timer expiration
		wso.timerExpired();
	}
	
	public void cancelTimer() {
		cancel();
	}

}
