/*
 * Video version of the competition join screen. The user picks a video through ChooseVideoPlugin,
 * which must be at most 90 s long and at most 50 MiB. On submit, a confirmed upload first posts
 * the video, then the captured thumbnail, and then the application. A draft whose video is already
 * a network URL skips both uploads and applies directly. The draft hooks restore and save the
 * video path and duration.
 */
package com.garbenor.bfm.ui.competition;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.BFMFilePaths;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.my.Draft;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;

import java.io.File;

public class JoinActivity extends JoinBaseActivity implements ChooseVideoPlugin.OnVideoChoosedListener{
	
	private JoinTopAdapter mJoinTopAdapter;
	private ChooseVideoPlugin mChooseVideoPlugin;

	/**
	 * Set once a video is chosen or restored from a draft; checkInfoSub refuses to submit without
	 * it.
	 */
	private boolean mHasVideo;
	private String mVideoPath;
	private long mDuration;
	private String mVideoUrl;
	private String mVideoThumbUrl;
	/**
	 * True while the video file itself is uploading, so the next HTTP_PostFile result is read as
	 * the video URL rather than the thumbnail URL.
	 */
	private boolean mIsVideo;
	/**
	 * True only for a draft whose video is a remote URL; picking a new video clears it so that the
	 * new file is uploaded.
	 */
	private boolean hasOldVideo = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerPlugin(mChooseVideoPlugin = new ChooseVideoPlugin().setOnVideoChoosedListener(this));
		
		mJoinAdapter.setTip(R.string.activity_join_tip_video);
	}

	@Override
	protected void onAddSection(SectionAdapter sa) {
		sa.addSection(mJoinTopAdapter = new JoinTopAdapter(this));
		mJoinTopAdapter.mImageViewBg.setOnClickListener(this);
		mJoinTopAdapter.mImageViewVideo.setOnClickListener(this);
	}

	@Override
	public void onVideoChoosed(String videoPath, long duration) {
		// 1000 * 90 = 90,000 ms, which is 90 seconds; a longer video is rejected with a toast.
		if(duration <= 1000 * 90){
			File f = new File(videoPath);
			// 1024 * 1024 * 50 = 52,428,800 bytes; a larger file is rejected and any previous
			// choice is kept.
			if(f.length() <= 1024 * 1024 * 50){
				mVideoPath = videoPath;
				mDuration = duration;
				mJoinTopAdapter.setImage(videoPath, duration);
				mHasVideo = true;
				hasOldVideo = false;
			}else{
				mToastManager.show(R.string.video_select_toast_size);
			}
		}else{
			mToastManager.show(R.string.video_select_toast_length);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {//添加视频返回
		super.onEventRunEnd(event);
		if(event.getEventCode() == EventCode.HTTP_PostFile){
			if(event.isSuccess()){
				// Both uploads share one event code, so mIsVideo tells them apart. After the first
				// result, the video URL is saved, the thumbnail upload is pushed and the flag is
				// cleared, so the second result is stored as the thumbnail URL.
				if(mIsVideo){
					mVideoUrl = (String) event.getReturnParamAtIndex(0);
					pushEvent(EventCode.HTTP_PostFile, "2", BFMFilePaths.getVideoCaptureFilePath());//上传视频缩略图
					mIsVideo = false;
				}else{
					mVideoThumbUrl = (String) event.getReturnParamAtIndex(0);
					if(mApplyInfo != null){
						mApplyInfo.video_url = mVideoUrl;
						mApplyInfo.pic = mVideoThumbUrl;
						if(!TextUtils.isEmpty(mProductionId)){
							mApplyInfo.product_id = mProductionId;
						}
						pushEvent(BFMEventCode.HTTP_ApplyActivity, mApplyInfo);
						mJoinAdapter.mTextViewSubmit.setClickable(true);
						mIsUploading = false;
					}else{
						mToastManager.show(R.string.activity_join_toast_video_upload);
					}
				}
			}else{
				// A failed upload of either file re-enables submit, so the user can retry.
				mJoinAdapter.mTextViewSubmit.setClickable(true);
				mIsUploading = false;
			}
		}
	}
	
    @Override
	public void onClick(View v) {
    	switch(v.getId()){
    	case R.id.ivBg:
    	case R.id.iv_video_capture:
    		mChooseVideoPlugin.chooseVideo();
    		break;
    	case R.id.tv_submit:
    		String name = mJoinAdapter.mEditTextName.getText().toString().trim();
    		String manifesto = mJoinAdapter.mEditTextDeclaration.getText().toString().trim();
    		// checkInfoSub runs only if checkInfo passes, because && short-circuits.
    		if(checkInfo(name, manifesto) && checkInfoSub()){
    			mApplyInfo = new ApplyInfo();
    			mApplyInfo.activity = mActivityId;
    			mApplyInfo.name = name;
    			mApplyInfo.manifesto = manifesto;
    			if(!hasOldVideo){
    				sureForUpload();
    			}else{//有旧数据时直接提交数据
    				mApplyInfo.video_url = mDraft.videoPath;
    				mApplyInfo.pic = mDraft.photos.get(0).pic;
    				if(!TextUtils.isEmpty(mProductionId)){
						mApplyInfo.product_id = mProductionId;
					}
    				pushEvent(BFMEventCode.HTTP_ApplyActivity, mApplyInfo);
    				mJoinAdapter.mTextViewSubmit.setClickable(true);
					mIsUploading = false;
    			}
    		}
    		break;
    	}		
	}

	@Override
	protected void sureForUpload() {
		showYesNoDialog(R.string.video_upload_sure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button starts the upload; submit stays disabled until
				// onEventRunEnd sees a result.
				if(which == DialogInterface.BUTTON_POSITIVE){
					mIsVideo = true;
					pushEvent(EventCode.HTTP_PostFile,"3", mVideoPath);
					mJoinAdapter.mTextViewSubmit.setClickable(false);
					mIsUploading = true;
				}
			}
		});
	}

	@Override
	protected void setViewSub(Draft draft) {
		if(!TextUtils.isEmpty(draft.videoPath)){
			mHasVideo = true;
			mVideoPath = draft.videoPath;
			// A draft's first photo is used as the video thumbnail. A video draft saved here has
			// no photos, so its thumbnail is made from the video file.
			if(draft.photos.isEmpty()){
				mJoinTopAdapter.setImage(draft.videoPath, draft.duration);
			}else{
				mJoinTopAdapter.setImageByImg(draft.photos.get(0).pic, draft.duration);
			}
			// Only a draft video that is already a remote URL skips the upload on submit.
			hasOldVideo = URLUtil.isNetworkUrl(draft.videoPath);
		}
	}

	@Override
	protected void addDraftSub(Draft draft) {
		// Draft fields are overwritten only when this screen has a video; a duration of 0 leaves
		// the draft's existing duration.
		if(!TextUtils.isEmpty(mVideoPath)){
			draft.videoPath = mVideoPath;
			draft.is_photo = false;
		}
		if(mDuration != 0l){
			draft.duration = mDuration;
		}
	}

	@Override
	protected boolean checkInfoSub() {
		if(!mHasVideo){
			mToastManager.show(R.string.activity_join_toast_video);
			return false;
		}
		return super.checkInfoSub();
	}

	@Override
	protected boolean checkInfoForAddDraftSub() {
		// Returns true only while no video is chosen or restored.
		return !mHasVideo;
	}

}
