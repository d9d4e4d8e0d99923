/*
 * Draws the centered time line for time messages. formatTime shows just HH:mm for today, and a
 * yesterday string with HH:mm when setUseYesterdayTime(true) was called. Any other time is shown
 * as yyyy-MM-dd HH:mm.
 */
package com.garbenor.im.ui.messageviewprovider;

import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageViewProvider;

import java.util.Calendar;

/**
 * The time line a chat screen puts before a message when more than TIME_GAP passed since the one
 * before (messages of TYPE_TIME, made by the screen, not stored).
 */
public class TimeViewProvider extends IMMessageViewProvider{

	public static final int TYPE_TIME = -1;

	/**
	 * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
	 */
	public static final long TIME_GAP = 5 * 60 * 1000;

	/**
	 * False by default, so yesterday's times show the full date.
	 */
	private boolean mUseYesterdayTime;

	public static boolean isTimeMessage(XMessage m){
		return m.getType() == TYPE_TIME;
	}

	/** Whether the messages of yesterday read "Yesterday HH:mm". */
	public TimeViewProvider setUseYesterdayTime(boolean use){
		mUseYesterdayTime = use;
		return this;
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		return message.getType() == TYPE_TIME;
	}

	@Override
	public View getView(XMessage message, View convertView, ViewGroup parent) {
		TextView tv = convertView instanceof TextView ? (TextView)convertView : new TextView(parent.getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setText(formatTime(parent, message.getSendTime()));
		return tv;
	}

	protected String formatTime(View v,long time){
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// HH:mm uses the 24-hour clock, for example 21:05.
		String hm = DateFormat.format("HH:mm", c).toString();
		if(c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)){
			return hm;
		}
		// Calendar.add carries across the year, so on the first day of a year the last day of the
		// year before is matched as yesterday.
		now.add(Calendar.DAY_OF_YEAR, -1);
		if(mUseYesterdayTime && c.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& c.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)){
			return v.getContext().getString(R.string.imui_yesterday_time, hm);
		}
		return DateFormat.format("yyyy-MM-dd HH:mm", c).toString();
	}
}
