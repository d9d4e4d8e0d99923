/*
 * Binds income and expense entries to reusable record rows, showing each entry's name, its price
 * followed by the currency label, and its time formatted by BUtils.
 */
package com.garbenor.bfm.ui.gold;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.model.InOut;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.utils.SystemUtils;

public class InOutRecordAdapter extends SetBaseAdapter<InOut>{
	
	protected Context mContext;
	
	public InOutRecordAdapter(Context context){
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(mContext, R.layout.adapter_record);
		}
		TextView tv_info = ((TextView)convertView.findViewById(R.id.tv_info));
		TextView tv_cost = ((TextView)convertView.findViewById(R.id.tv_cost));
		TextView tv_status = ((TextView)convertView.findViewById(R.id.tv_time));
		InOut record = mListObject.get(position);
		
		tv_info.setText(record.name);
		// The amount is shown as the raw price with the gold_yb string appended, with no
		// separator.
		tv_cost.setText(String.valueOf(record.price) + mContext.getString(R.string.gold_yb));
		// The time goes into the tv_time view, the same id the exchange rows use for status.
		tv_status.setText(BUtils.getFormatTimeWith12(record.time));
		return convertView;
	}

}
