/*
 * Header list section for the video join form: the constructor inflates one layout and binds its
 * annotated views through afinal's ViewInject, and getView returns that same view for every
 * position. setImage makes a square thumbnail from a video file, shows it with the play overlay
 * and formatted duration, and saves the bitmap to the video capture path; setImageByImg shows an
 * existing image the same way without saving anything.
 */
package com.garbenor.bfm.ui.competition;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.BFMFilePaths;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.XApplication;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class JoinTopAdapter extends HideableAdapter{

	@ViewInject(id = R.id.ivBg)
	public ImageView mImageViewBg;
	@ViewInject(id = R.id.iv_video_capture)
	public ImageView mImageViewVideo;
	@ViewInject(id = R.id.layout_video_play)
	public View mLayoutVideoPlay;
	@ViewInject(id = R.id.tvDuration)
	public TextView mTextViewDuration;
	
	public View mConvertView;
	
	public JoinTopAdapter(Context context){
		mConvertView = SystemUtils.inflate(context, R.layout.adapter_join_video);
		// Binds the @ViewInject fields by id inside mConvertView; the view fields are null until
		// this call.
		FinalActivity.initInjectedView(this, mConvertView);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}
	
	public void setImage(String videoPath , long duration){
		final Bitmap bitmap = BUtils.createSquareVideoThumbnail(videoPath);
		mImageViewVideo.setImageBitmap(bitmap);
		mLayoutVideoPlay.setVisibility(View.VISIBLE);
		
		mTextViewDuration.setText(BUtils.getVideoDuration(duration));
		
		FileHelper.checkOrCreateDirectory(BFMFilePaths.getVideoCaptureFilePath());
		FileHelper.saveBitmapToFile(BFMFilePaths.getVideoCaptureFilePath(), bitmap);
	}
	
	public void setImageByImg(String imagePath , long duration){
		XApplication.setBitmap(mImageViewVideo, imagePath, R.drawable.gen_join);
		mLayoutVideoPlay.setVisibility(View.VISIBLE);
		mTextViewDuration.setText(BUtils.getVideoDuration(duration));
	}
}
