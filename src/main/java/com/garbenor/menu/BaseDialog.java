/*
 * Base for dialogs with optional OK and Cancel views. The constructor calls onSetContentView
 * before it asks subclasses for the two buttons, so those lookups can find views in the new
 * layout. onCreate wires any non-null button to onClick. onClick runs the matching hook, then
 * passes -1 or -2 to the single DialogInterface listener.
 */
package com.garbenor.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbenor.bfm.R;

public abstract class BaseDialog extends Dialog implements
		View.OnClickListener{
	
	Intent			mIntent;
	
	protected View 	mBtnOk;
	protected View 	mBtnCancel;

	public BaseDialog(Context context) {
		this(context,null);
	}

	public BaseDialog(Context ctx, Intent intent) {
		super(ctx, R.style.AlertDialog);
		onSetContentView();
		
		mBtnOk = onCreateBtnOK();
		mBtnCancel = onCreateBtnCancel();
		mIntent = onSetIntent(intent);
	}
	
	/**
	 * 用于处理dialog的初始数据
	 * @param intent
	 * @return
	 */
	protected Intent onSetIntent(Intent intent) {
		// A null intent becomes an empty Intent, so callers of getIntent never receive null from
		// this default.
		return intent == null ? new Intent() : intent;
	}
	/**
	 * 获取在构造Dialog时传入的intent，通常用于获取一些初始数据
	 * @return
	 */
	protected Intent getIntent(){
		return mIntent == null ? new Intent() : mIntent;
	}

	protected abstract void onSetContentView();
	protected abstract View onCreateBtnOK();
	protected abstract View onCreateBtnCancel();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (mBtnOk != null) {
			mBtnOk.setOnClickListener(this);
		}
		if (mBtnCancel != null) {
			mBtnCancel.setOnClickListener(this);
		}
	}
	
	DialogInterface.OnClickListener listener;
	@Override
	public void onClick(View v) {
		// Stays 0 when the clicked view is neither button. OK sends -1 and Cancel sends -2, the
		// values of DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
		int id = 0;
		if (v.equals(mBtnOk)) {
			id = -1;
			onBtnOkClicked(v);
		}else if (v.equals(mBtnCancel)) {
			id = -2;
			onBtnCancleClicked(v);
		}
		if(listener != null){
			listener.onClick(BaseDialog.this, id);
		}
	}
	protected void onBtnOkClicked(View v){
	}
	
	protected void onBtnCancleClicked(View v){
	}
	
	public void setOnClickListener(DialogInterface.OnClickListener l){
		listener = l;
	}
}
