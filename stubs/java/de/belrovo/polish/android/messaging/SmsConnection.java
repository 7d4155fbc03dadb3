package de.belrovo.polish.android.messaging;

import android.telephony.SmsManager;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Part of the stand-in for the missing framework classes de.belrovo.polish.android.io.Connector and
 * de.belrovo.polish.android.messaging.MessageConnection: the MessageConnection for sms:// URLs.
 * <ul>
 * <li>"sms://NUMBER" or "sms://NUMBER:PORT" sends to that number through Android's SmsManager: a
 * text message without a port with sendTextMessage, a text message to a port (as UTF-8) and a
 * binary message with sendDataMessage (to port 0 when the URL has none).</li>
 * <li>"sms://:PORT" listens: the messages given to {@link #deliver(int, byte[])} for its port are
 * queued, the listener is told, and receive() hands them out in order, waiting for one if needed.
 * When several listening connections are open on a port, the last one opened gets the messages.</li>
 * </ul>
 */
public class SmsConnection implements MessageConnection {

	private static final Vector listening = new Vector();

	private final String address;
	private final int port;
	private final Vector queue = new Vector();
	private MessageListener listener;
	private boolean closed = false;

	public SmsConnection(String url) {
		String target = url.substring("sms://".length());
		int colon = target.indexOf(':');
		String number = (colon < 0) ? target : target.substring(0, colon);
		int portNumber = -1;
		if (colon >= 0) {
			try {
				portNumber = Integer.parseInt(target.substring(colon + 1));
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("bad port in " + url);
			}
			if (portNumber < 0 || portNumber > 65535) {
				throw new IllegalArgumentException("bad port in " + url);
			}
		}
		if (number.length() == 0 && portNumber < 0) {
			throw new IllegalArgumentException("no number and no port in " + url);
		}
		address = (number.length() == 0) ? null : number;
		port = portNumber;
		if (address == null) {
			listening.addElement(this);
		}
	}

	/**
	 * Hands an incoming data SMS to the listening connection of its port.
	 * @return false when no connection listens on that port
	 */
	public static boolean deliver(int port, byte[] data) {
		SmsConnection target = null;
		synchronized (listening) {
			for (int i = listening.size() - 1; i >= 0 && target == null; i--) {
				SmsConnection connection = (SmsConnection) listening.elementAt(i);
				if (connection.port == port) {
					target = connection;
				}
			}
		}
		if (target == null) {
			return false;
		}
		MessageListener toNotify;
		synchronized (target) {
			target.queue.addElement(new Binary(data));
			target.notifyAll();
			toNotify = target.listener;
		}
		if (toNotify != null) {
			toNotify.notifyIncomingMessage(target);
		}
		return true;
	}

	public Message newMessage(String type) {
		if (TEXT_MESSAGE.equals(type)) {
			return new Text();
		}
		if ("binary".equals(type)) {
			return new Binary(null);
		}
		throw new IllegalArgumentException("unknown message type " + type);
	}

	public void send(Message message) throws IOException {
		checkOpen();
		if (message == null) {
			throw new NullPointerException("no message");
		}
		if (address == null) {
			throw new IllegalArgumentException("a listening connection has no destination");
		}
		SmsManager manager = SmsManager.getDefault();
		if (message instanceof Text) {
			String text = ((Text) message).getPayloadText();
			if (text == null) {
				text = "";
			}
			if (port < 0) {
				manager.sendTextMessage(address, null, text, null, null);
			} else {
				manager.sendDataMessage(address, null, (short) port, text.getBytes(StandardCharsets.UTF_8), null, null);
			}
		} else if (message instanceof Binary) {
			byte[] data = ((Binary) message).getPayloadData();
			manager.sendDataMessage(address, null, (short) Math.max(port, 0), data == null ? new byte[0] : data, null, null);
		} else {
			throw new IllegalArgumentException("not a message of this connection");
		}
	}

	public synchronized Message receive() throws IOException {
		checkOpen();
		if (address != null) {
			throw new IOException("not a listening connection");
		}
		while (queue.isEmpty()) {
			try {
				wait();
			} catch (InterruptedException e) {
				throw new InterruptedIOException("receive interrupted");
			}
			checkOpen();
		}
		Message message = (Message) queue.elementAt(0);
		queue.removeElementAt(0);
		return message;
	}

	public void setMessageListener(MessageListener listener) throws IOException {
		int waiting;
		synchronized (this) {
			checkOpen();
			this.listener = listener;
			waiting = queue.size();
		}
		for (int i = 0; listener != null && i < waiting; i++) {
			listener.notifyIncomingMessage(this);
		}
	}

	public void close() throws IOException {
		listening.removeElement(this);
		synchronized (this) {
			closed = true;
			notifyAll();
		}
	}

	private void checkOpen() throws IOException {
		if (closed) {
			throw new IOException("connection closed");
		}
	}

	private static class Text implements TextMessage {
		private String text;

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}

	private static class Binary implements BinaryMessage {
		private byte[] data;

		Binary(byte[] data) {
			this.data = data;
		}

		public byte[] getPayloadData() {
			return data;
		}

		public void setPayloadData(byte[] data) {
			this.data = data;
		}
	}
}
