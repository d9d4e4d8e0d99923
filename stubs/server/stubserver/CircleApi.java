// Part of the stand-in for the app's backend (stubs/server): the friend circle (moods of the caller
// and their friends, homepages, detail, publish, like, comment, reward, delete, and the messages these
// make for the people concerned). Friends are the
// users with a mutual subscription in prosody's rosters; without prosody nobody has friends. Each
// message and a friend's new mood also go out as the XMPP notices the app counts for its banner.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CircleApi {

	static class Mood {
		String id, userId, content, city, type;
		boolean isPublic;
		Map<String, Object> data; // shared item {id, text[, url]} of types 2-8
		List<String> remind = new ArrayList<String>();
		List<Object> pics = new ArrayList<Object>(); // {pic, thumb_pic}
		List<String> praises = new ArrayList<String>(); // newest first
		List<Comment> comments = new ArrayList<Comment>(); // oldest first
		List<Reward> rewards = new ArrayList<Reward>(); // newest first
		long time;
	}

	static class Comment {
		String id, userId, content, replyUserId = "";
		long time;
	}

	static class Reward {
		String userId;
		long coins;
	}

	/** A friend-circle message: type "1" comment / reply, "2" like, "3" mention, "4" reward. */
	static class Message {
		String id, toId, fromId, type, info, moodId;
		long time;
		boolean read;
	}

	static final int MAX_REWARD = 200;
	/** The XMPP notice types of the message types 1-4, and of a friend's new mood. */
	static final String[] PUSH_TYPES = { "18", "19", "20", "28" };
	static final String PUSH_NEW_MOOD = "17";

	private final StubServer server;

	CircleApi(StubServer s) {
		server = s;
		s.route("/friend/circle", this, "feed");
		s.route("/friend/home", this, "home");
		s.route("/friend/detail", this, "detail");
		s.route("/friend/addshare", this, "publish");
		s.route("/friend/addlike", this, "like");
		s.route("/friend/addcomm", this, "comment");
		s.route("/friend/deletecomm", this, "deleteComment");
		s.route("/friend/delshare", this, "delete");
		s.route("/friend/reward", this, "reward");
		s.route("/friend/msglist", this, "messages");
		s.route("/friend/msgdelete", this, "deleteMessages");
	}

	private Set<String> friends(Store.User u) {
		return server.prosody == null ? new LinkedHashSet<String>() : server.prosody.friends(u.id);
	}

	private static Mood mood(Req r) {
		Mood m = r.store.moods.get(r.need("share_id"));
		if (m == null) {
			throw new Fail("This post has been deleted");
		}
		return m;
	}

	/** Whether viewer may see m: own moods, and others' public ones. */
	private static boolean visible(Mood m, Store.User viewer) {
		return m.isPublic || m.userId.equals(viewer.id);
	}

	private static void message(Store st, Mood m, String fromId, String toId, String type, String info) {
		if (fromId.equals(toId)) {
			return;
		}
		Message msg = new Message();
		msg.id = st.nextId();
		msg.toId = toId;
		msg.fromId = fromId;
		msg.type = type;
		msg.info = info;
		msg.moodId = m.id;
		msg.time = Store.now();
		st.circleMessages.add(msg);
		// the app counts these pushes for its unread banner (18 comment, 19 like, 20 mention, 28 reward)
		Store.User from = st.user(fromId);
		st.push.notice(fromId, from.name, toId, PUSH_TYPES[Integer.parseInt(type) - 1], null, Json.write(Json.obj(
				"avatar", from.thumbPic, "share_id", m.id, "type", type)));
	}

	private static String firstThumb(Mood m) {
		if (m.pics.isEmpty()) {
			return "";
		}
		Object t = ((Map<?, ?>) m.pics.get(0)).get("thumb_pic");
		return t == null ? "" : t.toString();
	}

	/** A mood with its likes, comments and rewards as viewer sees it. */
	private static Map<String, Object> record(Store st, Mood m, Store.User viewer) {
		Store.User u = st.user(m.userId);
		List<String> names = new ArrayList<String>();
		for (String id : m.remind) {
			names.add(st.user(id).name);
		}
		StringBuilder remind = new StringBuilder();
		for (String n : names) {
			remind.append(remind.length() > 0 ? "\u3001" : "").append(n);
		}
		Map<String, Object> rec = Json.obj("share_id", m.id, "user_id", u.id, "name", u.name, "pic", u.thumbPic,
				"content", m.content, "remind", remind.toString(), "city", m.city, "time", m.time, "type", m.type,
				"is_public", m.isPublic, "is_praise", m.praises.contains(viewer.id), "praise_num", m.praises.size(),
				"comm_num", m.comments.size(), "reward_num", m.rewards.size());
		if (m.data != null) {
			rec.put("data", m.data);
		}
		rec.put("pic_list", m.pics);
		List<Object> praises = Json.list();
		for (String id : m.praises) {
			praises.add(Json.obj("user_id", id, "name", st.user(id).name));
		}
		rec.put("praise_list", praises);
		List<Object> comments = Json.list();
		for (Comment c : m.comments) {
			Store.User to = c.replyUserId.length() == 0 ? null : st.users.get(c.replyUserId);
			comments.add(Json.obj("comm_id", c.id, "id", c.id, "user_id", c.userId, "name", st.user(c.userId).name,
					"content", c.content, "time", c.time, "reply_user_id", c.replyUserId, "reply_user_name", to == null
							? "" : to.name));
		}
		rec.put("comm_list", comments);
		List<Object> rewards = Json.list();
		for (Reward w : m.rewards) {
			rewards.add(Json.obj("user_id", w.userId, "name", st.user(w.userId).name, "yun_num", w.coins));
		}
		rec.put("reward_list", rewards);
		return rec;
	}

	/** The moods of the given users that viewer may see, newest first, as one page. */
	private static Map<String, Object> page(Req r, Set<String> owners, Store.User viewer) {
		List<Object> l = Json.list();
		List<Mood> all = new ArrayList<Mood>(r.store.moods.values());
		for (int i = all.size() - 1; i >= 0; i--) {
			Mood m = all.get(i);
			if (owners.contains(m.userId) && visible(m, viewer)) {
				l.add(record(r.store, m, viewer));
			}
		}
		return r.page(l);
	}

	Object feed(Req r) {
		Store.User me = r.caller();
		Set<String> owners = friends(me);
		owners.add(me.id);
		Map<String, Object> m = page(r, owners, me);
		int unread = 0;
		String upic = "";
		for (Message msg : r.store.circleMessages) {
			if (msg.toId.equals(me.id) && !msg.read) {
				unread++;
				upic = r.store.user(msg.fromId).thumbPic;
			}
		}
		m.put("user_id", me.id);
		m.put("name", me.name);
		m.put("pic", me.thumbPic);
		m.put("upic", upic);
		m.put("cover", me.cover);
		m.put("sign", me.explain);
		m.put("newmsg", unread);
		return m;
	}

	Object home(Req r) {
		Store.User me = r.caller();
		Store.User u = r.userOrCaller("user_id");
		Set<String> owner = new LinkedHashSet<String>();
		owner.add(u.id);
		Map<String, Object> m = page(r, owner, me);
		m.put("ok", true);
		m.put("user_id", u.id);
		m.put("name", u.name);
		m.put("pic", u.thumbPic);
		m.put("cover", u.cover);
		m.put("sign", u.explain);
		m.put("is_friend", friends(me).contains(u.id));
		return m;
	}

	Object detail(Req r) {
		Store.User me = r.caller();
		Mood m = mood(r);
		if (!visible(m, me)) {
			throw new Fail("This post is private");
		}
		Map<String, Object> rec = record(r.store, m, me);
		rec.put("ok", true);
		rec.put("is_delete", false);
		return rec;
	}

	Object publish(Req r) {
		Store.User me = r.caller();
		Mood m = new Mood();
		m.content = r.get("content", "").trim();
		m.isPublic = !"0".equals(r.get("is_public", "1"));
		m.city = r.get("city", "");
		for (String id : r.get("remind", "").split(",")) {
			if (id.trim().length() > 0 && !m.remind.contains(id.trim())) {
				m.remind.add(r.store.user(id.trim()).id);
			}
		}
		if (!m.isPublic && !m.remind.isEmpty()) {
			throw new Fail("A private post can't mention anyone");
		}
		String pics = r.get("pic", "").trim();
		if (pics.length() > 0) {
			Object o = Json.parse(pics);
			if (!(o instanceof List)) {
				throw new Fail("Invalid pictures");
			}
			for (Object p : (List<?>) o) {
				if (!(p instanceof Map) || !(((Map<?, ?>) p).get("pic") instanceof String)) {
					throw new Fail("Invalid pictures");
				}
				Map<?, ?> pm = (Map<?, ?>) p;
				Object thumb = pm.get("thumb_pic");
				m.pics.add(Json.obj("pic", pm.get("pic"), "thumb_pic", thumb == null ? pm.get("pic") : thumb));
			}
		}
		m.type = r.get("type", "1");
		if (!m.type.matches("[1-8]")) {
			throw new Fail("Invalid type");
		}
		if (!m.type.equals("1")) {
			Object d = Json.parse(r.need("data"));
			if (!(d instanceof Map)) {
				throw new Fail("Invalid shared item");
			}
			Map<?, ?> dm = (Map<?, ?>) d;
			m.data = Json.obj("id", String.valueOf(dm.get("id")), "text", dm.get("text") == null ? "" : dm.get("text")
					.toString(), "url", dm.get("url") == null ? "" : dm.get("url").toString());
		}
		if (m.content.length() == 0 && m.pics.isEmpty() && m.data == null) {
			throw new Fail("Write something or add a picture");
		}
		m.id = r.store.nextId();
		m.userId = me.id;
		m.time = Store.now();
		r.store.moods.put(m.id, m);
		for (String id : m.remind) {
			message(r.store, m, me.id, id, "3", m.content);
		}
		if (m.isPublic) {
			for (String id : friends(me)) {
				r.store.push.notice(me.id, me.name, id, PUSH_NEW_MOOD, null, Json.write(Json.obj("share_id", m.id)));
			}
		}
		return Json.obj("ok", true, "share_id", m.id);
	}

	Object like(Req r) {
		Store.User me = r.caller();
		Mood m = mood(r);
		if (!visible(m, me)) {
			throw new Fail("This post is private");
		}
		String status;
		if (m.praises.remove(me.id)) {
			status = "2";
		} else {
			m.praises.add(0, me.id);
			status = "1";
			message(r.store, m, me.id, m.userId, "2", "");
		}
		return Json.obj("ok", true, "status", status, "praise_num", Json.str(m.praises.size()));
	}

	Object comment(Req r) {
		Store.User me = r.caller();
		Mood m = mood(r);
		if (!visible(m, me)) {
			throw new Fail("This post is private");
		}
		Comment c = new Comment();
		c.content = r.need("content");
		String replyTo = r.get("comm_id", "");
		if (replyTo.length() > 0) {
			for (Comment o : m.comments) {
				if (o.id.equals(replyTo)) {
					c.replyUserId = o.userId;
				}
			}
			if (c.replyUserId.length() == 0) {
				throw new Fail("That comment has been deleted");
			}
		}
		c.id = r.store.nextId();
		c.userId = me.id;
		c.time = Store.now();
		m.comments.add(c);
		message(r.store, m, me.id, m.userId, "1", c.content);
		if (c.replyUserId.length() > 0 && !c.replyUserId.equals(m.userId)) {
			message(r.store, m, me.id, c.replyUserId, "1", c.content);
		}
		return Json.obj("ok", true, "comm_id", c.id);
	}

	Object deleteComment(Req r) {
		Store.User me = r.caller();
		String id = r.need("comm_id");
		for (Mood m : r.store.moods.values()) {
			for (Iterator<Comment> it = m.comments.iterator(); it.hasNext();) {
				Comment c = it.next();
				if (c.id.equals(id)) {
					if (!c.userId.equals(me.id)) {
						throw new Fail("You can only delete your own comments");
					}
					it.remove();
					return Json.obj("ok", true, "comm_num", m.comments.size());
				}
			}
		}
		throw new Fail("No such comment");
	}

	Object delete(Req r) {
		Store.User me = r.caller();
		Mood m = mood(r);
		if (!m.userId.equals(me.id)) {
			throw new Fail("You can only delete your own posts");
		}
		r.store.moods.remove(m.id);
		for (Iterator<Message> it = r.store.circleMessages.iterator(); it.hasNext();) {
			if (it.next().moodId.equals(m.id)) {
				it.remove();
			}
		}
		return Json.obj("ok", true);
	}

	Object reward(Req r) {
		Store.User me = r.caller();
		Mood m = mood(r);
		if (m.userId.equals(me.id)) {
			throw new Fail("You can't reward your own post");
		}
		int coins = r.getInt("yun_num", 0);
		if (coins < 1 || coins > MAX_REWARD) {
			throw new Fail("A reward is 1 to " + MAX_REWARD + " coins");
		}
		Store.User owner = r.store.user(m.userId);
		GoldApi.pay(r.store, me, coins, "Reward to " + owner.name, m.id);
		GoldApi.credit(r.store, owner, coins, "Reward from " + me.name, m.id);
		owner.income += coins;
		Reward w = new Reward();
		w.userId = me.id;
		w.coins = coins;
		m.rewards.add(0, w);
		message(r.store, m, me.id, m.userId, "4", String.valueOf(coins));
		return Json.obj("ok", true, "reward_num", m.rewards.size(), "y_money", Json.str(me.yMoney));
	}

	Object messages(Req r) {
		Store.User me = r.caller();
		List<Message> mine = new ArrayList<Message>();
		for (Message msg : r.store.circleMessages) {
			if (msg.toId.equals(me.id)) {
				mine.add(msg);
			}
		}
		Collections.reverse(mine);
		List<Object> l = Json.list();
		for (Message msg : mine) {
			Store.User from = r.store.user(msg.fromId);
			Mood m = r.store.moods.get(msg.moodId);
			l.add(Json.obj("share_notice_id", msg.id, "id", msg.id, "user_id", from.id, "name", from.name, "pic",
					from.thumbPic, "thumb_pic", from.thumbPic, "type", msg.type, "info", msg.info, "time", msg.time,
					"share_id", msg.moodId, "share_pic", firstThumb(m), "content", m.content));
			msg.read = true;
		}
		return r.page(l);
	}

	Object deleteMessages(Req r) {
		Store.User me = r.caller();
		String id = r.get("share_notice_id", "");
		boolean found = false;
		for (Iterator<Message> it = r.store.circleMessages.iterator(); it.hasNext();) {
			Message msg = it.next();
			if (msg.toId.equals(me.id) && (id.length() == 0 || msg.id.equals(id))) {
				it.remove();
				found = true;
			}
		}
		if (!found && id.length() > 0) {
			throw new Fail("No such message");
		}
		return Json.obj("ok", true);
	}
}
