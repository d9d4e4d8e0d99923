/*
 * Draws each withdrawal record row with its amount, its cost and a status that is coloured by
 * is_status.
 */
package com.garbenor.bfm.ui.gold;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.model.TixianRecord;
import com.garbenor.utils.SystemUtils;

public class TixianRecordAdapter extends SetBaseAdapter<TixianRecord>{
	protected Context mContext;
	
	public TixianRecordAdapter(Context context){
		mContext=context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null){
			// A recycled row is reused, so every field set below overwrites what the earlier
			// record left.
			convertView=SystemUtils.inflate(mContext,R.layout.adapter_record);
		}
		TextView tvInfo = (TextView) convertView.findViewById(R.id.tv_info);
		TextView tvCost = (TextView)convertView.findViewById(R.id.tv_cost);
		// The status text goes into the view with id tv_time.
		TextView tvStatus = (TextView)convertView.findViewById(R.id.tv_time);
		TixianRecord record = mListObject.get(position);
		
		tvInfo.setText(mContext.getString(R.string.gold_tixian_list_name, record.price));
		tvCost.setText(mContext.getString(R.string.gold_tixian_list_cost, record.y_money));
		
		// "0" shows the undealt text in pink and "1" the dealt text in black; any other value
		// leaves the text and colour the reused row already had.
		if ("0".equals(record.is_status)) {
			tvStatus.setText(R.string.gold_tixian_list_status_undeal);
			tvStatus.setTextColor(mContext.getResources().getColor(R.color.pink));
		}else if ("1".equals(record.is_status)) {
			tvStatus.setText(R.string.gold_tixian_list_status_deal);
			tvStatus.setTextColor(mContext.getResources().getColor(R.color.text_black_2));
		}
		
		return convertView;
	}
}
