/*
 * Provides a single header view for the section list. It is inflated once in the constructor, its
 * fields are injected from it, and getView returns it whatever the position or recycled view.
 * updateUi fills the banner image, the info text and the fan-count line. setTopTextVisible shows
 * or removes that line.
 */
package com.garbenor.bfm.ui.mall.gift;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MallGiftZeroTopAdapter extends HideableAdapter{

	@ViewInject(id = R.id.iv_banner)
	ImageView mImageViewBanner;
	
	@ViewInject(id = R.id.tv_theory)
	TextView mTextViewTheory;
	
	@ViewInject(id = R.id.tv_top)
	TextView mTextViewTop;
	
	private View mConvertView;
	private Context mContext;
	
	public MallGiftZeroTopAdapter(Context c) {
		mContext = c;
		mConvertView = SystemUtils.inflate(mContext, R.layout.adapter_mall_gift_zero_top);
		FinalActivity.initInjectedView(this,mConvertView);
	}
	
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		return mConvertView;
	}
	
	/**
	 * 初始化UI
	 */
	public void updateUi(String pic,String info,String my_num){
		// Module replies pass null here, so the line is cleared rather than showing a formatted
		// empty count.
		if (TextUtils.isEmpty(my_num)) {
			mTextViewTop.setText("");
		}else {
			mTextViewTop.setText(mContext.getString(R.string.mall_gift_zero_fans, my_num));
		}
		
		XApplication.setBitmap(mImageViewBanner, pic, R.drawable.layer_loading);
		mTextViewTheory.setText(info);
	}
	
	public void setTopTextVisible(boolean visible){
		if (visible) {
			mTextViewTop.setVisibility(View.VISIBLE);
		}else {
			mTextViewTop.setVisibility(View.GONE);
		}
	}
}
