/*
 * Sends the group red-packet response notice and registers how it is drawn.
 * sendGroupRedResponseMessage builds a message whose ext object is a string map. sendProcess saves
 * that message and queues it for sending. onBuildSendXmlAttribute later copies four of the map's
 * keys onto the outgoing body. The config is also its own type processor and chat plugin, and it
 * adds GroupRedResponseProvider to each message adapter so the notice is shown in chat.
 */
package com.garbenor.bfm.im.message.groupredresponse;

import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.bfm.im.message.groupredpackets.GroupRedpackets;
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

import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;

public class GroupRedResponsePluginConfig extends MessagePlugin.PluginConfig implements ChatActivity.AddMessageViewProviderPlugin, MessageTypeProcessor, ChatActivity.ChatActivityInitFinishPlugin{
	
	public GroupRedResponsePluginConfig() {
		super(Constant.XMessage_TYPE_GroupRedResponse);
		setBodyType("");
	}
	
	@Override
	public void onAddMessageViewProvider(IMMessageAdapter adapter) {
		adapter.addIMMessageViewProvider(new GroupRedResponseProvider());
	}

	@Override
	public void onChatActivityInitFinish(ChatActivity activity) {
		
	}

	@Override
	public void onBuildSendXmlAttribute(Message message, XMessage xm, Message.Body body) {
		// The ext object must be the string map that sendGroupRedResponseMessage builds. Only
		// type, kind, rid and red_uid are written to the body. send_u_name stays local, where the
		// view provider uses it to choose its wording.
		HashMap<String, String> attr = (HashMap<String, String>) xm.getExtObj();
		body.attributes.addAttribute("type", attr.get("type"));
		body.attributes.addAttribute("kind", attr.get("kind"));
		body.attributes.addAttribute("rid", attr.get("rid"));
		body.attributes.addAttribute("red_uid", attr.get("red_uid"));
	}

	@Override
	public void onParseReceiveAttribute(XMessage xm, Message m, Message.Body body) {
		
	}

	@Override
	public MessageTypeProcessor createMessageTypeProcessor() {
		return this;
	}

	@Override
	public Object createChatActivityPlugin(ChatActivity chatActivity) {
		return this;
	}
	
	
	public static void sendGroupRedResponseMessage(GroupRedpackets mGroupRedpackets){
		XMessage message = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), Constant.XMessage_TYPE_GroupRedResponse);
		String group_name = "";
		IMGroup group = IMKernel.getInstance().getGroup(mGroupRedpackets.group_id);
		HashMap<String, String> event_attr = new HashMap<String,String>();
		event_attr.put("type", "redPacket");
		event_attr.put("kind", "getredpacket");
		event_attr.put("rid", mGroupRedpackets.rid);
		event_attr.put("red_uid", mGroupRedpackets.sponsor);
		event_attr.put("send_u_name", mGroupRedpackets.name);
		// If IMKernel knows the group, the message is a group message named after that group.
		// Otherwise it is a discussion message and takes the name carried by the red packet. The
		// same name is used as both user name and group name.
		if(null != group){
			group_name = group.getName();
			message.setFromType(XMessage.FROMTYPE_GROUP);
		}else{
			group_name = mGroupRedpackets.group_name;
			message.setFromType(XMessage.FROMTYPE_DISCUSSION);
		}
		message.setExtObj(event_attr);
		message.setFromSelf(true);
		message.setGroupId(mGroupRedpackets.group_id);
		message.setUserName(group_name);
		message.setGroupName(group_name);
		message.setSendTime(XApplication.getFixSystemTime());
		XApplication.getApplication().getString(R.string.im_red_response_receive,mGroupRedpackets.name);
		sendProcess(message);
	}
	
	private static void sendProcess(XMessage message) {
        // When offline, the message is marked sent and failed before the save, so the stored row
        // already records the failure.
        if (!IMKernel.isIMConnectionAvailable()) {
            message.setSended();
            message.setSendSuccess(false);
        }
        AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMessage, message);
        AndroidEventManager.getInstance().pushEvent(EventCode.HandleRecentChat, message);
        if (IMKernel.isIMConnectionAvailable()) {
            AndroidEventManager.getInstance().pushEvent(EventCode.IM_SendMessage, message);
        } else if (!message.isSended()) {
            message.setSended();
            message.updateDB();
        }
    }

}
