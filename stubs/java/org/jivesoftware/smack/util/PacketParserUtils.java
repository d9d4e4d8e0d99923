/*
 * Shadow of Smack 3.2.1's PacketParserUtils with the maker's change (it replaces the jar's class
 * on every class path): all public static parsers of 3.2.1, and parseMessage also keeps the
 * extra attributes of <message> and <body> in Message.attributes / Body.attributes.
 */
package org.jivesoftware.smack.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Authentication;
import org.jivesoftware.smack.packet.Bind;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PacketParserUtils {

	private static final String PROPERTIES_NAMESPACE = "http://www.jivesoftware.com/xmlns/xmpp/properties";
	private static final String STANZAS_NAMESPACE = "urn:ietf:params:xml:ns:xmpp-stanzas";

	/** Parses a <message> stanza; the parser is on its start tag. */
	public static Packet parseMessage(XmlPullParser parser) throws Exception {
		Message message = new Message();
		String id = parser.getAttributeValue("", "id");
		message.setPacketID(id == null ? Packet.ID_NOT_AVAILABLE : id);
		message.setTo(parser.getAttributeValue("", "to"));
		message.setFrom(parser.getAttributeValue("", "from"));
		message.setType(Message.Type.fromString(parser.getAttributeValue("", "type")));
		String language = getLanguageAttribute(parser);
		String defaultLanguage;
		if (language != null && language.trim().length() > 0) {
			message.setLanguage(language);
			defaultLanguage = language;
		} else {
			defaultLanguage = Packet.getDefaultLanguage();
		}
		// Unlike Smack, which reads only id, to, from, type and xml:lang from <message>, this stub
		// keeps every other attribute in message.attributes, in document order.
		// readExtraAttributes already drops xml:lang and the xmlns declarations, and the next line
		// drops the four names set above.
		Map<String, String> attrs = readExtraAttributes(parser);
		attrs.keySet().removeAll(Arrays.asList("id", "to", "from", "type"));
		for (Map.Entry<String, String> e : attrs.entrySet()) {
			message.attributes.addAttribute(e.getKey(), e.getValue());
		}

		String thread = null;
		Map<String, Object> properties = null;
		int depth = parser.getDepth();
		while (nextStartTag(parser, depth)) {
			String elementName = parser.getName();
			String namespace = parser.getNamespace();
			if ("subject".equals(elementName)) {
				String lang = getLanguageAttribute(parser);
				if (lang == null) {
					lang = defaultLanguage;
				}
				String subject = parseContent(parser);
				if (message.getSubject(lang) == null) {
					message.addSubject(lang, subject);
				}
			} else if ("body".equals(elementName)) {
				String lang = getLanguageAttribute(parser);
				if (lang == null) {
					lang = defaultLanguage;
				}
				// These attributes must be read while the parser is still on the <body> start tag,
				// before parseContent moves past it. They go onto the body only when it is the
				// first body of its language, so a later body of the same language loses both its
				// text and its attributes. Smack itself keeps no body attributes.
				Map<String, String> bodyAttrs = readExtraAttributes(parser);
				String text = parseContent(parser);
				if (message.getBody(lang) == null) {
					Message.Body body = message.addBody(lang, text);
					for (Map.Entry<String, String> e : bodyAttrs.entrySet()) {
						body.attributes.addAttribute(e.getKey(), e.getValue());
					}
				}
			} else if ("thread".equals(elementName)) {
				if (thread == null) {
					thread = parser.nextText();
				}
			} else if ("error".equals(elementName)) {
				message.setError(parseError(parser));
			} else if ("properties".equals(elementName) && PROPERTIES_NAMESPACE.equals(namespace)) {
				properties = parseProperties(parser);
			} else {
				message.addExtension(parsePacketExtension(elementName, namespace, parser));
			}
		}
		message.setThread(thread);
		if (properties != null) {
			for (Map.Entry<String, Object> e : properties.entrySet()) {
				message.setProperty(e.getKey(), e.getValue());
			}
		}
		return message;
	}

	/** The attributes of the current tag other than xml:lang and xmlns declarations. */
	private static Map<String, String> readExtraAttributes(XmlPullParser parser) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String name = parser.getAttributeName(i);
			if (isLanguageAttribute(parser, i) || name.equals("xmlns") || name.startsWith("xmlns:")) {
				continue;
			}
			map.put(name, parser.getAttributeValue(i));
		}
		return map;
	}

	/** The text of the current element; child elements, if any, are kept as XML. */
	private static String parseContent(XmlPullParser parser) throws XmlPullParserException, IOException {
		StringBuilder buf = new StringBuilder();
		int depth = parser.getDepth();
		while (nextInside(parser, depth)) {
			int eventType = parser.getEventType();
			if (eventType == XmlPullParser.TEXT) {
				buf.append(parser.getDepth() == depth ? parser.getText() : StringUtils.escapeForXML(parser.getText()));
			} else if (eventType == XmlPullParser.START_TAG) {
				buf.append('<').append(parser.getName());
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					buf.append(' ').append(parser.getAttributeName(i)).append("=\"")
							.append(StringUtils.escapeForXML(parser.getAttributeValue(i))).append('"');
				}
				buf.append('>');
			} else if (eventType == XmlPullParser.END_TAG) {
				buf.append("</").append(parser.getName()).append('>');
			}
		}
		return buf.toString();
	}

	/** Parses a <presence> stanza; the parser is on its start tag. */
	public static Presence parsePresence(XmlPullParser parser) throws Exception {
		Presence.Type type = Presence.Type.available;
		String typeString = parser.getAttributeValue("", "type");
		if (typeString != null && typeString.length() > 0) {
			try {
				type = Presence.Type.valueOf(typeString);
			} catch (IllegalArgumentException e) {
				System.err.println("Found invalid presence type " + typeString);
			}
		}
		Presence presence = new Presence(type);
		presence.setTo(parser.getAttributeValue("", "to"));
		presence.setFrom(parser.getAttributeValue("", "from"));
		String id = parser.getAttributeValue("", "id");
		presence.setPacketID(id == null ? Packet.ID_NOT_AVAILABLE : id);
		String language = getLanguageAttribute(parser);
		if (language != null && language.trim().length() > 0) {
			presence.setLanguage(language);
		}

		Map<String, Object> properties = null;
		int depth = parser.getDepth();
		while (nextStartTag(parser, depth)) {
			String elementName = parser.getName();
			String namespace = parser.getNamespace();
			if ("status".equals(elementName)) {
				presence.setStatus(parser.nextText());
			} else if ("priority".equals(elementName)) {
				try {
					presence.setPriority(Integer.parseInt(parser.nextText().trim()));
				} catch (IllegalArgumentException e) {
					// not a number or out of -128..128: the priority stays 0
				}
			} else if ("show".equals(elementName)) {
				String mode = parser.nextText();
				try {
					presence.setMode(Presence.Mode.valueOf(mode));
				} catch (IllegalArgumentException e) {
					System.err.println("Found invalid presence mode " + mode);
				}
			} else if ("error".equals(elementName)) {
				presence.setError(parseError(parser));
			} else if ("properties".equals(elementName) && PROPERTIES_NAMESPACE.equals(namespace)) {
				properties = parseProperties(parser);
			} else {
				try {
					presence.addExtension(parsePacketExtension(elementName, namespace, parser));
				} catch (Exception e) {
					System.err.println("Failed to parse extension packet in Presence packet.");
				}
			}
		}
		if (properties != null) {
			for (Map.Entry<String, Object> e : properties.entrySet()) {
				presence.setProperty(e.getKey(), e.getValue());
			}
		}
		return presence;
	}

	/**
	 * Parses an <iq> stanza; the parser is on its start tag. A get or set that no provider knows
	 * is answered with a feature-not-implemented error and gives null.
	 */
	public static IQ parseIQ(XmlPullParser parser, Connection connection) throws Exception {
		IQ iqPacket = null;
		String id = parser.getAttributeValue("", "id");
		String to = parser.getAttributeValue("", "to");
		String from = parser.getAttributeValue("", "from");
		IQ.Type type = IQ.Type.fromString(parser.getAttributeValue("", "type"));
		XMPPError error = null;

		int depth = parser.getDepth();
		while (nextStartTag(parser, depth)) {
			String elementName = parser.getName();
			String namespace = parser.getNamespace();
			if ("error".equals(elementName)) {
				error = parseError(parser);
			} else if ("query".equals(elementName) && "jabber:iq:auth".equals(namespace)) {
				iqPacket = parseAuthentication(parser);
			} else if ("query".equals(elementName) && "jabber:iq:roster".equals(namespace)) {
				iqPacket = parseRoster(parser);
			} else if ("query".equals(elementName) && "jabber:iq:register".equals(namespace)) {
				iqPacket = parseRegistration(parser);
			} else if ("bind".equals(elementName) && "urn:ietf:params:xml:ns:xmpp-bind".equals(namespace)) {
				iqPacket = parseResourceBinding(parser);
			} else {
				Object provider = ProviderManager.getInstance().getIQProvider(elementName, namespace);
				if (provider instanceof IQProvider) {
					iqPacket = ((IQProvider) provider).parseIQ(parser);
				} else if (provider instanceof Class) {
					iqPacket = (IQ) parseWithIntrospection(elementName, (Class<?>) provider, parser);
				} else {
					skipElement(parser);
				}
			}
		}

		if (iqPacket == null) {
			// With a null connection this stub sends no feature-not-implemented reply and falls
			// through to an empty IQ of the original type. Smack 3.2.1 has no such check and calls
			// sendPacket on the connection.
			if ((IQ.Type.GET == type || IQ.Type.SET == type) && connection != null) {
				IQ reply = new EmptyIQ();
				reply.setPacketID(id);
				reply.setTo(from);
				reply.setFrom(to);
				reply.setType(IQ.Type.ERROR);
				reply.setError(new XMPPError(XMPPError.Condition.feature_not_implemented));
				connection.sendPacket(reply);
				return null;
			}
			iqPacket = new EmptyIQ();
		}
		iqPacket.setPacketID(id);
		iqPacket.setTo(to);
		iqPacket.setFrom(from);
		iqPacket.setType(type);
		iqPacket.setError(error);
		return iqPacket;
	}

	/** An IQ without a child element. */
	private static class EmptyIQ extends IQ {
		@Override
		public String getChildElementXML() {
			return null;
		}
	}

	private static Authentication parseAuthentication(XmlPullParser parser) throws Exception {
		Authentication auth = new Authentication();
		int depth = parser.getDepth();
		while (nextStartTag(parser, depth)) {
			String name = parser.getName();
			if ("username".equals(name)) {
				auth.setUsername(parser.nextText());
			} else if ("password".equals(name)) {
				auth.setPassword(parser.nextText());
			} else if ("digest".equals(name)) {
				auth.setDigest(parser.nextText());
			} else if ("resource".equals(name)) {
				auth.setResource(parser.nextText());
			}
		}
		return auth;
	}

	private static RosterPacket parseRoster(XmlPullParser parser) throws Exception {
		RosterPacket roster = new RosterPacket();
		RosterPacket.Item item = null;
		int depth = parser.getDepth();
		while (nextInside(parser, depth)) {
			int eventType = parser.getEventType();
			if (eventType == XmlPullParser.START_TAG) {
				if ("item".equals(parser.getName())) {
					item = new RosterPacket.Item(parser.getAttributeValue("", "jid"),
							parser.getAttributeValue("", "name"));
					item.setItemStatus(RosterPacket.ItemStatus.fromString(parser.getAttributeValue("", "ask")));
					String subscription = parser.getAttributeValue("", "subscription");
					RosterPacket.ItemType itemType = RosterPacket.ItemType.none;
					if (subscription != null) {
						try {
							itemType = RosterPacket.ItemType.valueOf(subscription);
						} catch (IllegalArgumentException e) {
							// unknown subscription: none
						}
					}
					item.setItemType(itemType);
				} else if ("group".equals(parser.getName()) && item != null) {
					String group = parser.nextText();
					if (group != null && group.trim().length() > 0) {
						item.addGroupName(group);
					}
				}
			} else if (eventType == XmlPullParser.END_TAG && "item".equals(parser.getName()) && item != null) {
				roster.addRosterItem(item);
				item = null;
			}
		}
		return roster;
	}

	private static Registration parseRegistration(XmlPullParser parser) throws Exception {
		Registration registration = new Registration();
		Map<String, String> fields = null;
		int depth = parser.getDepth();
		while (nextStartTag(parser, depth)) {
			String name = parser.getName();
			String namespace = parser.getNamespace();
			if ("jabber:iq:register".equals(namespace)) {
				String value = parser.nextText();
				if ("instructions".equals(name)) {
					registration.setInstructions(value);
				} else {
					if (fields == null) {
						fields = new HashMap<String, String>();
					}
					fields.put(name, value.trim());
				}
			} else {
				registration.addExtension(parsePacketExtension(name, namespace, parser));
			}
		}
		registration.setAttributes(fields);
		return registration;
	}

	private static Bind parseResourceBinding(XmlPullParser parser) throws IOException, XmlPullParserException {
		Bind bind = new Bind();
		int depth = parser.getDepth();
		while (nextStartTag(parser, depth)) {
			if ("resource".equals(parser.getName())) {
				bind.setResource(parser.nextText());
			} else if ("jid".equals(parser.getName())) {
				bind.setJid(parser.nextText());
			}
		}
		return bind;
	}

	/** The SASL mechanisms of a <mechanisms> element. */
	public static Collection<String> parseMechanisms(XmlPullParser parser) throws Exception {
		return parseTexts(parser, "mechanism");
	}

	/** The compression methods of a <compression> element. */
	public static Collection<String> parseCompressionMethods(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		return parseTexts(parser, "method");
	}

	private static List<String> parseTexts(XmlPullParser parser, String childName) throws IOException,
			XmlPullParserException {
		List<String> list = new ArrayList<String>();
		int depth = parser.getDepth();
		while (nextStartTag(parser, depth)) {
			if (childName.equals(parser.getName())) {
				list.add(parser.nextText());
			}
		}
		return list;
	}

	/** The packet properties (name -> typed value) of a <properties> element. */
	public static Map<String, Object> parseProperties(XmlPullParser parser) throws Exception {
		Map<String, Object> properties = new HashMap<String, Object>();
		int depth = parser.getDepth();
		String name = null;
		Object value = null;
		while (nextInside(parser, depth)) {
			int eventType = parser.getEventType();
			if (eventType == XmlPullParser.START_TAG) {
				if ("property".equals(parser.getName())) {
					name = null;
					value = null;
				} else if ("name".equals(parser.getName())) {
					name = parser.nextText();
				} else if ("value".equals(parser.getName())) {
					String type = parser.getAttributeValue("", "type");
					value = decodeProperty(type, parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG && "property".equals(parser.getName())) {
				if (name != null && value != null) {
					properties.put(name, value);
				}
			}
		}
		return properties;
	}

	private static Object decodeProperty(String type, String text) {
		if ("integer".equals(type)) {
			return Integer.valueOf(text);
		} else if ("long".equals(type)) {
			return Long.valueOf(text);
		} else if ("float".equals(type)) {
			return Float.valueOf(text);
		} else if ("double".equals(type)) {
			return Double.valueOf(text);
		} else if ("boolean".equals(type)) {
			return Boolean.valueOf(text);
		} else if ("string".equals(type)) {
			return text;
		} else if ("java-object".equals(type)) {
			try {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(StringUtils.decodeBase64(text)));
				try {
					return in.readObject();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** A SASL <failure>; its condition is the name of its child element. */
	public static SASLMechanism.Failure parseSASLFailure(XmlPullParser parser) throws Exception {
		String condition = null;
		int depth = parser.getDepth();
		while (nextStartTag(parser, depth)) {
			if (condition == null && !"text".equals(parser.getName())) {
				condition = parser.getName();
			}
		}
		return new SASLMechanism.Failure(condition);
	}

	/** A <stream:error>; its code is the name of its condition element. */
	public static StreamError parseStreamError(XmlPullParser parser) throws IOException, XmlPullParserException {
		StreamError streamError = null;
		int depth = parser.getDepth();
		while (nextStartTag(parser, depth)) {
			if (streamError == null && !"text".equals(parser.getName())) {
				streamError = new StreamError(parser.getName());
			}
		}
		return streamError;
	}

	/** A stanza <error>: code, type, condition, text and extensions. */
	public static XMPPError parseError(XmlPullParser parser) throws Exception {
		int code = -1;
		String typeString = null;
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if ("code".equals(parser.getAttributeName(i))) {
				try {
					code = Integer.parseInt(parser.getAttributeValue(i));
				} catch (NumberFormatException e) {
					// A code that is not a number gives -1 here. Smack 3.2.1 passes the attribute
					// to Integer.parseInt when it builds the XMPPError, so there the same input
					// throws NumberFormatException.
					code = -1;
				}
			} else if ("type".equals(parser.getAttributeName(i))) {
				typeString = parser.getAttributeValue(i);
			}
		}
		String condition = null;
		String message = null;
		List<PacketExtension> extensions = new ArrayList<PacketExtension>();
		int depth = parser.getDepth();
		while (nextStartTag(parser, depth)) {
			String name = parser.getName();
			String namespace = parser.getNamespace();
			if ("text".equals(name)) {
				message = parser.nextText();
			} else if (STANZAS_NAMESPACE.equals(namespace)) {
				condition = name;
			} else {
				extensions.add(parsePacketExtension(name, namespace, parser));
			}
		}
		XMPPError.Type type = XMPPError.Type.CANCEL;
		if (typeString != null) {
			try {
				type = XMPPError.Type.valueOf(typeString.toUpperCase());
			} catch (IllegalArgumentException e) {
				// unknown type: cancel
			}
		}
		return new XMPPError(code, type, condition, message, extensions);
	}

	/**
	 * An extension element: by its registered provider (an instance or a bean class), else a
	 * DefaultPacketExtension with the text of each child element.
	 */
	public static PacketExtension parsePacketExtension(String elementName, String namespace,
			XmlPullParser parser) throws Exception {
		Object provider = ProviderManager.getInstance().getExtensionProvider(elementName, namespace);
		if (provider instanceof PacketExtensionProvider) {
			return ((PacketExtensionProvider) provider).parseExtension(parser);
		} else if (provider instanceof Class) {
			return (PacketExtension) parseWithIntrospection(elementName, (Class<?>) provider, parser);
		}
		DefaultPacketExtension extension = new DefaultPacketExtension(elementName, namespace);
		int depth = parser.getDepth();
		String childName = null;
		StringBuilder text = null;
		while (nextInside(parser, depth)) {
			int eventType = parser.getEventType();
			if (eventType == XmlPullParser.START_TAG && parser.getDepth() == depth + 1) {
				childName = parser.getName();
				text = new StringBuilder();
			} else if (eventType == XmlPullParser.TEXT && text != null && parser.getDepth() == depth + 1) {
				text.append(parser.getText());
			} else if (eventType == XmlPullParser.END_TAG && parser.getDepth() == depth + 1 && childName != null) {
				extension.setValue(childName, text.toString());
				childName = null;
				text = null;
			}
		}
		return extension;
	}

	private static String getLanguageAttribute(XmlPullParser parser) {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (isLanguageAttribute(parser, i)) {
				return parser.getAttributeValue(i);
			}
		}
		return null;
	}

	private static boolean isLanguageAttribute(XmlPullParser parser, int i) {
		String name = parser.getAttributeName(i);
		if ("xml:lang".equals(name)) {
			return true;
		}
		return "lang".equals(name) && ("xml".equals(parser.getAttributePrefix(i))
				|| "http://www.w3.org/XML/1998/namespace".equals(parser.getAttributeNamespace(i)));
	}

	/**
	 * Builds a bean of objectClass from the element: each child element <name>text</name> is
	 * passed to the setter setName, converted to its parameter type.
	 */
	public static Object parseWithIntrospection(String elementName, Class objectClass, XmlPullParser parser)
			throws Exception {
		Object object = objectClass.newInstance();
		int depth = parser.getDepth();
		while (nextStartTag(parser, depth)) {
			String name = parser.getName();
			String value = parser.nextText();
			Method setter = findSetter(objectClass, name);
			if (setter != null) {
				setter.invoke(object, decode(setter.getParameterTypes()[0], value));
			}
		}
		return object;
	}

	private static Method findSetter(Class<?> objectClass, String property) {
		if (property.length() == 0) {
			return null;
		}
		String setterName = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
		for (Method m : objectClass.getMethods()) {
			if (m.getName().equals(setterName) && m.getParameterTypes().length == 1) {
				return m;
			}
		}
		return null;
	}

	private static Object decode(Class<?> type, String value) throws Exception {
		if (type == String.class) {
			return value;
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(value);
		} else if (type == int.class || type == Integer.class) {
			return Integer.valueOf(value);
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(value);
		} else if (type == float.class || type == Float.class) {
			return Float.valueOf(value);
		} else if (type == double.class || type == Double.class) {
			return Double.valueOf(value);
		} else if (type == Class.class) {
			return Class.forName(value);
		}
		return null;
	}

	/** Moves the parser to the end tag of the current element. */
	private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = parser.getDepth();
		while (nextInside(parser, depth)) {
			// skipped
		}
	}

	/** Like nextInside, to the next start tag inside the element. */
	private static boolean nextStartTag(XmlPullParser parser, int depth) throws IOException, XmlPullParserException {
		while (nextInside(parser, depth)) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Moves the parser to the next event inside the element whose start tag was at depth; false
	 * once it reaches that element's end tag (or the end of the document).
	 */
	private static boolean nextInside(XmlPullParser parser, int depth) throws IOException, XmlPullParserException {
		int eventType = parser.next();
		return eventType != XmlPullParser.END_DOCUMENT
				&& !(eventType == XmlPullParser.END_TAG && parser.getDepth() == depth);
	}
}
