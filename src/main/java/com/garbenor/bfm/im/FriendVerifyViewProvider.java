/*
 * Renders text-type chat messages as friend-verification rows. getView inflates
 * message_friendverify only when there is no row to reuse, fills a holder and wires clicks once,
 * then calls onUpdateView on every bind to set the name, text, avatar and a status label from the
 * message's ext string. The status label and the menu layout both send clicks to onClick. onClick
 * passes the XMessage stored in the clicked view's tag, with that view's id, to the listener
 * registered on the base provider. Here the constructor's Context is used to look up strings and
 * colors.
 */
package com.garbenor.bfm.im;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.utils.SystemUtils;

public class FriendVerifyViewProvider extends IMMessageViewProvider implements View.OnClickListener{
	
	protected Context mContext;
	
	public FriendVerifyViewProvider(Context context){
		mContext = context;
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		// Accepts any TYPE_TEXT message, whether it was sent or received.
		return message.getType() == XMessage.TYPE_TEXT;
	}


	@Override
	public View getView(XMessage message, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Lookups and click wiring happen only for a newly inflated row; a recycled row reuses the
		// holder kept in its tag, so onSetViewHolder runs once per row view.
		if(convertView == null){
			convertView = SystemUtils
					.inflate(parent.getContext(), R.layout.message_friendverify);
			viewHolder = onCreateViewHolder(convertView);
			onSetViewHolder(convertView, viewHolder, message);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Binding errors are printed and swallowed, so the row is still returned, possibly only
		// partly filled.
		try {
			onUpdateView(convertView, viewHolder, message);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	protected ViewHolder onCreateViewHolder(View convertView){
		return new ViewHolder();
	}
	
	protected void onSetViewHolder(View convertView,ViewHolder viewHolder,XMessage message){
		viewHolder.mLayoutMenu = (LinearLayout)convertView.findViewById(R.id.layout_menu);
		viewHolder.mImageViewAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
		viewHolder.mTextViewName = (TextView)convertView.findViewById(R.id.tvName);
		viewHolder.mTextViewMessage = (TextView)convertView.findViewById(R.id.tvMessage);
		viewHolder.mTextViewStatus = (TextView)convertView.findViewById(R.id.tvStatus);
		
		// Both views share this provider as their listener; onClick tells them apart by view id.
		viewHolder.mLayoutMenu.setOnClickListener(this);
		viewHolder.mTextViewStatus.setOnClickListener(this);
	}
	
	protected void onUpdateView(View convertView,ViewHolder viewHolder,XMessage xm) {
		String status = xm.getExtString();
		// The name, text and avatar are always set. With an empty status, the status label is
		// cleared and made unclickable.
		viewHolder.mTextViewName.setText(xm.getUserName());
		viewHolder.mTextViewMessage.setText(xm.getContent());
		VCardProvider.getInstance().setAvatar(viewHolder.mImageViewAvatar, xm.getUserId());
		// Status "1" shows the waiting text and "2" or "4" the passed text, both dimmed and
		// unclickable. "3" shows a white, button-backed, clickable label. Any other non-empty
		// value leaves the label as this row view was last bound.
		if (!(TextUtils.isEmpty(status))) {
			if (status.equals("1")) {
				viewHolder.mTextViewStatus.setText(mContext.getString(R.string.add_friend_status_wait));
				viewHolder.mTextViewStatus.setTextColor(mContext.getResources().getColor(R.color.white_dim));
				viewHolder.mTextViewStatus.setBackgroundResource(0);
				viewHolder.mTextViewStatus.setClickable(false);
			}else if (status.equals("2") || status.equals("4")) {
				viewHolder.mTextViewStatus.setText(mContext.getString(R.string.add_friend_status_pass));
				viewHolder.mTextViewStatus.setTextColor(mContext.getResources().getColor(R.color.white_dim));
				viewHolder.mTextViewStatus.setBackgroundResource(0);
				viewHolder.mTextViewStatus.setClickable(false);
			}else if (status.equals("3")) {
				viewHolder.mTextViewStatus.setText(mContext.getString(R.string.add_friend_status_handle));
				viewHolder.mTextViewStatus.setTextColor(mContext.getResources().getColor(R.color.white));
				viewHolder.mTextViewStatus.setBackgroundResource(R.drawable.gen_btn_lil);
				viewHolder.mTextViewStatus.setClickable(true);
				// The tag is set only for status "3", the only case where the label is clickable,
				// because onClick reads the tag as the message.
				viewHolder.mTextViewStatus.setTag(xm);
			}
		} else {
			viewHolder.mTextViewStatus.setText("");
			viewHolder.mTextViewStatus.setBackgroundResource(0);
			viewHolder.mTextViewStatus.setClickable(false);
		}
		
		// The menu tag is refreshed on every bind, so a click on a recycled row reports the
		// message it currently shows.
		viewHolder.mLayoutMenu.setTag(xm);
		
	}
	
	/**
	 * Caches the views found once in onSetViewHolder, so rebinding a recycled row skips
	 * findViewById.
	 */
	private static class ViewHolder{
		public ImageView mImageViewAvatar;
		public TextView mTextViewName;
		public TextView mTextViewMessage;
		public TextView mTextViewStatus;
		public View mLayoutMenu;
	}

	@Override
	public void onClick(View v) {
		// Clicks are dropped when no listener is registered. Otherwise the listener gets the
		// tagged message and the id of the clicked view, layout_menu or tvStatus.
		if (getOnViewClickListener() != null) {
			getOnViewClickListener().onViewClicked((XMessage)v.getTag(), v.getId());
		}
	}
}
