package de.belrovo.polish.android.messaging;

/**
 * Stand-in for the missing framework interface de.belrovo.polish.android.messaging.BinaryMessage
 * (WMA): an SMS carrying bytes (a data SMS).
 */
public interface BinaryMessage extends Message {

	byte[] getPayloadData();

	void setPayloadData(byte[] data);
}
