/*
 * Binds mall goods into grid cells, one 1x1 cell per item, for a dynamic card layout. getView
 * reuses recycled rows through a ViewHolder and sets every widget on each call, so no value from a
 * previous item stays visible. The SpanInterface methods tell the wrapper how much room each item
 * takes.
 */
package com.garbenor.bfm.ui.mall.square;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.bfm.ui.rank.DynamicCardAdapterWrapper;
import com.garbenor.core.XApplication;

import net.tsz.afinal.annotation.view.ViewInject;

public class SquareGoodsAdapter extends SetBaseAdapter<MallGoodsDetail> 
	implements DynamicCardAdapterWrapper.SpanInterface{

	private Context mContext;
	
	public SquareGoodsAdapter(Context context){
		mContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MallGoodsDetail gos = (MallGoodsDetail) getItem(position);
		// Only a fresh row is inflated; a recycled row must already carry its ViewHolder as its
		// tag, which the cast below relies on.
		if(convertView == null){
			convertView = buildConvertView(ViewHolder.class, convertView, mContext, R.layout.adapter_square_goods);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// Prefers the thumbnail and falls back to the full picture when thumb_pic is null or
		// empty; layer_loading shows until the image arrives.
		if(!TextUtils.isEmpty(gos.thumb_pic)){
			XApplication.setBitmap(viewHolder.mGoodsPic, gos.thumb_pic, R.drawable.layer_loading);
		}else {
			XApplication.setBitmap(viewHolder.mGoodsPic, gos.pic, R.drawable.layer_loading);
		}
		
		if(gos.is_end){
			viewHolder.mGoodsSoldoutPic.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE rather than GONE keeps the marker's space, so sold-out and normal cells
			// keep the same layout.
			viewHolder.mGoodsSoldoutPic.setVisibility(View.INVISIBLE);
		}
		
		viewHolder.mGoodsName.setText(gos.name);
		if(!TextUtils.isEmpty(gos.original_price)){
			viewHolder.mGoodsPrice.setText(mContext.getString(R.string.rmb_money_prefix, gos.price));
			viewHolder.mGoodsOriprice.setText(mContext.getString(R.string.rmb_money_prefix, gos.original_price));
			// setFlags replaces all paint flags, so anti-aliasing is set here again along with the
			// strike-through line.
			viewHolder.mGoodsOriprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中横线
		}else {
			viewHolder.mGoodsPrice.setText(mContext.getString(R.string.rmb_money_prefix, gos.price));
			// Clearing the text matters on recycled rows; otherwise the previous item's original
			// price would still show.
			viewHolder.mGoodsOriprice.setText("");
		}
		
		// Both branches set the icon, so a recycled row never keeps the previous item's liked
		// state.
		if(gos.is_like){
			viewHolder.mGoodsLikeNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mall_like_p, 0, 0, 0);
		}else {
			viewHolder.mGoodsLikeNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mall_like, 0, 0, 0);
		}
		viewHolder.mGoodsLikeNum.setText(gos.like_num);
		return convertView;
	}

	private static class ViewHolder{
		@ViewInject(id=R.id.ivPic)
		ImageView mGoodsPic;
		@ViewInject(id=R.id.iv_soldout)
		ImageView mGoodsSoldoutPic;
		@ViewInject(id=R.id.tv_goods_name)
		TextView mGoodsName;
		@ViewInject(id=R.id.tv_goods_price)
		TextView mGoodsPrice;
		@ViewInject(id=R.id.tv_goods_original_price)
		TextView mGoodsOriprice;
		@ViewInject(id=R.id.tv_goods_like_num)
		TextView mGoodsLikeNum;
    }

	/**
	 * Each item takes one column, one row and its own wrapped height, and never fills a whole row.
	 */
	@Override
	public boolean isSingleRow(int position) {
		return false;
	}

	@Override
	public int getRowSpan(int position) {
		return 1;
	}

	@Override
	public int getColumnSpan(int position) {
		return 1;
	}

	@Override
	public int getRowHeight(int position) {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}
}
