/*
 * Shows the gift's status label, recipient name and formatted time as one list row. setData stores
 * the GiftInfo and writes it into the row's TextViews once they exist. getView looks those views
 * up again and reapplies the stored data, so the row shows the data whether it arrives before or
 * after the row is built.
 */
package com.garbenor.bfm.ui.mall.giftbox;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.utils.SystemUtils;

public class GiftStatusInfoSectionAdapter extends HideableAdapter{

	private TextView gift_status;
	private TextView gift_to;
	private TextView gift_time;
	private Context mContext;
	private GiftInfo mGiftInfo;
	
	public GiftStatusInfoSectionAdapter(Context context) {
		this.mContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = SystemUtils.inflate(mContext, R.layout.adapter_gift_info_status);
		}
		// The row's views are looked up on every getView. setData writes to whichever were found
		// last; data that came before the first getView is shown here.
		gift_status = (TextView) convertView.findViewById(R.id.gift_info_tv_status);
		gift_to = (TextView) convertView.findViewById(R.id.gift_info_tv_send_to);
		gift_time = (TextView) convertView.findViewById(R.id.gift_info_tv_send_time);
		if (mGiftInfo != null) {
			setData(mGiftInfo);
		}
		
		return convertView;
	}
	
	public void setData(GiftInfo gi){
		mGiftInfo = gi;
		// Before the first getView, the data is only stored.
		if (gift_status == null) {
			return;
		}
		// A status other than "0", "1" or "2" leaves the label's previous text.
		if (gi.status.equals("0")) {
			gift_status.setText(R.string.mall_gift_box_gift_info_status0);
		}else if (gi.status.equals("1")) {
			gift_status.setText(R.string.mall_gift_box_gift_info_status1);
		}else if (gi.status.equals("2")) {
			gift_status.setText(R.string.mall_gift_box_gift_info_status2);
		}
		gift_to.setText(gi.username);
		gift_time.setText(BUtils.getFormatBirthday(gi.time));
	}
}
