/*
 * Provides one section-title row. The constructor injects its subviews into this object's fields
 * from the inflated layout. Chainable setters change the name, the secondary text, the text size,
 * the minimum height and the background. The notify icon shows or hides only after
 * setNotify(true). getView returns the same view for every position, and getItem returns the
 * current name text.
 */
package com.garbenor.bfm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TitleBarAdapter extends HideableAdapter {

	protected View mConvertView;

	@ViewInject(id = R.id.llContainer)
	protected LinearLayout mLinearLayoutContainer;
	@ViewInject(id = R.id.tvName)
	protected TextView mTextViewName;
	@ViewInject(id = R.id.tvMore)
	protected TextView mTextViewMore;
	@ViewInject(id = R.id.ivNotify)
	protected ImageView mImageViewNotify;

	protected boolean mIsNotify;

	/**
	 * This constructor leaves the view and all injected fields null, so they must be filled before
	 * any setter or getView is used.
	 */
	public TitleBarAdapter() {
	}

	public TitleBarAdapter(Context context) {
		mConvertView = SystemUtils.inflate(context, R.layout.userdetail_adapter_sectionbar);
		FinalActivity.initInjectedView(this, mConvertView);
	}

	public TitleBarAdapter setName(int resId) {
		mTextViewName.setText(resId);
		return this;
	}

	public TitleBarAdapter setNameText(String str) {
		mTextViewName.setText(str);
		return this;
	}

	public TitleBarAdapter setMoreText(String str) {
		mTextViewMore.setText(str);
		return this;
	}

	/**
	 * Hides both the more text and the arrow and clears the row's background.
	 * hideMoreViewExlucdeArrow hides only the text and keeps both.
	 */
	public TitleBarAdapter hideMoreView() {
		BUtils.hideView(mConvertView, R.id.tvMore);
		// 去掉箭头
		BUtils.hideView(mConvertView, R.id.viewArrow);
		mConvertView.setBackgroundResource(0);
		return this;
	}

	public TitleBarAdapter hideMoreViewExlucdeArrow() {
		BUtils.hideView(mConvertView, R.id.tvMore);
		return this;
	}

	public TitleBarAdapter setNameTextSize(int size) {
		// The size is read as sp, not pixels.
		mTextViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		return this;
	}

	public TitleBarAdapter setMinHeight(int minHeight) {
		mConvertView.setMinimumHeight(minHeight);
		return this;
	}

	public TitleBarAdapter setNotify(boolean notify) {
		mIsNotify = notify;
		return this;
	}

	public void hideNotify() {
		if (mIsNotify) {
			BUtils.hideView(mConvertView, R.id.ivNotify);
		}
	}

	public void showNotify() {
		if (mIsNotify) {
			BUtils.showView(mConvertView, R.id.ivNotify);
		}
	}

	@Override
	public Object getItem(int position) {
		return mTextViewName.getText();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}

	/**
	 * A clickable row gets the selector background; other rows get a fixed white fill.
	 */
	public TitleBarAdapter setClickable(boolean clickable) {
		if (clickable) {
			mLinearLayoutContainer.setBackgroundResource(R.drawable.selector_btn_bg);
		} else {
			mLinearLayoutContainer.setBackgroundColor(Color.WHITE);
		}
		return this;
	}

}
