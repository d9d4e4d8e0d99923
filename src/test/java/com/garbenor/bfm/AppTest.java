package com.garbenor.bfm;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.bfm.activity.MainActivity;
import com.garbenor.bfm.im.BFMIMSystem;
import com.garbenor.bfm.ui.account.FillBaseInfoActivity;
import com.garbenor.bfm.ui.account.RegActivity;
import com.garbenor.bfm.ui.account.RegInfo;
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
	protected static void settle(long ms) throws Exception {
		final long end = System.currentTimeMillis() + ms;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return System.currentTimeMillis() >= end;
			}
		});
	}

	/** A phone number no other test has used in this run. */
	protected static String newPhone() {
		return "139" + String.format("%08d", sPhone.incrementAndGet() % 100000000);
	}

	/** Runs the main looper (events end there) until the condition holds, at most 10 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The password that the account helpers give every user they register. */
	protected static final String PASSWORD = "secret12";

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
		final Activity login = Robolectric.buildActivity(
				com.garbenor.bfm.ui.account.NewLoginActivity.class).setup().get();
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
		drainStarted(login);
		startIMService();
		return IMKernel.getLocalUser();
	}

	/** Logs the app out (as Settings does) and stops the IM service the helpers started. */
	@After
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
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		type(reg, R.id.et_phone, phone);
		reg.findViewById(R.id.btn_code).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StubServer.smsCode(phone) != null;
			}
		});
		type(reg, R.id.et_pwd, PASSWORD);
		type(reg, R.id.et_code, StubServer.smsCode(phone));
		reg.findViewById(R.id.btn_next).performClick();
		Intent next = waitForStarted(reg);
		assertEquals(FillBaseInfoActivity.class.getName(), next.getComponent().getClassName());

		final FillBaseInfoActivity fill = Robolectric.buildActivity(FillBaseInfoActivity.class, next)
				.setup().get();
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

	private String[] registerOnScreens(final String phone, String name) throws Exception {
		FillBaseInfoActivity fill = registerUpToBaseInfo(phone);
		type(fill, R.id.phone_auth_code_login_fill_info_et_name, name);
		type(fill, R.id.phone_auth_code_login_fill_info_et_city, "Shanghai");
		fill.findViewById(R.id.phone_auth_code_login_fill_info_ll_male).performClick();
		fill.findViewById(R.id.phone_auth_code_login_fill_info_btn_commit).performClick();
		Intent main = waitForStarted(fill);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		settle(200);
		drainStarted(fill);
		assertNotNull("logged in after registering", IMKernel.getLocalUser());
		startIMService();
		return new String[] { IMKernel.getLocalUser(), phone, PASSWORD };
	}

	/**
	 * Users a and b ({ id, phone, password }) made friends as the app does it: a asks on b's
	 * profile, b accepts in the verify list; each logs in once more to take the other's
	 * subscription. Ends with b logged in.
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
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return IMKernel.getInstance().isFriend(b[0]);
			}
		});
		logout();
		loginAs(b[1], b[2]);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return IMKernel.getInstance().isFriend(a[0]);
			}
		});
		assertTrue("friends", IMKernel.getInstance().isFriend(a[0]));
	}

	/** Starts the IM service the app asked for and waits for its connection. */
	private void startIMService() throws Exception {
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
			File f = new File(out.getPath());
			f.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", f);
			shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent());
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The first view under root that shows text (a TextView), or null. */
	protected static View findText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = findText(g.getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Types text into the EditText with that id. */
	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Forgets the screens started so far (the next waitForStarted sees only new ones). */
	protected static void drainStarted(Activity a) {
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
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
