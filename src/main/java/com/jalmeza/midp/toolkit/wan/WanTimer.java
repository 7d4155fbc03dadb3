package com.jalmeza.midp.toolkit.wan;

public interface WanTimer {

	/**
	 * Timer is expired
	 */
	public void timerExpired();
}
