/*
 * Ties a SetBaseAdapter to a base pull-to-refresh plugin by registering as its event-end listener.
 * refresh and loadMore push the same load code through the base plugin and record the pushed event
 * by reading mLastPushedEvent straight after the push. The end callbacks match events against
 * those records, replacing the adapter's items after a refresh and appending after a load.
 * Parameters come from a LoadEventParamProvider, or from the activity if it is one, with any
 * search text merged in. A non-zero load code must be set before either load does anything.
 */
package com.garbenor.common;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;

/**
 * The usual list loader on top of the activity's PullToRefreshPlugin: a refresh pushes the load
 * code with buildLoadEventParam(this) and puts the returned List in the adapter; load-more pushes
 * it again with the next page's XHttpPagination and appends.
 */
public class SimplePullToRefreshPlugin extends ActivityPlugin<XBaseActivity> implements
		PullToRefreshPlugin.OnPluginEventEndListener {

	public static interface LoadEventParamProvider {
		/**
		 * Called on every refresh and load; the result becomes the first parameter of the pushed
		 * event.
		 */
		public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin);
	}

	/**
	 * Sends one id under a key ("id" unless set).
	 */
	public static class IdLoadEventParamProvider implements LoadEventParamProvider {

		private final String mId;
		private String mIdHttpKey = "id";

		public IdLoadEventParamProvider(String id) {
			mId = id;
		}

		public IdLoadEventParamProvider setIdHttpKey(String key) {
			mIdHttpKey = key;
			return this;
		}

		@Override
		public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
			HashMap<String, String> values = new HashMap<String, String>();
			// For example, new IdLoadEventParamProvider("7") gives {id=7}, and after
			// setIdHttpKey("uid") it gives {uid=7}.
			values.put(mIdHttpKey, mId);
			return values;
		}
	}

	private final PullToRefreshPlugin<?> mBasePlugin;
	private final SetBaseAdapter<?> mAdapter;

	/**
	 * Zero means not set, so refresh and loadMore return at once.
	 */
	private int mLoadEventCode;
	private LoadEventParamProvider mLoadEventParamProvider;

	private EditText mEditTextSearch;
	private String mSearchHttpKey;

	/**
	 * The events this plugin pushed, matched by identity in the end callbacks and set back to null
	 * once handled.
	 */
	private Event mRefreshEvent;
	private Event mLoadEvent;

	public SimplePullToRefreshPlugin(PullToRefreshPlugin<?> basePlugin, SetBaseAdapter<?> adapter) {
		mBasePlugin = basePlugin;
		mAdapter = adapter;
		// Registered in the constructor, so the base plugin reports to this plugin from the first
		// event on.
		mBasePlugin.addOnPluginEventEndListener(this);
		// A checker the base plugin already has is kept; otherwise emptiness is this adapter's own
		// count.
		if (adapter != null && mBasePlugin.mAdapterEmptyChecker == null) {
			mBasePlugin.setAdapterEmptyChecker(new PullToRefreshPlugin.SimpleAdapterEmptyChecker(adapter));
		}
	}

	public SimplePullToRefreshPlugin setLoadEventCode(int code) {
		mLoadEventCode = code;
		return this;
	}

	public SimplePullToRefreshPlugin setLoadEventParamProvider(LoadEventParamProvider provider) {
		mLoadEventParamProvider = provider;
		return this;
	}

	/**
	 * Editing the text, or the search key of the keyboard, loads again with the text added under
	 * the search key.
	 */
	public SimplePullToRefreshPlugin setSearchEditText(EditText et) {
		mEditTextSearch = et;
		// Every text change refreshes, so typing n letters pushes n refreshes. Only the latest is
		// tracked, so only it replaces the items.
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				refresh();
			}
		});
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					refresh();
					// Returning true consumes the search action; other actions pass on.
					return true;
				}
				return false;
			}
		});
		return this;
	}

	public SimplePullToRefreshPlugin setSearchHttpKey(String key) {
		mSearchHttpKey = key;
		return this;
	}

	@Override
	public void setActivity(XBaseActivity activity) {
		super.setActivity(activity);
		// A provider set before setActivity wins over the activity.
		if (mLoadEventParamProvider == null && activity instanceof LoadEventParamProvider) {
			mLoadEventParamProvider = (LoadEventParamProvider) activity;
		}
	}

	/**
	 * Loads the first page again.
	 */
	public void refresh() {
		// Also does nothing before setActivity has run.
		if (mLoadEventCode == 0 || mActivity == null) {
			return;
		}
		// A load in flight is cancelled and forgotten, so its page cannot be appended after the
		// new first page.
		mBasePlugin.cancelLoadMore();
		mLoadEvent = null;
		mBasePlugin.pushEventRefresh(mLoadEventCode, buildParam());
		// Read straight after the push, because pushEventRefresh sets mLastPushedEvent to the
		// event it made.
		mRefreshEvent = mBasePlugin.mLastPushedEvent;
	}

	/**
	 * Loads the next page.
	 */
	public void loadMore() {
		if (mLoadEventCode == 0 || mActivity == null) {
			return;
		}
		// The built param comes first, followed by the next page from getXHttpPagination.
		mBasePlugin.pushEventLoad(mLoadEventCode, buildParam(), mBasePlugin.getXHttpPagination());
		mLoadEvent = mBasePlugin.mLastPushedEvent;
	}

	@SuppressWarnings("unchecked")
	private Object buildParam() {
		// Search text is merged into a copy of the provider's Map. For example, {id=7} with key
		// "q" and text "tea" gives {id=7, q=tea}. When search is on, a result that is not a Map is
		// replaced by the new map.
		Object param = mLoadEventParamProvider == null ? null
				: mLoadEventParamProvider.buildLoadEventParam(this);
		if (mEditTextSearch != null && !TextUtils.isEmpty(mSearchHttpKey)) {
			HashMap<String, String> values = new HashMap<String, String>();
			if (param instanceof Map) {
				values.putAll((Map<String, String>) param);
			}
			values.put(mSearchHttpKey, mEditTextSearch.getText().toString());
			param = values;
		}
		return param;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onOneRefreshEventEnd(Event e) {
		// ours, or the screen's own latest refresh of the load code (a new city, a search box's terms)
		if (e != mRefreshEvent && (e.getEventCode() != mLoadEventCode || e != mBasePlugin.mLastPushedEvent)) {
			return;
		}
		// Cleared so that the tracked refresh is handled once.
		mRefreshEvent = null;
		if (e.isSuccess() && mAdapter != null) {
			((SetBaseAdapter) mAdapter).replaceAll((Collection) e.findReturnParam(List.class));
		}
	}

	@Override
	public void onRefreshEventEnd(Event e) {
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void onBottomLoadEventEnd(Event e) {
		// Only the load this plugin pushed appends; a load that refresh cleared is ignored here.
		if (e != mLoadEvent) {
			return;
		}
		mLoadEvent = null;
		if (e.isSuccess() && mAdapter != null) {
			List list = e.findReturnParam(List.class);
			// A page with no List adds nothing.
			if (list != null) {
				((SetBaseAdapter) mAdapter).addAll(list);
			}
		}
	}
}
