// Part of the stand-in for the app's backend (stubs/server): the server's state in memory (plain
// objects in maps and lists, guarded by synchronizing on the Store), the user helpers shared by the
// areas, and the seed data a fresh backend has (option lists, gift catalogue, version record, words).
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class Store {

	/** Coins spent from which a user counts as rich (level 3 / 4). */
	static final long RICH_SPENT = 10000;

	public static class User {
		public String id;
		public String phone = "";
		public String pass = ""; // MD5 hex of the password
		public String imPass = ""; // the XMPP password: pass, except from /user/bindphone to the next password login
		public String token; // third-party login
		public String name = "", sex = "", pic = "", thumbPic = "", background = "";
		public String city = "", liveCity = "", position = "", explain = "", userHeight = "", mostWant = "";
		public long birthday;
		public Map<String, String> choices = new HashMap<String, String>(); // career_id, career_name, ...
		public long vipUntil;
		public long yMoney; // coin balance
		public long spent; // coins spent (pay_yun_num)
		public long income; // wealth from gifts received
		public long popularity;
		public long likeNum;
		public long lastDoTime;
		public long regTime;
		public String device = "", version = "";
		public String barcode = "";
		public String dyPush = "1", globalPush = "1";
		public String cover = ""; // friend-circle cover
		public long minutes; // call minutes
		public List<Photo> photos = new ArrayList<Photo>();
		public List<Fav> favs = new ArrayList<Fav>();
		public Map<String, String> remarks = new LinkedHashMap<String, String>();
		public Set<String> clickedAds = new HashSet<String>();
		public Set<String> readNotices = new HashSet<String>();

		public boolean isVip() {
			return vipUntil > now();
		}

		/** Base info (name, sex, avatar) still missing. */
		public boolean isNeed() {
			return name.length() == 0 || sex.length() == 0 || pic.length() == 0;
		}

		public String levelId() {
			boolean rich = spent >= RICH_SPENT;
			if ("1".equals(sex)) {
				return rich ? "3" : "1";
			}
			return rich ? "4" : "2";
		}

		public int hiLimit() {
			return isVip() ? 50 : 10;
		}

		public int groupMax() {
			return isVip() ? 500 : 150;
		}

		public String choice(String key) {
			String v = choices.get(key);
			return v == null ? "" : v;
		}
	}

	public static class Photo {
		public String id, pic, thumbPic;
	}

	public static class Fav {
		public String type, dataId, name, pic, url;
	}

	/** A gift of the catalogue (/user/giftlist). type "1" normal, "2" VIP. */
	public static class GiftItem {
		public String id, name, pic, thumbPic, type;
		public long price;
	}

	/** One /user/givegift. */
	public static class GiftSent {
		public String id, from, to, giftId, productionId;
		public long count, time;
	}

	public static class Activity {
		public String id, title, pic;
		public long startTime, endTime, views;
		public String type = "1"; // act_type: "1" competition, "2" heart activity
		public String content = "", videoUrl = "", prizeVideoUrl = "", city = "", channelId = "";
		public long redPool; // coins left in its red packets
		public Map<String, Long> loves = new LinkedHashMap<String, Long>(); // heart: user -> coins sent
		public Map<String, Long> reds = new HashMap<String, Long>(); // user -> coins of the red packet taken
	}

	/** A user's entry in an activity (/activity/apply). data_type "1" video, "2" photos. */
	public static class Production {
		public String id, userId, activityId, name, manifesto, dataType, videoUrl, pic, picArr;
		public long time, votes, income, popularity;
		public List<String> voters = new ArrayList<String>(); // in voting order
	}

	public static class Ad {
		public String id, name, pic, desc, type, link, dataId;
		public long money; // coins for the first click, 0 = none
	}

	/** An official notice; money is credited on the first read. */
	public static class Notice {
		public String id, title;
		public long money;
	}

	public static class ChooseItem {
		public String id, name;

		ChooseItem(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/** An SMS code sent to a phone; verified once /start/verifycode accepted it. */
	public static class Code {
		public String phone, code, type;
		public boolean verified;
	}

	public static class Order {
		public String code, userId, kind;
		public long money, time;
		public boolean paid;
	}

	/** A call recharge card (/tel/pay type 2). */
	public static class Card {
		public String number, pass;
		public long minutes;
		public boolean used;
	}

	public static class CallRecord {
		public String userId, from, to;
		public long time, minutes;
	}

	/**
	 * A comment on a work (type "1"), a wish ("2") or a heart video ("3") of user ownerId: the
	 * areas that take comments add them here, /user/comm lists them to the owner and the replied.
	 */
	public static class Comment {
		public String id, type, targetId, ownerId, userId, replyUid = "0", content;
		public long time;
	}

	public static class Version {
		public int code;
		public String name, title, content, url;
		public boolean important;
		public long time;
	}

	final StubServer server;
	private int mNextUser = 10000;
	private int mNextId = 1;

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, Code> codes = new HashMap<String, Code>();
	public final List<GiftItem> gifts = new ArrayList<GiftItem>();
	public final List<GiftSent> giftsSent = new ArrayList<GiftSent>();
	public final Map<String, Activity> activities = new LinkedHashMap<String, Activity>();
	public final Map<String, Production> productions = new LinkedHashMap<String, Production>();
	public final Map<String, Ad> ads = new LinkedHashMap<String, Ad>();
	public final Map<String, Notice> notices = new LinkedHashMap<String, Notice>();
	public final Map<String, List<ChooseItem>> options = new HashMap<String, List<ChooseItem>>();
	public final Map<Long, Long> callPackages = new LinkedHashMap<Long, Long>(); // coins -> minutes
	public final List<Order> orders = new ArrayList<Order>();
	public final Map<String, Card> cards = new HashMap<String, Card>();
	public final List<CallRecord> calls = new ArrayList<CallRecord>();
	/** Free-form records: feedback, reports, cooperation applications, SMS invitations, clicks. */
	public final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> cooperation = new ArrayList<Map<String, Object>>();
	public final List<Map<String, Object>> smsInvites = new ArrayList<Map<String, Object>>();
	public String restrictedWords; // comma-joined: not allowed in names
	public String sensitiveWords; // comma-joined words: masked in chat
	public final Version version = new Version();
	/** The activity every user shows in (the user's xiushang_activity_id). */
	public String showActivityId;
	/** The wallet's web link (/money/index web_name, web_url): none until the operator sets it. */
	public String webName = "", webUrl = "";

	// ---- wallet, mall, IM (GoldApi, MallApi, ImApi, ImPush) ----
	/** The server's XMPP notices. */
	public final ImPush push;
	/** What the payment notify of an order does (order code -> action), see markOrderPaid. */
	final Map<String, Runnable> payHooks = new HashMap<String, Runnable>();
	/** Who invited whom (fan id -> inviter id), from the web sign-up page (/page/regonweb?id=). */
	public final Map<String, String> inviters = new HashMap<String, String>();
	final List<GoldApi.Bill> bills = new ArrayList<GoldApi.Bill>();
	final List<GoldApi.CoinPack> coinPacks = new ArrayList<GoldApi.CoinPack>();
	final List<GoldApi.VipPlan> vipPlans = new ArrayList<GoldApi.VipPlan>();
	final Map<String, GoldApi.VipCard> vipCards = new LinkedHashMap<String, GoldApi.VipCard>();
	final List<GoldApi.Withdrawal> withdrawals = new ArrayList<GoldApi.Withdrawal>();
	final List<GoldApi.Rebate> rebates = new ArrayList<GoldApi.Rebate>();
	final List<GoldApi.Prize> prizes = new ArrayList<GoldApi.Prize>();
	final List<GoldApi.PrizeRecord> prizeRecords = new ArrayList<GoldApi.PrizeRecord>();
	final Set<String> paidSpins = new HashSet<String>();
	final List<GoldApi.ExchangeGoods> exchangeGoods = new ArrayList<GoldApi.ExchangeGoods>();
	final List<GoldApi.ExchangeRecord> exchangeRecords = new ArrayList<GoldApi.ExchangeRecord>();
	final Map<String, GoldApi.RedPacket> redPackets = new HashMap<String, GoldApi.RedPacket>();
	String zeroPic;
	final List<String> keywords = new ArrayList<String>();
	final List<MallApi.Category> categories = new ArrayList<MallApi.Category>();
	final Map<String, MallApi.Goods> goods = new LinkedHashMap<String, MallApi.Goods>();
	final Map<String, MallApi.Module> modules = new LinkedHashMap<String, MallApi.Module>();
	final Map<String, MallApi.Address> addresses = new LinkedHashMap<String, MallApi.Address>();
	final Map<String, MallApi.Box> boxes = new LinkedHashMap<String, MallApi.Box>();
	final List<MallApi.Return> returns = new ArrayList<MallApi.Return>();
	final Set<String> sellerFees = new HashSet<String>();
	final List<MallApi.SellerApp> sellerApps = new ArrayList<MallApi.SellerApp>();
	public final List<Comment> comments = new ArrayList<Comment>();
	final Map<String, GroupComponent.Group> groups = new LinkedHashMap<String, GroupComponent.Group>();
	final Map<String, ImApi.Qz> qzs = new LinkedHashMap<String, ImApi.Qz>();
	final Map<String, ImApi.GroupRed> groupReds = new HashMap<String, ImApi.GroupRed>();
	final Map<String, ImApi.NoticeText> noticeTexts = new HashMap<String, ImApi.NoticeText>();
	/** "user/group" pairs whose group notifications the user turned off (/user/grouppush). */
	final Set<String> mutedGroups = new HashSet<String>();
	/** A user's phone contacts (user id -> phone -> contact name), for /user/find type 2. */
	public final Map<String, Map<String, String>> contacts = new HashMap<String, Map<String, String>>();
	/** The official accounts' avatar (their vCard DESC). */
	String officialAvatar;

	// ---- circle, productions, wishes, matches, rankings (CircleApi, VideoApi, WishApi, MatchApi, RankApi) ----
	final Map<String, CircleApi.Mood> moods = new LinkedHashMap<String, CircleApi.Mood>();
	final List<CircleApi.Message> circleMessages = new ArrayList<CircleApi.Message>();
	final Map<String, WishApi.Wish> wishes = new LinkedHashMap<String, WishApi.Wish>();
	final List<Map<String, Object>> wishRevivals = new ArrayList<Map<String, Object>>();
	final List<MatchApi.Channel> channels = new ArrayList<MatchApi.Channel>();
	/** The lines of the rankings' news ticker, newest last. */
	final List<String> marquee = new ArrayList<String>();

	Store(StubServer server) throws IOException {
		this.server = server;
		options.put("career", items("IT / Internet", "Finance", "Education", "Medicine", "Manufacturing",
				"Media / Arts", "Government", "Trade / Sales", "Student", "Other"));
		options.put("marriage", items("Single", "In a relationship", "Married", "Divorced"));
		options.put("revenue", items("Under 3000", "3000-5000", "5000-10000", "10000-20000", "Over 20000"));
		options.put("housing", items("Renting", "Own house", "With parents", "Company housing"));
		options.put("cars", items("No car", "Own a car"));
		addGift("Rose", "1", 10, new Color(220, 30, 60));
		addGift("Chocolate", "1", 50, new Color(110, 60, 30));
		addGift("Teddy bear", "1", 200, new Color(200, 150, 90));
		addGift("Diamond ring", "2", 1000, new Color(120, 200, 240));
		addGift("Sports car", "2", 5000, new Color(240, 200, 0));
		callPackages.put(980L, 50L);
		callPackages.put(3600L, 200L);
		callPackages.put(8800L, 500L);
		callPackages.put(12800L, 800L);
		restrictedWords = "admin,administrator,official,customer service";
		sensitiveWords = "fuck,shit,bitch";
		version.code = 1;
		version.name = "1.0";
		version.title = "Version 1.0";
		version.content = "First release.";
		version.url = "";
		version.time = now();
		Activity show = new Activity();
		show.id = nextId();
		show.title = "Show yourself";
		show.pic = image(new Color(250, 120, 160));
		show.startTime = now();
		show.endTime = show.startTime + 365L * 24 * 3600;
		activities.put(show.id, show);
		showActivityId = show.id;
		push = new ImPush(server);
		officialAvatar = image(new Color(230, 60, 80));
	}

	/** The payment notify of an unpaid order (test-only: the payment stand-ins answer unpaid). */
	public boolean markOrderPaid(String code) {
		for (Order o : orders) {
			if (o.code.equals(code) && !o.paid) {
				o.paid = true;
				Runnable hook = payHooks.remove(code);
				if (hook != null) {
					hook.run();
				}
				return true;
			}
		}
		return false;
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** A new id for any record. */
	public String nextId() {
		return String.valueOf(mNextId++);
	}

	private List<ChooseItem> items(String... names) {
		List<ChooseItem> l = new ArrayList<ChooseItem>();
		for (String n : names) {
			l.add(new ChooseItem(String.valueOf(l.size() + 1), n));
		}
		return l;
	}

	private void addGift(String name, String type, long price, Color color) throws IOException {
		GiftItem g = new GiftItem();
		g.id = nextId();
		g.name = name;
		g.type = type;
		g.price = price;
		g.pic = image(color);
		g.thumbPic = g.pic;
		gifts.add(g);
	}

	/** A small plain picture as a served file (for seeded records). */
	String image(Color color) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		File f = server.newFile(".png");
		ImageIO.write(img, "png", f);
		return server.fileUrl(f.getName());
	}

	public GiftItem gift(String id) {
		for (GiftItem g : gifts) {
			if (g.id.equals(id)) {
				return g;
			}
		}
		throw new Fail("No such gift");
	}

	// ---- users ----

	public User user(String id) {
		User u = id == null ? null : users.get(id);
		if (u == null) {
			throw new Fail("No such user");
		}
		return u;
	}

	public User byPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	/** Creates a user with its IM account (username = id, password = pass) and QR card. */
	public User newUser(String phone, String pass) {
		User u = new User();
		u.id = String.valueOf(++mNextUser);
		u.phone = phone == null ? "" : phone;
		u.pass = pass;
		u.regTime = now();
		u.lastDoTime = u.regTime;
		u.barcode = qrCode(server.getUrlPrefix() + "/page/regonweb?type=1&id=" + u.id);
		users.put(u.id, u);
		setPassword(u, pass);
		return u;
	}

	public void setPassword(User u, String pass) {
		u.pass = pass;
		u.imPass = pass;
		server.imAccount(u.id, pass);
	}

	private String qrCode(String text) {
		try {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < m.getWidth(); x++) {
				for (int y = 0; y < m.getHeight(); y++) {
					img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
				}
			}
			File f = server.newFile(".png");
			ImageIO.write(img, "png", f);
			return server.fileUrl(f.getName());
		} catch (WriterException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** What lists show of a user. */
	public Map<String, Object> brief(User u) {
		return Json.obj("user_id", u.id, "id", u.id, "name", u.name, "sex", u.sex, "pic", u.pic,
				"thumb_pic", u.thumbPic, "is_vip", u.isVip(), "level_id", u.levelId());
	}

	/** The full profile (/user/details, /user/info, login answers). */
	public Map<String, Object> detail(User u) {
		Map<String, Object> m = brief(u);
		m.put("background", u.background);
		m.put("phone", u.phone);
		m.put("city", u.city);
		m.put("live_city", u.liveCity);
		m.put("birthday", u.birthday == 0 ? "" : Json.str(u.birthday));
		m.put("position", u.position);
		for (String k : new String[] { "career", "marriage", "revenue", "housing", "cars" }) {
			m.put(k + "_id", u.choice(k + "_id"));
			m.put(k + "_name", u.choice(k + "_name"));
		}
		m.put("user_height", u.userHeight);
		m.put("most_want", u.mostWant);
		m.put("explain", u.explain);
		m.put("last_do_time", Json.str(u.lastDoTime));
		m.put("like_num", Json.str(u.likeNum));
		m.put("synthetical", u.income + u.popularity);
		m.put("popularity", u.popularity);
		m.put("income", u.income);
		m.put("pay_yun_num", Json.str(u.spent));
		m.put("is_status", "1");
		m.put("barcode", u.barcode);
		m.put("xiushang_activity_id", u.isNeed() ? "" : showActivityId);
		m.put("hi_limit", Json.str(u.hiLimit()));
		m.put("group_max", Json.str(u.groupMax()));
		m.put("y_money", Json.str(u.yMoney));
		m.put("goods_price", "0");
		m.put("is_need", u.isNeed() ? "1" : "0");
		m.put("gift_list", receivedGifts(u));
		m.put("goods_list", Json.list());
		m.put("ad", Json.list());
		return m;
	}

	/** Gifts received by u, one entry per gift with the count. */
	private List<Object> receivedGifts(User u) {
		Map<String, Long> counts = new LinkedHashMap<String, Long>();
		for (int i = giftsSent.size() - 1; i >= 0; i--) {
			GiftSent s = giftsSent.get(i);
			if (s.to.equals(u.id)) {
				Long c = counts.get(s.giftId);
				counts.put(s.giftId, (c == null ? 0 : c) + s.count);
			}
		}
		List<Object> l = Json.list();
		for (Map.Entry<String, Long> e : counts.entrySet()) {
			GiftItem g = gift(e.getKey());
			l.add(Json.obj("store_id", g.id, "name", g.name, "pic", g.pic, "thumb_pic", g.thumbPic,
					"type", g.type, "number", Json.str(g.price), "num", Json.str(e.getValue())));
		}
		return l;
	}
}
