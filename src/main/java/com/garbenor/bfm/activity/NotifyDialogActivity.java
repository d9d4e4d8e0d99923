/*
 * Hosts a single LevelUpDialog in an otherwise empty activity, so callers holding only a Context
 * can pop it up. The launch helpers put either text plus an image resource, or one string, into
 * extras. onCreate copies whichever extras are present into fields and calls showDialog(1), and
 * onCreateDialog picks the dialog's mode from those fields. Dismissing the dialog or pressing its
 * positive button finishes the activity.
 */
package com.garbenor.bfm.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.bfm.view.dialog.LevelUpDialog;

public class NotifyDialogActivity extends Activity implements DialogInterface.OnClickListener{
	
	private int mImageRes;
	private String mText;
	private String mString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getIntent().hasExtra("text")) {
			mText = getIntent().getStringExtra("text");
		}
		if (getIntent().hasExtra("img")) {
			mImageRes = getIntent().getIntExtra("img", 0);
		}
		if (getIntent().hasExtra("str")) {
			mString = getIntent().getStringExtra("str");
		}
		showDialog(1);
	}
	
	public static void launch(Context context,String text,int imgRes){
		Intent intent = new Intent(context, NotifyDialogActivity.class);
		intent.putExtra("text", text);
		intent.putExtra("img", imgRes);
		// NEW_TASK is set because the caller may be a non-Activity Context, and startActivity from
		// such a context needs that flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static void launch(Context context,String str){
		Intent intent = new Intent(context, NotifyDialogActivity.class);
		intent.putExtra("str", str);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		if (id == 1) {
			// A non-empty str wins: when str is set, text and image are ignored even if they are
			// present.
			if (!TextUtils.isEmpty(mString)) {
				d = new LevelUpDialog(this)
				.setString(mString).setOnClickListener(this);
			}else {
				d = new LevelUpDialog(this)
				.setText(mText)
				.setImage(mImageRes).setOnClickListener(this);
			}
			
			d.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
		}else {
			d = super.onCreateDialog(id);
		}
		return d;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			finish();
		}
	}
}
