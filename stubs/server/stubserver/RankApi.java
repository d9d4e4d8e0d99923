// Part of the stand-in for the app's backend (stubs/server): rankings (hot entries, channels, match
// lists by city / channel / my joined, a match's entry and spender rankings, the year ranking) and the
// news ticker made of what users did.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class RankApi {

	/** How many ticker lines /marquee shows. */
	static final int MARQUEE = 10;

	RankApi(StubServer s) {
		s.route("/rank/hot", this, "hot");
		s.route("/rank/channel", this, "channels");
		s.route("/rank/local", this, "matches");
		s.route("/index/index", this, "entries");
		s.route("/index/user", this, "spenders");
		s.route("/index/yearrank", this, "year");
		s.route("/marquee", this, "marquee");
	}

	/** An entry as a ranking card (type "1"). */
	private static Map<String, Object> card(Store st, Store.Production p, Store.User me) {
		Store.User u = st.user(p.userId);
		return Json.obj("id", p.id, "type", "1", "pic", p.pic, "thumb_pic", u.thumbPic, "u_pic", u.thumbPic, "name",
				p.name, "manifesto", p.manifesto, "synthetical", Json.str(p.income + p.popularity), "is_vote", me != null
						&& p.voters.contains(me.id), "pay_yun_num", Json.str(p.income), "data_type", p.dataType,
				"user_id", u.id, "video_url", p.videoUrl, "is_vip", MatchApi.flag(u.isVip()), "sex", u.sex, "list",
				Json.list());
	}

	/** A user as a ranking card (type "3"). */
	private static Map<String, Object> card(Store.User u) {
		return Json.obj("id", u.id, "type", "3", "pic", u.pic, "thumb_pic", u.thumbPic, "u_pic", u.thumbPic, "name",
				u.name, "manifesto", u.explain, "synthetical", Json.str(u.income + u.popularity), "is_vote", false,
				"pay_yun_num", Json.str(u.spent), "data_type", "", "user_id", u.id, "video_url", "", "is_vip",
				MatchApi.flag(u.isVip()), "sex", u.sex, "list", Json.list());
	}

	Object hot(Req r) {
		Store.User me = r.callerOrNull();
		List<Object> l = Json.list();
		for (Store.Production p : MatchApi.ranking(r.store, null)) {
			l.add(card(r.store, p, me));
		}
		Map<String, Object> m = r.page(l);
		m.put("ad", MatchApi.ads(r.store, 5));
		return m;
	}

	Object channels(Req r) {
		List<Object> l = Json.list();
		for (MatchApi.Channel c : r.store.channels) {
			l.add(Json.obj("id", c.id, "name", c.name, "pic", c.pic));
		}
		Map<String, Object> m = r.page(l);
		m.put("ad", MatchApi.ads(r.store, 5));
		return m;
	}

	/** Matches of a city, of a channel, or those the caller joined; running ones first, newest first. */
	Object matches(Req r) {
		Store.User me = r.callerOrNull();
		String city = r.get("city", null);
		String channel = r.get("channel_id", null);
		boolean mine = "1".equals(r.get("is_me_join"));
		if (city == null && channel == null && !mine) {
			throw new Fail("Missing parameter: city");
		}
		if (mine && me == null) {
			me = r.caller();
		}
		List<Store.Activity> l = new ArrayList<Store.Activity>();
		for (Store.Activity a : r.store.activities.values()) {
			if (city != null && !a.city.equals(city) || channel != null && !a.channelId.equals(channel) || mine
					&& !MatchApi.joined(r.store, a, me)) {
				continue;
			}
			l.add(a);
		}
		Collections.sort(l, new Comparator<Store.Activity>() {
			@Override
			public int compare(Store.Activity x, Store.Activity y) {
				boolean xe = MatchApi.ended(x), ye = MatchApi.ended(y);
				if (xe != ye) {
					return xe ? 1 : -1;
				}
				return Long.compare(y.startTime, x.startTime);
			}
		});
		List<Object> out = Json.list();
		for (Store.Activity a : l) {
			out.add(MatchApi.match(r.store, a, me));
		}
		return r.page(out);
	}

	/** The caller's place in a ranking: myranklist (the number, "0" = none) and myrankname (text holding it). */
	private static void myRank(Map<String, Object> m, int place) {
		m.put("myranklist", Json.str(place));
		m.put("myrankname", place > 0 ? "My rank: " + place : "You are not ranked yet");
	}

	/** A match's entries by synthetical: type "1" all, "2" men, "3" women. */
	Object entries(Req r) {
		Store.User me = r.callerOrNull();
		Store.Activity a = MatchApi.activity(r, "activity_id");
		String type = r.get("type", "1");
		List<Object> l = Json.list();
		int place = 0;
		for (Store.Production p : MatchApi.ranking(r.store, a)) {
			String sex = r.store.user(p.userId).sex;
			if ("2".equals(type) && !"1".equals(sex) || "3".equals(type) && !"2".equals(sex)) {
				continue;
			}
			l.add(card(r.store, p, me));
			if (me != null && p.userId.equals(me.id)) {
				place = l.size();
			}
		}
		Map<String, Object> m = r.page(l);
		myRank(m, place);
		m.put("ad", MatchApi.ads(r.store, 5));
		return m;
	}

	/** The richest users (coins spent): type "1" all, "2" women. */
	Object spenders(Req r) {
		Store.User me = r.callerOrNull();
		MatchApi.activity(r, "activity_id");
		String type = r.get("type", "1");
		List<Store.User> users = new ArrayList<Store.User>();
		for (Store.User u : r.store.users.values()) {
			if (u.spent > 0 && (!"2".equals(type) || "2".equals(u.sex))) {
				users.add(u);
			}
		}
		Collections.sort(users, new Comparator<Store.User>() {
			@Override
			public int compare(Store.User x, Store.User y) {
				return Long.compare(y.spent, x.spent);
			}
		});
		List<Object> l = Json.list();
		int place = 0;
		for (Store.User u : users) {
			l.add(card(u));
			if (u == me) {
				place = l.size();
			}
		}
		Map<String, Object> m = r.page(l);
		myRank(m, place);
		m.put("ad", MatchApi.ads(r.store, 5));
		return m;
	}

	/** Users by synthetical (income + popularity). */
	Object year(Req r) {
		List<Store.User> users = new ArrayList<Store.User>(r.store.users.values());
		Collections.sort(users, new Comparator<Store.User>() {
			@Override
			public int compare(Store.User x, Store.User y) {
				return Long.compare(y.income + y.popularity, x.income + x.popularity);
			}
		});
		List<Object> l = Json.list();
		for (Store.User u : users) {
			if (u.income + u.popularity > 0) {
				l.add(r.store.detail(u));
			}
		}
		return r.page(l);
	}

	Object marquee(Req r) {
		List<Object> l = Json.list();
		List<String> all = r.store.marquee;
		for (int i = all.size() - 1; i >= 0 && l.size() < MARQUEE; i--) {
			l.add(Json.obj("content", all.get(i)));
		}
		return Json.obj("list", l);
	}
}
