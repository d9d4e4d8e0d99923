package com.garbenor.bfm.ui.video;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.RuntimeEnvironment;
import javax.imageio.ImageIO;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.garbenor.bfm.AppTest;
import com.garbenor.core.BaseActivity;
import com.garbenor.bfm.utils.BUtils;

/** What the job tests of these screens look at: rows of a screen's list, sheets and dialogs. */
public class Screens {

	/** The view under root whose text is text (or contains it when part is true), or null. */
	public static View withText(View root, String text, boolean part) {
		if (root instanceof TextView) {
			String s = ((TextView) root).getText().toString();
			if (part ? s.contains(text) : s.equals(text)) {
				return root;
			}
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = withText(g.getChildAt(i), text, part);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** The row of the list that shows a text containing text, drawn by the list's adapter; or null. */
	public static View row(ListView lv, String text) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, lv);
			if (v != null && withText(v, text, true) != null) {
				return v;
			}
		}
		return null;
	}

	public static boolean shows(ListView lv, String text) {
		return row(lv, text) != null;
	}

	/** Clicks the list row whose item equals item (a section title is its text). */
	public static void clickItem(ListView lv, Object item) {
		for (int i = 0; i < lv.getCount(); i++) {
			if (item.equals(lv.getItemAtPosition(i))) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getItemIdAtPosition(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no row " + item);
	}

	/** Clicks the button of an action sheet (a fragment of the activity) that shows text. */
	public static void sheet(Activity a, String text) {
		shadowOf(Looper.getMainLooper()).idle();
		View v = withText(a.getWindow().getDecorView(), text, false);
		assertNotNull("sheet button " + text, v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs a new user in (AppTest's loginNewUser) and waits for the app to hold their own card. */
	public static String login(AppTest t) throws Exception {
		String me = ReflectionHelpers.callInstanceMethod(AppTest.class, t, "loginNewUser");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return BUtils.getLocalUser() != null;
			}
		});
		assertNotNull("own card", BUtils.getLocalUser());
		forgetStarted();
		return me;
	}

	/** Forgets the screens started so far. */
	public static void forgetStarted() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		while (app.getNextStartedActivity() != null) {
		}
	}

	static void waitFor(Callable<Boolean> c) throws Exception {
		ReflectionHelpers.callStaticMethod(AppTest.class, "waitFor",
				ReflectionHelpers.ClassParameter.from(Callable.class, c));
	}

	private static final List<ActivityController<?>> sBuilt = new ArrayList<ActivityController<?>>();

	/** Starts the screen with intent (resumed and visible); destroyAll ends it. */
	public static <T extends Activity> T build(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		sBuilt.add(c);
		return c.get();
	}

	/** Ends the screens that build started, so none of them hears the next test's events. */
	public static void destroyAll() {
		for (int i = sBuilt.size() - 1; i >= 0; i--) {
			try {
				sBuilt.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished by the screen itself
			}
		}
		sBuilt.clear();
	}

	/** The device camera: answers the screen's capture request with a picture in the file it names. */
	public static void takePhoto(Activity a) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull("camera asked for", req);
		Uri out = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File f = new File(out.getPath());
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", f);
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the title bar's right button. */
	public static void titleRight(BaseActivity a) {
		a.getBaseScreen().getViewTitleRight().performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next screen started (after the pending events have run), or a failure. */
	public static Intent next() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("a screen was opened", i);
		return i;
	}

	/** The dialog shown last. */
	/** The latest dialog still showing (a progress dialog that came and went doesn't count). */
	public static Dialog dialog() {
		Dialog d = null;
		long end = System.currentTimeMillis() + 5000;
		while (d == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
			for (int i = shown.size() - 1; i >= 0 && d == null; i--) {
				if (shown.get(i).isShowing()) {
					d = shown.get(i);
				}
			}
		}
		assertNotNull("a dialog", d);
		return d;
	}
}
