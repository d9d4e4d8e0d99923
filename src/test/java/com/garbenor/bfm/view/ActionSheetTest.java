/*
 * Tests ActionSheet in a minimal host activity. The first test goes through ReportPlugin: a runner
 * registered for HTTP_Report records the three params of each report, and the test picks a reason
 * in the sheet by its text, then checks that one report was recorded and the sheet closed. The
 * second test builds a sheet directly and checks that cancel dismisses it and tells the listener.
 * Sheet rows are located by their text with findText, and the main looper is idled by hand so
 * posted work runs.
 */
package com.garbenor.bfm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.user.ReportPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = XApplication.class)
public class ActionSheetTest {

	/**
	 * Host with the progress layout and no title bar, enough for the sheet to attach to.
	 */
	public static class TestActivity extends XBaseActivity {
		@Override
		protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
			super.onInitAttribute(ba);
			ba.mActivityLayoutId = R.layout.xbase_progress;
			ba.mHasTitle = false;
		}
	}

	/**
	 * Depth-first search for a TextView whose text equals the label, returning the first match in
	 * child order or null; null is how the test sees the sheet gone.
	 */
	private static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void reportReasonPickedInTheSheetIsSent() throws Exception {
		final List<Object[]> sent = new ArrayList<Object[]>();
		AndroidEventManager.getInstance().registerEventRunner(BFMEventCode.HTTP_Report, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				// The list is locked on both sides because the runner and the polling loop may run
				// on different threads.
				synchronized (sent) {
					sent.add(new Object[]{event.getParamAtIndex(0), event.getParamAtIndex(1), event.getParamAtIndex(2)});
				}
				event.setSuccess(true);
			}
		});
		TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		a.registerPlugin(new ReportPlugin());

		ReportPlugin.reportUser(a, "1", "42");
		// Idling runs the posted work that shows the sheet.
		shadowOf(Looper.getMainLooper()).idle();
		View content = a.findViewById(android.R.id.content);

		// the heading (index 0) can't be picked
		View heading = findText(content, a.getString(R.string.report));
		assertNotNull(heading);
		// The heading is not clickable, and a click on it leaves the sheet's rows in place after a
		// second.
		assertFalse(heading.isClickable());
		heading.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertNotNull(findText(content, a.getString(R.string.report_sex)));

		findText(content, a.getString(R.string.report_sex)).performClick();
		// Polls up to 60 seconds, idling the main looper between sleeps so work posted back to it
		// can run.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			synchronized (sent) {
				if (!sent.isEmpty()) {
					break;
				}
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, sent.size());
		// Params 0 and 2 equal the two arguments given to reportUser.
		assertEquals("1", sent.get(0)[0]);
		assertEquals("1", sent.get(0)[1]);
		assertEquals("42", sent.get(0)[2]);

		// the sheet closes after the pick
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertNull(findText(a.findViewById(android.R.id.content), a.getString(R.string.report_sex)));
	}

	@Test
	public void cancelTellsTheListenerAndClosesTheSheet() {
		TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		final List<Boolean> dismissed = new ArrayList<Boolean>();
		ActionSheet sheet = ActionSheet.createBuilder(a, a.getSupportFragmentManager())
				.setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles("A", "B")
				.setListener(new ActionSheet.ActionSheetListener() {
					@Override
					public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
						dismissed.add(isCancel);
					}

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
					}
				}).show();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(sheet.isDismissed());

		// The click dismisses at once, with no idling, and the listener hears of it once with
		// isCancel true.
		findText(a.findViewById(android.R.id.content), a.getString(R.string.cancel)).performClick();
		assertTrue(sheet.isDismissed());
		assertEquals(1, dismissed.size());
		assertTrue(dismissed.get(0));
	}
}
