/*
 * Binds past competitions to rows that show a cover image, a title, a time and count line, and up
 * to three ranking avatars. Rows are reused, so each branch resets the visibility or click
 * listener of the views it touches. A cover with a video URL becomes tappable and hands that URL
 * to an installed video player through an ACTION_VIEW intent.
 */
package com.garbenor.bfm.ui.competition;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import java.util.List;

/***
 * 以往活动比赛列表adapter
 */
public class PastMatchAdapter extends SetBaseAdapter<PastMatch>{
	
	protected Context mContext;
	
	public PastMatchAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = SystemUtils.inflate(mContext, R.layout.adapter_pastmatch_item);
		}
		ImageView imgVideo = (ImageView)convertView.findViewById(R.id.iv_video);
		ImageView imgPlay = (ImageView)convertView.findViewById(R.id.iv_play);
		TextView tvName = (TextView)convertView.findViewById(R.id.tv_activity_name);
		TextView tvIntro = (TextView)convertView.findViewById(R.id.tv_activity_intro);
		ImageView imgRank1 = (ImageView)convertView.findViewById(R.id.img_no1);
		ImageView imgRank2 = (ImageView)convertView.findViewById(R.id.img_no2);
		ImageView imgRank3 = (ImageView)convertView.findViewById(R.id.img_no3);
		final PastMatch pastMatch = mListObject.get(position);
		XApplication.setBitmap(imgVideo, pastMatch.pic, R.drawable.lack_video);
		if(!TextUtils.isEmpty(pastMatch.video_url)){
			imgPlay.setVisibility(View.VISIBLE);
			// The listener captures this row's match, so it is replaced on each bind. Clearing it
			// in the else branch stops a reused row from playing an earlier item's video.
			imgVideo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					playVideo(pastMatch.video_url);
				}
			});
		}else{
			imgPlay.setVisibility(View.INVISIBLE);
			imgVideo.setOnClickListener(null);
		}
		tvName.setText(pastMatch.title);
		tvIntro.setText(mContext.getString(R.string.activity_item_intro, pastMatch.time,pastMatch.number));
		// Avatars follow ranking order. With two users, slots 1 and 2 show and slot 3 is hidden.
		// With an empty or missing list, all three slots are hidden.
		if(pastMatch.ranklist == null || pastMatch.ranklist.isEmpty()){
			imgRank1.setVisibility(View.INVISIBLE);
			imgRank2.setVisibility(View.INVISIBLE);
			imgRank3.setVisibility(View.INVISIBLE);
		}else{
			List<User> users = pastMatch.ranklist;
			if(users.size()>=1){
				imgRank1.setVisibility(View.VISIBLE);
				XApplication.setBitmap(imgRank1, users.get(0).getPicUrl(), R.drawable.avatar_user);
			}
			if(users.size()>=2){
				imgRank2.setVisibility(View.VISIBLE);
				XApplication.setBitmap(imgRank2, users.get(1).getPicUrl(), R.drawable.avatar_user);
			}else{
				imgRank2.setVisibility(View.INVISIBLE);
			}
			if(users.size()>=3){
				imgRank3.setVisibility(View.VISIBLE);
				XApplication.setBitmap(imgRank3, users.get(2).getPicUrl(), R.drawable.avatar_user);
			}else{
				imgRank3.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
	
	protected void playVideo(String url){
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		// The wildcard video type lets the system pick any app that plays video. If no such app
		// exists, the exception is caught and printed, and the tap does nothing.
		String type = "video/*";
		Uri uri = Uri.parse(url);
		intent.setDataAndType(uri, type);
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

}
