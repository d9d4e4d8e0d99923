/*
 * Binds CallContact items to adapter_call_contact rows showing name, phone and an optional
 * formatted time, and gives the letter-sort wrapper each item's name, with no row ever reported as
 * top. The setShowTime flag is read on every bind, so changing it only affects rows bound
 * afterward.
 */
package com.garbenor.bfm.ui.my;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.LetterSortAdpaterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;

import net.tsz.afinal.annotation.view.ViewInject;

public class CallContactAdapter extends SetBaseAdapter<CallContact> implements LetterSortAdpaterWrapper.LetterSortInterface{
	
	private boolean mIsShowTime = true;
	
	public CallContactAdapter setShowTime(boolean bShow){
		mIsShowTime = bShow;
		return this;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = buildConvertView(ViewHolder.class, convertView, parent.getContext(),R.layout.adapter_call_contact);
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		CallContact item = (CallContact) getItem(position);
		viewHolder.mTextViewName.setText(item.getName());
		viewHolder.mTextViewPhone.setText(item.phone);
		//相同数字用粉红色显示
		if(!TextUtils.isEmpty(item.colorStr) && item.phone.contains(item.colorStr)) {
			int startIndex = item.phone.indexOf(item.colorStr);
			BUtils.setColorTextView(viewHolder.mTextViewPhone, item.colorStr, R.color.pink, startIndex);
		} else {
			// Sets the default colour on every non-highlight bind, since a recycled row view keeps
			// whatever colour it last had.
			viewHolder.mTextViewPhone.setTextColor(parent.getResources().getColor(R.color.white_dim));
		}
		if (item.isReg) {
			viewHolder.mTextViewName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gen_contact_logo, 0);
		} else {
			viewHolder.mTextViewName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		if (mIsShowTime && !TextUtils.isEmpty(item.time)) {
			viewHolder.mTextViewTime.setVisibility(View.VISIBLE);
			viewHolder.mTextViewTime.setText(BUtils.getFormatTime(item.time,false));
		} else {
			// Set to GONE rather than left alone, so a reused row never shows another item's time.
			viewHolder.mTextViewTime.setVisibility(View.GONE);
		}
		return view;
	}

	private static class ViewHolder{
		@ViewInject(id=R.id.tvName)
		TextView mTextViewName;
		@ViewInject(id=R.id.tvPhone)
		TextView mTextViewPhone;
		@ViewInject(id=R.id.tvTime)
		TextView mTextViewTime;
	}

	@Override
	public boolean isTop(int position) {
		return false;
	}

	@Override
	public String getItemName(int position) {
		return mListObject.get(position).getName();
	}
}
