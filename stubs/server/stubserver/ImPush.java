// Part of the stand-in for the app's backend (stubs/server): the server's XMPP notices. A notice is
// a chat message <message nick=".."><body>..</body><event xmlns="jabber:client" kind="notice"
// type=".." subtype="..">CONTENT</event></message> sent through prosody from the account it is
// from: an official account (man_1, mall; made here, with a vCard) or the user who caused it (a
// session of that account with resource "stubserver" that sends no presence). Without prosody
// nothing is sent. Sending runs on one worker thread, in order, after the HTTP answer.
package stubserver;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageEvent;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.packet.VCard;

public class ImPush {

	/** The official service account and the mall account. */
	public static final String OFFICIAL = "man_1";
	public static final String MALL = "mall";

	private final StubServer server;
	private final Map<String, XMPPConnection> mConnections = new HashMap<String, XMPPConnection>();
	private final Map<String, String> mOfficialPass = new HashMap<String, String>();
	private final ExecutorService mExecutor;
	private final List<Closeable> mCloseOnStop = new ArrayList<Closeable>();

	ImPush(StubServer server) {
		this.server = server;
		mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stubserver-im");
				t.setDaemon(true);
				return t;
			}
		});
	}

	static String jid(String id) {
		return id + "@" + Prosody.DOMAIN;
	}

	/** A notice from user (or official account) fromId, shown under fromNick, to user toId. */
	void notice(String fromId, String fromNick, String toId, String type, String subtype, String content) {
		Message m = new Message(jid(toId), Message.Type.chat);
		m.attributes.addAttribute("nick", fromNick == null ? "" : fromNick);
		m.setBody(content);
		MessageEvent e = new MessageEvent();
		e.mAttris.addAttribute("kind", "notice");
		e.mAttris.addAttribute("type", type);
		if (subtype != null) {
			e.mAttris.addAttribute("subtype", subtype);
		}
		e.setContent(content);
		m.addExtension(e);
		send(fromId, m);
	}

	/** A chat text from fromId to toId. */
	void text(String fromId, String fromNick, String toId, String text) {
		Message m = new Message(jid(toId), Message.Type.chat);
		m.attributes.addAttribute("nick", fromNick == null ? "" : fromNick);
		m.setBody(text);
		send(fromId, m);
	}

	/** Sends a message as account fromId (password from the users, or an official account). */
	void send(final String fromId, final Message m) {
		if (server.prosody == null) {
			return;
		}
		final String pass;
		Store.User u = server.store.users.get(fromId);
		if (u != null) {
			pass = u.imPass;
		} else {
			pass = officialPass(fromId);
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					connection(fromId, pass).sendPacket(m);
				} catch (Exception e) {
					System.out.println("stubserver: XMPP send as " + fromId + " failed: " + e);
					close(fromId);
				}
			}
		});
	}

	private synchronized String officialPass(String id) {
		String p = mOfficialPass.get(id);
		if (p == null) {
			p = Long.toHexString(Double.doubleToLongBits(Math.random()));
			server.prosody.createAccount(id, p);
			mOfficialPass.put(id, p);
		}
		return p;
	}

	private XMPPConnection connection(String id, String pass) throws XMPPException {
		XMPPConnection c = mConnections.get(id);
		if (c != null && c.isConnected() && c.isAuthenticated()) {
			return c;
		}
		ConnectionConfiguration cfg = new ConnectionConfiguration("127.0.0.1", server.prosody.getC2sPort(),
				Prosody.DOMAIN);
		cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		cfg.setSendPresence(false);
		cfg.setReconnectionAllowed(false);
		cfg.setRosterLoadedAtLogin(false);
		c = new XMPPConnection(cfg);
		c.connect();
		c.login(id, pass, "stubserver");
		if (mOfficialPass.containsKey(id)) {
			final VCard v = new VCard();
			v.setNickName(OFFICIAL.equals(id) ? "Official service" : "Gift mall");
			v.setField("DESC", server.store.officialAvatar);
			v.save(c);
			// clients ask the sending session (this resource) for the card: it answers
			final XMPPConnection conn = c;
			c.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(Packet p) {
					VCard answer = new VCard();
					answer.setNickName(v.getNickName());
					answer.setField("DESC", v.getField("DESC"));
					answer.setType(IQ.Type.RESULT);
					answer.setPacketID(p.getPacketID());
					answer.setTo(p.getFrom());
					conn.sendPacket(answer);
				}
			}, new PacketFilter() {
				@Override
				public boolean accept(Packet p) {
					return p instanceof VCard && ((VCard) p).getType() == IQ.Type.GET;
				}
			});
		}
		mConnections.put(id, c);
		return c;
	}

	private void close(String id) {
		XMPPConnection c = mConnections.remove(id);
		if (c != null) {
			c.disconnect();
		}
	}

	/** Something that ends with the server (the group components). */
	synchronized void closeOnStop(Closeable c) {
		mCloseOnStop.add(c);
	}

	synchronized void stop() {
		for (Closeable c : mCloseOnStop) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
		mExecutor.shutdownNow();
		for (XMPPConnection c : mConnections.values()) {
			c.disconnect();
		}
		mConnections.clear();
	}
}
