/*
 * Builds one button row in the constructor and returns that same view for every position. No
 * recycled or new view is ever made from it, so the button keeps its text and listener for the
 * adapter's whole life.
 */
package com.garbenor.bfm.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.utils.SystemUtils;

public class ButtonAdapter extends HideableAdapter{

	private View mConvertView;
	
	private TextView mTextView;
	
	/**
	 * res goes to setText, so it must be a string resource id, not a literal value.
	 */
	public ButtonAdapter(Context context , int res , OnClickListener listener){
		mConvertView = SystemUtils.inflate(context, R.layout.adapter_button);
		mTextView = (TextView) mConvertView.findViewById(R.id.viewBtn);
		mTextView.setText(res);
		mTextView.setOnClickListener(listener);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}

}
