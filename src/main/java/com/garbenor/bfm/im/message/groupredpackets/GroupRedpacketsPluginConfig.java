/*
 * Registers the group red-packet message type with the IM layer. One object serves as the type's
 * message processor and as its chat-screen plugin. As the plugin it adds the left and right list
 * providers and, once the chat screen has finished initialising, registers an opener that launches
 * GroupRedpacketsActivity. On sending, it writes the red-packet fields into the outgoing body's
 * attributes. sendGroupRedpacketsMessage builds and stores a local message and queues it for
 * sending, or marks it failed when offline.
 */
package com.garbenor.bfm.im.message.groupredpackets;

import com.garbenor.bfm.Constant;
import com.garbenor.bfm.ui.im.GroupRedpacketsActivity;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMGroup;
import com.garbenor.im.IMKernel;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.IMMessageAdapter;

import org.jivesoftware.smack.packet.Message;

public class GroupRedpacketsPluginConfig extends MessagePlugin.PluginConfig implements 
		ChatActivity.AddMessageViewProviderPlugin,MessageTypeProcessor,ChatActivity.ChatActivityInitFinishPlugin{
	
	
	public GroupRedpacketsPluginConfig(){
		// Binds the config to XMessage_TYPE_GroupRedpackets, which is exposed to the other methods
		// as mMessageType.
		super(Constant.XMessage_TYPE_GroupRedpackets);
		
		setBodyType("");
	}
	
	@Override
	public void onAddMessageViewProvider(IMMessageAdapter adapter) {
		// Both providers are needed: the left one accepts only incoming messages and the right one
		// only the local user's.
		adapter.addIMMessageViewProvider(new GroupRedpacketsLeftProvider());
		adapter.addIMMessageViewProvider(new GroupRedpacketsRightProvider());
	}
	
	@Override
	public MessageTypeProcessor createMessageTypeProcessor() {
		// Returning this makes onBuildSendXmlAttribute and onParseReceiveAttribute below the
		// type's processing hooks.
		return this;
	}

	@Override
	public Object createChatActivityPlugin(ChatActivity activity) {
		return this;
	}

	@Override
	public void onChatActivityInitFinish(ChatActivity activity) {
		// Tapping a message of this type in the chat screen is routed to
		// GroupRedpacketsMessageOpener.
		activity.registerMessageOpener(mMessageType, new GroupRedpacketsMessageOpener());
	}

	@Override
	public void onBuildSendXmlAttribute(Message message, XMessage xm,
			Message.Body body) {
		// Fixed type and kind attributes tag the body as a red packet; rid, rtype and the remark
		// come from the ext object, so that object must be set before sending.
		GroupRedpackets redpackets = (GroupRedpackets) xm.getExtObj();
		body.attributes.addAttribute("type", "redPacket");
		body.attributes.addAttribute("kind", "red_packet");
		body.attributes.addAttribute("rid", redpackets.rid);
		body.attributes.addAttribute("rtype", redpackets.rtype);
		body.attributes.addAttribute("remark", redpackets.message);
	}
	
	@Override
	public void onParseReceiveAttribute(XMessage xm, Message message, Message.Body body) {
		
	}
	
	/**
	 * 发送群红包
	 * @param redpackets
	 * @param groupType
	 */
	public static void sendGroupRedpacketsMessage(GroupRedpackets redpackets, int groupType){
		// Creates the message with a fresh id and the red-packet type, and attaches the payload as
		// its ext object.
		XMessage msg = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), 
				Constant.XMessage_TYPE_GroupRedpackets);
		msg.setExtObj(redpackets);
		msg.setFromSelf(true);
		msg.setGroupId(redpackets.group_id);
		// 2 takes the name from the IM group, if it is cached for group_id. 3 uses group_name.
		// Any other value leaves from type and names unset.
		if (groupType == 2) {
			msg.setFromType(XMessage.FROMTYPE_GROUP);
			IMGroup group = IMKernel.getInstance().getGroup(redpackets.group_id);
			if (group != null) {
				msg.setUserName(group.getName());
				msg.setGroupName(group.getName());
			}
		} else if (groupType == 3) {
			msg.setFromType(XMessage.FROMTYPE_DISCUSSION);
			msg.setUserName(redpackets.group_name);
			msg.setGroupName(redpackets.group_name);
		}
		msg.setSendTime(XApplication.getFixSystemTime());
		
		// When offline, the message is marked sent but failed before it is saved, so the stored
		// row already shows the failure.
		if(!IMKernel.isIMConnectionAvailable()){
			msg.setSended();
			msg.setSendSuccess(false);
		}
		// The message is saved before the recent-chat update and the send event are raised.
		AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMessage, msg);
		AndroidEventManager.getInstance().pushEvent(EventCode.HandleRecentChat,msg);
		if(IMKernel.isIMConnectionAvailable()){
			AndroidEventManager.getInstance().pushEvent(EventCode.IM_SendMessage,msg);
		}else{
			// Offline, the message was normally marked sent at the earlier check; this branch
			// covers a connection that dropped between the two checks, and it then marks the
			// message sent and updates the stored row.
			if(!msg.isSended()){
				msg.setSended();
				msg.updateDB();
			}
		}
	}
	
	public static class GroupRedpacketsMessageOpener implements ChatActivity.MessageOpener{
		@Override
		public void onOpenMessage(XMessage msg, ChatActivity activity) {
			GroupRedpackets redpackets = (GroupRedpackets) msg.getExtObj();
			// A payload without group_id takes the message's group id, so the detail screen always
			// gets one when the message has it.
			if (redpackets.group_id == null) {
				redpackets.group_id = msg.getGroupId();
			}
			GroupRedpacketsActivity.startActivity(activity, redpackets, msg.isFromSelf());
		}
		
	}



}
