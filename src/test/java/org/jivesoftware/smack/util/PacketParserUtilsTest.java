/*
 * Sends a Smack Message through toXML and back through parseMessage. It checks that extra
 * attributes on the message and body elements survive, along with a body full of characters XML
 * must escape.
 */
package org.jivesoftware.smack.util;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@RunWith(RobolectricTestRunner.class)
public class PacketParserUtilsTest {

	@Test
	public void messageAndBodyAttributesSurviveToXmlAndParseMessage() throws Exception {
		Message sent = new Message("bob@example.com", Message.Type.chat);
		sent.setBody("red packet for \"you\" & <me>");
		sent.attributes.addAttribute("nick", "Team A");
		// getMessageBody(null) gives the body with no language, the one setBody filled.
		sent.getMessageBody(null).attributes.addAttribute("type", "redPacket");
		sent.getMessageBody(null).attributes.addAttribute("rid", "42");

		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(sent.toXML()));
		// Moves the parser onto the message start tag, where parseMessage begins reading.
		parser.next();
		Message received = (Message) PacketParserUtils.parseMessage(parser);

		assertEquals(Message.Type.chat, received.getType());
		assertEquals("bob@example.com", received.getTo());
		assertEquals("Team A", received.attributes.getAttributeValue("nick"));
		Message.Body body = received.getMessageBody(null);
		assertEquals("red packet for \"you\" & <me>", body.getMessage());
		assertEquals("redPacket", body.attributes.getAttributeValue("type"));
		assertEquals("42", body.attributes.getAttributeValue("rid"));
	}
}
