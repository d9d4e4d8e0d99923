package com.garbenor.bfm.ui.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.core.XApplication;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * A user's works as grid cells: the cover with a badge for a video or a photo (data_type "2").
 */
public class VideoAdapter extends SetBaseAdapter<Production> {

	private static class ViewHolder {
		@ViewInject(id = R.id.ivPic)
		ImageView mImageViewPic;
		@ViewInject(id = R.id.iv_play)
		ImageView mImageViewPlay;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = buildConvertView(ViewHolder.class, convertView, parent.getContext(),
				R.layout.appshell_adapter_video);
		ViewHolder vh = (ViewHolder) view.getTag();
		Production p = (Production) getItem(position);
		XApplication.setBitmap(vh.mImageViewPic, p.pic, R.drawable.default_pic);
		vh.mImageViewPlay.setImageResource("2".equals(p.data_type) ? R.drawable.works_pic
				: R.drawable.works_play);
		return view;
	}
}
