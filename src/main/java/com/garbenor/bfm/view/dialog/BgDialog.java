/*
 * Shows a bottom sheet with photo and album choices plus a cancel row. The caller gives one
 * listener for both choice rows; cancel is handled here and only dismisses.
 */
package com.garbenor.bfm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.garbenor.bfm.R;

public class BgDialog extends Dialog implements View.OnClickListener{
	
	protected TextView mTextViewPhoto;
	protected TextView mTextViewAlbum;
	
	public BgDialog(Context context){
		super(context, R.style.dialog);
		setContentView(R.layout.xdialog_bg);
		init();
	}
	
	private void init(){
		mTextViewPhoto = (TextView) findViewById(R.id.tv_photo);
		mTextViewAlbum = (TextView) findViewById(R.id.tv_album);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		setCanceledOnTouchOutside(true);
		
		Window win = getWindow();
	    win.setWindowAnimations(R.style.popup_animation_date); //添加动画
	    win.setGravity(Gravity.BOTTOM);
	}
	
	public BgDialog setOnClickListener(View.OnClickListener l){
		// These rows do not dismiss the dialog by themselves; the listener passed in must do that
		// if needed.
		mTextViewPhoto.setOnClickListener(l);
		mTextViewAlbum.setOnClickListener(l);
		return this;
	}
	
	@Override
	public void show() {
		super.show();
		// The width is applied after super.show so the sheet spans the full screen width.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if(v.getId() == R.id.tv_cancel){
			this.dismiss();
		}
	}
}
