package com.garbenor.bfm.ui.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garbenor.bfm.AppTest;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.MainActivity;

/** The wallet tests' shared steps: the wallet tab, the server's answers as the user sees them. */
public abstract class WalletTestBase extends AppTest {

	/** Starts the screen with a plain intent; it is closed after the test. */
	protected <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The single chat with a user, as the app opens it (ActivityType 1 with the extra "id"). */
	protected com.garbenor.bfm.ui.im.BFMSingleChatActivity openChat(String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), com.garbenor.bfm.ui.im.BFMSingleChatActivity.class);
		i.putExtra("id", id);
		return open(com.garbenor.bfm.ui.im.BFMSingleChatActivity.class, i);
	}

	/** Waits for a message of that type in the chat's list; returns its row, or -1. */
	protected static int chatRow(final Activity chat, final int type) throws Exception {
		final int[] row = { -1 };
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				android.widget.ListView lv = (android.widget.ListView) chat.findViewById(R.id.imui_lvChat);
				for (int i = 0; i < lv.getCount(); i++) {
					Object o = lv.getItemAtPosition(i);
					if (o instanceof com.garbenor.im.XMessage && ((com.garbenor.im.XMessage) o).getType() == type) {
						row[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		return row[0];
	}

	/** Logs a new user in; the screens the login started are left behind. */
	@Override
	protected String loginNewUser() throws Exception {
		String id = super.loginNewUser();
		forgetStartedScreens();
		return id;
	}

	/** The wallet tab of the main screen, as the user opens it after logging in. */
	protected GoldActivity openWallet() throws Exception {
		MainActivity main = open(MainActivity.class);
		((android.view.ViewGroup) main.findViewById(R.id.appshell_tabs)).getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final GoldActivity gold = (GoldActivity) main.getCurrentActivity();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return gold.mTextViewTotal.getText().length() > 0;
			}
		});
		return gold;
	}

	/** Taps the view and builds the screen it opens. */
	protected <T extends Activity> T open(Activity from, View tap, Class<T> cls) throws Exception {
		tap.performClick();
		return buildStarted(from, cls);
	}

	/** Builds the screen the activity started last (waiting for it). */
	protected <T extends Activity> T buildStarted(Activity from, Class<T> cls) throws Exception {
		Intent i = waitForStarted(from);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return open(cls, i);
	}

	protected static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Waits until an alert dialog with that message shows. */
	protected static void waitForDialog(final String msg) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && msg.equals(dialogMessage());
			}
		});
		assertEquals(msg, dialogMessage());
	}

	/** Waits for the app's own dialog (BFMDialog) with that message; returns it. */
	protected static android.app.Dialog waitForBfmDialog(final String msg) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.tvMessage) != null
						&& msg.equals(((TextView) d.findViewById(R.id.tvMessage)).getText().toString());
			}
		});
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals(msg, ((TextView) d.findViewById(R.id.tvMessage)).getText().toString());
		return d;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the view with that id shows the text. */
	protected static void waitForText(final Activity a, final int id, final String s) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(a, id).contains(s);
			}
		});
		assertTrue(text(a, id) + " holds " + s, text(a, id).contains(s));
	}

	/** Waits until some view of the activity shows the text; returns it. */
	protected static View waitForView(final Activity a, final String s) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return findText(a.getWindow().getDecorView(), s) != null;
			}
		});
		View v = findText(a.getWindow().getDecorView(), s);
		assertNotNull("shows " + s, v);
		return v;
	}

	/** Waits until the list holds an item of that class; returns its position. */
	protected static int waitForItem(final com.garbenor.common.PullToRefreshActivity a, final Class<?> cls)
			throws Exception {
		final int[] pos = { -1 };
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				android.widget.ListView lv = a.getListView();
				for (int i = 0; i < lv.getCount(); i++) {
					if (cls.isInstance(lv.getItemAtPosition(i))) {
						pos[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		assertTrue("a row of " + cls.getSimpleName(), pos[0] >= 0);
		return pos[0];
	}

	/** All that the list row at pos shows, its texts joined by " | ". */
	protected static String rowText(com.garbenor.common.PullToRefreshActivity a, int pos) {
		android.widget.ListView lv = a.getListView();
		StringBuilder b = new StringBuilder();
		texts(lv.getAdapter().getView(pos, null, lv), b);
		return b.toString();
	}

	private static void texts(View v, StringBuilder b) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			b.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), b);
			}
		}
	}

	/** Taps the list row at that position. */
	protected static void clickRow(com.garbenor.common.PullToRefreshActivity a, int pos) {
		android.widget.ListView lv = a.getListView();
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getItemIdAtPosition(pos));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- the server, as a test's own calls ----

	/**
	 * The other party of a job: a user that signs up on the server with its own calls (SMS code,
	 * verification, registration with name, sex and photo). Returns { id, phone, name }.
	 */
	protected static String[] otherUser() throws Exception {
		String phone = newPhone();
		String name = "Other" + phone.substring(7);
		return new String[] { newUser(phone, name, "1")[0], phone, name };
	}

	/** The user's coin balance on the server. */
	protected static long coins(String user) throws Exception {
		return Long.parseLong(api(user, "/money/index").getString("y_money"));
	}
}
