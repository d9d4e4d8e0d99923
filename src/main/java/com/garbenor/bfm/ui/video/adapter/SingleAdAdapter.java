/*
 * Shows one advertisement image as a fixed row whose click goes to the listener given at
 * construction. getView returns that same inflated view for every position.
 */
package com.garbenor.bfm.ui.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.rank.Advertisment;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import java.util.List;

public class SingleAdAdapter extends HideableAdapter {
	private View mConvertView;
	private ImageView mImageView;
	
	public SingleAdAdapter(Context context,View.OnClickListener listener){
		mConvertView = SystemUtils.inflate(context, R.layout.adapter_single_ad);
		mImageView = (ImageView) mConvertView.findViewById(R.id.iv_ad);
		mImageView.setOnClickListener(listener);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}
	
	/**
	 * Only the first advertisement is shown, with default_pic passed as the drawable argument. A
	 * null or empty list leaves the image as it was.
	 */
	public void updateUi(List<Advertisment> adList){
		if(adList!=null&&adList.size()>0){
			XApplication.setBitmap(mImageView, adList.get(0).pic, R.drawable.default_pic);
		}
	}

	

}
