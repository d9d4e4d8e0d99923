/*
 * Shows the user's lottery prize records in a pull-to-refresh list. The runner registered in
 * onCreate loads LotteryPrizeRecord items from the /lotteryn/mylist endpoint, and the plugin puts
 * them into the adapter that onCreateAdapter creates and keeps, adding no request parameters of
 * its own.
 */
package com.garbenor.bfm.ui.gold;

import android.os.Bundle;
import android.widget.ListAdapter;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.adapter.LotteryPrizeListAdapter;
import com.garbenor.bfm.ui.gold.model.LotteryPrizeRecord;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.impl.SimpleGetListRunner;

public class LotteryPrizeListActivity extends PullToRefreshActivity implements SimplePullToRefreshPlugin.LoadEventParamProvider{

	private LotteryPrizeListAdapter mPrizeAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNoResultTextId(R.string.gold_lottery_prize_list_no_result);
		// The event code registered here is the one the plugin pushes on each load.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetLotteryPrizeList, new SimpleGetListRunner("/lotteryn/mylist", LotteryPrizeRecord.class));
		
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mPrizeAdapter).
				setLoadEventCode(BFMEventCode.HTTP_GetLotteryPrizeList).setLoadEventParamProvider(this));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = true;
		ba.mTitleTextStringId = R.string.gold_lottery_prize_title;
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// Kept in a field as well as returned, because the plugin registered in onCreate is given
		// mPrizeAdapter.
		return mPrizeAdapter = new LotteryPrizeListAdapter(this);
	}

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		// Null adds no extra parameters to the list request.
		return null;
	}



	
	
}
