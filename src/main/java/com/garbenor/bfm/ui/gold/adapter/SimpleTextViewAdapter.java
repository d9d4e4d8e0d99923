/*
 * A list adapter that shows one fixed text row. The constructor inflates a single view and injects
 * its TextView, the chainable setText and setMargin change that view, and getView returns it for
 * every position.
 */
package com.garbenor.bfm.ui.gold.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SimpleTextViewAdapter extends HideableAdapter{

	@ViewInject(id=R.id.tv_info)
	TextView mTextView;
	
	protected View mConvertView;
	protected Context mContext;
	
	public SimpleTextViewAdapter(Context context){
		mContext = context;
		mConvertView = SystemUtils.inflate(context, R.layout.adapter_simple_text);
		FinalActivity.initInjectedView(this, mConvertView);
	}
	
	public SimpleTextViewAdapter setText(String txt){
		mTextView.setText(txt);
		return this;
	}
	
	/**
	 * Each argument is in dp and is turned into pixels. The cast works only if the TextView's
	 * parent in adapter_simple_text is a LinearLayout.
	 */
	public SimpleTextViewAdapter setMargin(int left,int top,int right,int buttom){
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTextView.getLayoutParams();
		lp.leftMargin = SystemUtils.dipToPixel(mContext, left);
		lp.topMargin = SystemUtils.dipToPixel(mContext, top);
		lp.rightMargin = SystemUtils.dipToPixel(mContext, right);
		lp.bottomMargin = SystemUtils.dipToPixel(mContext, buttom);
		mTextView.setLayoutParams(lp);
		return this;
	}
	
	/**
	 * The same inflated view is returned whatever the position and convertView are, so the adapter
	 * is built for a single row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}

}
