/*
 * Binds Rank entries to cards in the dynamic card grid. An ad entry becomes a full-width banner
 * row, a user entry shows an avatar and vote count, and any other entry shows a thumbnail with its
 * like state. View type, column span, row height and the single-row flag all come from type, so
 * they stay consistent with each other. The click listener passed in is handed to each banner's
 * pager adapter.
 */
package com.garbenor.bfm.ui.rank;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.view.pager.SimpleBanner;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.annotation.view.ViewInject;

public class RankAdapter extends SetBaseAdapter<Rank> implements DynamicCardAdapterWrapper.SpanInterface{
	/**
	 * Passed to every AdPagerAdapter this adapter creates, so banner image clicks reach the owning
	 * activity.
	 */
	protected View.OnClickListener mOnClickListener;
	protected Context mContext;
	
	public RankAdapter(Context context,View.OnClickListener listener){
		mContext = context;
		mOnClickListener = listener;
	}
	
	/**
	 * Ad rows use only mSimpleBanner; the other fields serve card rows.
	 */
	private static class ViewHolder{
		@ViewInject(id=R.id.banner)
		SimpleBanner mSimpleBanner;
		@ViewInject(id=R.id.ivPic)
		ImageView mImageViewPic;
		@ViewInject(id=R.id.tvName)
		TextView mTextViewName;
		@ViewInject(id=R.id.tvNum)
		TextView mTextVewVoteNum;
		@ViewInject(id=R.id.ivPlay)
		ImageView mImageViewPlay;
		
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}


	@Override
	public int getItemViewType(int position) {
		// Ads get view type 1 and everything else 0, matching the count of 2, so a recycled view
		// always has the layout its row needs.
		Rank rank = (Rank)getItem(position);
		return rank.type.equals(Rank.TYPE_AD) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Rank rank = (Rank)getItem(position);
		// The layout is chosen only when a view is first created. Reuse is correct only because
		// getItemViewType keeps ad and card views apart.
		if(convertView == null){
			int layoutId = rank.type.equals(Rank.TYPE_AD) ? R.layout.rank_adapter_ad : R.layout.rank_adapter_production;
			convertView = buildConvertView(ViewHolder.class, convertView, parent.getContext(), layoutId);
		}
		ViewHolder holder = (ViewHolder)convertView.getTag();
		
		if(rank.type.equals(Rank.TYPE_AD)){//广告
			// A new pager adapter is built on each bind and filled from the entry's own ad list.
			AdPagerAdapter adapter = new AdPagerAdapter(mContext,mOnClickListener);
			adapter.replaceAll(rank.list);
			holder.mSimpleBanner.setAdapter(adapter);
		}else if(rank.type.equals(Rank.TYPE_USER)){//用户
			holder.mImageViewPlay.setVisibility(View.GONE);
			// Prefers u_pic, falls back to thumb_pic, and shows default_avatar while loading or on
			// failure.
			if(!TextUtils.isEmpty(rank.u_pic)){
				XApplication.setBitmap(holder.mImageViewPic, rank.u_pic, R.drawable.default_avatar);
			}else{
				XApplication.setBitmap(holder.mImageViewPic, rank.thumb_pic, R.drawable.default_avatar);
			}
			holder.mTextViewName.setText(rank.name);
			holder.mTextVewVoteNum.setText(rank.pay_yun_num);
			// User cards always show the liked icon, whatever is_vote holds.
			holder.mTextVewVoteNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rank_liked_large, 0, 0, 0);
		}else{
			holder.mImageViewPlay.setVisibility(View.VISIBLE);
			// A data_type of "2" gets the picture icon; any other value gets the video icon.
			// data_type must be non-null.
			if(rank.data_type.equals("2")){
				holder.mImageViewPlay.setImageResource(R.drawable.pic_play_li);
			}else{
				holder.mImageViewPlay.setImageResource(R.drawable.video_play_lil);
			} 
			XApplication.setBitmap(holder.mImageViewPic, rank.pic, R.drawable.gen_defaultvideo_bg);
			holder.mTextVewVoteNum.setText(rank.synthetical);
			if(rank.is_vote){
				holder.mTextVewVoteNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rank_liked_large, 0, 0, 0);
			}else{
				holder.mTextVewVoteNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rank_like_large, 0, 0, 0);
			}
			holder.mTextViewName.setText(rank.manifesto);
		}
		return convertView;
	}

	@Override
	public int getRowSpan(int position) {
		return 1;
	}

	@Override
	public int getColumnSpan(int position) {
		Rank rank = (Rank)getItem(position);
		return rank.type.equals(Rank.TYPE_AD) ? 2 : 1;
	}

	@Override
	public int getRowHeight(int position) {
		Rank rank = (Rank)getItem(position);
		// Ads are 130dp tall. Cards are (screen width − 24dp)/2 + 28dp: on a 1080px screen at
		// density 3 that is (1080 − 72)/2 + 84 = 588px.
		return rank.type.equals(Rank.TYPE_AD) ? SystemUtils.dipToPixel(XApplication.getApplication(),130) : (XApplication.getScreenWidth() - SystemUtils.dipToPixel(mContext, 24)) / 2 + SystemUtils.dipToPixel(mContext, 28);
	}

	@Override
	public boolean isSingleRow(int position) {
		Rank rank = (Rank)getItem(position);
		return rank.type.equals(Rank.TYPE_AD);
	}
}
