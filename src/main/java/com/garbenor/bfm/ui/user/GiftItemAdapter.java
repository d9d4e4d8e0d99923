/*
 * Renders Gift items with a picture, name and price text, and shows a VIP badge only for type "2"
 * gifts. Views are inflated from the constructor's context, not from the parent's.
 */
package com.garbenor.bfm.ui.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

public class GiftItemAdapter extends SetBaseAdapter<Gift> {
	public static final String TYPE_NORMAL = "1";
	public static final String TYPE_VIP = "2";
	protected Context mContext;
	public GiftItemAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(mContext,
					R.layout.adapter_gift);
		}
		ImageView ivGood = (ImageView) convertView.findViewById(R.id.iv_good);
		ImageView ivVip = (ImageView) convertView.findViewById(R.id.iv_vip);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tvPrice = (TextView) convertView.findViewById(R.id.tv_price_mb);
		Gift ei = mListObject.get(position);
		XApplication.setBitmap(ivGood, ei.pic, 0);
		// A type other than "1" or "2" leaves the badge visibility unchanged, so a recycled view
		// keeps whatever state its previous item set.
		if(TYPE_NORMAL.equals(ei.type)){
			ivVip.setVisibility(View.GONE);
		}else if(TYPE_VIP.equals(ei.type)){
			ivVip.setVisibility(View.VISIBLE);
		}
		tvName.setText(ei.name);
		// The price text is the number field formatted into a string resource.
		tvPrice.setText(mContext.getString(R.string.gold_buy_price_yb, ei.number));
		return convertView;
	}
}
