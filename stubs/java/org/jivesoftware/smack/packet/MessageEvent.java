/*
 * The maker's addition to Smack 3.2.1 (not in the jar): the <event xmlns="jabber:client" ...>
 * child of a message, with free attributes (mAttris) and a text content (JSON for the app's
 * notices).
 */
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

public class MessageEvent implements PacketExtension {

	private static final String ELEMENT = "event";
	private static final String NAMESPACE = "jabber:client";

	public final MessageAttributes mAttris = new MessageAttributes();
	private String mContent;

	public MessageEvent() {
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getContent() {
		return mContent;
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append('<').append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append('"')
				.append(mAttris.toXML());
		if (mContent == null) {
			buf.append("/>");
		} else {
			buf.append('>').append(StringUtils.escapeForXML(mContent)).append("</").append(ELEMENT).append('>');
		}
		return buf.toString();
	}
}
