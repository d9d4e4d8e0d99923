/*
 * One-row list section that shows the goods description text. The view is inflated and bound once
 * in the constructor, returned for every position, and refreshed by updateUi.
 */
package com.garbenor.bfm.ui.mall.gift;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GiftDetailDescAdapter extends HideableAdapter{
	
	private Context mContext;
	
	@ViewInject(id=R.id.tv_desc)
	TextView mTextViewDesc;

	private View mConvertView;
	
	public GiftDetailDescAdapter(Context context){
		mContext = context;
		mConvertView = SystemUtils.inflate(mContext, R.layout.adapter_gift_detail_desc);
		FinalActivity.initInjectedView(this, mConvertView);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}

	public void updateUi(MallGoodsDetail mallGoodsDetail) {
		// Each call replaces the whole text. Every position shows this same view.
		mTextViewDesc.setText(mallGoodsDetail.description);
	}
}
