/*
 * Shadow of Smack 3.2.1's Message with the maker's changes (it replaces the jar's class on every
 * class path): every public member of the 3.2.1 class, plus the extra XML attributes of
 * <message> and <body> (public `attributes`, written by toXML and read by PacketParserUtils)
 * and a public getMessageBody(String).
 */
package org.jivesoftware.smack.packet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.util.StringUtils;

public class Message extends Packet {

	/** Extra attributes of the <message> element. */
	public final MessageAttributes attributes = new MessageAttributes();

	private Type type = Type.normal;
	private String thread;
	private String language;
	private final Set<Subject> subjects = new HashSet<Subject>();
	private final Set<Body> bodies = new HashSet<Body>();

	public Message() {
	}

	public Message(String to) {
		setTo(to);
	}

	public Message(String to, Type type) {
		setTo(to);
		setType(type);
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		if (type == null) {
			throw new IllegalArgumentException("Type cannot be null.");
		}
		this.type = type;
	}

	public String getSubject() {
		return getSubject(null);
	}

	public String getSubject(String language) {
		Subject s = getMessageSubject(language);
		return s == null ? null : s.subject;
	}

	private Subject getMessageSubject(String language) {
		String lang = determineLanguage(language);
		for (Subject s : subjects) {
			if (lang.equals(s.language)) {
				return s;
			}
		}
		return null;
	}

	public Collection<Subject> getSubjects() {
		return Collections.unmodifiableCollection(subjects);
	}

	/** Sets the subject of the default language; null removes it. */
	public void setSubject(String subject) {
		// Unlike Smack 3.2.1, whose setSubject only adds (so a second call with new text leaves
		// two subjects of the default language), this stub first removes every subject of the
		// default language, so at most one stays.
		removeSubject((String) null);
		if (subject != null) {
			addSubject(null, subject);
		}
	}

	public Subject addSubject(String language, String subject) {
		Subject s = new Subject(determineLanguage(language), subject);
		subjects.add(s);
		return s;
	}

	public boolean removeSubject(String language) {
		String lang = determineLanguage(language);
		boolean removed = false;
		for (Iterator<Subject> it = subjects.iterator(); it.hasNext();) {
			if (lang.equals(it.next().language)) {
				it.remove();
				removed = true;
			}
		}
		return removed;
	}

	public boolean removeSubject(Subject subject) {
		return subjects.remove(subject);
	}

	/** The languages of the subjects other than the default one. */
	public Collection<String> getSubjectLanguages() {
		Subject def = getMessageSubject(null);
		List<String> list = new ArrayList<String>();
		for (Subject s : subjects) {
			if (!s.equals(def)) {
				list.add(s.language);
			}
		}
		return Collections.unmodifiableCollection(list);
	}

	public String getBody() {
		return getBody(null);
	}

	public String getBody(String language) {
		Body b = getMessageBody(language);
		return b == null ? null : b.message;
	}

	/**
	 * The body of a language (null or "" = the message's language, else the default language),
	 * or null.
	 */
	public Body getMessageBody(String language) {
		// Public in this stub; in Smack 3.2.1 this lookup is private to Message.
		String lang = determineLanguage(language);
		for (Body b : bodies) {
			if (lang.equals(b.language)) {
				return b;
			}
		}
		return null;
	}

	public Collection<Body> getBodies() {
		return Collections.unmodifiableCollection(bodies);
	}

	/** Sets the body of the default language; null removes it. */
	public void setBody(String body) {
		// Unlike Smack 3.2.1, whose setBody only adds (so a second call with new text leaves two
		// bodies of the default language), this stub first removes every body of the default
		// language, so at most one stays.
		removeBody((String) null);
		if (body != null) {
			addBody(null, body);
		}
	}

	public Body addBody(String language, String body) {
		Body b = new Body(determineLanguage(language), body);
		bodies.add(b);
		return b;
	}

	public boolean removeBody(String language) {
		String lang = determineLanguage(language);
		boolean removed = false;
		for (Iterator<Body> it = bodies.iterator(); it.hasNext();) {
			if (lang.equals(it.next().language)) {
				it.remove();
				removed = true;
			}
		}
		return removed;
	}

	public boolean removeBody(Body body) {
		return bodies.remove(body);
	}

	/** The languages of the bodies other than the default one. */
	public Collection<String> getBodyLanguages() {
		Body def = getMessageBody(null);
		List<String> list = new ArrayList<String>();
		for (Body b : bodies) {
			if (!b.equals(def)) {
				list.add(b.language);
			}
		}
		return Collections.unmodifiableCollection(list);
	}

	public String getThread() {
		return thread;
	}

	public void setThread(String thread) {
		this.thread = thread;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	private String determineLanguage(String language) {
		if (language == null || language.length() == 0) {
			language = this.language;
		}
		return language == null ? getDefaultLanguage() : language;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder("<message");
		if (getXmlns() != null) {
			buf.append(" xmlns=\"").append(getXmlns()).append('"');
		}
		if (language != null) {
			buf.append(" xml:lang=\"").append(StringUtils.escapeForXML(language)).append('"');
		}
		if (getPacketID() != null) {
			buf.append(" id=\"").append(StringUtils.escapeForXML(getPacketID())).append('"');
		}
		if (getTo() != null) {
			buf.append(" to=\"").append(StringUtils.escapeForXML(getTo())).append('"');
		}
		if (getFrom() != null) {
			buf.append(" from=\"").append(StringUtils.escapeForXML(getFrom())).append('"');
		}
		if (type != Type.normal) {
			buf.append(" type=\"").append(type).append('"');
		}
		// The extra <message> attributes exist only in this stub, not in Smack's Message; each is
		// written with a leading space, so an empty set adds nothing before the '>'.
		buf.append(attributes.toXML()).append('>');

		Subject defSubject = getMessageSubject(null);
		if (defSubject != null) {
			buf.append("<subject>").append(StringUtils.escapeForXML(defSubject.subject)).append("</subject>");
		}
		for (Subject s : subjects) {
			if (!s.equals(defSubject)) {
				buf.append("<subject xml:lang=\"").append(StringUtils.escapeForXML(s.language)).append("\">")
						.append(StringUtils.escapeForXML(s.subject)).append("</subject>");
			}
		}
		Body defBody = getMessageBody(null);
		if (defBody != null) {
			// The extra <body> attributes are likewise written only by this stub, for the
			// default-language body here and for every other body below.
			buf.append("<body").append(defBody.attributes.toXML()).append('>')
					.append(StringUtils.escapeForXML(defBody.message)).append("</body>");
		}
		for (Body b : bodies) {
			if (!b.equals(defBody)) {
				buf.append("<body xml:lang=\"").append(StringUtils.escapeForXML(b.language)).append('"')
						.append(b.attributes.toXML()).append('>')
						.append(StringUtils.escapeForXML(b.message)).append("</body>");
			}
		}
		if (thread != null) {
			buf.append("<thread>").append(StringUtils.escapeForXML(thread)).append("</thread>");
		}
		if (type == Type.error && getError() != null) {
			buf.append(getError().toXML());
		}
		buf.append(getExtensionsXML());
		buf.append("</message>");
		return buf.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Message) || !super.equals(o)) {
			return false;
		}
		Message m = (Message) o;
		return type == m.type && bodies.equals(m.bodies) && subjects.equals(m.subjects)
				&& eq(language, m.language) && eq(thread, m.thread);
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		int result = type.hashCode();
		result = 31 * result + subjects.hashCode();
		result = 31 * result + (thread != null ? thread.hashCode() : 0);
		result = 31 * result + (language != null ? language.hashCode() : 0);
		result = 31 * result + bodies.hashCode();
		return result;
	}

	public static class Subject {
		private final String subject;
		private final String language;

		private Subject(String language, String subject) {
			if (language == null) {
				throw new NullPointerException("Language cannot be null.");
			}
			if (subject == null) {
				throw new NullPointerException("Subject cannot be null.");
			}
			this.language = language;
			this.subject = subject;
		}

		public String getLanguage() {
			return language;
		}

		public String getSubject() {
			return subject;
		}

		@Override
		public int hashCode() {
			return 31 * language.hashCode() + subject.hashCode();
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof Subject)) {
				return false;
			}
			Subject s = (Subject) o;
			return language.equals(s.language) && subject.equals(s.subject);
		}
	}

	public static class Body {
		/** Extra attributes of the <body> element. */
		public final MessageAttributes attributes = new MessageAttributes();

		private final String message;
		private final String language;

		private Body(String language, String message) {
			if (language == null) {
				throw new NullPointerException("Language cannot be null.");
			}
			if (message == null) {
				throw new NullPointerException("Message cannot be null.");
			}
			this.language = language;
			this.message = message;
		}

		public String getLanguage() {
			return language;
		}

		public String getMessage() {
			return message;
		}

		@Override
		public int hashCode() {
			return 31 * language.hashCode() + message.hashCode();
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof Body)) {
				return false;
			}
			Body b = (Body) o;
			return language.equals(b.language) && message.equals(b.message);
		}
	}

	public enum Type {
		normal, chat, groupchat, headline, error;

		/** The type of the name, normal when null or unknown. */
		public static Type fromString(String name) {
			if (name == null) {
				return normal;
			}
			try {
				return Type.valueOf(name.toLowerCase());
			} catch (IllegalArgumentException e) {
				return normal;
			}
		}
	}
}
