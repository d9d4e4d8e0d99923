/*
 * Binds the accepted-invite message type to the chat UI. The single instance serves as processor
 * and chat plugin and adds BFMMallSIRPositiveLeft and BFMMallSIRPositiveRight to the adapter.
 * After chat activity init, it registers an opener that sends the user to the gift send screen for
 * accepted gift invites.
 */
package com.garbenor.bfm.im.message.mallsendorinvite;

import com.garbenor.bfm.Constant;
import com.garbenor.bfm.ui.mall.gift.MallGiftSendActivity;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageAdapter;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

public class BFMMallSIRPositivePluginConfig extends MessagePlugin.PluginConfig implements 
		MessageTypeProcessor, ChatActivity.AddMessageViewProviderPlugin, ChatActivity.ChatActivityInitFinishPlugin {

	public BFMMallSIRPositivePluginConfig() {
		super(Constant.XMessage_TYPE_MallSIRPositive);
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
		adapter.addIMMessageViewProvider(new BFMMallSIRPositiveLeft());
		adapter.addIMMessageViewProvider(new BFMMallSIRPositiveRight());
	}
	
	@Override
	public void onChatActivityInitFinish(ChatActivity activity) {
		activity.registerMessageOpener(mMessageType, new MallSIRPositiveOpener());
	}
	
	/**
	 * No packet attributes are added here or read below; the content JSON and ext string carry the
	 * data.
	 */
	@Override
	public void onBuildSendXmlAttribute(Message packet, XMessage xm,
			Message.Body bodyExtension) {
		
	}

	@Override
	public void onParseReceiveAttribute(XMessage m, Message packet,
			Message.Body bodyExtension) {
		
	}
	
	public static class MallSIRPositiveOpener implements ChatActivity.MessageOpener{

		@Override
		public void onOpenMessage(XMessage m, ChatActivity activity) {
			String subtype = m.getExtString();
			String id = null;
			try{
				JSONObject jo = new JSONObject(m.getContent());
			    id = jo.getString("id");
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			// Only subtype 1 starts an activity: the gift send screen, given the id, the message's
			// user name and true as the last argument.
			if(subtype.equals("1")){//礼物邀请同意
				MallGiftSendActivity.startActivity(activity, id, m.getUserName(), true);
			}else if(subtype.equals("2")){//商城礼物同意
				
			}
		}
		
	}
}
