/*
 * Plugs the mall-refund message type into the chat framework, with one instance serving as plugin
 * config, type processor and chat activity plugin because both factory methods return this. It
 * adds an incoming and an outgoing view provider to the adapter. When the chat activity has
 * finished initialising, it registers an opener that launches the goods return details screen.
 */
package com.garbenor.bfm.im.message.mallrefund;

import android.os.Bundle;

import com.garbenor.bfm.Constant;
import com.garbenor.bfm.ui.mall.giftbox.GoodsReturnsDetailsActivity;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.utils.SystemUtils;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

public class BFMMallRefundPluginConfig extends MessagePlugin.PluginConfig implements
		MessageTypeProcessor, 
		ChatActivity.AddMessageViewProviderPlugin, ChatActivity.ChatActivityInitFinishPlugin{
	public BFMMallRefundPluginConfig() {
		super(Constant.XMessage_TYPE_MallRefund);
		setBodyType("");
	}

	@Override
	public MessageTypeProcessor createMessageTypeProcessor() {
		return this;
	}

	/**
	 * No extra attributes are written or parsed; the views and opener read only the message
	 * content and ext string.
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
		messageAdapter.addIMMessageViewProvider(new BFMMallRefundLeft());
		messageAdapter.addIMMessageViewProvider(new BFMMallRefundRight());
	}

	@Override
	public void onChatActivityInitFinish(ChatActivity chatActivity) {
		chatActivity.registerMessageOpener(mMessageType, new MallRefundOpener());
	}
	
	@Override
	public Object createChatActivityPlugin(ChatActivity chatActivity) {
		return this;
	}
	
	public static class MallRefundOpener implements ChatActivity.MessageOpener{

		@Override
		public void onOpenMessage(XMessage xmessage, ChatActivity chatActivity) {
			xmessage.getExtString();
			// The bundle key is "ID" in upper case, unlike the delivery opener's "id"; non-JSON
			// content or a missing "id" leaves the value null.
			String id = null;
			try {
				JSONObject jo = new JSONObject(xmessage.getContent());
				id = jo.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
						
			Bundle b = new Bundle();
			b.putString("ID", id);
			SystemUtils.launchActivity(chatActivity, GoodsReturnsDetailsActivity.class,
					b);
		}

	}
}
