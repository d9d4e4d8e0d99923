package com.garbenor.bfm.ui.video;

import org.json.JSONObject;

import com.garbenor.bfm.AppTest;

/** The other party of a test: a user registered straight through the stand-in server's HTTP API. */
public class OtherUser {

	public final String id, phone, pass;

	private OtherUser(String id, String phone, String pass) {
		this.id = id;
		this.phone = phone;
		this.pass = pass;
	}

	/** Registers phone (password AppTest.PASSWORD, nickname name) the way the sign-up screens do. */
	public static OtherUser register(String phone, String name) throws Exception {
		String[] u = AppTest.newUser(phone, name, "1");
		return new OtherUser(u[0], phone, u[2]);
	}

	/** Posts as this user; the answer's data, or an AssertionError with the server's message. */
	public JSONObject post(String path, String... kv) throws Exception {
		return AppTest.api(id, path, kv);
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
}
