package com.garbenor.bfm.ui.friendcircle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.bfm.AppTest;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.RecentChatTabActivity;
import com.garbenor.core.http.impl.SimpleUserHttpCommonParamsIntercepter;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.Encrypter;

import stubserver.StubServer;

/** The friend-circle jobs (J1-J14), from the feed, the publish screen, the detail and the homepage. */
public class FriendCircleTest extends AppTest {

	@After
	public void logout() {
		IMKernel.logout();
		SimpleUserHttpCommonParamsIntercepter.setLocalUser(null);
	}

	// ---- J1 ----

	@Test
	public void feedPagesTwentyMoodsAtATimeNewestFirst() throws Exception {
		String me = login("Ann");
		for (int i = 1; i <= 21; i++) {
			post(me, "/friend/addshare", "content", "mood " + i);
		}
		FriendCircleActivity a = openFeed();
		ListView lv = list(a);
		assertEquals(20, rows(a));
		assertEquals("mood 21", text(row(a, 0), R.id.tvContent));
		// scrolling to the bottom shows the load-more footer, which asks for the next page
		lv.getAdapter().getView(lv.getAdapter().getCount() - lv.getFooterViewsCount() - 1, null, lv);
		waitRows(a, 21);
		assertEquals("mood 1", text(row(a, 20), R.id.tvContent));
	}

	// ---- helpers ----

	/** Opens the feed the way a user does: the chat tab's friend-circle row. */
	private FriendCircleActivity openFeed() throws Exception {
		RecentChatTabActivity tab = Robolectric.buildActivity(RecentChatTabActivity.class).setup().get();
		tab.findViewById(R.id.appshell_recentchat_fc).performClick();
		Intent i = shadowOf(tab).getNextStartedActivity();
		final FriendCircleActivity a = Robolectric.buildActivity(FriendCircleActivity.class, i).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.findViewById(R.id.tvHostName) != null
						&& a.findViewById(R.id.tvHostName).getVisibility() == View.VISIBLE;
			}
		});
		return a;
	}

	private static ListView list(Activity a) {
		return (ListView) ReflectionHelpers.callInstanceMethod(
				ReflectionHelpers.getField(a, "mPullToRefreshPlugin"), "getListView");
	}

	/** The records the screen's list holds. */
	private static int rows(Activity a) {
		return ((android.widget.Adapter) ReflectionHelpers.getField(a, "adapter")).getCount();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Row i of the screen's list, as the list draws it. */
	private static View row(Activity a, int i) {
		return ((android.widget.Adapter) ReflectionHelpers.getField(a, "adapter")).getView(i, null, list(a));
	}

	private static void waitRows(final Activity a, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(a) == n;
			}
		});
	}

	/** A new user, registered on the server and logged in. */
	private static String login(String name) throws Exception {
		String phone = newPhone();
		post(null, "/start/getcode", "phone", phone, "type", "1");
		post(null, "/start/verifycode", "phone", phone, "verify_code", StubServer.smsCode(phone));
		String pass = Encrypter.encryptByMD5("secret1");
		String id = post(null, "/start/reg", "account", phone, "pass", pass, "name", name).getString("user_id");
		IMKernel.login(id, pass);
		SimpleUserHttpCommonParamsIntercepter.setLocalUser(id);
		return id;
	}

	/** A request to the stand-in server as user (for what another user does); its data. */
	private static JSONObject post(String user, String path, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		if (user != null) {
			b.append("user=").append(user);
		}
		for (int i = 0; i < kv.length; i += 2) {
			b.append(b.length() > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(sServer.getUrlPrefix() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = c.getOutputStream();
		os.write(b.toString().getBytes("UTF-8"));
		os.close();
		InputStream in = c.getInputStream();
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		JSONObject jo = new JSONObject(s.hasNext() ? s.next() : "{}");
		in.close();
		assertEquals(jo.toString(), 0, jo.getInt("ret"));
		return jo.getJSONObject("data");
	}
}
