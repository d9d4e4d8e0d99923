/*
 * Lists past competitions in a pull-to-refresh list. A SimpleGetListRunner loads PastMatch items
 * from the share endpoint's "datalist" array, and a SimplePullToRefreshPlugin ties that load event
 * to the adapter. Tapping a past match opens its ranking list by id.
 */
package com.garbenor.bfm.ui.competition;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;

/***
 * 往届首页
 */
public class CompetitionOldActivity extends PullToRefreshActivity{
	
	/**
	 * Created with the field, so the same instance goes to both the plugin and onCreateAdapter.
	 */
	private PastMatchAdapter mPastMatchAdapter = new PastMatchAdapter(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetOldActivityList, 
				new SimpleGetListRunner("/activity/share", PastMatch.class).jsonListKey("datalist"));
		setNoResultText(getString(R.string.activity_old_no_result));
		
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin,mPastMatchAdapter)
		.setLoadEventCode(BFMEventCode.HTTP_GetOldActivityList));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		return mPastMatchAdapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// Only PastMatch items open a ranking, and other items get just the base handling.
		if(item instanceof PastMatch){
			SystemUtils.launchIDActivity(this, RankListActivity.class, ((PastMatch)item).getId());
		}
	}


}
