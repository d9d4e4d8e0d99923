/*
 * Fills one grid cell per ExchangeItem from the adapter's list with the thumbnail, the name, and
 * the price followed by the coin unit string.
 */
package com.garbenor.bfm.ui.gold.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.model.ExchangeItem;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

/**
 * Grid cell of the goods coins can be exchanged for: picture, name and price in coins.
 */
public class ExchangeItemAdapter extends SetBaseAdapter<ExchangeItem>{
	protected Context mContext;

	public ExchangeItemAdapter(Context context){
		mContext = context;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled cell is reused as it is. Its three views are looked up again on every call,
		// since no holder is kept.
		if (view == null) {
			view = SystemUtils.inflate(mContext, R.layout.appgmi_gold_adapter_exchange);
		}
		ImageView ivPic = (ImageView) view.findViewById(R.id.iv_pic);
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
		ExchangeItem item = mListObject.get(position);

		XApplication.setBitmap(ivPic, item.thumb_pic, R.drawable.layer_loading);
		tvName.setText(item.name);
		// Uses string concatenation: a price of 100 shows as "100" followed by the gold_yb string.
		tvPrice.setText(item.price + mContext.getString(R.string.gold_yb));
		return view;
	}
}
