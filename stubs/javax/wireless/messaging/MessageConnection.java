/*
 * STAND-IN for the Wireless Messaging API (JSR 120), which no registry serves: only the members
 * SmsSender calls. The phone provides the real one.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	public static final String TEXT_MESSAGE = "text";

	public Message newMessage(String type);

	public void send(Message message) throws IOException;
}
