/*
 * Tracks the events behind a pull-to-refresh list, while subclasses drive the widget through the
 * abstract methods. Refresh events go into mRefreshEvents, and one listener is shared by all of
 * them. As each one ends, its page info resets paging on the endless adapter. When the last one
 * ends, the widget is completed, OnPluginEventEndListeners are told, and the status views are
 * updated. Only the single event held in mLoadEvent is handled when it ends; its HttpPageParam is
 * kept so that getXHttpPagination can name the next offset. setAdapterCreator must be called
 * before setActivity for the adapter to be made.
 */
package com.garbenor.common;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.ContentStatusViewProvider;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.XHttpPagination;
import com.garbenor.core.http.impl.HttpPageParam;

/**
 * A list that refreshes on a pull gesture and loads further pages at its end. The widget is the
 * subclass's; this class keeps the events: refresh events (the refresh completes when all of them
 * have ended, then the no-result view is shown or hidden) and the load-more event, whose
 * HttpPageParam decides whether more pages follow.
 */
public abstract class PullToRefreshPlugin<T extends XBaseActivity> extends ActivityPlugin<T> {

	/**
	 * Taken from the activity in setActivity when none was set. onStartLoadMore reaches it from
	 * the endless adapter's footer only while no refresh event is pending.
	 */
	public static interface PullToRefreshListener extends XEndlessAdapter.OnLoadMoreListener {
		public void onPullDownToRefresh();

		public void onPullUpToRefresh();

		public void onStartLoadMore(XEndlessAdapter adapter);
	}

	/** Whether the list shows nothing, for the no-result view. */
	public static interface AdapterEmptyChecker {
		public boolean isAdapterEmpty();
	}

	/** Makes the adapter put on the list. */
	public static interface AdapterCreator {
		public ListAdapter onCreateAdapter();
	}

	/** Whether a finished refresh returned nothing. */
	public static interface EventResultEmptyChecker {
		public boolean onCheckEventResultEmpty(Event e);
	}

	/**
	 * Counts the SetBaseAdapter it was given; empty means zero items.
	 */
	public static class SimpleAdapterEmptyChecker implements AdapterEmptyChecker {

		private final SetBaseAdapter<?> mAdapter;

		public SimpleAdapterEmptyChecker(SetBaseAdapter<?> adapter) {
			mAdapter = adapter;
		}

		@Override
		public boolean isAdapterEmpty() {
			return mAdapter.getCount() == 0;
		}
	}

	/**
	 * Wraps the adapter in an XEndlessAdapter with the default footer.
	 */
	public static class SimpleAdapterCreator implements AdapterCreator {

		private final Context mContext;
		private final ListAdapter mAdapter;

		public SimpleAdapterCreator(Context context, ListAdapter adapter) {
			mContext = context;
			mAdapter = adapter;
		}

		@Override
		public ListAdapter onCreateAdapter() {
			// Each call builds a new wrapper around the same adapter; setActivity calls it only
			// while mEndlessAdapter is still null.
			return new XEndlessAdapter(mContext, mAdapter, R.layout.xcommon_footer_loadmore);
		}
	}

	/**
	 * Empty when the event returned no List or an empty one.
	 */
	public static class DefaultEventResultEmptyChecker implements EventResultEmptyChecker {
		@Override
		public boolean onCheckEventResultEmpty(Event e) {
			List<?> list = e.findReturnParam(List.class);
			// A missing List result counts as empty, the same as an empty one.
			return list == null || list.isEmpty();
		}
	}

	/**
	 * Told about this plugin's events as they end (PullToRefreshActivity, SimplePullToRefreshPlugin).
	 */
	static interface OnPluginEventEndListener {
		public void onOneRefreshEventEnd(Event e);

		public void onRefreshEventEnd(Event e);

		public void onBottomLoadEventEnd(Event e);
	}

	/**
	 * Page length of every XHttpPagination built by getXHttpPagination.
	 */
	private static final int PAGE_SIZE = 20;

	/**
	 * Read by subclasses; XPullToRefreshPlugin starts a refresh in onPostCreate while it is true.
	 */
	protected boolean mIsCreateRefresh = true;
	protected PullToRefreshListener mPullToRefreshListener;
	protected AdapterView.OnItemClickListener mOnItemClickListener;
	/**
	 * Either the plain adapter or an XEndlessAdapter wrapper; only a wrapper gets the footer and
	 * paging calls, see getEndlessAdapter.
	 */
	protected ListAdapter mEndlessAdapter;

	ContentStatusViewProvider mContentStatusViewProvider;
	/**
	 * When set to null, updateContentStatus treats every successful refresh as empty, so the
	 * adapter check alone decides.
	 */
	EventResultEmptyChecker mEventResultEmptyChecker = new DefaultEventResultEmptyChecker();
	/**
	 * When null, isAdapterEmpty counts the adapter itself, unwrapping an XEndlessAdapter first.
	 */
	AdapterEmptyChecker mAdapterEmptyChecker;
	private AdapterCreator mAdapterCreator;

	/**
	 * With this set, the refresh view stays INVISIBLE from onPostCreate until the first successful
	 * refresh batch sets mIsFirstLoaded.
	 */
	private boolean mIsHideViewFirstLoad;
	private boolean mIsFirstLoaded;
	protected boolean mIsScrollToFirstItemWhenClickTitle = true;

	/**
	 * Refresh events still running; the refresh is complete once this list is empty. Events are
	 * matched by equals, both in contains and in remove.
	 */
	private final List<Event> mRefreshEvents = new ArrayList<Event>();
	private Event mLoadEvent;
	/**
	 * Page info from the last successful refresh or load, read by getXHttpPagination for the next
	 * offset.
	 */
	private HttpPageParam mLastPageParam;
	/** The event the last pushEventRefresh / pushEventLoad made. */
	Event mLastPushedEvent;

	/**
	 * Each notify loop walks a copy, so a listener can register another during a callback without
	 * breaking the iteration.
	 */
	private final List<OnPluginEventEndListener> mEventEndListeners = new ArrayList<OnPluginEventEndListener>();

	/**
	 * One instance is shared by every refresh event and hands each end to onRefreshEventRunEnd,
	 * which ignores events no longer tracked.
	 */
	private final EventManager.OnEventListener mRefreshEventListener = new EventManager.OnEventListener() {
		@Override
		public void onEventRunEnd(Event event) {
			onRefreshEventRunEnd(event);
		}
	};

	private final EventManager.OnEventListener mLoadEventListener = new EventManager.OnEventListener() {
		@Override
		public void onEventRunEnd(Event event) {
			onLoadEventRunEnd(event);
		}
	};

	public abstract ListView getListView();

	public abstract View getRefreshView();

	public abstract boolean isRefreshing();

	public abstract boolean isRefreshDisabled();

	public abstract void onStartRefreshImpl();

	public abstract void completeRefresh();

	public abstract void disableRefresh();

	public abstract void enableRefresh();

	@Override
	public void setActivity(T activity) {
		super.setActivity(activity);
		if (mPullToRefreshListener == null && activity instanceof PullToRefreshListener) {
			mPullToRefreshListener = (PullToRefreshListener) activity;
		}
		if (mOnItemClickListener == null && activity instanceof AdapterView.OnItemClickListener) {
			mOnItemClickListener = (AdapterView.OnItemClickListener) activity;
		}
		if (mEndlessAdapter == null && mAdapterCreator != null) {
			mEndlessAdapter = mAdapterCreator.onCreateAdapter();
		}
		if (mEndlessAdapter instanceof XEndlessAdapter) {
			((XEndlessAdapter) mEndlessAdapter).setOnLoadMoreListener(new XEndlessAdapter.OnLoadMoreListener() {
				@Override
				public void onStartLoadMore(XEndlessAdapter adapter) {
					// a running refresh resets the footer when it ends
					if (mRefreshEvents.isEmpty() && mPullToRefreshListener != null) {
						mPullToRefreshListener.onStartLoadMore(adapter);
					}
				}
			});
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// INVISIBLE keeps the list's layout space; onFirstLoadSuccess turns it back to VISIBLE.
		if (mIsHideViewFirstLoad && !mIsFirstLoaded && getRefreshView() != null) {
			getRefreshView().setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With nothing tracked, late ends do nothing: onRefreshEventRunEnd has nothing to remove,
		// and onLoadEventRunEnd sees a null mLoadEvent.
		mRefreshEvents.clear();
		mLoadEvent = null;
	}

	public void startRefresh() {
		// Hides a fail view left from an earlier attempt before the subclass starts the widget
		// refresh.
		getContentStatusViewProvider().hideFailView();
		onStartRefreshImpl();
	}

	/**
	 * Pushes a refresh event: the refresh completes when it and the other refresh events end.
	 */
	public void pushEventRefresh(int code, Object... params) {
		Event e = mActivity.pushEventNoProgress(code, params);
		// Recorded even when null; addRefreshEvent skips a null event.
		mLastPushedEvent = e;
		addRefreshEvent(e);
	}

	/**
	 * Pushes a load-more event; the caller passes getXHttpPagination() when the runner pages with
	 * it.
	 */
	public void pushEventLoad(int code, Object... params) {
		Event e = mActivity.pushEventNoProgress(code, params);
		mLastPushedEvent = e;
		// Replaces any earlier load event, whose end is then ignored because onLoadEventRunEnd
		// handles only the event held here.
		mLoadEvent = e;
		if (e != null) {
			e.addEventListener(mLoadEventListener);
		}
	}

	public void addRefreshEvent(Event e) {
		// Skipping duplicates keeps the listener from being added to one event twice.
		if (e != null && !mRefreshEvents.contains(e)) {
			mRefreshEvents.add(e);
			e.addEventListener(mRefreshEventListener);
		}
	}

	boolean isRefreshEventRunning() {
		return !mRefreshEvents.isEmpty();
	}

	/**
	 * Events dropped here still end, but onRefreshEventRunEnd ignores them, so they never call
	 * completeRefresh.
	 */
	public void clearRefreshEvents() {
		mRefreshEvents.clear();
	}

	public void cancelLoadMore() {
		// Forgetting the event makes its end be ignored, so no late page reaches the footer.
		mLoadEvent = null;
		XEndlessAdapter endless = getEndlessAdapter();
		if (endless != null) {
			endless.cancelLoadMore();
		}
	}

	/**
	 * The next page: the offset the last page named, or else the number of items shown.
	 */
	public XHttpPagination getXHttpPagination() {
		int offset;
		// For example, with no page param and 35 items in the wrapped adapter, the next page is
		// offset 35, size 20; once a page param says offset 40, it is offset 40.
		if (mLastPageParam != null) {
			offset = mLastPageParam.getOffset();
		} else {
			// Counts the wrapped adapter's items, not the wrapper's.
			ListAdapter adapter = mEndlessAdapter;
			if (adapter instanceof XEndlessAdapter) {
				adapter = ((XEndlessAdapter) adapter).getWrappedAdapter();
			}
			offset = adapter == null ? 0 : adapter.getCount();
		}
		return new XHttpPagination(offset, PAGE_SIZE);
	}

	/**
	 * Shows a list hidden by setIsHideViewFirstLoad.
	 */
	public void onFirstLoadSuccess() {
		mIsFirstLoaded = true;
		if (getRefreshView() != null) {
			getRefreshView().setVisibility(View.VISIBLE);
		}
	}

	private void onRefreshEventRunEnd(Event e) {
		// An event that is not tracked ends here with no effect; it may have been cleared, dropped
		// by onDestroy, or handled already.
		if (!mRefreshEvents.remove(e)) {
			return;
		}
		for (OnPluginEventEndListener l : new ArrayList<OnPluginEventEndListener>(mEventEndListeners)) {
			l.onOneRefreshEventEnd(e);
		}
		if (e.isSuccess()) {
			// a refresh starts the pages again
			mLoadEvent = null;
			// A successful refresh without an HttpPageParam clears the stored one. The next page
			// then falls back to the adapter count, and the footer gets endLoad(false).
			mLastPageParam = e.findReturnParam(HttpPageParam.class);
			endLoad(mLastPageParam != null && mLastPageParam.hasMore());
		} else if (getEndlessAdapter() != null) {
			getEndlessAdapter().cancelLoadMore();
		}
		// Only the last event of a batch finishes the widget. With two refreshes pushed, the first
		// end only updates the paging, and the second runs everything below.
		if (mRefreshEvents.isEmpty()) {
			completeRefresh();
			// The first-load reveal and the content status follow the success of this last event
			// only.
			if (e.isSuccess() && !mIsFirstLoaded) {
				onFirstLoadSuccess();
			}
			for (OnPluginEventEndListener l : new ArrayList<OnPluginEventEndListener>(mEventEndListeners)) {
				l.onRefreshEventEnd(e);
			}
			updateContentStatus(e);
		}
	}

	private void onLoadEventRunEnd(Event e) {
		// Ends of replaced or cancelled load events are dropped before any listener hears of them.
		if (e != mLoadEvent) {
			return;
		}
		mLoadEvent = null;
		if (e.isSuccess()) {
			HttpPageParam pp = e.findReturnParam(HttpPageParam.class);
			// A successful page without a page param keeps the old one, yet still ends paging,
			// since endLoad gets false.
			if (pp != null) {
				mLastPageParam = pp;
			}
			endLoad(pp != null && pp.hasMore());
		} else {
			// no retry loop on failure: the next refresh turns paging on again
			XEndlessAdapter endless = getEndlessAdapter();
			if (endless != null) {
				endless.cancelLoadMore();
				endless.setIsLoadMoreViewEnabled(false);
			}
		}
		// Listeners run after the footer is updated, on success and on failure alike.
		for (OnPluginEventEndListener l : new ArrayList<OnPluginEventEndListener>(mEventEndListeners)) {
			l.onBottomLoadEventEnd(e);
		}
	}

	private void endLoad(boolean hasMore) {
		XEndlessAdapter endless = getEndlessAdapter();
		if (endless != null) {
			// Both the page and the subclass must allow more. For example, hasMore true with
			// canLoadMore false still ends paging.
			endless.endLoad(hasMore && canLoadMore());
		}
	}

	/**
	 * Whether the list may show the load-more footer at all.
	 */
	protected boolean canLoadMore() {
		return true;
	}

	private void updateContentStatus(Event e) {
		ContentStatusViewProvider provider = getContentStatusViewProvider();
		// On success, the no-result view shows only when both the event result and the list are
		// empty; a refresh returning an empty list while the adapter still holds items hides it.
		// On failure, the fail view shows only over an empty list, so old items stay visible.
		if (e.isSuccess()) {
			provider.hideFailView();
			boolean bEventEmpty = mEventResultEmptyChecker == null
					|| mEventResultEmptyChecker.onCheckEventResultEmpty(e);
			if (bEventEmpty && isAdapterEmpty()) {
				provider.showNoResultView();
			} else {
				provider.hideNoResultView();
			}
		} else if (isAdapterEmpty()) {
			provider.showFailView();
		}
	}

	private boolean isAdapterEmpty() {
		// A checker that is set decides alone; counting the adapter is only the fallback.
		if (mAdapterEmptyChecker != null) {
			return mAdapterEmptyChecker.isAdapterEmpty();
		}
		ListAdapter adapter = mEndlessAdapter;
		if (adapter instanceof XEndlessAdapter) {
			adapter = ((XEndlessAdapter) adapter).getWrappedAdapter();
		}
		return adapter == null || adapter.getCount() == 0;
	}

	void addOnPluginEventEndListener(OnPluginEventEndListener l) {
		// Adding the same listener twice is ignored.
		if (!mEventEndListeners.contains(l)) {
			mEventEndListeners.add(l);
		}
	}

	ContentStatusViewProvider getContentStatusViewProvider() {
		// Without a provider of its own, this uses the base screen's provider, looked up again on
		// every call rather than stored.
		if (mContentStatusViewProvider == null) {
			return mActivity.getBaseScreen().getContentStatusViewProvider();
		}
		return mContentStatusViewProvider;
	}

	public XEndlessAdapter getEndlessAdapter() {
		// Null whenever the adapter is not an XEndlessAdapter, which turns off every footer call
		// in this class.
		return mEndlessAdapter instanceof XEndlessAdapter ? (XEndlessAdapter) mEndlessAdapter : null;
	}

	public void setContentStatusViewProvider(ContentStatusViewProvider provider) {
		mContentStatusViewProvider = provider;
	}

	public void setEventResultEmptyChecker(EventResultEmptyChecker checker) {
		mEventResultEmptyChecker = checker;
	}

	public void setAdapterEmptyChecker(AdapterEmptyChecker checker) {
		mAdapterEmptyChecker = checker;
	}

	public void setAdapterCreator(AdapterCreator creator) {
		mAdapterCreator = creator;
	}

	public void setIsCreateRefresh(boolean bCreateRefresh) {
		mIsCreateRefresh = bCreateRefresh;
	}

	public void setIsHideViewFirstLoad(boolean bHide) {
		mIsHideViewFirstLoad = bHide;
	}

	public void setIsScrollToFirstItemWhenClickTitle(boolean bScroll) {
		mIsScrollToFirstItemWhenClickTitle = bScroll;
	}

	public void setPullToRefreshListener(PullToRefreshListener listener) {
		mPullToRefreshListener = listener;
	}
}
