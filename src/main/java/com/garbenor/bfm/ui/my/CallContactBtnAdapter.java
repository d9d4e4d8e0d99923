/*
 * Renders a mixed list of CallContact items, choosing the layout per item: mType "contact" gets a
 * row with name, phone and an action button, and any other type gets a section bar showing the
 * name. A recycled view is reused only when its tag holds the holder for the kind needed;
 * otherwise a fresh layout is inflated. Every button shares one click listener and carries its
 * item as the tag, so the listener finds the contact from the clicked view.
 */
package com.garbenor.bfm.ui.my;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;

public class CallContactBtnAdapter extends SetBaseAdapter<CallContact> {
	
	protected Context mContext;
	protected View.OnClickListener mOnClickListener;
	protected LayoutInflater mLayoutInflater;
	
	public CallContactBtnAdapter(Context context){
		mContext = context;
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Call this before rows are bound, because buttons that were already bound keep the listener
	 * they were given at bind time.
	 */
	public CallContactBtnAdapter setOnClickListener(View.OnClickListener listener){
		mOnClickListener = listener;
		return this;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CallContact item = (CallContact) getItem(position);
		// Any mType other than "contact", not only "label", falls through to the bar layout.
		if(item.mType.equals("contact")){
			ViewHolderContact viewHolder;
			if (convertView == null){
				convertView = mLayoutInflater.inflate(R.layout.adapter_call_contact_btn, null);
				viewHolder = new ViewHolderContact();
				viewHolder.mTextViewBtn = (TextView)convertView.findViewById(R.id.tvBtn);
				viewHolder.mTextViewName = (TextView)convertView.findViewById(R.id.tvName);
				viewHolder.mTextViewPhone = (TextView)convertView.findViewById(R.id.tvPhone);
				convertView.setTag(viewHolder);
			} else if (convertView.getTag() instanceof ViewHolderContact) {
				viewHolder = (ViewHolderContact) convertView.getTag();
			} else {
				convertView = mLayoutInflater.inflate(R.layout.adapter_call_contact_btn, null);
				viewHolder = new ViewHolderContact();
				viewHolder.mTextViewBtn = (TextView)convertView.findViewById(R.id.tvBtn);
				viewHolder.mTextViewName = (TextView)convertView.findViewById(R.id.tvName);
				viewHolder.mTextViewPhone = (TextView)convertView.findViewById(R.id.tvPhone);
				convertView.setTag(viewHolder);
			}
			
			viewHolder.mTextViewName.setText(item.getName());
			viewHolder.mTextViewPhone.setText(item.phone);
			// This adapter has no highlight, so the dim colour is applied on every bind.
			viewHolder.mTextViewPhone.setTextColor(parent.getResources().getColor(R.color.white_dim));
			// Registered contacts get a pink-on-white button reading send-message for friends or
			// add-friend otherwise; unregistered ones get a white-on-pink invite button. Both
			// branches set the text, colour and background, so no state leaks between recycled
			// rows.
			if(item.isReg){
				viewHolder.mTextViewName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gen_contact_logo, 0);
				if(item.isFriend){
					viewHolder.mTextViewBtn.setText(R.string.userdetail_send_msg);
				}else{
					viewHolder.mTextViewBtn.setText(R.string.userdetail_add_friend);
				}
				viewHolder.mTextViewBtn.setTextColor(mContext.getResources().getColor(R.color.pink));
				viewHolder.mTextViewBtn.setBackgroundResource(R.drawable.shape_rect_radius_white_btn);
			}else{
				viewHolder.mTextViewName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				viewHolder.mTextViewBtn.setText(R.string.call_btn_invite);
				viewHolder.mTextViewBtn.setTextColor(Color.WHITE);
				viewHolder.mTextViewBtn.setBackgroundResource(R.drawable.shape_rect_radius_pink_btn);
			}
			viewHolder.mTextViewBtn.setOnClickListener(mOnClickListener);
			// The shared listener reads this tag to know which contact was clicked.
			viewHolder.mTextViewBtn.setTag(item);
		} else {
			ViewHolderLabel viewHolder;
			if (convertView == null){
				convertView = mLayoutInflater.inflate(R.layout.adapter_sort_bar, null);
				viewHolder = new ViewHolderLabel();
				viewHolder.mTextViewBar = (TextView)convertView.findViewById(R.id.tv_bar);
				convertView.setTag(viewHolder);
			} else if (convertView.getTag() instanceof ViewHolderLabel) {
				viewHolder = (ViewHolderLabel) convertView.getTag();
			} else {
				convertView = mLayoutInflater.inflate(R.layout.adapter_sort_bar, null);
				viewHolder = new ViewHolderLabel();
				viewHolder.mTextViewBar = (TextView)convertView.findViewById(R.id.tv_bar);
				convertView.setTag(viewHolder);
			}
			viewHolder.mTextViewBar.setText(item.getName());
		}
		return convertView;
	}
	
	private static class ViewHolderContact {
		TextView mTextViewBtn;
		TextView mTextViewName;
		TextView mTextViewPhone;
	}
	private static class ViewHolderLabel {
		TextView mTextViewBar;
	}

}
