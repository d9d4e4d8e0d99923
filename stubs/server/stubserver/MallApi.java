// Part of the stand-in for the app's backend (stubs/server): the gift mall endpoints:
// catalogue (goods, variants with stock, categories, modules),
// likes, addresses, gift-box orders and their status flow (buy for self, send as a gift, friend
// pay), returns and seller applications, with the mall notices (types 21-27) over XMPP. Prices are
// kept in fen; 1 fen = 1 coin. Alipay / UnionPay orders stay unpaid until
// StubServer.markOrderPaid; shipping and reviews are the operator's (StubServer.shipOrder,
// dealReturn, reviewSeller).
package stubserver;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MallApi {

	static class Attach {
		String id, remark, color, size;
		long price, stock;
	}

	static class Goods {
		String id, name, pic, classId, sex = "0", description, content, sellerId;
		List<String> pics = new ArrayList<String>();
		long price, originalPrice, fansNum, buyLimit, sent, time;
		boolean down, square;
		List<Attach> attach = new ArrayList<Attach>();
		Set<String> likes = new HashSet<String>();

		long stock() {
			long n = 0;
			for (Attach a : attach) {
				n += a.stock;
			}
			return n;
		}
	}

	static class Category {
		String id, name, pic, parentId = "0";
	}

	static class Module {
		String id, name, pic, info, type = "0";
		long start, end;
		List<String> goods = new ArrayList<String>();
	}

	static class Address {
		String id, userId, name, phone, code, city, address;
		boolean isDefault;
	}

	/** A gift-box order: sender pays (payer), receiver gets the goods. */
	static class Box {
		String id, kind, sender, receiver, goodsId, attachId, remark = "", status = "0";
		String consignee = "", phone = "", address = "";
		String expressCompany = "", expressNumber = "", expressStatus = "1";
		long num, price, time, endTime;
		boolean hasPay;
		Set<String> hiddenFor = new HashSet<String>();
	}

	static class Return {
		String id, userId, boxId, type, reason, remark, status = "1", dealInfo = "";
		List<String> pics = new ArrayList<String>();
		long time, dealTime;
		boolean deleted;
	}

	static class SellerApp {
		String id, userId, status = "0", info = "";
		Map<String, Object> fields;
		long time;
	}

	/** The seller fee in fen. */
	static final long SELLER_FEE = 10000;
	/** Days a received gift waits for an answer. */
	static final long GIFT_DAYS = 3;

	private final StubServer server;

	MallApi(StubServer s) throws IOException {
		server = s;
		Store st = s.store;
		String[][] cats = { { "Flowers", "Roses", "Bouquets" }, { "Toys", "Plush", "Puzzles" },
				{ "Jewellery", "Rings", "Necklaces" }, { "Food", "Chocolate", "Cakes" } };
		Color[] colors = { new Color(230, 80, 120), new Color(120, 180, 90), new Color(90, 120, 220),
				new Color(160, 100, 60) };
		for (int i = 0; i < cats.length; i++) {
			Category p = category(st, cats[i][0], "0", colors[i]);
			category(st, cats[i][1], p.id, colors[i].brighter());
			category(st, cats[i][2], p.id, colors[i].darker());
		}
		Goods rose = goods(st, "Red roses (11)", "Roses", "1", 9900, 12900, new Color(220, 30, 60));
		attach(st, rose, "Small", "Red", 9900, 20);
		attach(st, rose, "Large", "Red", 15900, 10);
		Goods bouquet = goods(st, "Spring bouquet", "Bouquets", "0", 19900, 25900, new Color(250, 200, 80));
		attach(st, bouquet, "Medium", "Yellow", 19900, 8);
		attach(st, bouquet, "Medium", "Pink", 19900, 8);
		Goods bear = goods(st, "Teddy bear", "Plush", "2", 8800, 9900, new Color(200, 150, 90));
		attach(st, bear, "40 cm", "Brown", 8800, 15);
		attach(st, bear, "80 cm", "White", 16800, 5);
		Goods puzzle = goods(st, "Heart puzzle", "Puzzles", "0", 3900, 4900, new Color(120, 200, 120));
		attach(st, puzzle, "500 pieces", "Mixed", 3900, 30);
		Goods ring = goods(st, "Silver ring", "Rings", "2", 52000, 69900, new Color(190, 190, 200));
		attach(st, ring, "Size 6", "Silver", 52000, 3);
		attach(st, ring, "Size 8", "Silver", 52000, 3);
		Goods necklace = goods(st, "Pearl necklace", "Necklaces", "2", 32000, 39900, new Color(240, 240, 230));
		attach(st, necklace, "45 cm", "White", 32000, 4);
		Goods choco = goods(st, "Chocolate box", "Chocolate", "0", 6600, 7800, new Color(110, 60, 30));
		attach(st, choco, "12 pieces", "Dark", 6600, 40);
		attach(st, choco, "24 pieces", "Milk", 11800, 20);
		choco.buyLimit = 5;
		Goods cake = goods(st, "Birthday cake", "Cakes", "0", 25800, 29800, new Color(250, 230, 200));
		attach(st, cake, "8 inch", "Cream", 25800, 6);
		Goods keyring = goods(st, "Lucky keyring", "Puzzles", "0", 0, 1900, new Color(250, 120, 30));
		attach(st, keyring, "One size", "Orange", 0, 50);
		keyring.fansNum = 3;
		Goods scarf = goods(st, "Hand-knitted scarf", "Bouquets", "1", 12800, 15800, new Color(150, 40, 40));
		attach(st, scarf, "One size", "Wine red", 12800, 5);
		scarf.square = true;
		scarf.sellerId = "sel_1";
		st.zeroPic = st.image(new Color(250, 120, 30));
		long now = Store.now();
		module(st, "Valentine's day", "0", 0, 0, rose, bouquet, ring, necklace);
		module(st, "Birthday", "0", 0, 0, cake, bear, choco);
		module(st, "Flash sale", "1", now, now + 7 * MatchApi.DAY, puzzle, choco);
		module(st, "Cosy gifts", "0", 0, 0, bear, scarf, puzzle);
		st.keywords.addAll(Arrays.asList("rose", "bear", "ring", "chocolate", "cake"));

		s.route("/mall/index", this, "index");
		s.route("/mall/zero", this, "zero");
		s.route("/mall/module", this, "module");
		s.route("/mall/classes", this, "classes");
		s.route("/mall/goods", this, "goodsList");
		s.route("/mall/keywords", this, "keywords");
		s.route("/mall/search", this, "search");
		s.route("/mall/square", this, "square");
		s.route("/goods/detail", this, "detail");
		s.route("/goods/like", this, "like");
		s.route("/goods/dislike", this, "dislike");
		s.route("/address/index", this, "addresses");
		s.route("/address/add", this, "addAddress");
		s.route("/address/del", this, "delAddress");
		s.route("/mall/payzero", this, "payZero");
		s.route("/mall/alipay", this, "payAlipay");
		s.route("/mall/paytn", this, "payUnionPay");
		s.route("/mall/ybpay", this, "payCoins");
		s.route("/goods/invite", this, "invite");
		s.route("/goods/send", this, "send");
		s.route("/goods/receive", this, "receive");
		s.route("/goods/reject", this, "reject");
		s.route("/goods/ensure", this, "ensure");
		s.route("/goods/complete", this, "complete");
		s.route("/box/detail", this, "boxDetail");
		s.route("/box/index", this, "boxIndex");
		s.route("/box/my", this, "boxList");
		s.route("/box/mydel", this, "boxDel");
		s.route("/box/return", this, "applyReturn");
		s.route("/box/returnlist", this, "returns");
		s.route("/box/returndetail", this, "returnDetail");
		s.route("/box/returndel", this, "returnDel");
		s.route("/seller/alipay", this, "sellerAlipay");
		s.route("/seller/tnpay", this, "sellerUnionPay");
		s.route("/box/seller", this, "sellerApply");
	}

	// ---- seed ----

	private Category category(Store st, String name, String parent, Color color) throws IOException {
		Category c = new Category();
		c.id = st.nextId();
		c.name = name;
		c.parentId = parent;
		c.pic = st.image(color);
		st.categories.add(c);
		return c;
	}

	private Goods goods(Store st, String name, String cat, String sex, long price, long original, Color color)
			throws IOException {
		Goods g = new Goods();
		g.id = st.nextId();
		g.name = name;
		for (Category c : st.categories) {
			if (c.name.equals(cat)) {
				g.classId = c.id;
			}
		}
		g.sex = sex;
		g.price = price;
		g.originalPrice = original;
		g.pic = st.image(color);
		g.pics.add(g.pic);
		g.pics.add(st.image(color.darker()));
		g.description = name + ", wrapped and delivered with a card.";
		g.content = "<p>" + name + "</p><p>Delivered in 3 to 5 days.</p>";
		g.time = Store.now() - st.goods.size();
		st.goods.put(g.id, g);
		return g;
	}

	private void attach(Store st, Goods g, String size, String color, long price, long stock) {
		Attach a = new Attach();
		a.id = st.nextId();
		a.size = size;
		a.color = color;
		a.remark = size + " / " + color;
		a.price = price;
		a.stock = stock;
		g.attach.add(a);
	}

	private void module(Store st, String name, String type, long start, long end, Goods... goods)
			throws IOException {
		Module m = new Module();
		m.id = st.nextId();
		m.name = name;
		m.type = type;
		m.start = start;
		m.end = end;
		m.pic = st.image(new Color(100 + st.modules.size() * 40, 90, 200));
		m.info = name + ": gifts picked for the day.";
		for (Goods g : goods) {
			m.goods.add(g.id);
		}
		st.modules.put(m.id, m);
	}

	// ---- helpers ----

	static String rmb(long fen) {
		return GoldApi.rmb(fen);
	}

	private static Goods goods(Req r, String key) {
		Goods g = r.store.goods.get(r.need(key));
		if (g == null) {
			throw new Fail("No such goods");
		}
		return g;
	}

	/** What lists show of a goods. */
	private static Map<String, Object> brief(Req r, Goods g) {
		Store.User u = r.callerOrNull();
		return Json.obj("id", g.id, "name", g.name, "pic", g.pic, "thumb_pic", g.pic, "price", rmb(g.price),
				"original_price", rmb(g.originalPrice), "like_num", Json.str(g.likes.size()), "is_like",
				u != null && g.likes.contains(u.id), "is_end", g.stock() == 0, "fans_num", Json.str(g.fansNum),
				"send_num", Json.str(g.sent), "remain_num", Json.str(g.stock()));
	}

	private static Map<String, Object> full(Req r, Goods g) {
		Map<String, Object> m = brief(r, g);
		m.put("ok", true);
		m.put("servertime", Store.now());
		m.put("description", g.description);
		m.put("content", g.content);
		m.put("buy_limit", Json.str(g.buyLimit));
		m.put("is_down", g.down);
		m.put("has_attach", !g.attach.isEmpty());
		m.put("guarante", Arrays.asList("Genuine goods", "Free delivery", "7-day returns"));
		m.put("pic_arr", g.pics);
		List<Object> l = Json.list();
		for (Attach a : g.attach) {
			l.add(Json.obj("id", a.id, "remark", a.remark, "price", rmb(a.price), "color", a.color, "size", a.size,
					"remain_num", Json.str(a.stock)));
		}
		m.put("attach", l);
		return m;
	}

	private List<Object> briefs(Req r, List<Goods> goods) {
		List<Object> l = Json.list();
		for (Goods g : goods) {
			l.add(brief(r, g));
		}
		return l;
	}

	private List<Goods> shop(Store st) {
		List<Goods> l = new ArrayList<Goods>();
		for (Goods g : st.goods.values()) {
			if (!g.square && !g.down) {
				l.add(g);
			}
		}
		return l;
	}

	/** The caller's fans (users who signed up through the caller's card). */
	static int fans(Store st, Store.User u) {
		List<String> l = new ArrayList<String>();
		GoldApi.collectFans(st, u.id, 1, l);
		return l.size();
	}

	// ---- catalogue ----

	Object index(Req r) {
		List<Goods> all = shop(r.store);
		List<Goods> normal = new ArrayList<Goods>();
		for (Goods g : all) {
			if (g.fansNum == 0) {
				normal.add(g);
			}
		}
		List<Goods> hot = new ArrayList<Goods>(normal);
		Collections.sort(hot, new Comparator<Goods>() {
			@Override
			public int compare(Goods a, Goods b) {
				return Long.compare(b.sent * 10 + b.likes.size(), a.sent * 10 + a.likes.size());
			}
		});
		List<Goods> news = new ArrayList<Goods>(normal);
		Collections.sort(news, new Comparator<Goods>() {
			@Override
			public int compare(Goods a, Goods b) {
				return Long.compare(b.time, a.time);
			}
		});
		List<Object> modules = Json.list();
		for (Module m : r.store.modules.values()) {
			modules.add(Json.obj("id", m.id, "name", m.name, "pic", m.pic));
		}
		List<Object> classes = Json.list();
		for (Category c : r.store.categories) {
			if (!c.parentId.equals("0") && classes.size() < 8) {
				classes.add(Json.obj("id", c.id, "name", c.name, "pic", c.pic, "parent_id", c.parentId));
			}
		}
		return Json.obj("zero_pic", r.store.zeroPic, "module", modules, "hot", briefs(r, hot.subList(0,
				Math.min(4, hot.size()))), "news", briefs(r, news.subList(0, Math.min(6, news.size()))), "classes",
				classes, "recommend", briefs(r, normal));
	}

	Object zero(Req r) {
		Store.User u = r.caller();
		List<Goods> l = new ArrayList<Goods>();
		for (Goods g : shop(r.store)) {
			if (g.fansNum > 0) {
				l.add(g);
			}
		}
		Map<String, Object> m = r.page(briefs(r, l));
		m.put("pic", r.store.zeroPic);
		m.put("info", "Invite friends: with enough fans these gifts are free.");
		m.put("my_num", Json.str(fans(r.store, u)));
		return m;
	}

	Object module(Req r) {
		Module mod = r.store.modules.get(r.need("id"));
		if (mod == null) {
			throw new Fail("No such module");
		}
		List<Goods> l = new ArrayList<Goods>();
		for (String id : mod.goods) {
			l.add(r.store.goods.get(id));
		}
		Map<String, Object> m = r.page(briefs(r, l));
		m.put("pic", mod.pic);
		m.put("info", mod.info);
		m.put("start_time", mod.start);
		m.put("end_time", mod.end);
		m.put("servertime", Store.now());
		m.put("type", mod.type);
		return m;
	}

	Object classes(Req r) {
		List<Object> l = Json.list();
		for (Category p : r.store.categories) {
			if (p.parentId.equals("0")) {
				List<Object> child = Json.list();
				for (Category c : r.store.categories) {
					if (c.parentId.equals(p.id)) {
						child.add(Json.obj("id", c.id, "name", c.name, "pic", c.pic, "parent_id", c.parentId));
					}
				}
				l.add(Json.obj("id", p.id, "name", p.name, "pic", p.pic, "parent_id", "0", "child", child));
			}
		}
		return Json.obj("ok", true, "list", l);
	}

	private static final long[][] PRICES = { { 0, Long.MAX_VALUE }, { 0, 4999 }, { 5000, 9999 }, { 10000, 19999 },
			{ 20000, 29999 }, { 30000, 39999 }, { 40000, 49999 }, { 50000, Long.MAX_VALUE } };

	Object goodsList(Req r) {
		String cls = r.get("class_id", "-1");
		String sex = r.get("sex", "0");
		int price = r.getInt("price", 0);
		if (price < 0 || price >= PRICES.length) {
			throw new Fail("Invalid price range");
		}
		List<Goods> l = new ArrayList<Goods>();
		for (Goods g : shop(r.store)) {
			if (!cls.equals("-1") && !cls.equals(g.classId) && !cls.equals(parent(r.store, g.classId))) {
				continue;
			}
			if (!sex.equals("0") && !g.sex.equals("0") && !g.sex.equals(sex)) {
				continue;
			}
			if (g.price < PRICES[price][0] || g.price > PRICES[price][1]) {
				continue;
			}
			l.add(g);
		}
		final int filter = r.getInt("filter", 0);
		if (filter > 0) {
			Collections.sort(l, new Comparator<Goods>() {
				@Override
				public int compare(Goods a, Goods b) {
					switch (filter) {
					case 1:
						return Long.compare(b.price, a.price);
					case 2:
						return Long.compare(a.price, b.price);
					case 3:
						return Long.compare(b.time, a.time);
					default:
						return Long.compare(b.sent, a.sent);
					}
				}
			});
		}
		return r.page(briefs(r, l));
	}

	private static String parent(Store st, String classId) {
		for (Category c : st.categories) {
			if (c.id.equals(classId)) {
				return c.parentId;
			}
		}
		return null;
	}

	Object keywords(Req r) {
		return Json.obj("list", new ArrayList<String>(r.store.keywords));
	}

	Object search(Req r) {
		String k = r.get("k", "").trim().toLowerCase();
		List<Goods> l = new ArrayList<Goods>();
		if (k.length() > 0) {
			for (Goods g : shop(r.store)) {
				if (g.name.toLowerCase().contains(k) || g.description.toLowerCase().contains(k)) {
					l.add(g);
				}
			}
		}
		return r.page(briefs(r, l));
	}

	Object square(Req r) {
		List<Goods> l = new ArrayList<Goods>();
		for (Goods g : r.store.goods.values()) {
			if (g.square && !g.down) {
				l.add(g);
			}
		}
		return r.page(briefs(r, l));
	}

	Object detail(Req r) {
		return full(r, goods(r, "id"));
	}

	Object like(Req r) {
		Goods g = goods(r, "id");
		g.likes.add(r.caller().id);
		return Json.obj("ok", true, "like_num", Json.str(g.likes.size()));
	}

	Object dislike(Req r) {
		Goods g = goods(r, "id");
		g.likes.remove(r.caller().id);
		return Json.obj("ok", true, "like_num", Json.str(g.likes.size()));
	}

	// ---- addresses ----

	Object addresses(Req r) {
		Store.User u = r.caller();
		List<Object> l = Json.list();
		for (Address a : r.store.addresses.values()) {
			if (a.userId.equals(u.id)) {
				Map<String, Object> m = Json.obj("id", a.id, "name", a.name, "phone", a.phone, "code", a.code, "city",
						a.city, "address", a.address, "is_default", a.isDefault);
				if (a.isDefault) {
					l.add(0, m);
				} else {
					l.add(m);
				}
			}
		}
		return r.page(l);
	}

	Object addAddress(Req r) {
		Store.User u = r.caller();
		Address a = new Address();
		a.id = r.store.nextId();
		a.userId = u.id;
		a.name = r.need("name");
		a.phone = r.need("phone").replace(" ", "");
		if (!a.phone.matches("1\\d{10}")) {
			throw new Fail("Invalid phone number");
		}
		a.code = r.need("code");
		a.city = r.need("city");
		a.address = r.need("address");
		boolean first = true;
		for (Address o : r.store.addresses.values()) {
			if (o.userId.equals(u.id)) {
				first = false;
			}
		}
		a.isDefault = first || "1".equals(r.get("is_default"));
		if (a.isDefault) {
			for (Address o : r.store.addresses.values()) {
				if (o.userId.equals(u.id)) {
					o.isDefault = false;
				}
			}
		}
		r.store.addresses.put(a.id, a);
		return Json.obj("ok", true, "id", a.id);
	}

	Object delAddress(Req r) {
		Store.User u = r.caller();
		Address a = r.store.addresses.get(r.need("id"));
		if (a == null || !a.userId.equals(u.id)) {
			throw new Fail("No such address");
		}
		r.store.addresses.remove(a.id);
		return Json.obj("ok", true);
	}

	private static Address address(Req r, Store.User u) {
		Address a = r.store.addresses.get(r.need("address_id"));
		if (a == null || !a.userId.equals(u.id)) {
			throw new Fail("Please choose a shipping address");
		}
		return a;
	}

	// ---- orders ----

	/** A new order of goods (variant attach_id, goods_num) reserving the stock. */
	private static Box newBox(Req r, String kind, Store.User sender, Store.User receiver, long num) {
		Goods g = goods(r, "goods_id");
		if (g.down) {
			throw new Fail("This goods is no longer sold");
		}
		Attach a = null;
		String aid = r.get("attach_id", null);
		for (Attach x : g.attach) {
			if (x.id.equals(aid) || aid == null && g.attach.size() == 1) {
				a = x;
			}
		}
		if (a == null) {
			throw new Fail("Please choose a size and colour");
		}
		if (num < 1) {
			throw new Fail("Invalid number");
		}
		if (g.buyLimit > 0 && num > g.buyLimit) {
			throw new Fail("At most " + g.buyLimit + " per order");
		}
		if (a.stock < num) {
			throw new Fail("Sold out");
		}
		a.stock -= num;
		g.sent += num;
		Box b = new Box();
		b.id = r.store.nextId();
		b.kind = kind;
		b.sender = sender.id;
		b.receiver = receiver.id;
		b.goodsId = g.id;
		b.attachId = a.id;
		b.num = num;
		b.price = a.price * num;
		b.time = Store.now();
		r.store.boxes.put(b.id, b);
		return b;
	}

	private static void ship(Box b, Address a) {
		b.consignee = a.name;
		b.phone = a.phone;
		b.address = a.city + " " + a.address;
	}

	private static void unreserve(Store st, Box b) {
		Goods g = st.goods.get(b.goodsId);
		for (Attach a : g.attach) {
			if (a.id.equals(b.attachId)) {
				a.stock += b.num;
			}
		}
		g.sent -= b.num;
	}

	private static Box box(Req r) {
		Box b = r.store.boxes.get(r.need("id"));
		if (b == null) {
			throw new Fail("No such order");
		}
		return b;
	}

	/** The notice content {id, pic[, info]} of an order. */
	static String content(Store st, Box b, String info) {
		Goods g = st.goods.get(b.goodsId);
		Map<String, Object> m = Json.obj("id", b.id, "pic", g.pic);
		if (info != null) {
			m.put("info", info);
		}
		return Json.write(m);
	}

	private static String name(Store st, String id) {
		Store.User u = st.users.get(id);
		return u == null ? id : u.name;
	}

	/** A notice from user fromId to user toId about order b. */
	static void notify(Store st, String fromId, String toId, String type, String subtype, Box b, String info) {
		st.push.notice(fromId, name(st, fromId), toId, type, subtype, content(st, b, info));
	}

	/** A notice from the mall account (content also holds the mall's avatar). */
	static void mallNotice(Store st, String toId, String type, String subtype, Map<String, Object> content) {
		content.put("head_pic", st.officialAvatar);
		st.push.notice(ImPush.MALL, "Gift mall", toId, type, subtype, Json.write(content));
	}

	/** The order is paid: the payer's counterpart hears of it, the mall waits to ship. */
	static void paid(Store st, Box b) {
		b.hasPay = true;
		if ("invite".equals(b.kind)) {
			notify(st, b.sender, b.receiver, "22", "2", b, null);
		}
		Goods g = st.goods.get(b.goodsId);
		mallNotice(st, b.receiver, "25", "1", Json.obj("id", b.id, "pic", g.pic));
	}

	/** The order to pay: new for self (goods_id ..., shape A) or an existing one the caller pays (id). */
	private Box toPay(Req r) {
		Store.User u = r.caller();
		if (r.has("goods_id")) {
			Box b = newBox(r, "self", u, u, r.getInt("goods_num", 1));
			ship(b, address(r, u));
			b.status = "1";
			return b;
		}
		Box b = box(r);
		if (!b.sender.equals(u.id)) {
			throw new Fail("This order is not yours to pay");
		}
		if (b.hasPay) {
			throw new Fail("This order is already paid");
		}
		if ("2".equals(b.status)) {
			throw new Fail("This order was rejected");
		}
		if (r.get("remark", "").length() > 0) {
			b.remark = r.get("remark");
		}
		return b;
	}

	private Store.Order boxOrder(Req r, final Box b) {
		final Store st = r.store;
		return GoldApi.order(st, r.caller(), "mall", b.price, new Runnable() {
			@Override
			public void run() {
				paid(st, b);
			}
		});
	}

	Object payAlipay(Req r) {
		Box b = toPay(r);
		Store.Order o = boxOrder(r, b);
		return Json.obj("order_code", o.code, "price", rmb(o.money), "notify_url", server.getUrlPrefix()
				+ "/mall/notify", "id", b.id);
	}

	Object payUnionPay(Req r) {
		Box b = toPay(r);
		return Json.obj("tn", boxOrder(r, b).code, "id", b.id);
	}

	Object payCoins(Req r) {
		Store.User u = r.caller();
		Box b = toPay(r);
		Goods g = r.store.goods.get(b.goodsId);
		try {
			GoldApi.pay(r.store, u, b.price, "Mall: " + g.name, g.id);
		} catch (Fail f) {
			if (r.has("goods_id")) {
				unreserve(r.store, b);
				r.store.boxes.remove(b.id);
			}
			throw f;
		}
		paid(r.store, b);
		return Json.obj("ok", true, "id", b.id, "y_money", Json.str(u.yMoney));
	}

	Object payZero(Req r) {
		Store.User u = r.caller();
		Goods g = goods(r, "goods_id");
		if (g.fansNum <= 0) {
			throw new Fail("This goods is not free");
		}
		if (fans(r.store, u) < g.fansNum) {
			throw new Fail("You need " + g.fansNum + " fans for this gift");
		}
		for (Box o : r.store.boxes.values()) {
			if (o.kind.equals("zero") && o.receiver.equals(u.id) && o.goodsId.equals(g.id)) {
				throw new Fail("You already got this gift");
			}
		}
		Box b = newBox(r, "zero", u, u, 1);
		ship(b, address(r, u));
		b.status = "1";
		b.price = 0;
		paid(r.store, b);
		return Json.obj("ok", true, "id", b.id);
	}

	Object invite(Req r) {
		Store.User u = r.caller();
		Store.User payer = r.store.user(r.need("user_id"));
		if (payer == u) {
			throw new Fail("Choose a friend to pay");
		}
		Address a = address(r, u);
		Box b = newBox(r, "invite", payer, u, r.getInt("goods_num", 1));
		ship(b, a);
		b.status = "1";
		b.remark = r.get("remark", "");
		b.endTime = b.time + GIFT_DAYS * MatchApi.DAY;
		notify(r.store, u.id, payer.id, "21", "2", b, b.remark);
		return Json.obj("ok", true, "id", b.id);
	}

	Object send(Req r) {
		Store.User u = r.caller();
		Store.User to = r.store.user(r.need("user_id"));
		if (to == u) {
			throw new Fail("Choose a friend to send the gift to");
		}
		String remark = r.need("remark");
		Box b = newBox(r, "gift", u, to, r.getInt("goods_num", 1));
		b.remark = remark;
		b.endTime = b.time + GIFT_DAYS * MatchApi.DAY;
		notify(r.store, u.id, to.id, "21", "1", b, remark);
		return Json.obj("ok", true, "id", b.id);
	}

	Object receive(Req r) {
		Store.User u = r.caller();
		Box b = box(r);
		if (!"gift".equals(b.kind) || !b.receiver.equals(u.id)) {
			throw new Fail("This gift is not for you");
		}
		if (!"0".equals(b.status)) {
			throw new Fail("This gift was already answered");
		}
		ship(b, address(r, u));
		b.status = "1";
		notify(r.store, u.id, b.sender, "22", "1", b, null);
		return Json.obj("ok", true);
	}

	Object reject(Req r) {
		Store.User u = r.caller();
		Box b = box(r);
		if ("gift".equals(b.kind) && b.receiver.equals(u.id) && "0".equals(b.status)) {
			b.status = "2";
			unreserve(r.store, b);
			notify(r.store, u.id, b.sender, "23", "1", b, null);
		} else if ("invite".equals(b.kind) && b.sender.equals(u.id) && !b.hasPay && !"2".equals(b.status)) {
			b.status = "2";
			unreserve(r.store, b);
			notify(r.store, u.id, b.receiver, "23", "2", b, null);
		} else {
			throw new Fail("This order can't be rejected");
		}
		return Json.obj("ok", true);
	}

	Object ensure(Req r) {
		Box b = box(r);
		Store.User u = r.caller();
		if (!b.receiver.equals(u.id) && !b.sender.equals(u.id)) {
			throw new Fail("No such order");
		}
		Store.User from = r.store.users.get(b.sender);
		String userdata = Json.write(Json.obj("thumb_pic", from == null ? "" : from.thumbPic, "name",
				from == null ? b.sender : from.name));
		return Json.obj("id", b.id, "remark", b.remark, "servertime", Json.str(Store.now()), "end_time",
				Json.str(b.endTime), "goods_num", Json.str(b.num), "userdata", userdata, "type", "gift".equals(b.kind)
						? "1" : "2", "price", rmb(b.price), "goods", full(r, r.store.goods.get(b.goodsId)));
	}

	Object complete(Req r) {
		Store.User u = r.caller();
		Box b = box(r);
		if (!b.receiver.equals(u.id)) {
			throw new Fail("This order is not for you");
		}
		if (!b.hasPay || !"2".equals(b.expressStatus)) {
			throw new Fail("This order has not been shipped");
		}
		b.expressStatus = "3";
		if (!b.sender.equals(b.receiver)) {
			notify(r.store, u.id, b.sender, "24", "gift".equals(b.kind) ? "1" : "2", b, null);
		}
		return Json.obj("ok", true);
	}

	// ---- gift box ----

	private Map<String, Object> boxInfo(Req r, Box b) {
		Store.User u = r.caller();
		String other = b.receiver.equals(u.id) ? b.sender : b.receiver;
		return Json.obj("id", b.id, "status", b.status, "time", Json.str(b.time), "from_self",
				b.sender.equals(b.receiver), "goods", full(r, r.store.goods.get(b.goodsId)), "goods_num",
				Json.str(b.num), "price", rmb(b.price), "im_id", ImPush.OFFICIAL, "im_name", "Official service",
				"express_company", b.expressCompany, "express_number", b.expressNumber, "express_status",
				b.expressStatus, "username", name(r.store, other), "user_id", other, "remark", b.remark, "has_pay",
				b.hasPay, "consignee", b.consignee, "phone", b.phone, "address", b.address);
	}

	Object boxDetail(Req r) {
		Store.User u = r.caller();
		Box b = box(r);
		if (!b.receiver.equals(u.id) && !b.sender.equals(u.id)) {
			throw new Fail("No such order");
		}
		return boxInfo(r, b);
	}

	/** The caller's sent ("1") or received ("2") orders, newest first. */
	private List<Box> boxes(Store st, Store.User u, String type) {
		List<Box> l = new ArrayList<Box>();
		for (Box b : st.boxes.values()) {
			if (b.hiddenFor.contains(u.id)) {
				continue;
			}
			boolean mine = "1".equals(type) ? b.sender.equals(u.id) && !b.receiver.equals(u.id) : b.receiver
					.equals(u.id);
			if (mine) {
				l.add(0, b);
			}
		}
		return l;
	}

	Object boxIndex(Req r) {
		Store.User u = r.caller();
		int returns = 0;
		for (Return x : r.store.returns) {
			if (x.userId.equals(u.id) && !x.deleted) {
				returns++;
			}
		}
		return Json.obj("ok", true, "wish_num", "0", "receive_num", Json.str(boxes(
				r.store, u, "2").size()), "send_num", Json.str(boxes(r.store, u, "1").size()), "return_num", Json
				.str(returns));
	}

	Object boxList(Req r) {
		Store.User u = r.caller();
		String buser = r.get("buser", u.id);
		if (!buser.equals(u.id)) {
			throw new Fail("You can only see your own gift box");
		}
		List<Object> l = Json.list();
		for (Box b : boxes(r.store, u, r.get("type", "1"))) {
			l.add(boxInfo(r, b));
		}
		return r.page(l);
	}

	Object boxDel(Req r) {
		Store.User u = r.caller();
		Box b = box(r);
		if (!b.receiver.equals(u.id) && !b.sender.equals(u.id)) {
			throw new Fail("No such order");
		}
		b.hiddenFor.add(u.id);
		return Json.obj("ok", true);
	}

	// ---- returns ----

	Object applyReturn(Req r) {
		Store.User u = r.caller();
		Box b = box(r);
		if (!b.receiver.equals(u.id) || !"3".equals(b.expressStatus)) {
			throw new Fail("Only signed-for goods can be returned");
		}
		String type = r.need("type");
		if (!type.equals("1") && !type.equals("2")) {
			throw new Fail("Invalid type");
		}
		for (Return x : r.store.returns) {
			if (x.boxId.equals(b.id) && !"3".equals(x.status)) {
				throw new Fail("A return for this order is already open");
			}
		}
		Return x = new Return();
		x.id = r.store.nextId();
		x.userId = u.id;
		x.boxId = b.id;
		x.type = type;
		x.reason = r.need("reason");
		x.remark = r.need("remark");
		for (String p : r.get("pic_arr", "").split(",")) {
			if (p.trim().length() > 0) {
				x.pics.add(p.trim());
			}
		}
		x.time = Store.now();
		x.dealTime = x.time;
		r.store.returns.add(x);
		return Json.obj("ok", true, "id", x.id);
	}

	private Map<String, Object> returnInfo(Req r, Return x) {
		Goods g = r.store.goods.get(r.store.boxes.get(x.boxId).goodsId);
		return Json.obj("id", x.id, "ok", true, "goods", Json.obj("id", g.id, "thumb_pic", g.pic, "pic", g.pic, "name",
				g.name), "remark", x.remark, "deal_time", Json.str(x.dealTime), "type", x.type, "status", x.status,
				"status_id", x.status, "deal_info", x.dealInfo, "reason", x.reason, "pic_arr", x.pics);
	}

	private Return ret(Req r) {
		Store.User u = r.caller();
		for (Return x : r.store.returns) {
			if (x.id.equals(r.need("id")) && x.userId.equals(u.id) && !x.deleted) {
				return x;
			}
		}
		throw new Fail("No such return");
	}

	Object returns(Req r) {
		Store.User u = r.caller();
		List<Object> l = Json.list();
		for (int i = r.store.returns.size() - 1; i >= 0; i--) {
			Return x = r.store.returns.get(i);
			if (x.userId.equals(u.id) && !x.deleted) {
				l.add(returnInfo(r, x));
			}
		}
		return r.page(l);
	}

	Object returnDetail(Req r) {
		return returnInfo(r, ret(r));
	}

	Object returnDel(Req r) {
		ret(r).deleted = true;
		return Json.obj("ok", true);
	}

	/** Operator: the return moves on (1 pending -> 2 approved, return the goods -> 3 done). */
	static boolean dealReturn(Store st, String id, String info) {
		for (Return x : st.returns) {
			if (x.id.equals(id) && !"3".equals(x.status)) {
				x.status = "1".equals(x.status) ? "2" : "3";
				x.dealInfo = info == null ? "" : info;
				x.dealTime = Store.now();
				Box b = st.boxes.get(x.boxId);
				if ("3".equals(x.status) && "1".equals(x.type) && b.price > 0) {
					Store.User payer = st.users.get(b.sender);
					if (payer != null) {
						GoldApi.credit(st, payer, b.price, "Refund", b.goodsId);
					}
				}
				Goods g = st.goods.get(b.goodsId);
				mallNotice(st, x.userId, "26", x.type, Json.obj("id", x.id, "pic", g.pic, "info", x.dealInfo));
				return true;
			}
		}
		return false;
	}

	/** Operator: the paid order is shipped. */
	static boolean ship(Store st, String id, String company, String number) {
		Box b = st.boxes.get(id);
		if (b == null || !b.hasPay || !"1".equals(b.expressStatus)) {
			return false;
		}
		b.expressCompany = company;
		b.expressNumber = number;
		b.expressStatus = "2";
		Goods g = st.goods.get(b.goodsId);
		mallNotice(st, b.receiver, "25", "2", Json.obj("id", b.id, "pic", g.pic));
		return true;
	}

	// ---- sellers ----

	private Store.Order sellerOrder(Req r) {
		final Store.User u = r.caller();
		final Store st = r.store;
		return GoldApi.order(st, u, "seller", SELLER_FEE, new Runnable() {
			@Override
			public void run() {
				st.sellerFees.add(u.id);
			}
		});
	}

	Object sellerAlipay(Req r) {
		Store.Order o = sellerOrder(r);
		return Json.obj("order_code", o.code, "price", rmb(o.money), "notify_url", server.getUrlPrefix()
				+ "/seller/notify");
	}

	Object sellerUnionPay(Req r) {
		return Json.obj("tn", sellerOrder(r).code);
	}

	Object sellerApply(Req r) {
		Store.User u = r.caller();
		if (!r.store.sellerFees.contains(u.id)) {
			throw new Fail("Please pay the seller fee first");
		}
		SellerApp a = new SellerApp();
		a.id = r.store.nextId();
		a.userId = u.id;
		a.fields = Json.obj();
		for (String k : new String[] { "name", "phone", "city", "address", "classes", "id_card", "pic_arr", "pic" }) {
			a.fields.put(k, r.need(k));
		}
		a.time = Store.now();
		r.store.sellerFees.remove(u.id);
		r.store.sellerApps.add(a);
		return Json.obj("ok", true, "id", a.id);
	}

	/** Operator: the seller application's result (notice 27). */
	static boolean reviewSeller(Store st, String id, boolean ok, String info) {
		for (SellerApp a : st.sellerApps) {
			if (a.id.equals(id) && "0".equals(a.status)) {
				a.status = ok ? "1" : "2";
				a.info = info;
				mallNotice(st, a.userId, "27", null, Json.obj("id", a.id, "info", info));
				return true;
			}
		}
		return false;
	}
}
