/*
 * Supplies the carousel pages. Each page is a full-size ImageView that loads one image string from
 * the item list, and all pages share the one click listener given to the constructor. getPageCount
 * reports the item count to the indicator.
 */
package com.garbenor.bfm.ui.mall.gift;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.view.pager.IndicatorViewPager;
import com.garbenor.bfm.view.pager.SetCyclePagerAdapter;
import com.garbenor.core.XApplication;

public class GiftBannerPagerAdapter extends SetCyclePagerAdapter<String> implements IndicatorViewPager.IndicatorPageAdapter{

	protected Context mContext;
	protected View.OnClickListener mOnClickListener;
	
	public GiftBannerPagerAdapter(Context context, View.OnClickListener onClickListener){
		mContext = context;
		mOnClickListener = onClickListener;
	}
	
	@Override
	protected View getCycleView(View convertView, int position) {
		// A new ImageView is built only when no recycled view is passed in. A reused view keeps
		// its layout, scale type and listener, so only its image and tag are changed below.
		if(convertView == null){
			ImageView iv = new ImageView(mContext);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setOnClickListener(mOnClickListener);
			convertView = iv;
		}
		
		ImageView iv = (ImageView) convertView;
		String pic = (String) getItem(position);
		XApplication.setBitmap(iv, pic, R.drawable.layer_loading);
		// The tag holds this page's picture string, so a click listener that receives the view can
		// read which picture was tapped.
		iv.setTag(pic);
		return convertView;
	}

	@Override
	public int getPageCount() {
		// Counts the backing list held by the parent adapter.
		return mListObject.size();
	}

}
