/*
 * Renders each Match as a list row with cover image, title, time, a play button and a rank link.
 * Both clickable views carry their Match as a tag and share this adapter as listener. onClick
 * recovers the item from the tag and dispatches on the view id.
 */
package com.garbenor.bfm.ui.rank;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.annotation.view.ViewInject;

public class RelativeMatchAdapter extends SetBaseAdapter<Match> implements View.OnClickListener{

	private Activity mContext;
	
	public RelativeMatchAdapter(Activity context) {
		mContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// view.getTag() is cast to ViewHolder, so buildConvertView must leave one there, whether
		// it reuses convertView or inflates the layout.
		View view = buildConvertView(ViewHolder.class, convertView, parent.getContext(), R.layout.adapter_pastmatch_item);
		ViewHolder vh = (ViewHolder) view.getTag();
		
		Match match = (Match) getItem(position);
		XApplication.setBitmap(vh.mImageViewVideo, match.pic, R.drawable.lack_video);
		// The play button shows only for a non-empty URL starting with "http", so a relative path
		// hides it. Its listener and tag are set only when it is shown.
		if(TextUtils.isEmpty(match.video_url) || !match.video_url.startsWith("http")){
			vh.mImageViewPlay.setVisibility(View.INVISIBLE);
		}else{
			vh.mImageViewPlay.setVisibility(View.VISIBLE);
			vh.mImageViewPlay.setOnClickListener(this);
			vh.mImageViewPlay.setTag(match);
		}
		
		vh.mTextViewName.setText(match.title);
		vh.mTextViewIntro.setText(match.time);
		vh.mTextViewRank.setOnClickListener(this);
		vh.mTextViewRank.setTag(match);
		
		return view;
	}
	
	private static class ViewHolder{
		@ViewInject(id=R.id.iv_video)
		ImageView mImageViewVideo;
		@ViewInject(id=R.id.iv_play)
		ImageView mImageViewPlay;
		@ViewInject(id=R.id.tv_activity_name)
		TextView mTextViewName;
		@ViewInject(id=R.id.tv_activity_intro)
		TextView mTextViewIntro;
		@ViewInject(id=R.id.tvRank)
		TextView mTextViewRank;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		Match match = (Match) view.getTag();
		if(id == R.id.iv_play){
			try {
				BUtils.playVideo(mContext, match.video_url);
			} catch (Exception e) {
				ToastManager.getInstance(mContext).show(R.string.video_url_error);
			}
		}else if(id == R.id.tvRank){
			// Passes both id and title, which RankViewPagerActivity reads as its "id" and "name"
			// extras.
			SystemUtils.launchIDAndNameActivity(mContext, RankViewPagerActivity.class, match.getId(),match.title);
		}
	}

}
