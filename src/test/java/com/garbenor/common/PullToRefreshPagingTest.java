/*
 * Checks paging through SimplePullToRefreshPlugin. PageRunner answers each load event with a page
 * of item strings and a page param holding the next offset and hasmore, and ListActivity hands the
 * plugin the adapter it creates. Tests wait for the event code to stop running and trigger
 * load-more by drawing the endless adapter's footer row. They check that pages append, that the
 * footer goes away after the last page and that a pull-down refresh starts again from the first
 * page.
 */
package com.garbenor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.XHttpPagination;
import com.garbenor.core.http.impl.HttpPageParam;

@RunWith(RobolectricTestRunner.class)
@Config(application = XApplication.class)
public class PullToRefreshPagingTest {

	static final int PAGE_SIZE = 10;
	static final int PAGES = 2;
	static final int CODE = EventCode.generateEventCode();

	/** Serves PAGES pages of PAGE_SIZE items; the offset of the next page comes back as "offset". */
	static class PageRunner implements EventManager.OnEventRunner {
		/**
		 * One entry per request, null when the event carried no pagination.
		 */
		final List<XHttpPagination> mPaginations = new ArrayList<XHttpPagination>();

		@Override
		public void onEventRun(Event event) throws Exception {
			XHttpPagination p = event.findParam(XHttpPagination.class);
			mPaginations.add(p);
			int offset = p == null ? 0 : p.getOffset();
			List<String> items = new ArrayList<String>();
			// Example: offset 10 yields item10 to item19, next offset "20", and hasmore false
			// since 20 is not below 20.
			for (int i = offset; i < offset + PAGE_SIZE; ++i) {
				items.add("item" + i);
			}
			JSONObject jo = new JSONObject();
			jo.put("offset", String.valueOf(offset + PAGE_SIZE));
			jo.put("hasmore", offset + PAGE_SIZE < PAGES * PAGE_SIZE);
			event.addReturnParam(items);
			event.addReturnParam(new HttpPageParam(jo));
			event.setSuccess(true);
		}
	}

	static class ItemAdapter extends SetBaseAdapter<String> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(parent.getContext());
			tv.setText((String) getItem(position));
			// tall rows keep the footer off the screen until the test scrolls to it
			tv.setMinHeight(1000);
			return tv;
		}
	}

	public static class ListActivity extends PullToRefreshActivity implements
			SimplePullToRefreshPlugin.LoadEventParamProvider {
		ItemAdapter mAdapter;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// mAdapter is assigned only in onCreateAdapter, so this line needs that call to have
			// run inside super.onCreate.
			registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter)
					.setLoadEventCode(CODE));
		}

		@Override
		public ListAdapter onCreateAdapter() {
			return mAdapter = new ItemAdapter();
		}

		@Override
		public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
			// Null adds no parameter of its own to the load event.
			return null;
		}
	}

	/**
	 * Runs at least once so freshly posted work starts, and stops when no event of the code is
	 * running or after 60 seconds. It then idles once more so results posted at the end are
	 * delivered.
	 */
	private static void waitUntilIdle(int code) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		do {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		} while (AndroidEventManager.getInstance().hasEventRunning(code) && System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the footer row, as the list does when its end comes into view. */
	private static void reachEnd(ListActivity a) {
		XEndlessAdapter endless = a.getEndlessAdapter();
		// The last position is the footer row, and drawing it starts loading the next page.
		endless.getView(endless.getCount() - 1, null, a.getListView());
	}

	@Test
	public void refreshFillsThenLoadMoreAppendsUntilNoMorePages() throws Exception {
		PageRunner runner = new PageRunner();
		AndroidEventManager.getInstance().registerEventRunner(CODE, runner);
		ListActivity a = Robolectric.buildActivity(ListActivity.class).setup().get();
		assertNotNull(a.getListView());
		waitUntilIdle(CODE);

		// the first refresh, started in onPostCreate, fills the first page
		assertEquals(PAGE_SIZE, a.mAdapter.getCount());
		assertEquals("item0", a.mAdapter.getItem(0));
		XEndlessAdapter endless = a.getEndlessAdapter();
		assertTrue(endless.isLoadMoreViewEnabled());
		// The extra row is the load-more footer.
		assertEquals(PAGE_SIZE + 1, endless.getCount());

		reachEnd(a);
		waitUntilIdle(CODE);
		// The second request carries a pagination.
		assertEquals(2, runner.mPaginations.size());
		assertNotNull(runner.mPaginations.get(1));
		assertEquals(PAGES * PAGE_SIZE, a.mAdapter.getCount());
		assertEquals("item10", a.mAdapter.getItem(PAGE_SIZE));

		// the last page says there is no more: the footer is gone and nothing more is asked
		assertFalse(endless.isLoadMoreViewEnabled());
		// The count is items only, and no third request followed.
		assertEquals(PAGES * PAGE_SIZE, endless.getCount());
		assertEquals(2, runner.mPaginations.size());
	}

	@Test
	public void refreshStartsThePagesAgain() throws Exception {
		PageRunner runner = new PageRunner();
		AndroidEventManager.getInstance().registerEventRunner(CODE, runner);
		ListActivity a = Robolectric.buildActivity(ListActivity.class).setup().get();
		waitUntilIdle(CODE);
		reachEnd(a);
		waitUntilIdle(CODE);
		assertEquals(PAGES * PAGE_SIZE, a.mAdapter.getCount());

		// Refresh replaces both pages with the first page and brings back the footer.
		a.onPullDownToRefresh();
		waitUntilIdle(CODE);
		assertEquals(PAGE_SIZE, a.mAdapter.getCount());
		assertTrue(a.getEndlessAdapter().isLoadMoreViewEnabled());
	}
}
