/*
 * Registers the declined-invite message type with the chat layer. The constructor binds the type
 * constant, and both factory methods return this one instance. It adds the left and right negative
 * providers to the adapter. After chat activity init, it registers an opener that shows the gift
 * status screen for the message's id.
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

public class BFMMallSIRNegativePluginConfig extends MessagePlugin.PluginConfig implements MessageTypeProcessor,
																			ChatActivity.AddMessageViewProviderPlugin,
																			ChatActivity.ChatActivityInitFinishPlugin{

	public BFMMallSIRNegativePluginConfig() {
		super(Constant.XMessage_TYPE_MallSIRNegative);
		// An empty body type is set, and the send and parse hooks below are empty, so no extra
		// packet attributes are written or read for this type.
		setBodyType("");
	}
	
	@Override
	public void onBuildSendXmlAttribute(Message xmessage, XMessage m,
			Message.Body bodyExtension) {
		
	}

	@Override
	public void onParseReceiveAttribute(XMessage m, Message xmessage,
			Message.Body bodyExtension) {
		
	}

	@Override
	public void onAddMessageViewProvider(IMMessageAdapter adapter) {
		adapter.addIMMessageViewProvider(new BFMMallSIRNegativeLeft());
		adapter.addIMMessageViewProvider(new BFMMallSIRNegativeRight());
	}

	@Override
	public MessageTypeProcessor createMessageTypeProcessor() {
		return this;
	}

	@Override
	public Object createChatActivityPlugin(ChatActivity activity) {
		return this;
	}

	@Override
	public void onChatActivityInitFinish(ChatActivity activity) {
		activity.registerMessageOpener(mMessageType, new MallSIRNegativeOpener());
	}
	
	public static class MallSIRNegativeOpener implements ChatActivity.MessageOpener{

		@Override
		public void onOpenMessage(XMessage m, ChatActivity activity) {
			m.getExtString();
			String id = null;
			try{
				//礼物邀请和商城礼物打开详情一样   故不需要对类型判断
				JSONObject jo = new JSONObject(m.getContent());
				id = jo.getString("id");
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			// If the content fails to parse or has no id, id is still null and the status screen
			// receives a null "id" entry in the bundle.
			Bundle bundle = new Bundle();
			bundle.putString("id", id);
			SystemUtils.launchActivity(activity, GiftStatusInfoActivity.class, bundle);
		}
		
	}
}
