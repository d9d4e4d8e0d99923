// Stand-in for the app's backend (HTTP, .../bfmapi), which can't be had: a small server on
// com.sun.net.httpserver with its state in memory (Store). Each area registers its endpoints as
// route(path, this, "method"); a method takes a Req and returns the payload, or throws Fail.
// Answers: {"ret":0,"data":{...}} or {"ret":<id>,"msg":"..."}. Uploads are served at <prefix>/files/.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	public static final String BASE = "/bfmapi";

	/** The SMS gateway's outbox: the last code sent to each phone. */
	private static final Map<String, String> sSms = new HashMap<String, String>();
	private static final Random sRandom = new Random();

	final Store store;
	final Prosody prosody;
	final File filesDir;
	private final HttpServer mHttp;
	private final ExecutorService mExecutor;
	private final Map<String, Route> mRoutes = new HashMap<String, Route>();
	private int mFileSeq;

	private static class Route {
		Object target;
		Method method;
	}

	public static StubServer start(int port) throws IOException {
		return start(port, null);
	}

	/** Starts on 127.0.0.1:port (0 = a free port); IM accounts go to prosody when it is not null. */
	public static StubServer start(int port, Prosody prosody) throws IOException {
		StubServer s = new StubServer(port, prosody);
		s.mHttp.start();
		return s;
	}

	private StubServer(int port, Prosody prosody) throws IOException {
		this.prosody = prosody;
		filesDir = Files.createTempDirectory("stubserver-files").toFile();
		mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		mExecutor = Executors.newFixedThreadPool(8, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			}
		});
		mHttp.setExecutor(mExecutor);
		mHttp.createContext(BASE, new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					dispatch(ex);
				} finally {
					ex.close();
				}
			}
		});
		store = new Store(this);
		// The areas: each registers its endpoints.
		new AccountApi(this);
		new GoldApi(this);
		new MallApi(this);
		new ImApi(this);
		new CircleApi(this);
		new VideoApi(this);
		new WishApi(this);
		new MatchApi(this);
		new RankApi(this);
	}

	public int getPort() {
		return mHttp.getAddress().getPort();
	}

	public String getUrlPrefix() {
		return "http://127.0.0.1:" + getPort() + BASE;
	}

	/** Test-only: the payment notify of an Alipay / UnionPay order (order code or tn); false if none unpaid. */
	public boolean markOrderPaid(String orderCode) {
		synchronized (store) {
			return store.markOrderPaid(orderCode);
		}
	}

	/** Test-only: the code of the user's latest unpaid order, or null (what the payment app was handed). */
	public String lastUnpaidOrder(String userId) {
		synchronized (store) {
			for (int i = store.orders.size() - 1; i >= 0; i--) {
				Store.Order o = store.orders.get(i);
				if (o.userId.equals(userId) && !o.paid) {
					return o.code;
				}
			}
			return null;
		}
	}

	/** Operator: a paid mall order is shipped (notice 25 subtype 2); false if it can't be. */
	public boolean shipOrder(String boxId, String company, String number) {
		synchronized (store) {
			return MallApi.ship(store, boxId, company, number);
		}
	}

	/** Operator: a return moves on (pending -> approved -> done, notice 26); false if none open. */
	public boolean dealReturn(String returnId, String info) {
		synchronized (store) {
			return MallApi.dealReturn(store, returnId, info);
		}
	}

	/** Operator: the result of a seller application (notice 27); false if none pending. */
	public boolean reviewSeller(String applicationId, boolean ok, String info) {
		synchronized (store) {
			return MallApi.reviewSeller(store, applicationId, ok, info);
		}
	}

	/** Operator: the id of the user's latest seller application, or null. */
	public String sellerApplication(String userId) {
		synchronized (store) {
			for (int i = store.sellerApps.size() - 1; i >= 0; i--) {
				if (store.sellerApps.get(i).userId.equals(userId)) {
					return store.sellerApps.get(i).id;
				}
			}
			return null;
		}
	}

	/** Operator: a new competition in city and channel ("" = none), open from start to end (seconds), shared with the city's users; its id. */
	public String addMatch(String title, String city, String channelId, long start, long end) throws IOException {
		synchronized (store) {
			Store.Activity a = MatchApi.activity(store, "1", title, title, start, end, city, channelId,
					java.awt.Color.GRAY);
			MatchApi.shareInCity(store, a, "12", a.id, a.title, a.pic, a.title, null);
			return a.id;
		}
	}

	/** Operator: a match closes now (its ranking is final); false if there is no such match. */
	public boolean endMatch(String id) {
		synchronized (store) {
			Store.Activity a = store.activities.get(id);
			if (a == null) {
				return false;
			}
			a.endTime = Store.now() - 1;
			return true;
		}
	}

	/** Test-only: the user the server holds under that id (its coins, ...). */
	public Store.User user(String id) {
		synchronized (store) {
			return store.user(id);
		}
	}

	/** Operator: an official notice to every user (notice 1 from man_1); returns its id. */
	public String postNotice(String title, String content, long money) {
		synchronized (store) {
			return ImApi.postNotice(store, title, content, money);
		}
	}

	/** Operator: a web ad in the banners whose first click pays each user money coins; returns its id. */
	public String postAd(String name, String desc, long money) throws IOException {
		synchronized (store) {
			Store.Ad ad = new Store.Ad();
			ad.id = store.nextId();
			ad.name = name;
			ad.desc = desc;
			ad.pic = store.image(java.awt.Color.ORANGE);
			ad.type = "1";
			ad.link = saveFile(("<html><body><h1>" + name + "</h1>" + desc + "</body></html>").getBytes("UTF-8"), ".html");
			ad.dataId = "";
			ad.money = money;
			store.ads.put(ad.id, ad);
			return ad.id;
		}
	}

	/** Operator: the wallet's web link, a page with that name and text served here; returns its URL. */
	public String setWalletLink(String name, String text) throws IOException {
		synchronized (store) {
			store.webName = name;
			store.webUrl = saveFile(("<html><body><h1>" + name + "</h1>" + text + "</body></html>").getBytes("UTF-8"), ".html");
			return store.webUrl;
		}
	}

	/** Operator: gives the user months of VIP, which man_1 tells them in a chat text (the operator's words). */
	public void giveVip(String userId, int months, String text) {
		synchronized (store) {
			GoldApi.addVip(store.user(userId), months);
			store.push.text(ImPush.OFFICIAL, "Official service", userId, text);
		}
	}

	/** Operator: the daily recommendation, notice 11 from man_1 to every user who has others to see in /user/find. */
	public void recommendUsers() {
		synchronized (store) {
			for (Store.User u : store.users.values()) {
				if (!u.isNeed() && ImApi.hasOthers(store, u)) {
					store.push.notice(ImPush.OFFICIAL, "Official service", u.id, "11", null, "New people for you");
				}
			}
		}
	}

	/** The web sign-up page (not served here): fanId signed up through inviterId's card (rebates, fans). */
	public void setInviter(String fanId, String inviterId) {
		synchronized (store) {
			store.user(fanId);
			store.user(inviterId);
			store.inviters.put(fanId, inviterId);
		}
	}

	/** Operator: publishes a new app version (what /index/updata offers to older clients). */
	public void publishVersion(int code, String name, String content, String url, boolean important) {
		synchronized (store) {
			store.version.code = code;
			store.version.name = name;
			store.version.title = "Version " + name;
			store.version.content = content;
			store.version.url = url;
			store.version.important = important;
			store.version.time = Store.now();
		}
	}

	/** Test-only: the user the server holds under that phone, or null. */
	public Store.User userByPhone(String phone) {
		synchronized (store) {
			return store.byPhone(phone);
		}
	}

	public void stop() {
		store.push.stop();
		mHttp.stop(0);
		mExecutor.shutdownNow();
	}

	/** Registers an endpoint: path (after the prefix) -> target.method(Req). */
	public void route(String path, Object target, String method) {
		if (mRoutes.containsKey(path)) {
			throw new IllegalArgumentException("route registered twice: " + path);
		}
		Route r = new Route();
		r.target = target;
		try {
			r.method = target.getClass().getDeclaredMethod(method, Req.class);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("no handler " + method + "(Req) for " + path);
		}
		r.method.setAccessible(true);
		mRoutes.put(path, r);
	}

	/** The last SMS code the server sent to phone (what the SMS gateway would deliver), or null. */
	public static String smsCode(String phone) {
		synchronized (sSms) {
			return sSms.get(phone);
		}
	}

	/** Makes a random 6-digit code, "sends" it to phone and returns it. */
	static String sendSmsCode(String phone) {
		String code = String.valueOf(100000 + sRandom.nextInt(900000));
		synchronized (sSms) {
			sSms.put(phone, code);
		}
		System.out.println("stubserver: SMS to " + phone + ": code " + code);
		return code;
	}

	/** Creates or updates an IM account when a prosody was handed over. */
	void imAccount(String user, String pass) {
		if (prosody != null) {
			prosody.createAccount(user, pass);
		}
	}

	/** Stores bytes as a served file; returns its URL. */
	public synchronized String saveFile(byte[] data, String ext) throws IOException {
		String name = "f" + (++mFileSeq) + "_" + Long.toHexString(sRandom.nextLong() & 0xffffffffL) + ext;
		Files.write(new File(filesDir, name).toPath(), data);
		return fileUrl(name);
	}

	/** A new file name in the files folder (served at fileUrl(name)). */
	public synchronized File newFile(String ext) {
		return new File(filesDir, "f" + (++mFileSeq) + "_" + Long.toHexString(sRandom.nextLong() & 0xffffffffL) + ext);
	}

	public String fileUrl(String name) {
		return getUrlPrefix() + "/files/" + name;
	}

	// ---- dispatch ----

	private void dispatch(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(BASE.length());
		if (path.startsWith("/files/")) {
			serveFile(ex, path.substring("/files/".length()));
			return;
		}
		if (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		Route route = mRoutes.get(path);
		if (route == null) {
			answer(ex, 404, Json.obj("ret", 404, "msg", "Unknown path " + path));
			return;
		}
		Map<String, Object> body;
		try {
			Map<String, String> params = new LinkedHashMap<String, String>();
			Map<String, File> files = new HashMap<String, File>();
			parseUrlEncoded(ex.getRequestURI().getRawQuery(), params);
			readBody(ex, params, files);
			Req req = new Req(this, path, params, files);
			Object data;
			synchronized (store) {
				Store.User u = req.callerOrNull();
				if (u != null) {
					u.lastDoTime = Store.now();
				}
				data = route.method.invoke(route.target, req);
			}
			body = Json.obj("ret", 0, "data", data == null ? Json.obj() : data);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof Fail) {
				body = Json.obj("ret", ((Fail) t).ret, "msg", t.getMessage());
			} else {
				t.printStackTrace();
				answer(ex, 500, Json.obj("ret", 500, "msg", "Server error: " + t));
				return;
			}
		} catch (Fail f) {
			body = Json.obj("ret", f.ret, "msg", f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			answer(ex, 500, Json.obj("ret", 500, "msg", "Server error: " + e));
			return;
		}
		answer(ex, 200, body);
	}

	private void answer(HttpExchange ex, int status, Map<String, Object> body) throws IOException {
		byte[] out = Json.write(body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private void serveFile(HttpExchange ex, String name) throws IOException {
		File f = new File(filesDir, name);
		if (name.contains("/") || name.contains("..") || !f.isFile()) {
			answer(ex, 404, Json.obj("ret", 404, "msg", "No such file"));
			return;
		}
		String type = Files.probeContentType(f.toPath());
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.sendResponseHeaders(200, f.length());
		OutputStream os = ex.getResponseBody();
		Files.copy(f.toPath(), os);
		os.close();
	}

	private static void parseUrlEncoded(String s, Map<String, String> params) throws IOException {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private void readBody(HttpExchange ex, Map<String, String> params, Map<String, File> files) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		if (body.length == 0) {
			return;
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			String boundary = headerParam(type, "boundary");
			if (boundary == null) {
				throw new Fail("Multipart without boundary");
			}
			parseMultipart(body, boundary, params, files);
		} else {
			parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), params);
		}
	}

	private void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, File> files)
			throws IOException {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int headEnd = indexOf(body, blank, start);
			if (headEnd < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + blank.length;
			int end = indexOf(body, next, dataStart);
			if (end < 0) {
				break;
			}
			byte[] data = Arrays.copyOfRange(body, dataStart, end);
			String name = null;
			String filename = null;
			for (String line : head.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-disposition:")) {
					name = headerParam(line, "name");
					filename = headerParam(line, "filename");
				}
			}
			if (name != null) {
				if (filename != null) {
					int dot = filename.lastIndexOf('.');
					String ext = dot >= 0 && filename.length() - dot <= 6 ? filename.substring(dot) : "";
					File f = Files.createTempFile(filesDir.toPath(), "up", ext).toFile();
					Files.write(f.toPath(), data);
					files.put(name, f);
				} else {
					params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = end + 2;
		}
	}

	/** The value of name=value (or name="value") in a header line. */
	private static String headerParam(String header, String name) {
		for (String part : header.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith(name + "=")) {
				String v = part.substring(name.length() + 1).trim();
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer: for (int i = from; i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** The start command's server part: prosody and the HTTP server, until the JVM is stopped. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		final Prosody prosody = Prosody.start();
		final StubServer server = start(port, prosody);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				server.stop();
				prosody.stop();
			}
		});
		System.out.println("bfm.server.url=" + server.getUrlPrefix());
		System.out.println("bfm.im.host=127.0.0.1");
		System.out.println("bfm.im.port=" + prosody.getC2sPort());
		System.out.println("component port " + prosody.getComponentPort() + ", secret " + prosody.getComponentSecret());
		Thread.sleep(Long.MAX_VALUE);
	}
}
