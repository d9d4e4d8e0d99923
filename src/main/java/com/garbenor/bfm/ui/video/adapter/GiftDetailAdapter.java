/*
 * Renders each gift of a video detail as a row with a picture and a name. It reuses the recycled
 * row when the list passes one and inflates the gift layout only otherwise.
 */
package com.garbenor.bfm.ui.video.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.video.model.VideoDetail;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

public class GiftDetailAdapter extends SetBaseAdapter<VideoDetail.GiftDetail>{

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.userdetail_adapter_gift);
		}
		// Both views are looked up again on every call because no holder is cached on the row.
		ImageView iv = (ImageView) convertView.findViewById(R.id.ivPic);
		TextView tv = (TextView) convertView.findViewById(R.id.tvName);
		VideoDetail.GiftDetail g = (VideoDetail.GiftDetail) getItem(position);
		// The third argument is 0 here, where other adapters in this package pass a drawable id
		// such as the default avatar.
		XApplication.setBitmap(iv, g.pic, 0);
		tv.setText(g.name);
		return convertView;
	}

}
