/*
 * Shows each praise as a square avatar image, 38 dp on a side, loaded through the vCard provider
 * by the praising user's id.
 */
package com.garbenor.bfm.ui.friendcircle.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.ui.friendcircle.model.FriendCirclePraise;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.SystemUtils;

public class PraiseAdapter extends SetBaseAdapter<FriendCirclePraise> {

	private Context mContext;
	private int imgSize;

	public PraiseAdapter(Context context) {
		this.mContext = context;
		// The 38 dp size is converted to pixels once here and reused for every cell.
		imgSize = SystemUtils.dipToPixel(mContext, 38);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ImageView imageView = new ImageView(mContext);
			// Uses AbsListView layout params, which suits a list or grid parent.
			imageView.setLayoutParams(new AbsListView.LayoutParams(imgSize, imgSize));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView = imageView;
			
		}

		FriendCirclePraise praise = (FriendCirclePraise) getItem(position);
		// Reused views are bound again on every call, so a recycled image shows the current user's
		// avatar.
		VCardProvider.getInstance().setAvatar((ImageView)convertView, praise.getUser_id());
		
		return convertView;
	}
	
}
