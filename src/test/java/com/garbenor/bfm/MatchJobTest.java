package com.garbenor.bfm;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;

import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.http.impl.SimpleUserHttpCommonParamsIntercepter;
import com.garbenor.im.IMKernel;

import stubserver.StubServer;

/**
 * Base of the match and rank job tests: a user registered on the stand-in server and logged in,
 * the server's answers read over its own HTTP API, the screen a click started.
 */
public abstract class MatchJobTest extends AppTest {

	protected static final String PASSWORD = "secret1";

	private final List<ActivityController<?>> mStarted = new ArrayList<ActivityController<?>>();

	/** Ends the screens this test started (their listeners on the global event manager go). */
	@After
	public void logout() {
		for (int i = mStarted.size() - 1; i >= 0; i--) {
			try {
				mStarted.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already ended
			}
		}
		IMKernel.logout();
		SimpleUserHttpCommonParamsIntercepter.setLocalUser(null);
	}

	/** Registers a user with a full profile and logs the app in as that user; returns the id. */
	protected String login(String name, String sex) throws Exception {
		final String id = register(name, sex);
		IMKernel.login(id, md5(PASSWORD));
		SimpleUserHttpCommonParamsIntercepter.setLocalUser(id);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return BUtils.getLocalUser() != null;
			}
		});
		return id;
	}

	/** Registers a user on the server only; returns the id. */
	protected static String register(String name, String sex) throws Exception {
		String phone = newPhone();
		api(null, "/start/getcode", "phone", phone, "type", "1");
		api(null, "/start/verifycode", "phone", phone, "verify_code", StubServer.smsCode(phone));
		String pic = sServer.getUrlPrefix() + "/files/avatar.jpg";
		return api(null, "/start/reg", "account", phone, "pass", md5(PASSWORD), "pic", pic, "thumb_pic", pic,
				"name", name, "sex", sex).getString("id");
	}

	/** Starts a screen with the intent (null: a plain one); it ends after the test. */
	protected <T extends Activity> T start(Class<T> cls, Intent i) {
		ActivityController<T> c = Robolectric.buildActivity(cls, i);
		mStarted.add(c);
		return c.setup().get();
	}

	/** Starts the activity that `from` started last, as the app built its intent. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !cls.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("started " + i + ", not " + cls.getName());
		}
		return start(cls, i);
	}

	/** Calls the stand-in server as user (null: no user); returns "data", fails on an error answer. */
	protected static JSONObject api(String user, String path, String... kv) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (user != null) {
			sb.append("user=").append(user);
		}
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(sb.length() > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(sServer.getUrlPrefix() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = c.getOutputStream();
		os.write(sb.toString().getBytes("UTF-8"));
		os.close();
		InputStream is = c.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		is.close();
		JSONObject jo = new JSONObject(bos.toString("UTF-8"));
		if (jo.getInt("ret") != 0) {
			throw new AssertionError(path + ": " + jo.optString("msg"));
		}
		JSONObject data = jo.optJSONObject("data");
		return data == null ? new JSONObject() : data;
	}

	/** The list of a list answer. */
	protected static JSONArray list(String user, String path, String... kv) throws Exception {
		return api(user, path, kv).getJSONArray("list");
	}

	protected static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, d));
	}
}
