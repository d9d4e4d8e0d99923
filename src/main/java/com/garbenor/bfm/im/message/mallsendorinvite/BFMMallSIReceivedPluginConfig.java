/*
 * Sets up how chat handles messages of type Constant.XMessage_TYPE_MallSIReceived. The one
 * instance acts as both the message type processor and the chat-activity plugin. It adds a left
 * and a right view provider to the message adapter. After a ChatActivity finishes init, it
 * registers an opener for the type. The opener reads the gift box id from the message's JSON
 * content and opens GiftStatusInfoActivity.
 */
package com.garbenor.bfm.im.message.mallsendorinvite;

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

public class BFMMallSIReceivedPluginConfig extends MessagePlugin.PluginConfig
		implements MessageTypeProcessor,ChatActivity.AddMessageViewProviderPlugin,ChatActivity.ChatActivityInitFinishPlugin{

	public BFMMallSIReceivedPluginConfig() {
		super(Constant.XMessage_TYPE_MallSIReceived);
		setBodyType("");
	}
	
	/**
	 * Nothing is added to the outgoing XML body for this type.
	 */
	@Override
	public void onBuildSendXmlAttribute(Message message, XMessage xm, Message.Body body) {
		
	}
	
	/**
	 * Nothing is read from incoming attributes, so the view relies on the message content alone.
	 */
	@Override
	public void onParseReceiveAttribute(XMessage xm, Message message, Message.Body body) {
		
	}

	@Override
	public void onAddMessageViewProvider(IMMessageAdapter adapter) {
		adapter.addIMMessageViewProvider(new BFMMallSIReceivedLeft());
		adapter.addIMMessageViewProvider(new BFMMallSIReceivedRight());
	}
	
	@Override
	public MessageTypeProcessor createMessageTypeProcessor() {
		// Returning this lets one object serve every plugin role, so it holds no per-activity
		// state.
		return this;
	}

	@Override
	public Object createChatActivityPlugin(ChatActivity activity) {
		return this;
	}

	@Override
	public void onChatActivityInitFinish(ChatActivity activity) {
		// The opener is registered per activity, so it only works in chats that have finished
		// init.
		activity.registerMessageOpener(mMessageType, new MallSIReceivedOpener());
	}
	
	public static class MallSIReceivedOpener implements ChatActivity.MessageOpener{

		@Override
		public void onOpenMessage(XMessage message, ChatActivity activity) {
			message.getExtString();
			//礼盒id
			String giftBoxId = null;
			// If the content is not JSON or has no "id" key, the exception is only logged and
			// giftBoxId stays null. The activity is still launched with a null "id" extra.
			try {
				JSONObject object = new JSONObject(message.getContent());
				giftBoxId = object.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Bundle bundle = new Bundle();
			bundle.putString("id", giftBoxId);
			SystemUtils.launchActivity(activity, GiftStatusInfoActivity.class, bundle);
			
		}
		
	}
}
