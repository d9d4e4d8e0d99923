/*
 * Feeds the cycling ad pager one full-size ImageView per advertisement, building a view only when
 * none is passed in for reuse and refilling it on every call. Each view carries its Advertisment
 * as tag, so the single click listener given at construction can tell which ad was tapped.
 */
package com.garbenor.bfm.ui.rank;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.view.pager.IndicatorViewPager;
import com.garbenor.bfm.view.pager.SetCyclePagerAdapter;
import com.garbenor.core.XApplication;

public class AdPagerAdapter extends SetCyclePagerAdapter<Advertisment> implements IndicatorViewPager.IndicatorPageAdapter{
	
	protected Context mContext;
    protected View.OnClickListener mOnClickListener;
    
    public AdPagerAdapter(Context context,View.OnClickListener listener) {
		mContext = context;
		mOnClickListener = listener;
	}

	@Override
	protected View getCycleView(View view,int position) {
		if(view == null){
        	ImageView iv = new ImageView(mContext);
        	iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        	iv.setScaleType(ImageView.ScaleType.FIT_XY);
        	iv.setOnClickListener(mOnClickListener);
        	view = iv;
        }
        
        ImageView iv = (ImageView) view;
		Advertisment ad = (Advertisment) getItem(position);
		XApplication.setBitmap(iv, ad.pic, R.drawable.default_pic);
		// The tag is reset on each call, so a reused view never reports the ad it showed before.
		iv.setTag(ad);
		return view;
	}

	@Override
	public int getPageCount() {
		return mListObject.size();
	}

}
