/*
 * Binds exchange records to rows of a list. Each row shows the record's name and price through
 * format strings, and a status label whose text and color come from the record's is_status code.
 * Rows are inflated once and then reused by the list.
 */
package com.garbenor.bfm.ui.gold;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.model.ExchangeRecord;
import com.garbenor.utils.SystemUtils;

public class ExchangeRecordAdapter extends SetBaseAdapter<ExchangeRecord> {
	
	protected Context mContext;
	
	public ExchangeRecordAdapter(Context context){
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means no recycled row is available, so a fresh one is inflated;
		// otherwise the old row is refilled.
		if(convertView == null){
			convertView = SystemUtils.inflate(mContext, R.layout.adapter_record);
		}
		TextView tv_info = ((TextView)convertView.findViewById(R.id.tv_info));
		TextView tv_cost = ((TextView)convertView.findViewById(R.id.tv_cost));
		TextView tv_status = ((TextView)convertView.findViewById(R.id.tv_time));
		ExchangeRecord record = mListObject.get(position);
		
		tv_info.setText(mContext.getString(R.string.gold_exchange_list_name, record.name));
		tv_cost.setText(mContext.getString(R.string.gold_tixian_list_cost, record.price));
		// Only the codes "0", "1" and "2" set the label; any other value leaves its text and color
		// as the reused row had them.
		if("0".equals(record.is_status)){
			tv_status.setText(mContext.getString(R.string.gold_exchange_list_status_undeal));
			tv_status.setTextColor(mContext.getResources().getColor(R.color.pink));
		}else if("1".equals(record.is_status)){
			tv_status.setText(mContext.getString(R.string.gold_exchange_list_status_deal));
			tv_status.setTextColor(mContext.getResources().getColor(R.color.text_black_2));
		}else if("2".equals(record.is_status)){
			tv_status.setText(mContext.getString(R.string.gold_exchange_list_status_unfill));
		    tv_status.setTextColor(mContext.getResources().getColor(R.color.tab_item_color_selected));
		}
		return convertView;
	}

}
