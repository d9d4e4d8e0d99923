/*
 * Holds one text row, inflated in the constructor and returned for every position. setViewContent
 * changes its text and returns this for chaining.
 */
package com.garbenor.bfm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.view.MarqueenTextView;

public class MarqueenAdapter extends HideableAdapter{
	
	private View mConvertView;
	
	private TextView mTvMarqueenContent;
	
	
	
	public MarqueenAdapter(Activity context) {
		mConvertView = LayoutInflater.from(context).inflate(R.layout.adapter_marqueen, null);
		// The view is cast to MarqueenTextView but stored as a TextView, so only TextView methods
		// are used on it.
		mTvMarqueenContent = (MarqueenTextView) mConvertView.findViewById(R.id.tv_marqueen);
	}
	
	public MarqueenAdapter setViewContent(String content){
		mTvMarqueenContent.setText(content);
		return this;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}
}
