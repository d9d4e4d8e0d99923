/*
 * Fills each list row with one MallGoodsDetail from the adapter's inherited mListObject. A row
 * shows the product picture, loaded through XApplication with a loading placeholder, plus the
 * name, the current price, the struck-through original price (both with a yuan sign), the like
 * count and a sold-out marker.
 */
package com.garbenor.bfm.ui.mall.gift;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

public class MallGiftRecommendAdapter extends SetBaseAdapter<MallGoodsDetail>{

	private Context mContext;
	private View.OnClickListener mListener;
	
	public MallGiftRecommendAdapter(Context context,View.OnClickListener listener) {
		mContext = context;
		mListener = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is handed in, and its child views are
		// looked up again on every call.
		if (convertView == null) {
			convertView = SystemUtils.inflate(mContext, R.layout.adapter_mall_gift_recommend);
		}
		ImageView ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
		TextView tvPriceOriginal = (TextView) convertView.findViewById(R.id.tv_price_original);
		TextView tvLikeNum = (TextView) convertView.findViewById(R.id.tv_like_num);
		ImageView ivSoldout = (ImageView) convertView.findViewById(R.id.iv_soldout);
		
		MallGoodsDetail recommend = mListObject.get(position);
		
		XApplication.setBitmap(ivPic, recommend.thumb_pic, R.drawable.layer_loading);
		tvName.setText(recommend.name);
		String price = "¥" + recommend.price;
		tvPrice.setText(price);
		// setFlags replaces the paint's whole flag set, so anti-aliasing is passed together with
		// strike-through. It is applied on every bind because a recycled row keeps whatever paint
		// it had.
		tvPriceOriginal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		price = "¥" + recommend.original_price;
		tvPriceOriginal.setText(price);
		tvLikeNum.setText(recommend.like_num);
		
		// Both branches set the visibility because a recycled row keeps the previous item's state.
		// INVISIBLE rather than GONE keeps the row layout the same size.
		if (recommend.is_end) {
			ivSoldout.setVisibility(View.VISIBLE);
		}else {
			ivSoldout.setVisibility(View.INVISIBLE);
		}		
		
		return convertView;
	}
}
