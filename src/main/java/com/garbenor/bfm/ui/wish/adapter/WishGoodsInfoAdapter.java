/*
 * Shows a wish's goods picture, name and ¥ price in one fixed row, inflated once and returned by
 * getView for every position. Taps on the goods container go to the listener given to the
 * constructor. updateUi fills the views from a WishDetail and turns the commit button gray once
 * the wish is ended or finished, pink otherwise.
 */
package com.garbenor.bfm.ui.wish.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.wish.model.WishDetail;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class WishGoodsInfoAdapter extends HideableAdapter{
	
	@ViewInject(id=R.id.iv_goods_pic)
	ImageView mImageViewGoodsPic;
	@ViewInject(id=R.id.tv_goods_desc)
	TextView mTextViewGoodsDesc;
	@ViewInject(id=R.id.tv_goods_money)
	TextView mTextViewGoodsMoney;
	@ViewInject(id=R.id.tv_commit)
	TextView mTextViewCommit;
	@ViewInject(id=R.id.ll_goods_container)
	LinearLayout mLinearLayoutContainer;

	protected View mConvertView;
	protected Context mContext;
	
	public WishGoodsInfoAdapter(Context context,View.OnClickListener listener){
		mConvertView = SystemUtils.inflate(context, R.layout.adapter_wish_goodsinfo);
		mContext = context;
		// Fields are null until this injection runs, so the container listener can only be
		// attached after it.
		FinalActivity.initInjectedView(this, mConvertView);

		mLinearLayoutContainer.setOnClickListener(listener);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}

	public void updateUi(WishDetail wd) {
		XApplication.setBitmap(mImageViewGoodsPic, wd.goods_data.pic, R.drawable.layer_loading);
		mTextViewGoodsDesc.setText(wd.goods_data.name);
		String money = "¥"+wd.goods_data.price;
		mTextViewGoodsMoney.setText(money);
		// Either flag on its own is enough to give the gray style.
		if(wd.is_end || wd.is_finish){
			mTextViewCommit.setBackgroundResource(R.drawable.shape_rect_radius_gray_btn);
		}else{
			mTextViewCommit.setBackgroundResource(R.drawable.shape_rect_radius_pink_btn);
		}

	}
	
}
