// Part of the stand-in for the app's backend (stubs/server): the IM endpoints:
// qz discussions (membership over HTTP; GroupComponent fans their
// messages out), group red packets, official notices (/index/msg; StubServer.postNotice sends one
// to every user from man_1), recommended users and the advanced search.
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class ImApi {

	/** A discussion (qz) of an activity: type "1" the entrants' one, "2" the business one. */
	static class Qz {
		String id, activityId, type, name, pic;
		boolean isPublic;
		int max;
		Set<String> members = new LinkedHashSet<String>();
		Set<String> admins = new HashSet<String>();
	}

	/** A group red packet: its shares are drawn when it is sent. type "0" lucky, "1" normal. */
	static class GroupRed {
		String id, userId, type, info;
		long price, time, endTime;
		List<Long> shares = new ArrayList<Long>();
		List<String> takers = new ArrayList<String>();
		List<Long> takenAt = new ArrayList<Long>();
	}

	/** The text of an official notice (Store.Notice keeps its id, title and reward). */
	static class NoticeText {
		String abstractContent, content, pic, type;
		long time;
	}

	/** A profile counts as new for this many seconds after sign-up. */
	static final long NEW_USER = 3 * MatchApi.DAY;
	private static final int[][] AGES = { { 0, 200 }, { 18, 25 }, { 26, 30 }, { 31, 35 }, { 36, 40 }, { 41, 200 } };

	private final StubServer server;
	private final Random mRandom = new Random();

	ImApi(StubServer s) throws IOException {
		server = s;
		s.route("/qz/list", this, "qzList");
		s.route("/qz/member", this, "qzMembers");
		s.route("/qz/quit", this, "qzQuit");
		s.route("/qz/activitylist", this, "qzOfActivity");
		s.route("/qz/join", this, "qzJoin");
		s.route("/user/grouppush", this, "groupPush");
		s.route("/red/send", this, "sendRed");
		s.route("/red/receive", this, "receiveRed");
		s.route("/red/detail", this, "redDetail");
		s.route("/index/msg", this, "notices");
		s.route("/user/find", this, "find");
		s.route("/user/search", this, "search");
		s.route("/user/comm", this, "comments");
		GroupComponent.start(s);
	}

	// ---- qz ----

	private static Map<String, Object> qz(Qz q, Store.User u) {
		return Json.obj("id", q.id, "type", q.type, "name", q.name, "pic", q.pic, "is_public", q.isPublic ? "1"
				: "0", "is_member", q.members.contains(u.id) ? "1" : "0", "is_admin", q.admins.contains(u.id) ? "1"
				: "0", "num", Json.str(q.members.size()), "is_full", q.members.size() >= q.max, "activity_id",
				q.activityId);
	}

	private static Qz qz(Req r) {
		Qz q = r.store.qzs.get(r.need("qz_id"));
		if (q == null) {
			throw new Fail("No such discussion group");
		}
		return q;
	}

	Object qzList(Req r) {
		Store.User u = r.caller();
		List<Object> l = Json.list();
		for (Qz q : r.store.qzs.values()) {
			if (q.members.contains(u.id)) {
				l.add(qz(q, u));
			}
		}
		return Json.obj("ok", true, "list", l);
	}

	Object qzMembers(Req r) {
		r.caller();
		Qz q = qz(r);
		List<Object> l = Json.list();
		for (String id : q.members) {
			Store.User m = r.store.users.get(id);
			if (m != null) {
				l.add(Json.obj("id", m.id, "thumb_pic", m.thumbPic, "name", m.name, "is_admin", q.admins
						.contains(m.id) ? "1" : "0"));
			}
		}
		return r.page(l);
	}

	Object qzQuit(Req r) {
		Store.User u = r.caller();
		Qz q = qz(r);
		String uid = r.get("uid", u.id);
		if (!uid.equals(u.id)) {
			if (!q.admins.contains(u.id)) {
				throw new Fail("Only the group's admin can remove members");
			}
			if (q.admins.contains(uid)) {
				throw new Fail("An admin can't be removed");
			}
		}
		if (!q.members.remove(uid)) {
			throw new Fail("Not a member of this group");
		}
		q.admins.remove(uid);
		if (q.admins.isEmpty() && !q.members.isEmpty()) {
			q.admins.add(q.members.iterator().next());
		}
		return Json.obj("ok", true, "num", Json.str(q.members.size()));
	}

	/** The activity's two discussions, made the first time they are asked for. */
	private List<Qz> ofActivity(Store st, Store.Activity a) {
		List<Qz> l = new ArrayList<Qz>();
		for (Qz q : st.qzs.values()) {
			if (q.activityId.equals(a.id)) {
				l.add(q);
			}
		}
		if (l.isEmpty()) {
			l.add(newQz(st, a, "1", a.title + " entrants", true));
			l.add(newQz(st, a, "2", a.title + " partners", false));
		}
		return l;
	}

	private static Qz newQz(Store st, Store.Activity a, String type, String name, boolean open) {
		Qz q = new Qz();
		q.id = st.nextId();
		q.activityId = a.id;
		q.type = type;
		q.name = name;
		q.pic = a.pic;
		q.isPublic = open;
		q.max = 500;
		st.qzs.put(q.id, q);
		return q;
	}

	Object qzOfActivity(Req r) {
		Store.User u = r.caller();
		Store.Activity a = r.store.activities.get(r.need("activity_id"));
		if (a == null) {
			throw new Fail("No such activity");
		}
		List<Qz> qs = ofActivity(r.store, a);
		List<Object> l = Json.list();
		for (Qz q : qs) {
			if (q.members.contains(u.id)) {
				l.add(qz(q, u));
			}
		}
		for (Qz q : qs) {
			if (!q.members.contains(u.id)) {
				l.add(qz(q, u));
			}
		}
		return r.page(l);
	}

	Object qzJoin(Req r) {
		Store.User u = r.caller();
		Qz q = qz(r);
		if (!q.isPublic) {
			throw new Fail("This group can only be joined by invitation");
		}
		if (q.members.contains(u.id)) {
			throw new Fail("You are already a member");
		}
		if (q.members.size() >= q.max) {
			throw new Fail("This group is full");
		}
		if (q.members.isEmpty()) {
			q.admins.add(u.id); // the first member keeps the group
		}
		q.members.add(u.id);
		return Json.obj("ok", true, "num", Json.str(q.members.size()));
	}

	Object groupPush(Req r) {
		Store.User u = r.caller();
		String id = r.need("id");
		if ("0".equals(r.get("is_push"))) {
			r.store.mutedGroups.add(u.id + "/" + id);
		} else {
			r.store.mutedGroups.remove(u.id + "/" + id);
		}
		return Json.obj("ok", true);
	}

	// ---- group red packets ----

	Object sendRed(Req r) {
		Store.User u = r.caller();
		String type = r.need("type");
		if (!type.equals("0") && !type.equals("1")) {
			throw new Fail("Invalid type");
		}
		int num = r.getInt("num", 0);
		if (num < 1 || num > 100) {
			throw new Fail("A red packet has 1 to 100 shares");
		}
		long price = r.getInt("price", 0);
		long total = "0".equals(type) ? price : price * num;
		if (price <= 0 || total < num) {
			throw new Fail("Invalid amount");
		}
		GroupRed g = new GroupRed();
		g.id = r.store.nextId();
		g.userId = u.id;
		g.type = type;
		g.info = r.get("info", "");
		g.price = total;
		g.time = Store.now();
		if ("0".equals(type)) {
			// lucky: random shares of at least one coin each
			long left = total - num;
			List<Long> cuts = new ArrayList<Long>();
			for (int i = 0; i < num - 1; i++) {
				cuts.add((long) (mRandom.nextDouble() * (left + 1)));
			}
			cuts.add(0L);
			cuts.add(left);
			Collections.sort(cuts);
			for (int i = 1; i < cuts.size(); i++) {
				g.shares.add(1 + cuts.get(i) - cuts.get(i - 1));
			}
		} else {
			for (int i = 0; i < num; i++) {
				g.shares.add(price);
			}
		}
		GoldApi.pay(r.store, u, total, "Group red packet", g.id);
		r.store.groupReds.put(g.id, g);
		return Json.obj("ok", true, "id", g.id, "y_money", Json.str(u.yMoney));
	}

	private static GroupRed groupRed(Req r) {
		GroupRed g = r.store.groupReds.get(r.need("id"));
		if (g == null) {
			throw new Fail("No such red packet");
		}
		return g;
	}

	Object receiveRed(Req r) {
		Store.User u = r.caller();
		GroupRed g = groupRed(r);
		int i = g.takers.indexOf(u.id);
		if (i >= 0) {
			return Json.obj("ok", true, "has_receive", true, "price", Json.str(g.shares.get(i)));
		}
		if (g.takers.size() >= g.shares.size()) {
			return Json.obj("ok", true, "has_receive", false, "price", "0");
		}
		long share = g.shares.get(g.takers.size());
		g.takers.add(u.id);
		g.takenAt.add(Store.now());
		if (g.takers.size() == g.shares.size()) {
			g.endTime = Store.now();
		}
		Store.User from = r.store.users.get(g.userId);
		GoldApi.credit(r.store, u, share, "Red packet from " + (from == null ? g.userId : from.name), g.id);
		return Json.obj("ok", true, "has_receive", false, "price", Json.str(share));
	}

	Object redDetail(Req r) {
		Store.User u = r.caller();
		GroupRed g = groupRed(r);
		Store.User from = r.store.user(g.userId);
		boolean done = g.takers.size() == g.shares.size();
		long best = -1;
		if (done && "0".equals(g.type)) {
			for (int i = 0; i < g.takers.size(); i++) {
				best = Math.max(best, g.shares.get(i));
			}
		}
		List<Object> l = Json.list();
		boolean bestGiven = false;
		for (int i = 0; i < g.takers.size(); i++) {
			Store.User t = r.store.users.get(g.takers.get(i));
			long share = g.shares.get(i);
			boolean isBest = !bestGiven && share == best;
			bestGiven |= isBest;
			l.add(Json.obj("id", g.takers.get(i), "name", t == null ? "" : t.name, "pic", t == null ? "" : t.thumbPic,
					"time", g.takenAt.get(i), "price", Json.str(share), "is_best", isBest));
		}
		return Json.obj("ok", true, "id", g.id, "type", g.type, "time", g.time, "end_time", g.endTime, "total_num",
				Json.str(g.shares.size()), "get_num", Json.str(g.takers.size()), "price", Json.str(g.price),
				"has_receive", g.takers.contains(u.id), "info", g.info, "user_id", from.id, "user_name", from.name,
				"user_pic", from.thumbPic, "list", l);
	}

	// ---- official notices ----

	Object notices(Req r) {
		Store.User u = r.caller();
		List<Object> l = Json.list();
		List<Store.Notice> all = new ArrayList<Store.Notice>(r.store.notices.values());
		for (int i = all.size() - 1; i >= 0; i--) {
			Store.Notice n = all.get(i);
			NoticeText t = r.store.noticeTexts.get(n.id);
			if (t == null || t.time < u.regTime) {
				continue;
			}
			l.add(Json.obj("msg_id", n.id, "title", n.title, "abstract_content", t.abstractContent, "thumb_pic", t.pic,
					"pic", t.pic, "time", Json.str(t.time), "type", t.type, "content", t.content, "money", Json
							.str(n.money), "is_read", u.readNotices.contains(n.id)));
		}
		return r.page(l);
	}

	/** Operator: a new official notice, sent to every user as notice type 1 from man_1. */
	static String postNotice(Store st, String title, String content, long money) {
		Store.Notice n = new Store.Notice();
		n.id = st.nextId();
		n.title = title;
		n.money = money;
		NoticeText t = new NoticeText();
		t.content = content;
		t.abstractContent = content.length() > 60 ? content.substring(0, 60) + "..." : content;
		t.pic = st.officialAvatar;
		t.type = "1";
		t.time = Store.now();
		st.notices.put(n.id, n);
		st.noticeTexts.put(n.id, t);
		for (Store.User u : st.users.values()) {
			st.push.notice(ImPush.OFFICIAL, "Official service", u.id, "1", null, title);
		}
		return n.id;
	}

	// ---- comments ----

	/** Comments on the user's works (and wishes with is_wish "1") and replies to the user, newest first. */
	Object comments(Req r) {
		Store.User me = r.userOrCaller("user_id");
		boolean wishes = "1".equals(r.get("is_wish"));
		List<Object> l = Json.list();
		for (int i = r.store.comments.size() - 1; i >= 0; i--) {
			Store.Comment c = r.store.comments.get(i);
			if (c.userId.equals(me.id) || "2".equals(c.type) && !wishes) {
				continue;
			}
			if (!me.id.equals(c.ownerId) && !me.id.equals(c.replyUid)) {
				continue;
			}
			Store.User u = r.store.users.get(c.userId);
			Store.User to = r.store.users.get(c.replyUid);
			l.add(Json.obj("id", c.id, "name", u == null ? "" : u.name, "user_id", c.userId, "pic", u == null ? ""
					: u.pic, "thumb_pic", u == null ? "" : u.thumbPic, "content", c.content, "time", Json.str(c.time),
					"is_vip", u != null && u.isVip() ? 1 : 0, "reply_uid", c.replyUid, "reply_uname", to == null ? ""
							: to.name, "type", c.type, "production_id", "2".equals(c.type) ? "" : c.targetId,
					"wish_id", "2".equals(c.type) ? c.targetId : ""));
		}
		return r.page(l);
	}

	// ---- users ----

	private static Map<String, Object> push(Store.User u, boolean isNew) {
		return Json.obj("id", u.id, "name", u.name, "pic", u.pic, "thumb_pic", u.thumbPic, "sex", u.sex,
				"level_id", u.levelId(), "career_id", u.choice("career_id"), "career_name", u.choice("career_name"),
				"position", u.position, "is_new", isNew, "is_vip", u.isVip() ? 1 : 0);
	}

	/** Other users with a finished profile, the most recently active first. */
	private static List<Store.User> others(Store st, Store.User me) {
		List<Store.User> l = new ArrayList<Store.User>();
		for (Store.User u : st.users.values()) {
			if (u != me && !u.isNeed()) {
				l.add(u);
			}
		}
		Collections.sort(l, new Comparator<Store.User>() {
			@Override
			public int compare(Store.User a, Store.User b) {
				return Long.compare(b.lastDoTime, a.lastDoTime);
			}
		});
		return l;
	}

	static boolean hasOthers(Store st, Store.User me) {
		return !others(st, me).isEmpty();
	}

	Object find(Req r) {
		Store.User me = r.caller();
		String type = r.get("type", "1");
		List<Object> l = Json.list();
		if ("2".equals(type)) {
			// users found in the caller's phone contacts (as the caller checked them, /tel/check)
			Map<String, String> contacts = r.store.contacts.get(me.id);
			if (contacts != null) {
				for (Store.User u : others(r.store, me)) {
					if (contacts.containsKey(u.phone)) {
						Map<String, Object> m = push(u, Store.now() - u.regTime < NEW_USER);
						m.put("contact_name", contacts.get(u.phone));
						l.add(m);
					}
				}
			}
		} else {
			// recommended: the other sex first when the caller's sex is known
			List<Object> rest = Json.list();
			for (Store.User u : others(r.store, me)) {
				Map<String, Object> m = push(u, Store.now() - u.regTime < NEW_USER);
				if (me.sex.length() > 0 && me.sex.equals(u.sex)) {
					rest.add(m);
				} else {
					l.add(m);
				}
			}
			l.addAll(rest);
		}
		return r.page(l);
	}

	private static int age(long birthday) {
		if (birthday == 0) {
			return -1;
		}
		Calendar b = Calendar.getInstance();
		b.setTimeInMillis(birthday * 1000);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
		if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) {
			age--;
		}
		return age;
	}

	Object search(Req r) {
		Store.User me = r.caller();
		if (!me.isVip()) {
			throw new Fail("The advanced search is for VIP members");
		}
		String level = r.get("level_id", "0");
		int lastTime = r.getInt("last_time", 0);
		String vip = r.get("is_vip", "0");
		int ageType = r.getInt("age_type", 0);
		String career = r.get("career_id", "");
		List<Object> l = Json.list();
		for (Store.User u : others(r.store, me)) {
			if (!"0".equals(level) && !level.equals(u.levelId())) {
				continue;
			}
			if (lastTime > 0 && Store.now() - u.lastDoTime > lastTime * 60L) {
				continue;
			}
			if ("1".equals(vip) && !u.isVip() || "2".equals(vip) && u.isVip()) {
				continue;
			}
			if (ageType > 0 && ageType < AGES.length) {
				int age = age(u.birthday);
				if (age < AGES[ageType][0] || age > AGES[ageType][1]) {
					continue;
				}
			}
			if (career.length() > 0 && !"0".equals(career) && !career.equals(u.choice("career_id"))) {
				continue;
			}
			l.add(push(u, Store.now() - u.regTime < NEW_USER));
		}
		return r.page(l);
	}
}
