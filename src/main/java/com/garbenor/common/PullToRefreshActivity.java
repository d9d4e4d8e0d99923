/*
 * Wires an XPullToRefreshPlugin into the activity: onCreate gives it an adapter factory, forwards
 * its three event-end callbacks to overridable hooks and registers it. Most public methods just
 * delegate to the plugin. Pull-down and load-more requests go to every registered
 * SimplePullToRefreshPlugin, so a subclass can register such plugins or override these hooks
 * instead.
 */
package com.garbenor.common;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.bfm.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.XEndlessAdapter;

/**
 * A screen around a pull-to-refresh list. The list shows onCreateEndlessAdapter(onCreateAdapter());
 * a pull (or the first onPostCreate) calls onPullDownToRefresh, which by default runs the loads of
 * the registered SimplePullToRefreshPlugins.
 */
public abstract class PullToRefreshActivity extends XBaseActivity implements
		PullToRefreshPlugin.PullToRefreshListener, GridAdapterWrapper.OnGridItemClickListener,
		AdapterView.OnItemClickListener {

	protected PullToRefreshPlugin<XBaseActivity> mPullToRefreshPlugin;

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.xcommon_pulltorefresh;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The delegating methods below all dereference this field, so they work only after this
		// onCreate has run.
		mPullToRefreshPlugin = new XPullToRefreshPlugin<XBaseActivity>();
		mPullToRefreshPlugin.setAdapterCreator(new PullToRefreshPlugin.AdapterCreator() {
			@Override
			public ListAdapter onCreateAdapter() {
				// Runs when the plugin asks for its adapter, not here; onCreateEndlessAdapter
				// receives the subclass's adapter to wrap.
				return onCreateEndlessAdapter(PullToRefreshActivity.this.onCreateAdapter());
			}
		});
		mPullToRefreshPlugin.addOnPluginEventEndListener(new PullToRefreshPlugin.OnPluginEventEndListener() {
			@Override
			public void onOneRefreshEventEnd(Event e) {
				PullToRefreshActivity.this.onOneRefreshEventEnd(e);
			}

			@Override
			public void onRefreshEventEnd(Event e) {
				PullToRefreshActivity.this.onRefreshEventEnd(e);
			}

			@Override
			public void onBottomLoadEventEnd(Event e) {
				PullToRefreshActivity.this.onBottomLoadEventEnd(e);
			}
		});
		registerPlugin(mPullToRefreshPlugin);
	}

	public abstract ListAdapter onCreateAdapter();

	public XEndlessAdapter onCreateEndlessAdapter(ListAdapter wrapped) {
		// Override to change the wrapper or its load-more footer layout.
		return new XEndlessAdapter(this, wrapped, R.layout.xcommon_footer_loadmore);
	}

	public ListView getListView() {
		return mPullToRefreshPlugin.getListView();
	}

	public XEndlessAdapter getEndlessAdapter() {
		return mPullToRefreshPlugin.getEndlessAdapter();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows whose adapter item is null are not passed to the item hook.
		Object item = parent.getItemAtPosition(position);
		if (item != null) {
			onItemClick(parent, item, view);
		}
	}

	/**
	 * A row of the list was clicked; item is its adapter item.
	 */
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
	}

	@Override
	public void onGridItemClicked(GridAdapterWrapper gaw, View v, int position) {
	}

	@Override
	public void onPullDownToRefresh() {
		// With no SimplePullToRefreshPlugin registered, a pull does nothing unless this is
		// overridden.
		for (SimplePullToRefreshPlugin p : getPlugins(SimplePullToRefreshPlugin.class)) {
			p.refresh();
		}
	}

	@Override
	public void onPullUpToRefresh() {
	}

	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		// Same fan-out as a pull, but calling loadMore.
		for (SimplePullToRefreshPlugin p : getPlugins(SimplePullToRefreshPlugin.class)) {
			p.loadMore();
		}
	}

	public Event pushEventRefresh(int code, Object... params) {
		// The plugin's mLastPushedEvent is read right after the push and returned.
		mPullToRefreshPlugin.pushEventRefresh(code, params);
		return mPullToRefreshPlugin.mLastPushedEvent;
	}

	public Event pushEventLoad(int code, Object... params) {
		mPullToRefreshPlugin.pushEventLoad(code, params);
		return mPullToRefreshPlugin.mLastPushedEvent;
	}

	/**
	 * Every refresh event has ended; e is the last one.
	 */
	public void onRefreshEventEnd(Event e) {
	}

	/**
	 * One refresh event has ended, while others may still run.
	 */
	public void onOneRefreshEventEnd(Event e) {
	}

	/**
	 * A load-more event has ended.
	 */
	public void onBottomLoadEventEnd(Event e) {
	}

	public void startRefresh() {
		mPullToRefreshPlugin.startRefresh();
	}

	public void disableRefresh() {
		mPullToRefreshPlugin.disableRefresh();
	}

	/**
	 * Whether onPostCreate starts the first refresh; call it in onCreate.
	 */
	public void setIsCreateRefresh(boolean bCreateRefresh) {
		mPullToRefreshPlugin.setIsCreateRefresh(bCreateRefresh);
	}

	public void setIsHideViewFirstLoad(boolean bHide) {
		mPullToRefreshPlugin.setIsHideViewFirstLoad(bHide);
	}

	public void setNoResultTextId(int resId) {
		// The resource is resolved to text here, before reaching the plugin's status view
		// provider.
		setNoResultText(getString(resId));
	}

	public void setNoResultText(String text) {
		mPullToRefreshPlugin.getContentStatusViewProvider().setNoResultText(text);
	}

	public void showNoResultView() {
		mPullToRefreshPlugin.getContentStatusViewProvider().showNoResultView();
	}

	public void invalidateViews() {
		ListView lv = getListView();
		// Redraws the visible rows; does nothing while there is no list view.
		if (lv != null) {
			lv.invalidateViews();
		}
	}
}
