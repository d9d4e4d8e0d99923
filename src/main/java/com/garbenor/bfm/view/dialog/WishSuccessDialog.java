/*
 * Shows a dialog, themed with R.style.dialog by default, built from dialog_wish_success with two
 * text views. One click listener serves both views, so the caller tells the clicks apart by the
 * clicked view.
 */
package com.garbenor.bfm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garbenor.bfm.R;

public class WishSuccessDialog extends Dialog{

	public WishSuccessDialog(Context context) {
		this(context, R.style.dialog);
	}
	
	public WishSuccessDialog(Context context, int theme) {
		super(context,theme);
		this.initView();
	}
	
	TextView mTextViewShare;
	TextView mTextViewMyWish;
	
	/**
	 * Runs from the constructor, so both fields are set before setOnClickListener can use them.
	 */
	private void initView(){
		this.setContentView(R.layout.dialog_wish_success);
		
		mTextViewShare = (TextView)findViewById(R.id.tv_share);
		mTextViewMyWish = (TextView)findViewById(R.id.tv_my_wish);
	}
	
	public void setOnClickListener(View.OnClickListener l) {
		mTextViewShare.setOnClickListener(l);
		mTextViewMyWish.setOnClickListener(l);
	}
}
