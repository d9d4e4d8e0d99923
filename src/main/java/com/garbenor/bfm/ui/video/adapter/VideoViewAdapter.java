/*
 * Holds the video player area as a single fixed row: a VideoView with a thumbnail, a centre
 * button, a seek bar and a progress bar, all injected from one inflated layout. The constructor
 * sizes the back area to the screen width plus 3 dip and places the seek bar 3 dip above the
 * video's bottom edge. setScale redoes both with the video height scaled. The show and hide
 * methods toggle the thumbnail together with the centre button, the centre button alone, or the
 * progress bar.
 */
package com.garbenor.bfm.ui.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.BFMApplication;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.video.model.VideoDetail;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class VideoViewAdapter extends HideableAdapter{

	protected View mConvertView;
	protected Context mContext;
	
	@ViewInject(id=R.id.vv)
	public VideoView mVideoView;
	@ViewInject(id=R.id.ivThumb)
	public ImageView mImageViewThumb;
	@ViewInject(id=R.id.sb)
	public SeekBar mSeekBar;
	@ViewInject(id=R.id.viewBack)
	public RelativeLayout mViewBack;
	@ViewInject(id=R.id.ivCenter)
	public ImageView mImageViewCenter;
	@ViewInject(id=R.id.pb)
	ProgressBar mProgressBar;
	
	public VideoViewAdapter(Context context){
	    mContext = context;
		mConvertView = SystemUtils.inflate(context, R.layout.adapter_videoplay);
		FinalActivity.initInjectedView(this, mConvertView);
		
		// Example: on a 1080 px wide screen where 3 dip is 9 px, the back area becomes 1080 by
		// 1089 and the seek bar's top margin 1071, so the bar starts 18 px above the back area's
		// bottom.
		ViewGroup.LayoutParams lp = mViewBack.getLayoutParams();
		lp.width = BFMApplication.getScreenWidth();
		lp.height = BFMApplication.getScreenWidth() + SystemUtils.dipToPixel(context, 3);
		mViewBack.setLayoutParams(lp);
		
		RelativeLayout.LayoutParams lpSb = (RelativeLayout.LayoutParams) mSeekBar.getLayoutParams();
		lpSb.topMargin = BFMApplication.getScreenWidth() - SystemUtils.dipToPixel(context, 3);
		mSeekBar.setLayoutParams(lpSb);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}
	
    public VideoViewAdapter setOnClickListener(View.OnClickListener listener){
    	mImageViewCenter.setOnClickListener(listener);
    	return this;
    }
	
	public void UpdateUI(VideoDetail vd) {
		XApplication.setBitmap(mImageViewThumb, vd.pic, 0);
	}

	public void UpdateUI(String url) {
		XApplication.setBitmap(mImageViewThumb, url, 0);
	}
	
	/**
	 * scale is height over width. With 0.5 on a 1080 px screen and 3 dip equal to 9 px, the height
	 * becomes 540 + 9 = 549 and the seek bar's top margin 540 - 9 = 531. The product is truncated
	 * to int before the dip offset is applied.
	 */
	public void setScale(double scale){
		ViewGroup.LayoutParams lp = mViewBack.getLayoutParams();
		lp.width = BFMApplication.getScreenWidth();
		lp.height = (int) (BFMApplication.getScreenWidth()* scale) + SystemUtils.dipToPixel(mContext, 3);
		mViewBack.setLayoutParams(lp);
		
		RelativeLayout.LayoutParams lpSb = (RelativeLayout.LayoutParams) mSeekBar.getLayoutParams();
		lpSb.topMargin = (int) (BFMApplication.getScreenWidth()* scale) - SystemUtils.dipToPixel(mContext, 3);
		mSeekBar.setLayoutParams(lpSb);
		}
	
	/**
	 * isShown also depends on the ancestors being visible and attached, not just on the
	 * thumbnail's own visibility. Hiding or showing the thumbnail always moves the centre button
	 * with it.
	 */
	public void hideVideoImageView() {
		if (mImageViewThumb.isShown()) {
			mImageViewCenter.setVisibility(View.GONE);
			mImageViewThumb.setVisibility(View.GONE);
		}
	}
	public void showVideoImageView() {
		if (!mImageViewThumb.isShown()) {
			mImageViewCenter.setVisibility(View.VISIBLE);
			mImageViewThumb.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * These two check the centre button's own visibility instead, so an INVISIBLE centre button is
	 * left alone by both.
	 */
	public void hideVideoCenter() {
		if (mImageViewCenter.getVisibility() == View.VISIBLE) {
			mImageViewCenter.setVisibility(View.GONE);
		}
	}

	public void showVideoCenter() {
		if (mImageViewCenter.getVisibility() == View.GONE) {
			mImageViewCenter.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The progress bar uses isShown, so like the thumbnail it depends on its ancestors' visibility
	 * as well as its own.
	 */
	public void hideProgressBar() {
		if (mProgressBar.isShown()) {
			mProgressBar.setVisibility(View.GONE);
		}
	}
	
	public void showProgressBar() {
		if (!mProgressBar.isShown()) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	
}
