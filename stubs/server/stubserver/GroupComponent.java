// Part of the stand-in for the app's backend (stubs/server): the group service of the XMPP server,
// an external component (XEP-0114) of prosody. Two run: broadcast.<domain> keeps the IM groups
// (create, rename, quit, kick, add, list, as com.garbenor.im.XIMSystem sends them) and qz.<domain>
// the discussions (membership from /qz/join, /qz/quit). A message to gid@broadcast.<domain> or
// qid@qz.<domain> goes, id and body unchanged, to every other member from that address with
// nick = the group's name; the body gets name (sender's name) and sponsor (sender's JID) when
// missing.
package stubserver;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

class GroupComponent implements Runnable, Closeable {

	/** An IM group (gid@broadcast.<domain>). */
	static class Group {
		String id, name, owner;
		Set<String> members = new LinkedHashSet<String>();
	}

	/** A stanza as read: element name, attributes in order, children (Node or String). */
	static class Node {
		String name;
		List<String[]> attrs = new ArrayList<String[]>();
		List<Object> children = new ArrayList<Object>();

		Node(String name) {
			this.name = name;
		}

		String attr(String key) {
			for (String[] a : attrs) {
				if (a[0].equals(key)) {
					return a[1];
				}
			}
			return null;
		}

		Node set(String key, String value) {
			for (String[] a : attrs) {
				if (a[0].equals(key)) {
					a[1] = value;
					return this;
				}
			}
			attrs.add(new String[] { key, value });
			return this;
		}

		void remove(String key) {
			for (int i = attrs.size() - 1; i >= 0; i--) {
				if (attrs.get(i)[0].equals(key)) {
					attrs.remove(i);
				}
			}
		}

		Node child(String name) {
			for (Object o : children) {
				if (o instanceof Node && ((Node) o).name.equals(name)) {
					return (Node) o;
				}
			}
			return null;
		}

		String text() {
			StringBuilder sb = new StringBuilder();
			for (Object o : children) {
				if (o instanceof String) {
					sb.append(o);
				}
			}
			return sb.toString();
		}

		Node copy() {
			Node n = new Node(name);
			for (String[] a : attrs) {
				n.attrs.add(new String[] { a[0], a[1] });
			}
			for (Object o : children) {
				n.children.add(o instanceof Node ? ((Node) o).copy() : o);
			}
			return n;
		}

		void write(StringBuilder sb) {
			sb.append('<').append(name);
			for (String[] a : attrs) {
				sb.append(' ').append(a[0]).append("=\"").append(escape(a[1])).append('"');
			}
			if (children.isEmpty()) {
				sb.append("/>");
				return;
			}
			sb.append('>');
			for (Object o : children) {
				if (o instanceof Node) {
					((Node) o).write(sb);
				} else {
					sb.append(escape((String) o));
				}
			}
			sb.append("</").append(name).append('>');
		}
	}

	private final StubServer server;
	private final String mHost;
	private final boolean mQz;
	private Socket mSocket;
	private OutputStream mOut;

	private GroupComponent(StubServer server, String sub) {
		this.server = server;
		mHost = sub + "." + Prosody.DOMAIN;
		mQz = sub.equals("qz");
	}

	/** Connects both components to prosody (when there is one); they run until the server stops. */
	static void start(StubServer server) throws IOException {
		if (server.prosody == null) {
			return;
		}
		for (String sub : new String[] { "broadcast", "qz" }) {
			GroupComponent c = new GroupComponent(server, sub);
			c.connect();
			server.store.push.closeOnStop(c);
			Thread t = new Thread(c, "stubserver-" + sub);
			t.setDaemon(true);
			t.start();
		}
	}

	private MXParser mParser;

	private void connect() throws IOException {
		mSocket = new Socket("127.0.0.1", server.prosody.getComponentPort());
		mOut = mSocket.getOutputStream();
		try {
			mParser = new MXParser();
			mParser.setInput(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
			write("<stream:stream xmlns='jabber:component:accept' xmlns:stream='http://etherx.jabber.org/streams' to='"
					+ mHost + "'>");
			String id = null;
			while (id == null) {
				if (mParser.next() == XmlPullParser.START_TAG && mParser.getName().equals("stream:stream")) {
					id = mParser.getAttributeValue(null, "id");
				} else if (mParser.getEventType() == XmlPullParser.END_DOCUMENT) {
					throw new IOException("component stream closed");
				}
			}
			write("<handshake>" + sha1(id + server.prosody.getComponentSecret()) + "</handshake>");
			while (true) {
				int e = mParser.next();
				if (e == XmlPullParser.START_TAG && mParser.getName().equals("handshake")) {
					break;
				}
				if (e == XmlPullParser.START_TAG || e == XmlPullParser.END_DOCUMENT) {
					throw new IOException("component " + mHost + " refused: " + mParser.getName());
				}
			}
		} catch (IOException e) {
			close();
			throw e;
		} catch (Exception e) {
			close();
			throw new IOException(e);
		}
	}

	@Override
	public void run() {
		try {
			while (true) {
				int e = mParser.next();
				if (e == XmlPullParser.END_DOCUMENT) {
					return;
				}
				if (e == XmlPullParser.START_TAG && mParser.getDepth() == 2) {
					Node n = read();
					try {
						synchronized (server.store) {
							handle(n);
						}
					} catch (RuntimeException ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			if (mSocket != null && !mSocket.isClosed()) {
				System.out.println("stubserver: component " + mHost + " stopped: " + e);
			}
		}
	}

	/** Reads the element at the parser's START_TAG and its subtree. */
	private Node read() throws Exception {
		Node n = new Node(mParser.getName());
		for (int i = 0; i < mParser.getAttributeCount(); i++) {
			n.attrs.add(new String[] { mParser.getAttributeName(i), mParser.getAttributeValue(i) });
		}
		while (true) {
			int e = mParser.next();
			if (e == XmlPullParser.START_TAG) {
				n.children.add(read());
			} else if (e == XmlPullParser.TEXT) {
				n.children.add(mParser.getText());
			} else if (e == XmlPullParser.END_TAG) {
				return n;
			} else if (e == XmlPullParser.END_DOCUMENT) {
				throw new IOException("stream ended");
			}
		}
	}

	private synchronized void write(String s) throws IOException {
		mOut.write(s.getBytes(StandardCharsets.UTF_8));
		mOut.flush();
	}

	private void send(Node n) {
		StringBuilder sb = new StringBuilder();
		n.write(sb);
		try {
			write(sb.toString());
		} catch (IOException e) {
			System.out.println("stubserver: component " + mHost + " can't send: " + e);
		}
	}

	@Override
	public void close() {
		try {
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (IOException e) {
		}
	}

	// ---- stanzas ----

	private static String bare(String jid) {
		int slash = jid == null ? -1 : jid.indexOf('/');
		return slash < 0 ? jid : jid.substring(0, slash);
	}

	/** The local part of jid, or null when it has none. */
	private static String local(String jid) {
		int at = jid == null ? -1 : jid.indexOf('@');
		return at < 0 ? null : jid.substring(0, at);
	}

	private static List<String> ids(String json) {
		List<String> l = new ArrayList<String>();
		Matcher m = Pattern.compile("\"([^\"]*)\"").matcher(json == null ? "" : json);
		while (m.find()) {
			l.add(m.group(1));
		}
		return l;
	}

	private void handle(Node n) {
		String type = n.attr("type");
		if (n.name.equals("iq") && ("get".equals(type) || "set".equals(type))) {
			send(error(n, "service-unavailable"));
			return;
		}
		if (!n.name.equals("message") || "error".equals(type)) {
			return;
		}
		String fromJid = bare(n.attr("from"));
		String fromId = local(fromJid);
		String target = local(n.attr("to"));
		Store.User u = fromId == null ? null : server.store.users.get(fromId);
		Node event = n.child("event");
		String kind = event == null ? null : event.attr("kind");
		if (u == null) {
			send(error(n, "forbidden"));
			return;
		}
		if (mQz) {
			ImApi.Qz q = target == null ? null : server.store.qzs.get(target);
			if (q == null || !q.members.contains(u.id)) {
				send(error(n, "item-not-found"));
				return;
			}
			fanOut(n, u, q.members, q.name);
			return;
		}
		if (target == null) {
			if ("creategroup".equals(kind)) {
				create(n, u, event);
			} else if ("grouplist".equals(kind)) {
				Node a = answer(n, kind, true);
				a.child("event").children.add(groupList(u));
				send(a);
			} else {
				answer(n, kind, false);
			}
			return;
		}
		Group g = server.store.groups.get(target);
		if (g == null || !g.members.contains(u.id)) {
			if (kind != null) {
				answer(n, kind, false);
			} else {
				send(error(n, "item-not-found"));
			}
			return;
		}
		if ("renamegroup".equals(kind)) {
			String name = event.attr("name");
			if (name == null || name.trim().length() == 0) {
				answer(n, kind, false);
				return;
			}
			g.name = name.trim();
			send(answer(n, kind, true));
			tell(g, g.members, u.id, groupEvent(kind).set("name", g.name));
		} else if ("quitgroup".equals(kind)) {
			g.members.remove(u.id);
			send(answer(n, kind, true));
			tell(g, g.members, u.id, groupEvent(kind).set("uid", u.id));
			if (g.members.isEmpty()) {
				server.store.groups.remove(g.id);
			} else if (u.id.equals(g.owner)) {
				g.owner = g.members.iterator().next();
			}
		} else if ("kickgroup".equals(kind)) {
			if (!u.id.equals(g.owner)) {
				answer(n, kind, false);
				return;
			}
			Set<String> told = new LinkedHashSet<String>(g.members);
			for (String id : ids(event.text())) {
				if (!id.equals(g.owner)) {
					g.members.remove(id);
				}
			}
			send(answer(n, kind, true));
			tell(g, told, u.id, groupEvent(kind).set("uids", event.text()));
		} else if ("addgroupmember".equals(kind)) {
			Set<String> members = new LinkedHashSet<String>(g.members);
			for (String id : ids(event.text())) {
				if (server.store.users.containsKey(id)) {
					members.add(id);
				}
			}
			if (members.size() > u.groupMax()) {
				answer(n, kind, false);
				return;
			}
			g.members = members;
			Node a = answer(n, kind, true);
			a.child("event").set("name", g.name);
			send(a);
			tell(g, g.members, u.id, groupEvent(kind).set("uids", event.text()));
		} else {
			fanOut(n, u, g.members, g.name);
		}
	}

	private void create(Node n, Store.User u, Node event) {
		Group g = new Group();
		g.id = server.store.nextId();
		g.owner = u.id;
		g.members.add(u.id);
		for (String id : ids(event.text())) {
			if (server.store.users.containsKey(id)) {
				g.members.add(id);
			}
		}
		if (g.members.size() > u.groupMax()) {
			answer(n, "creategroup", false);
			return;
		}
		String name = event.attr("name");
		g.name = name == null || name.trim().length() == 0 ? "Group " + g.id : name.trim();
		server.store.groups.put(g.id, g);
		Node a = answer(n, "creategroup", true);
		a.child("event").set("gid", g.id).set("name", g.name);
		send(a);
		tell(g, g.members, u.id, groupEvent("creategroup").set("gid", g.id).set("name", g.name));
	}

	private String groupList(Store.User u) {
		List<Object> l = Json.list();
		for (Group g : server.store.groups.values()) {
			if (g.members.contains(u.id)) {
				List<Object> members = Json.list();
				for (String id : g.members) {
					Store.User m = server.store.users.get(id);
					members.add(Json.obj("id", id, "name", m == null ? id : m.name));
				}
				l.add(Json.obj("id", g.id, "name", g.name, "owner", g.owner, "members", members));
			}
		}
		return Json.write(l);
	}

	/** The answer to a group request (same id, back to the sender); sent unless ok (then the caller sends it). */
	private Node answer(Node req, String kind, boolean ok) {
		Node m = new Node("message").set("type", "chat").set("from", req.attr("to")).set("to", req.attr("from"));
		if (req.attr("id") != null) {
			m.set("id", req.attr("id"));
		}
		Node e = new Node("event").set("xmlns", "jabber:client").set("kind", "groupresult").set("request",
				kind == null ? "" : kind).set("result", ok ? "ok" : "error");
		m.children.add(e);
		if (!ok) {
			send(m);
		}
		return m;
	}

	private Node groupEvent(String kind) {
		return new Node("event").set("xmlns", "jabber:client").set("kind", kind);
	}

	/** The event from the group to each of ids but one. */
	private void tell(Group g, Set<String> ids, String except, Node event) {
		for (String id : ids) {
			if (!id.equals(except)) {
				Node m = new Node("message").set("type", "chat").set("from", g.id + "@" + mHost).set("to",
						ImPush.jid(id)).set("nick", g.name);
				m.children.add(event.copy());
				send(m);
			}
		}
	}

	private void fanOut(Node n, Store.User u, Set<String> members, String groupName) {
		Node body = n.child("body");
		if (body != null) {
			if (body.attr("name") == null) {
				body.set("name", u.name);
			}
			body.set("sponsor", ImPush.jid(u.id));
		}
		String from = bare(n.attr("to"));
		for (String id : members) {
			if (id.equals(u.id)) {
				continue;
			}
			Node m = n.copy();
			m.remove("xmlns");
			m.set("from", from).set("to", ImPush.jid(id)).set("nick", groupName);
			if (m.attr("type") == null) {
				m.set("type", "chat");
			}
			send(m);
		}
	}

	private Node error(Node req, String condition) {
		Node m = new Node(req.name).set("type", "error").set("from", req.attr("to")).set("to", req.attr("from"));
		if (req.attr("id") != null) {
			m.set("id", req.attr("id"));
		}
		Node e = new Node("error").set("type", "cancel");
		e.children.add(new Node(condition).set("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas"));
		m.children.add(e);
		return m;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String sha1(String s) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%040x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
