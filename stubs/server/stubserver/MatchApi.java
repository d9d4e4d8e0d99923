// Part of the stand-in for the app's backend (stubs/server): matches (competitions and heart
// activities) with their entries, love donations, comments and red packets, past matches, search and
// the city list (/activity/apply and
// /activity/click are AccountApi's). Seeds what a fresh backend is configured with: the channels, a
// running and a past competition, a heart activity with its red-packet pool, one banner ad (a page).
package stubserver;

import java.awt.Color;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

class MatchApi {

	static class Channel {
		String id, name, pic;
	}

	static final long DAY = 86400;
	/** The most coins one red packet holds. */
	static final long RED_MAX = 20;

	private final Random mRandom = new Random();

	MatchApi(StubServer s) throws IOException {
		Store st = s.store;
		long now = Store.now();
		Channel sing = channel(st, "Singing", new Color(240, 90, 120));
		channel(st, "Dancing", new Color(90, 160, 240));
		Channel model = channel(st, "Modelling", new Color(150, 110, 230));
		Store.Activity a = activity(st, "1", "Summer singing contest", "Sing your favourite song and win the audience.",
				now - DAY, now + 30 * DAY, "Beijing", sing.id, new Color(250, 160, 60));
		a.redPool = 500;
		activity(st, "1", "Spring catwalk", "Our spring modelling show.", now - 60 * DAY, now - 20 * DAY, "Shanghai",
				model.id, new Color(120, 200, 160));
		Store.Activity heart = activity(st, "2", "Books for a mountain school",
				"Send love to buy books for the children of a mountain school.", now - DAY, now + 15 * DAY,
				"Chengdu", "", new Color(230, 70, 90));
		heart.redPool = 300;
		Store.Ad ad = new Store.Ad();
		ad.id = st.nextId();
		ad.name = a.title;
		ad.pic = a.pic;
		ad.desc = a.content;
		ad.type = "2"; // opens the match in the match rankings, its page elsewhere
		ad.link = s.saveFile(("<html><body><h1>" + a.title + "</h1>" + a.content + "</body></html>")
				.getBytes("UTF-8"), ".html");
		ad.dataId = a.id;
		st.ads.put(ad.id, ad);

		s.route("/activity/index", this, "detail");
		s.route("/activity/yeardetail", this, "yearDetail");
		s.route("/activity/share", this, "past");
		s.route("/activity/detail", this, "entries");
		s.route("/activity/hasred", this, "hasRed");
		s.route("/activity/getred", this, "getRed");
		s.route("/activity/search", this, "search");
		s.route("/activity/citylist", this, "cities");
		s.route("/activity/detlove", this, "heart");
		s.route("/activity/sendlove", this, "sendLove");
		s.route("/activity/postcomm", this, "postComment");
		s.route("/activity/comm", this, "commentList");
		s.route("/activity/lovemore", this, "lovers");
	}

	private static Channel channel(Store st, String name, Color color) throws IOException {
		Channel c = new Channel();
		c.id = st.nextId();
		c.name = name;
		c.pic = st.image(color);
		st.channels.add(c);
		return c;
	}

	static Store.Activity activity(Store st, String type, String title, String text, long start, long end,
			String city, String channel, Color color) throws IOException {
		Store.Activity a = new Store.Activity();
		a.id = st.nextId();
		a.type = type;
		a.title = title;
		a.content = "<p>" + text + "</p>";
		a.startTime = start;
		a.endTime = end;
		a.city = city;
		a.channelId = channel;
		a.pic = st.image(color);
		st.activities.put(a.id, a);
		return a;
	}

	/** The official account shares a card (notice 12 a match, 13 an entry) with the users of the match's city but one. */
	static void shareInCity(Store st, Store.Activity a, String type, String id, String name, String pic, String desc,
			String except) {
		if (a.city.length() == 0) {
			return;
		}
		String card = Json.write(Json.obj("id", id, "name", name, "pic", pic, "desc", desc));
		for (Store.User u : st.users.values()) {
			if (a.city.equals(u.city) && !u.id.equals(except)) {
				st.push.notice(ImPush.OFFICIAL, "Official service", u.id, type, null, card);
			}
		}
	}

	// ---- helpers (shared with VideoApi and RankApi) ----

	static Store.Activity activity(Req r, String key) {
		Store.Activity a = r.store.activities.get(r.need(key));
		if (a == null) {
			throw new Fail("No such activity");
		}
		return a;
	}

	static boolean started(Store.Activity a) {
		return Store.now() >= a.startTime;
	}

	static boolean ended(Store.Activity a) {
		return Store.now() > a.endTime;
	}

	static String flag(boolean b) {
		return b ? "1" : "0";
	}

	/** u's entry (production) in match a, or null. */
	static Store.Production entry(Store st, Store.Activity a, Store.User u) {
		for (Store.Production p : st.productions.values()) {
			if (p.activityId.equals(a.id) && p.userId.equals(u.id)) {
				return p;
			}
		}
		return null;
	}

	/** Whether u takes part: has an entry in a competition, or sent love to a heart activity. */
	static boolean joined(Store st, Store.Activity a, Store.User u) {
		return "2".equals(a.type) ? a.loves.containsKey(u.id) : entry(st, a, u) != null;
	}

	/** The entries of a, best first (synthetical = income + popularity). */
	static List<Store.Production> ranking(Store st, Store.Activity a) {
		List<Store.Production> l = new ArrayList<Store.Production>();
		for (Store.Production p : st.productions.values()) {
			if (a == null || p.activityId.equals(a.id)) {
				l.add(p);
			}
		}
		Collections.sort(l, new Comparator<Store.Production>() {
			@Override
			public int compare(Store.Production x, Store.Production y) {
				return Long.compare(y.income + y.popularity, x.income + x.popularity);
			}
		});
		return l;
	}

	private static int takers(Store st, Store.Activity a) {
		return "2".equals(a.type) ? a.loves.size() : ranking(st, a).size();
	}

	private static boolean hasRed(Store.Activity a) {
		return a.redPool > 0 && !ended(a);
	}

	private static String period(Store.Activity a) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		return f.format(new Date(a.startTime * 1000)) + " ~ " + f.format(new Date(a.endTime * 1000));
	}

	/** Up to n banner ads, newest first. */
	static List<Object> ads(Store st, int n) {
		List<Store.Ad> all = new ArrayList<Store.Ad>(st.ads.values());
		Collections.reverse(all);
		List<Object> l = Json.list();
		for (Store.Ad ad : all) {
			if (l.size() < n) {
				l.add(Json.obj("id", ad.id, "pic", ad.pic, "type", ad.type, "link", ad.link, "data_id", ad.dataId));
			}
		}
		return l;
	}

	/** A match as the match lists show it. */
	static Map<String, Object> match(Store st, Store.Activity a, Store.User me) {
		List<Object> top = Json.list();
		if ("2".equals(a.type)) {
			for (Object o : lovers(st, a)) {
				if (top.size() < 3) {
					top.add(o);
				}
			}
		} else {
			for (Store.Production p : ranking(st, a)) {
				if (top.size() < 3) {
					top.add(st.brief(st.user(p.userId)));
				}
			}
		}
		return Json.obj("activity_id", a.id, "id", a.id, "pic", a.pic, "title", a.title, "number",
				Json.str(takers(st, a)), "join_num", Json.str(takers(st, a)), "time", period(a), "act_type", a.type,
				"is_join", flag(me != null && joined(st, a, me)), "is_end", flag(ended(a)), "is_start", started(a),
				"has_red", hasRed(a), "start_time", Json.str(Math.max(0, a.startTime - Store.now())), "video_url",
				a.videoUrl, "ranklist", top);
	}

	/** The match detail (also the latest-match answer). */
	private static Map<String, Object> detail(Store st, Store.Activity a, Store.User me) {
		long now = Store.now();
		return Json.obj("activity_id", a.id, "id", a.id, "title", a.title, "pic", a.pic, "content", a.content,
				"is_join", flag(joined(st, a, me)), "is_end", flag(ended(a)), "endtime", Math.max(0, a.endTime - now),
				"start_time", Json.str(Math.max(0, a.startTime - now)), "is_start", started(a), "has_red", hasRed(a),
				"has_prize", ended(a) && a.prizeVideoUrl.length() > 0, "prize_video_url", a.prizeVideoUrl, "im_id",
				ImPush.OFFICIAL, "im_name", "Official service");
	}

	// ---- competitions ----

	Object detail(Req r) {
		Store.User me = r.caller();
		if (r.get("id", null) != null) {
			return detail(r.store, activity(r, "id"), me);
		}
		// the latest competition: the one that started last
		Store.Activity latest = null;
		for (Store.Activity a : r.store.activities.values()) {
			if ("1".equals(a.type) && !a.id.equals(r.store.showActivityId) && started(a)
					&& (latest == null || a.startTime > latest.startTime)) {
				latest = a;
			}
		}
		if (latest == null) {
			throw new Fail("No match at present");
		}
		return detail(r.store, latest, me);
	}

	Object yearDetail(Req r) {
		return detail(r.store, r.store.activities.get(r.store.showActivityId), r.caller());
	}

	Object past(Req r) {
		Store.User me = r.callerOrNull();
		List<Store.Activity> l = new ArrayList<Store.Activity>();
		for (Store.Activity a : r.store.activities.values()) {
			if ("1".equals(a.type) && ended(a)) {
				l.add(a);
			}
		}
		Collections.sort(l, new Comparator<Store.Activity>() {
			@Override
			public int compare(Store.Activity x, Store.Activity y) {
				return Long.compare(y.endTime, x.endTime);
			}
		});
		List<Object> out = Json.list();
		for (Store.Activity a : l) {
			out.add(match(r.store, a, me));
		}
		return r.page("datalist", out);
	}

	Object entries(Req r) {
		Store.Activity a = activity(r, "activity");
		List<Object> l = Json.list();
		for (Store.Production p : ranking(r.store, a)) {
			l.add(Json.obj("user_id", p.userId, "activity_id", a.id, "production_id", p.id, "synthetical",
					Json.str(p.income + p.popularity), "income", Json.str(p.income), "popularity",
					Json.str(p.popularity), "userdata", r.store.brief(r.store.user(p.userId))));
		}
		return r.page("datalist", l);
	}

	Object hasRed(Req r) {
		Store.User me = r.caller();
		Store.Activity a = activity(r, "id");
		Store.Production p = entry(r.store, a, me);
		return Json.obj("has_red", hasRed(a), "is_join", joined(r.store, a, me), "production_id", p == null ? ""
				: p.id, "is_end", flag(ended(a)), "im_id", ImPush.OFFICIAL, "im_name", "Official service");
	}

	/** One red packet a user: a random share of the pool for those who take part. */
	Object getRed(Req r) {
		Store.User me = r.caller();
		Store.Activity a = activity(r, "id");
		Long had = a.reds.get(me.id);
		if (had != null) {
			return Json.obj("is_get", true, "money", Json.str(had));
		}
		if (!started(a)) {
			throw new Fail("This activity has not started yet");
		}
		if (!joined(r.store, a, me)) {
			throw new Fail("2".equals(a.type) ? "Send love first" : "Join the match first");
		}
		if (!hasRed(a)) {
			return Json.obj("is_get", false, "money", "0");
		}
		long money = Math.min(a.redPool, 1 + mRandom.nextInt((int) RED_MAX));
		a.redPool -= money;
		a.reds.put(me.id, money);
		GoldApi.credit(r.store, me, money, "Red packet: " + a.title, a.id);
		return Json.obj("is_get", false, "money", Json.str(money), "y_money", Json.str(me.yMoney));
	}

	Object search(Req r) {
		Store.User me = r.callerOrNull();
		String k = r.need("k").toLowerCase();
		List<Object> l = Json.list();
		for (Store.Activity a : r.store.activities.values()) {
			if (a.title.toLowerCase().contains(k) || a.city.toLowerCase().contains(k)) {
				l.add(match(r.store, a, me));
			}
		}
		return r.page(l);
	}

	/** The cities of the matches: all of them, and the hot ones (most matches) first. */
	Object cities(Req r) {
		final Map<String, Integer> count = new LinkedHashMap<String, Integer>();
		for (Store.Activity a : r.store.activities.values()) {
			if (a.city.length() > 0) {
				Integer n = count.get(a.city);
				count.put(a.city, n == null ? 1 : n + 1);
			}
		}
		List<String> hot = new ArrayList<String>(count.keySet());
		Collections.sort(hot, new Comparator<String>() {
			@Override
			public int compare(String x, String y) {
				return count.get(y) - count.get(x);
			}
		});
		List<Object> h = Json.list();
		for (String c : hot.subList(0, Math.min(6, hot.size()))) {
			h.add(Json.obj("name", c));
		}
		List<Object> l = Json.list();
		for (String c : new TreeSet<String>(count.keySet())) {
			l.add(Json.obj("name", c));
		}
		return Json.obj("hot", h, "list", l);
	}

	// ---- heart activities ----

	private static Store.Activity heart(Req r, String key) {
		Store.Activity a = activity(r, key);
		if (!"2".equals(a.type)) {
			throw new Fail("No such heart activity");
		}
		return a;
	}

	/** Those who sent love to a, most coins first. */
	private static List<Object> lovers(Store st, Store.Activity a) {
		List<Map.Entry<String, Long>> l = new ArrayList<Map.Entry<String, Long>>(a.loves.entrySet());
		Collections.sort(l, new Comparator<Map.Entry<String, Long>>() {
			@Override
			public int compare(Map.Entry<String, Long> x, Map.Entry<String, Long> y) {
				return Long.compare(y.getValue(), x.getValue());
			}
		});
		List<Object> out = Json.list();
		for (Map.Entry<String, Long> e : l) {
			Store.User u = st.user(e.getKey());
			Map<String, Object> m = st.brief(u);
			m.put("money", Json.str(e.getValue()));
			m.put("vip_time", Json.str(u.vipUntil));
			out.add(m);
		}
		return out;
	}

	Object heart(Req r) {
		Store.User me = r.caller();
		Store.Activity a = heart(r, "id");
		long now = Store.now();
		String desc = a.content.replaceAll("<[^>]*>", ""); // plain text: the screen sets it as text
		Map<String, Object> m = Json.obj("id", a.id, "title", a.title, "pic", a.pic, "desc", desc, "video_url",
				a.videoUrl, "im_id", ImPush.OFFICIAL, "im_name", "Official service", "is_start", started(a), "is_end",
				flag(ended(a)), "start_time", Json.str(Math.max(0, a.startTime - now)), "endtime", Math.max(0,
						a.endTime - now), "servertime", now, "is_love", a.loves.containsKey(me.id), "has_red",
				hasRed(a), "y_money", Json.str(me.yMoney));
		m.put("love", lovers(r.store, a));
		m.put("comm", VideoApi.first(VideoApi.comments(r.store, "3", a.id), VideoApi.DETAIL_ROWS));
		return m;
	}

	Object sendLove(Req r) {
		Store.User me = r.caller();
		Store.Activity a = heart(r, "id");
		if (!started(a) || ended(a)) {
			throw new Fail(ended(a) ? "This activity has ended" : "This activity has not started yet");
		}
		long money = r.getInt("money", 0);
		GoldApi.pay(r.store, me, money, "Love: " + a.title, a.id);
		Long had = a.loves.get(me.id);
		a.loves.put(me.id, (had == null ? 0 : had) + money);
		r.store.marquee.add(me.name + " sent " + money + " coins of love to " + a.title);
		return Json.obj("y_money", Json.str(me.yMoney), "money", Json.str(a.loves.get(me.id)));
	}

	Object postComment(Req r) {
		Store.Activity a = heart(r, "activity_id");
		if (ended(a)) {
			throw new Fail("This activity has ended");
		}
		return Json.obj("ok", true, "id", VideoApi.comment(r, "3", a.id, "").id);
	}

	Object commentList(Req r) {
		return r.page(VideoApi.comments(r.store, "3", heart(r, "activity_id").id));
	}

	Object lovers(Req r) {
		return r.page(lovers(r.store, heart(r, "id")));
	}
}
