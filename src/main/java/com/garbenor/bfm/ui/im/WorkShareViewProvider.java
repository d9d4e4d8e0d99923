/*
 * Renders work-share chat messages as cards. acceptHandle claims the messages whose type is
 * Constant.XMessage_TYPE_WorkShare. getView inflates message_event_share only for a new view,
 * fills a ViewHolder and stores it as the view's tag, then refreshes the holder from the message's
 * JSON content on every bind. onUpdateView sets the title, picture and description and makes the
 * card open VideoDetailActivity for the content's id. onClick passes the clicked view's tag (cast
 * to XMessage) and its id to the registered view-click listener, if there is one.
 */
package com.garbenor.bfm.ui.im;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.video.VideoDetailActivity;
import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.utils.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkShareViewProvider extends IMMessageViewProvider implements View.OnClickListener{

	protected Context mContext;
	public WorkShareViewProvider(Context context){
		mContext = context;
	}
	
	/**
	 * Caches the card's child views so they are found only once per inflated view; the holder
	 * lives in the view's tag.
	 */
	private static class ViewHolder {
		View mViewParent;
		TextView mTextViewTitle;
		ImageView mImageViewPic;
		TextView mTextViewContent;
		TextView mTextViewTime;
		TextView mTextViewMore;
	}
	
	@Override
	public boolean acceptHandle(XMessage msg) {
		return msg.getType() == Constant.XMessage_TYPE_WorkShare;
	}
	
	@Override
	public View getView(XMessage message, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A reused convertView must carry a ViewHolder tag set by this provider, because the else
		// branch casts it unchecked.
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.message_event_share);
			viewHolder = onCreateViewHolder(convertView);
			onSetViewHolder(convertView, viewHolder, message);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Any runtime failure while filling the card is printed, and the view is still returned so
		// the list keeps its row.
		try {
			onUpdateView(convertView, viewHolder, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	protected ViewHolder onCreateViewHolder(View convertView) {
		return new ViewHolder();
	}
	
	protected void onSetViewHolder(View convertView,ViewHolder viewHolder,XMessage message) {
		viewHolder.mViewParent = convertView.findViewById(R.id.viewParent);
		viewHolder.mTextViewTitle = (TextView)convertView.findViewById(R.id.tvTitle);
		viewHolder.mImageViewPic = (ImageView)convertView.findViewById(R.id.ivPic);
		viewHolder.mTextViewContent = (TextView)convertView.findViewById(R.id.tvContent);
		viewHolder.mTextViewTime = (TextView)convertView.findViewById(R.id.tvTime);
		viewHolder.mTextViewMore = (TextView)convertView.findViewById(R.id.tvDetail);
	}
	
	// 设置数据
	protected void onUpdateView(View convertView,ViewHolder holder,XMessage message){
		try {
			// Content needs "name", "id", "pic" and "desc". All four are read before any view is
			// touched, so one missing key leaves the whole card cleared.
			JSONObject jsonObject = new JSONObject(message.getContent());
			final String name = jsonObject.getString("name");
			final String id = jsonObject.getString("id");
			String pic = jsonObject.getString("pic");
			String desc = jsonObject.getString("desc");
			// Reassigned on every bind with the id captured as final, so a recycled card opens the
			// video of the message it now shows.
			holder.mViewParent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The constructor context is cast to Activity here, so the provider must be
					// built with an Activity.
					SystemUtils.launchIDActivity((Activity)mContext, 
							VideoDetailActivity.class, id);
				}
			});
			holder.mTextViewTitle.setText(name);
			XApplication.setBitmap(holder.mImageViewPic, pic, 0);
			holder.mTextViewContent.setText(desc);
		} catch (JSONException e) {
			e.printStackTrace();
			// Resets every field so a recycled card shows neither the previous message's data nor
			// its click target.
			holder.mViewParent.setOnClickListener(null);
			holder.mTextViewTitle.setText(null);
			holder.mImageViewPic.setImageDrawable(null);
			holder.mTextViewContent.setText(null);
		}
	}
	
	@Override
	public void onClick(View v) {
		// With no listener registered, the click is ignored.
		if (getOnViewClickListener() != null) {
			getOnViewClickListener().onViewClicked((XMessage)v.getTag(), v.getId());
		}
	}

}
