/*
 * Callbacks a transfer listener gets: blocked operations with a redirect URL, state changes,
 * finished groups and account status.
 */
package com.jalmeza.midp.toolkit.wan;

public interface FileTransferListener {
	public void operationBlocked(String details, String redirectUrl);
	
	public void fileTransferStateChanged(byte state);
	
	public void fileTransferStateChanged(FileTransfer ft, byte state);
	
	public void fileGroupTransferComplete(FileGroup fg);
	
	public void accountStatusChanged(String resultMessage, boolean resultOK);
}
