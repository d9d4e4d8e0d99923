/*
 * Shows one photo inside a video-style layout that getView returns for every position. After
 * construction, setSinglePhoto turns the layout into a plain picture and loads the image from the
 * network or from a local path.
 */
package com.garbenor.bfm.ui.wish.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class WishSinglePhotoAdapter extends HideableAdapter{

	public View mConvertView;
	public Context mContext;
	
	@ViewInject(id = R.id.iv_video_capture)
	public ImageView mImageViewVideo;
	@ViewInject(id = R.id.ivBg)
	public ImageView mImageViewBg;
	@ViewInject(id = R.id.iv_video_play)
	public  ImageView mImageViewPlay;
	@ViewInject(id = R.id.layout_video_play)
	public  View mLayoutVideoPlay;
	@ViewInject(id = R.id.tvDuration)
	public TextView mTextViewDuration;

    public WishSinglePhotoAdapter(Context context){
    	mConvertView = SystemUtils.inflate(context, R.layout.adapter_join_video);
    	mContext = context;
    	FinalActivity.initInjectedView(this, mConvertView);
    }
    
    @Override
	public View getView(int i, View view, ViewGroup viewgroup) {
	    return mConvertView;
	}
    
    /**
     * Shows the play container but hides the duration and play icon so only the image remains;
     * photo_path must not be null because startsWith is called on it.
     */
    public void setSinglePhoto(String photo_path){
    	mLayoutVideoPlay.setVisibility(View.VISIBLE);
		mTextViewDuration.setVisibility(View.GONE);
		mImageViewPlay.setVisibility(View.GONE);
		
		// Any path starting with "http", https included, goes to the remote loader with
		// default_pic as placeholder; anything else is treated as a local file path.
		if(photo_path.startsWith("http")){
			XApplication.setBitmap(mImageViewVideo, photo_path, R.drawable.default_pic);
		}
		else {
			SystemUtils.safeSetImageBitmap(mImageViewVideo, photo_path);
		}
		
	}
}
