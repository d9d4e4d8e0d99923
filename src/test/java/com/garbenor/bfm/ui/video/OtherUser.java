package com.garbenor.bfm.ui.video;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import stubserver.StubServer;

import com.garbenor.utils.Encrypter;

/** The other party of a test: a user registered straight through the stand-in server's HTTP API. */
public class OtherUser {

	public final String id, phone, pass;

	private OtherUser(String id, String phone, String pass) {
		this.id = id;
		this.phone = phone;
		this.pass = pass;
	}

	/** Registers phone (password pass, nickname name) the way the sign-up screens do. */
	public static OtherUser register(String phone, String pass, String name) throws Exception {
		send(null, "/start/getcode", "phone", phone, "type", "1");
		send(null, "/start/verifycode", "phone", phone, "verify_code", StubServer.smsCode(phone));
		JSONObject jo = send(null, "/start/reg", "account", phone, "pass", Encrypter.encryptByMD5(pass), "name", name,
				"sex", "1");
		return new OtherUser(jo.getString("user_id"), phone, pass);
	}

	/** Posts as this user; the answer's data, or an AssertionError with the server's message. */
	public JSONObject post(String path, String... kv) throws Exception {
		return send(id, path, kv);
	}

	/** Joins the running competition with pictures; returns the production id. */
	public String joinWithPictures(String title, String picUrl) throws Exception {
		String activity = post("/activity/index").getString("activity_id");
		post("/activity/apply", "activity", activity, "name", title, "manifesto", "Vote for " + title, "pic_arr",
				picUrl);
		return post("/activity/hasred", "id", activity).getString("production_id");
	}

	/** Makes a wish of one mall-less goods in pieces, with one picture; returns its id. */
	public String wish(String name, String picUrl, int pieces) throws Exception {
		return post("/wish/add", "name", name, "type", "2", "end_date", "7\u5929", "desc", "Help me get " + name,
				"pic_arr", "[\"" + picUrl + "\"]", "goods_name", "Cake for " + name, "goods_pic", picUrl, "goods_price",
				"100", "total_num", String.valueOf(pieces)).getString("id");
	}

	/** Buys the smallest coin pack for user (the payment notify of the order comes from the test). */
	public static void buyCoins(StubServer server, String user) throws Exception {
		String pack = send(user, "/money/buy").getJSONArray("pricesetlist").getJSONObject(0).getString("id");
		String order = send(user, "/money/buymoney", "store_id", pack, "number", "1").getString("order_code");
		if (!server.markOrderPaid(order)) {
			throw new AssertionError("order not paid: " + order);
		}
	}

	public static JSONObject send(String user, String path, String... kv) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (user != null) {
			sb.append("user=").append(user);
		}
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(sb.length() > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("bfm.server.url") + path)
				.openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = c.getOutputStream();
		os.write(sb.toString().getBytes("UTF-8"));
		os.close();
		InputStream is = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = is.read(b)) > 0) {
			out.write(b, 0, n);
		}
		is.close();
		JSONObject jo = new JSONObject(out.toString("UTF-8"));
		if (jo.getInt("ret") != 0) {
			throw new AssertionError(path + ": " + jo.optString("msg"));
		}
		return jo.optJSONObject("data") == null ? new JSONObject() : jo.getJSONObject("data");
	}
}
