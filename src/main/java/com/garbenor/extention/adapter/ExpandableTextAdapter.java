/*
 * A HideableAdapter that inflates one adapter_heart_text row and keeps its ExpandableTextView,
 * whose text is set through setText. getView ignores position and convertView and returns that
 * same view every time.
 */
package com.garbenor.extention.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.extention.view.ExpandableTextView;
import com.garbenor.utils.SystemUtils;

public class ExpandableTextAdapter extends HideableAdapter{
	
	protected View mConvertView;
	protected ExpandableTextView mTextView;

	public ExpandableTextAdapter(Context context){
		mConvertView = SystemUtils.inflate(context, R.layout.adapter_heart_text);
		mTextView = (ExpandableTextView)mConvertView.findViewById(R.id.expand_text_view);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}
	
	public void setText(String	text){
		mTextView.setText(text);
	}
}
