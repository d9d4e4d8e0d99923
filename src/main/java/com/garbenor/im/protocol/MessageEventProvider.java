/*
 * Reads an event element of a message into a MessageEvent. Each attribute other than xmlns is
 * copied into its attribute list, and the text inside the element, including the text of nested
 * elements, is joined into its content. The parser is left on the element's own end tag.
 */
package com.garbenor.im.protocol;

import org.jivesoftware.smack.packet.MessageEvent;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the &lt;event kind=".." ...&gt;text&lt;/event&gt; child of a message: every attribute
 * goes into mAttris, the text into the content.
 */
public class MessageEventProvider implements PacketExtensionProvider{

	public MessageEventProvider(){
	}

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		MessageEvent event = new MessageEvent();
		for(int i = 0; i < parser.getAttributeCount(); ++i){
			String name = parser.getAttributeName(i);
			// The namespace declaration is left out of the attributes.
			if("xmlns".equals(name)){
				continue;
			}
			event.mAttris.addAttribute(name, parser.getAttributeValue(i));
		}
		StringBuilder sb = new StringBuilder();
		int depth = parser.getDepth();
		int type = parser.next();
		// Only the end tag at the starting depth is the element's own, so nested end tags don't
		// stop the loop: for <event kind="a">hi<b>x</b></event> the content is "hix". END_DOCUMENT
		// ends an element that is cut off.
		while(!(type == XmlPullParser.END_TAG && parser.getDepth() == depth)){
			if(type == XmlPullParser.TEXT){
				sb.append(parser.getText());
			}else if(type == XmlPullParser.END_DOCUMENT){
				break;
			}
			type = parser.next();
		}
		event.setContent(sb.toString());
		return event;
	}
}
