// Part of the stand-in for the app's backend (stubs/server): account, my, user, update and /tel
// endpoints. The SMS codes and the callback calls can't go
// out: codes wait in the server's outbox (StubServer.smsCode), calls are recorded, nobody is called.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class AccountApi {

	private static final String[] PROFILE_FIELDS = { "city", "live_city", "position", "explain", "user_height",
			"most_want", "background", "cover" };
	private static final String[] CHOICES = { "career", "marriage", "revenue", "housing", "cars" };

	private final StubServer server;
	private final Random mRandom = new Random();

	AccountApi(StubServer s) {
		server = s;
		s.route("/start/getcode", this, "getCode");
		s.route("/start/verifycode", this, "verifyCode");
		s.route("/start/codelogin", this, "codeLogin");
		s.route("/start/login", this, "login");
		s.route("/start/reg", this, "reg");
		s.route("/start/findpass", this, "findPass");
		s.route("/start/thirdparty", this, "thirdParty");
		s.route("/user/bindphone", this, "bindPhone");
		s.route("/user/updata", this, "update");
		for (String k : CHOICES) {
			s.route("/user/" + k, this, "options");
		}
		s.route("/user/details", this, "details");
		s.route("/user/info", this, "info");
		s.route("/user/photo", this, "photos");
		s.route("/user/addphoto", this, "addPhoto");
		s.route("/user/delphoto", this, "delPhoto");
		s.route("/user/production", this, "productions");
		s.route("/user/mygiftlist", this, "giftsReceived");
		s.route("/user/giftuserlist", this, "giftUsers");
		s.route("/user/giftlist", this, "giftCatalogue");
		s.route("/user/givegift", this, "giveGift");
		s.route("/user/collectlist", this, "favs");
		s.route("/user/collectdel", this, "delFav");
		s.route("/user/collect", this, "addFav");
		s.route("/user/searchall", this, "search");
		s.route("/user/updatepass", this, "changePass");
		s.route("/user/setting", this, "pushSetting");
		s.route("/user/feedback", this, "feedback");
		s.route("/user/remark", this, "remark");
		s.route("/user/remarklist", this, "remarks");
		s.route("/user/limit", this, "limit");
		s.route("/user/clickad", this, "clickAd");
		s.route("/activity/click", this, "clickActivity");
		s.route("/video/inform", this, "report");
		s.route("/index/getsensitive", this, "sensitiveWords");
		s.route("/index/updata", this, "checkVersion");
		s.route("/index/msgclick", this, "readNotice");
		s.route("/money/pagerecharge", this, "pageRecharge");
		s.route("/activity/apply", this, "apply");
		s.route("/upfile/index", this, "upload");
		s.route("/tel/remain", this, "callRemain");
		s.route("/tel/call", this, "call");
		s.route("/tel/pay", this, "callPay");
		s.route("/tel/check", this, "phoneCheck");
		s.route("/tel/sms", this, "smsInvite");
		s.route("/activity/cooperation", this, "cooperation");
	}

	// ---- helpers ----

	private static String phone(Req r, String key) {
		String p = r.need(key).replace(" ", "");
		if (!p.matches("1\\d{10}")) {
			throw new Fail("Invalid phone number");
		}
		return p;
	}

	/** Checks the SMS code last sent to phone (not consumed). */
	private Store.Code code(Req r, String phone, String code) {
		Store.Code c = r.store.codes.get(phone);
		if (c == null || !c.code.equals(code.trim())) {
			throw new Fail("Wrong verification code");
		}
		return c;
	}

	private String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private String randomPass() {
		return md5(Long.toHexString(mRandom.nextLong()) + System.nanoTime());
	}

	private void checkName(Req r, String name) {
		for (String w : r.store.restrictedWords.split(",")) {
			if (w.length() > 0 && name.contains(w)) {
				throw new Fail("The name contains a word that is not allowed");
			}
		}
	}

	/** Sets the choice key_id (and key_name, from the option list when not given). */
	private void setChoice(Req r, Store.User u, String key, String id, String name) {
		if (name == null || name.length() == 0) {
			name = null;
			for (Store.ChooseItem c : r.store.options.get(key)) {
				if (c.id.equals(id)) {
					name = c.name;
				}
			}
			if (name == null) {
				throw new Fail("Unknown " + key);
			}
		}
		u.choices.put(key + "_id", id);
		u.choices.put(key + "_name", name);
	}

	/** "YYYY-M-D" (or epoch seconds) -> epoch seconds at local midnight. */
	private static long birthday(String s) {
		s = s.trim();
		if (s.matches("\\d+")) {
			return Long.parseLong(s);
		}
		Matcher m = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(s);
		if (!m.matches()) {
			throw new Fail("Invalid birthday");
		}
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)));
		return c.getTimeInMillis() / 1000;
	}

	/** The login answer: the profile plus the ids and the IM password. */
	private Map<String, Object> account(Req r, Store.User u) {
		Map<String, Object> m = r.store.detail(u);
		m.put("pwd", u.imPass);
		return m;
	}

	// ---- /start ----

	Object getCode(Req r) {
		String phone = phone(r, "phone");
		String type = r.need("type");
		Store.User owner = r.store.byPhone(phone);
		if ("1".equals(type) && owner != null) {
			throw new Fail("This phone number is already registered");
		}
		if ("2".equals(type) && owner == null) {
			throw new Fail("This phone number is not registered");
		}
		if ("3".equals(type)) {
			Store.User u = r.caller();
			if (owner != null && owner != u) {
				throw new Fail("This phone number is already bound to another account");
			}
		}
		Store.Code c = new Store.Code();
		c.phone = phone;
		c.type = type;
		c.code = StubServer.sendSmsCode(phone);
		r.store.codes.put(phone, c);
		return null;
	}

	Object verifyCode(Req r) {
		String phone = phone(r, "phone");
		code(r, phone, r.need("verify_code")).verified = true;
		return null;
	}

	Object codeLogin(Req r) {
		String phone = phone(r, "account");
		code(r, phone, r.need("code"));
		r.store.codes.remove(phone);
		Store.User u = r.store.byPhone(phone);
		if (u == null) {
			u = r.store.newUser(phone, randomPass());
		}
		u.lastDoTime = Store.now();
		Map<String, Object> m = account(r, u);
		m.put("phone", u.phone);
		return m;
	}

	Object login(Req r) {
		String phone = r.need("account").replace(" ", "");
		String pass = r.need("pass");
		Store.User u = r.store.byPhone(phone);
		if (u == null || !u.pass.equalsIgnoreCase(pass)) {
			throw new Fail("Wrong phone number or password");
		}
		if (!pass.equals(u.imPass)) {
			r.store.setPassword(u, pass); // the app logs IM in with the pass it sent
		}
		u.version = r.get("var", u.version);
		u.device = r.get("device", u.device);
		u.lastDoTime = Store.now();
		return account(r, u);
	}

	Object reg(Req r) {
		String phone = phone(r, "account");
		if (r.store.byPhone(phone) != null) {
			throw new Fail("This phone number is already registered");
		}
		Store.Code c = r.store.codes.get(phone);
		if (c == null || !c.verified) {
			throw new Fail("Please verify the phone number first");
		}
		String token = r.get("token", null);
		if (token != null) {
			for (Store.User o : r.store.users.values()) {
				if (token.equals(o.token)) {
					throw new Fail("This account is already registered");
				}
			}
		}
		String name = r.get("name", "");
		checkName(r, name);
		r.store.codes.remove(phone);
		Store.User u = r.store.newUser(phone, r.get("pass", randomPass()));
		u.token = token;
		u.name = name;
		u.sex = r.get("sex", "");
		u.pic = r.get("pic", "");
		u.thumbPic = r.get("thumb_pic", u.pic);
		u.position = r.get("position", "");
		if (r.get("career_id", null) != null) {
			setChoice(r, u, "career", r.get("career_id"), r.get("career_name"));
		}
		return account(r, u);
	}

	Object findPass(Req r) {
		String phone = phone(r, "phone");
		String pass = r.need("pass");
		code(r, phone, r.need("verify_code"));
		Store.User u = r.store.byPhone(phone);
		if (u == null) {
			throw new Fail("This phone number is not registered");
		}
		r.store.codes.remove(phone);
		r.store.setPassword(u, pass);
		return null;
	}

	Object thirdParty(Req r) {
		String token = r.need("token");
		for (Store.User u : r.store.users.values()) {
			if (token.equals(u.token)) {
				return Json.obj("reg", "0", "userdata", account(r, u));
			}
		}
		return Json.obj("reg", "1");
	}

	Object bindPhone(Req r) {
		Store.User u = r.caller();
		String phone = phone(r, "phone");
		String pass = r.need("pass");
		code(r, phone, r.need("code"));
		Store.User owner = r.store.byPhone(phone);
		if (owner != null && owner != u) {
			throw new Fail("This phone number is already bound to another account");
		}
		r.store.codes.remove(phone);
		u.phone = phone;
		u.pass = pass; // IM keeps the password the app's session logged in with (the third-party login's pwd)
		return null;
	}

	// ---- profile ----

	Object update(Req r) {
		Store.User u = r.caller();
		if (r.has("name")) {
			String name = r.need("name");
			checkName(r, name);
			u.name = name;
		}
		if (r.has("sex")) {
			String sex = r.need("sex");
			if (!sex.equals("1") && !sex.equals("2")) {
				throw new Fail("Invalid sex");
			}
			u.sex = sex;
		}
		if (r.has("pic")) {
			u.pic = r.get("pic");
			u.thumbPic = r.get("thumb_pic", u.pic);
		}
		if (r.has("birthday")) {
			u.birthday = birthday(r.need("birthday"));
		}
		for (String k : PROFILE_FIELDS) {
			if (r.has(k)) {
				String v = r.get(k);
				if (k.equals("city")) {
					u.city = v;
				} else if (k.equals("live_city")) {
					u.liveCity = v;
				} else if (k.equals("position")) {
					u.position = v;
				} else if (k.equals("explain")) {
					u.explain = v;
				} else if (k.equals("user_height")) {
					u.userHeight = v;
				} else if (k.equals("most_want")) {
					u.mostWant = v;
				} else if (k.equals("cover")) {
					u.cover = v;
				} else {
					u.background = v;
				}
			}
		}
		for (String k : CHOICES) {
			if (r.has(k + "_id")) {
				setChoice(r, u, k, r.need(k + "_id"), r.get(k + "_name"));
			}
		}
		return Json.obj("cover", u.cover);
	}

	Object options(Req r) {
		List<Object> l = Json.list();
		for (Store.ChooseItem c : r.store.options.get(r.path.substring("/user/".length()))) {
			l.add(Json.obj("id", c.id, "name", c.name, "parent_id", "0"));
		}
		return r.page(l);
	}

	Object details(Req r) {
		return r.store.detail(r.userOrCaller("buser"));
	}

	Object info(Req r) {
		String id = r.get("buser", r.get("id", null));
		return r.store.detail(id == null ? r.caller() : r.store.user(id));
	}

	// ---- album, works ----

	private static Map<String, Object> photo(Store.Photo p) {
		return Json.obj("id", p.id, "pic", p.pic, "thumb_pic", p.thumbPic);
	}

	Object photos(Req r) {
		List<Object> l = Json.list();
		for (Store.Photo p : r.userOrCaller("buser").photos) {
			l.add(photo(p));
		}
		Map<String, Object> m = r.page(l);
		m.put("ad", Json.list());
		return m;
	}

	Object addPhoto(Req r) {
		Store.User u = r.caller();
		Store.Photo p = new Store.Photo();
		p.id = r.store.nextId();
		p.pic = r.need("pic");
		p.thumbPic = r.get("thumb_pic", p.pic);
		u.photos.add(p);
		return photo(p);
	}

	Object delPhoto(Req r) {
		Store.User u = r.caller();
		String id = r.need("photo");
		for (Iterator<Store.Photo> it = u.photos.iterator(); it.hasNext();) {
			if (it.next().id.equals(id)) {
				it.remove();
				return null;
			}
		}
		throw new Fail("No such photo");
	}

	/** A production as the works lists show it. */
	static Map<String, Object> production(Store store, Store.Production p) {
		Store.Activity a = store.activities.get(p.activityId);
		Map<String, Object> m = Json.obj("production_id", p.id, "id", p.id, "user_id", p.userId, "name", p.name,
				"pic", p.pic, "data_type", p.dataType, "video_url", p.videoUrl, "pic_arr", p.picArr, "time", p.time,
				"manifesto", p.manifesto, "vote_nub", Json.str(p.votes));
		if (a != null) {
			m.put("activity_name", a.title);
			m.put("activity_data", Json.obj("id", a.id, "title", a.title, "star_time", a.startTime, "end_time", a.endTime));
		}
		m.put("ranklist", Json.obj("id", p.id, "activity_id", p.activityId, "synthetical", Json.str(p.income + p.popularity),
				"income", Json.str(p.income), "popularity", Json.str(p.popularity), "user_id", p.userId));
		return m;
	}

	Object productions(Req r) {
		Store.User u = r.userOrCaller("buser");
		List<Object> l = Json.list();
		List<Store.Production> all = new ArrayList<Store.Production>(r.store.productions.values());
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).userId.equals(u.id)) {
				l.add(production(r.store, all.get(i)));
			}
		}
		Map<String, Object> m = r.page(l);
		m.put("ad", Json.list());
		return m;
	}

	Object apply(Req r) {
		Store.User u = r.caller();
		Store.Activity a = r.store.activities.get(r.need("activity"));
		if (a == null) {
			throw new Fail("No such activity");
		}
		if (Store.now() > a.endTime) {
			throw new Fail("This activity has ended");
		}
		String name = r.need("name");
		checkName(r, name);
		Store.Production p;
		String pid = r.get("product_id", null);
		if (pid != null) {
			p = r.store.productions.get(pid);
			if (p == null || !p.userId.equals(u.id)) {
				throw new Fail("No such entry");
			}
		} else {
			p = new Store.Production();
			p.id = r.store.nextId();
			p.userId = u.id;
			p.activityId = a.id;
			p.time = Store.now();
			r.store.productions.put(p.id, p);
		}
		p.name = name;
		p.manifesto = r.need("manifesto");
		String video = r.get("video_url", null);
		if (video != null) {
			p.dataType = "1";
			p.videoUrl = video;
			p.pic = r.get("pic", "");
			p.picArr = "";
		} else {
			String arr = r.need("pic_arr");
			p.dataType = "2";
			p.videoUrl = "";
			p.picArr = arr;
			p.pic = arr.split(",")[0];
		}
		if (pid == null) {
			MatchApi.shareInCity(r.store, a, "13", p.id, p.name, p.pic, p.manifesto, u.id);
		}
		return null;
	}

	// ---- gifts ----

	Object giftsReceived(Req r) {
		Store.User u = r.userOrCaller("buser");
		String production = r.get("production_id", null);
		List<Object> l = Json.list();
		for (int i = r.store.giftsSent.size() - 1; i >= 0; i--) {
			Store.GiftSent s = r.store.giftsSent.get(i);
			if (!s.to.equals(u.id) || production != null && !production.equals(s.productionId)) {
				continue;
			}
			Store.GiftItem g = r.store.gift(s.giftId);
			l.add(Json.obj("id", s.id, "store_id", g.id, "user_id", s.from, "name", g.name, "pic", g.pic,
					"thumb_pic", g.thumbPic, "type", g.type, "number", Json.str(g.price), "num", Json.str(s.count),
					"store_num", Json.str(s.count), "income_bum", Json.str(s.count * g.price), "time", Json.str(s.time),
					"userdata", r.store.brief(r.store.user(s.from))));
		}
		return r.page(l);
	}

	Object giftUsers(Req r) {
		Store.User me = r.caller();
		Map<String, Map<String, Object>> rows = new LinkedHashMap<String, Map<String, Object>>();
		for (int i = r.store.giftsSent.size() - 1; i >= 0; i--) {
			Store.GiftSent s = r.store.giftsSent.get(i);
			if (!s.from.equals(me.id)) {
				continue;
			}
			Map<String, Object> row = rows.get(s.to);
			if (row == null) {
				Store.User to = r.store.user(s.to);
				row = Json.obj("id", to.id, "user_id", to.id, "name", to.name, "thumb_pic", to.thumbPic, "sex", to.sex,
						"is_vip", to.isVip(), "level_id", to.levelId(), "gift_name", r.store.gift(s.giftId).name,
						"gift_num", "0", "store_id", s.giftId);
				rows.put(s.to, row);
			}
			if (row.get("store_id").equals(s.giftId)) {
				row.put("gift_num", Json.str(Long.parseLong((String) row.get("gift_num")) + s.count));
			}
		}
		for (Map<String, Object> row : rows.values()) {
			row.remove("store_id");
		}
		return r.page(new ArrayList<Object>(rows.values()));
	}

	Object giftCatalogue(Req r) {
		Store.User u = r.caller();
		List<Object> l = Json.list();
		for (Store.GiftItem g : r.store.gifts) {
			l.add(Json.obj("store_id", g.id, "name", g.name, "pic", g.pic, "thumb_pic", g.thumbPic, "type", g.type,
					"number", Json.str(g.price)));
		}
		return Json.obj("y_money", Json.str(u.yMoney), "list", l);
	}

	Object giveGift(Req r) {
		Store.User me = r.caller();
		Store.User to = r.store.user(r.need("buser_id"));
		if (to == me) {
			throw new Fail("You can't send a gift to yourself");
		}
		Store.GiftItem g = r.store.gift(r.need("store_id"));
		int count = r.getInt("number", 0);
		if (count <= 0) {
			throw new Fail("Invalid number of gifts");
		}
		if ("2".equals(g.type) && !me.isVip()) {
			throw new Fail("This gift is for VIP members only");
		}
		String pid = r.get("production_id", null);
		Store.Production p = null;
		if (pid != null) {
			p = r.store.productions.get(pid);
			if (p == null || !p.userId.equals(to.id)) {
				throw new Fail("No such entry");
			}
		}
		long cost = count * g.price;
		if (me.yMoney < cost) {
			throw new Fail(Fail.NO_COINS, "Not enough coins");
		}
		String level = me.levelId();
		me.yMoney -= cost;
		me.spent += cost;
		GoldApi.levelUp(r.store, me, level);
		to.income += cost;
		if (p != null) {
			p.income += cost;
		}
		Store.GiftSent s = new Store.GiftSent();
		s.id = r.store.nextId();
		s.from = me.id;
		s.to = to.id;
		s.giftId = g.id;
		s.productionId = pid;
		s.count = count;
		s.time = Store.now();
		r.store.giftsSent.add(s);
		// the receiver's gift bubble (notice type 3)
		r.store.push.notice(me.id, me.name, to.id, "3", null, Json.write(Json.obj("name", g.name,
				"thumb_pic", g.thumbPic, "level", me.levelId())));
		return null;
	}

	// ---- favourites ----

	Object favs(Req r) {
		List<Object> l = Json.list();
		List<Store.Fav> favs = r.caller().favs;
		for (int i = favs.size() - 1; i >= 0; i--) {
			Store.Fav f = favs.get(i);
			l.add(Json.obj("type", f.type, "data_id", f.dataId, "name", f.name, "pic", f.pic, "url", f.url));
		}
		return r.page(l);
	}

	Object delFav(Req r) {
		String type = r.need("type");
		String id = r.need("data_id");
		for (Iterator<Store.Fav> it = r.caller().favs.iterator(); it.hasNext();) {
			Store.Fav f = it.next();
			if (f.type.equals(type) && f.dataId.equals(id)) {
				it.remove();
				return null;
			}
		}
		throw new Fail("Not in your favourites");
	}

	Object addFav(Req r) {
		Store.User u = r.caller();
		String type = r.need("type");
		String id = r.need("data_id");
		for (Store.Fav f : u.favs) {
			if (f.type.equals(type) && f.dataId.equals(id)) {
				return null;
			}
		}
		Store.Fav f = new Store.Fav();
		f.type = type;
		f.dataId = id;
		f.url = "";
		if ("1".equals(type) && r.store.productions.containsKey(id)) {
			Store.Production p = r.store.productions.get(id);
			f.name = p.name;
			f.pic = p.pic;
		} else if ("2".equals(type) && r.store.ads.containsKey(id)) {
			Store.Ad a = r.store.ads.get(id);
			f.name = a.name;
			f.pic = a.pic;
			f.url = a.link;
		} else if ("3".equals(type) && r.store.activities.containsKey(id)) {
			Store.Activity a = r.store.activities.get(id);
			f.name = a.title;
			f.pic = a.pic;
		} else if ("4".equals(type) && r.store.wishes.containsKey(id)) {
			WishApi.Wish w = r.store.wishes.get(id);
			f.name = w.name;
			f.pic = w.pic;
		} else {
			throw new Fail("Nothing to add to favourites");
		}
		u.favs.add(f);
		return null;
	}

	// ---- users ----

	Object search(Req r) {
		String q = r.get("search", "").trim();
		List<Object> l = Json.list();
		for (Store.User u : r.store.users.values()) {
			if (q.length() == 0) {
				break; // nothing typed yet: no one
			}
			if (u.id.equals(q) || u.phone.equals(q) || u.name.length() > 0 && u.name.contains(q)) {
				l.add(r.store.brief(u));
			}
		}
		return r.page(l);
	}

	Object changePass(Req r) {
		Store.User u = r.caller();
		if (!u.pass.equalsIgnoreCase(r.need("pass"))) {
			throw new Fail("The old password is wrong");
		}
		r.store.setPassword(u, r.need("newpass"));
		return null;
	}

	Object pushSetting(Req r) {
		Store.User u = r.caller();
		u.dyPush = r.get("dy_push", u.dyPush);
		u.globalPush = r.get("global_push", u.globalPush);
		return Json.obj("dy_push", u.dyPush, "global_push", u.globalPush);
	}

	Object feedback(Req r) {
		Store.User u = r.caller();
		Map<String, Object> f = Json.obj("id", r.store.nextId(), "user", u.id, "content", r.need("content"), "type",
				r.get("type", "1"), "time", Store.now());
		r.store.feedback.add(f);
		return f;
	}

	Object remark(Req r) {
		Store.User u = r.caller();
		String uid = r.store.user(r.need("uid")).id;
		String name = r.get("remark_name", "").trim();
		if (name.length() == 0) {
			u.remarks.remove(uid);
		} else {
			u.remarks.put(uid, name);
		}
		return null;
	}

	Object remarks(Req r) {
		List<Object> l = Json.list();
		for (Map.Entry<String, String> e : r.caller().remarks.entrySet()) {
			l.add(Json.obj("uid", e.getKey(), "remark_name", e.getValue()));
		}
		return Json.obj("list", l);
	}

	Object limit(Req r) {
		Store.User u = r.caller();
		return Json.obj("hi_limit", Json.str(u.hiLimit()), "group_max", Json.str(u.groupMax()));
	}

	Object clickAd(Req r) {
		Store.User u = r.caller();
		Store.Ad a = r.store.ads.get(r.need("id"));
		if (a == null) {
			throw new Fail("No such advertisement");
		}
		boolean first = u.clickedAds.add(a.id);
		if (first && a.money > 0) {
			u.yMoney += a.money;
		}
		return Json.obj("is_first", first, "is_money", a.money > 0, "money", Json.str(a.money), "ad_name", a.name,
				"ad_pic", a.pic, "ad_desc", a.desc);
	}

	Object clickActivity(Req r) {
		Store.Activity a = r.store.activities.get(r.need("id"));
		if (a == null) {
			throw new Fail("No such activity");
		}
		a.views++;
		return null;
	}

	Object report(Req r) {
		Store.User u = r.caller();
		String cause = r.need("cause");
		if (!cause.matches("[1-4]")) {
			throw new Fail("Invalid reason");
		}
		String type = r.need("type");
		String id = r.need("inform_id");
		if ("1".equals(type)) {
			r.store.user(id);
		}
		r.store.reports.add(Json.obj("id", r.store.nextId(), "user", u.id, "cause", cause, "type", type,
				"inform_id", id, "time", Store.now()));
		return null;
	}

	// ---- index, money ----

	Object sensitiveWords(Req r) {
		return Json.obj("xianzhici", r.store.restrictedWords, "mingganci", r.store.sensitiveWords);
	}

	Object checkVersion(Req r) {
		Store.Version v = r.store.version;
		Store.User u = r.callerOrNull();
		int have = v.code;
		if (u != null && u.version.matches("\\d+")) {
			have = Integer.parseInt(u.version);
		}
		return Json.obj("is_updata", have < v.code, "is_important", v.important, "title", v.title, "content",
				v.content, "version", v.name, "url", v.url, "time", Json.str(v.time));
	}

	Object readNotice(Req r) {
		Store.User u = r.caller();
		Store.Notice n = r.store.notices.get(r.need("id"));
		if (n == null) {
			throw new Fail("No such notice");
		}
		boolean first = u.readNotices.add(n.id);
		if (first && n.money > 0) {
			u.yMoney += n.money;
		}
		return Json.obj("is_first", first, "money", Json.str(first ? n.money : 0));
	}

	Object pageRecharge(Req r) {
		final Store.User u = r.caller();
		final long fen = r.getInt("money", 0) * 100L;
		if (fen <= 0) {
			throw new Fail("Invalid amount");
		}
		final Store st = r.store;
		Store.Order o = GoldApi.order(st, u, "recharge", fen, new Runnable() {
			@Override
			public void run() {
				GoldApi.credit(st, u, fen, "Recharge", ""); // 1 coin a fen, as the coin packages
				GoldApi.rebate(st, u, fen);
			}
		});
		return Json.obj("order_code", o.code, "notify_url", server.getUrlPrefix() + "/money/notify");
	}

	Object cooperation(Req r) {
		Store.User u = r.caller();
		Map<String, Object> c = Json.obj("id", r.store.nextId(), "user", u.id, "time", Store.now());
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			if (!e.getKey().equals("user") && !e.getKey().equals("key")) {
				c.put(e.getKey(), e.getValue());
			}
		}
		r.store.cooperation.add(c);
		return null;
	}

	// ---- upload ----

	Object upload(Req r) throws IOException {
		String part = r.get("name", "pic");
		File f = r.file(part);
		if (f == null && !r.files.isEmpty()) {
			f = r.files.values().iterator().next();
		}
		if (f == null) {
			throw new Fail("No file uploaded");
		}
		String n = f.getName();
		int dot = n.lastIndexOf('.');
		File dest = server.newFile(dot >= 0 ? n.substring(dot) : "");
		Files.move(f.toPath(), dest.toPath());
		Map<String, Object> m = Json.obj("url", server.fileUrl(dest.getName()));
		if ("1".equals(r.get("makethumb"))) {
			int width = 150;
			Matcher mw = Pattern.compile("\"maxWidth\"\\s*:\\s*(\\d+)").matcher(r.get("thumbparam", ""));
			if (mw.find()) {
				width = Integer.parseInt(mw.group(1));
			}
			m.put("thumburl", thumbnail(dest, width));
		}
		return m;
	}

	/** A copy of the picture scaled to width (not enlarged); the file itself when it is no picture. */
	private String thumbnail(File f, int width) throws IOException {
		BufferedImage img = ImageIO.read(f);
		if (img == null) {
			return server.fileUrl(f.getName());
		}
		int w = width <= 0 ? img.getWidth() : Math.min(width, img.getWidth());
		int h = Math.max(1, img.getHeight() * w / img.getWidth());
		BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = t.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(img, 0, 0, w, h, null);
		g.dispose();
		File out = server.newFile(".jpg");
		ImageIO.write(t, "jpg", out);
		return server.fileUrl(out.getName());
	}

	// ---- /tel: callback calls (nobody is called here) ----

	Object callRemain(Req r) {
		return Json.obj("minute", Json.str(r.caller().minutes));
	}

	Object call(Req r) {
		Store.User u = r.caller();
		String to = r.need("phone").replace(" ", "");
		if (!to.matches("\\+?\\d{3,20}")) {
			throw new Fail("Invalid phone number");
		}
		if (u.phone.length() == 0) {
			throw new Fail("Please bind your phone number first");
		}
		if (u.minutes <= 0) {
			throw new Fail("No call minutes left");
		}
		// The callback service rings both phones and charges the minutes talked; here no call
		// connects, so the record keeps 0 minutes.
		Store.CallRecord c = new Store.CallRecord();
		c.userId = u.id;
		c.from = u.phone;
		c.to = to;
		c.time = Store.now();
		r.store.calls.add(c);
		return null;
	}

	Object callPay(Req r) {
		Store.User u = r.caller();
		String type = r.need("type");
		if ("1".equals(type)) {
			long money = r.getInt("money", 0);
			Long minutes = r.store.callPackages.get(money);
			if (minutes == null) {
				throw new Fail("No such package");
			}
			if (u.yMoney < money) {
				throw new Fail(Fail.NO_COINS, "Not enough coins");
			}
			u.yMoney -= money;
			u.spent += money;
			u.minutes += minutes;
		} else if ("2".equals(type)) {
			Store.Card c = r.store.cards.get(r.need("card"));
			if (c == null || c.used || !c.pass.equals(r.need("pass"))) {
				throw new Fail("Invalid card number or password");
			}
			c.used = true;
			u.minutes += c.minutes;
		} else {
			throw new Fail("Invalid type");
		}
		return Json.obj("minute", Json.str(u.minutes));
	}

	Object phoneCheck(Req r) {
		Store.User me = r.caller();
		Map<String, String> contacts = r.store.contacts.get(me.id);
		if (contacts == null) {
			contacts = new LinkedHashMap<String, String>();
			r.store.contacts.put(me.id, contacts);
		}
		int found = 0;
		List<Object> l = Json.list();
		for (String p : r.need("phones").split(",")) {
			p = p.replace(" ", "").trim();
			if (p.length() == 0) {
				continue;
			}
			Store.User u = r.store.byPhone(p);
			l.add(Json.obj("phone", p, "is_reg", u != null, "uid", u == null ? "" : u.id));
			// only numbers are sent: a contact is known by its number
			if (u != null && u != me && contacts.put(p, p) == null) {
				found++;
			}
		}
		if (found > 0) {
			// the "friends from your contacts" row (notice 16)
			r.store.push.notice(ImPush.OFFICIAL, "Official service", me.id, "16", null, found
					+ " of your contacts are here");
		}
		return Json.obj("list", l);
	}

	Object smsInvite(Req r) {
		Store.User u = r.caller();
		String phone = phone(r, "phone");
		r.store.smsInvites.add(Json.obj("user", u.id, "phone", phone, "time", Store.now()));
		return null;
	}
}
