/*
 * Implements the widget methods of PullToRefreshPlugin on a PullToRefreshListView found by a
 * depth-first search of the window's decor view. setActivity lets the base pick listeners and
 * build the adapter, then finds the list and sets that adapter on it. onPostCreate starts a
 * refresh unless one was already pushed. Pull gestures and startRefresh both end in the listener's
 * onPullDownToRefresh, and the load-more footer follows mAddFooter.
 */
package com.garbenor.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garbenor.core.XBaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The pull-to-refresh list on the library's PullToRefreshListView, by default the first one in
 * the activity's layout.
 */
public class XPullToRefreshPlugin<T extends XBaseActivity> extends PullToRefreshPlugin<T>
		implements PullToRefreshBase.OnRefreshListener<ListView> {

	protected PullToRefreshListView mRefreshView;
	protected ListView mListView;
	/** Whether the load-more footer may show. */
	protected boolean mAddFooter = true;

	@Override
	public void setActivity(T activity) {
		// The base runs first because it fills mOnItemClickListener and mEndlessAdapter, which are
		// used just below.
		super.setActivity(activity);
		mListView = onCreateListView();
		if (mListView != null) {
			mListView.setOnItemClickListener(mOnItemClickListener);
			if (mEndlessAdapter != null) {
				mListView.setAdapter(mEndlessAdapter);
			}
		}
		// The flag is checked again on each click, so turning it off later stops the scroll while
		// the listener stays attached.
		if (mIsScrollToFirstItemWhenClickTitle && activity.getTextViewTitle() != null) {
			activity.getTextViewTitle().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListView != null && mIsScrollToFirstItemWhenClickTitle) {
						mListView.setSelection(0);
					}
				}
			});
		}
	}

	/**
	 * Finds the refresh view and returns its list.
	 */
	protected ListView onCreateListView() {
		// Called from setActivity, so the activity's content view must already be set.
		mRefreshView = findView(mActivity.getWindow().getDecorView(), PullToRefreshListView.class);
		if (mRefreshView == null) {
			return null;
		}
		mRefreshView.setOnRefreshListener(this);
		return mRefreshView.getRefreshableView();
	}

	/**
	 * The first view of that class in v's tree, v included.
	 */
	public static <V extends View> V findView(View v, Class<V> cls) {
		// Depth-first, with children in index order: with two PullToRefreshListViews in the
		// layout, the one reached first in that walk is returned.
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); ++i) {
				V ret = findView(vg.getChildAt(i), cls);
				if (ret != null) {
					return ret;
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// a screen that pushed its refresh in onCreate is not loaded twice
		if (mIsCreateRefresh && !isRefreshEventRunning()) {
			startRefresh();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (mPullToRefreshListener != null) {
			mPullToRefreshListener.onPullDownToRefresh();
		}
	}

	@Override
	public void pushEventRefresh(int code, Object... params) {
		super.pushEventRefresh(code, params);
		// Shows the header spinner for refreshes pushed from code as well, unless refresh is
		// disabled or already running.
		if (mRefreshView != null && !isRefreshDisabled() && !isRefreshing()) {
			mRefreshView.setRefreshing();
		}
	}

	@Override
	protected boolean canLoadMore() {
		return mAddFooter;
	}

	@Override
	public ListView getListView() {
		return mListView;
	}

	@Override
	public View getRefreshView() {
		return mRefreshView;
	}

	@Override
	public boolean isRefreshing() {
		return mRefreshView != null && mRefreshView.isRefreshing();
	}

	@Override
	public boolean isRefreshDisabled() {
		return mRefreshView == null || mRefreshView.getMode() == PullToRefreshBase.Mode.DISABLED;
	}

	@Override
	public void onStartRefreshImpl() {
		// isRefreshDisabled is true when mRefreshView is null, so setRefreshing is reached only
		// with a view.
		if (!isRefreshDisabled() && !isRefreshing()) {
			mRefreshView.setRefreshing();
		}
		if (mPullToRefreshListener != null) {
			mPullToRefreshListener.onPullDownToRefresh();
		}
	}

	@Override
	public void completeRefresh() {
		if (mRefreshView != null) {
			mRefreshView.onRefreshComplete();
		}
	}

	@Override
	public void disableRefresh() {
		if (mRefreshView != null) {
			mRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	@Override
	public void enableRefresh() {
		if (mRefreshView != null) {
			// Enabling always sets pull-from-start, whatever mode the layout declared.
			mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
}
