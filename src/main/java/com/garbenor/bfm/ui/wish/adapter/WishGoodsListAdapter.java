/*
 * Lists the mall goods offered for a new wish, binding each item's picture, name, like and send
 * counts and prices into a recycled row through a ViewHolder. Whether the send button shows
 * depends on the UserDetail given at construction and the mHasBtn flag set through setHasBtn. The
 * button carries its goods item as its tag.
 */
package com.garbenor.bfm.ui.wish.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 新愿望礼品 列表  adapter
 *
 */
public class WishGoodsListAdapter extends SetBaseAdapter<MallGoodsDetail>{
	
	/**
	 * Read on each getView, so a change shows only when rows are next bound.
	 */
	private boolean mHasBtn;
	
	private Activity mAcitvity;
	
	private UserDetail mUserDetail;
	
	public WishGoodsListAdapter(Activity act,UserDetail ud){
		mAcitvity = act;
		mUserDetail = ud;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MallGoodsDetail gi = (MallGoodsDetail) getItem(position);
		
		if(convertView == null){
			// buildConvertView is given the ViewHolder class, and the holder is read back from the
			// view's tag right after, for fresh and recycled rows alike.
			convertView = buildConvertView(ViewHolder.class, convertView, mAcitvity, R.layout.adapter_wish_goods_list);
		}
		
		ViewHolder vh = (ViewHolder) convertView.getTag();

		XApplication.setBitmap(vh.mWishGoodsPic, gi.pic, R.drawable.layer_loading);
		vh.mWishGoodsName.setText(gi.name);
		vh.mWishGoodsLikeNum.setText(gi.like_num);
		vh.mWishGoodsSendNum.setText(gi.send_num);
		// With an original price, both prices get the ¥ format and the original is struck through;
		// without one, the original field is cleared so a recycled row shows no stale value.
		if (!TextUtils.isEmpty(gi.original_price)) {
			vh.mWishGoodsPrice.setText(mAcitvity.getString(R.string.rmb_money_prefix, gi.price));
			vh.mWishGoodsOriPrice.setText(mAcitvity.getString(R.string.rmb_money_prefix, gi.original_price));
			vh.mWishGoodsOriPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
		} else {
			vh.mWishGoodsPrice.setText(mAcitvity.getString(R.string.rmb_money_prefix, gi.price));
			vh.mWishGoodsOriPrice.setText("");
		}
		
		vh.mWishGoodsSend.setTag(gi);
		vh.mWishGoodsSend.setClickable(false);
		
		// The send button stays INVISIBLE, keeping its space, when no user is set or the user is
		// the local IM user; otherwise mHasBtn decides.
		if(mUserDetail != null){
			if (mUserDetail.getId().equals(IMKernel.getLocalUser())) {
				vh.mWishGoodsSend.setVisibility(View.INVISIBLE);
			} else {
				if (mHasBtn) {
					vh.mWishGoodsSend.setVisibility(View.VISIBLE);
				} else {
					vh.mWishGoodsSend.setVisibility(View.INVISIBLE);
				}
			}
		}else{
			vh.mWishGoodsSend.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public void setHasBtn(boolean hasBtn) {
		mHasBtn = hasBtn;
	}
	
	private static class ViewHolder{
		
		@ViewInject(id = R.id.wish_goods_list_iv_pic)
		ImageView mWishGoodsPic;
		@ViewInject(id = R.id.wish_goods_list_tv_name)
		TextView mWishGoodsName;
		@ViewInject(id = R.id.wish_goods_list_tv_price)
		TextView mWishGoodsPrice;
		@ViewInject(id = R.id.wish_goods_list_tv_ori_price)
		TextView mWishGoodsOriPrice;
		@ViewInject(id = R.id.wish_goods_list_btn_send)
		Button mWishGoodsSend;
		@ViewInject(id = R.id.wish_goods_list_tv_like_num)
		TextView mWishGoodsLikeNum;
		@ViewInject(id = R.id.wish_goods_list_tv_send_num)
		TextView mWishGoodsSendNum;

		
	}

}
