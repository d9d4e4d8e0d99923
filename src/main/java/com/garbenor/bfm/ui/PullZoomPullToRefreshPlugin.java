/*
 * Fits a pull-to-zoom list into the app's pull-to-refresh plugin contract: pulling the zoomable
 * header far enough and then releasing it calls the refresh listener. setActivity must run first,
 * because it finds the view and wires the list, its item clicks and the base class's endless
 * adapter. Refresh progress appears as the activity's progress dialog, opened by pushEventRefresh
 * and closed by completeRefresh. Enabling or disabling refresh only toggles the header parallax.
 */
package com.garbenor.bfm.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ecloud.pulltozoomview.PullToZoomBase;
import com.ecloud.pulltozoomview.PullToZoomListViewEx;
import com.garbenor.common.PullToRefreshPlugin;
import com.garbenor.common.XPullToRefreshPlugin;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;

public class PullZoomPullToRefreshPlugin extends PullToRefreshPlugin<XBaseActivity> implements PullToZoomBase.OnPullZoomListener{

	private ListView mListView;
	private PullToZoomListViewEx mRefreshView;
	private boolean mNeedRefresh;
	
	@Override
	public void setActivity(XBaseActivity activity) {
		super.setActivity(activity);
		// the first PullToZoomListViewEx in the activity's layout
		mRefreshView = XPullToRefreshPlugin.findView(activity.getWindow().getDecorView(), PullToZoomListViewEx.class);
		mRefreshView.setOnPullZoomListener(this);
		// The header height is two thirds of the screen width, so a 720 px wide screen gives a 480
		// px header.
		mRefreshView.setHeaderViewSize(ViewGroup.LayoutParams.MATCH_PARENT, XApplication.getScreenWidth()*2/3);
		mListView = mRefreshView.getPullRootView();
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setDivider(null);
		mListView.setAdapter(mEndlessAdapter);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if(mIsCreateRefresh && mPullToRefreshListener != null){
			mPullToRefreshListener.onPullDownToRefresh();
		}
	}
	
    @Override
    public ListView getListView() {
        return mListView;
    }
    
    @Override
    public View getRefreshView() {
        return mRefreshView;
    }
    
    @Override
    public boolean isRefreshing() {
        // No in-progress state is tracked, so callers always see false.
        return false;
    }
    
    @Override
    public boolean isRefreshDisabled() {
        return false;
    }
    
    @Override
    public void onStartRefreshImpl() {
    	if(mPullToRefreshListener != null){
    		mPullToRefreshListener.onPullDownToRefresh();
    	}
    }
    
    @Override
    public void pushEventRefresh(int eventCode, Object... params) {
    	super.pushEventRefresh(eventCode, params);
    	mActivity.showXProgressDialog();
    }
    
    @Override
    public void completeRefresh() {
    	mActivity.dismissXProgressDialog();
    }
    
    @Override
    public void disableRefresh() {
    	mRefreshView.setParallax(false);
    }
    
    @Override
    public void enableRefresh() {
    	mRefreshView.setParallax(true);
    }

	@Override
	public void onPullZooming(int newScrollValue) {
		// This arms a refresh once the pull reaches a sixth of the screen width. On a 720 px
		// screen, |scroll| must be at least 120, because 120*2 >= 720/3 = 240.
		if( Math.abs(newScrollValue)*2 >= XApplication.getScreenWidth()/3 ){
			mNeedRefresh = true;
		}
	}

	@Override
	public void onPullZoomEnd() {
		if(mNeedRefresh){
			// The flag is cleared before notifying, so each release fires at most one refresh.
			mNeedRefresh = false;
			if(mPullToRefreshListener != null){
				mPullToRefreshListener.onPullDownToRefresh();
			}
		}
	}

}
