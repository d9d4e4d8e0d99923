package com.garbenor.im;

import org.jivesoftware.smack.packet.Message;

/**
 * Builds and reads the XML of one message type: attributes of the body (or an &lt;event&gt;
 * in its place) on send, the same attributes back into the XMessage on receive.
 */
public interface MessageTypeProcessor {

	public void onBuildSendXmlAttribute(Message message,XMessage xm,Message.Body body);

	public void onParseReceiveAttribute(XMessage xm,Message message,Message.Body body);
}
