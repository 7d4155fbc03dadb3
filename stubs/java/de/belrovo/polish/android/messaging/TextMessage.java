package de.belrovo.polish.android.messaging;

/**
 * Stand-in for the missing framework interface de.belrovo.polish.android.messaging.TextMessage
 * (WMA): an SMS carrying text.
 */
public interface TextMessage extends Message {

	String getPayloadText();

	void setPayloadText(String text);
}
