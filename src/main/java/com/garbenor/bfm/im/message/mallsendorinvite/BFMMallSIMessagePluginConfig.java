/*
 * Wires the mall send-or-invite message type into the chat layer. Both factory methods return
 * this, so one instance serves as the message type processor and as the chat activity plugin. It
 * adds the left and right view providers to the message adapter. Once the chat activity has
 * finished initialising, it registers an opener that routes a tapped message to a gift screen by
 * subtype.
 */
package com.garbenor.bfm.im.message.mallsendorinvite;

import com.garbenor.bfm.Constant;
import com.garbenor.bfm.ui.mall.gift.GiftConfirmActivity;
import com.garbenor.bfm.ui.mall.gift.MallGiftSendActivity;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageAdapter;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

public class BFMMallSIMessagePluginConfig extends MessagePlugin.PluginConfig implements MessageTypeProcessor, 
																		 ChatActivity.AddMessageViewProviderPlugin ,
																		 ChatActivity.ChatActivityInitFinishPlugin{

	public BFMMallSIMessagePluginConfig() {
		super(Constant.XMessage_TYPE_MallSendOrInviteRequest);
		setBodyType("");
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
	public void onAddMessageViewProvider(IMMessageAdapter adapter) {
		adapter.addIMMessageViewProvider(new BFMMallSIMessageLeftProvider());
		adapter.addIMMessageViewProvider(new BFMMallSIMessageRightProvider());
	}
	
	/**
	 * Left empty, so this type writes no extra packet attributes; the providers and the opener
	 * read everything from the content JSON and the ext string.
	 */
	@Override
	public void onBuildSendXmlAttribute(Message packet, XMessage xm,
			Message.Body bodyExtension) {
		
	}

	@Override
	public void onParseReceiveAttribute(XMessage m, Message packet,
			Message.Body bodyExtension) {
	}
	
	@Override
	public void onChatActivityInitFinish(ChatActivity activity) {
		activity.registerMessageOpener(mMessageType, new MallSIMessageOpener());
	}
	
	public static class MallSIMessageOpener implements ChatActivity.MessageOpener{
		
		@Override
		public void onOpenMessage(XMessage m, ChatActivity activity) {
			String subtype = m.getExtString();
			String id = null;
			try {
				JSONObject jo = new JSONObject(m.getContent());
				// id is read first, so content that lacks pic or info still yields the id before
				// the exception; the two later reads only check that those keys exist.
				id = jo.getString("id");
				jo.getString("pic");
				jo.getString("info");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Subtype 1 opens the gift confirmation screen for the id; subtype 2 opens the gift
			// send screen with the id and the message's user name; other subtypes open nothing.
			if(subtype.equals("1")){//礼物邀请
				GiftConfirmActivity.startActivity(activity, id);
			}else if(subtype.equals("2")){//商城礼物
				MallGiftSendActivity.startActivity(activity, id, m.getUserName());
			}
			
		}

		
	}
}
