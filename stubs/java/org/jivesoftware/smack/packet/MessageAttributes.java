/*
 * Part of the maker's Smack 3.2.1 changes (shadows of Message / PacketParserUtils and the new
 * MessageEvent): the extra XML attributes of <message>, <body> and <event>, kept in order.
 */
package org.jivesoftware.smack.packet;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

public class MessageAttributes {

	private final Map<String, String> mAttributes = new LinkedHashMap<String, String>();

	/** Sets an attribute; a null value removes it. */
	public void addAttribute(String name, String value) {
		if (value == null) {
			mAttributes.remove(name);
		} else {
			mAttributes.put(name, value);
		}
	}

	public String getAttributeValue(String name) {
		return mAttributes.get(name);
	}

	/** The attributes as XML, each with a leading space: ` name="value"`. */
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		for (Map.Entry<String, String> e : mAttributes.entrySet()) {
			buf.append(' ').append(e.getKey()).append("=\"")
					.append(StringUtils.escapeForXML(e.getValue())).append('"');
		}
		return buf.toString();
	}
}
