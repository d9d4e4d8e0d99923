package com.garbenor.im;

import com.garbenor.im.recentchat.ContentProvider;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.SendPluginHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A message type plugged into the IM framework (XApplication.addManager(new MessagePlugin(c))):
 * its processor builds and reads the XML of the type (looked up by type on send, by the body's
 * type attribute on receive), its content provider gives the recent chat preview.
 */
public class MessagePlugin {

	private static final List<PluginConfig> sConfigs = new ArrayList<PluginConfig>();

	private final PluginConfig mConfig;

	public MessagePlugin(PluginConfig config){
		mConfig = config;
		synchronized(sConfigs){
			// one config a message type: registering the type again (a new application) replaces it
			for(int i = sConfigs.size() - 1; i >= 0; i--){
				if(sConfigs.get(i).mMessageType == config.mMessageType){
					sConfigs.remove(i);
				}
			}
			sConfigs.add(config);
		}
		ContentProvider cp = config.createRecentChatContentProvider();
		if(cp != null){
			RecentChatManager.getInstance().registerContentProvider(config.mMessageType, cp);
		}
	}

	/** Every registered config, in registration order. */
	public static List<PluginConfig> getPluginConfigs(){
		synchronized(sConfigs){
			return Collections.unmodifiableList(new ArrayList<PluginConfig>(sConfigs));
		}
	}

	static MessageTypeProcessor getMessageTypeProcessor(int messageType){
		synchronized(sConfigs){
			for(PluginConfig c : sConfigs){
				if(c.mMessageType == messageType){
					return c.getProcessor();
				}
			}
		}
		return null;
	}

	/** The message type of a body type attribute; -1 when no plugin claims it. */
	static int getMessageType(String bodyType){
		synchronized(sConfigs){
			for(PluginConfig c : sConfigs){
				if(c.mBodyType != null && c.mBodyType.length() > 0 && c.mBodyType.equals(bodyType)){
					return c.mMessageType;
				}
			}
		}
		return -1;
	}

	static String getBodyType(int messageType){
		synchronized(sConfigs){
			for(PluginConfig c : sConfigs){
				if(c.mMessageType == messageType){
					return c.mBodyType;
				}
			}
		}
		return null;
	}

	public static abstract class PluginConfig{

		protected int		mMessageType;
		protected String	mBodyType;

		private MessageTypeProcessor mProcessor;
		private boolean mProcessorCreated;
		private final Map<String, SendPluginHandler> mMapNameToSendPluginHandler = new LinkedHashMap<String, SendPluginHandler>();

		public PluginConfig(int messageType){
			mMessageType = messageType;
		}

		public int getMessageType(){
			return mMessageType;
		}

		/** The value of the body's type attribute that marks this message type. */
		public PluginConfig setBodyType(String bodyType){
			mBodyType = bodyType;
			return this;
		}

		public MessageTypeProcessor createMessageTypeProcessor(){
			return null;
		}

		/** The plugin this type registers in a chat screen when it is created. */
		public Object createChatActivityPlugin(ChatActivity activity){
			return null;
		}

		public ContentProvider createRecentChatContentProvider(){
			return null;
		}

		/** Binds the send plugin (of type 0) shown under name in the chat screen to a handler. */
		public PluginConfig addSendPluginHandler(String name,SendPluginHandler handler){
			mMapNameToSendPluginHandler.put(name, handler);
			return this;
		}

		public Map<String, SendPluginHandler> getSendPluginHandlers(){
			return mMapNameToSendPluginHandler;
		}

		synchronized MessageTypeProcessor getProcessor(){
			if(!mProcessorCreated){
				mProcessor = createMessageTypeProcessor();
				mProcessorCreated = true;
			}
			return mProcessor;
		}
	}
}
