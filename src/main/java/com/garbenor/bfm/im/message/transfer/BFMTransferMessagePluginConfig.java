/*
 * Plugs the transfer message type into the chat framework and sends such messages. It registers
 * the left and right transfer providers with the adapter. As its own MessageTypeProcessor, it
 * moves the JSON content out of the body into a MessageEvent extension on outgoing packets. Unlike
 * the red-packet config, it registers no opener. sendTransferMessage saves a new self-sent
 * message, then queues it for sending or marks it as failed when offline.
 */
package com.garbenor.bfm.im.message.transfer;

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

public class BFMTransferMessagePluginConfig extends MessagePlugin.PluginConfig implements ChatActivity.AddMessageViewProviderPlugin,MessageTypeProcessor{
	
	public BFMTransferMessagePluginConfig(){
		super(Constant.XMessage_TYPE_Transfer);
		setBodyType("");
	}

	@Override
	public void onAddMessageViewProvider(IMMessageAdapter adapter) {
		adapter.addIMMessageViewProvider(new BFMTransferMessageLeftProvider());
		adapter.addIMMessageViewProvider(new BFMTransferMessageRightProvider());
	}

	@Override
	public MessageTypeProcessor createMessageTypeProcessor() {
		return this;
	}

	@Override
	public void onBuildSendXmlAttribute(Message message,XMessage xm, Message.Body body) {
		// Uses the attribute type "7", while the red-packet config uses "6". The extension is
		// added before the body is removed, so the content is sent only in the extension.
		MessageEvent me = new MessageEvent();
		me.mAttris.addAttribute("kind", "notice");
		me.mAttris.addAttribute("type", "7");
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
	 * Writes the keys "remark" and "money", which are the keys both transfer providers read back.
	 */
	public static void sendTransferMessage(String uid,String remark, String money){
		XMessage m = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), Constant.XMessage_TYPE_Transfer);
		JSONObject jo = new JSONObject();
		try {
			jo.put("remark", remark);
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
		AndroidEventManager.getInstance()
				.runEvent(EventCode.DB_SaveMessage, m);
		AndroidEventManager.getInstance().pushEvent(EventCode.HandleRecentChat, m);
		// The second connection check handles a connection that dropped after the first check: the
		// message is not yet marked sent, so it is marked and its database record is updated.
		if (IMKernel.isIMConnectionAvailable()) {
			AndroidEventManager.getInstance().pushEvent(EventCode.IM_SendMessage, m);
		}else if(!m.isSended()){
			m.setSended();
			m.updateDB();
		}
	}
}
