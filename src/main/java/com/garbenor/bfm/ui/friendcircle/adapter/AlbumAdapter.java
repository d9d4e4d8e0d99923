/*
 * Shows friend-circle photos as square thumbnails in a three-column grid. The constructor computes
 * one side length from the screen width, and getView reuses or builds an ImageView of that size,
 * then loads each photo's thumbnail into it.
 */
package com.garbenor.bfm.ui.friendcircle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.friendcircle.FCUtils;
import com.garbenor.bfm.ui.friendcircle.model.FriendCirclePhoto;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

/**
 * 相册适配器
 */
public class AlbumAdapter extends SetBaseAdapter<FriendCirclePhoto>{
	private Context mContext;
	/**
	 * Side length in pixels shared by every cell; it is computed once at construction.
	 */
	private int imgWidth;
	
	@SuppressWarnings("deprecation")
	public AlbumAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		// The grid width is the screen width less 81dp. That width, 3 columns and 3dp spacing are
		// passed to FCUtils.calculateImageViewSize to get the side length.
		int parentWidth = XApplication.getScreenWidth() -SystemUtils.dipToPixel(mContext, 81);
		int spacing =  SystemUtils.dipToPixel(mContext, 3);
		int columnNumber = 3;
		imgWidth = FCUtils.calculateImageViewSize(parentWidth,columnNumber,spacing);// 计算图片应该有的尺寸
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			ImageView imageView = new ImageView(mContext);
		    //给imageView设置LayoutParams属性后，不需要每次在getView()里都设置一遍大小
			imageView.setLayoutParams(new AbsListView.LayoutParams( imgWidth, imgWidth));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			convertView = imageView;
		}
		
		FriendCirclePhoto album = (FriendCirclePhoto)getItem(position);
		// The cast holds because every view this adapter hands out is an ImageView built in the
		// branch above.
		XApplication.setBitmap((ImageView)convertView, album.getThumb_pic(), R.drawable.chat_img_norm);
		return convertView;
	}
}
