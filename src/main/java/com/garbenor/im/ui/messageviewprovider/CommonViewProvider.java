/*
 * Base view provider for a chat message row, shared by the message types. getView creates the row
 * and its holder only when there is no view to reuse. On every bind it then sets the nickname
 * line, the click tags, the multi-select check box, the avatar and name, the bubble background and
 * the send status, before the subclass's onUpdateView fills in the content. Clicks and long clicks
 * on the avatar, bubble and failed mark are forwarded to the view click listener, with the message
 * read from the view's tag. mAdapter, when set, supplies the check mode and the avatar/name
 * manager.
 */
package com.garbenor.im.ui.messageviewprovider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMMessageViewProvider;

/**
 * A message row: avatar, nickname line (mViewInfo), check box of the multi-select mode, the
 * bubble (mContentView, whose content the subclass adds in onSetViewHolder) and the send status
 * (progress while sending or uploading, the failed mark to resend). Incoming messages are drawn
 * on the left, own ones on the right.
 */
public abstract class CommonViewProvider<T extends CommonViewProvider.CommonViewHolder> extends IMMessageViewProvider
		implements View.OnClickListener, View.OnLongClickListener{

	/**
	 * Views are looked up once per created row in onSetViewHolder and kept in the row's tag.
	 */
	public static class CommonViewHolder{
		public View			mViewInfo;
		public CheckBox		mCheckBox;
		public ImageView	mImageViewAvatar;
		public TextView		mTextViewNickname;
		public ViewGroup	mContentView;
		public ProgressBar	mProgressBar;
		public ImageView	mImageViewFail;
	}

	/** 1 shows the nickname line, 2 hides it, else it is hidden in one-to-one chats. */
	protected int mViewInfoShowType;

	protected abstract T onCreateViewHolder();

	protected abstract void onUpdateView(T holder,XMessage m);

	protected View onCreateView(XMessage m,Context context){
		// Own messages use the right-hand layout; incoming ones use the left-hand layout.
		return LayoutInflater.from(context).inflate(m.isFromSelf() ? R.layout.imui_message_right : R.layout.imui_message_left, null);
	}

	protected void onSetViewHolder(View convertView,T holder,XMessage m){
		holder.mViewInfo = convertView.findViewById(R.id.imui_viewInfo);
		holder.mCheckBox = (CheckBox)convertView.findViewById(R.id.imui_cb);
		holder.mImageViewAvatar = (ImageView)convertView.findViewById(R.id.ivAvatar);
		holder.mTextViewNickname = (TextView)convertView.findViewById(R.id.imui_tvNickname);
		holder.mContentView = (ViewGroup)convertView.findViewById(R.id.imui_viewContent);
		holder.mProgressBar = (ProgressBar)convertView.findViewById(R.id.imui_pbSend);
		holder.mImageViewFail = (ImageView)convertView.findViewById(R.id.imui_ivFail);
		// Listeners are set once, when the row is created; the message they act on comes from the
		// tags renewed on each bind.
		for(View v : new View[]{holder.mImageViewAvatar, holder.mContentView, holder.mImageViewFail}){
			v.setOnClickListener(this);
			v.setOnLongClickListener(this);
		}
	}

	/** The clickable views carry the message they show. */
	protected void onSetViewTag(T holder,XMessage m){
		holder.mImageViewAvatar.setTag(m);
		holder.mContentView.setTag(m);
		holder.mImageViewFail.setTag(m);
	}

	protected void onSetContentViewBackground(T holder,XMessage m){
		holder.mContentView.setBackgroundResource(m.isFromSelf() ? R.drawable.imui_bubble_right : R.drawable.imui_bubble_left);
	}

	protected void onUpdateSendStatus(T holder,XMessage m){
		// Only own messages have a status. Example: an own message with isSended true and
		// isUploading false shows no progress, and if isSendSuccess is false it shows the failed
		// mark instead.
		boolean sending = m.isFromSelf() && (!m.isSended() || m.isUploading());
		holder.mProgressBar.setVisibility(sending ? View.VISIBLE : View.GONE);
		holder.mImageViewFail.setVisibility(!sending && m.isFromSelf() && m.isSended() && !m.isSendSuccess()
				? View.VISIBLE : View.GONE);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(XMessage m, View convertView, ViewGroup parent) {
		T holder;
		if(convertView == null){
			holder = onCreateViewHolder();
			convertView = onCreateView(m, parent.getContext());
			onSetViewHolder(convertView, holder, m);
			convertView.setTag(holder);
		}else{
			holder = (T)convertView.getTag();
		}
		if(holder.mViewInfo != null){
			// With the default value 0, the line shows for any message that is not from a
			// one-to-one chat.
			boolean show = mViewInfoShowType == 1 || (mViewInfoShowType != 2 && m.getFromType() != XMessage.FROMTYPE_SINGLE);
			holder.mViewInfo.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		onSetViewTag(holder, m);
		// Without an adapter, the check box stays hidden.
		if(mAdapter != null && mAdapter.isCheck()){
			holder.mCheckBox.setVisibility(View.VISIBLE);
			holder.mCheckBox.setChecked(mAdapter.isCheckedItem(m));
		}else{
			holder.mCheckBox.setVisibility(View.GONE);
		}
		// Own messages take the local user's avatar and name; for other messages, getUserName is
		// passed along with the sender's id.
		String userId = m.isFromSelf() ? IMKernel.getLocalUser() : m.getUserId();
		if(mAdapter != null){
			mAdapter.getAvatarNameManager().setAvatar(holder.mImageViewAvatar, userId, 1);
			mAdapter.getAvatarNameManager().setName(holder.mTextViewNickname, userId, m.isFromSelf() ? null : m.getUserName(), 1);
		}
		onSetContentViewBackground(holder, m);
		onUpdateSendStatus(holder, m);
		// The subclass's content is filled in last, after the shared parts are set.
		onUpdateView(holder, m);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if(getOnViewClickListener() != null && v.getTag() instanceof XMessage){
			getOnViewClickListener().onViewClicked((XMessage)v.getTag(), v.getId());
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if(getOnViewClickListener() != null && v.getTag() instanceof XMessage){
			// The listener's result decides whether the long click is consumed; the method returns
			// false when nothing handles it.
			return getOnViewClickListener().onViewLongClicked((XMessage)v.getTag(), v.getId());
		}
		return false;
	}
}
