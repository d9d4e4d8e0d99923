/*
 * Binds GiftInfo items into rows of the gift list, reusing the ViewHolder that buildConvertView
 * attaches as each row's tag. The gift type given at construction decides the counterpart line.
 * Type "1" names the receiver, and type "2" names the sender, or the local user. Any other type
 * leaves that line as the recycled row last showed it.
 */
package com.garbenor.bfm.ui.mall.giftbox;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.XApplication;

import net.tsz.afinal.annotation.view.ViewInject;

public class MyGiftListAdapter extends SetBaseAdapter<GiftInfo>{
	
	private Context mContext;
	
	/**
	 * The same type string the activity reads from its intent; only "1" and "2" change what a row
	 * shows.
	 */
	private String mGiftType;
	
	public MyGiftListAdapter(Context mContext, String mGiftType) {
		super();
		this.mContext = mContext;
		this.mGiftType = mGiftType;
	}



	/**
	 * Fields are filled by buildConvertView through the ViewInject ids, and the holder is then
	 * read back from the row's tag.
	 */
	private static class ViewHolder{
		@ViewInject(id = R.id.gift_list_iv_pic)
		ImageView mGiftPic;  //我的礼物图片
		@ViewInject(id = R.id.gift_list_tv_name)
		TextView mGiftName; //礼物名称
		@ViewInject(id = R.id.gift_list_tv_others_name)
		TextView mGiftOtherName; //给谁或来自谁
		@ViewInject(id = R.id.gift_list_tv_time)
		TextView mGiftTime;
		@ViewInject(id = R.id.gift_list_tv_express_status)
		TextView mGiftExStatus;
		@ViewInject(id = R.id.gift_list_tv_status)
		TextView mGiftStatus;//我的礼物状态
	}
		
	@Override  
	public View getView(int position, View convertView, ViewGroup parent) {
				
		GiftInfo gi = (GiftInfo) getItem(position);
		
		if(convertView == null){
			// Only new rows are inflated; recycled rows already carry their holder in the tag,
			// which the next line relies on.
			convertView = buildConvertView(ViewHolder.class, convertView, mContext, R.layout.adapter_my_gift_list);
		};
		ViewHolder viewHolder = (ViewHolder)convertView.getTag();
		
		// Without goods, the picture is reset to the placeholder and the name is cleared.
		if(gi.goods != null){
			// The loading drawable shows until the goods picture is in place.
			XApplication.setBitmap(viewHolder.mGiftPic, gi.goods.pic, R.drawable.layer_loading);
			viewHolder.mGiftName.setText(gi.goods.name);
		}else{
			XApplication.setBitmap(viewHolder.mGiftPic, null, R.drawable.layer_loading);
			viewHolder.mGiftName.setText("");
		}
		// Express status and, further down, status are shown as the server sent them, with no
		// mapping.
		viewHolder.mGiftExStatus.setText(gi.express_status);
		if(!TextUtils.isEmpty(mGiftType)){
			if(mGiftType.equals("1")){
				// Type "1" shows the receiver's username inside the to-prefix string.
				viewHolder.mGiftOtherName.setText(mContext.getString(R.string.mall_gift_box_gift_to_prefix, gi.username));
			}else if(mGiftType.equals("2")){
				// An empty user_id clears the line. A gift from the local user shows "自己"
				// instead of a name.
				if(!TextUtils.isEmpty(gi.user_id)){
					if(gi.user_id.equals(BUtils.getLocalUser().getId())){
						viewHolder.mGiftOtherName.setText(mContext.getString(R.string.mall_gift_box_gift_from_prefix, "自己"));
					}else{
						viewHolder.mGiftOtherName.setText(mContext.getString(R.string.mall_gift_box_gift_from_prefix, gi.username));
					}
				}else{
					viewHolder.mGiftOtherName.setText("");
				}
			}
		}
		// The gift time goes through the same formatting helper used for birthdays.
		viewHolder.mGiftTime.setText(BUtils.getFormatBirthday(gi.time));
		viewHolder.mGiftStatus.setText(gi.status);
		return convertView;
	}


	
}
