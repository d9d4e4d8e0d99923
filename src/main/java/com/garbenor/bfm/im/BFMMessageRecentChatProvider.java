/*
 * Decides which recent-chat entry a message belongs to and fills in that entry's name, content and
 * activity type. For private messages that carry a level id, other than comments and event or work
 * shares, getId routes by reply state. If the user is a friend or the message is our own, a
 * HasReply marker is stored and that user's grouped BFMTypeRecentChat is deleted. If no marker
 * exists yet, the message is folded into a per-user grouped entry under a type id and getId
 * returns null. The static helpers read, count and clear grouped entries by type id and convert
 * between level ids and type ids.
 */
package com.garbenor.bfm.im;

import android.database.Cursor;
import android.text.TextUtils;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.BFMTypeManager;
import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.recentchat.XMessageRecentChatProvider;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.utils.ClassUtils;

public class BFMMessageRecentChatProvider extends XMessageRecentChatProvider{

	/**
	 * Group messages keep the superclass key, and private ones use the sender's user id. The
	 * exception is an unanswered stranger message in a level-grouped type, which yields null after
	 * its grouped entry is updated.
	 */
	@Override
	public String getId(Object obj) {
		XMessage xm = (XMessage) obj;
		String id;
		if (xm.isFromGroup()) {
			id = super.getId(obj);
		}else{
			id = xm.getUserId();
			MessageExtra me = (MessageExtra) xm.getExtObj();
			// A message without extra data counts as level "1"; a MessageExtra with an empty
			// level_id skips all the grouping below.
			String level_id = me == null ? "1" : me.level_id;
			// Comments, event shares and work shares are never grouped and keep the user-id key.
			if (!TextUtils.isEmpty(level_id) && 
					Constant.XMessage_TYPE_Comment != xm.getType() && Constant.XMessage_TYPE_EventShare != xm.getType() && Constant.XMessage_TYPE_WorkShare != xm.getType()) {
				// For example, level_id "3" gives the type id "typelevel_3".
				String type_id = getTypeId(level_id);
				
				// Once the user is a friend or we have sent a message, the conversation counts as
				// answered. The marker is stored, the grouped entry is removed and that type's
				// listeners are told, so later messages find the marker, skip both branches and
				// stay a normal chat.
				if (xm.isFromSelf() || IMKernel.getInstance().isFriend(id)) {
					XDB.getInstance().updateOrInsert(new HasReply(id),true);
					XDB.getInstance().delete(id, BFMTypeRecentChat.class, true);
					AndroidEventManager.getInstance().runEvent(
							BFMEventCode.Notify_BFMTypeRecentChatDelete,
							type_id,id);
				}else if(XDB.getInstance().readById(id, HasReply.class, true) == null){
					// Unanswered stranger messages are grouped under their type instead of a recent chat of their own
					id = null;
					// The grouped entry is keyed by the sender's user id and created on the first
					// message. Its name and time are refreshed on each message, and the unread
					// count grows by one each time.
					BFMTypeRecentChat typerc = XDB.getInstance().readById(xm.getUserId(), BFMTypeRecentChat.class, true);
					if (typerc == null) {
						typerc = new BFMTypeRecentChat(xm.getUserId());
					}
					typerc.mTypeId = type_id;
					typerc.mName = xm.getUserName();
					typerc.mTime = XApplication.getFixSystemTime();
					typerc.mUnreadCount++ ;
					XDB.getInstance().updateOrInsert(typerc,true);
					AndroidEventManager.getInstance().runEvent(
							BFMEventCode.Notify_BFMTypeRecentChatUpdate,
							type_id,typerc);
				}
				
			}
		}
		return id;
	}

	@Override
	public void handleRecentChat(RecentChat rc, Object obj) {
		XMessage xm = (XMessage) obj;
		String id = xm.getOtherSideId();
		// These two ids are matched before any message type, so they win over every type branch
		// below.
		if ("friendverify".equals(id)) {
			// 验证消息通知
			rc.setName(IMKernel.getInstance().getContext().getString(R.string.friend_verify_notice));
			rc.setActivityType(4);
			rc.setContent(xm.getContent());
		}else if ("notice_".equals(id)) {
			// 打招呼消息
			rc.setName(IMKernel.getInstance().getContext().getString(R.string.notice_title));
			rc.setActivityType(Constant.ActivityType_Notice);
			rc.setContent(IMKernel.getInstance().getContext().getString(R.string.notice_content));
		}else if (Constant.XMessage_TYPE_Gift == xm.getType()) {
			// Recent chat 礼物消息
			rc.setName(xm.getUserName());
			rc.setContent(IMKernel.getInstance().getContext().getString(R.string.message_content_gift));
			// The activity type comes from the message's from type and is applied only when
			// positive, otherwise leaving the chat's existing value; the branches below repeat
			// this pattern.
			int activityType = IMKernel.fromTypeToActivityType(xm.getFromType());
			if (activityType > 0) {
				rc.setActivityType(activityType);
			}
		}else if (Constant.XMessage_TYPE_Redpackets == xm.getType()) {
			// Recent chat 红包消息
			rc.setName(xm.getUserName());
			rc.setContent(IMKernel.getInstance().getContext().getString(R.string.im_recentchat_redpackets));
			int activityType = IMKernel.fromTypeToActivityType(xm.getFromType());
			if (activityType > 0) {
				rc.setActivityType(activityType);
			}
		}else if (Constant.XMessage_TYPE_Transfer == xm.getType()) {
			// Recent chat 转账消息
			rc.setName(xm.getUserName());
			rc.setContent(IMKernel.getInstance().getContext().getString(R.string.im_recentchat_transfer));
			int activityType = IMKernel.fromTypeToActivityType(xm.getFromType());
			if (activityType > 0) {
				rc.setActivityType(activityType);
			}
		}else if (XMessage.TYPE_VIDEO == xm.getType()) {
			// Recent chat 视频消息
			rc.setName(xm.getUserName());
			rc.setContent(IMKernel.getInstance().getContext().getString(R.string.im_recentchat_video));
			int activityType = IMKernel.fromTypeToActivityType(xm.getFromType());
			if (activityType > 0) {
				rc.setActivityType(activityType);
			}
		}else if (Constant.XMessage_TYPE_Comment == xm.getType()) {
			// Recent Chat 评论通知
			rc.setName(IMKernel.getInstance().getContext().getString(R.string.im_comment_title));
			rc.setActivityType(Constant.ActivityType_Comment);
			rc.setContent(IMKernel.getInstance().getContext().getString(R.string.im_comment_content));
		}else if (Constant.XMessage_TYPE_UserPush == xm.getType()) {
			// Recent Chat 用户推送通知
			rc.setName(IMKernel.getInstance().getContext().getString(R.string.im_user_push_title));
			rc.setActivityType(Constant.ActivityType_UserPush);
			rc.setContent(IMKernel.getInstance().getContext().getString(R.string.im_user_push_content));
		}else if (Constant.XMessage_TYPE_EventShare == xm.getType()) {
			// Recent chat 赛事分享消息
			rc.setName(xm.getUserName());
			rc.setContent(IMKernel.getInstance().getContext().getString(R.string.im_recentchat_event_share));
			int activityType = IMKernel.fromTypeToActivityType(xm.getFromType());
			if (activityType > 0) {
				rc.setActivityType(activityType);
			}
		}else if (Constant.XMessage_TYPE_WorkShare == xm.getType()) {
			// Recent chat 作品分享消息
			rc.setName(xm.getUserName());
			rc.setContent(IMKernel.getInstance().getContext().getString(R.string.im_recentchat_work_share));
			int activityType = IMKernel.fromTypeToActivityType(xm.getFromType());
			if (activityType > 0) {
				rc.setActivityType(activityType);
			}
		}else if (Constant.XMessage_TYPE_GroupAggregation == xm.getType()) {
			// Recent chat 汇总消息
			rc.setName(IMKernel.getInstance().getContext().getString(R.string.im_aggregation_title));
			rc.setContent(IMKernel.getInstance().getContext().getString(R.string.im_aggregation_content));
			rc.setActivityType(Constant.ActivityType_GroupAggregation);
		}else if(Constant.XMessage_TYPE_FindFriend == xm.getType()){
			// Recent chat 找朋友消息
			rc.setName(IMKernel.getInstance().getContext().getString(R.string.im_find_friend_title));
			rc.setActivityType(Constant.ActivityType_FindFriend);
			rc.setContent(IMKernel.getInstance().getContext().getString(R.string.im_find_friend_content));
		}else if (Constant.XMessage_TYPE_MallSendOrInviteRequest == xm.getType()) {
			// Recent chat 商城提醒
			rc.setName(xm.getUserName());
			// This and the next three mall branches set the same content string and differ only in
			// their type constant.
			rc.setContent(IMKernel.getInstance().getContext().getString(R.string.im_recentchat_mall));
			int activityType = IMKernel.fromTypeToActivityType(xm.getFromType());
			if (activityType > 0) {
				rc.setActivityType(activityType);
			}
		}else if (Constant.XMessage_TYPE_MallSIRPositive == xm.getType()) {
			// Recent chat 商城提醒
			rc.setName(xm.getUserName());
			rc.setContent(IMKernel.getInstance().getContext().getString(R.string.im_recentchat_mall));
			int activityType = IMKernel.fromTypeToActivityType(xm.getFromType());
			if (activityType > 0) {
				rc.setActivityType(activityType);
			}
		}else if (Constant.XMessage_TYPE_MallSIRNegative == xm.getType()) {
			// Recent chat 商城提醒
			rc.setName(xm.getUserName());
			rc.setContent(IMKernel.getInstance().getContext().getString(R.string.im_recentchat_mall));
			int activityType = IMKernel.fromTypeToActivityType(xm.getFromType());
			if (activityType > 0) {
				rc.setActivityType(activityType);
			}
		}else if (Constant.XMessage_TYPE_MallSIReceived == xm.getType()) {
			// Recent chat 商城提醒
			rc.setName(xm.getUserName());
			rc.setContent(IMKernel.getInstance().getContext().getString(R.string.im_recentchat_mall));
			int activityType = IMKernel.fromTypeToActivityType(xm.getFromType());
			if (activityType > 0) {
				rc.setActivityType(activityType);
			}
		}else if (Constant.XMessage_TYPE_MallDelivery == xm.getType()) {
			// Recent chat 发货提醒
			rc.setName(xm.getUserName());
			rc.setContent(IMKernel.getInstance().getContext().getString(R.string.im_recentchat_mall_delivery));
			int activityType = IMKernel.fromTypeToActivityType(xm.getFromType());
			if (activityType > 0) {
				rc.setActivityType(activityType);
			}
		}else if (Constant.XMessage_TYPE_MallRefund == xm.getType()) {
			// Recent chat 退款提醒
			rc.setName(xm.getUserName());
			rc.setContent(IMKernel.getInstance().getContext().getString(R.string.im_recentchat_mall_refund));
			int activityType = IMKernel.fromTypeToActivityType(xm.getFromType());
			if (activityType > 0) {
				rc.setActivityType(activityType);
			}
		}else if (Constant.XMessage_TYPE_MallApplySeller == xm.getType()) {
			// Recent chat 商家提醒
			rc.setName(xm.getUserName());
			rc.setContent(IMKernel.getInstance().getContext().getString(R.string.im_recentchat_mall_seller));
			int activityType = IMKernel.fromTypeToActivityType(xm.getFromType());
			if (activityType > 0) {
				rc.setActivityType(activityType);
			}
		}else if (Constant.XMessage_TYPE_GroupRedpackets == xm.getType()) {
			// Recent chat 红包消息
			rc.setName(xm.getUserName());
			rc.setContent(IMKernel.getInstance().getContext().getString(R.string.im_recentchat_redpackets));
			int activityType = IMKernel.fromTypeToActivityType(xm.getFromType());
			if (activityType > 0) {
				rc.setActivityType(activityType);
			}
		}else if (Constant.XMessage_TYPE_GroupRedResponse == xm.getType()) {
			// Recent chat 红包消息回应
			rc.setName(xm.getUserName());
			// Our own responses and other people's responses use different content strings.
			if (xm.isFromSelf()) {
				rc.setContent(IMKernel.getInstance().getContext().getString(R.string.im_recentchat_redpackets_response));
			}else{
				rc.setContent(IMKernel.getInstance().getContext().getString(R.string.im_recentchat_redpackets_response1));
			}
			int activityType = IMKernel.fromTypeToActivityType(xm.getFromType());
			if (activityType > 0) {
				rc.setActivityType(activityType);
			}
		}else{
			// An id with a non-zero constant activity type skips the name fallback and sender
			// prefix and uses that activity type directly.
			int constantIdActivity = RecentChatManager.getInstance().getConstantIdActivityType(id);
			if (constantIdActivity == 0) {
				String name;
				// For a private chat whose message has no user name, the name falls back to the
				// VCard cache; if both are empty, the chat keeps its previous name.
				if (xm.isFromGroup()) {
					name = xm.getGroupName();
				}else{
					name = xm.getUserName();
					if (TextUtils.isEmpty(name)) {
						name = VCardProvider.getInstance().getCacheName(xm.getUserId());
					}
				}
				if (!TextUtils.isEmpty(name)) {
					rc.setName(name);
				}
				
				if (xm.isFromGroup()) {
					String userName = xm.getUserName();
					// In a group, another member's message is prefixed with the sender's name in
					// brackets. For example, user name "u1" and content "hi" give "[u1]hi"; our
					// own messages get no prefix.
					if (!TextUtils.isEmpty(userName) && !xm.isFromSelf()) {
						rc.setContent("[" + userName + "]" + getContent(xm));
					}else {
						rc.setContent(getContent(xm));
					}
				}else {
					rc.setContent(getContent(xm));
				}
				int activityType = IMKernel.fromTypeToActivityType(xm.getFromType());
				if (activityType > 0) {
					rc.setActivityType(activityType);
				}
			}else{
				// Here the name is set as it is, even when empty, unlike the fallback above.
				rc.setName(xm.isFromGroup() ? xm.getGroupName() : xm.getUserName());
				rc.setActivityType(constantIdActivity);
				rc.setContent(getContent(xm));
			}
		}
	}
	/***********************************************扩展 BFMTypeRecentChat******************************************************************/
	
	public static List<BFMTypeRecentChat> readTypeRecentChats(String typeId){
		// Reads every grouped entry whose mTypeId equals typeId. Single quotes are doubled so the
		// value can sit inside the SQL string literal, and String.valueOf turns a null typeId into
		// the text "null".
		List<BFMTypeRecentChat> rcs = XDB.getInstance().readAll(ClassUtils.getTableName(BFMTypeRecentChat.class)
				, "mTypeId='" + String.valueOf(typeId).replace("'", "''") + "'", true);
		// Sorts ascending by mTime, oldest first; comparing the longs rather than subtracting them
		// keeps the int result correct.
		Collections.sort(rcs, new Comparator<BFMTypeRecentChat>() {

			@Override
			public int compare(BFMTypeRecentChat lhs, BFMTypeRecentChat rhs) {
				return lhs.mTime < rhs.mTime ? -1 : (lhs.mTime == rhs.mTime ? 0 : 1);
			}
		});
		return rcs;
	}
	
	/**
	 * Sums the unread counts of all grouped entries of one type, returning 0 when there is no
	 * cursor or no first row.
	 */
	public static int readUnreadCount(String typeId){
	    // Multiplying by 1 makes SQLite treat each stored value as a number before summing.
	    Cursor c = XDB.getInstance().readCursor(new XDB.ReadConfig(BFMTypeRecentChat.class).setColumns(new String[]{"sum(mUnreadCount*1)"})
                .setWhere("mTypeId='" + String.valueOf(typeId).replace("'", "''") + "'"));
        try{
            if(c != null && c.moveToFirst()){
                return c.getInt(0);
            }
            return 0;
        }finally{
            if(c != null){
                c.close();
            }
        }
	}
	
	/**
	 * Resets one grouped entry's unread count to zero on a background thread and notifies its
	 * type's listeners. It does nothing when either argument is empty or the entry is not stored.
	 */
	public static void clearBFMTypeRecentChatUnread(final String typeId,final String id){
		if (!TextUtils.isEmpty(typeId) && !TextUtils.isEmpty(id)) {
			new Thread(){
				@Override
				public void run() {
					BFMTypeRecentChat rc = XDB.getInstance().readById(id, BFMTypeRecentChat.class, true);
					if (rc != null) {
						rc.mUnreadCount = 0;
						XDB.getInstance().updateOrInsert(rc, true);
						AndroidEventManager.getInstance().runEvent(BFMEventCode.Notify_BFMTypeRecentChatUpdate, typeId, rc);
					}
				};
			}.start();
		}
	}
	
	/**
	 * Reverses getTypeId by returning the text after the first underscore, so "typelevel_3" gives
	 * "3". With no underscore, indexOf is -1 and the whole string comes back.
	 */
	public static String getLevelId(String typeId){
		int pos = typeId.indexOf("_");
		return typeId.substring(pos + 1);
	}
	
	/**
	 * Builds the type id that keys grouped entries and their notices.
	 */
	public static String getTypeId(String levelId){
		return "typelevel_" + levelId;
	}
	
	/**
	 * Formats the type's display title from a string resource; an unknown level id puts an empty
	 * name into the format.
	 */
	public static String getTypeName(String levelId){
		BFMTypeManager.BFMType type = BFMTypeManager.getInstance().getType(levelId);
		return XApplication.getApplication().getString(R.string.chat_bfmtype_msg, type == null ? "" : type.getName());
	}
	
	/**
	 * A stored marker keyed by user id; once it exists, getId treats that conversation as answered
	 * and stops grouping its messages.
	 */
	private static class HasReply extends IDObject{

        private static final long serialVersionUID = 1L;

        public HasReply(String id) {
            super(id);
        }
	    
	}
	
}
