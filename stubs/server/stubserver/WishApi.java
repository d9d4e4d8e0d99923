// Part of the stand-in for the app's backend (stubs/server): wishes (a gift split into pieces that
// others fund: lists, detail, add, comments, helpers, close, revive request, funding orders) and the
// gift-box wishlist (/goods/dislike and
// /goods/detail are MallApi's). A funding order is paid only through the payment notify
// (StubServer.markOrderPaid): then its pieces count, the payer helps and the blessing is a comment.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class WishApi {

	static class Wish {
		String id, userId, name, type, pic, videoUrl, desc, goodsId, goodsName, goodsPic;
		List<String> pics = new ArrayList<String>();
		long time, endTime, days, goodsPrice, totalNum, finishNum; // goodsPrice in fen
		boolean closed; // closed by its owner
		List<Funding> fundings = new ArrayList<Funding>();
	}

	static class Funding {
		String userId;
		long num, fen;
	}

	/** Open wishes a user may have at a time. */
	static final int MAX_OPEN = 1, MAX_OPEN_VIP = 5;
	static final int MAX_DAYS = 15;

	private final StubServer server;

	WishApi(StubServer s) {
		server = s;
		s.route("/wish/index", this, "all");
		s.route("/wish/my", this, "mine");
		s.route("/wish/det", this, "detail");
		s.route("/wish/add", this, "add");
		s.route("/wish/postcomm", this, "postComment");
		s.route("/wish/comm", this, "commentList");
		s.route("/wish/collectlist", this, "helpers");
		s.route("/wish/finish", this, "close");
		s.route("/wish/resurgence", this, "revive");
		s.route("/wish/collectalipay", this, "fundAlipay");
		s.route("/wish/collectyl", this, "fundUnionPay");
		s.route("/box/wish", this, "wishlist");
	}

	static Wish wish(Req r, String key) {
		Wish w = r.store.wishes.get(r.need(key));
		if (w == null) {
			throw new Fail("No such wish");
		}
		return w;
	}

	/** All pieces funded (or closed by the owner). */
	static boolean finished(Wish w) {
		return w.closed || w.finishNum >= w.totalNum;
	}

	/** Time is up while not finished. */
	static boolean ended(Wish w) {
		return !finished(w) && Store.now() > w.endTime;
	}

	static boolean open(Wish w) {
		return !finished(w) && !ended(w);
	}

	private static boolean canWish(Store st, Store.User u) {
		int n = 0;
		for (Wish w : st.wishes.values()) {
			if (w.userId.equals(u.id) && open(w)) {
				n++;
			}
		}
		return n < (u.isVip() ? MAX_OPEN_VIP : MAX_OPEN);
	}

	/** The price of num pieces in fen; the last piece takes what the equal shares leave. */
	private static long price(Wish w, long num) {
		long piece = w.goodsPrice / w.totalNum;
		long fen = piece * num;
		if (w.finishNum + num >= w.totalNum) {
			fen += w.goodsPrice - piece * w.totalNum;
		}
		return fen;
	}

	private static String left(long seconds) {
		long d = seconds / 86400, h = seconds % 86400 / 3600, m = seconds % 3600 / 60;
		return d > 0 ? d + "d " + h + "h" : h > 0 ? h + "h " + m + "m" : m + "m";
	}

	private static Map<String, Object> item(Store st, Wish w) {
		Store.User u = st.user(w.userId);
		return Json.obj("id", w.id, "name", w.name, "type", w.type, "time", w.time, "pic", w.pic, "video_url",
				w.videoUrl, "finish_num", Json.str(Math.min(w.finishNum, w.totalNum)), "total_num", Json
						.str(w.totalNum), "is_finish", finished(w), "is_end", ended(w), "user_id", u.id,
				"user_thumb_pic", u.thumbPic, "userdata", st.brief(u));
	}

	/** The helpers of w, most funded first: the user and what they paid (goods_price, yuan). */
	private static List<Object> helpers(Store st, Wish w) {
		final Map<String, Long> paid = new LinkedHashMap<String, Long>();
		for (int i = w.fundings.size() - 1; i >= 0; i--) {
			Funding f = w.fundings.get(i);
			Long had = paid.get(f.userId);
			paid.put(f.userId, (had == null ? 0 : had) + f.fen);
		}
		List<String> ids = new ArrayList<String>(paid.keySet());
		Collections.sort(ids, new Comparator<String>() {
			@Override
			public int compare(String x, String y) {
				return Long.compare(paid.get(y), paid.get(x));
			}
		});
		List<Object> l = Json.list();
		for (String id : ids) {
			Map<String, Object> m = st.brief(st.user(id));
			m.put("goods_price", GoldApi.rmb(paid.get(id)));
			l.add(m);
		}
		return l;
	}

	Object all(Req r) {
		List<Object> l = Json.list();
		List<Wish> all = new ArrayList<Wish>(r.store.wishes.values());
		for (int i = all.size() - 1; i >= 0; i--) {
			l.add(item(r.store, all.get(i)));
		}
		return r.page(l);
	}

	Object mine(Req r) {
		Store.User me = r.caller();
		Store.User u = r.userOrCaller("user_id");
		List<Object> l = Json.list();
		List<Wish> all = new ArrayList<Wish>(r.store.wishes.values());
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).userId.equals(u.id)) {
				l.add(item(r.store, all.get(i)));
			}
		}
		Map<String, Object> m = r.page(l);
		m.put("can_wish", canWish(r.store, me));
		return m;
	}

	Object detail(Req r) {
		Store.User me = r.caller();
		Wish w = wish(r, "id");
		Store.User u = r.store.user(w.userId);
		Map<String, Object> m = item(r.store, w);
		m.put("desc", w.desc);
		m.put("end_date", open(w) ? left(w.endTime - Store.now()) : "0m");
		m.put("is_edit", me == u && open(w) && w.fundings.isEmpty());
		m.put("pic_arr", w.pics);
		Map<String, Object> user = r.store.brief(u);
		user.put("hi_limit", Json.str(u.hiLimit()));
		user.put("y_money", Json.str(u.yMoney));
		m.put("userdata", user);
		m.put("goods_data", Json.obj("id", w.goodsId, "name", w.goodsName, "pic", w.goodsPic, "price", GoldApi
				.rmb(w.goodsPrice), "total_num", Json.str(w.totalNum)));
		m.put("comm", VideoApi.first(VideoApi.comments(r.store, "2", w.id), VideoApi.DETAIL_ROWS));
		m.put("userlist", VideoApi.first(helpers(r.store, w), VideoApi.DETAIL_ROWS));
		return m;
	}

	Object add(Req r) {
		Store.User me = r.caller();
		if (!canWish(r.store, me)) {
			throw new Fail("You have reached the maximum number of wishes");
		}
		Wish w = new Wish();
		w.name = r.need("name");
		w.type = r.need("type");
		if (!w.type.matches("[1-5]")) {
			throw new Fail("Invalid wish type");
		}
		Matcher d = Pattern.compile("(\\d+)").matcher(r.need("end_date"));
		w.days = d.find() ? Long.parseLong(d.group(1)) : 0;
		if (w.days < 1 || w.days > MAX_DAYS) {
			throw new Fail("A wish lasts 1 to " + MAX_DAYS + " days");
		}
		w.desc = r.get("desc", "");
		w.videoUrl = r.get("video_url", "");
		for (Object o : (List<?>) listParam(r, "pic_arr")) {
			w.pics.add(String.valueOf(o));
		}
		w.pic = r.get("pic", w.pics.isEmpty() ? "" : w.pics.get(0));
		if (w.pics.isEmpty() && w.videoUrl.length() == 0) {
			throw new Fail("Add a video or pictures to your wish");
		}
		w.goodsId = r.get("goods_id", "");
		if (w.goodsId.length() > 0 && !r.store.goods.containsKey(w.goodsId)) {
			throw new Fail("No such goods");
		}
		w.goodsName = r.need("goods_name");
		w.goodsPic = r.get("goods_pic", "");
		try {
			w.goodsPrice = Math.round(Double.parseDouble(r.need("goods_price")) * 100);
		} catch (NumberFormatException e) {
			throw new Fail("Invalid price");
		}
		w.totalNum = r.getInt("total_num", 0);
		if (w.goodsPrice <= 0 || w.totalNum < 1 || w.totalNum > w.goodsPrice) {
			throw new Fail("Invalid price or number of pieces");
		}
		w.id = r.store.nextId();
		w.userId = me.id;
		w.time = Store.now();
		w.endTime = w.time + w.days * MatchApi.DAY;
		r.store.wishes.put(w.id, w);
		return Json.obj("ok", true, "id", w.id);
	}

	private static Object listParam(Req r, String key) {
		String v = r.get(key, "[]");
		Object o = Json.parse(v);
		if (!(o instanceof List)) {
			throw new Fail("Invalid " + key);
		}
		return o;
	}

	Object postComment(Req r) {
		Wish w = wish(r, "wish_id");
		return Json.obj("ok", true, "id", VideoApi.comment(r, "2", w.id, w.userId).id);
	}

	Object commentList(Req r) {
		return r.page(VideoApi.comments(r.store, "2", wish(r, "wish_id").id));
	}

	Object helpers(Req r) {
		return r.page(helpers(r.store, wish(r, "id")));
	}

	private static Wish own(Req r) {
		Wish w = wish(r, "id");
		if (!w.userId.equals(r.caller().id)) {
			throw new Fail("This is not your wish");
		}
		return w;
	}

	Object close(Req r) {
		Wish w = own(r);
		if (!open(w)) {
			throw new Fail("This wish is already over");
		}
		w.closed = true;
		return Json.obj("ok", true);
	}

	Object revive(Req r) {
		Wish w = own(r);
		if (open(w) || w.finishNum >= w.totalNum) {
			throw new Fail("Only an unfinished wish that is over can be revived");
		}
		String contact = r.need("contact").replace(" ", "");
		if (!contact.matches("\\+?\\d{5,20}")) {
			throw new Fail("Invalid phone number");
		}
		r.store.wishRevivals.add(Json.obj("id", r.store.nextId(), "wish_id", w.id, "user", w.userId, "name", r
				.need("name"), "contact", contact, "city", r.need("city"), "time", Store.now()));
		return Json.obj("ok", true);
	}

	/** A funding order for num pieces; its payment notify funds them. */
	private Store.Order fund(Req r, String kind) {
		final Store.User me = r.caller();
		final Wish w = wish(r, "id");
		if (!open(w)) {
			throw new Fail("This wish is already over");
		}
		final long num = r.getInt("num", 0);
		if (num < 1 || num > w.totalNum - w.finishNum) {
			throw new Fail("Invalid number of pieces");
		}
		final long fen = price(w, num);
		final String msg = r.get("msg", "").trim();
		final Store st = r.store;
		return GoldApi.order(st, me, kind, fen, new Runnable() {
			@Override
			public void run() {
				long n = Math.min(num, w.totalNum - w.finishNum);
				Funding f = new Funding();
				f.userId = me.id;
				f.num = n;
				f.fen = fen;
				w.fundings.add(f);
				w.finishNum += n;
				if (msg.length() > 0) {
					VideoApi.comment(st, "2", w.id, w.userId, me.id, msg, "0");
				}
				st.marquee.add(me.name + " helped the wish " + w.name + " with " + n + " pieces");
			}
		});
	}

	Object fundAlipay(Req r) {
		Store.Order o = fund(r, "wish");
		return Json.obj("ok", true, "order_code", o.code, "price", GoldApi.rmb(o.money), "notify_url", server
				.getUrlPrefix() + "/money/notify");
	}

	Object fundUnionPay(Req r) {
		Store.Order o = fund(r, "wish");
		return Json.obj("ok", true, "tn", o.code);
	}

	/** The goods on a user's gift-box wishlist: the goods they like. */
	Object wishlist(Req r) {
		Store.User u = r.userOrCaller("user_id");
		List<Object> l = Json.list();
		for (MallApi.Goods g : r.store.goods.values()) {
			if (g.likes.contains(u.id)) {
				l.add(Json.obj("id", g.id, "name", g.name, "pic", g.pic, "thumb_pic", g.pic, "price", GoldApi
						.rmb(g.price), "original_price", GoldApi.rmb(g.originalPrice), "like_num", Json.str(g.likes
						.size()), "is_like", true, "send_num", Json.str(g.sent), "remain_num", Json.str(g.stock()),
						"fans_num", Json.str(g.fansNum), "is_end", g.stock() == 0, "is_down", g.down));
			}
		}
		return r.page(l);
	}
}
