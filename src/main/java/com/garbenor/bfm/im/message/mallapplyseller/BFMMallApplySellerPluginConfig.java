/*
 * Connects the mall seller-application message type to chat. It adds one provider for received
 * messages and one for sent messages to each adapter, and returns itself as processor and chat
 * plugin. Its send and receive hooks write and read no extra body attributes.
 */
package com.garbenor.bfm.im.message.mallapplyseller;

import com.garbenor.bfm.Constant;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageAdapter;

import org.jivesoftware.smack.packet.Message;

public class BFMMallApplySellerPluginConfig extends MessagePlugin.PluginConfig implements MessageTypeProcessor, ChatActivity.AddMessageViewProviderPlugin, 
							ChatActivity.ChatActivityInitFinishPlugin{

	public BFMMallApplySellerPluginConfig() {
		super(Constant.XMessage_TYPE_MallApplySeller);
	}
	
	@Override
	public void onAddMessageViewProvider(IMMessageAdapter adapter) {
		adapter.addIMMessageViewProvider(new BFMMallApplySellerLeft());
		// The two providers split messages by isFromSelf, so each message of this type matches
		// exactly one of them.
		adapter.addIMMessageViewProvider(new BFMMallApplySellerRight());
	}

	@Override
	public MessageTypeProcessor createMessageTypeProcessor() {
		return this;
	}
	
	@Override
	public Object createChatActivityPlugin(ChatActivity chatActivity) {
		return this;
	}
	
	@Override
	public void onChatActivityInitFinish(ChatActivity chatActivity) {
		
	}

	@Override
	public void onBuildSendXmlAttribute(Message message, XMessage xm,
			Message.Body body) {
		
	}

	@Override
	public void onParseReceiveAttribute(XMessage xm, Message m, Message.Body body) {
		
	}
}
