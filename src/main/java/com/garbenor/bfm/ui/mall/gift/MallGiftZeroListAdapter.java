/*
 * Binds each MallGoodsDetail to a grid cell showing its image, name, price, struck-through
 * original price, like count, sold-out mark and a status label. The label follows the buy status
 * pushed in by updateBuyStatus. Until that method is first called, mIsLimitBuy is false and
 * mIsFinish is true, so the label stays hidden. A status change does not notify the adapter; cells
 * pick it up when they are next bound.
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

public class MallGiftZeroListAdapter extends SetBaseAdapter<MallGoodsDetail>{

	private Context mContext;
	private boolean mIsFinish = true;
	private boolean mCanBuy;
	private boolean mIsLimitBuy;
	
	public MallGiftZeroListAdapter(Context c) {
		mContext = c;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled view keeps its old contents, so every field below is set on each call.
			convertView = SystemUtils.inflate(mContext, R.layout.adapter_mall_gift_zero_item);
		}
		ImageView ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
		TextView tvPriceOriginal = (TextView) convertView.findViewById(R.id.tv_price_original);
		TextView tvLikeNum = (TextView) convertView.findViewById(R.id.tv_like_num);
		ImageView ivSoldout = (ImageView) convertView.findViewById(R.id.iv_soldout);
		ImageView ivLabel = (ImageView) convertView.findViewById(R.id.iv_label);
		
		MallGoodsDetail mallGoodsDetail = mListObject.get(position);
		
		XApplication.setBitmap(ivPic, mallGoodsDetail.thumb_pic, R.drawable.layer_loading);
		tvName.setText(mallGoodsDetail.name);
		// Example: fans_num "12" shows 12 followed by the mall_fans text, while null or "0" shows
		// "¥" plus the price; a non-numeric value throws NumberFormatException.
		if (mallGoodsDetail.fans_num != null && Integer.valueOf(mallGoodsDetail.fans_num).intValue() > 0) {
			String price = mallGoodsDetail.fans_num + mContext.getString(R.string.mall_fans);
			tvPrice.setText(price);
		}else {
			String price = "¥" + mallGoodsDetail.price;
			tvPrice.setText(price);
		}
		
		// setFlags replaces all paint flags, leaving only strike-through and anti-aliasing.
		tvPriceOriginal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		String original_price = "¥" + mallGoodsDetail.original_price;
		tvPriceOriginal.setText(original_price);
		if (mallGoodsDetail.is_like) {
			tvLikeNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mall_like_p, 0, 0, 0);
		}else {
			tvLikeNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mall_like, 0, 0, 0);
		}
		tvLikeNum.setText(mallGoodsDetail.like_num);
		if (mallGoodsDetail.is_end) {
			ivSoldout.setVisibility(View.VISIBLE);
		}else {
			ivSoldout.setVisibility(View.INVISIBLE);
		}
		
		// Finished shows the end image; otherwise buyable shows the ongoing image, and not buyable
		// shows the waiting image, all only while mIsLimitBuy is set.
		if (mIsFinish) {
			if (mIsLimitBuy) {
				ivLabel.setVisibility(View.VISIBLE);
				ivLabel.setImageResource(R.drawable.mall_end);
			}else {
				ivLabel.setVisibility(View.GONE);
			}
		}else {
			if (mCanBuy && mIsLimitBuy) {
				ivLabel.setImageResource(R.drawable.mall_ing);
				ivLabel.setVisibility(View.VISIBLE);
			}else if (!mCanBuy && mIsLimitBuy){
				ivLabel.setImageResource(R.drawable.mall_waiting);
				ivLabel.setVisibility(View.VISIBLE);
			}else {
				ivLabel.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	/**
	 * Always sets mIsLimitBuy, and no method in this class clears it again.
	 */
	public void updateBuyStatus(boolean can_buy,boolean is_finish){
		mIsLimitBuy = true;
		mCanBuy = can_buy;
		mIsFinish = is_finish;
	}
}
