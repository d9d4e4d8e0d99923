/*
 * Shows each Notice from the adapter's list in one row, reusing a recycled row when given. Title,
 * picture and abstract come straight from the notice. The time goes through formatTime, which
 * turns a numeric string into date text and leaves anything else as it came.
 */
package com.garbenor.bfm.ui.im;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 小秘书通知列表: title, time, picture and abstract of each notice.
 */
public class NoticeAdapter extends SetBaseAdapter<Notice>{

	private Context mContext;

	public NoticeAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = SystemUtils.inflate(mContext, R.layout.appgmi_adapter_notice);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
		ImageView ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
		TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);

		Notice notice = mListObject.get(position);
		tvTitle.setText(notice.title);
		tvTime.setText(formatTime(notice.time));
		XApplication.setBitmap(ivPic, notice.thumb_pic, R.drawable.layer_loading);
		tvContent.setText(notice.abstract_content);
		return convertView;
	}

	/** time is in seconds; shown as yyyy-MM-dd HH:mm */
	private static String formatTime(String time) {
		// A null, empty or non-numeric time is returned unchanged, so text that is not a number of
		// seconds is displayed as received.
		if (TextUtils.isEmpty(time) || !SystemUtils.isNum(time)) {
			return time;
		}
		// Seconds times 1000 gives the milliseconds Date takes; for example, "60" becomes 60000
		// ms. The text follows the device's default time zone and locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
				.format(new Date(Long.parseLong(time) * 1000));
	}
}
