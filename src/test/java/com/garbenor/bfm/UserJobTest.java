package com.garbenor.bfm;

import static org.robolectric.Shadows.shadowOf;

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
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbenor.bfm.activity.MainActivity;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.FilePaths;

import stubserver.StubServer;

/**
 * Base of the my / user job tests: a user registered on the stand-in server and logged in, the
 * server's answers read over its own HTTP API, a picture handed to the system crop.
 */
public abstract class UserJobTest extends AppTest {

	private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> sStarted =
			new java.util.ArrayList<org.robolectric.android.controller.ActivityController<?>>();

	/** Starts the screen with the intent (as the app built it); it is closed after the test. */
	protected static <T extends Activity> T start(Class<T> cls, Intent i) {
		org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(cls, i);
		sStarted.add(c);
		return c.setup().get();
	}

	/** The logged-in user's name. */
	protected String mMyName;

	@After
	public void closeScreens() {
		for (int i = sStarted.size() - 1; i >= 0; --i) {
			try {
				sStarted.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished or destroyed
			}
		}
		sStarted.clear();
	}

	/** Registers a user over the app's screens and stays logged in; returns the id. */
	protected String login() throws Exception {
		final String id = loginNewUser();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return BUtils.getLocalUser() != null;
			}
		});
		mMyName = api(id, "/user/details", "buser", id).getString("name");
		return id;
	}

	/** Registers another user on the server only (the other party of a job); returns the id. */
	protected String register(String name) throws Exception {
		return newUser(name)[0];
	}

	/** A user registered on the server only, with the password PASSWORD: { id, phone }. */
	protected String[] newUser(String name) throws Exception {
		String phone = newPhone();
		api(null, "/start/getcode", "phone", phone, "type", "1");
		api(null, "/start/verifycode", "phone", phone, "verify_code", StubServer.smsCode(phone));
		String pic = sServer.getUrlPrefix() + "/files/avatar.jpg";
		String id = api(null, "/start/reg", "account", phone, "pass", md5(PASSWORD), "pic", pic, "thumb_pic", pic,
				"name", name, "sex", "2").getString("id");
		return new String[] { id, phone };
	}

	/** MainActivity as the login opens it (the rankings tab), then its "Me" tab clicked. */
	protected MainActivity startOnMyTab() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class));
		final boolean[] loaded = new boolean[1];
		com.garbenor.core.EventManager.OnEventListener l = new com.garbenor.core.EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(com.garbenor.core.Event event) {
				loaded[0] = true;
			}
		};
		com.garbenor.core.AndroidEventManager.getInstance().addEventListener(BFMEventCode.HTTP_GetMyInfo, l);
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.appshell_tabs);
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		// the Me page asks for my info on every resume: wait for the answer
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return loaded[0];
			}
		});
		com.garbenor.core.AndroidEventManager.getInstance().removeEventListener(BFMEventCode.HTTP_GetMyInfo, l);
		return main;
	}

	/** The view with that id in the first rows of the list (header rows that are always built). */
	protected static android.view.View rowView(ListView lv, int id) {
		for (int i = 0; i < lv.getAdapter().getCount(); ++i) {
			android.view.View v = lv.getAdapter().getView(i, null, lv).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		throw new AssertionError("no view " + id);
	}

	/** Starts the activity that `from` started last, as the app built its intent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !cls.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("started " + i + ", not " + cls.getName());
		}
		return (T) start(cls, i);
	}

	/** Clicks the list row whose item is the given label (rows are told apart by their text). */
	protected static void clickRow(ListView lv, String label) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); ++i) {
			if (label.equals(a.getItem(i))) {
				lv.performItemClick(a.getView(i, null, lv), i, a.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** Clicks the text or image button on the right of the screen's title. */
	protected static void clickTitleRight(Activity a) {
		((android.view.View) org.robolectric.util.ReflectionHelpers.getField(a, "mViewTitleRight")).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Clicks the first list row whose item passes the test. */
	protected static Object clickItem(ListView lv, Class<?> cls, ItemTest test) throws Exception {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); ++i) {
			Object o = a.getItem(i);
			if (cls.isInstance(o) && test.is(o)) {
				lv.performItemClick(a.getView(i, null, lv), i, a.getItemId(i));
				return o;
			}
		}
		throw new AssertionError("no such row");
	}

	protected interface ItemTest {
		boolean is(Object item) throws Exception;
	}

	/** Clicks cell `index` of the first row of a GridAdapterWrapper list. */
	protected static void clickGridCell(ListView lv, int index) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); ++i) {
			android.view.View v = a.getView(i, null, lv);
			if (v instanceof android.widget.LinearLayout && ((ViewGroup) v).getChildCount() > index
					&& ((ViewGroup) v).getChildAt(index) instanceof android.widget.FrameLayout
					&& ((ViewGroup) v).getChildAt(index).hasOnClickListeners()) {
				((ViewGroup) v).getChildAt(index).performClick();
				return;
			}
		}
		throw new AssertionError("no grid cell");
	}

	/** Waits until the list holds at least n items of cls. */
	protected static void waitForItems(final ListView lv, final Class<?> cls, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return countItems(lv, cls) >= n;
			}
		});
	}

	/** Items of cls in the list, grids counted cell by cell. */
	protected static int countItems(ListView lv, Class<?> cls) {
		int n = 0;
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); ++i) {
			Object o = a.getItem(i);
			if (cls.isInstance(o)) {
				n++;
			} else if (o instanceof java.util.Collection) {
				for (Object c : (java.util.Collection<?>) o) {
					if (cls.isInstance(c)) {
						n++;
					}
				}
			}
		}
		return n;
	}

	/** Cells of the GridAdapterWrapper rows in the list that hold an item. */
	protected static int countGridCells(ListView lv) {
		int n = 0;
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); ++i) {
			android.view.View v = a.getView(i, null, lv);
			if (v instanceof android.widget.LinearLayout) {
				for (int c = 0; c < ((ViewGroup) v).getChildCount(); ++c) {
					android.view.View cell = ((ViewGroup) v).getChildAt(c);
					if (cell instanceof android.widget.FrameLayout && cell.hasOnClickListeners()) {
						n++;
					}
				}
			}
		}
		return n;
	}

	/** Gives user coins the way the server pays them: a notice with money, read once. */
	protected static void giveCoins(String user, long coins) throws Exception {
		String id = sServer.postNotice("Coins", "For you", coins);
		api(user, "/index/msgclick", "id", id);
	}

	/** Hands the result of the activity `a` started last back to it (what the started screen returned). */
	protected static void returnTo(Activity a, Activity started) {
		shadowOf(a).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
				shadowOf(started).getResultIntent());
	}

	/** Answers the system crop that `a` started with a fresh picture. */
	protected static void answerCrop(Activity a) throws Exception {
		Intent crop = shadowOf(a).getNextStartedActivity();
		if (crop == null || !"com.android.camera.action.CROP".equals(crop.getAction())) {
			throw new AssertionError("no crop: " + crop);
		}
		writePicture(new File(FilePaths.getPictureChooseFilePath()));
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	/** A picture file as the album holds one; returns its path. */
	protected static String pictureFile() throws Exception {
		File f = File.createTempFile("pic", ".jpg");
		writePicture(f);
		return f.getAbsolutePath();
	}

	private static void writePicture(File f) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		OutputStream os = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, os);
		os.close();
	}

	/** The local user's cached profile. */
	protected static User localUser() {
		return BUtils.getLocalUser();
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
		for (int n; (n = is.read(buf)) > 0;) {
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
