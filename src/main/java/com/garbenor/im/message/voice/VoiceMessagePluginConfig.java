/*
 * Plays voice messages through one MediaPlayer shared by every chat screen, so starting one voice
 * stops any other. sPlayer and sPlayingId mark the message that is playing. onOpenMessage toggles
 * playback, and stopPlay, which also runs when playback completes, releases the player and clears
 * both fields. The send and receive hooks add the seconds attribute to those of the base media
 * config, and VoiceViewProvider shows that length in the list.
 */
package com.garbenor.im.message.voice;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.im.XMessage;
import com.garbenor.im.message.MediaMessagePluginConfig;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.utils.FileHelper;

import org.jivesoftware.smack.packet.Message;

/**
 * Voice messages (type 2, body type "voice"): recorded with the press-to-talk button of the chat
 * edit view, uploaded, sent with the attributes url and seconds; a tap plays the voice (again:
 * stops it).
 */
public class VoiceMessagePluginConfig extends MediaMessagePluginConfig{

	/**
	 * Static, so the player outlives a chat screen, and a second screen sees the first one's
	 * playback.
	 */
	private static MediaPlayer	sPlayer;
	private static String		sPlayingId;

	public VoiceMessagePluginConfig(){
		super(XMessage.TYPE_VOICE, "voice");
	}

	@Override
	protected IMMessageViewProvider createViewProvider() {
		return new VoiceViewProvider();
	}

	@Override
	public void onOpenMessage(XMessage m, ChatActivity activity) {
		// Read before stopPlay, which clears sPlayingId. Tapping the playing message only stops
		// it; tapping another message stops the current one and starts the new one.
		boolean same = m.getId().equals(sPlayingId);
		stopPlay();
		if(same){
			return;
		}
		// The local file wins over the url. A message with neither is ignored once playback has
		// been stopped.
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
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// A player that a later tap replaced before it finished preparing doesn't
					// start.
					if(mp == sPlayer){
						mp.start();
					}
				}
			});
			// prepareAsync returns at once, and onPrepared starts playback once the source, which
			// may be a url, is ready.
			mp.prepareAsync();
			sPlayer = mp;
			sPlayingId = m.getId();
		}catch(Exception e){
			e.printStackTrace();
			// On failure the new player is released and nothing is marked as playing, since
			// stopPlay has already cleared the fields.
			mp.release();
		}
	}

	private static void stopPlay(){
		if(sPlayer != null){
			try{
				// stop throws when the player isn't prepared yet, as on a second tap during
				// preparing. The error is caught so that release still runs.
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
		super.onBuildSendXmlAttribute(message, xm, body);
		addSeconds(body, xm);
	}

	@Override
	public void onParseReceiveAttribute(XMessage xm, Message message, Message.Body body) {
		super.onParseReceiveAttribute(xm, message, body);
		parseSeconds(xm, body);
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
