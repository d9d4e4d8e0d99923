/*
 * Pull-to-refresh list of the user's return and exchange applications. Rows come from
 * GoodsRetunsListAdapter wrapped in a SwipeAdapterWrapper inside a SectionAdapter. The load event
 * HTTP_GetReturnsList fetches /box/returnlist as ReturnsList items through the refresh plugin.
 * Tapping a row opens its details by ID, and a swipe reveals a delete button that posts
 * /box/returndel and removes the row locally.
 */
package com.garbenor.bfm.ui.mall.giftbox;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.adapter.SwipeAdapterWrapper;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

/**
 * 退货列表
 */
public class GoodsReturnsListActivity extends PullToRefreshActivity implements SwipeAdapterWrapper.SwipeEnableCallback, View.OnClickListener{
	
	/**
	 * Tracks which rows are swiped open; onClick reads it to find the row being deleted.
	 */
	private SwipeAdapterWrapper 		mSwipeAdapterWrapper;
	private GoodsRetunsListAdapter 		mGoodsRetunsListAdapter;
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.mall_gift_box_goods_returns_list_title;
		ba.mActivityLayoutId = R.layout.activity_goods_returns_list;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		sa.addSection(mSwipeAdapterWrapper = new SwipeAdapterWrapper(
				mGoodsRetunsListAdapter = new GoodsRetunsListAdapter(this))
				.setSwipeEnableCallback(this)
				.setOnClickListener(this));
		return sa;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetReturnsList,
				new SimpleGetListRunner("/box/returnlist", ReturnsList.class));
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mGoodsRetunsListAdapter)
			.setLoadEventCode(BFMEventCode.HTTP_GetReturnsList));
		setNoResultTextId(R.string.mall_gift_box_goods_returns_list_nothing);
		mEventManager.registerEventRunner(BFMEventCode.HTTP_DeleteReturnsRecord, new SimpleRunner("/box/returndel"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		Bundle bundle = new Bundle();
		// The "ID" key is the extra GoodsReturnsDetailsActivity reads to load the record.
		bundle.putString("ID", ((ReturnsList)item).getId());
		SystemUtils.launchActivity(this, GoodsReturnsDetailsActivity.class, bundle);
	}
	
	@Override
	public boolean isSwipeEnable(int position) {
		// Every row can be swiped to reveal its delete button.
		return true;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.viewDelete) {
			// The first open item is taken as the row whose delete button was tapped.
			ReturnsList rl = (ReturnsList) mGoodsRetunsListAdapter.getItem(mSwipeAdapterWrapper.getOpenItems().get(0));
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", rl.getId()); // 申请记录ID
			pushEvent(BFMEventCode.HTTP_DeleteReturnsRecord, params);
			// The swipe closes and the row is removed locally right away, without waiting for the
			// server reply.
			mSwipeAdapterWrapper.closeAll(true);
			mGoodsRetunsListAdapter.removeItem(rl);
		}
	}

}
