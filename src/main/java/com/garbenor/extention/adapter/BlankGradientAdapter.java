/*
 * Draws a blank spacer row over a two-colour vertical gradient taken from the xui_blank_gradient
 * colour resources, with the dark end at the top unless reversed.
 */
package com.garbenor.extention.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.bfm.R;

/**
 * A spacer row painted with a vertical shadow gradient, dark at the top (reversed: at the
 * bottom).
 */
public class BlankGradientAdapter extends BlankAdapter {

	private boolean mReverse;

	public BlankGradientAdapter(int height) {
		super(height);
	}

	public BlankGradientAdapter setReverse(boolean reverse) {
		mReverse = reverse;
		// Refreshes the rows so that spacers already shown repaint with the new direction.
		notifyDataSetChanged();
		return this;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		int dark = parent.getResources().getColor(R.color.xui_blank_gradient_dark);
		int light = parent.getResources().getColor(R.color.xui_blank_gradient_light);
		// A fresh drawable on each call, so recycled views never share one.
		v.setBackgroundDrawable(new GradientDrawable(mReverse ? GradientDrawable.Orientation.BOTTOM_TOP
				: GradientDrawable.Orientation.TOP_BOTTOM, new int[] { dark, light }));
		return v;
	}
}
