package com.garbenor.bfm.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbenor.bfm.AppTest;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.ui.account.NewLoginActivity;
import com.garbenor.utils.Encrypter;
import stubserver.StubServer;
import com.garbenor.bfm.im.BFMIMSystem;
import com.garbenor.bfm.im.FriendVerifyActivity;
import com.garbenor.bfm.ui.user.UserDetailActivity;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.db.MessageBaseRunner;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.im.ui.XChatEditView;
import com.garbenor.im.ui.messageviewprovider.TimeViewProvider;

/** Base of the chat job tests: users on the stand-in server and prosody, one logged in at a time. */
public abstract class ImJobTest extends AppTest {

	private ServiceController<BFMIMSystem> mService;
	private final List<ActivityController<?>> mOpened = new ArrayList<ActivityController<?>>();

	@After
	public void logoutChatUser() {
		closeScreens();
		XApplication.logout();
		if (mService != null) {
			mService.destroy();
			mService = null;
		}
	}

	/** Finishes every screen the test opened. */
	protected void closeScreens() {
		for (ActivityController<?> ac : mOpened) {
			while (shadowOf(ac.get()).getNextStartedActivityForResult() != null) {
			}
			try {
				ac.pause().stop().destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mOpened.clear();
		forgetStartedScreens();
	}

	/** The screens asked to start so far (the main screen after a login ...) are not started here. */
	protected static void forgetStartedScreens() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** Logs the user in (as the app does after its login screen) and waits for the IM link. */
	protected void login(String[] user) throws Exception {
		closeScreens();
		IMKernel.logout();
		loginUser(user);
		if (mService == null) {
			mService = Robolectric.buildService(BFMIMSystem.class).create();
		}
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return IMKernel.isIMConnectionAvailable();
			}
		});
		assertTrue("IM login " + user[0], IMKernel.isIMConnectionAvailable());
		closeScreens();
	}

	/** A new user of the stand-in server: {id, phone, password}. */
	protected static String[] newUser(String name) throws Exception {
		String phone = newPhone();
		String pwd = "pw" + phone.substring(5);
		post("/start/getcode", "phone=" + phone + "&type=1");
		post("/start/verifycode", "phone=" + phone + "&verify_code=" + StubServer.smsCode(phone));
		String json = post("/start/reg", "account=" + phone + "&pass=" + Encrypter.encryptByMD5(pwd) + "&name=" + name
				+ "&sex=1&pic=" + sServer.getUrlPrefix() + "/face.jpg");
		Matcher m = Pattern.compile("\"id\"\\s*:\\s*\"?(\\w+)").matcher(json);
		assertTrue(json, m.find());
		return new String[] { m.group(1), phone, pwd };
	}

	/** Logs the user in on the password login screen. */
	private void loginUser(String[] user) throws Exception {
		final NewLoginActivity a = open(NewLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewLoginActivity.class));
		a.findViewById(R.id.phone_auth_code_login_tv_switch_login).performClick();
		((EditText) a.findViewById(R.id.phone_auth_code_login_et_phone)).setText(user[1]);
		((EditText) a.findViewById(R.id.phone_auth_code_login_et_psw)).setText(user[2]);
		a.findViewById(R.id.phone_auth_code_login_btn_login).performClick();
		final String id = user[0];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return id.equals(IMKernel.getLocalUser());
			}
		});
		assertEquals(id, IMKernel.getLocalUser());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return BUtils.getLocalUser() != null;
			}
		});
	}

	protected static String post(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(sServer.getUrlPrefix() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(body.getBytes("UTF-8"));
		Scanner sc = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return sc.hasNext() ? sc.next() : "";
	}

	/** a asks b to be friends on b's profile, b accepts in the verify list; b ends logged in, a friend of b's. */
	protected void befriend(final String[] a, String[] b) throws Exception {
		login(a);
		UserDetailActivity detail = open(UserDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("id", b[0]));
		detail.findViewById(R.id.viewMiddle).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etMessage)).setText("hi");
		dialog.findViewById(R.id.btnOK).performClick();
		waitForMessage("friendverify", XMessage.TYPE_TEXT);

		login(b);
		FriendVerifyActivity verify = open(FriendVerifyActivity.class, 4, "friendverify", "Verify", null);
		final ListView list = (ListView) verify.findViewById(R.id.imui_lvChat);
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
		// his subscription is approved when he is online again, then b's in turn
		login(a);
		final String bId = b[0];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return IMKernel.getInstance().isFriend(bId);
			}
		});
		login(b);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return IMKernel.getInstance().isFriend(a[0]);
			}
		});
		assertTrue(IMKernel.getInstance().isFriend(a[0]));
	}

	/** Joins the first activity discussion of the user's show on the discussion list; returns the list screen. */
	protected QzListActivity joinShowQz() throws Exception {
		final QzListActivity list = open(QzListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				QzListActivity.class).putExtra("id", BUtils.getLocalUser().xiushang_activity_id));
		final QzListAdapter qzs = ReflectionHelpers.getField(list, "mActivityQzListAdapter");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return qzs.getCount() > 0;
			}
		});
		QzList qz = (QzList) qzs.getItem(0);
		if (!"1".equals(qz.is_member)) {
			list.onListItemClick(null, qz, 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return "1".equals(((QzList) qzs.getItem(0)).is_member);
				}
			});
		}
		assertEquals("1", ((QzList) qzs.getItem(0)).is_member);
		return list;
	}

	/** Opens a screen with the intent the app builds for an activity type, as launchChatActivity does. */
	protected <T extends Activity> T open(Class<T> c, int type, String id, String name, Bundle extras) {
		Intent intent = ActivityType.createIntent(RuntimeEnvironment.getApplication(), type);
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		return open(c, intent);
	}

	protected <T extends Activity> T open(Class<T> c, Intent intent) {
		ActivityController<T> ac = Robolectric.buildActivity(c, intent).setup();
		mOpened.add(ac);
		return ac.get();
	}

	protected static List<XMessage> shown(ChatActivity a) {
		List<XMessage> list = new ArrayList<XMessage>();
		ListAdapter la = ((ListView) a.findViewById(R.id.imui_lvChat)).getAdapter();
		if (la instanceof HeaderViewListAdapter) {
			la = ((HeaderViewListAdapter) la).getWrappedAdapter();
		}
		for (XMessage m : ((IMMessageAdapter) la).getAllItem()) {
			if (!TimeViewProvider.isTimeMessage(m)) {
				list.add(m);
			}
		}
		return list;
	}

	/** Taps the send plugin of the "+" panel that has the name. */
	protected static void tapPlugin(ChatActivity a, int nameResId) {
		String name = a.getString(nameResId);
		List<SendPlugin> plugins = ReflectionHelpers.getField(a.findViewById(R.id.imui_chatEditView), "mSendPlugins");
		for (SendPlugin sp : plugins) {
			if (name.equals(sp.getName())) {
				a.onSendPlugin(sp);
				return;
			}
		}
		throw new AssertionError("no plugin " + name);
	}

	/** Plays the camera app: writes a picture where the screen asked and answers OK. */
	protected static void takePhoto(Activity a) throws Exception {
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
	}

	/** Types the text into the chat's edit box and taps send. */
	protected static void send(ChatActivity a, String text) {
		((XChatEditView) a.findViewById(R.id.imui_chatEditView)).getEditText().setText(text);
		a.findViewById(R.id.btnSend).performClick();
	}

	/** The stored message of the chat with the id once it is sent (or failed), else null. */
	protected static XMessage waitForSent(final String chatId, final String msgId) throws Exception {
		final XMessage[] found = new XMessage[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (XMessage xm : MessageBaseRunner.readMessages(chatId, 0, 50)) {
					if (xm.getId().equals(msgId) && xm.isSended()) {
						found[0] = xm;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** The first stored message of the type in the chat, waiting for it to come in. */
	protected static XMessage waitForMessage(final String chatId, final int type) throws Exception {
		final XMessage[] found = new XMessage[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (XMessage xm : MessageBaseRunner.readMessages(chatId, 0, 50)) {
					if (xm.getType() == type) {
						found[0] = xm;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}
}
