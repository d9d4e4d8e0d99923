/*
 * Serves a single view for one VIP plan. The constructor inflates gold_adapter_vip and binds the
 * price text and label image, and getView always returns that view. updateUi picks the label image
 * from the plan's val and shows its price.
 */
package com.garbenor.bfm.ui.gold.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.model.VIP;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class VIPYunbiAdapter extends HideableAdapter {

	@ViewInject(id=R.id.tv_price)
	TextView mTextViewPrice;
	
	@ViewInject(id=R.id.iv_price_label)
	ImageView mImageViewPriceLabel;
	
	View mConvertView;
	protected Context mContext;

	public VIPYunbiAdapter(Context context) {
		mContext = context;
		mConvertView = SystemUtils.inflate(mContext,R.layout.gold_adapter_vip);
		FinalActivity.initInjectedView(this,mConvertView);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}
	
	public void updateUi(VIP vip){
		// val is matched exactly against "1.00", "6.00" and "12.00". Any other value keeps the
		// previous label image.
		if ("1.00".equals(vip.val)) {
			mImageViewPriceLabel.setImageResource(R.drawable.vip_1);
		} else if ("6.00".equals(vip.val)) {
			mImageViewPriceLabel.setImageResource(R.drawable.vip_6);
		} else if ("12.00".equals(vip.val)) {
			mImageViewPriceLabel.setImageResource(R.drawable.vip_12);
		}
		// The price is shown after a yuan sign, so a price of "30" displays as "￥30".
		mTextViewPrice.setText("￥"+vip.price);
	}
}
