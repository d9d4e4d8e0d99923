/*
 * Supplies the chat's video picker. It shows an action sheet offering to shoot a video or pick one
 * from the albums. A picked album video's path and duration go back to the base provider through
 * onVideoChoose. The constructors only pass request codes to the base class.
 */
package com.garbenor.bfm.im.message.video;

import android.app.Activity;
import android.content.Intent;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.competition.ChooseVideoPlugin;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.im.message.video.IMChooseVideoProvider;

public class BFMIMChooseVideoProvider extends IMChooseVideoProvider{

	public BFMIMChooseVideoProvider(int requestCode) {
		super(requestCode);
	}
	
	public BFMIMChooseVideoProvider(int requestCode,int requestCodeCamera){
		super(requestCode, requestCodeCamera);
	}

	@Override
	protected void onChoose(Activity activity) {
		// The sheet is shown only when the choose type is 0; for any other value this override
		// does nothing.
		if(mChooseType == 0){
			mActivity.setTheme(R.style.ActionSheetStyleIOS7);
			ActionSheet.createBuilder(mActivity, mActivity.getSupportFragmentManager())
	        .setCancelButtonTitle(R.string.cancel)
	        .setOtherButtonTitles(mActivity.getString(R.string.shoot_video),mActivity.getString(R.string.choose_from_albums))
	        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
				
				@Override
				public void onOtherButtonClick(ActionSheet actionSheet, int index) {
					// The index follows the order of the other-button titles: 0 is the shoot
					// button and 1 the album button; dismissing runs neither.
					switch(index){
					case 0:
						launchVideoCapture(mActivity);
						break;
					case 1:
						launchVideoChoose(mActivity);
						break;
					}
				}
				
				@Override
				public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
				}
			}).show();
		}
	}

	@Override
	protected void onVideoChooseResult(Intent data) {
		// The media store lookup is shared with ChooseVideoPlugin.
		ChooseVideoPlugin.ChosenVideo video = ChooseVideoPlugin.readChosenVideo(mActivity, data);
		if (video != null) {
			onVideoChoose(video.path, video.duration);
		}
	}
}
