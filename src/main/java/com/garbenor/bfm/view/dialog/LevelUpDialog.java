/*
 * Modal notice with an image, a message and one OK button, which closes the dialog and then
 * reports BUTTON_POSITIVE to an optional DialogInterface listener; touching outside does not
 * cancel it.
 */
package com.garbenor.bfm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.utils.SystemUtils;

public class LevelUpDialog extends Dialog {
	
	protected TextView mTextViewMessage;
	protected TextView mBtnOK;
	protected ImageView mImageView;
	protected Context mContext;
	protected DialogInterface.OnClickListener mOnClickListener;

	public LevelUpDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.xdialog_imgtext_single);
		mContext = context;
		init();
	}
	
	protected void init(){
		mTextViewMessage = (TextView) findViewById(R.id.tvMessage);
		mBtnOK = (TextView) findViewById(R.id.btnOK);
		mImageView = (ImageView) findViewById(R.id.ivImage);
		mBtnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the listener runs after the dialog is already closed.
				dismiss();
				if(mOnClickListener!=null){
					mOnClickListener.onClick(LevelUpDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
		setCanceledOnTouchOutside(false);
	}
	
	public LevelUpDialog setImage(int imageRes){
		mImageView.setImageResource(imageRes);
		return this;
	}
	
	public LevelUpDialog setText(String text){
		mTextViewMessage.setText(text);
		return this;
	}
	
	/**
	 * Same as setText but also pushes the message 15dp down; the cast requires the message view's
	 * parent to be a LinearLayout.
	 */
	public LevelUpDialog setString(String text){
		mTextViewMessage.setText(text);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTextViewMessage.getLayoutParams();
		lp.topMargin = SystemUtils.dipToPixel(mContext, 15);
		mTextViewMessage.setLayoutParams(lp);
		return this;
	}

	public LevelUpDialog setOnClickListener(DialogInterface.OnClickListener listener){
		mOnClickListener = listener;
		return this;
	}
}
