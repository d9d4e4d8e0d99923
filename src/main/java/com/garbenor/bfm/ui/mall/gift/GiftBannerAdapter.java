/*
 * Builds a one-row list section that shows a goods item's picture carousel and, when needed, an
 * overlay image on top of it. The layout is inflated and bound once in the constructor, and
 * getView returns that same view for every position. updateUi must run after construction: it
 * gives the banner a new pager adapter and picks the overlay.
 */
package com.garbenor.bfm.ui.mall.gift;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.bfm.view.pager.SimpleBanner;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GiftBannerAdapter extends HideableAdapter{
	
	private Context mContext;
	private OnClickListener mListener;
	
	@ViewInject(id=R.id.banner)
	SimpleBanner mSimpleBanner;
	@ViewInject(id=R.id.iv_shader)
	ImageView mImageViewShader;
	
	View mConvertView;
	
	public GiftBannerAdapter(Context context, OnClickListener listener){
		// The view must be inflated before initInjectedView, because that call binds the annotated
		// fields to children of this view, and they stay null until then.
		mConvertView = SystemUtils.inflate(context, R.layout.adapter_gift_banner);
		mContext = context;
		mListener = listener;
		FinalActivity.initInjectedView(this, mConvertView);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}

	public void updateUi(MallGoodsDetail mallGoodsDetail) {
		GiftBannerPagerAdapter pagerAdapter = new GiftBannerPagerAdapter(mContext, mListener);
		// When there is no picture list, the single main picture is wrapped in a one-element list,
		// so the banner still has one page.
		if(mallGoodsDetail.pic_arr == null || mallGoodsDetail.pic_arr.size() == 0){
			List<String> list = new ArrayList<String>();
			list.add(mallGoodsDetail.pic);
			pagerAdapter.replaceAll(list);
		}else{
			pagerAdapter.replaceAll(mallGoodsDetail.pic_arr);
		}
		mSimpleBanner.setAdapter(pagerAdapter);
		// is_down is checked first, so when both flags are true the down overlay is shown.
		// INVISIBLE hides the overlay but keeps its space in the layout.
		if(mallGoodsDetail.is_down == true){
			mImageViewShader.setImageResource(R.drawable.layer_down);
			mImageViewShader.setVisibility(View.VISIBLE);
		}else{
			if(mallGoodsDetail.is_end == true){
				mImageViewShader.setImageResource(R.drawable.layer_soldout);
				mImageViewShader.setVisibility(View.VISIBLE);
			}else{
				mImageViewShader.setVisibility(View.INVISIBLE);
			}
		}
	}
}
