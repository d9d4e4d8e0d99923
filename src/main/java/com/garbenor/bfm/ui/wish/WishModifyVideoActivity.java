/*
 * Lets the user pick one video for a wish and uploads it before committing the wish. The chooser
 * plugin reports a path and duration, which are checked against length and size limits and then
 * previewed in the top section. Submitting posts the video and, on success, posts the capture
 * thumbnail file. The two returned URLs are written into mWishInfo before commitWish, and mIsVideo
 * tells the two HTTP_PostFile completions apart.
 */
package com.garbenor.bfm.ui.wish;

import android.os.Bundle;
import android.view.View;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMFilePaths;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.competition.ChooseVideoPlugin;
import com.garbenor.bfm.ui.competition.JoinTopAdapter;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;

import java.io.File;

public class WishModifyVideoActivity extends WishModifyActivity implements ChooseVideoPlugin.OnVideoChoosedListener{

	private JoinTopAdapter mJoinTopAdapter;
	private ChooseVideoPlugin mChooseVideoPlugin;
	
	private String mVideoPath;
	private long mDuration;
	
	private String mVideoUrl;
	private String mVideoThumbUrl;
	private boolean mHasVideo;
	
	private boolean mIsVideo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		registerPlugin(mChooseVideoPlugin = new ChooseVideoPlugin().setOnVideoChoosedListener(this));
		mWishModifyAdapter.setTips(R.string.activity_join_tip_video);
	}

	@Override
	protected void onAddSection(SectionAdapter sa) {
	
		sa.addSection(mJoinTopAdapter = new JoinTopAdapter(this));
		mJoinTopAdapter.mImageViewBg.setOnClickListener(this);
		mJoinTopAdapter.mImageViewVideo.setOnClickListener(this);
	}
	
	@Override
	public void onVideoChoosed(String videoPath, long duration) {

		// at most 90 seconds and 50 MB
		if(duration <= 90000L){
			File f = new File(videoPath);
			// 52428800 bytes is 50 × 1024 × 1024. A longer or larger video leaves the previous
			// choice untouched and only shows a toast.
			if (f.length() <= 52428800L) {
				mVideoPath = videoPath;
				mDuration = duration;
				mJoinTopAdapter.setImage(videoPath, duration);
				mHasVideo = true;
			} else {
				mToastManager.show(R.string.video_select_toast_size);
			}
		}else{
			mToastManager.show(R.string.video_select_toast_length);
		}
	}

	@Override
	protected void sureForUpload() {
		// Set before posting, so the first completion in onEventRunEnd is read as the video URL.
		mIsVideo = true;
		pushEvent(EventCode.HTTP_PostFile,"3",mVideoPath);
		mIsUploading = true;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		if(event.getEventCode() == EventCode.HTTP_PostFile)
		{
			if(event.isSuccess())
			{
				if(mIsVideo)
				{
					mVideoUrl=(String)event.getReturnParamAtIndex(0);
					pushEvent(EventCode.HTTP_PostFile,"2",BFMFilePaths.getVideoCaptureFilePath());
					// Cleared after the thumbnail is posted, so its completion takes the else
					// branch and commits the wish.
					mIsVideo=false;
				}
				else
				{
					mVideoThumbUrl=(String)event.getReturnParamAtIndex(0);
					if(mWishInfo!=null)
					{
						mWishInfo.video_url=mVideoUrl;
						mWishInfo.pic=mVideoThumbUrl;
						commitWish();
					}else{
						mToastManager.show(R.string.activity_join_toast_video_upload);
					}
				}
			}else{
				mIsUploading = false;
			}
		}
	
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.ivBg:
		case R.id.iv_video_capture:
			// Returning here keeps these two clicks from reaching the parent's onClick.
			mChooseVideoPlugin.chooseVideo();
			return;
		}
		
		super.onClick(v);
	}
	
	@Override
	protected boolean checkInfoSub() {
		// mHasVideo is set only when onVideoChoosed accepts a video, so submission is refused
		// until one passes the limits.
		if(!mHasVideo){
			mToastManager.show(R.string.activity_join_toast_video);
			return false;
		}
		return super.checkInfoSub();
	}
}
