/*
 * Provides a pull-to-refresh loading layout that turns an image with the pull, spins it endlessly
 * while visible, and labels the time since the last refresh. The pull-to-refresh base class drives
 * the Impl hooks: refreshingImpl records the refresh time, and pullToRefreshImpl and resetImpl
 * turn it into a relative label through updateTime and formatTime.
 */
package com.garbenor.bfm;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.core.XApplication;
import com.garbenor.im.ui.simpleimpl.RecentChatAdapter;

public class BFMLoadingLayout extends LoadingLayout{
	
	private ImageView mImageViewRotate;
	/**
	 * Two full turns about the image centre; the constructor makes it linear over 2000 ms and
	 * repeat forever, so the image spins at 360 degrees per second.
	 */
	private Animation mRotateAnimation = new RotateAnimation(0, 720f, 
			Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
	/**
	 * Stays 0 until the first refresh, and updateTime shows no label while it is 0.
	 */
	private long mRefreshTime;
	
	public BFMLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		mRotateAnimation.setDuration(2000);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);
		mImageViewRotate = (ImageView)findViewById(R.id.ivRotate);
	}
	
	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.refresh_star;
	}

	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
		
		// Rotation follows the pull: a scale of 0.5 gives 180 degrees, 1.0 a full turn.
		ViewHelper.setRotation(mImageViewRotate, 360 * scaleOfLayout);
	}

	@Override
	protected void pullToRefreshImpl() {
		updateTime();
	}

	@Override
	protected void refreshingImpl() {
		mRefreshTime = XApplication.getFixSystemTime();
		
		mImageViewRotate.setVisibility(View.VISIBLE);
	}

	@Override
	protected void releaseToRefreshImpl() {
	}

	@Override
	protected void resetImpl() {
		if(mImageViewRotate != null){
			updateTime();
		}
	}
	
	protected void updateTime(){
		if(mRefreshTime > 0){
			setLastUpdatedLabel(getResources().getString(R.string.pull_refresh_last_update)+formatTime(mRefreshTime));
		}
	}
	
	private String formatTime(long nTime){
		Context context = XApplication.getApplication();
		String strReturn = "";
		// Example: a gap of 90000 ms is 90 s, shown as 1 minute; 7200000 ms is 120 minutes, shown
		// as 2 hours; 24 hours or more falls through to RecentChatAdapter's format of the raw
		// time.
		long nGapSecond = (XApplication.getFixSystemTime() - nTime) / 1000;
		if(nGapSecond < 60){
			// A zero or negative gap is shown as 1 second.
			strReturn = context.getString(R.string.time_second, nGapSecond > 0?nGapSecond:1);
		}else{
			long nGapMins = nGapSecond / 60;
			if(nGapMins < 60){
				strReturn = context.getString(R.string.time_minute, nGapMins);
			}else{
				long nGapHours = nGapMins / 60;
				if(nGapHours < 24){
					strReturn = context.getString(R.string.time_hour, nGapHours);
				}else{
					strReturn = RecentChatAdapter.getSendTimeShow(nTime);
				}
			}
		}
		return strReturn;
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Each call with VISIBLE restarts the spin from the beginning; any other value clears it.
		if(visibility == View.VISIBLE){
			mImageViewRotate.startAnimation(mRotateAnimation);
		}else{
			mImageViewRotate.clearAnimation();
		}
	}
}
