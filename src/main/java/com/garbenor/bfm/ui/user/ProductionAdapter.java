/*
 * Binds each Production to a row that shows its cover, a badge marking it as a photo or a playable
 * video, the activity's title and date range, and its wealth and popularity figures from the
 * ranking.
 */
package com.garbenor.bfm.ui.user;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.XApplication;

import net.tsz.afinal.annotation.view.ViewInject;

public class ProductionAdapter extends SetBaseAdapter<Production>{

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = buildConvertView(ViewHolder.class, convertView,
				parent.getContext(), R.layout.userdetail_adapter_production_detail);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		Production p = (Production) getItem(position);
		
		// Photos always show the picture badge, and any other data_type is treated as a video.
		if(p.data_type.equals("2")){	//图片
			holder.mViewPlay.setVisibility(View.VISIBLE);
			holder.mViewPlay.setImageResource(R.drawable.works_pic);
			XApplication.setBitmap(holder.mImageViewVideo, p.pic, R.drawable.default_pic);
		}else{
			// A video gets the play badge only when its URL starts with "http"; an empty or
			// non-http URL hides the badge, so a blank video_url gives GONE.
			if(TextUtils.isEmpty(p.video_url) || !p.video_url.startsWith("http")){
				holder.mViewPlay.setVisibility(View.GONE);
			}else{
				holder.mViewPlay.setVisibility(View.VISIBLE);
				holder.mViewPlay.setImageResource(R.drawable.works_play);
			}
			// Videos use the missing-video drawable as the cover placeholder, while photos use the
			// default picture.
			XApplication.setBitmap(holder.mImageViewVideo, p.pic, R.drawable.lack_video);
		}
		
		// activity_data and ranklist are read without null checks, which relies on Production's
		// placeholder defaults.
		holder.mTextViewName.setText(p.activity_data.title);
		// The start and end times are each formatted and joined by "-", and that range fills the
		// userdetail_activity_time string.
		holder.mTextViewTime.setText(XApplication.getApplication().getString(R.string.userdetail_activity_time, 
				BUtils.getFormatTimeProduction(p.activity_data.star_time)+"-"+BUtils.getFormatTimeProduction(p.activity_data.end_time)));
		// The ranking's income and popularity strings are passed through BUtils.safeNumberString
		// before display.
		holder.mTextViewWealth.setText(BUtils.safeNumberString(p.ranklist.income));
		holder.mTextViewPopularity.setText(BUtils.safeNumberString(p.ranklist.popularity));
		
		return convertView;
	}

	private static class ViewHolder{
		@ViewInject(id=R.id.ivVideo)
		ImageView mImageViewVideo;
		@ViewInject(id=R.id.ivPlay)
		ImageView mViewPlay;
		@ViewInject(id=R.id.tvName)
		TextView  mTextViewName;
		@ViewInject(id=R.id.tvTime)
		TextView  mTextViewTime;
		@ViewInject(id=R.id.tvWealth)
		TextView  mTextViewWealth;
		@ViewInject(id=R.id.tvPopularity)
		TextView  mTextViewPopularity;
	}
}
