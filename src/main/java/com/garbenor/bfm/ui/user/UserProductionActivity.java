/*
 * Shows a three-column grid of a user's productions loaded from "/user/production"; tapping a cell
 * opens VideoDetailActivity for that production. The user comes from the "id" extra, falling back
 * to the local IM user, and the title reflects whether it is the local user. A
 * SimplePullToRefreshPlugin loads HTTP_UserProduction with the id sent as "buser". onCreateAdapter
 * wraps the VideoAdapter in a GridAdapterWrapper and routes grid clicks back to this activity.
 */
package com.garbenor.bfm.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.video.VideoDetailActivity;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;

public class UserProductionActivity extends PullToRefreshActivity{
	
	/**
	 * Holds the Production items; assigned inside onCreateAdapter, and click positions index into
	 * it.
	 */
	private VideoAdapter mAdapter;
	private String mUserId;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mUserId = getIntent().getStringExtra("id");
		// A missing or empty id means the local user's own works.
		if(TextUtils.isEmpty(mUserId)){
			mUserId = IMKernel.getLocalUser();
		}
		
		mTextViewTitle.setText(IMKernel.isLocalUser(mUserId) ?
				R.string.userdetail_my_works : R.string.userdetail_ta_works);
		
		setNoResultTextId(R.string.userdetail_works_no_result);
		mEventManager.registerEventRunner(BFMEventCode.HTTP_UserProduction, 
				new SimpleGetListRunner("/user/production", Production.class));
		
		// IdLoadEventParamProvider supplies mUserId under the "buser" key for each load.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin,mAdapter)
			.setLoadEventCode(BFMEventCode.HTTP_UserProduction)
			.setLoadEventParamProvider(new SimplePullToRefreshPlugin.IdLoadEventParamProvider(mUserId)
			.setIdHttpKey("buser")));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 5)));
		// Lays items out 3 per row with 8dp horizontal and vertical gaps; clicks reach
		// onGridItemClicked.
		GridAdapterWrapper gaw = new GridAdapterWrapper(mAdapter = new VideoAdapter(), 3)
				.setGridLayoutId(R.layout.adapter_gridwrapper_gray_nopadding)
				.setHorizontalSpace(SystemUtils.dipToPixel(this, 8))
				.setVerticalSpace(SystemUtils.dipToPixel(this, 8))
				.setOnGridItemClickListener(this);
		sa.addSection(gaw);
		return sa;
	}
	
	@Override
	public void onGridItemClicked(GridAdapterWrapper gaw, View v, int position) {
		super.onGridItemClicked(gaw, v, position);
		// The callback's position is used directly as the item index in mAdapter.
		Production production = (Production)mAdapter.getItem(position);
		SystemUtils.launchIDActivity(this, VideoDetailActivity.class,
				production.getId());
	}
}
