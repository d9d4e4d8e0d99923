/*
 * Wraps a single inflated leave-message view whose EditText can be filled, made editable or read
 * back. getView returns that view for every position.
 */
package com.garbenor.bfm.ui.mall.giftbox;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.utils.SystemUtils;

public class GiftLeaveMessageSectionAdapter extends HideableAdapter{
	private Context mContext;
	private View mConvertView;
	private EditText mEt;
	
	public GiftLeaveMessageSectionAdapter(Context context) {
		mContext = context;
		
		mConvertView = SystemUtils.inflate(mContext, R.layout.adapter_gift_info_leave_msg_label);
		mEt = (EditText) mConvertView.findViewById(R.id.gift_info_leave_msg_et);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}
	public void setEditTextEditable(boolean editable){
		// Only touch-mode focusability changes; text already entered is kept.
		mEt.setFocusableInTouchMode(editable);
	}
	public void setTextForEditText(String string){
		if(!TextUtils.isEmpty(string)){
			mEt.setText(string);
		}else {
			// Empty input is replaced by a single space, which getEditText trims back to an empty
			// string.
			mEt.setText(" ");
		}
	}
	
	public String getEditText(){
		// Leading and trailing whitespace is removed, so "  hi " reads as "hi".
		return mEt.getText().toString().trim();
	}
	
	public View getEditTextView(){
		return mEt;
	}
}
