package com.garbenor.bfm;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.bfm.activity.MainActivity;
import com.garbenor.bfm.im.BFMIMSystem;
import com.garbenor.bfm.ui.account.FillBaseInfoActivity;
import com.garbenor.bfm.ui.account.NewLoginActivity;
import com.garbenor.bfm.ui.account.RegActivity;
import com.garbenor.bfm.ui.account.RegInfo;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;

import android.app.Dialog;
import android.widget.ListView;

import com.garbenor.bfm.im.FriendVerifyActivity;
import com.garbenor.bfm.ui.user.UserDetailActivity;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.MessageBaseRunner;
import com.garbenor.im.ui.ActivityType;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Prosody;
import stubserver.StubServer;

/**
 * Base of the job tests: the application that the manifest names, against the stand-in server and
 * prosody on this machine (started once for the whole run; the settings point the app at them).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BFMApplication.class)
public abstract class AppTest {

	protected static Prosody sProsody;
	protected static StubServer sServer;

	private static final AtomicInteger sPhone = new AtomicInteger((int) (System.currentTimeMillis() % 1000000));

	@BeforeClass
	public static void startServers() throws Exception {
		if (sServer == null) {
			sProsody = Prosody.start();
			sServer = StubServer.start(0, sProsody);
		}
		System.setProperty("bfm.server.url", sServer.getUrlPrefix());
		System.setProperty("bfm.im.host", "127.0.0.1");
		System.setProperty("bfm.im.port", String.valueOf(sProsody.getC2sPort()));
	}

	/** SDK 35 asks a sandbox service for child activities (ActivityGroup tabs): turn that off. */
	@Before
	public void allowChildActivities() throws Exception {
		Class<?> ff = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		Object off = Proxy.newProxyInstance(ff.getClassLoader(), new Class<?>[] { ff },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
		ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS", off);
	}

	/** Runs the main looper for ms of real time (for checks that nothing happens). */
	public static void settle(long ms) throws Exception {
		final long end = System.currentTimeMillis() + ms;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return System.currentTimeMillis() >= end;
			}
		});
	}

	/** A phone number no other test has used in this run. */
	public static String newPhone() {
		return "139" + String.format("%08d", sPhone.incrementAndGet() % 100000000);
	}

	/** Runs the main looper (events end there) until the condition holds, at most 60 s (a busy machine is slow). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The password that the account helpers give every user they register. */
	public static final String PASSWORD = "secret12";

	/**
	 * Registers a new user through the app's screens (RegActivity with the SMS code, then
	 * FillBaseInfoActivity with a photo, name, sex and city) and stays logged in, the IM service
	 * running, on MainActivity. Returns the user id.
	 */
	protected String loginNewUser() throws Exception {
		return registerOnScreens(newPhone(), "User" + sPhone.get() % 1000)[0];
	}

	/**
	 * Registers another user over the same screens and logs out again (the other party of a
	 * two-user job). Returns { id, phone, password }; {@link #loginAs} logs it in later.
	 */
	protected String[] registerUser() throws Exception {
		String[] u = registerOnScreens(newPhone(), "Other" + sPhone.get() % 1000);
		logout();
		return u;
	}

	/** Logs in with phone and password on the login screen; returns the user id. */
	protected String loginAs(String phone, String password) throws Exception {
		final Activity login = open(NewLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				NewLoginActivity.class));
		login.findViewById(R.id.phone_auth_code_login_tv_switch_login).performClick();
		type(login, R.id.phone_auth_code_login_et_phone, phone);
		type(login, R.id.phone_auth_code_login_et_psw, password);
		login.findViewById(R.id.phone_auth_code_login_btn_login).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return IMKernel.getLocalUser() != null;
			}
		});
		assertNotNull("logged in as " + phone, IMKernel.getLocalUser());
		settle(200);
		forgetStartedScreens();
		startIMService();
		return IMKernel.getLocalUser();
	}

	/** After each test: the screens it opened are closed first (their listeners go), then the user is logged out. */
	@After
	public void closeScreensAndLogout() {
		closeScreens();
		logout();
	}

	/** Logs the app out (as Settings does) and stops the IM service the helpers started. */
	public void logout() {
		if (IMKernel.getLocalUser() != null) {
			XApplication.logout();
		}
		if (mIMService != null) {
			mIMService.destroy();
			mIMService = null;
		}
	}

	private org.robolectric.android.controller.ServiceController<BFMIMSystem> mIMService;

	/**
	 * The register screen (phone, SMS code, password), then the base-info screen it opens, with a
	 * photo taken and uploaded; the name, sex and city are left to the caller.
	 */
	protected FillBaseInfoActivity registerUpToBaseInfo(final String phone) throws Exception {
		RegActivity reg = open(RegActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegActivity.class));
		String code = askCode(reg, phone);
		type(reg, R.id.et_pwd, PASSWORD);
		type(reg, R.id.et_code, code);
		reg.findViewById(R.id.btn_next).performClick();
		Intent next = waitForStarted(reg);
		assertEquals(FillBaseInfoActivity.class.getName(), next.getComponent().getClassName());

		final FillBaseInfoActivity fill = open(FillBaseInfoActivity.class, next);
		choosePhotoByCamera(fill, R.id.phone_auth_code_login_fill_info_iv_avatar);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				RegInfo info = ReflectionHelpers.getField(fill, "mRegInfo");
				return info.thumb_pic != null;
			}
		});
		return fill;
	}

	/** Types the phone on a screen with et_phone and btn_code, asks for the SMS code; returns the code sent. */
	protected static String askCode(Activity a, final String phone) throws Exception {
		type(a, R.id.et_phone, phone);
		a.findViewById(R.id.btn_code).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StubServer.smsCode(phone) != null;
			}
		});
		return StubServer.smsCode(phone);
	}

	private String[] registerOnScreens(final String phone, String name) throws Exception {
		FillBaseInfoActivity fill = registerUpToBaseInfo(phone);
		type(fill, R.id.phone_auth_code_login_fill_info_et_name, name);
		type(fill, R.id.phone_auth_code_login_fill_info_et_city, "Shanghai");
		fill.findViewById(R.id.phone_auth_code_login_fill_info_ll_male).performClick();
		fill.findViewById(R.id.phone_auth_code_login_fill_info_btn_commit).performClick();
		Intent main = waitForStarted(fill);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		settle(200);
		forgetStartedScreens();
		assertNotNull("logged in after registering", IMKernel.getLocalUser());
		startIMService();
		return new String[] { IMKernel.getLocalUser(), phone, PASSWORD };
	}

	/**
	 * Users a and b ({ id, phone, password }) made friends as the app does it: a asks on b's
	 * profile, b accepts in the verify list (a holds b as a friend); a logs in to approve b's
	 * subscription (b holds a). Ends with b logged in, its card loaded.
	 */
	protected void befriend(final String[] a, final String[] b) throws Exception {
		logout();
		loginAs(a[1], a[2]);
		ActivityController<UserDetailActivity> profile = Robolectric.buildActivity(UserDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("id", b[0])).setup();
		profile.get().findViewById(R.id.viewMiddle).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.etMessage)).setText("hi");
		ask.findViewById(R.id.btnOK).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !MessageBaseRunner.readMessages("friendverify", 0, 10).isEmpty();
			}
		});
		profile.pause().stop().destroy();
		logout();
		loginAs(b[1], b[2]);
		ActivityController<FriendVerifyActivity> verify = Robolectric.buildActivity(FriendVerifyActivity.class,
				ActivityType.createIntent(RuntimeEnvironment.getApplication(), 4).putExtra("id", "friendverify")).setup();
		final ListView list = (ListView) verify.get().findViewById(R.id.imui_lvChat);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		final XMessage row = (XMessage) list.getAdapter().getItem(0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.tvStatus).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "4".equals(row.getExtString());
			}
		});
		verify.pause().stop().destroy();
		logout();
		loginAs(a[1], a[2]);
		// b's subscription, approved at once, comes before b's stored confirm notice
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return IMKernel.getInstance().isFriend(b[0]) && !MessageBaseRunner.readMessages(b[0], 0, 10).isEmpty();
			}
		});
		assertTrue("friend of a", IMKernel.getInstance().isFriend(b[0]));
		logout();
		waitForCard(loginAs(b[1], b[2]));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return IMKernel.getInstance().isFriend(a[0]);
			}
		});
		assertTrue("friends", IMKernel.getInstance().isFriend(a[0]));
	}

	/** Starts the IM service the app asked for and waits for its connection. */
	protected void startIMService() throws Exception {
		if (mIMService == null) {
			mIMService = Robolectric.buildService(BFMIMSystem.class).create();
		}
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return IMKernel.isIMConnectionAvailable();
			}
		});
		assertTrue("IM connected", IMKernel.isIMConnectionAvailable());
	}

	/**
	 * Taps the view that offers a photo, picks "take a photo" in the sheet, and plays the camera
	 * and the crop apps: each writes a picture where the app asked and answers RESULT_OK.
	 */
	protected static void choosePhotoByCamera(Activity a, int viewId) throws Exception {
		a.findViewById(viewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View take = findText(a.getWindow().getDecorView(), a.getString(R.string.photograph));
		assertNotNull("photo sheet", take);
		take.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 2; i++) {
			Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
			shadowOf(a).getNextStartedActivity();
			Uri out = req.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			writePicture(new File(out.getPath()));
			shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent());
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The first view under root that shows text (a TextView), or null. */
	public static View findText(View root, String text) {
		return findText(root, text, false);
	}

	/** The first view under root whose text is text (or contains it when part is true), or null. */
	public static View findText(View root, String text, boolean part) {
		if (root instanceof TextView) {
			String s = ((TextView) root).getText().toString();
			if (part ? s.contains(text) : s.equals(text)) {
				return root;
			}
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = findText(g.getChildAt(i), text, part);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	// ---- screens: each one a test opens is closed after it ----

	private static final List<ActivityController<?>> sOpened = new ArrayList<ActivityController<?>>();

	/** Builds the screen with the intent (as the app built it; null: a plain one); it is closed after the test. */
	public static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent i) {
		ActivityController<T> c = Robolectric.buildActivity(cls, i);
		sOpened.add(c);
		return c;
	}

	/** Starts the screen with the intent (resumed and visible); it is closed after the test. */
	public static <T extends Activity> T open(Class<T> cls, Intent i) {
		return start(cls, i).setup().get();
	}

	/** Starts the activity that `from` started last, as the app built its intent. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !cls.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("started " + i + ", not " + cls.getName());
		}
		return open(cls, i);
	}

	/** Closes every screen the test opened (their listeners on the app-wide event managers go) and forgets the started ones. */
	public void closeScreens() {
		for (int i = sOpened.size() - 1; i >= 0; i--) {
			try {
				sOpened.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished or destroyed
			}
		}
		sOpened.clear();
		forgetStartedScreens();
	}

	/** Forgets the screens asked to start so far, for a result too (the next waitForStarted sees only new ones). */
	public static void forgetStartedScreens() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		Object instrumentation = org.robolectric.shadow.api.Shadow.extract(
				org.robolectric.shadows.ShadowInstrumentation.getInstrumentation());
		while (ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivityForResult") != null) {
		}
	}

	/** Registers a new user over the app's screens, waits for their own card and forgets the screens the login started. */
	protected String login() throws Exception {
		forgetStartedScreens();
		String id = waitForCard(loginNewUser());
		forgetStartedScreens();
		return id;
	}

	/** Waits until the app holds the logged-in user's own card; returns id. */
	protected static String waitForCard(String id) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return BUtils.getLocalUser() != null;
			}
		});
		assertNotNull("own card", BUtils.getLocalUser());
		return id;
	}

	// ---- the stand-in server, as a test's own calls ----

	/** Posts the form body to the stand-in server; returns the answer as it came. */
	public static String post(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(sServer.getUrlPrefix() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = c.getOutputStream();
		os.write(body.getBytes("UTF-8"));
		os.close();
		InputStream is = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = is.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		is.close();
		return bos.toString("UTF-8");
	}

	/** Calls the stand-in server as user (null: no user); returns "data", fails on an error answer. */
	public static JSONObject api(String user, String path, String... kv) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (user != null) {
			sb.append("user=").append(user);
		}
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(sb.length() > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		JSONObject jo = new JSONObject(post(path, sb.toString()));
		if (jo.getInt("ret") != 0) {
			throw new AssertionError(path + ": " + jo.optString("msg"));
		}
		JSONObject data = jo.optJSONObject("data");
		return data == null ? new JSONObject() : data;
	}

	/** The list of a list answer. */
	public static JSONArray list(String user, String path, String... kv) throws Exception {
		return api(user, path, kv).getJSONArray("list");
	}

	public static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, d));
	}

	/** A user registered on the server only (the other party of a job), password PASSWORD: { id, phone, password }. */
	public static String[] newUser(String name) throws Exception {
		return newUser(newPhone(), name, "1");
	}

	/** A user registered on the server only; returns the id. */
	public static String register(String name) throws Exception {
		return newUser(name)[0];
	}

	public static String register(String name, String sex) throws Exception {
		return newUser(name, sex)[0];
	}

	public static String[] newUser(String name, String sex) throws Exception {
		return newUser(newPhone(), name, sex);
	}

	/** Registers phone the way the sign-up screens do (SMS code, verification, registration with a photo). */
	public static String[] newUser(String phone, String name, String sex) throws Exception {
		api(null, "/start/getcode", "phone", phone, "type", "1");
		api(null, "/start/verifycode", "phone", phone, "verify_code", StubServer.smsCode(phone));
		String pic = sServer.getUrlPrefix() + "/files/avatar.jpg";
		String id = api(null, "/start/reg", "account", phone, "pass", md5(PASSWORD), "pic", pic, "thumb_pic", pic,
				"name", name, "sex", sex).getString("id");
		return new String[] { id, phone, PASSWORD };
	}

	/** The user buys the coin package at index (0: 600, 1: 3000, 2: 9800 coins) and the payment comes in. */
	public static void buyCoins(String user, int index) throws Exception {
		JSONArray packs = api(user, "/money/buy").getJSONArray("pricesetlist");
		String code = api(user, "/money/buymoney", "store_id", packs.getJSONObject(index).getString("id"), "number",
				"1").getString("order_code");
		assertTrue("order paid: " + code, sServer.markOrderPaid(code));
	}

	// ---- what a screen shows ----

	/** Plays the camera app: writes a picture where the screen asked and answers OK. */
	public static void takePhoto(Activity a) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull("camera asked for", req);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.intent.getAction());
		Uri out = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePicture(new File(out.getPath()));
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes a small JPEG picture to f (as the camera or the album holds one); returns f. */
	public static File writePicture(File f) throws Exception {
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** Clicks the button of the action sheet (a fragment of the activity) that shows text, once it shows. */
	public static void clickSheet(final Activity a, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return findText(a.getWindow().getDecorView(), text) != null;
			}
		});
		View b = findText(a.getWindow().getDecorView(), text);
		assertNotNull("no button " + text, b);
		b.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void clickSheet(Activity a, int textId) throws Exception {
		clickSheet(a, a.getString(textId));
	}

	/** Clicks the text or image button on the right of the screen's title. */
	public static void clickTitleRight(Activity a) {
		((com.garbenor.core.BaseActivity) a).getBaseScreen().getViewTitleRight().performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the latest alert dialog with its positive button. */
	public static AlertDialog confirm() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("a dialog", d);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	public static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	public static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	public static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** The first ListView under v, or null. */
	public static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView l = findList(g.getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** Waits until the list's adapter holds at least count rows. */
	public static void waitForRows(final ListView lv, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() >= count;
			}
		});
	}

	/** The texts of all shown views with this id in all rows of the list, in order. */
	public static List<String> texts(ListView lv, int id) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			collectTexts(lv.getAdapter().getView(i, null, lv), id, l);
		}
		return l;
	}

	private static void collectTexts(View v, int id, List<String> l) {
		if (v == null) {
			return;
		}
		if (v.getId() == id && v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			l.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collectTexts(g.getChildAt(i), id, l);
			}
		}
	}

	/** Types text into the EditText with that id. */
	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}


	/** Waits until the activity starts another one and returns its intent. */
	protected static Intent waitForStarted(final Activity a) throws Exception {
		final Intent[] got = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				got[0] = shadowOf(a).getNextStartedActivity();
				return got[0] != null;
			}
		});
		assertNotNull("no screen started from " + a.getClass().getSimpleName() + ", last toast: "
				+ org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), got[0]);
		return got[0];
	}
}
