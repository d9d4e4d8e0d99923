/*
 * A tab pager, hosted inside UserDetailActivity, that shows the info, production and photo pages
 * for the "id" user, or for the local user when that is empty. On each page change it adopts the
 * new page as its OnStateListener if the page implements it. onCheckState forwards the parent's
 * touch check to that listener.
 */
package com.garbenor.bfm.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.AnimViewPagerActivityGroup;
import com.garbenor.core.BaseActivity;
import com.garbenor.im.IMKernel;

public class UserDetailActivityGroup extends AnimViewPagerActivityGroup {

	protected String mId;
	protected UserDetailActivity.OnStateListener mOnStateListener;
	public boolean mStateEnable = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mId = getIntent().getStringExtra("id");
		if(TextUtils.isEmpty(mId)){
			mId = IMKernel.getLocalUser();
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onAddTab() {
		// The tab order sets the page positions passed to onPageSelected: 0 info, 1 production, 2
		// photo.
		addTab(R.string.userinfo_info, UserDetailInfoActivity.class);
		addTab(R.string.userinfo_production, UserDetailProductionActivity.class);
		addTab(R.string.userinfo_photo,UserDetailPhotoActivity.class);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// No title here, because the hosting UserDetailActivity shows the title bar.
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.activity_userdetail_group;
	}
	
	public void setOnStateListener(UserDetailActivity.OnStateListener onStateListener) {
		this.mOnStateListener = onStateListener;
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		
		Activity act = getCurrentActivity();
		if(null != act){
			// A page that does not implement the interface leaves the previous listener in place.
			if(act instanceof UserDetailActivity.OnStateListener){
				setOnStateListener((UserDetailActivity.OnStateListener)act);
			}
		}
		mImageViewLineAnimation.onTabChanged(position);
	}
	
	public boolean onCheckState(MotionEvent ev,boolean state){
		// Without any listener, the bottom state is returned unchanged.
		return null != mOnStateListener ? mOnStateListener.onCheckState(ev, state) : state;
	}

}
