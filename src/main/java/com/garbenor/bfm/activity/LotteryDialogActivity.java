/*
 * Plain Activity that shows dialog 1, a LotteryDialog built from the "text" and "pic" extras with
 * a FlakeView as its coin container; the flakes are started while the dialog is created and paused
 * in onDestroy.
 */
package com.garbenor.bfm.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.bfm.view.FlakeView;
import com.garbenor.bfm.view.dialog.LotteryDialog;

/**
 * Activity whose only UI is the LotteryDialog telling the prize won, with coins falling in it.
 * Closing the dialog in any way finishes the activity.
 */
public class LotteryDialogActivity extends Activity {

	private String mText;
	private String mPicUrl;
	private FlakeView mFlakeView;

	public static void launch(Activity activity, String text, String picUrl) {
		Intent i = new Intent(activity, LotteryDialogActivity.class);
		i.putExtra("text", text);
		i.putExtra("pic", picUrl);
		activity.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mText = getIntent().getStringExtra("text");
		mPicUrl = getIntent().getStringExtra("pic");
		showDialog(1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != 1) {
			return super.onCreateDialog(id);
		}
		mFlakeView = new FlakeView(this);
		LotteryDialog d = new LotteryDialog(this)
				.setText(mText)
				.setImage(mPicUrl)
				.setFlakeViewContainer(mFlakeView);
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Any way the dialog closes also ends the activity, so no empty screen is left
				// behind.
				finish();
			}
		});
		// Eight flakes, started before the dialog is returned so they run as soon as it shows.
		mFlakeView.addFlakes(8);
		mFlakeView.resume();
		return d;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when the dialog was never created.
		if (mFlakeView != null) {
			mFlakeView.pause();
		}
	}
}
