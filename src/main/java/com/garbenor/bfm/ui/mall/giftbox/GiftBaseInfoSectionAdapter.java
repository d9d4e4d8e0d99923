/*
 * Shows one fixed gift row with picture, name, like count, quantity and price. The constructor
 * inflates the layout once and binds the annotated view fields, so getView returns that same view
 * for every position, and setData fills it in place.
 */
package com.garbenor.bfm.ui.mall.giftbox;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GiftBaseInfoSectionAdapter extends HideableAdapter {
	
	@ViewInject(id=R.id.gift_info_label_iv_pic)
	ImageView gift_pic;
	@ViewInject(id=R.id.gift_info_label_tv_name)
	TextView gift_name;
	@ViewInject(id=R.id.gift_info_label_tv_like_num)
	TextView gift_like_num;
	@ViewInject(id=R.id.gift_info_label_tv_goods_num)
	TextView gift_num;
	@ViewInject(id=R.id.gift_info_label_tv_price)
	TextView gift_price;
	@ViewInject(id=R.id.gift_info_label_tv_original_price)
	TextView gift_ori_price;
	
	private Context mContext;
	private View mConvertView;
	
	public GiftBaseInfoSectionAdapter(Context context){
		mConvertView = SystemUtils.inflate(context, R.layout.adapter_gift_info_label);
		mContext = context;
		
		// The annotated fields are only bound here, after inflation; setData called before
		// construction completes would hit unbound views.
		FinalActivity.initInjectedView(this, mConvertView);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}

	public void setData(MallGoodsDetail gi, String goodsNum, String price) {
		// The thumbnail is preferred; when it is empty the full picture is loaded instead, with
		// layer_loading shown meanwhile.
		if (!TextUtils.isEmpty(gi.thumb_pic)) {
			XApplication.setBitmap(gift_pic, gi.thumb_pic, R.drawable.layer_loading);
		} else {
			XApplication.setBitmap(gift_pic, gi.pic, R.drawable.layer_loading);
		}
		
		gift_name.setText(gi.name);
		gift_like_num.setText(mContext.getString(R.string.mall_gift_box_gift_info_like_num, gi.like_num));
		
		// An empty quantity leaves the previous text in place; for example "2" is shown as "X2".
		if(!TextUtils.isEmpty(goodsNum)){
			gift_num.setText("X" + goodsNum);
		}
		// The price shown comes from the argument, not from gi.price, so callers choose which
		// price applies.
		gift_price.setText(mContext.getString(R.string.rmb_money_prefix, price));
		
		// The original-price label is cleared on every call.
		gift_ori_price.setText("");
	}
}
