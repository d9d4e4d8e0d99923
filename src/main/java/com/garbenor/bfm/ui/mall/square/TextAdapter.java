/*
 * Supplies one TextView as a list row, built once in a constructor from a string resource or plain
 * text. Chained setters adjust padding, colour and size on that same view, and getView always
 * returns it.
 */
package com.garbenor.bfm.ui.mall.square;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.utils.SystemUtils;

public class TextAdapter extends HideableAdapter{
	
	private Context mContext;
	private TextView mTv;
	
	public TextAdapter(Context context,int textStringId){
		mContext = context;
		mTv = new TextView(mContext);
		mTv.setText(mContext.getString(textStringId));
	}
	
	public TextAdapter(Context context,String text){
		mContext = context;
		mTv = new TextView(mContext);
		mTv.setText(text);
	}
	
	/**
	 * Arguments are in dip and turned into pixels for this context, e.g. 8 dip becomes 16 px on a
	 * screen with density 2.
	 */
	public TextAdapter setTextPadding(int leftDip,int topDip,int rightDip,int bottomDip){
		mTv.setPadding(SystemUtils.dipToPixel(mContext, leftDip), 
				SystemUtils.dipToPixel(mContext, topDip), 
				SystemUtils.dipToPixel(mContext, rightDip), 
				SystemUtils.dipToPixel(mContext, bottomDip));
		return this;
	}
	
	public TextAdapter setTextColor(int color){
		mTv.setTextColor(color);
		return this;
	}
	
	public TextAdapter setTextColor(String colorString){
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
		// an empty one.
		mTv.setTextColor(Color.parseColor(colorString));
		return this;
	}
	
	public TextAdapter setTextStateColor(int colorDrawableId){
		// Loads a colour state list resource, so the text colour follows the view's state instead
		// of staying fixed.
		ColorStateList csl = mContext.getResources().getColorStateList(colorDrawableId);
		mTv.setTextColor(csl);
		return this;
	}
	
	public TextAdapter setTextSize(float size){
		// TextView.setTextSize(float) reads the size in scaled sp units, not pixels.
		mTv.setTextSize(size);
		return this;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mTv;
	}

}
