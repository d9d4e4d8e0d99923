/*
 * Supplies white, vertically centred text rows with a left icon for popups built by
 * MenuPopupWindowBuilder. In fill-blank mode, notifyDataSetChanged measures the widest label once,
 * and getView hands that width to every row's FillBlankTextView. The setters chain and should run
 * before notifying, because the measuring reads the text size and the builder's height sum reads
 * mMinHeight.
 */
package com.garbenor.extention.menu;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.extention.view.FillBlankTextView;
import com.garbenor.utils.SystemUtils;

public class MenuItemAdapter extends SetBaseAdapter<MenuItem>{
	
	/**
	 * Scaled pixels, applied with COMPLEX_UNIT_SP.
	 */
	protected int mTextSize = 15;
	/**
	 * Pixels converted from 48 dp and 10 dp when the adapter is created; setMinHeight and
	 * setPaddingLeft also take pixels.
	 */
	protected int mMinHeight = SystemUtils.dipToPixel(XApplication.getApplication(), 48);
	protected int mPaddingLeft = SystemUtils.dipToPixel(XApplication.getApplication(), 10);
	/**
	 * Stays 0 until a notify runs with fill-blank mode on; turning the mode off later keeps the
	 * last measured width.
	 */
	private float mTextBiggestWidth;
	private boolean mUseFillBlankTextView;
	
	public MenuItemAdapter setPaddingLeft(int pad){
		mPaddingLeft = pad;
		return this;
	}

	public MenuItemAdapter setTextSize(int size){
		mTextSize = size;
		return this;
	}	
	
	public MenuItemAdapter setMinHeight(int height){
		mMinHeight = height;
		return this;
	}
	
	public MenuItemAdapter setUseFillBlankTextView(boolean bUse){
		mUseFillBlankTextView = bUse;
		return this;
	}
	
	@Override
	public void notifyDataSetChanged() {
		if(mUseFillBlankTextView){
			// A throwaway TextView set to the row text size provides the paint that measures each
			// label's pixel width.
			TextView tv = new TextView(XApplication.getApplication());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setMinHeight(mMinHeight);
			float maxWidth = 0;
			for(MenuItem mi : mListObject){
				float width = tv.getPaint().measureText(XApplication.getApplication().getString(mi.mTextId));
				if(width > maxWidth){
					maxWidth = width;
				}
			}
			mTextBiggestWidth = maxWidth;
		}
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are created as FillBlankTextView in both modes, which the cast below relies on.
		if (convertView == null) {
			TextView tv = new FillBlankTextView(parent.getContext());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
			tv.setTextColor(Color.WHITE);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setMinHeight(mMinHeight);
			SystemUtils.setPaddingLeft(tv, mPaddingLeft);
			tv.setCompoundDrawablePadding(SystemUtils.dipToPixel(parent.getContext(), 4));
			convertView = tv;
		}
		MenuItem item = (MenuItem) getItem(position);
		FillBlankTextView tv = (FillBlankTextView) convertView;
		tv.setTextMinWidth(mTextBiggestWidth);
		tv.setText(item.mTextId);
		tv.setCompoundDrawablesWithIntrinsicBounds(item.mIcon, 0, 0, 0);
		return convertView;
	}

}
