/*
 * Renders a list of video comments; each row shows the author's avatar, VIP badge, name, time and
 * text, with expression codes turned into spans. A comment that replies to someone shows a
 * reply-name line and wraps its text in a quote format string. Tapping the row hands the comment
 * to the CommentClickListener given at construction. Tapping the user area opens
 * UserDetailActivity for the comment's user_id.
 */
package com.garbenor.bfm.ui.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.im.BFMExpressionCoding;
import com.garbenor.bfm.ui.user.UserDetailActivity;
import com.garbenor.bfm.ui.video.model.VideoComment;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class VideoCommentAdapter extends SetBaseAdapter<VideoComment> {
	protected Context mContext;
	protected CommentClickListener mListener;
	
	public VideoCommentAdapter(Context context,CommentClickListener listener){
		mContext = context;
		mListener = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(mContext, R.layout.adapter_video_comment);
		}
		CircleImageView mImageViewHead =(CircleImageView)convertView.findViewById(R.id.img_head);
		ImageView mImageViewVip =(ImageView)convertView.findViewById(R.id.ivVipIcon);
		TextView mTextViewName =(TextView)convertView.findViewById(R.id.tv_name);
		TextView mTextViewComment =(TextView)convertView.findViewById(R.id.tv_comment);
		TextView mTextViewDate =(TextView)convertView.findViewById(R.id.tv_date);
		FrameLayout mFrameLayoutUser =(FrameLayout)convertView.findViewById(R.id.fl_user);
		TextView mTextViewReplyName =(TextView)convertView.findViewById(R.id.tv_reply);
		LinearLayout mLinearLayoutRoot =(LinearLayout) convertView.findViewById(R.id.ll_root);
		
		final VideoComment comment = mListObject.get(position);
		
		XApplication.setBitmap(mImageViewHead, comment.thumb_pic, R.drawable.avatar_user);
		// Only is_vip == 1 shows the badge. Both branches set the visibility, so a recycled row
		// never keeps the previous comment's state.
		if(comment.is_vip == 1){
			mImageViewVip.setVisibility(View.VISIBLE);
		}else{
			mImageViewVip.setVisibility(View.GONE);
		}
		mTextViewName.setText(comment.name);
		
		String content;		
		// A reply_uid of null or "0" counts as no reply. The reply view's visibility and text are
		// set on both branches because a recycled row may have shown a reply before.
		if(comment.reply_uid!= null && !comment.reply_uid.equals("0")){
			mTextViewReplyName.setVisibility(View.VISIBLE);
			mTextViewReplyName.setText(mContext.getString(R.string.video_comment_reply, comment.reply_uname));
			content = mContext.getString(R.string.video_comment_quot, comment.content);
		}else {
			mTextViewReplyName.setVisibility(View.GONE);
			mTextViewReplyName.setText("");
			content = comment.content;
		} 
		
		// The date and the spanned text are set on every bind, overwriting whatever a recycled row
		// held.
		SpannableStringBuilder ssb = BFMExpressionCoding.spanAllExpression(content);
			
		mTextViewDate.setText(BUtils.getFormatTime(comment.time));
		mTextViewComment.setText(ssb);
		
		// Listeners are replaced on each bind so they capture the comment at the current position,
		// not the one the recycled view was first made for.
		mLinearLayoutRoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.commentClicked(comment);
			}
		});
		
		mFrameLayoutUser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast requires the context given to the constructor to be an Activity; any
				// other Context throws ClassCastException on tap.
				SystemUtils.launchIDActivity((Activity)mContext, UserDetailActivity.class, comment.user_id);
			}
		});
		
		return convertView;
	}
    /**
     * Receives the comment whose row was tapped.
     */
    public interface CommentClickListener{
    	void commentClicked(VideoComment videoComment);
    }

	
	
	
}
