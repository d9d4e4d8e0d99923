/*
 * Plugs the mall-delivery message type into the chat framework, with one instance serving as
 * plugin config, type processor and chat activity plugin because both factory methods return this.
 * It adds an incoming and an outgoing view provider to the message adapter. Once the chat activity
 * has finished initialising, it registers an opener that launches the gift status screen for a
 * tapped message.
 */
package com.garbenor.bfm.im.message.malldelivery;

import android.os.Bundle;

import com.garbenor.bfm.Constant;
import com.garbenor.bfm.ui.mall.giftbox.GiftStatusInfoActivity;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.utils.SystemUtils;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

public class BFMMallDeliveryPluginConfig extends MessagePlugin.PluginConfig implements
		MessageTypeProcessor, 
		ChatActivity.AddMessageViewProviderPlugin, ChatActivity.ChatActivityInitFinishPlugin{
	public BFMMallDeliveryPluginConfig() {
		super(Constant.XMessage_TYPE_MallDelivery);
		setBodyType("");
	}

	@Override
	public MessageTypeProcessor createMessageTypeProcessor() {
		return this;
	}

	/**
	 * Adds nothing to the packet on send or receive; the views and the opener read only the
	 * message content and ext string.
	 */
	@Override
	public void onBuildSendXmlAttribute(Message message, XMessage xmessage,
			Message.Body body) {
	}

	@Override
	public void onParseReceiveAttribute(XMessage xmessage, Message message,
			Message.Body body) {
	}	

	@Override
	public void onAddMessageViewProvider(IMMessageAdapter messageAdapter) {
		// Both providers take this type but split on isFromSelf, so each message gets one
		// provider.
		messageAdapter.addIMMessageViewProvider(new BFMMallDeliveryLeft());
		messageAdapter.addIMMessageViewProvider(new BFMMallDeliveryRight());
	}

	@Override
	public void onChatActivityInitFinish(ChatActivity chatActivity) {
		chatActivity.registerMessageOpener(mMessageType, new MallDeliveryOpener());
	}
	
	@Override
	public Object createChatActivityPlugin(ChatActivity chatActivity) {
		return this;
	}
	
	public static class MallDeliveryOpener implements ChatActivity.MessageOpener{

		@Override
		public void onOpenMessage(XMessage xmessage, ChatActivity chatActivity) {
			xmessage.getExtString();
			// If the content is not JSON or has no "id", id stays null and is still put in the
			// bundle; gift_type is always "2" for this opener.
			String id = null;
			try {
				JSONObject jo = new JSONObject(xmessage.getContent());
				id = jo.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
						
			Bundle b = new Bundle();
			b.putString("id", id);
			b.putString("gift_type", "2");
			SystemUtils.launchActivity(chatActivity, GiftStatusInfoActivity.class,
					b);
		}

	}
}
