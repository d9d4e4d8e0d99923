/*
 * Extends the IM test application with what the chat screen needs: a status bar module, message
 * view providers, photo and voice message plugins and file uploads. The module is registered
 * before super.onCreate, where the kernel is initialised. Everything else is set up after it.
 */
package com.garbenor.im.ui;

import android.content.Context;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.extention.http.UploadFileRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMTestApplication;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.message.photo.PhotoMessagePluginConfig;
import com.garbenor.im.message.voice.VoiceMessagePluginConfig;
import com.garbenor.im.messageprocessor.MessageUploadProcessor;
import com.garbenor.im.ui.messageviewprovider.PromptViewProvider;
import com.garbenor.im.ui.messageviewprovider.TextViewProvider;
import com.garbenor.im.ui.messageviewprovider.TimeViewProvider;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Application of the chat screen tests: the IM test application with the text, time and prompt
 * providers, the status bar module, the photo and voice message plugins and file uploads to /upfile/index (bfm.server.url).
 */
public class ChatTestApplication extends IMTestApplication{

	@Override
	public void onCreate() {
		IMKernel.getInstance().registerModule(StatusBarManager.class.getName(), StatusBarManager.class, true);
		super.onCreate();
		// The factory builds new providers for each context it is given. The text provider casts
		// that context to Activity, so it must be one.
		IMMessageViewProvider.setIMMessageViewProviderFactory(new IMMessageViewProviderFactory() {
			@Override
			public List<IMMessageViewProvider> createIMMessageViewProviders(Context context) {
				List<IMMessageViewProvider> list = new ArrayList<IMMessageViewProvider>();
				list.add(new TextViewProvider((Activity)context));
				list.add(new TimeViewProvider().setUseYesterdayTime(true));
				list.add(new PromptViewProvider());
				return list;
			}
		});
		// The plugin list is read statically, so this check keeps a second application in the same
		// run from adding both plugins again.
		if(MessagePlugin.getPluginConfigs().isEmpty()){
			addManager(new MessagePlugin(new PhotoMessagePluginConfig()));
			addManager(new MessagePlugin(new VoiceMessagePluginConfig()));
		}
		MessageUploadProcessor.getMessageUploadProcessor(2).setUploadType("3");
		MessageUploadProcessor.getMessageUploadProcessor(3).setUploadType("2");
		// File posts are run by UploadFileRunner on the path /upfile/index.
		AndroidEventManager.getInstance().registerEventRunner(EventCode.HTTP_PostFile, new UploadFileRunner("/upfile/index"));
	}
}
