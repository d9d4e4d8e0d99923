/*
 * Supplies one square image cell per UserDetail.Photo, showing its thumbnail with the default
 * picture as placeholder.
 */
package com.garbenor.bfm.ui.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.core.XApplication;
import com.garbenor.view.SquareImageView;

public class PhotoAdapter extends SetBaseAdapter<UserDetail.Photo>{

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is already a SquareImageView, so a new one is made only when there is
		// nothing to reuse.
		if(convertView == null){
			convertView = new SquareImageView(parent.getContext());
		}
		
		ImageView iv = (ImageView) convertView;
		UserDetail.Photo p = (UserDetail.Photo) getItem(position);
		XApplication.setBitmap(iv, p.thumb_pic, R.drawable.default_pic);
		
		return convertView;
	}

}
