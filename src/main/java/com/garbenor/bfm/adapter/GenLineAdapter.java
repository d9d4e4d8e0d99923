/*
 * Supplies a divider row: a frame holding an image with the line drawable, pushed down from the
 * frame's top by a settable margin.
 */
package com.garbenor.bfm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;

public class GenLineAdapter extends HideableAdapter {

	private int mMarginTop;
	
	/**
	 * The margin is in pixels, because it is written straight into topMargin. It returns this for
	 * chaining.
	 */
	public GenLineAdapter setMarginTop(int margin){
		mMarginTop = margin;
		return this;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The margin is read only when a new frame is built, so a recycled row keeps the margin it
		// was made with.
		if(convertView == null){
			FrameLayout fl = new FrameLayout(parent.getContext());
			ImageView iv = new ImageView(parent.getContext());
			iv.setBackgroundResource(R.drawable.gen_line);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.topMargin = mMarginTop;
			fl.addView(iv, lp);
			convertView = fl;
		}
		return convertView;
	}

	
}
