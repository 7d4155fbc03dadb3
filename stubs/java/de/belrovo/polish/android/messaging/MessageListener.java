package de.belrovo.polish.android.messaging;

/**
 * Stand-in for the missing framework interface de.belrovo.polish.android.messaging.MessageListener
 * (WMA): told that a message has arrived on a listening connection; it then calls receive().
 */
public interface MessageListener {

	void notifyIncomingMessage(MessageConnection connection);
}
