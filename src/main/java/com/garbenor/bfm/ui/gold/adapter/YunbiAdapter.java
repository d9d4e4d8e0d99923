/*
 * Lists each price option from the inherited mListObject as a row showing its val and its price
 * after a currency sign.
 */
package com.garbenor.bfm.ui.gold.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.model.ValAndPrice;
import com.garbenor.utils.SystemUtils;

public class YunbiAdapter extends SetBaseAdapter<ValAndPrice>{
	protected Context mContext;
	
	public YunbiAdapter(Context context){
		mContext = context;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A row is inflated only when no recycled view is given, but both text views are looked up
		// again on every call.
		if (view == null) {
			view = SystemUtils.inflate(mContext,R.layout.gold_adapter_yunbi);
		}
		TextView tvYun = (TextView) view.findViewById(R.id.tv_yun_price); 
		TextView tvRmb = (TextView) view.findViewById(R.id.tv_rmb_price);
		ValAndPrice yb = mListObject.get(position);
		
		tvYun.setText(yb.val);
		tvRmb.setText("￥"+yb.price);
		return view;
	}
	
}
