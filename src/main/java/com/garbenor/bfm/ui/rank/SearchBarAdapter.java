/*
 * Single-row adapter that always returns one search bar view, inflated once. Tapping the search
 * area opens SearchActivity, and tapping the city label forwards the click to an optional
 * listener. setCity shows and fills the city label, and setHint sets the hint text. The setters
 * return this, so calls can be chained.
 */
package com.garbenor.bfm.ui.rank;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.utils.SystemUtils;

public class SearchBarAdapter extends HideableAdapter implements View.OnClickListener{
	
	private View mConvertView;
	private Activity mContext;
	private View.OnClickListener mOnClickListener;
	private View mViewSearch;
	private TextView mTextViewCity;
	private TextView mTextViewHint;
	
	/**
	 * The view is inflated once here; getView ignores convertView and returns this same view every
	 * time.
	 */
	public SearchBarAdapter(Activity context){
		mContext = context;
		
		mConvertView = SystemUtils.inflate(context, R.layout.search_bar_title);
		mViewSearch = mConvertView.findViewById(R.id.layoutSearch);
		mViewSearch.setOnClickListener(this);
		mTextViewHint = (TextView)mConvertView.findViewById(R.id.tvSearch);
		mTextViewCity = (TextView)mConvertView.findViewById(R.id.tvCity);
		mTextViewCity.setOnClickListener(this);
	}

	public SearchBarAdapter setOnClickListener(View.OnClickListener listener){
		mOnClickListener = listener;
		return this;
	}
	
	public SearchBarAdapter setCity(String city){
		// setCity is the only code here that makes the city label visible.
		if(mTextViewCity.getVisibility()!=View.VISIBLE){
			mTextViewCity.setVisibility(View.VISIBLE);
		}
		mTextViewCity.setText(city);
		return this;
	}
	
	public SearchBarAdapter setHint(String hint){
		mTextViewHint.setText(hint);
		return this;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.layoutSearch){
			SystemUtils.launchActivity(mContext, SearchActivity.class);
		}else if(v.getId() == R.id.tvCity){
			// City taps are dropped while no listener is set.
			if(mOnClickListener!=null){
				mOnClickListener.onClick(v);
			}
		}
	}

}
