package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * The tests' sms:// connection (MicroEmulator has none): it records what the game sends, holds
 * the send while a test asks it to, then refuses it, as the emulator would. No SMS is ever sent.
 */
public class Connection implements ClosedConnection, MessageConnection, TextMessage {

	public static String number;
	public static String text;
	public static int sends;
	private static boolean hold;

	public javax.microedition.io.Connection open(String name) {
		number = name;
		return this;
	}

	public Message newMessage(String type) {
		return this;
	}

	public void setPayloadText(String payload) {
		text = payload;
	}

	/**
	 * Counts the send, then waits while hold is set. An interrupt ends the wait early. Then it
	 * always throws, so the game sees every send refused.
	 */
	public void send(Message message) throws IOException {
		synchronized (Connection.class) {
			sends++;
			while (hold) {
				try {
					Connection.class.wait();
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		throw new IOException("no SMS here");
	}

	/**
	 * Static synchronized locks Connection.class, the same monitor as send, and notifyAll wakes
	 * held sends so they see the new flag.
	 */
	public static synchronized void hold(boolean held) {
		hold = held;
		Connection.class.notifyAll();
	}

	public void close() {
	}
}
