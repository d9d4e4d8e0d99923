package com.garbenor.im.message;

import com.garbenor.im.MessagePlugin;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.im.ui.IMMessageViewProvider;

import org.jivesoftware.smack.packet.Message;

/**
 * Base of the photo, voice, video and location message types: the config is its own processor,
 * chat screen plugin and opener, and adds its view provider. By default the uploaded file's url
 * goes in the attribute url; the length in seconds goes in the attribute seconds where the type
 * has one. A type with other attributes (location) overrides both attribute methods.
 */
public abstract class MediaMessagePluginConfig extends MessagePlugin.PluginConfig implements MessageTypeProcessor,
		ChatActivity.AddMessageViewProviderPlugin, ChatActivity.ChatActivityInitFinishPlugin, ChatActivity.MessageOpener{

	public MediaMessagePluginConfig(int messageType, String bodyType){
		super(messageType);
		setBodyType(bodyType);
	}

	/** The view provider of this type's bubbles. */
	protected abstract IMMessageViewProvider createViewProvider();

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
		activity.registerMessageOpener(mMessageType, this);
	}

	@Override
	public void onAddMessageViewProvider(IMMessageAdapter adapter) {
		adapter.addIMMessageViewProvider(createViewProvider());
	}

	@Override
	public void onBuildSendXmlAttribute(Message message, XMessage xm, Message.Body body) {
		body.attributes.addAttribute("url", xm.getUrl());
	}

	@Override
	public void onParseReceiveAttribute(XMessage xm, Message message, Message.Body body) {
		xm.setUrl(body.attributes.getAttributeValue("url"));
	}

	protected static void addSeconds(Message.Body body, XMessage xm){
		body.attributes.addAttribute("seconds", String.valueOf(xm.getVideoSeconds()));
	}

	protected static void parseSeconds(XMessage xm, Message.Body body){
		try{
			xm.setVideoSeconds(Integer.parseInt(body.attributes.getAttributeValue("seconds")));
		}catch(Exception e){
			xm.setVideoSeconds(0);
		}
	}
}
