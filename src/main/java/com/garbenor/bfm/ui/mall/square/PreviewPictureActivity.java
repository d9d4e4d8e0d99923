/*
 * Shows one picture full-screen and lets the user ask for it to be deleted, returning its path to
 * the caller. launchForResult packs the path and a confirm flag into the Intent, and onCreate
 * reads the flag back. A tap on the right title button either returns the path at once or first
 * asks for confirmation, depending on that flag.
 */
package com.garbenor.bfm.ui.mall.square;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.common.LookPhotosActivity;

/**
 * 预览图片，可自定义弹出对话框提示删除
 */
public class PreviewPictureActivity extends LookPhotosActivity{
	
	private boolean mIsShowDialog;//是否弹出提示对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView)mViewTitleRight).setText(R.string.delete);
		// Defaults to false, so a launch without the extra returns the path without asking.
		mIsShowDialog = getIntent().getBooleanExtra("IsShowDialog", false);
	}
	
	/**
	 * The path goes under "pic" and the flag under "IsShowDialog", the key onCreate reads;
	 * requestCode comes back to the caller's onActivityResult.
	 */
	public static void launchForResult(Activity activity,String picPathString,boolean isShowDialog,int requestCode){
		Intent intent= new Intent(activity,PreviewPictureActivity.class);
		intent.putExtra("pic", picPathString);
		intent.putExtra("IsShowDialog", isShowDialog);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		if (mIsShowDialog) {
			showDialog();
		}else{
			Intent data = new Intent();
			// The caller reads the picture to delete from "PicPathString"; the value is mPicEnter,
			// which is kept by LookPhotosActivity.
			data.putExtra("PicPathString", mPicEnter);
			setResult(RESULT_OK, data);
			finish();	
		}
	}
	
	private void showDialog() {
		showYesNoDialog(R.string.is_delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button returns a result; any other button leaves the preview
				// open with no result set.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					Intent data = new Intent();
					data.putExtra("PicPathString", mPicEnter);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		}).show();
	}
}
