/*
 * Callback reporting the points just added and the new Pleexos total.
 */
package com.jalmeza.midp.pleexmedia.data;

public interface PleexosEventListener {

	public void pleexosCountChanged(int numberPleexosAdded, int totalPleexos);
}
