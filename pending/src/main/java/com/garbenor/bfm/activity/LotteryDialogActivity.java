package com.garbenor.bfm.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.bfm.view.FlakeView;
import com.garbenor.bfm.view.dialog.LotteryDialog;

/**
 * Activity whose only UI is the LotteryDialog of a prize won, with coins falling over it. Closing
 * the dialog finishes the activity.
 */
public class LotteryDialogActivity extends Activity implements DialogInterface.OnDismissListener{

	private FlakeView mFlakeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFlakeView = new FlakeView(this);
		LotteryDialog dialog = new LotteryDialog(this)
			.setText(getIntent().getStringExtra("text"))
			.setImage(getIntent().getStringExtra("pic"))
			.setFlakeViewContainer(mFlakeView);
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	/** text: the prize sentence (its first five characters are cut off for the prize name); picUrl may be empty. */
	public static void launch(Activity activity, String text, String picUrl) {
		Intent intent = new Intent(activity, LotteryDialogActivity.class);
		intent.putExtra("text", text);
		intent.putExtra("pic", picUrl);
		activity.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mFlakeView.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mFlakeView.pause();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}
}
