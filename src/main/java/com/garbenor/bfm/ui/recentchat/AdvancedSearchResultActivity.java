/*
 * Shows the advanced-search results in a pull-to-refresh list. onCreate reads the filter map from
 * the launching intent, registers a runner for "/user/search" and a refresh plugin that calls
 * buildLoadEventParam, so each load sends that map. Tapping a UserPush row opens that user's
 * detail screen by id.
 */
package com.garbenor.bfm.ui.recentchat;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.im.UserPush;
import com.garbenor.bfm.ui.im.UserPushListAdapter;
import com.garbenor.bfm.ui.user.UserDetailActivity;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

public class AdvancedSearchResultActivity extends PullToRefreshActivity implements
		SimplePullToRefreshPlugin.LoadEventParamProvider, View.OnClickListener {

	public static final int REQUEST_CODE_VIP = 1374;
	private HashMap<String, String> mParams;

	protected UserPushListAdapter mListAdapter = new UserPushListAdapter(this, this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Run before the plugin is registered, so mParams is set before any load asks for it.
		getBundle();
		
		initView();
		
		mEventManager.registerEventRunner(BFMEventCode.HTTP_AdvancedSearch,
				new SimpleGetListRunner("/user/search", UserPush.class));
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mListAdapter)
				.setLoadEventCode(BFMEventCode.HTTP_AdvancedSearch).setLoadEventParamProvider(this));
	}
	
	private void getBundle() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Reads the map stored under "params" by the search form; with no extras mParams stays
			// null.
			mParams = (HashMap<String, String>)bundle.getSerializable("params");
		}
	}
	
	private void initView() {
		setNoResultTextId(R.string.advanced_search_no_result);
		setIsCreateRefresh(true);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
		ba.mAddBackButton = true;
		ba.mHasTitle = true;
		ba.mTitleTextStringId = R.string.advanced_search;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		return mListAdapter;
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onItemClick(AdapterView<?> list, Object item, View view) {
		super.onItemClick(list, item, view);
		// Rows of any other type are ignored.
		if (item instanceof UserPush) {
			UserPush user = (UserPush) item;
			if (user != null) {
				SystemUtils.launchIDActivity(this, UserDetailActivity.class, user.getId());
			}
		}
	}

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin p) {
		// Returns the form's filter map, or null when the screen was opened without one.
		return mParams != null ? mParams : null;
	}

}
