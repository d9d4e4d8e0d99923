package com.garbenor.bfm;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import stubserver.StubServer;

/**
 * Base of the match and rank job tests: other users registered on the stand-in server, the
 * server's answers read over its own HTTP API, the screens a test started (ended after it).
 */
public abstract class MatchJobTest extends AppTest {

	private final List<ActivityController<?>> mStarted = new ArrayList<ActivityController<?>>();

	/** Ends the screens this test started (their listeners on the global event manager go). */
	@After
	public void endScreens() {
		for (int i = mStarted.size() - 1; i >= 0; i--) {
			try {
				mStarted.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already ended
			}
		}
		// the screens the test's clicks started and no test looked at
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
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

	protected static final long DAY = 86400;

	protected static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** A running match that started before the seeded ones (so the latest stays the same). */
	protected static String newMatch(String title, String city) throws Exception {
		return sServer.addMatch(title, city, "", now() - 3 * DAY, now() + 10 * DAY);
	}

	/** Clicks the action-sheet button with the given text. */
	protected static void clickSheet(final Activity a, final int textId) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return findText(a.getWindow().getDecorView(), a.getString(textId)) != null;
			}
		});
		View b = findText(a.getWindow().getDecorView(), a.getString(textId));
		assertNotNull("no button " + a.getString(textId), b);
		b.performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return true;
			}
		});
	}

	protected static void confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static File picture(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		FileOutputStream os = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, os);
		os.close();
		return f;
	}

	/** The items of a list's rows (headers and footers left out). */
	protected static List<Object> items(ListView lv) {
		List<Object> l = new ArrayList<Object>();
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			if (ad.getItem(i) != null) {
				l.add(ad.getItem(i));
			}
		}
		return l;
	}

	protected static void waitForList(final ListView lv, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return items(lv).size() >= count;
			}
		});
	}

	protected static ListView listOf(Activity a) {
		return findList(a.getWindow().getDecorView());
	}

	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView found = findList(g.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the list row whose item passes the check. */
	protected static Object clickRow(ListView lv, String id) {
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			Object o = ad.getItem(i);
			if (o instanceof com.garbenor.core.IDObject && id.equals(((com.garbenor.core.IDObject) o).getId())) {
				lv.performItemClick(ad.getView(i, null, lv), i, ad.getItemId(i));
				return o;
			}
		}
		throw new AssertionError("no row " + id);
	}
}
