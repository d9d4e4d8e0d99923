/*
 * Shows a pull-to-refresh list of users that match a search key passed in the launching intent's
 * "id" extra. onCreate reads the key and lets the base class build the list. It then registers a
 * runner that requests "/user/searchall" as UserDetail items, and hands loading to a plugin that
 * calls buildLoadEventParam for its request parameters. Tapping a user opens that user's detail
 * screen.
 */
package com.garbenor.bfm.ui.rank;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.user.UserAdapter;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.ui.user.UserDetailActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;

public class RelativeUserListActivity extends PullToRefreshActivity 
	implements SimplePullToRefreshPlugin.LoadEventParamProvider{

	private String mKey;
	
	private UserAdapter mUserAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The key is read before super.onCreate, so it is already set if the base class starts a
		// load during setup.
		mKey = getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);
		
		setNoResultText(BUtils.buildNoResultByTitle(mTextViewTitle));
		
		mEventManager.registerEventRunner(BFMEventCode.HTTP_SearchUser, 
				new SimpleGetListRunner("/user/searchall", UserDetail.class));
		
		// mUserAdapter is only assigned in onCreateAdapter, so this plugin relies on that method
		// having run inside super.onCreate.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mUserAdapter)
		.setLoadEventCode(BFMEventCode.HTTP_SearchUser).setLoadEventParamProvider(this));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.search_bar_user;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		// A 10dp blank section sits above the user rows.
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 10)));
		sa.addSection(mUserAdapter = new UserAdapter());
		return sa;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		
		if(item instanceof UserDetail){
			SystemUtils.launchIDActivity(this, UserDetailActivity.class, ((UserDetail)item).getId());
		}
	}

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		// The key goes under "search", the same parameter name SearchActivity uses for its user
		// search.
		return new HttpMapValueBuilder().put("search", mKey).build();
	}
}
