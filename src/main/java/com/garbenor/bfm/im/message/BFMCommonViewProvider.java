/*
 * Base class for chat bubble providers. getView creates or reuses a row, then binds the checkbox,
 * avatar and nickname before calling the subclass hooks onSetContentViewBackground,
 * onUpdateSendStatus and onUpdateView, in that order. Sender ids starting with "man", "mall" or
 * "sel_" are drawn by dealWithOfficial from a cached UserDetail card. All other senders go through
 * the adapter's avatar and name manager.
 */
package com.garbenor.bfm.im.message;

import android.view.View;
import android.view.ViewGroup;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;

public abstract class BFMCommonViewProvider<T extends CommonViewProvider.CommonViewHolder> extends CommonViewProvider<T>{
	
	@Override
	public View getView(XMessage m, View convertView, ViewGroup parent) {
		T viewHolder;
		if(convertView == null){
			viewHolder = onCreateViewHolder();
			
			convertView = onCreateView(m, parent.getContext());
			onSetViewHolder(convertView, viewHolder, m);
			// Info view visibility is set only when the row is created. Show type 1 shows it and 2
			// hides it. Any other value hides it for single chats and shows it otherwise. A
			// recycled row keeps this choice.
			if(viewHolder.mViewInfo != null){
				if(this.mViewInfoShowType == 1){
					viewHolder.mViewInfo.setVisibility(View.VISIBLE);
				}else if(this.mViewInfoShowType == 2){
					viewHolder.mViewInfo.setVisibility(View.GONE);
				}else{
					if (m.getFromType() == XMessage.FROMTYPE_SINGLE) {
						viewHolder.mViewInfo.setVisibility(View.GONE);
					}else{
						viewHolder.mViewInfo.setVisibility(View.VISIBLE);
					}
				}
			}
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (T)convertView.getTag();
		}
		onSetViewTag(viewHolder, m);
		// In check mode the checkbox is shown and mirrors the adapter's selection for this
		// message; otherwise it is hidden.
		if(mAdapter.isCheck()){
			viewHolder.mCheckBox.setVisibility(View.VISIBLE);
			viewHolder.mCheckBox.setChecked(mAdapter.isCheckedItem(m));
		}else{
			viewHolder.mCheckBox.setVisibility(View.GONE);
		}
		// Own messages use the local user. The prefix test comes before the plain user id, so
		// prefixed senders skip the avatar manager.
		if (m.isFromSelf()) {
			mAdapter.getAvatarNameManager().setAvatar(viewHolder.mImageViewAvatar,
					IMKernel.getLocalUser(),
					1);
		}else if(m.getUserId().startsWith("man") || m.getUserId().startsWith("mall") || m.getUserId().startsWith("sel_")){
			dealWithOfficial(m,viewHolder);
		}else{
			mAdapter.getAvatarNameManager().setAvatar(viewHolder.mImageViewAvatar, m.getUserId(),
					1);	
		}
        // The name branch for prefixed senders is empty because dealWithOfficial has already set
        // the nickname.
        if (m.isFromSelf()) {
			mAdapter.getAvatarNameManager().setName(viewHolder.mTextViewNickname,
					IMKernel.getLocalUser(),null,
					1);
		}else if(m.getUserId().startsWith("man") || m.getUserId().startsWith("mall") || m.getUserId().startsWith("sel_")){}
		else{
			mAdapter.getAvatarNameManager().setName(viewHolder.mTextViewNickname,
					m.getUserId(), m.getUserName(), 1);
		}
		onSetContentViewBackground(viewHolder, m);
		
		onUpdateSendStatus(viewHolder, m);
		onUpdateView(viewHolder, m);
		return convertView;
	}
	
	protected void dealWithOfficial(XMessage xm,T viewHolder){
		UserDetail userDetail = (UserDetail)VCardProvider.getInstance().loadVCard(xm.getUserId(), false);
		// Without a cached card, the service placeholder avatar and the message's own user name
		// are shown instead.
		if (userDetail != null) {
			XApplication.setBitmap(viewHolder.mImageViewAvatar, userDetail.pic, R.drawable.default_avatar);
			viewHolder.mTextViewNickname.setText(userDetail.getName());
		}else{
			viewHolder.mImageViewAvatar.setImageResource(R.drawable.defaul_avatar_service);
			viewHolder.mTextViewNickname.setText(xm.getUserName());
		}
	}

}
