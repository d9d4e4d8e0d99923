/*
 * Plugs the red-packet message type into the chat framework and sends such messages.
 * onAddMessageViewProvider registers the left and right providers with the adapter. As the
 * MessageTypeProcessor, it rewrites outgoing XMPP messages so the JSON content travels in a
 * MessageEvent extension instead of a body. When the chat activity finishes initialising, it
 * registers an opener that launches RedpacketsActivity. sendRedpacketsMessage builds the message
 * and saves it, then either queues it for sending or marks it as failed when the connection is
 * down.
 */
package com.garbenor.bfm.im.message.redpackets;

import android.os.Bundle;

import com.garbenor.bfm.Constant;
import com.garbenor.bfm.ui.gold.RedpacketsActivity;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.utils.SystemUtils;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageEvent;
import org.json.JSONException;
import org.json.JSONObject;

public class BFMRedpacketsMessagePluginConfig extends MessagePlugin.PluginConfig implements ChatActivity.AddMessageViewProviderPlugin,MessageTypeProcessor,
	ChatActivity.ChatActivityInitFinishPlugin{
	
	public BFMRedpacketsMessagePluginConfig(){
		super(Constant.XMessage_TYPE_Redpackets);
		setBodyType("");
	}

	@Override
	public void onAddMessageViewProvider(IMMessageAdapter adapter) {
		adapter.addIMMessageViewProvider(new BFMRedpacketsMessageLeftProvider());
		adapter.addIMMessageViewProvider(new BFMRedpacketsMessageRightProvider());
	}

	@Override
	public MessageTypeProcessor createMessageTypeProcessor() {
		return this;
	}

	@Override
	public void onBuildSendXmlAttribute(Message message,XMessage xm, Message.Body body) {
		// Tags the extension kind=notice and type=6 and copies the message's JSON string into it.
		// The extension is added before the body is removed, so the outgoing packet carries the
		// content only in the extension.
		MessageEvent me = new MessageEvent();
		me.mAttris.addAttribute("kind", "notice");
		me.mAttris.addAttribute("type", "6");
		me.setContent(xm.getContent());
		message.addExtension(me);
		message.removeBody(body);
	}
	
	@Override
	public void onParseReceiveAttribute(XMessage xm, Message m, Message.Body b) {
		
	}

	@Override
	public Object createChatActivityPlugin(ChatActivity activity) {
		return this;
	}
	
	/**
	 * Builds JSON content with the keys "msg" and "money"; the right provider reads "msg". The
	 * message is marked as self-sent in a single chat with uid, and the user name comes from the
	 * vCard cache.
	 */
	public static void sendRedpacketsMessage(String uid,String msg,String money){
		XMessage m = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), Constant.XMessage_TYPE_Redpackets);
		JSONObject jo = new JSONObject();
		try {
			jo.put("msg", msg);
			jo.put("money", money);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		m.setContent(jo.toString());
		m.setFromSelf(true);
		m.setUserId(uid);
		m.setFromType(XMessage.FROMTYPE_SINGLE);
		String names = VCardProvider.getInstance().getCacheName(uid);
		m.setUserName(names);
		m.setSendTime(XApplication.getFixSystemTime());
		// When offline, the message is marked sent and failed before it is saved, so the stored
		// record already shows the failure.
		if(!IMKernel.isIMConnectionAvailable()){
			m.setSended();
			m.setSendSuccess(false);
		}
		// The save is requested before the recent-chat update and the send event are pushed.
		AndroidEventManager.getInstance()
				.runEvent(EventCode.DB_SaveMessage, m);
		AndroidEventManager.getInstance().pushEvent(EventCode.HandleRecentChat, m);
		// The connection is checked a second time. Example: online at the first check, so the
		// message is not marked sent, but offline now. The else-if branch then marks it sent and
		// updates the database. If it was offline both times, isSended is already true and nothing
		// more happens.
		if (IMKernel.isIMConnectionAvailable()) {
			AndroidEventManager.getInstance().pushEvent(EventCode.IM_SendMessage, m);
		}else if(!m.isSended()){
			m.setSended();
			m.updateDB();
		}
	}

	@Override
	public void onChatActivityInitFinish(ChatActivity activity) {
		// Registers the opener for this plugin's message type, so when a message of that type is
		// opened in this activity, onOpenMessage is called.
		activity.registerMessageOpener(mMessageType, new RedpacketsMessageOpener());
	}
	
	public static class RedpacketsMessageOpener implements ChatActivity.MessageOpener{

		@Override
		public void onOpenMessage(XMessage xm, ChatActivity activity) {
			// Passes the sender id, name, direction flag and the raw JSON content to
			// RedpacketsActivity under these bundle keys.
			Bundle bundle = new Bundle();
			bundle.putString("user_id", xm.getUserId());
			bundle.putString("user_name", xm.getUserName());
			bundle.putBoolean("is_from_self", xm.isFromSelf());
			bundle.putString("content", xm.getContent());
			SystemUtils.launchActivity(activity, RedpacketsActivity.class, bundle);
		}
		
	}

}
