package de.belrovo.polish.android.messaging;

import de.belrovo.polish.android.io.Connection;

import java.io.IOException;

/**
 * Stand-in for the missing framework interface
 * de.belrovo.polish.android.messaging.MessageConnection (WMA): an sms:// connection from
 * Connector.open, "sms://NUMBER[:PORT]" to send, "sms://:PORT" to receive (see SmsConnection).
 */
public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";

	/**
	 * @param type TEXT_MESSAGE or "binary"
	 * @return a new message, addressed to this connection's number
	 */
	Message newMessage(String type);

	void send(Message message) throws IOException;

	/** Waits for the next message that arrives on a listening connection. */
	Message receive() throws IOException;

	void setMessageListener(MessageListener listener) throws IOException;
}
