/*
 * Photo viewer that adds a delete button and hands the edited path list back to the caller. The
 * list comes from the "pics" extra and is returned under "piaturePathList" with RESULT_OK, both
 * after a confirmed delete and on back press.
 */
package com.garbenor.bfm.ui.friendcircle.seek.topic;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.common.LookPhotosActivity;

import java.util.ArrayList;

public class LookAndDeletePhotosActivity extends LookPhotosActivity {
	private ArrayList<String> picList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the list is in place before the superclass sets up the
		// viewer.
		picList = (ArrayList<String>) getIntent().getSerializableExtra("pics");
		super.onCreate(savedInstanceState);
		((TextView) mViewTitleRight).setText(R.string.delete);
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		// Only a non-empty path at the current page opens the confirmation dialog.
		String url = mPics.get(mViewPager.getCurrentItem());
		if (!TextUtils.isEmpty(url)) {
			showDialog();
		}
	}

	private void showDialog() {
		showYesNoDialog(R.string.is_delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// Removes only the entry at the current page index, then returns the shortened
					// list and closes.
					int index = mViewPager.getCurrentItem();
					picList.remove(index);
					Intent dataIntent = new Intent();
					dataIntent.putStringArrayListExtra("piaturePathList", picList);
					setResult(RESULT_OK, dataIntent);
					finish();
				}
			}
		}).show();
	}

	@Override
	public void onBackPressed() {
		Intent dataIntent = new Intent();
		dataIntent.putStringArrayListExtra("piaturePathList", picList); 
		setResult(RESULT_OK, dataIntent);
		super.onBackPressed();
	}
}
