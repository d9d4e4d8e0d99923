package com.garbenor.im.message.voice;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.utils.FileHelper;

import org.jivesoftware.smack.packet.Message;

/**
 * Voice messages (type 2, body type "voice"): recorded with the press-to-talk button of the chat
 * edit view, uploaded, sent with the attributes url and seconds; a tap plays the voice (again:
 * stops it).
 */
public class VoiceMessagePluginConfig extends MessagePlugin.PluginConfig implements MessageTypeProcessor,
		ChatActivity.AddMessageViewProviderPlugin, ChatActivity.ChatActivityInitFinishPlugin, ChatActivity.MessageOpener{

	private static MediaPlayer	sPlayer;
	private static String		sPlayingId;

	public VoiceMessagePluginConfig(){
		super(XMessage.TYPE_VOICE);
		setBodyType("voice");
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
		activity.registerMessageOpener(mMessageType, this);
	}

	@Override
	public void onOpenMessage(XMessage m, ChatActivity activity) {
		boolean same = m.getId().equals(sPlayingId);
		stopPlay();
		if(same){
			return;
		}
		String source = FileHelper.isFileExists(m.getFilePath()) ? m.getFilePath() : m.getUrl();
		if(source == null){
			return;
		}
		MediaPlayer mp = new MediaPlayer();
		try{
			mp.setDataSource(source);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlay();
				}
			});
			mp.prepare();
			mp.start();
			sPlayer = mp;
			sPlayingId = m.getId();
		}catch(Exception e){
			e.printStackTrace();
			mp.release();
		}
	}

	private static void stopPlay(){
		if(sPlayer != null){
			try{
				sPlayer.stop();
			}catch(Exception e){
				e.printStackTrace();
			}
			sPlayer.release();
			sPlayer = null;
		}
		sPlayingId = null;
	}

	@Override
	public void onBuildSendXmlAttribute(Message message, XMessage xm, Message.Body body) {
		body.attributes.addAttribute("url", xm.getUrl());
		body.attributes.addAttribute("seconds", String.valueOf(xm.getVideoSeconds()));
	}

	@Override
	public void onParseReceiveAttribute(XMessage xm, Message message, Message.Body body) {
		xm.setUrl(body.attributes.getAttributeValue("url"));
		try{
			xm.setVideoSeconds(Integer.parseInt(body.attributes.getAttributeValue("seconds")));
		}catch(Exception e){
			xm.setVideoSeconds(0);
		}
	}

	@Override
	public void onAddMessageViewProvider(IMMessageAdapter adapter) {
		adapter.addIMMessageViewProvider(new VoiceViewProvider());
	}

	public static class VoiceViewHolder extends CommonViewProvider.CommonViewHolder{
		public TextView mTextViewSeconds;
	}

	/** The length of a voice message. */
	public static class VoiceViewProvider extends CommonViewProvider<VoiceViewHolder>{

		@Override
		public boolean acceptHandle(XMessage message) {
			return message.getType() == XMessage.TYPE_VOICE;
		}

		@Override
		protected VoiceViewHolder onCreateViewHolder() {
			return new VoiceViewHolder();
		}

		@Override
		protected void onSetViewHolder(View convertView, VoiceViewHolder holder, XMessage m) {
			super.onSetViewHolder(convertView, holder, m);
			holder.mTextViewSeconds = new TextView(convertView.getContext());
			holder.mContentView.addView(holder.mTextViewSeconds);
		}

		@Override
		protected void onUpdateView(VoiceViewHolder holder, XMessage m) {
			holder.mTextViewSeconds.setText(holder.mTextViewSeconds.getContext().getString(R.string.imui_seconds, m.getVideoSeconds()));
		}
	}
}
