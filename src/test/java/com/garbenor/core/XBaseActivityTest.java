/*
 * Runs XBaseActivity under Robolectric through TestActivity, which picks its layout, title string
 * and back button in onInitAttribute and records right-button clicks and ended events. The tests
 * check that the title bar is built, and that an event pushed through the activity shows the
 * progress dialog. They also check that a failure hides the dialog again, toasts the exception
 * message and reaches a handler registered on the activity. A last test checks that a plugin
 * registered on the activity is bound to it and receives onResume from the lifecycle.
 */
package com.garbenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garbenor.bfm.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = XApplication.class)
public class XBaseActivityTest {

	public static class TestActivity extends XBaseActivity {
		final List<Event> mEnded = new ArrayList<Event>();
		View mRightClicked;

		@Override
		protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
			super.onInitAttribute(ba);
			ba.mActivityLayoutId = R.layout.xbase_progress;
			ba.mTitleTextStringId = R.string.xbase_album;
			ba.mAddBackButton = true;
		}

		@Override
		protected void onTitleRightButtonClicked(View v) {
			super.onTitleRightButtonClicked(v);
			mRightClicked = v;
		}

		@Override
		public void onEventRunEnd(Event event) {
			// The event is recorded only after super returns, so the test's wait loop ends only
			// once the base class has finished its own handling of the event.
			super.onEventRunEnd(event);
			mEnded.add(event);
		}
	}

	public static class CountingPlugin extends ActivityPlugin<XBaseActivity> {
		/**
		 * Number of onResume calls this plugin has received.
		 */
		int mResumed;

		@Override
		protected void onResume() {
			super.onResume();
			++mResumed;
		}
	}

	@Test
	public void layoutAndTitleAreShown() {
		TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		assertNotNull(a.findViewById(R.id.xbase_progress_text));
		// The title text is the value of xbase_album, and the back button is visible because
		// mAddBackButton was set.
		assertEquals("Album", a.getTextViewTitle().getText().toString());
		assertEquals(View.VISIBLE, a.getButtonBack().getVisibility());

		// The added right-hand button is a TextView, and clicking it reaches
		// onTitleRightButtonClicked with the same view.
		TextView right = (TextView) a.addTextButtonInTitleRight(R.string.xbase_ok);
		assertEquals("OK", right.getText().toString());
		right.performClick();
		assertSame(right, a.mRightClicked);
	}

	@Test
	public void failedEventReachesTheActivityAndToasts() throws Exception {
		final TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		int code = EventCode.generateEventCode();
		// The runner is registered on the singleton manager and always throws, so the pushed event
		// always fails.
		AndroidEventManager.getInstance().registerEventRunner(code, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				throw new Exception("server down");
			}
		});
		final List<Event> handled = new ArrayList<Event>();
		// The handler receives both the event and the activity it was registered on.
		a.registerActivityEventHandler(code, new XBaseActivity.ActivityEventHandler() {
			@Override
			public void onHandleEventEnd(Event event, XBaseActivity activity) {
				assertSame(a, activity);
				handled.add(event);
			}
		});

		Event e = a.pushEvent(code);
		// The dialog is showing right after pushEvent returns, before the runner has finished.
		assertTrue(a.isXProgressDialogShowing());
		long end = System.currentTimeMillis() + 60000;
		// Sleeps and then idles the main looper, for up to 60 seconds, until onEventRunEnd has
		// recorded the event.
		while (a.mEnded.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(1, a.mEnded.size());
		assertSame(e, a.mEnded.get(0));
		assertFalse(e.isSuccess());
		// The failed event produced a toast carrying the exception message.
		assertEquals("server down", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isXProgressDialogShowing());
		assertEquals(1, handled.size());
	}

	@Test
	public void registeredPluginGetsOnResume() {
		// Only create() has run, so the plugin is registered before start and resume.
		ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class).create();
		CountingPlugin p = new CountingPlugin();
		c.get().registerPlugin(p);
		// Registering the plugin binds it to the activity through mActivity.
		assertSame(c.get(), p.mActivity);
		// Driving start, postCreate and resume delivers exactly one onResume to the plugin.
		c.start().postCreate(null).resume();
		assertEquals(1, p.mResumed);
	}
}
