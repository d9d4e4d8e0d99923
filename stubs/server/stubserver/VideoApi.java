// Part of the stand-in for the app's backend (stubs/server): productions (the entries of a match:
// detail, votes, comments, voters, gift senders, search)
// and the comments shared with wishes and heart activities (Store.comments, which /user/comm
// lists to their owners).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class VideoApi {

	/** How many comments, voters and gift senders a detail shows. */
	static final int DETAIL_ROWS = 10;

	VideoApi(StubServer s) {
		s.route("/production/det", this, "detail");
		s.route("/production/vote", this, "vote");
		s.route("/production/postcomm", this, "postComment");
		s.route("/production/comm", this, "commentList");
		s.route("/production/votelist", this, "voters");
		s.route("/production/giftlist", this, "giftSenders");
		s.route("/production/search", this, "search");
	}

	// ---- comments (shared) ----

	/** Adds the caller's comment (params content, reply_uid) on target of type ("1" production, "2" wish, "3" heart activity) owned by ownerId. */
	static Store.Comment comment(Req r, String type, String targetId, String ownerId) {
		Store.User u = r.caller();
		String content = r.need("content");
		String reply = r.get("reply_uid", "0");
		if (!reply.equals("0")) {
			r.store.user(reply);
		}
		Store.Comment c = comment(r.store, type, targetId, ownerId, u.id, content, reply);
		// the owner and the replied user see it under their comment row (notice 9)
		String body = Json.write(comment(r.store, c));
		if (ownerId.length() > 0 && !ownerId.equals(u.id)) {
			r.store.push.notice(u.id, u.name, ownerId, "9", null, body);
		}
		if (!reply.equals("0") && !reply.equals(u.id) && !reply.equals(ownerId)) {
			r.store.push.notice(u.id, u.name, reply, "9", null, body);
		}
		return c;
	}

	static Store.Comment comment(Store st, String type, String targetId, String ownerId, String userId,
			String content, String replyUid) {
		Store.Comment c = new Store.Comment();
		c.id = st.nextId();
		c.type = type;
		c.targetId = targetId;
		c.ownerId = ownerId;
		c.userId = userId;
		c.content = content;
		c.replyUid = replyUid;
		c.time = Store.now();
		st.comments.add(c);
		return c;
	}

	static Map<String, Object> comment(Store st, Store.Comment c) {
		Store.User u = st.user(c.userId);
		Store.User to = c.replyUid.equals("0") ? null : st.users.get(c.replyUid);
		return Json.obj("id", c.id, "user_id", u.id, "name", u.name, "pic", u.pic, "thumb_pic", u.thumbPic,
				"content", c.content, "time", Json.str(c.time), "is_vip", u.isVip() ? 1 : 0, "reply_uid", c.replyUid,
				"reply_uname", to == null ? "" : to.name, "type", c.type, "production_id", "2".equals(c.type) ? ""
						: c.targetId, "wish_id", "2".equals(c.type) ? c.targetId : "");
	}

	/** The comments on target, newest first. */
	static List<Object> comments(Store st, String type, String targetId) {
		List<Object> l = Json.list();
		for (int i = st.comments.size() - 1; i >= 0; i--) {
			Store.Comment c = st.comments.get(i);
			if (c.type.equals(type) && c.targetId.equals(targetId)) {
				l.add(comment(st, c));
			}
		}
		return l;
	}

	static List<Object> first(List<Object> l, int n) {
		return new ArrayList<Object>(l.subList(0, Math.min(n, l.size())));
	}

	// ---- productions ----

	static Store.Production production(Req r, String key) {
		Store.Production p = r.store.productions.get(r.need(key));
		if (p == null) {
			throw new Fail("No such entry");
		}
		return p;
	}

	/** The senders of gifts to p, newest first: one row a sender with the gifts of the latest kind sent. */
	private static List<Object> giftSenders(Store st, Store.Production p) {
		Map<String, Map<String, Object>> rows = new LinkedHashMap<String, Map<String, Object>>();
		for (int i = st.giftsSent.size() - 1; i >= 0; i--) {
			Store.GiftSent g = st.giftsSent.get(i);
			if (!p.id.equals(g.productionId)) {
				continue;
			}
			Map<String, Object> row = rows.get(g.from);
			if (row == null) {
				row = st.brief(st.user(g.from));
				row.put("gift_name", st.gift(g.giftId).name);
				row.put("gift_num", "0");
				row.put("store_id", g.giftId);
				rows.put(g.from, row);
			}
			if (row.get("store_id").equals(g.giftId)) {
				row.put("gift_num", Json.str(Long.parseLong((String) row.get("gift_num")) + g.count));
			}
		}
		return new ArrayList<Object>(rows.values());
	}

	private static List<Object> voters(Store st, Store.Production p) {
		List<Object> l = Json.list();
		for (int i = p.voters.size() - 1; i >= 0; i--) {
			l.add(st.brief(st.user(p.voters.get(i))));
		}
		return l;
	}

	Object detail(Req r) {
		Store.User me = r.caller();
		Store.Production p = production(r, "id");
		Store.User owner = r.store.user(p.userId);
		Store.Activity a = r.store.activities.get(p.activityId);
		Map<String, Object> m = Json.obj("id", p.id, "production_id", p.id, "name", p.name, "pic", p.pic,
				"video_url", p.videoUrl, "video_share", p.videoUrl, "manifesto", p.manifesto, "user_id", p.userId,
				"time", Json.str(p.time), "vote_nub", Json.str(p.votes), "is_vote", p.voters.contains(me.id) ? "1"
						: "0", "data_type", p.dataType, "pic_arr", p.picArr);
		m.put("activity", Json.obj("id", a.id, "name", a.title, "is_join", MatchApi.entry(r.store, a, me) != null,
				"is_end", MatchApi.ended(a)));
		Map<String, Object> user = r.store.brief(owner);
		user.put("y_money", Json.str(owner.yMoney));
		m.put("userdata", user);
		m.put("userlist", first(giftSenders(r.store, p), DETAIL_ROWS));
		m.put("uservotelist", first(voters(r.store, p), DETAIL_ROWS));
		m.put("comm", first(comments(r.store, "1", p.id), DETAIL_ROWS));
		m.put("ad", MatchApi.ads(r.store, 1));
		return m;
	}

	Object vote(Req r) {
		Store.User me = r.caller();
		Store.Production p = production(r, "production_id");
		Store.Activity a = r.store.activities.get(p.activityId);
		if (MatchApi.ended(a)) {
			throw new Fail("This match has ended");
		}
		if (p.voters.contains(me.id)) {
			throw new Fail("You have already voted for this entry");
		}
		p.voters.add(me.id);
		p.votes++;
		p.popularity++;
		Store.User owner = r.store.user(p.userId);
		owner.popularity++;
		r.store.marquee.add(me.name + " voted for " + p.name + " (" + owner.name + ")");
		return Json.obj("vote_nub", Json.str(p.votes));
	}

	Object postComment(Req r) {
		Store.Production p = production(r, "pro_id");
		Store.Comment c = comment(r, "1", p.id, p.userId);
		return Json.obj("ok", true, "id", c.id);
	}

	Object commentList(Req r) {
		return r.page(comments(r.store, "1", production(r, "pro_id").id));
	}

	Object voters(Req r) {
		return r.page(voters(r.store, production(r, "id")));
	}

	Object giftSenders(Req r) {
		return r.page(giftSenders(r.store, production(r, "id")));
	}

	Object search(Req r) {
		String k = r.need("k").toLowerCase();
		List<Object> l = Json.list();
		List<Store.Production> all = new ArrayList<Store.Production>(r.store.productions.values());
		for (int i = all.size() - 1; i >= 0; i--) {
			Store.Production p = all.get(i);
			String owner = r.store.user(p.userId).name;
			if (p.name.toLowerCase().contains(k) || p.manifesto.toLowerCase().contains(k)
					|| owner.toLowerCase().contains(k)) {
				l.add(AccountApi.production(r.store, p));
			}
		}
		return r.page(l);
	}
}
