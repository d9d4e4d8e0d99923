/*
 * Shows a gift's courier company and tracking number in one fixed view. The constructor inflates
 * the layout once and looks up the two text views, the two label rows and the no-info message;
 * getView returns that view for every position. setData only fills the texts, while
 * showExpressInfo also switches the rows visible when tracking data is complete.
 */
package com.garbenor.bfm.ui.mall.giftbox;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.utils.SystemUtils;

public class GiftExpressInfoSectionAdapter extends HideableAdapter{
	private Context mContext;
	private TextView express_crop;
	private TextView express_num;
	private View mConvertView;
	private LinearLayout mLlCrop;
	private LinearLayout mLlNum;
	private TextView mNotInfo;
	
	public GiftExpressInfoSectionAdapter(Context context) {
		mContext = context;
		
		mConvertView = SystemUtils.inflate(mContext, R.layout.adapter_gift_info_express_info);
		
		express_crop = (TextView) mConvertView.findViewById(R.id.gift_info_express_info_tv_crop);
		express_num = (TextView) mConvertView.findViewById(R.id.gift_info_express_info_tv_express_num);
		mLlCrop = (LinearLayout) mConvertView.findViewById(R.id.express_info_ll_label_top);
		mLlNum = (LinearLayout) mConvertView.findViewById(R.id.express_info_ll_label_bot);
		mNotInfo = (TextView) mConvertView.findViewById(R.id.express_info_tv_not_info);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}

	/**
	 * Sets the texts without touching visibility, so the rows stay however the layout or an
	 * earlier showExpressInfo call left them.
	 */
	public void setData(GiftInfo gi){
		
		express_crop.setText(gi.express_company);
		express_num.setText(gi.express_number);
	}
	
	/**************************************
	 * 判断显示区域是否显示物流信息
	 **************************************/
	public void showExpressInfo(GiftInfo gi) {
		// All four checks must pass: status "0" with company and number set shows the rows, while
		// status "1", an empty status, or either field empty changes nothing at all.
		if(!TextUtils.isEmpty(gi.express_status) 
				 			&& !gi.express_status.equals("1")
				 			&& !TextUtils.isEmpty(gi.express_company)
				 			&& !TextUtils.isEmpty(gi.express_number)){
				 		express_crop.setText(gi.express_company);
						express_num.setText(gi.express_number);
						
						// INVISIBLE rather than GONE keeps the message's space in the layout.
						mNotInfo.setVisibility(View.INVISIBLE);
						mLlCrop.setVisibility(View.VISIBLE);
						mLlNum.setVisibility(View.VISIBLE);
		}
	}
}
