/*
 * Builds, stores and sends the system prompt shown when a user quits a discussion group.
 * sendQuitDiscussionMessage puts the quit type and the sender's id and name in a HashMap on the
 * message. It then hands the message to sendProcess, which saves it, updates recent chats and,
 * when connected, queues the send. When the message is serialized, onBuildSendXmlAttribute copies
 * that map into body attributes. QuitDiscussionResponseProvider displays the prompt.
 */
package com.garbenor.bfm.im.message.quitdiscussion;

import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.IMMessageAdapter;

import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;

public class QuitDiscussionResponsePluginConfig extends MessagePlugin.PluginConfig
	implements ChatActivity.AddMessageViewProviderPlugin,MessageTypeProcessor,ChatActivity.ChatActivityInitFinishPlugin{

	public QuitDiscussionResponsePluginConfig(int msgType) {
		super(Constant.XMessage_TYPE_QuitDiscussionResponse);
		setBodyType("");
	}
	
	@Override
	public void onAddMessageViewProvider(IMMessageAdapter adapter) {
		adapter.addIMMessageViewProvider(new QuitDiscussionResponseProvider());
	}


	@Override
	public void onBuildSendXmlAttribute(Message message, XMessage msg, Message.Body body) {
		// The cast expects the map built by sendQuitDiscussionMessage. Keys type, send_u_id and
		// send_u_name become attributes type, uid and uname.
		HashMap<String, String> map = (HashMap<String, String>) msg.getExtObj();
		body.attributes.addAttribute("type", map.get("type"));
		body.attributes.addAttribute("uid", map.get("send_u_id"));//发送人的uid
		body.attributes.addAttribute("uname", map.get("send_u_name"));//发送人的名字
	}
	
	@Override
	public void onParseReceiveAttribute(XMessage xm, Message message, Message.Body body) {
		
	}

	@Override
	public MessageTypeProcessor createMessageTypeProcessor() {
		return this;
	}

	@Override
	public Object createChatActivityPlugin(ChatActivity activity) {
		return this;
	}
	
	/**
	 * 发送退出讨论组的系统消息
	 * @param qz_id 群id
	 * @param qz_name 群名
	 * @param sponsor 发送人id
	 * @param send_name 发送人名字
	 */
	public static void sendQuitDiscussionMessage(String qz_id,String qz_name,String sponsor,String send_name){
		XMessage message = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(),
				Constant.XMessage_TYPE_QuitDiscussionResponse);
		HashMap<String, String> event_attr = new HashMap<String, String>();
		event_attr.put("type", "quitQz");
		event_attr.put("send_u_id", sponsor);//发送人id
		event_attr.put("send_u_name", send_name);//发送人的名字
		message.setExtObj(event_attr);
		// The message is marked as sent by the user and as a discussion message. Its group name
		// and user name both carry the group name.
		message.setFromSelf(true);
		// 表明为群消息
		message.setFromType(XMessage.FROMTYPE_DISCUSSION);
		message.setGroupId(qz_id);// groupId
		// 设置接收者，此处为群名
		message.setUserName(qz_name);
		// 设置群聊名
		message.setGroupName(qz_name);
		message.setSendTime(XApplication.getFixSystemTime());
		XApplication.getApplication().getString(R.string.group_prompt_quited_group, send_name);
		sendProcess(message);
	}
	
	/**
	 * Saves the message and updates recent chats, then either queues the send or records the
	 * failure.
	 */
	private static void sendProcess(XMessage message){
		// When offline, the message is marked sent and failed before the DB save, so the stored
		// row already shows the failure.
		if(IMKernel.isIMConnectionAvailable()== false){
			message.setSended();
			message.setSendSuccess(false);
		}
		
		AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMessage,message);
		AndroidEventManager.getInstance().pushEvent(EventCode.HandleRecentChat, message);
		
		if(IMKernel.isIMConnectionAvailable()){
			AndroidEventManager.getInstance().pushEvent(EventCode.IM_SendMessage, message);
		}else if(message.isSended() == false){
			message.setSended();
			message.updateDB();
		}
	}

	@Override
	public void onChatActivityInitFinish(ChatActivity activity) {
	}
	
}
