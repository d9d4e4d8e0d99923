/*
 * Shows, in a four-column grid, the users that /wish/collectlist returns for the id passed in the
 * launching intent. onCreate stores that id and registers a list runner under HTTP_WishMoreHelper.
 * It then registers a pull-to-refresh plugin that loads with that event code and takes its request
 * parameters from this activity through buildLoadEventParam. Tapping a grid cell that holds a User
 * opens that user's detail page.
 */
package com.garbenor.bfm.ui.wish;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.bfm.ui.user.UserDetailActivity;
import com.garbenor.bfm.ui.wish.adapter.HelperAdapter;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

public class HelperListActivity extends PullToRefreshActivity
		implements SimplePullToRefreshPlugin.LoadEventParamProvider{
	
	private String mId;

	/**
	 * One adapter instance is passed both to the refresh plugin and to the grid wrapper, so loaded
	 * items appear in the grid.
	 */
	private HelperAdapter mHelperAdapter = new HelperAdapter(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// buildLoadEventParam sends this value as "id" on each load. If the extra is absent, it
		// stays null.
		mId = getIntent().getStringExtra("id");
		
		mEventManager.registerEventRunner(BFMEventCode.HTTP_WishMoreHelper,
				new SimpleGetListRunner("/wish/collectlist", User.class));
		
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mHelperAdapter)
		.setLoadEventCode(BFMEventCode.HTTP_WishMoreHelper)
		.setLoadEventParamProvider(this));
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// Five dip converted to pixels, used as both the horizontal and the vertical gap between
		// cells.
		int space = SystemUtils.dipToPixel(this, 5);
		SectionAdapter sa = new SectionAdapter();
		sa.addSection(new GridAdapterWrapper(mHelperAdapter,4)
						.setGridLayoutId(R.layout.adapter_gridwrapper_gray_nopadding)
						.setHorizontalSpace(space)
						.setVerticalSpace(space)
						.setOnGridItemClickListener(this));
		return sa;
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.wish_detail_helper_title;
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
	}
	
	@Override
	public void onGridItemClicked(GridAdapterWrapper gaw, View v, int position) {
		super.onGridItemClicked(gaw, v, position);
		// Only User items open a detail page; any other item type is ignored.
		if(gaw.getItem(position) instanceof User){
			SystemUtils.launchIDActivity(this, UserDetailActivity.class, ((User)gaw.getItem(position)).getId());
		}
	}

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin p) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", mId);
		return params;
	}
}
