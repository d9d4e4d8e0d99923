// Part of the stand-in for the app's backend (stubs/server): the wallet endpoints:
// coins, bills, VIP, withdrawals, rebates, lottery, exchange,
// transfers and one-to-one red packets. Payments go through Alipay / UnionPay, which can't be had:
// their orders stay unpaid until a test calls StubServer.markOrderPaid(order code).
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

class GoldApi {

	/** One coin movement of a user (/user/myparticulars). type "1" income, "2" expense. */
	static class Bill {
		String userId, name, storeId, type;
		long price, time;
	}

	/** A coin package (/money/buy): val coins for price RMB. */
	static class CoinPack {
		String id;
		long val;
		String price;
	}

	/** A VIP plan: months for price RMB (paid in coins, price x 100). */
	static class VipPlan {
		String id;
		int months;
		long price;
	}

	/** A VIP card as the operator issues them (/user/cardrecharge). */
	static class VipCard {
		String number, pass;
		int months;
		boolean used;
	}

	static class Withdrawal {
		String id, userId, payType, account, bankWhere, name, status = "0";
		long coins, price, time;
	}

	static class Rebate {
		String inviterId, fanId, remark;
		int level;
		long fen, time;
	}

	/** A slot of the lottery wheel; money > 0 is a coin prize, win false is "no prize". */
	static class Prize {
		String position, name, pic;
		long num, money;
		boolean win;
	}

	static class PrizeRecord {
		String id, userId, name;
		boolean win;
		long money, time;
	}

	/** Goods that can be had for coins (/money/conversion); virtual goods are call minutes. */
	static class ExchangeGoods {
		String id, name, pic;
		long price, minutes;
		boolean virtual;
	}

	static class ExchangeRecord {
		String id, userId, storeId, name, status = "0", consignee, phone, address;
		long number, price, time;
	}

	/** A one-to-one red packet (/user/sendred); claimed once by its receiver. */
	static class RedPacket {
		String id, from, to, remark;
		long money, time;
		boolean claimed;
	}

	/** Lottery free spins a day. */
	static final int FREE_SPINS = 1;
	/** Coins a paid spin costs. */
	static final long SPIN_PRICE = 100;
	/** Rebate of a fan's coin purchase, per mille, for fan levels 1..3. */
	static final int[] REBATE_RATE = { 100, 50, 20 };
	/** Largest withdrawal in RMB (VIP only). */
	static final long WITHDRAW_LIMIT = 5000;

	private final StubServer server;
	private final Random mRandom = new Random();

	GoldApi(StubServer s) throws IOException {
		server = s;
		Store st = s.store;
		long[][] packs = { { 600, 6 }, { 3000, 30 }, { 9800, 98 }, { 19800, 198 }, { 64800, 648 } };
		for (long[] p : packs) {
			CoinPack c = new CoinPack();
			c.id = st.nextId();
			c.val = p[0];
			c.price = String.valueOf(p[1]);
			st.coinPacks.add(c);
		}
		int[][] plans = { { 1, 30 }, { 6, 168 }, { 12, 298 } };
		for (int[] p : plans) {
			VipPlan v = new VipPlan();
			v.id = st.nextId();
			v.months = p[0];
			v.price = p[1];
			st.vipPlans.add(v);
		}
		for (int i = 1; i <= 5; i++) {
			VipCard c = new VipCard();
			c.number = "V20260000" + i;
			c.pass = String.valueOf(731500 + i * 17);
			c.months = 1;
			st.vipCards.put(c.number, c);
			Store.Card t = new Store.Card();
			t.number = "T20260000" + i;
			t.pass = String.valueOf(482100 + i * 13);
			t.minutes = 100;
			st.cards.put(t.number, t);
			System.out.println("stubserver: VIP card " + c.number + " / " + c.pass + ", call card " + t.number
					+ " / " + t.pass);
		}
		addPrize(st, "1", "100 coins", 100, 1000, true);
		addPrize(st, "2", "No prize", 0, 0, false);
		addPrize(st, "3", "500 coins", 500, 100, true);
		addPrize(st, "4", "Teddy bear", 0, 20, true);
		addPrize(st, "5", "No prize", 0, 0, false);
		addPrize(st, "6", "1000 coins", 1000, 10, true);
		addExchange(st, "30 call minutes", 3000, true, 30);
		addExchange(st, "100 call minutes", 9000, true, 100);
		addExchange(st, "Coffee mug", 5000, false, 0);
		addExchange(st, "T-shirt", 12000, false, 0);

		s.route("/money/index", this, "index");
		s.route("/money/buy", this, "packs");
		s.route("/money/buymoney", this, "buyAlipay");
		s.route("/money/bank", this, "buyUnionPay");
		s.route("/money/vip", this, "vip");
		s.route("/money/bugvip", this, "buyVip");
		s.route("/user/cardrecharge", this, "vipCard");
		s.route("/money/extractshow", this, "withdrawInfo");
		s.route("/money/extract", this, "withdraw");
		s.route("/money/extractrecord", this, "withdrawals");
		s.route("/user/myparticulars", this, "bills");
		s.route("/user/getrebatebylevel", this, "rebatesByLevel");
		s.route("/user/getmyrebate", this, "myRebates");
		s.route("/lotteryn/getinfo", this, "lottery");
		s.route("/lotteryn/start", this, "spin");
		s.route("/lotteryn/mylist", this, "prizes");
		s.route("/money/conversion", this, "exchangeList");
		s.route("/money/exchange", this, "exchange");
		s.route("/money/record", this, "exchanges");
		s.route("/user/userbrief", this, "userBrief");
		s.route("/user/transfer", this, "transfer");
		s.route("/user/sendred", this, "sendRed");
		s.route("/user/getred", this, "getRed");
	}

	private void addPrize(Store st, String position, String name, long money, long num, boolean win)
			throws IOException {
		Prize p = new Prize();
		p.position = position;
		p.name = name;
		p.money = money;
		p.num = num;
		p.win = win;
		p.pic = st.image(win ? new java.awt.Color(250, 190, 40) : new java.awt.Color(200, 200, 200));
		st.prizes.add(p);
	}

	private void addExchange(Store st, String name, long price, boolean virtual, long minutes)
			throws IOException {
		ExchangeGoods g = new ExchangeGoods();
		g.id = st.nextId();
		g.name = name;
		g.price = price;
		g.virtual = virtual;
		g.minutes = minutes;
		g.pic = st.image(virtual ? new java.awt.Color(90, 170, 240) : new java.awt.Color(240, 120, 90));
		st.exchangeGoods.add(g);
	}

	// ---- coins (shared with the mall and IM areas) ----

	static void bill(Store st, Store.User u, String name, long coins, String storeId) {
		Bill b = new Bill();
		b.userId = u.id;
		b.name = name;
		b.storeId = storeId == null ? "" : storeId;
		b.type = coins >= 0 ? "1" : "2";
		b.price = Math.abs(coins);
		b.time = Store.now();
		st.bills.add(b);
	}

	/** Takes coins from u (error 10000 when the balance is short) and writes the bill. */
	static void pay(Store st, Store.User u, long coins, String name, String storeId) {
		if (coins <= 0) {
			throw new Fail("Invalid amount");
		}
		if (u.yMoney < coins) {
			throw new Fail(Fail.NO_COINS, "Not enough coins");
		}
		String level = u.levelId();
		u.yMoney -= coins;
		u.spent += coins;
		bill(st, u, name, -coins, storeId);
		levelUp(st, u, level);
	}

	/** Spending made u rich: the level-up notice (2, subtype = the new level 3 rich man / 4 rich woman) from man_1. */
	static void levelUp(Store st, Store.User u, String before) {
		String now = u.levelId();
		if (!now.equals(before) && ("3".equals(now) || "4".equals(now))) {
			st.push.notice(ImPush.OFFICIAL, "Official service", u.id, "2", now, "");
		}
	}

	static void credit(Store st, Store.User u, long coins, String name, String storeId) {
		u.yMoney += coins;
		bill(st, u, name, coins, storeId);
	}

	/** A payment order of the Alipay / UnionPay stand-ins; onPaid runs when it is marked paid. */
	static Store.Order order(Store st, Store.User u, String kind, long fen, Runnable onPaid) {
		Store.Order o = new Store.Order();
		o.code = kind.substring(0, 1).toUpperCase() + Store.now() + st.nextId();
		o.userId = u.id;
		o.kind = kind;
		o.money = fen;
		o.time = Store.now();
		st.orders.add(o);
		if (onPaid != null) {
			st.payHooks.put(o.code, onPaid);
		}
		return o;
	}

	static String rmb(long fen) {
		return String.format("%d.%02d", fen / 100, fen % 100);
	}

	// ---- index, buying coins ----

	Object index(Req r) {
		Store.User u = r.caller();
		return Json.obj("servertime", Store.now(), "user_id", u.id, "y_money", Json.str(u.yMoney), "vip_time",
				Json.str(u.vipUntil), "is_vip", u.isVip() ? "1" : "0", "is_perfect", u.isNeed() ? "0" : "1",
				"web_name", r.store.webName, "web_url", r.store.webUrl);
	}

	Object packs(Req r) {
		Store.User u = r.caller();
		List<Object> l = Json.list();
		for (CoinPack c : r.store.coinPacks) {
			l.add(Json.obj("id", c.id, "val", Json.str(c.val), "price", c.price));
		}
		return Json.obj("y_money", Json.str(u.yMoney), "user_id", u.id, "pricesetlist", l);
	}

	private Store.Order coinOrder(final Req r) {
		final Store.User u = r.caller();
		CoinPack pack = null;
		for (CoinPack c : r.store.coinPacks) {
			if (c.id.equals(r.need("store_id"))) {
				pack = c;
			}
		}
		if (pack == null) {
			throw new Fail("No such package");
		}
		final int number = r.getInt("number", 1);
		if (number < 1) {
			throw new Fail("Invalid number");
		}
		final CoinPack p = pack;
		final Store st = r.store;
		return order(st, u, "coins", Long.parseLong(p.price) * 100 * number, new Runnable() {
			@Override
			public void run() {
				long coins = p.val * number;
				credit(st, u, coins, "Recharge", p.id);
				rebate(st, u, Long.parseLong(p.price) * 100 * number);
			}
		});
	}

	Object buyAlipay(Req r) {
		Store.Order o = coinOrder(r);
		return Json.obj("user_id", o.userId, "order_code", o.code, "price", rmb(o.money), "notify_url",
				server.getUrlPrefix() + "/money/notify");
	}

	Object buyUnionPay(Req r) {
		return Json.obj("tn", coinOrder(r).code);
	}

	/** Rebates for the inviters (up to 3 levels) of a user who paid fen. */
	static void rebate(Store st, Store.User fan, long fen) {
		String id = st.inviters.get(fan.id);
		for (int level = 1; level <= 3 && id != null; level++) {
			Rebate b = new Rebate();
			b.inviterId = id;
			b.fanId = fan.id;
			b.level = level;
			b.fen = fen * REBATE_RATE[level - 1] / 1000;
			b.time = Store.now();
			b.remark = "+"; // the app shows it before the amount
			st.rebates.add(b);
			id = st.inviters.get(id);
		}
	}

	// ---- VIP ----

	Object vip(Req r) {
		Store.User u = r.caller();
		List<Object> l = Json.list();
		for (VipPlan p : r.store.vipPlans) {
			l.add(Json.obj("id", p.id, "val", p.months + ".00", "price", Json.str(p.price)));
		}
		Store.User n = new Store.User();
		Store.User v = new Store.User();
		v.vipUntil = Long.MAX_VALUE;
		return Json.obj("y_money", Json.str(u.yMoney), "is_vip", u.isVip() ? "1" : "0", "vip_time", Json.str(u.vipUntil),
				"priceset", l, "spec", Json.obj("normal", Json.obj("dazhaohu", Json.str(n.hiLimit()), "jianqun",
						Json.str(n.groupMax())), "member", Json.obj("dazhaohu", Json.str(v.hiLimit()), "jianqun",
						Json.str(v.groupMax()), "voip", "true")));
	}

	static void addVip(Store.User u, int months) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Math.max(u.vipUntil, Store.now()) * 1000);
		c.add(Calendar.MONTH, months);
		u.vipUntil = c.getTimeInMillis() / 1000;
	}

	Object buyVip(Req r) {
		Store.User u = r.caller();
		VipPlan plan = null;
		for (VipPlan p : r.store.vipPlans) {
			if (p.id.equals(r.need("vip_id"))) {
				plan = p;
			}
		}
		if (plan == null) {
			throw new Fail("No such plan");
		}
		pay(r.store, u, plan.price * 100, "VIP " + plan.months + " months", plan.id);
		addVip(u, plan.months);
		return Json.obj("user_id", u.id, "level_id", u.levelId(), "vip_time", Json.str(u.vipUntil));
	}

	Object vipCard(Req r) {
		Store.User u = r.caller();
		VipCard c = r.store.vipCards.get(r.need("card"));
		if (c == null || c.used || !c.pass.equals(r.need("pass"))) {
			throw new Fail("Invalid card number or password");
		}
		c.used = true;
		addVip(u, c.months);
		return Json.obj("vip_time", Json.str(u.vipUntil));
	}

	// ---- withdrawals ----

	Object withdrawInfo(Req r) {
		Store.User u = r.caller();
		return Json.obj("y_money", Json.str(u.yMoney), "price", Json.str(u.yMoney / 100), "limit",
				Json.str(u.isVip() ? WITHDRAW_LIMIT : 0));
	}

	private static final String[] PAY_TYPES = { "Alipay", "Bank of China", "Agricultural Bank of China",
			"China Construction Bank", "Industrial and Commercial Bank of China", "China Merchants Bank" };

	Object withdraw(Req r) {
		Store.User u = r.caller();
		if (!u.isVip()) {
			throw new Fail("Only VIP members can withdraw");
		}
		if (u.isNeed()) {
			throw new Fail("Please complete your profile first");
		}
		int type = r.getInt("pay_type", 0);
		if (type < 1 || type > PAY_TYPES.length) {
			throw new Fail("Invalid payment method");
		}
		long price = r.getInt("price", 0);
		if (price <= 0) {
			throw new Fail("Invalid amount");
		}
		if (price > WITHDRAW_LIMIT) {
			throw new Fail("The amount is over the limit");
		}
		Withdrawal w = new Withdrawal();
		w.id = r.store.nextId();
		w.userId = u.id;
		w.payType = String.valueOf(type);
		w.account = r.need("pay_account");
		w.name = r.need("name");
		w.bankWhere = type == 1 ? r.get("bank_where", "") : r.need("bank_where");
		w.price = price;
		w.coins = price * 100;
		w.time = Store.now();
		pay(r.store, u, w.coins, "Withdrawal", w.id);
		r.store.withdrawals.add(w);
		return Json.obj("id", w.id, "name", w.name, "price", Json.str(w.price), "pay_account", w.account,
				"bank_where", w.bankWhere, "pay_type", w.payType, "pay_type_name", PAY_TYPES[type - 1]);
	}

	Object withdrawals(Req r) {
		Store.User u = r.caller();
		List<Object> l = Json.list();
		for (int i = r.store.withdrawals.size() - 1; i >= 0; i--) {
			Withdrawal w = r.store.withdrawals.get(i);
			if (w.userId.equals(u.id)) {
				l.add(Json.obj("id", w.id, "y_money", Json.str(w.coins), "price", Json.str(w.price), "is_status",
						w.status, "time", w.time));
			}
		}
		return r.page("recordlist", l);
	}

	// ---- bills, rebates ----

	Object bills(Req r) {
		Store.User u = r.caller();
		String type = r.get("type", "1");
		List<Object> l = Json.list();
		long count = 0;
		for (int i = r.store.bills.size() - 1; i >= 0; i--) {
			Bill b = r.store.bills.get(i);
			if (b.userId.equals(u.id) && b.type.equals(type)) {
				count += b.price;
				l.add(Json.obj("name", b.name, "store_id", b.storeId, "price", Json.str(b.price), "type", b.type,
						"time", Json.str(b.time)));
			}
		}
		Map<String, Object> m = r.page(l);
		m.put("count", Json.str(count));
		return m;
	}

	private Map<String, Object> rebateRow(Store st, Rebate b) {
		Store.User fan = st.users.get(b.fanId);
		return Json.obj("username", fan == null ? b.fanId : fan.name, "rebate", Json.str(b.fen), "time",
				Json.str(b.time), "level", String.valueOf(b.level), "priceset_id", b.fanId, "remark", b.remark);
	}

	Object rebatesByLevel(Req r) {
		Store.User u = r.caller();
		int level = r.getInt("level", 1);
		List<String> fans = new ArrayList<String>();
		collectFans(r.store, u.id, level, fans);
		List<Object> l = Json.list();
		long total = 0;
		for (String fan : fans) {
			long sum = 0;
			for (Rebate b : r.store.rebates) {
				if (b.inviterId.equals(u.id) && b.fanId.equals(fan)) {
					sum += b.fen;
				}
			}
			total += sum;
			Store.User f = r.store.users.get(fan);
			// a row without time is the fan's summary (opens the fan's detail)
			l.add(Json.obj("username", f == null ? fan : f.name, "rebate", Json.str(sum), "time", "", "level",
					String.valueOf(level), "priceset_id", fan, "remark", ""));
		}
		Map<String, Object> m = r.page(l);
		m.put("total", Json.str(total));
		m.put("fans_num", Json.str(fans.size()));
		return m;
	}

	/** The fans of user id at the level (1 = invited by id, 2 = invited by those ...). */
	static void collectFans(Store st, String id, int level, List<String> out) {
		for (Map.Entry<String, String> e : st.inviters.entrySet()) {
			if (e.getValue().equals(id)) {
				if (level <= 1) {
					out.add(e.getKey());
				} else {
					collectFans(st, e.getKey(), level - 1, out);
				}
			}
		}
	}

	Object myRebates(Req r) {
		Store.User u = r.caller();
		String fan = r.get("user_id", null);
		List<Object> l = Json.list();
		long total = 0;
		for (int i = r.store.rebates.size() - 1; i >= 0; i--) {
			Rebate b = r.store.rebates.get(i);
			if (b.inviterId.equals(u.id) && (fan == null || b.fanId.equals(fan))) {
				total += b.fen;
				l.add(rebateRow(r.store, b));
			}
		}
		Map<String, Object> m = r.page(l);
		m.put("total", Json.str(total));
		return m;
	}

	// ---- lottery ----

	/** Free spins left today. */
	private int freeSpins(Store st, Store.User u) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		long dayStart = c.getTimeInMillis() / 1000;
		int used = 0;
		for (PrizeRecord p : st.prizeRecords) {
			if (p.userId.equals(u.id) && p.time >= dayStart && !st.paidSpins.contains(p.id)) {
				used++;
			}
		}
		return Math.max(0, FREE_SPINS - used);
	}

	Object lottery(Req r) {
		Store.User u = r.caller();
		List<Object> l = Json.list();
		for (Prize p : r.store.prizes) {
			l.add(Json.obj("position", p.position, "status", p.win && p.num > 0 ? "1" : "0", "name", p.name, "num",
					Json.str(p.num), "pic", p.pic, "thumb_pic", p.pic));
		}
		return Json.obj("ok", true, "need_money", Json.str(SPIN_PRICE), "times", Json.str(freeSpins(r.store, u)),
				"list", l);
	}

	Object spin(Req r) {
		Store.User u = r.caller();
		boolean paid = "1".equals(r.get("is_spend"));
		if (!paid && freeSpins(r.store, u) <= 0) {
			throw new Fail("No free spins left today");
		}
		if (paid) {
			pay(r.store, u, SPIN_PRICE, "Lottery", null);
		}
		// the wheel draws among the slots whose prizes are still held (and the no-prize slots)
		List<Prize> open = new ArrayList<Prize>();
		for (Prize p : r.store.prizes) {
			if (!p.win || p.num > 0) {
				open.add(p);
			}
		}
		Prize p = open.get(mRandom.nextInt(open.size()));
		PrizeRecord rec = new PrizeRecord();
		rec.id = r.store.nextId();
		rec.userId = u.id;
		rec.name = p.name;
		rec.win = p.win;
		rec.money = p.money;
		rec.time = Store.now();
		r.store.prizeRecords.add(rec);
		if (paid) {
			r.store.paidSpins.add(rec.id);
		}
		if (p.win) {
			p.num--;
			if (p.money > 0) {
				credit(r.store, u, p.money, "Lottery prize", rec.id);
			}
		}
		return Json.obj("ok", true, "position", p.position, "name", p.name, "is_win", p.win ? 1 : 0);
	}

	Object prizes(Req r) {
		Store.User u = r.caller();
		List<Object> l = Json.list();
		for (int i = r.store.prizeRecords.size() - 1; i >= 0; i--) {
			PrizeRecord p = r.store.prizeRecords.get(i);
			if (p.userId.equals(u.id) && p.win) {
				l.add(Json.obj("id", p.id, "lotteryn_name", p.name, "is_win", "1", "money", Json.str(p.money), "time",
						Json.str(p.time), "user_id", p.userId));
			}
		}
		return r.page(l);
	}

	// ---- exchange ----

	Object exchangeList(Req r) {
		Store.User u = r.caller();
		List<Object> l = Json.list();
		for (ExchangeGoods g : r.store.exchangeGoods) {
			l.add(Json.obj("store_id", g.id, "name", g.name, "price", Json.str(g.price), "pic", g.pic, "thumb_pic",
					g.pic, "is_virtual", g.virtual ? "1" : "0"));
		}
		Map<String, Object> m = r.page("pricesetlist", l);
		m.put("y_money", Json.str(u.yMoney));
		m.put("user_id", u.id);
		return m;
	}

	Object exchange(Req r) {
		Store.User u = r.caller();
		ExchangeGoods g = null;
		for (ExchangeGoods e : r.store.exchangeGoods) {
			if (e.id.equals(r.need("store_id"))) {
				g = e;
			}
		}
		if (g == null) {
			throw new Fail("No such goods");
		}
		int number = r.getInt("number", 1);
		if (number < 1 || number > 999) {
			throw new Fail("Invalid number");
		}
		ExchangeRecord e = new ExchangeRecord();
		if (!g.virtual) {
			e.consignee = r.need("name");
			e.phone = r.need("phone");
			if (!e.phone.matches("1\\d{10}")) {
				throw new Fail("Invalid phone number");
			}
			e.address = r.need("address");
		}
		e.id = r.store.nextId();
		e.userId = u.id;
		e.storeId = g.id;
		e.name = g.name;
		e.number = number;
		e.price = g.price * number;
		e.time = Store.now();
		pay(r.store, u, e.price, "Exchange: " + g.name, g.id);
		if (g.virtual) {
			u.minutes += g.minutes * number;
			e.status = "1";
		}
		r.store.exchangeRecords.add(e);
		return Json.obj("ok", true, "record_id", e.id, "y_money", Json.str(u.yMoney));
	}

	Object exchanges(Req r) {
		Store.User u = r.caller();
		List<Object> l = Json.list();
		for (int i = r.store.exchangeRecords.size() - 1; i >= 0; i--) {
			ExchangeRecord e = r.store.exchangeRecords.get(i);
			if (e.userId.equals(u.id)) {
				l.add(Json.obj("id", e.id, "store_id", e.storeId, "price", Json.str(e.price), "is_status", e.status,
						"name", e.name, "number", Json.str(e.number), "time", Json.str(e.time)));
			}
		}
		return r.page("recordlist", l);
	}

	// ---- transfers, red packets ----

	Object userBrief(Req r) {
		r.caller();
		String b = r.need("buser");
		Store.User u = r.store.users.get(b);
		if (u == null) {
			u = r.store.byPhone(b);
		}
		if (u == null) {
			throw new Fail("No such user");
		}
		return r.store.brief(u);
	}

	private long amount(Req r) {
		long money;
		try {
			money = Long.parseLong(r.need("money"));
		} catch (NumberFormatException e) {
			throw new Fail("Invalid amount");
		}
		if (money <= 0) {
			throw new Fail("Invalid amount");
		}
		return money;
	}

	Object transfer(Req r) {
		Store.User u = r.caller();
		Store.User to = r.store.user(r.need("b_user"));
		if (to == u) {
			throw new Fail("You can't transfer to yourself");
		}
		long money = amount(r);
		String remark = r.get("remark", "");
		pay(r.store, u, money, "Transfer to " + to.name, to.id);
		credit(r.store, to, money, "Transfer from " + u.name, u.id);
		r.store.push.notice(u.id, u.name, to.id, "7", null, Json.write(Json.obj("remark", remark, "money",
				Json.str(money))));
		return Json.obj("ok", true, "y_money", Json.str(u.yMoney));
	}

	Object sendRed(Req r) {
		Store.User u = r.caller();
		Store.User to = r.store.user(r.need("b_user"));
		if (to == u) {
			throw new Fail("You can't send a red packet to yourself");
		}
		long money = amount(r);
		if (money > 20000) {
			throw new Fail("A red packet holds at most 20000 coins");
		}
		RedPacket p = new RedPacket();
		p.id = r.store.nextId();
		p.from = u.id;
		p.to = to.id;
		p.money = money;
		p.remark = r.get("remark", "");
		p.time = Store.now();
		pay(r.store, u, money, "Red packet to " + to.name, p.id);
		r.store.redPackets.put(p.id, p);
		r.store.push.notice(u.id, u.name, to.id, "8", null, Json.write(Json.obj("id", p.id, "money",
				Json.str(money), "remark", p.remark)));
		return Json.obj("ok", true, "id", p.id);
	}

	Object getRed(Req r) {
		Store.User u = r.caller();
		RedPacket p = r.store.redPackets.get(r.need("id"));
		if (p == null || !p.to.equals(u.id)) {
			throw new Fail("No such red packet");
		}
		boolean was = p.claimed;
		if (!was) {
			p.claimed = true;
			Store.User from = r.store.users.get(p.from);
			credit(r.store, u, p.money, "Red packet from " + (from == null ? p.from : from.name), p.id);
		}
		return Json.obj("ok", true, "is_get", was, "money", Json.str(p.money));
	}
}
