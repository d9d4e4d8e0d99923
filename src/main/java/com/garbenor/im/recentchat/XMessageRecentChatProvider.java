/*
 * Fills recent chat rows from messages. The row id is the message's other side id, so all messages
 * with one peer or one group share a row, and each new message overwrites that row's name, preview
 * and screen type. The preview comes from a ContentProvider registered for the message type, else
 * from a fixed string for voice, photo, video and location, else from the message's text.
 */
package com.garbenor.im.recentchat;

import android.content.Context;
import android.text.TextUtils;

import com.garbenor.bfm.R;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;

/**
 * Recent chat rows of messages: one row per conversation, named after the peer or the group,
 * showing the last message.
 */
public class XMessageRecentChatProvider implements RecentChatProvider{

	@Override
	public String getId(Object obj) {
		return ((XMessage)obj).getOtherSideId();
	}

	@Override
	public void handleRecentChat(RecentChat rc, Object obj) {
		XMessage xm = (XMessage)obj;
		// Group messages are named after the group and other messages after the user, with the
		// cached vCard name as the fallback.
		String name = xm.isFromGroup() ? xm.getGroupName() : xm.getUserName();
		if(TextUtils.isEmpty(name)){
			name = VCardProvider.getInstance().getCacheName(xm.getOtherSideId());
		}
		// An empty name leaves the row's earlier name in place instead of clearing it.
		if(!TextUtils.isEmpty(name)){
			rc.setName(name);
		}
		rc.setContent(getContent(xm));
		int activityType = IMKernel.fromTypeToActivityType(xm.getFromType());
		// A from type that maps to no screen type leaves the stored type unchanged.
		if(activityType > 0){
			rc.setActivityType(activityType);
		}
	}

	protected String getContent(XMessage xm){
		Context context = IMKernel.getInstance().getContext();
		ContentProvider cp = RecentChatManager.getInstance().getContentProvider(xm.getType());
		// A registered provider overrides the built-in strings for its type, including voice,
		// photo, video and location.
		if(cp != null){
			return cp.getContent(context, xm);
		}
		int type = xm.getType();
		if(type == XMessage.TYPE_VOICE){
			return context.getString(R.string.imcore_recentchat_voice);
		}else if(type == XMessage.TYPE_PHOTO){
			return context.getString(R.string.imcore_recentchat_photo);
		}else if(type == XMessage.TYPE_VIDEO){
			return context.getString(R.string.imcore_recentchat_video);
		}else if(type == XMessage.TYPE_LOCATION){
			return context.getString(R.string.imcore_recentchat_location);
		}
		return xm.getContent();
	}
}
