/*
 * Renders share-type chat messages as a card, using a share id, name, picture, type and URL that
 * it parses from the message's JSON ext string. getView inflates the layout and looks up its child
 * views only when no recycled view is given, keeping them in a ViewHolder stored as the view's
 * tag. onUpdateView then rebinds the card from the JSON on every call. A click on the card either
 * opens a detail activity or pushes an advertisement-click event, so the context given to the
 * constructor is cast to Activity or XBaseActivity at click time.
 */
package com.garbenor.bfm.ui.im;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.competition.MatchDetailActivity;
import com.garbenor.bfm.ui.rank.Advertisment;
import com.garbenor.bfm.ui.video.VideoDetailActivity;
import com.garbenor.bfm.ui.wish.WishDetailActivity;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.utils.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BFMShareMessageViewProvider extends IMMessageViewProvider implements View.OnClickListener{

	/**
	 * Used only inside the card's click listener, where it is cast to Activity (types 12, 13, 15)
	 * or XBaseActivity (type 14); a context of any other class throws ClassCastException on click.
	 */
	protected Context mContext;
	
	public BFMShareMessageViewProvider(Context context){
		mContext = context;
	}
	
	@Override
	public boolean acceptHandle(XMessage message) {
		// Claims only messages whose type equals the share constant; any other type is left for
		// other providers.
		return message.getType() == Constant.XMessage_TYPE_ShareMessage;
	}

	@Override
	public View getView(XMessage message, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh view gets its children looked up once and cached in the tag; a recycled view is
		// assumed to come from this same layout, or the ViewHolder cast fails.
		if (convertView == null) {
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.message_event_share);
			holder = onCreateViewHolder(convertView);
			onSetViewHolder(convertView, holder, message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any failure other than the JSON errors handled inside onUpdateView is only logged, and
		// the view is still returned, possibly with fields left from an earlier binding.
		try {
			onUpdateView(convertView, holder, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	protected ViewHolder onCreateViewHolder(View convertView) {
		return new ViewHolder();
	}
	
	protected void onSetViewHolder(View convertView,ViewHolder holder,XMessage message) {
		holder.mViewParent = convertView.findViewById(R.id.viewParent);
		holder.mTextViewTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		holder.mImageViewPic = (ImageView) convertView.findViewById(R.id.ivPic);
		holder.mTextViewContent = (TextView) convertView.findViewById(R.id.tvContent);
		holder.mTextViewTime = (TextView) convertView.findViewById(R.id.tvTime);
		holder.mTextViewMore = (TextView) convertView.findViewById(R.id.tvDetail);
	}
	protected void onUpdateView(View convertView,ViewHolder holder,XMessage xm){
		
		try {
			// All five keys are required: a missing or mistyped key throws JSONException and jumps
			// to the reset branch, so the card gets no click target at all.
			JSONObject json = new JSONObject(xm.getExtString());
			final String id = json.getString("shareId");
			String name = json.getString("shareName");
			final String pic = json.getString("sharePic");
			final int shareType = json.getInt("shareType");
			final String url = json.getString("shareUrl");
			// A new listener is set on every bind, so a recycled card always opens the current
			// message's target; the parsed values are captured as finals for it.
			holder.mViewParent.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Type 13 opens VideoDetailActivity and 12 opens MatchDetailActivity with the
					// id. Type 14 builds an Advertisment from id, URL and picture and pushes
					// HTTP_ClickAdvertisement with no progress dialog. 15 opens
					// WishDetailActivity. Any other type does nothing.
					if(shareType == 13){
						SystemUtils.launchIDActivity((Activity)BFMShareMessageViewProvider.this.mContext, VideoDetailActivity.class, id);
					}else if(shareType == 14){
						Advertisment ad = new Advertisment(id);
						ad.link = url;
						ad.pic=pic;
						((XBaseActivity)BFMShareMessageViewProvider.this.mContext).pushEventNoProgress(BFMEventCode.HTTP_ClickAdvertisement, id,ad);
					}else if(shareType == 12){
						SystemUtils.launchIDActivity((Activity)BFMShareMessageViewProvider.this.mContext, MatchDetailActivity.class, id);
					}else if(shareType == 15){
						SystemUtils.launchIDActivity((Activity)BFMShareMessageViewProvider.this.mContext, WishDetailActivity.class, id);
					}
				}
			});
			holder.mTextViewTitle.setText(name);
			XApplication.setBitmap(holder.mImageViewPic, pic, 0);
			holder.mTextViewContent.setText("  ");
			// The same type codes choose the "more" label; for any other type the label is not
			// set, so a recycled view keeps the previous text.
			if(shareType == 12){
				holder.mTextViewMore.setText(R.string.chat_share_detail_activity);
			}else if(shareType == 13){
				holder.mTextViewMore.setText(R.string.chat_share_detail_works);
			}else if(shareType == 14){
				holder.mTextViewMore.setText(R.string.chat_share_detail_ad);
			}else if(shareType == 15){
				holder.mTextViewMore.setText(R.string.chat_share_detail_wish);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Clearing the listener, title, picture and label keeps a recycled view from showing
			// or opening the previous message's share; content and time are not reset here.
			holder.mViewParent.setOnClickListener(null);
			holder.mTextViewTitle.setText("");
			holder.mImageViewPic.setImageDrawable(null);
			holder.mTextViewMore.setText("");
		}
		
		
	}

	@Override
	public void onClick(View v) {
		// Does nothing when no view click listener is set; otherwise passes on the message stored
		// in the clicked view's tag together with the view's id.
		if (getOnViewClickListener() != null) {
			getOnViewClickListener().onViewClicked((XMessage) v.getTag(), v.getId());
		}
	}
	
	/**
	 * Caches the card's child views so rebinding avoids repeated findViewById calls.
	 */
	private static class ViewHolder {
		public View mViewParent;
		public TextView mTextViewTitle;
		public ImageView mImageViewPic;
		public TextView mTextViewContent;
		public TextView mTextViewTime;
		public TextView mTextViewMore;
	}


}
