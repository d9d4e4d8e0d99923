/*
 * Builds the video screen's title bar from its own layout. It fills the inherited mConvertView,
 * mTextViewName and mImageViewNotify fields from that layout and leaves the rest of the behaviour
 * to TitleBarAdapter.
 */
package com.garbenor.bfm.ui.video.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.adapter.TitleBarAdapter;
import com.garbenor.utils.SystemUtils;

public class VideoTitleBarAdapter extends TitleBarAdapter{
	
	public VideoTitleBarAdapter(Context context){
		mConvertView = SystemUtils.inflate(context, R.layout.adapter_video_title_bar);
		mTextViewName = (TextView) mConvertView.findViewById(R.id.tvName);
		mImageViewNotify = (ImageView) mConvertView.findViewById(R.id.ivNotify);
	}
}
