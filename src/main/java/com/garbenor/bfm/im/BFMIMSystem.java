/*
 * Adapts the generic XMPP messaging service to this app. At startup it registers the block-list
 * and WebRTC call plugins. It stamps a "level" attribute on outgoing messages and reads it back on
 * incoming ones. Incoming chat bodies and event packets pass through the overridden onProcess*
 * hooks, which check the sender prefix, the group or discussion flags in the participant and the
 * "kind", "type" and "subtype" attributes, then either build typed XMessage records for
 * onReceiveMessage or fall back to the superclass. System entries are filed under fixed pseudo
 * group ids such as "group_", "notice_" or "friendverify", and the friend-verify handlers delete
 * an earlier entry for the same user before inserting the new one.
 */
package com.garbenor.bfm.im;

import android.text.TextUtils;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.BFMSharedPreferenceDefine;
import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.NotifyDialogActivity;
import com.garbenor.bfm.im.message.groupredpackets.GroupRedpackets;
import com.garbenor.bfm.im.message.netcall.NetCallActivity;
import com.garbenor.bfm.ui.friendcircle.FCUtils;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.extention.webrtc.NetCallExtInfoProvider;
import com.garbenor.extention.webrtc.WebRtcPlugin;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XIMSystem;
import com.garbenor.im.XMessage;
import com.garbenor.im.extention.blacklist.BlackListPlugin;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.rtcclient.XBRTCClient;

import java.util.HashMap;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageEvent;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.packet.VCard;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handlers below share state inherited from the superclass: mIsAddFriendTwoDirection,
 * mConnection and mEventManager.
 */
public class BFMIMSystem extends XIMSystem{  
 

	
	/**
	 * Runs the superclass setup first, then enables mutual friending and wires the plugins. The
	 * WebRtcPlugin static setters are applied before its instance is registered.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Read in onProcessAddFriendKindMessage: when true, being added by someone makes this side
		// add them back.
		mIsAddFriendTwoDirection = true;
		
		registerPlugin(new BlackListPlugin());

		WebRtcPlugin.setCalledActivity(NetCallActivity.class);
		WebRtcPlugin.setClickStatusBarJumpActivity(NetCallActivity.class);
		WebRtcPlugin.setCallExtInfoProvider(new NetCallExtInfoProvider());
		
		registerPlugin(new WebRtcPlugin());
		
		// The STUN and TURN endpoints use the same host and port, and the TURN call also passes
		// the relay credentials.
		XBRTCClient.setStunServer("203.0.113.10", 3478);
		XBRTCClient.setTurnServer("203.0.113.10", 3478, "TURN_USERNAME", "TURN_PASSWORD");
	}


	/**
	 * Receive-side counterpart of onSendInit. After the superclass fills the common fields, it
	 * copies the body's "level" attribute into a new MessageExtra and attaches that as the
	 * message's extension object.
	 */
	@Override
	protected void onSetMessageCommonValue(XMessage xm, Message m) {
		super.onSetMessageCommonValue(xm, m);
		Message.Body body = m.getMessageBody(null);
		
		MessageExtra me = new MessageExtra();
		me.level_id = body.attributes.getAttributeValue("level");
		xm.setExtObj(me);
		
	}
	
	/**
	 * Adds the local user's level as a "level" body attribute to outgoing messages. Gifts, red
	 * packets, transfers and group red-packet responses are excluded and never carry it.
	 */
	@Override
	protected void onSendInit(Message message, XMessage xm) {
		super.onSendInit(message, xm);
		if(xm.getType() != Constant.XMessage_TYPE_Gift 
			&& xm.getType() != Constant.XMessage_TYPE_Redpackets
			&& xm.getType() != Constant.XMessage_TYPE_Transfer
			&& xm.getType() != Constant.XMessage_TYPE_GroupRedResponse){
			User u = BUtils.getLocalUser();
			message.getMessageBody(null).attributes.addAttribute("level", u.level_id);
		}
		
	}

	/**
	 * Discussion messages are built and sent here rather than through super.doSend. The message
	 * gets the discussion name as a "nick" attribute, plus the login nick and the suffixed local
	 * jid as "name" and "sponsor" body attributes, which is the form onProcessSingleChatBody reads
	 * back from group traffic.
	 */
	@Override
	protected void doSend(XMessage xm) throws XMPPException {
		if(xm.getFromType() == XMessage.FROMTYPE_DISCUSSION){
			
			String toId = xm.getOtherSideId();
			Chat chat = getOrCreateChat(toId, XMessage.FROMTYPE_DISCUSSION);
			
			Message message = new Message();
			// onSendInit runs before the extra attributes are added, so the body already has its
			// level attribute when name and sponsor join it.
			onSendInit(message, xm);
			message.attributes.addAttribute("nick", xm.getGroupName());
			message.getMessageBody(null).attributes.addAttribute("name",getLoginNick());
			message.getMessageBody(null).attributes.addAttribute("sponsor",addSuffixUserJid(getLocalUser()));
			chat.sendMessage(message);
		}else{
			// Outside discussions, gift, transfer and red-packet messages are not passed to
			// super.doSend in this method; every other type is.
			if (Constant.XMessage_TYPE_Gift != xm.getType()
					&& Constant.XMessage_TYPE_Transfer != xm.getType()
					&& Constant.XMessage_TYPE_Redpackets != xm.getType()) {
				// For group messages, a read aggregation entry under the "group_" bucket is
				// received locally before the real send.
				if(xm.getGroupId() != null){
					XMessage xm_alert = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(),
							Constant.XMessage_TYPE_GroupAggregation);
					
					xm_alert.setFromType(XMessage.FROMTYPE_GROUP);
					xm_alert.setGroupId("group_");
					xm_alert.setContent(getString(R.string.im_aggregation_content));
					xm_alert.setSendTime(System.currentTimeMillis());
					xm_alert.setReaded(true);
				
					BUtils.receiveMessage(xm_alert);
				}
				super.doSend(xm);
			}
		}
	}
	
	
	/**
	 * The order of the checks matters. Official senders are cached first, then any group or
	 * discussion traffic refreshes the aggregation entry. Group red-packet bodies are consumed and
	 * return early. Only after that does ordinary content go either to the superclass or, for
	 * group video, to the local group path at the end.
	 */
	@Override
	protected void onProcessSingleChatBody(Chat chat, Message message, Message.Body body) {
		// Sender ids starting with "man", "mall" or "sel_" count as official accounts, and their
		// profile is stored before the body is processed.
		if(message.getFrom().startsWith("man") || message.getFrom().startsWith("mall") || message.getFrom().startsWith("sel_")){
			saveOfficialUser(message);
			if (message.getFrom().startsWith("man")){
				
				String content = body.getMessage();
				// A "man" message containing this fixed phrase marks the local user as VIP, saves
				// the updated vcard and pushes HTTP_GetUserLimit so the limits are fetched again.
				if(content.contains("亲，秀之梦赠送了您")){
			        User user = BUtils.getLocalUser();
		        	user.is_vip = true;
		        	VCardProvider.getInstance().saveVCard(user);
		        	 AndroidEventManager.getInstance().pushEvent(BFMEventCode.HTTP_GetUserLimit);
				}
			}
		}
		// Every group or discussion body, red-packet ones included, produces a read aggregation
		// entry stamped with this message's send time.
		if(chat.getParticipant().contains(GROUP_FLAG) || chat.getParticipant().contains(DISCUSSION_FLAG)){
			XMessage xm = onCreateXMessage(XMessage.buildMessageId(), Constant.XMessage_TYPE_GroupAggregation);
			xm.setFromType(XMessage.FROMTYPE_GROUP);
			xm.setGroupId("group_");
			xm.setGroupName(getString(R.string.im_aggregation_title));
			xm.setReaded(true);
			xm.setSendTime(parseMessageSendTime(message));
			
			onReceiveMessage(xm);
		}
		
		if (chat.getParticipant().contains(GROUP_FLAG) || chat.getParticipant().contains(DISCUSSION_FLAG)) {
			
			String type = body.attributes.getAttributeValue("type");
		
			// Two red-packet kinds are handled in this block: "red_packet" announces a new packet
			// and "getredpacket" reports a grab, and both return before the generic path below.
			// Any other kind falls through to that path.
			if(type!=null && type.equals("redPacket")){
				//群红包
				String kind = body.attributes.getAttributeValue("kind");
				if(kind != null && kind.equals("red_packet")){
					XMessage xm = onCreateXMessage(XMessage.buildMessageId(),
                            Constant.XMessage_TYPE_GroupRedpackets);
					xm.setFromType(XMessage.FROMTYPE_GROUP);
					xm.setFromSelf(false);
					// The group id is the chat participant with its suffix removed, and the
					// sponsor jid is stripped to a user id for both the message and the packet
					// record.
					xm.setGroupId(removeSuffix(chat.getParticipant()));
					xm.setGroupName(message.attributes.getAttributeValue("nick"));
					xm.setUserId(removeSuffix(body.attributes.getAttributeValue("sponsor")));
					xm.setUserName(message.attributes.getAttributeValue("nick"));
					xm.setSendTime(parseMessageSendTime(message));

					GroupRedpackets groupRedpackets = new GroupRedpackets();
					groupRedpackets.rid = body.attributes.getAttributeValue("rid");
					groupRedpackets.rtype = body.attributes.getAttributeValue("rtype");
					groupRedpackets.sponsor = removeSuffix(body.attributes.getAttributeValue("sponsor"));
					groupRedpackets.name = body.attributes.getAttributeValue("name");
					groupRedpackets.message = body.attributes.getAttributeValue("remark");
					groupRedpackets.group_name = message.attributes.getAttributeValue("nick");
					
					xm.setExtObj(groupRedpackets);
					onReceiveMessage(xm);
					return;
					
				}else if(kind != null && kind.equals("getredpacket")){
					//其他群成员响应抢红包事件
					String red_uid = body.attributes.getAttributeValue("red_uid");
					
					// A response entry is created only when red_uid equals the local user. Its map
					// holds, under get_u_name, the cached vcard name of the user in the sponsor
					// attribute.
					if(red_uid != null && red_uid.equals(IMKernel.getLocalUser())){
						XMessage xm = onCreateXMessage(XMessage.buildMessageId(),
                                Constant.XMessage_TYPE_GroupRedResponse);
						xm.setFromType(XMessage.FROMTYPE_GROUP);
						xm.setFromSelf(false);
						// Here the group id comes from the message sender, not the chat
						// participant.
						xm.setGroupId(removeSuffix(message.getFrom()));
						xm.setGroupName(message.attributes.getAttributeValue("nick"));
						xm.setUserName(message.attributes.getAttributeValue("nick"));
						UserDetail user = (UserDetail) VCardProvider.getInstance().loadVCard(removeSuffix(body.attributes.getAttributeValue("sponsor")), false);
						
						HashMap<String, String> xmHashMap = new HashMap<String, String>();
						xmHashMap.put("get_u_name", user.getName());
						xm.setExtObj(xmHashMap);
						xm.setSendTime(parseMessageSendTime(message));
						onReceiveMessage(xm);
					
					}
					// Returns whether or not red_uid matched, so grabs naming other users produce
					// nothing.
					return;
				}
			}
		}
			
		// From here on, the body is ordinary content and its type comes from parseMessageType.
		XMessage xm = onCreateXMessage(onCreateReceiveXMessageId(message), parseMessageType(body));
		boolean bFromSelf = false;
		// A one-to-one chat always goes to the superclass. A group or discussion chat also goes
		// there unless the parsed type is TYPE_VIDEO; in that case the else branch builds the
		// group record here.
		if ((!chat.getParticipant().contains(GROUP_FLAG) && ! chat.getParticipant().contains(DISCUSSION_FLAG))//过滤掉所有IMG消息添加
                || xm.getType() != XMessage.TYPE_VIDEO) {
			super.onProcessSingleChatBody(chat, message, body);
			
		}else{
			xm.setFromType(XMessage.FROMTYPE_GROUP);
			xm.setGroupId(removeSuffix(chat.getParticipant()));
			xm.setGroupName(message.attributes.getAttributeValue("nick"));
			xm.setUserId(removeSuffix(body.attributes.getAttributeValue("sponsor")));
			xm.setUserName(message.attributes.getAttributeValue("nick"));
			// The sender counts as self when the sponsor id is a local id. Self-sent copies are
			// marked sent and successful, and no display name is cached for them.
			bFromSelf = isLocalId(xm.getUserId());

			onSetMessageCommonValue(xm, message);
			if (bFromSelf) {
				xm.setFromSelf(bFromSelf);
				xm.setSended();
				xm.setSendSuccess(true);
			}else{
				String name;
				// For incoming entries, the cached name is the group name when the message is from
				// a group and the user name otherwise. Empty names are not saved.
				if(xm.isFromGroup()){
					name = xm.getGroupName();
				}else{
					name = xm.getUserName();
				}
				if(!TextUtils.isEmpty(name)){
					VCardProvider.getInstance().saveName(xm.getOtherSideId(), name, 
							IMKernel.fromTypeToActivityType(xm.getFromType()));
				}
			}
			onReceiveMessage(xm);
		}

	}
	
	
	/**
	 * Routes event packets by their "kind" attribute. "notice" is split further by the numeric
	 * "type" attribute, friend, group and red-packet kinds build local entries, and unknown kinds
	 * go to the superclass. Where JSON parsing fails before onReceiveMessage, the stack trace is
	 * printed and no entry is created.
	 */
	@Override
	protected void onProcessSingleChatEvent(Chat chat, Message message,
			 MessageEvent event) {
		
		String strKind = event.mAttris.getAttributeValue("kind");
		// saveOfficialUser runs before the sender is rewritten because it loads the profile from
		// the original from address. After that, "man" and "mall" senders are each normalized to
		// one fixed jid, while "sel_" senders keep theirs.
		if(message.getFrom().startsWith("man") || message.getFrom().startsWith("mall") || message.getFrom().startsWith("sel_")){
			saveOfficialUser(message);
			if (message.getFrom().startsWith("man")){
				message.setFrom("man_1@im.example");
				
			}else if (message.getFrom().startsWith("mall")){
				message.setFrom("mall@im.example");
				
			}else if (message.getFrom().startsWith("sel_")){
				
			}
			
		}
		// For notices, the sender is the participant without its suffix and the display name is
		// the "nick" attribute. Most of the type branches below reuse both.
		if ("notice".equals(strKind)) {
			String strUserId = removeSuffix(chat.getParticipant());
			String strUserName = message.attributes.getAttributeValue("nick");
			String type = event.mAttris.getAttributeValue("type");
			// Type "1" is a system notice, filed under the "notice_" pseudo group with the event
			// text as content.
			if ("1".equals(type)) {
				XMessage xm = onCreateXMessage(XMessage.buildMessageId(),
                        Constant.XMessage_TYPE_Notice);
				xm.setFromType(XMessage.FROMTYPE_GROUP);
				xm.setGroupId("notice_");
				xm.setUserId(strUserId);
				xm.setUserName(strUserName);
				xm.setContent(event.getContent());
				xm.setSendTime(parseMessageSendTime(message));

				onReceiveMessage(xm);
			}else if("2".equals(type)){
				
				// Type "2" is a level-up. Subtypes 3 to 6 each open a dialog with a matching title
				// and badge drawable; any other subtype does nothing.
				String bfmType = event.mAttris.getAttributeValue("subtype");
				if ("3".equals(bfmType)) {//涨级到壕
					NotifyDialogActivity.launch(BFMIMSystem.this, getString(R.string.gold_vip_levelup) + getString(R.string.type_rich), R.drawable.gradeup_3);
				}else if("4".equals(bfmType)){
					NotifyDialogActivity.launch(BFMIMSystem.this, getString(R.string.gold_vip_levelup)+ getString(R.string.type_richwomen), R.drawable.gradeup_2);
				}else if("5".equals(bfmType)){
					NotifyDialogActivity.launch(BFMIMSystem.this, getString(R.string.gold_vip_levelup)+ getString(R.string.type_handsome), R.drawable.gradeup_4);
				}else if("6".equals(bfmType)){
					NotifyDialogActivity.launch(BFMIMSystem.this, getString(R.string.gold_vip_levelup)+ getString(R.string.type_bfm), R.drawable.gradeup_1);
				}
				
				
			}else if ("3".equals(type)) {
                // Type "3" is a gift. The JSON must carry name, thumb_pic and level, which map to
                // the ext string, the url and MessageExtra.level_id.
                try {
                    JSONObject jo = new JSONObject(event.getContent());
                    String name = jo.getString("name");
                    String thumb_pic = jo.getString("thumb_pic");
                    String level = jo.getString("level");

                    XMessage xm = onCreateXMessage(XMessage.buildMessageId(),
                            Constant.XMessage_TYPE_Gift);
                    xm.setFromType(XMessage.FROMTYPE_SINGLE);
                    xm.setUserId(strUserId);
                    xm.setUserName(strUserName);
                    xm.setUrl(thumb_pic);
                    xm.setExtString(name);
                    MessageExtra me = new MessageExtra();
                    me.level_id = level;
                    xm.setExtObj(me);
                    xm.setSendTime(parseMessageSendTime(message));

                    onReceiveMessage(xm);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
				
				// These two lines sit outside the try, so the new-gift flag and the notify event
				// fire even when the gift JSON fails to parse.
				BFMSharedPreferenceDefine.setBooleanValue("newgift", true);
				mEventManager.pushEvent(BFMEventCode.LOCAL_Notify, true);
			}else if("4".equals(type)){
				// Type "4" only sets a flag and pushes the notify event, with no message entry.
				BFMSharedPreferenceDefine.setBooleanValue("newsender", true);
				mEventManager.pushEvent(BFMEventCode.LOCAL_Notify, true);
			}else if("5".equals(type)){
				// Type "5" is a level-down. Subtypes 1 and 2 open the dialog without a drawable,
				// and 3 and 4 with one.
				String bfmType = event.mAttris.getAttributeValue("subtype");
				if ("1".equals(bfmType)) {//降级到普通用户
					NotifyDialogActivity.launch(BFMIMSystem.this, getString(R.string.gold_vip_leveldown) + getString(R.string.type_man));
				}else if("2".equals(bfmType)){
					NotifyDialogActivity.launch(BFMIMSystem.this, getString(R.string.gold_vip_leveldown)+ getString(R.string.type_women));
				}else if("3".equals(bfmType)){
					NotifyDialogActivity.launch(BFMIMSystem.this, getString(R.string.gold_vip_leveldown)+ getString(R.string.type_rich), R.drawable.gradeup_3);
				}else if("4".equals(bfmType)){
					NotifyDialogActivity.launch(BFMIMSystem.this, getString(R.string.gold_vip_leveldown)+ getString(R.string.type_richwomen), R.drawable.gradeup_2);
				}
			}else if("8".equals(type)){
                // Type "8" is a one-to-one red packet. The parsed JSON is serialized back into the
                // content.
                try {
                    JSONObject jo = new JSONObject(event.getContent());
                    XMessage xm = onCreateXMessage(XMessage.buildMessageId(),
                            Constant.XMessage_TYPE_Redpackets);
                    xm.setFromType(XMessage.FROMTYPE_SINGLE);
                    xm.setUserId(strUserId);
                    xm.setUserName(strUserName);
                    xm.setContent(jo.toString());

                    MessageExtra me = new MessageExtra();
                    xm.setExtObj(me);
                    xm.setSendTime(parseMessageSendTime(message));

                    onReceiveMessage(xm);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

			}else if("7".equals(type)){
				try {
                    JSONObject jo = new JSONObject(event.getContent());

                    // Type "7" is a transfer. remark and money are read only to require them:
                    // getString throws JSONException on a missing key, and then no entry is
                    // created.
                    String remark = jo.getString("remark");
                    String money = jo.getString("money");

                    XMessage xm = onCreateXMessage(XMessage.buildMessageId(),
                            Constant.XMessage_TYPE_Transfer);
                    xm.setFromType(XMessage.FROMTYPE_SINGLE);
                    xm.setUserId(strUserId);
                    xm.setUserName(strUserName);
                    xm.setContent(jo.toString());

                    MessageExtra me = new MessageExtra();
                    xm.setExtObj(me);
                    xm.setSendTime(parseMessageSendTime(message));

                    onReceiveMessage(xm);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


			}else if("9".equals(type)){
					try {

                        // Type "9" is a comment notice under the "comment_" pseudo group, with the
                        // JSON as content.
                        XMessage xm = onCreateXMessage(XMessage.buildMessageId(),
                                Constant.XMessage_TYPE_Comment);
                        xm.setFromType(XMessage.FROMTYPE_GROUP);
                        xm.setGroupId("comment_");
                        xm.setUserId(strUserId);
                        xm.setUserName(strUserName);
                        JSONObject jo = new JSONObject(event.getContent());
                        xm.setContent(jo.toString());
                        xm.setSendTime(parseMessageSendTime(message));

                        onReceiveMessage(xm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
			}else if("11".equals(type)){

                // Types "11" and "16" carry no content and only record the sender under their own
                // pseudo groups.
                XMessage xm = onCreateXMessage(XMessage.buildMessageId(),
                        Constant.XMessage_TYPE_UserPush);
                xm.setFromType(XMessage.FROMTYPE_GROUP);
                xm.setGroupId("userpush_");
                xm.setUserId(strUserId);
                xm.setUserName(strUserName);
                xm.setSendTime(parseMessageSendTime(message));

                onReceiveMessage(xm);

			}else if("16".equals(type)){
                XMessage xm = onCreateXMessage(XMessage.buildMessageId(),
                        Constant.XMessage_TYPE_FindFriend);
                xm.setFromType(XMessage.FROMTYPE_GROUP);
                xm.setGroupId("friend_");
                xm.setUserId(strUserId);
                xm.setUserName(strUserName);
                xm.setSendTime(parseMessageSendTime(message));

                onReceiveMessage(xm);
            }else if("12".equals(type)){
                try {
                    // Type "12" is an event share attributed to the fixed official account. The
                    // match-dialog event is pushed only after the entry is received, so JSON
                    // without id or name still yields the entry but no dialog.
                    XMessage xm = onCreateXMessage(XMessage.buildMessageId(),
                            Constant.XMessage_TYPE_EventShare);
                    xm.setFromType(XMessage.FROMTYPE_SINGLE);
                    xm.setUserId("man_1");
                    xm.setUserName("秀之梦官方客服");
                    JSONObject jo = new JSONObject(event.getContent());
                    xm.setContent(jo.toString());
                    xm.setSendTime(parseMessageSendTime(message));

                    onReceiveMessage(xm);

                    String match_id = jo.getString("id");
                    String match_name = jo.getString("name");
                    AndroidEventManager.getInstance().pushEvent(BFMEventCode.LOCAL_AlertMatchDialog, match_id, match_name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }else if ("13".equals(type)){
                try {
                    // Type "13" uses the same attribution as "12" but pushes no follow-up event.
                    XMessage xm = onCreateXMessage(XMessage.buildMessageId(),
                            Constant.XMessage_TYPE_WorkShare);
                    xm.setFromType(XMessage.FROMTYPE_SINGLE);
                    xm.setUserId("man_1");
                    xm.setUserName("秀之梦官方客服");
                    JSONObject jo = new JSONObject(event.getContent());
                    xm.setContent(jo.toString());
                    xm.setSendTime(parseMessageSendTime(message));
                    onReceiveMessage(xm);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if ("17".equals(type)) {
                // Type "17" only signals a new friend-circle share.
                mEventManager.pushEvent(BFMEventCode.LOCAL_FriendCircleNewShare);

            } else if ("18".equals(type)
                    || "19".equals(type)
                    || "20".equals(type)
                    || "28".equals(type)) {
                // Types 18, 19, 20 and 28 raise the friend-circle unread count. avatar stays null
                // when the content has no parsable avatar key, and the notice event is pushed
                // either way.
                FCUtils.addFriendCircleUnreadNotice();
                String avatar = null;
                try {
                    avatar = new JSONObject(event.getContent()).getString("avatar");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mEventManager.pushEvent(BFMEventCode.LOCAL_FriendCircleNewNotice, avatar);

            } else if ("21".equals(type)) {
                // Types 21 to 24 attribute the entry to the sender and keep the "subtype"
                // attribute in the ext string.
                String subtype = event.mAttris.getAttributeValue("subtype");
                try {
                    JSONObject jo = new JSONObject(event.getContent());
                    XMessage xm = onCreateXMessage(XMessage.buildMessageId(), Constant.XMessage_TYPE_MallSendOrInviteRequest);
                    xm.setFromType(XMessage.FROMTYPE_SINGLE);
                    xm.setUserId(strUserId);
                    xm.setUserName(strUserName);
                    xm.setContent(jo.toString());
                    xm.setExtString(subtype);
                    MessageExtra me = new MessageExtra();
                    xm.setExtObj(me);
                    xm.setSendTime(parseMessageSendTime(message));
                    onReceiveMessage(xm);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if ("22".equals(type)) {
                String subtype = event.mAttris.getAttributeValue("subtype");
                try {
                    JSONObject jo = new JSONObject(event.getContent());
                    XMessage xm = onCreateXMessage(XMessage.buildMessageId(), Constant.XMessage_TYPE_MallSIRPositive);
                    xm.setFromType(XMessage.FROMTYPE_SINGLE);
                    xm.setUserId(strUserId);
                    xm.setUserName(strUserName);
                    xm.setContent(jo.toString());
                    xm.setExtString(subtype);
                    MessageExtra me = new MessageExtra();
                    xm.setExtObj(me);
                    xm.setSendTime(parseMessageSendTime(message));
                    onReceiveMessage(xm);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if ("23".equals(type)) {
                String subtype = event.mAttris.getAttributeValue("subtype");
                try {
                    JSONObject jo = new JSONObject(event.getContent());
                    XMessage xm = onCreateXMessage(XMessage.buildMessageId(), Constant.XMessage_TYPE_MallSIRNegative);
                    xm.setFromType(XMessage.FROMTYPE_SINGLE);
                    xm.setUserId(strUserId);
                    xm.setUserName(strUserName);
                    xm.setContent(jo.toString());
                    xm.setExtString(subtype);
                    MessageExtra me = new MessageExtra();
                    xm.setExtObj(me);
                    xm.setSendTime(parseMessageSendTime(message));
                    onReceiveMessage(xm);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else if ("24".equals(type)) {
                String subtype = event.mAttris.getAttributeValue("subtype");
                try {
                    JSONObject jo = new JSONObject(event.getContent());
                    XMessage xm = onCreateXMessage(XMessage.buildMessageId(), Constant.XMessage_TYPE_MallSIReceived);
                    xm.setFromType(XMessage.FROMTYPE_SINGLE);
                    xm.setUserId(strUserId);
                    xm.setUserName(strUserName);
                    xm.setContent(jo.toString());
                    xm.setExtString(subtype);
                    MessageExtra me = new MessageExtra();
                    xm.setExtObj(me);
                    xm.setSendTime(parseMessageSendTime(message));
                    onReceiveMessage(xm);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else if ("25".equals(type)) {
                String subtype = event.mAttris.getAttributeValue("subtype");
                try {
                    JSONObject jo = new JSONObject(event.getContent());
                    // Types 25 to 27 are attributed to the "mall" user id with a fixed display
                    // name, whatever the packet's actual sender.
                    XMessage xm = onCreateXMessage(XMessage.buildMessageId(), Constant.XMessage_TYPE_MallDelivery);
                    xm.setFromType(XMessage.FROMTYPE_SINGLE);
                    xm.setUserId("mall");
                    xm.setUserName("礼物商城");
                    xm.setContent(jo.toString());
                    xm.setExtString(subtype);
                    MessageExtra me = new MessageExtra();
                    xm.setExtObj(me);
                    xm.setSendTime(parseMessageSendTime(message));
                    onReceiveMessage(xm);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if ("26".equals(type)) {
                String subtype = event.mAttris.getAttributeValue("subtype");
                try {
                    JSONObject jo = new JSONObject(event.getContent());
                    XMessage xm = onCreateXMessage(XMessage.buildMessageId(), Constant.XMessage_TYPE_MallRefund);
                    xm.setFromType(XMessage.FROMTYPE_SINGLE);
                    xm.setUserId("mall");
                    xm.setUserName("礼物商城");
                    xm.setContent(jo.toString());
                    xm.setExtString(subtype);
                    MessageExtra me = new MessageExtra();
                    xm.setExtObj(me);
                    xm.setSendTime(parseMessageSendTime(message));
                    onReceiveMessage(xm);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if ("27".equals(type)) {
                String subtype = event.mAttris.getAttributeValue("subtype");
                try {
                    JSONObject jo = new JSONObject(event.getContent());
                    XMessage xm = onCreateXMessage(XMessage.buildMessageId(), Constant.XMessage_TYPE_MallApplySeller);
                    xm.setFromType(XMessage.FROMTYPE_SINGLE);
                    xm.setUserId("mall");
                    xm.setUserName("礼物商城");
                    xm.setContent(jo.toString());
                    xm.setExtString(subtype);
                    MessageExtra me = new MessageExtra();
                    xm.setExtObj(me);
                    xm.setSendTime(parseMessageSendTime(message));
                    onReceiveMessage(xm);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
		} else if ("addfriendask".equals(strKind)) {
			// A friend request is filed as a text entry under "friendverify" with ext string "3".
			// An empty event body falls back to a formatted request text that uses the nick.
			String strUserId = removeSuffix(chat.getParticipant());
			XMessage xm = onCreateXMessage(XMessage.buildMessageId(),
                    XMessage.TYPE_TEXT);
			xm.setFromType(XMessage.FROMTYPE_GROUP);
			xm.setGroupId("friendverify");
			xm.setUserId(strUserId);
			xm.setUserName(message.attributes.getAttributeValue("nick"));
			xm.setFromSelf(false);
			if (TextUtils.isEmpty(event.getContent())) {
				xm.setContent(getString(R.string.apply_add_you_friend,
						xm.getUserName()));
			} else {
				xm.setContent(event.getContent());
			}
			xm.setSendTime(parseMessageSendTime(message));
			xm.setExtString("3");
			
			// If an earlier verify entry for the same user is found, it is deleted synchronously
			// through runEvent and its removal is announced before the new entry is received.
			XMessage oldMessage = BUtils.getOldXMessage(xm.getGroupId(), xm.getUserId());
			if(oldMessage != null){
				mEventManager.runEvent(EventCode.DB_DeleteMessage, xm.getGroupId(), oldMessage.getId());
				mEventManager.pushEvent(BFMEventCode.LOCAL_VerifyRecordChanged, oldMessage, true);
			}

			onReceiveMessage(xm);
		} else if ("creategroup".equals(strKind)) {

			// Group creation refreshes the aggregation entry and then lets the superclass process
			// the event too.
			XMessage xm = onCreateXMessage(XMessage.buildMessageId(),
                    Constant.XMessage_TYPE_GroupAggregation);
			xm.setFromType(XMessage.FROMTYPE_GROUP);
			xm.setGroupId("group_");
			xm.setGroupName(getString(R.string.im_aggregation_title));
			xm.setReaded(true);
			onReceiveMessage(xm);
			
			super.onProcessSingleChatEvent(chat, message, event);
		}else if ("red_packet".equals(strKind)) {
			
			// Event-form red packet. Unlike the body form above, the sponsor is used as sent,
			// without removeSuffix, and the remark comes from the event content.
			XMessage xm = onCreateXMessage(XMessage.buildMessageId(),
                    Constant.XMessage_TYPE_GroupRedpackets);
			xm.setFromType(XMessage.FROMTYPE_GROUP);
			xm.setFromSelf(false);
			
			xm.setGroupId(removeSuffix(chat.getParticipant()));
			xm.setGroupName(message.attributes.getAttributeValue("nick"));
			xm.setUserId(event.mAttris.getAttributeValue("sponsor"));
			xm.setUserName(message.attributes.getAttributeValue("nick"));
		
			GroupRedpackets groupRedpackets = new GroupRedpackets();
			groupRedpackets.rid = event.mAttris.getAttributeValue("rid");
			groupRedpackets.rtype = event.mAttris.getAttributeValue("rtype");
			groupRedpackets.sponsor = event.mAttris.getAttributeValue("sponsor");
			groupRedpackets.name = event.mAttris.getAttributeValue("name");
			groupRedpackets.message = event.getContent();
			xm.setExtObj(groupRedpackets);
		
			onReceiveMessage(xm);
			
			
		}else if ("getredpacket".equals(strKind)) {
		
			// A grab report becomes an entry only when the uid attribute is the local user. The
			// group id and name come from gid and gname, and the content names the user found by
			// from_user in the vcard cache.
			if(event.mAttris.getAttributeValue("uid").equals(IMKernel.getLocalUser())){
			
				XMessage xm = onCreateXMessage(XMessage.buildMessageId(),
                        Constant.XMessage_TYPE_GroupRedResponse);
				xm.setFromType(XMessage.FROMTYPE_GROUP);
				xm.setFromSelf(false);
				
				xm.setGroupId(event.mAttris.getAttributeValue("gid"));
				xm.setGroupName(event.mAttris.getAttributeValue("gname"));
				xm.setUserName(event.mAttris.getAttributeValue("gname"));
				
				UserDetail user = (UserDetail) VCardProvider.getInstance().loadVCard(event.mAttris.getAttributeValue("from_user"), false);
				xm.setContent(getString(R.string.im_red_response_send,user.getName()));
				
				xm.setSendTime(parseMessageSendTime(message));
				onReceiveMessage(xm);
			
			
			}
		}else {
			super.onProcessSingleChatEvent(chat, message, event);
		}
	}

	/**
	 * 被加用户
	 */
	@Override
	protected void onProcessAddFriendKindMessage(Chat chat, Message message,
			MessageEvent event) {

		
		// Runs on the side that was added. When nick is empty, the name falls back to the cached
		// vcard name. With mIsAddFriendTwoDirection set, the adder is added back one way, and any
		// failure is only printed.
		String strUserId = removeSuffix(chat.getParticipant());
		String name = message.attributes.getAttributeValue("nick");
		if(TextUtils.isEmpty(name)){
			name = VCardProvider.getInstance().getCacheName(strUserId);
		}
		if (mIsAddFriendTwoDirection){
			try {
				doAddFriendOneDirection(strUserId, name);
			} catch (Exception e) {
                e.printStackTrace();
            }
		}
	}

	/**
	 * 加人用户
	 */
	@Override
	protected void onProcessAddFriendConfirmKindMessage(Chat chat,
			Message message, MessageEvent event) {

		
		// Runs on the requesting side once the request is confirmed. It adds the other user if
		// they are not yet a friend, then posts a prompt in the one-to-one chat and a
		// "friendverify" entry with ext string "4".
		String strUserId = removeSuffix(chat.getParticipant());
		String name = message.attributes.getAttributeValue("nick");
		if(TextUtils.isEmpty(name)){
			name = VCardProvider.getInstance().getCacheName(strUserId);
		}
		if(!isFriend(strUserId)){
			try {
				doAddFriendOneDirection(strUserId, name);
			} catch (Exception e) {
                e.printStackTrace();
            }
		}
		XMessage xm = onCreateXMessage(XMessage.buildMessageId(), XMessage.TYPE_PROMPT);
		xm.setUserId(strUserId);
		xm.setUserName(name);
		xm.setFromType(XMessage.FROMTYPE_SINGLE);
		xm.setSendTime(parseMessageSendTime(message));
		xm.setContent(getString(R.string.add_friend_confirm,xm.getUserName()));

		onReceiveMessage(xm);
		
		XMessage xm2 = onCreateXMessage(XMessage.buildMessageId(), XMessage.TYPE_TEXT);
		xm2.setFromType(XMessage.FROMTYPE_GROUP);
		xm2.setGroupId("friendverify");
		xm2.setUserId(strUserId);
		xm2.setUserName(name);
		xm2.setContent(getString(R.string.add_friend_pass));
		xm2.setSendTime(parseMessageSendTime(message));
		xm2.setExtString("4");
		// As with friend requests, an earlier verify entry for this user is deleted and announced
		// before the pass entry replaces it.
		XMessage oldMessage = BUtils.getOldXMessage(xm2.getGroupId(), xm2.getUserId());
		if(oldMessage != null){
			mEventManager.runEvent(EventCode.DB_DeleteMessage, xm2.getGroupId(), oldMessage.getId());
			mEventManager.pushEvent(BFMEventCode.LOCAL_VerifyRecordChanged, oldMessage, true);
		}
		onReceiveMessage(xm2);

	}
	
	/**
	 * Loads the vcard for a full jid over the current connection. It returns null when the load
	 * throws XMPPException, and saveOfficialUser then saves nothing.
	 */
	private VCard getUserVCard(String user){
		VCard vcard = new VCard();
		try {
			vcard.load(this.mConnection,user);
		} catch (XMPPException e) {
			e.printStackTrace();
			return null;
		}
		return vcard;
	}
	
	/**
	 * Caches an official sender's profile under the part of the jid before "@". "man" and "sel_"
	 * senders take their nickname and their DESC field, used for both picture fields, from the
	 * server vcard. "mall" senders get a fixed name and the head_pic value from JSON embedded in
	 * the message.
	 */
	private void saveOfficialUser(Message message){
		if (message.getFrom().startsWith("man") || message.getFrom().startsWith("sel_")){
			VCard vCard = getUserVCard(message.getFrom());
			if (vCard == null) {
				return;
			}
			String avatar_url = vCard.getField("DESC");
			String nickname = vCard.getNickName();
	
			UserDetail user =  new UserDetail(message.getFrom().split("@")[0]);
			user.setName(nickname);
			user.pic = avatar_url;
			user.thumb_pic = avatar_url;
			VCardProvider.getInstance().saveVCard(user);
			
		}else if (message.getFrom().startsWith("mall")){
			String avatar_url = null;
			new MessageEvent();
			// The JSON comes from the XML of the "jabber:client" extension. The text between the
			// first "{" and the next "}" is wrapped in braces again, then "&quot;" becomes a quote
			// and backslashes are removed. For example,
			// ...{&quot;head_pic&quot;:&quot;a.png&quot;}... becomes {"head_pic":"a.png"}.
			PacketExtension pe = message.getExtension("jabber:client");
			String[] strs = pe.toXML().split("\\{");
			strs = strs[1].split("\\}");
			String json = "{" + strs[0] + "}";
			json = json.replace("&quot;", "\"").replace("\\", "");
			try {
				JSONObject jo = new JSONObject(json);
				avatar_url = jo.getString("head_pic");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If parsing fails, avatar_url stays null and the profile is still saved with the
			// fixed name.
			String nickname = "礼物商城";

			UserDetail user =  new UserDetail(message.getFrom().split("@")[0]);
			user.setName(nickname);
			user.pic = avatar_url;
			user.thumb_pic = avatar_url;
			VCardProvider.getInstance().saveVCard(user);
		}

	}


}
