/*
 * Renders chat messages of the event-share type as a card with a title, picture and description
 * parsed from the message's JSON content. acceptHandle picks the messages this provider draws.
 * getView inflates a card once, binds its child views into a holder stored as the view's tag, and
 * then refills the card from the message on every call, including calls with recycled views.
 * Tapping the card opens a match detail screen for the id carried in the JSON.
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
import com.garbenor.bfm.ui.competition.MatchDetailActivity;
import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.utils.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EventShareViewProvider extends IMMessageViewProvider implements View.OnClickListener {
	
	protected Context mContext;
	
	public EventShareViewProvider(Context context){
		mContext = context;
	}
	
	@Override
	public boolean acceptHandle(XMessage msg) {
		// Only messages whose type equals the event-share constant are drawn here.
		return msg.getType() == Constant.XMessage_TYPE_EventShare;
	}

	@Override
	public View getView(XMessage msg, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new view is inflated and its children looked up only once; recycled views reuse the
		// holder saved in their tag, so the tag must be set before the view is returned.
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.message_event_share);
			holder = onCreateViewHolder(convertView);
			onSetViewHolder(convertView, holder, msg);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// Runs for both new and recycled views, so a reused card never keeps the previous
			// message's data.
			onUpdateView(convertView, holder, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	protected ViewHolder onCreateViewHolder(View convertView){
		return new ViewHolder();
	}
	protected void onSetViewHolder(View view ,ViewHolder holder,XMessage msg){
		holder.mViewParent = view.findViewById(R.id.viewParent);
		holder.mTextViewTitle = (TextView)view.findViewById(R.id.tvTitle);
		holder.mImageViewPic = (ImageView)view.findViewById(R.id.ivPic);
		holder.mTextViewContent = (TextView)view.findViewById(R.id.tvContent);
		holder.mTextViewTime = (TextView)view.findViewById(R.id.tvTime);
		holder.mTextViewMore = (TextView)view.findViewById(R.id.tvDetail);
	}
	
	
	protected void onUpdateView(View view ,ViewHolder holder,XMessage msg){
	    try {
		    	// All four keys must be present, because getString throws JSONException on a
		    	// missing key, which sends control to the catch block below.
		    	JSONObject jo = new JSONObject(msg.getContent());
		    	String name = jo.getString("name");
		    	final String id = jo.getString("id");
		    	String pic = jo.getString("pic");
		    	String desc = jo.getString("desc");
		    	
		    	// A fresh listener is set on each bind so the tap uses this message's id rather
		    	// than one captured for an earlier message on a recycled card.
		    	holder.mViewParent.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// mContext must be an Activity or this cast throws on tap.
						SystemUtils.launchIDActivity((Activity)mContext, MatchDetailActivity.class, id);
					}
		    	});
		    	holder.mTextViewTitle.setText(name);
		    	
		    	XApplication.setBitmap(holder.mImageViewPic, pic, 0);
		    	holder.mTextViewContent.setText(desc);
	    	
	    }catch (JSONException e1) {
			e1.printStackTrace();
			// Clears every field and the tap handler so a recycled card from an earlier message
			// shows blank instead of stale content.
			holder.mViewParent.setOnClickListener(null);
			holder.mTextViewTitle.setText("");
			holder.mImageViewPic.setImageDrawable(null);
			holder.mTextViewContent.setText("");
		}
	}
	
	/**
	 * Caches the card's child views, which onSetViewHolder looks up once per inflated card.
	 */
	private static class ViewHolder{
		public View mViewParent;
		public TextView mTextViewTitle;
		public TextView mTextViewTime;
		public ImageView mImageViewPic;
		public TextView mTextViewContent;
		public TextView mTextViewMore;
	}

	@Override
	public void onClick(View v) {
		if(getOnViewClickListener() != null){
			getOnViewClickListener().onViewClicked((XMessage)v.getTag(), v.getId());
		}
	}
}
