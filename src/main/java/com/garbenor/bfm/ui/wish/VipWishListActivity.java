/*
 * Lists one user's wishes from /wish/my on top of the base wish screen. The user is the id from
 * the intent or, when that is absent, the local user. Its overrides of the base hooks register
 * only the my-wishes runner, name the screen NAME_VIP_WISH and send user_id as the load parameter.
 * The title button opens the new-wish flow only for the local user's own list when wishing is
 * allowed. The screen finishes when the main-activity-launched event arrives, and back does not
 * jump home.
 */
package com.garbenor.bfm.ui.wish;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.wish.model.WishDetail;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.IMKernel;

import java.util.HashMap;

public class VipWishListActivity extends WishActivity{
	
	private String mId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate has already run initView, setRefreshPlugin and setActivityName, so mId is
		// set after the plugin is registered. buildLoadEventParam reads mId only when a load asks
		// for parameters.
		getBundle();
		addImageButtonInTitleRight(R.drawable.xinyuan_addtype_s);
		mEventManager.addEventListener(BFMEventCode.LOCAL_MainActivityLaunched, this);
	}
	
	private void getBundle(){
		mId = getIntent().getStringExtra("id");
		if(mId == null){
			mId = IMKernel.getLocalUser();
		}
	}
	
	@Override
	protected void initView() {
		setNoResultTextId(R.string.wish_no_result);
		mPullToRefreshPlugin.getEndlessAdapter().setNoMoreResId(R.string.wish_nomore);
	}
	
	@Override
	protected void setActivityName() {
		mActvityName = NAME_VIP_WISH;
	}
	
	@Override
	protected void setAttribute(BaseActivity.BaseAttribute ba) {
		super.setAttribute(ba);
		ba.mTitleTextStringId = R.string.wish_my_title;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
        ba.mAddBackButton = true;
	}
	
	@Override
	protected void setRefreshPlugin() {
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetMyWishList,
				new SimpleGetListRunner("/wish/my", WishDetail.class));
		
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mWishListAdapter)
		.setLoadEventCode(BFMEventCode.HTTP_GetMyWishList)
		.setLoadEventParamProvider(this));
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		sa.addSection(mWishListAdapter);
		return sa;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		// When wishing is allowed, the goods list opens only if this list belongs to the local
		// user. When it is not allowed, a non-VIP gets the wish_max toast and a VIP gets no
		// response.
		if(mCanWish && mId.equals(IMKernel.getLocalUser())){
			WishGoodsListActivity.startActivity(this, IMKernel.getLocalUser(), true);
		}else if(!mCanWish && !BUtils.isVip()){
			mToastManager.show(R.string.wish_max);
		}
	}
	
	/**
	 * Goes to WishActivity.onBackPressed, which consults launchHome below.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Returning false makes the inherited back handling fall through to normal back navigation
	 * instead of launching home.
	 */
	@Override
	protected boolean launchHome() {
		return false;
	}

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin p) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", mId);
		return params;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Finishing on this local event closes this screen once the main activity reports being
		// launched.
		if(BFMEventCode.LOCAL_MainActivityLaunched == event.getEventCode()){
			finish();
		}
	}
}
