package com.garbenor.bfm.ui.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.core.XApplication;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Grid cell of a production: its picture, its manifesto, and a badge for a video or for pictures.
 * Used by the production lists of a user and by the search screen.
 */
public class VideoAdapter extends SetBaseAdapter<Production>{
	private static class ViewHolder{
		@ViewInject(id=R.id.ivPic)
		ImageView mImageViewPic;
		@ViewInject(id=R.id.iv_play)
		ImageView mImageViewPlay;
		@ViewInject(id=R.id.tvName)
		TextView mTextViewName;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = buildConvertView(ViewHolder.class, convertView, 
				parent.getContext(), R.layout.adapter_search_common);
		ViewHolder vh = (ViewHolder)view.getTag();
		
		Production p = (Production)getItem(position);
		XApplication.setBitmap(vh.mImageViewPic, p.pic, R.drawable.default_pic);
		vh.mTextViewName.setText(p.manifesto);
		vh.mImageViewPlay.setVisibility(View.VISIBLE);
		// data_type "2" is a set of pictures, anything else a video
		if("2".equals(p.data_type)){
			vh.mImageViewPlay.setImageResource(R.drawable.works_pic);
		}else{
			vh.mImageViewPlay.setImageResource(R.drawable.works_play);
		}
		return view;
	}
}
