/*
 * STAND-IN for the Wireless Messaging API (JSR 120), which no registry serves: only the members
 * SmsSender calls. The phone provides the real one.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

	public void setPayloadText(String text);
}
