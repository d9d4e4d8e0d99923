/*
 * Shows a pull-to-refresh ranking for one activity. The list runner fetches /activity/detail and
 * reads its "datalist" array into RankItem objects. SimplePullToRefreshPlugin fires
 * HTTP_GetActivityRank with parameters from buildLoadEventParam and fills mRankListAdapter. The
 * title's right button opens MatchDetailActivity for the same id, and tapping a row opens that
 * user's profile.
 */
package com.garbenor.bfm.ui.competition;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.user.UserDetailActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;

public class RankListActivity extends PullToRefreshActivity implements SimplePullToRefreshPlugin.LoadEventParamProvider{

	/**
	 * The same instance goes to both the plugin and onCreateAdapter, so loaded rows land in the
	 * list that is shown.
	 */
	private RankListAdapter mRankListAdapter = new RankListAdapter();
	private String mActivityId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.activity_detail_title);
		
		// Set before the plugin is registered, so every load built by buildLoadEventParam has the
		// id.
		mActivityId = getIntent().getStringExtra("id");
		
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetActivityRank, 
				new SimpleGetListRunner("/activity/detail", RankItem.class).jsonListKey("datalist"));
		
		setNoResultText(BUtils.buildNoResultByTitle(mTextViewTitle));
		
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mRankListAdapter)
			.setLoadEventCode(BFMEventCode.HTTP_GetActivityRank)
			.setLoadEventParamProvider(this));
		
		
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mAddBackButton = true;
		attribute.mTitleTextStringId = R.string.activity_rank_title;
		attribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		SystemUtils.launchIDActivity(this, MatchDetailActivity.class, mActivityId);
		BUtils.slidingIn(this);
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		return mRankListAdapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// Rows that are not RankItem are ignored. getId is the user id, since RankItem takes its
		// id from user_id.
		if(item instanceof RankItem){
			SystemUtils.launchIDActivity(this, UserDetailActivity.class, ((RankItem)item).getId());
		}
	}

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		HttpMapValueBuilder builder = new HttpMapValueBuilder();
		// The activity id is sent under the key "activity".
		builder.put("activity", mActivityId);
		return builder.build();
	}

}
