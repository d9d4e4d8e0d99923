/*
 * Binds each wish in the list to a row showing its picture, a type icon and label, the owner's
 * avatar, a date from wish.time, the percent done, its name and a done or ended badge. Rows reuse
 * the recycled view and look up their child views every time. Tapping the avatar opens the owner's
 * user detail screen when owner data is present.
 */
package com.garbenor.bfm.ui.wish.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.user.UserDetailActivity;
import com.garbenor.bfm.ui.wish.model.WishDetail;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;

/**
 * 愿望列表 adapter
 *
 */
public class WishListAdapter extends SetBaseAdapter<WishDetail>{
	
	private Context mContext;

	public WishListAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_wish_list, null);
		}
		
		ImageView iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
		TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);
		CircleImageView iv_avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
		TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
		TextView tv_schedule = (TextView) convertView.findViewById(R.id.tv_schedule);
		TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		ImageView iv_label = (ImageView) convertView.findViewById(R.id.iv_label);
		ImageView iv_label_end = (ImageView) convertView.findViewById(R.id.iv_label_end);
		
		final WishDetail wish = mListObject.get(position);
		
		XApplication.setBitmap(iv_pic, wish.pic, R.drawable.layer_loading);
		
		// Types "1" to "4" each get their own icon and label string; any other value falls to the
		// other type.
		if(wish.type.equals("1")){
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.xinyuan_jieri);
			tv_type.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			tv_type.setText(R.string.wish_type_festival);
		}else if(wish.type.equals("2")){
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.xinyuan_shengri);
			tv_type.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			tv_type.setText(R.string.wish_type_birthday);
		}else if(wish.type.equals("3")){
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.xinyuan_xueweilimao);
			tv_type.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			tv_type.setText(R.string.wish_type_graduate);
		}else if(wish.type.equals("4")){
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.xinyuan_markday);
			tv_type.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			tv_type.setText(R.string.wish_type_memorial);
		}else{
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.xinyuan_qita);
			tv_type.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			tv_type.setText(R.string.wish_type_other);
		}
		
		if(wish.userdata != null){
			XApplication.setBitmap(iv_avatar, wish.userdata.thumb_pic, R.drawable.default_avatar);
		}else{
			XApplication.setBitmap(iv_avatar, null, R.drawable.default_avatar);
		}
		
		Calendar cal = Calendar.getInstance();
		// wish.time is taken as seconds and scaled to milliseconds. Calendar months start at 0, so
		// 1 is added, and the date is written unpadded as year.month.day; for example, month index
		// 0 and day 5 give year.1.5.
		cal.setTimeInMillis(Long.valueOf(wish.time)*1000L);
		int month = (cal.get(Calendar.MONTH))+1;
		String date = cal.get(Calendar.YEAR)+"."+month+"."+cal.get(Calendar.DAY_OF_MONTH);
		tv_date.setText(date);
		
		// calculatePercent must return an integer string here, since Integer.valueOf parses it.
		int percent = Integer.valueOf(BUtils.calculatePercent(wish.finish_num, wish.total_num));
		
		tv_schedule.setText(percent+"%");
		
		tv_content.setText(wish.name);
		
		iv_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(wish.userdata != null){
					// The context is cast to Activity, so the adapter must be built with an
					// Activity for this tap to work.
					SystemUtils.launchIDActivity((Activity)mContext, UserDetailActivity.class, wish.userdata.getId());
				}
			}
		});
		
		// finish_num and total_num are compared as strings. A full wish shows iv_label alone, an
		// ended or finished one shows iv_label_end with iv_label kept INVISIBLE, and otherwise
		// both are GONE. Every branch sets both views, so recycled rows drop the previous wish's
		// badge.
		if(wish.finish_num.equals(wish.total_num)){
			iv_label.setVisibility(View.VISIBLE);
			iv_label_end.setVisibility(View.GONE);
		}else if(wish.is_finish ||wish.is_end){
			iv_label_end.setVisibility(View.VISIBLE);
			iv_label.setVisibility(View.INVISIBLE);
		}else{
			iv_label_end.setVisibility(View.GONE);
			iv_label.setVisibility(View.GONE);
		}

		return convertView;
	}

}
