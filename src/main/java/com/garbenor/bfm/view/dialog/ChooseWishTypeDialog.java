/*
 * Shows a full-screen dialog of five wish-type options and a close icon, exposed as public fields.
 * One listener, given through setOnClickLisetner, receives clicks from all of them and from the
 * root layout, and must tell them apart by view. The dialog handles no clicks itself and never
 * dismisses on its own.
 */
package com.garbenor.bfm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garbenor.bfm.R;

public class ChooseWishTypeDialog extends Dialog{
	
	public LinearLayout mLinearLayoutFestival;
	
	public LinearLayout mLinearLayoutBirthday;
	
	public LinearLayout mLinearLayoutGraduate;
	
	public LinearLayout mLinearLayoutMemorial;
	
	public LinearLayout mLinearLayoutOther;

	public ImageView mImageViewClose;
	
	public RelativeLayout mRelativeLayoutRoot;
	
	public ChooseWishTypeDialog(Context context) {
		// Uses the dedicated WishTypeDialog theme unless the caller supplies one.
		this(context,R.style.WishTypeDialog);
	}
	
	public ChooseWishTypeDialog(Context context, int theme){
		super(context,theme);
		setContentView(R.layout.dialog_wish_type);
		// The window is sized to fill the screen both ways, so the root layout covers it and a tap
		// on the root goes to the same listener.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		mLinearLayoutFestival = (LinearLayout)findViewById(R.id.ll_festival);
		mLinearLayoutBirthday = (LinearLayout)findViewById(R.id.ll_birthday);
		mLinearLayoutGraduate = (LinearLayout)findViewById(R.id.ll_graduate);
		mLinearLayoutMemorial = (LinearLayout)findViewById(R.id.ll_memorial);
		mLinearLayoutOther = (LinearLayout)findViewById(R.id.ll_other);
		mImageViewClose = (ImageView)findViewById(R.id.iv_close);
		mRelativeLayoutRoot = (RelativeLayout)findViewById(R.id.rl_dialog_root);
	}
	
	/**
	 * Replaces all seven listeners at once; call it after construction, before the user can tap.
	 */
	public void setOnClickLisetner(View.OnClickListener lisetner){
		mLinearLayoutFestival.setOnClickListener(lisetner);
		mLinearLayoutBirthday.setOnClickListener(lisetner);
		mLinearLayoutGraduate.setOnClickListener(lisetner);
		mLinearLayoutMemorial.setOnClickListener(lisetner);
		mLinearLayoutOther.setOnClickListener(lisetner);
		mImageViewClose.setOnClickListener(lisetner);
		mRelativeLayoutRoot.setOnClickListener(lisetner);
	}
}
