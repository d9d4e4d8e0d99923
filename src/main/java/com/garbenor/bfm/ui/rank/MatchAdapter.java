/*
 * Binds each Match to a recycled row of rank_adapter_match, showing its picture and title and
 * picking the button label and corner badge from the start, end, join and type flags. The picture,
 * button and badge share one click listener supplied by the host. Each of them carries its Match
 * as the view tag, so the listener can tell which row was tapped.
 */
package com.garbenor.bfm.ui.rank;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.core.XApplication;

import net.tsz.afinal.annotation.view.ViewInject;

public class MatchAdapter extends SetBaseAdapter<Match>{
	
	protected View.OnClickListener mOnClickListener;
	
	/**
	 * Returns this so the call can be chained inside addSection. getView reads the field on every
	 * bind, so rows built before this call get no listener.
	 */
	public MatchAdapter setOnClickListener(View.OnClickListener onClickListener){
		mOnClickListener = onClickListener;
		return this;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// buildConvertView reuses the given view or inflates the layout, so the tag read back must
		// be a ViewHolder.
		convertView = buildConvertView(ViewHolder.class, convertView,parent.getContext(), R.layout.rank_adapter_match);
		ViewHolder holder = (ViewHolder)convertView.getTag();
		
		Match match = (Match)getItem(position);
		XApplication.setBitmap(holder.mImageViewPic, match.pic,R.drawable.default_pic);
		// Listener and tag are reset on every bind because a recycled view still holds those of
		// the row it last showed.
		holder.mImageViewPic.setOnClickListener(mOnClickListener);
		holder.mImageViewPic.setTag(match);
		holder.mTextViewName.setText(match.title);
		holder.mBtnSendLove.setOnClickListener(mOnClickListener);
		holder.mBtnSendLove.setTag(match);
		
		// Button label: an unstarted match shows the detail title. A started type "2" match shows
		// ended or send-love. Other started types show ended, the detail title once joined, or
		// join. E.g. is_start true, act_type "1", is_end "0", is_join "1" gives
		// activity_detail_title.
		if(match.is_start){
			if(match.act_type.equals("2")){			
				if(match.is_end.equals("1")){
					holder.mBtnSendLove.setText(R.string.match_btn_end);
				}else{
					holder.mBtnSendLove.setText(R.string.activity_btn_send_love);
				}
			}else{
				if(match.is_end.equals("1")){
					holder.mBtnSendLove.setText(R.string.match_btn_end);
				}else if(match.is_join.equals("1")){
					holder.mBtnSendLove.setText(R.string.activity_detail_title);
				}else{
					holder.mBtnSendLove.setText(R.string.match_btn_join);
				}
			}

		}else{
			holder.mBtnSendLove.setText(R.string.activity_detail_title);
		}
		
		// Badge: an unstarted match gets the hot image and stays clickable. A started match gets
		// the lucky image only while has_red is set and it has not ended. Otherwise the badge is
		// hidden and its listener cleared.
		if(match.is_start){
			if(match.is_end.equals("1")){
				holder.mImageViewRed.setVisibility(View.INVISIBLE);
				holder.mImageViewRed.setOnClickListener(null);
			}else if(match.has_red){
				holder.mImageViewRed.setVisibility(View.VISIBLE);
				holder.mImageViewRed.setImageResource(R.drawable.gen_lucky);
				holder.mImageViewRed.setOnClickListener(mOnClickListener);
				holder.mImageViewRed.setTag(match);
			}else{
				holder.mImageViewRed.setVisibility(View.INVISIBLE);
				holder.mImageViewRed.setOnClickListener(null);
			}
		}else{
			holder.mImageViewRed.setVisibility(View.VISIBLE);
			holder.mImageViewRed.setImageResource(R.drawable.gen_hot);
			holder.mImageViewRed.setOnClickListener(mOnClickListener);
			holder.mImageViewRed.setTag(match);
		}
		
		return convertView;
	}
	
	/**
	 * Fields are filled from the ViewInject ids when buildConvertView creates a new row.
	 */
	private static class ViewHolder{
		
		@ViewInject(id=R.id.ivPic)
		ImageView mImageViewPic;
		@ViewInject(id=R.id.tvName)
		TextView mTextViewName;
		@ViewInject(id=R.id.btnSendLove)
		TextView mBtnSendLove;
		@ViewInject(id=R.id.ivRed)
		ImageView mImageViewRed;
	}
	
}
