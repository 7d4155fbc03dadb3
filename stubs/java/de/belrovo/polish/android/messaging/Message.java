package de.belrovo.polish.android.messaging;

/**
 * Stand-in for the missing framework interface de.belrovo.polish.android.messaging.Message (WMA
 * javax.wireless.messaging.Message): an SMS, either a TextMessage or a BinaryMessage.
 */
public interface Message {
}
