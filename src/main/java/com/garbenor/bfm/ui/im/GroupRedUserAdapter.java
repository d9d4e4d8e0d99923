/*
 * Renders one row for each GroupRedpacketsUser in the adapter's list, reusing recycled rows
 * through a ViewHolder stored as the view tag. Each row shows avatar, name, claim time, amount
 * with a "云币" suffix, and a label that is visible only for the best claim.
 */
package com.garbenor.bfm.ui.im;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GroupRedUserAdapter extends SetBaseAdapter<GroupRedpacketsUser>{
	
	private Context mContext;

	public GroupRedUserAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A holder is built only when a new row is inflated; recycled rows get their holder back
		// from the tag.
		if (convertView == null) {
			convertView = SystemUtils.inflate(mContext,
					R.layout.adapter_group_red_user);
			holder = new ViewHolder();
			
			holder.mImageViewAvatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
			holder.mTextViewName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mTextViewDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.mTextViewPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.mTextViewBest = (TextView) convertView.findViewById(R.id.tv_best);
			
			
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		GroupRedpacketsUser user = mListObject.get(position);
		
		XApplication.setBitmap(holder.mImageViewAvatar, user.pic ,R.drawable.default_avatar);
		holder.mTextViewName.setText(user.name);
		// user.time is in seconds, so it is multiplied by 1000 to give the milliseconds that
		// formatTime and Date expect.
		holder.mTextViewDate.setText(formatTime(user.time * 1000L));
		holder.mTextViewPrice.setText(new StringBuilder(String.valueOf(user.price)).append("云币").toString());
		// The label is set both ways because a recycled row may still show it from an earlier
		// user.
		if (user.is_best) {
			holder.mTextViewBest.setVisibility(View.VISIBLE);
		}else {
			holder.mTextViewBest.setVisibility(View.GONE);
		}
		// The tag is set on every call so the getTag branch above always finds a holder on
		// recycled views.
		convertView.setTag(holder);
		return convertView;
	}
	
	private static class ViewHolder{
		public CircleImageView mImageViewAvatar;
		public TextView mTextViewName;
		public TextView mTextViewDate;
		public TextView mTextViewPrice;
		public TextView mTextViewBest;
	}
	
	/**
	 * Anything older than 24 hours before now gets a full date and time, e.g. a claim 25 hours ago
	 * shows "yyyy/MM/dd HH:mm:ss"; anything newer, including future times, shows only "HH:mm:ss".
	 * Both use the default locale and time zone.
	 */
	public static String formatTime(long milliseconds) {
		SimpleDateFormat sdf = null;
		// 24 * 3600 * 1000 is 86,400,000, which still fits in an int before it is subtracted from
		// the long.
		if (milliseconds < System.currentTimeMillis() - 24 * 3600 * 1000) {
			sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		} else {
			sdf = new SimpleDateFormat("HH:mm:ss");
		}
		return sdf.format(new Date(milliseconds));
	}



}
