/*
 * Sends one text message on a new thread for each send call and reports the outcome to the
 * listener.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends an SMS on its own thread, then tells its listener whether it was sent.
 */
public final class SmsSender implements Runnable {

	private ResultListener listener;
	private String number;
	private String text;

	public SmsSender(ResultListener listener) {
		this.listener = listener;
	}

	public void send(String number, String text) {
		this.number = number;
		this.text = text;
		new Thread(this).start();
	}

	public void run() {
		boolean sent = false;
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open("sms://" + number);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			connection.send(message);
			sent = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Called on the sender thread, with false when opening, building or sending the message
		// threw.
		listener.onResult(sent);
	}
}
