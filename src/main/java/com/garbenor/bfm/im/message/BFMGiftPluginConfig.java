/*
 * Registers the gift message type. It acts as its own type processor and chat-activity plugin and
 * adds the left and right gift providers to the adapter. On send it replaces the message body with
 * a MessageEvent extension. sendGiftMessage builds an outgoing gift XMessage, saves it and updates
 * recent chats. It then either pushes the message for sending or marks it as sent when the IM
 * connection is down.
 */
package com.garbenor.bfm.im.message;

import com.garbenor.bfm.Constant;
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

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageEvent;
import org.json.JSONException;
import org.json.JSONObject;

public class BFMGiftPluginConfig extends MessagePlugin.PluginConfig implements ChatActivity.AddMessageViewProviderPlugin,MessageTypeProcessor{

	public BFMGiftPluginConfig(){
		super(Constant.XMessage_TYPE_Gift);
		setBodyType("");
	}
	@Override
	public void onBuildSendXmlAttribute(Message message, XMessage xm, Message.Body body) {
		// The gift is sent as a notice extension of type "3". Its content is JSON with the gift
		// name, taken from the ext string, and the thumbnail URL.
		MessageEvent me = new MessageEvent();
		me.mAttris.addAttribute("kind", "notice");
		me.mAttris.addAttribute("type", "3");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("name", xm.getExtString());
			jsonObject.put("thumb_pic", xm.getUrl());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		me.setContent(jsonObject.toString());
		message.addExtension(me);
		// The body is removed, so the extension alone carries the gift.
		message.removeBody(body);
	}

	@Override
	public void onParseReceiveAttribute(XMessage xm, Message m, Message.Body body) {
	}

	@Override
	public void onAddMessageViewProvider(IMMessageAdapter adapter) {
		adapter.addIMMessageViewProvider(new BFMGiftMessageLeftProvider());
		adapter.addIMMessageViewProvider(new BFMGiftMessageRightProvider());
	}

	@Override
	public MessageTypeProcessor createMessageTypeProcessor() {
		return this;
	}

	@Override
	public Object createChatActivityPlugin(ChatActivity activity) {
		return this;
	}
	
	public static void sendGiftMessage(String uid , String url , String name){
		final XMessage m = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), Constant.XMessage_TYPE_Gift);
		m.setUrl(url);
		m.setExtString(name);
		m.setFromSelf(true);
		m.setUserId(uid);
		m.setFromType(XMessage.FROMTYPE_SINGLE);
		String names = VCardProvider.getInstance().getCacheName(uid);
		m.setUserName(names);
		m.setSendTime(XApplication.getFixSystemTime());
		// When offline, the message is flagged as sent and unsuccessful before it is saved, so the
		// stored row already records the failure.
		if(!IMKernel.isIMConnectionAvailable()){
			m.setSended();
            m.setSendSuccess(false);
		}
		AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMessage, m);
		AndroidEventManager.getInstance().pushEvent(EventCode.HandleRecentChat, m);
		// The connection is checked again here. If it is available, the send event is pushed. If
		// not, and the message was not flagged earlier, it is flagged as sent and its database row
		// updated.
		if(IMKernel.isIMConnectionAvailable()){
            AndroidEventManager.getInstance().pushEvent(EventCode.IM_SendMessage, m);
        }else if(!m.isSended()){
            m.setSended();
            m.updateDB();
        }
	}

}
