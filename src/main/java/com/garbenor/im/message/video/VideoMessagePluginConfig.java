/*
 * Adds video messages to the chat framework. On each chat screen it registers an
 * IMChooseVideoProvider, and it acts as the handler of the video send plugin, whose click calls
 * choose on that provider. Outgoing messages get a thumb url and a seconds value beside the base
 * attributes, and incoming ones are read back the same way. VideoViewProvider draws a thumbnail
 * with the length in the list, and a tap on the bubble plays the local file when it exists, else
 * the url.
 */
package com.garbenor.im.message.video;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;
import com.garbenor.im.message.MediaMessagePluginConfig;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageViewProvider;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.im.ui.SendPluginHandler;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.io.File;

import org.jivesoftware.smack.packet.Message;

/**
 * Video messages (type 4, body type "video"): chosen by the chat screen's IMChooseVideoProvider
 * when the send plugin bound to this handler is clicked, uploaded with their thumbnail, sent with
 * the attributes url, thumb and seconds; a tap plays the video.
 */
public class VideoMessagePluginConfig extends MediaMessagePluginConfig implements SendPluginHandler{

	/**
	 * Read only when a chat screen is created, so a change applies only to screens opened
	 * afterwards.
	 */
	protected int mChooseType;

	public VideoMessagePluginConfig(){
		super(XMessage.TYPE_VIDEO, "video");
	}

	/** 0 asks, 1 records, 2 picks from the gallery. */
	public void setChooseType(int type){
		mChooseType = type;
	}

	@Override
	protected IMMessageViewProvider createViewProvider() {
		return new VideoViewProvider();
	}

	@Override
	public Object createChatActivityPlugin(ChatActivity activity) {
		// Request code 15002 serves gallery picks and, through the one-argument constructor, 15012
		// serves recordings. Neither may collide with the chat screen's own codes, such as 15010.
		activity.registerChooseProvider(new IMChooseVideoProvider(15002)
			.setTitle(activity.getString(R.string.imui_video)).setChooseType(mChooseType));
		// Returning this lets the chat screen register the config as a chat plugin.
		return this;
	}

	@Override
	public void onHandleSendPlugin(ChatActivity activity, SendPlugin plugin) {
		// Only the first registered provider is started, since the loop returns right after it.
		// With no provider registered, nothing happens.
		for(IMChooseVideoProvider p : activity.getChooseProviders()){
			p.choose();
			return;
		}
	}

	@Override
	public void onOpenMessage(XMessage m, ChatActivity activity) {
		// The local copy wins over the url. With neither a file nor a url, nothing is opened.
		Uri uri = FileHelper.isFileExists(m.getFilePath()) ? Uri.fromFile(new File(m.getFilePath()))
				: (TextUtils.isEmpty(m.getUrl()) ? null : Uri.parse(m.getUrl()));
		if(uri != null){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "video/*");
			try{
				// When no installed app can view the video, the launch throws; the exception is
				// printed instead of ending the screen.
				activity.startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBuildSendXmlAttribute(Message message, XMessage xm, Message.Body body) {
		super.onBuildSendXmlAttribute(message, xm, body);
		// The thumb attribute is written only once a thumbnail url has been set on the message.
		if(!TextUtils.isEmpty(xm.getVideoThumbDownloadUrl())){
			body.attributes.addAttribute("thumb", xm.getVideoThumbDownloadUrl());
		}
		addSeconds(body, xm);
	}

	@Override
	public void onParseReceiveAttribute(XMessage xm, Message message, Message.Body body) {
		super.onParseReceiveAttribute(xm, message, body);
		xm.setVideoThumbDownloadUrl(body.attributes.getAttributeValue("thumb"));
		parseSeconds(xm, body);
	}

	public static class VideoViewHolder extends CommonViewProvider.CommonViewHolder{
		public ImageView	mImageViewThumb;
		public TextView		mTextViewSeconds;
	}

	/** The thumbnail and length of a video message. */
	public static class VideoViewProvider extends CommonViewProvider<VideoViewHolder>{

		@Override
		public boolean acceptHandle(XMessage message) {
			return message.getType() == XMessage.TYPE_VIDEO;
		}

		@Override
		protected VideoViewHolder onCreateViewHolder() {
			return new VideoViewHolder();
		}

		@Override
		protected void onSetViewHolder(View convertView, VideoViewHolder holder, XMessage m) {
			super.onSetViewHolder(convertView, holder, m);
			// The holder's views are built in code: a vertical column with a 120 dp square
			// thumbnail above the seconds text, placed into the common content view.
			LinearLayout ll = new LinearLayout(convertView.getContext());
			ll.setOrientation(LinearLayout.VERTICAL);
			int size = SystemUtils.dipToPixel(convertView.getContext(), 120);
			holder.mImageViewThumb = new ImageView(convertView.getContext());
			holder.mImageViewThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ll.addView(holder.mImageViewThumb, new LinearLayout.LayoutParams(size, size));
			holder.mTextViewSeconds = new TextView(convertView.getContext());
			ll.addView(holder.mTextViewSeconds);
			holder.mContentView.addView(ll);
		}

		@Override
		protected void onUpdateView(VideoViewHolder holder, XMessage m) {
			// A locally stored thumbnail is shown first. Only when it can't be set is the image
			// loaded from the thumbnail url, as for received videos.
			if(!SystemUtils.safeSetImageBitmap(holder.mImageViewThumb, m.getThumbFilePath())){
				XApplication.setBitmap(holder.mImageViewThumb, m.getVideoThumbDownloadUrl(), 0);
			}
			// The seconds come from the value set on or parsed into the message, formatted through
			// the imui_seconds string.
			holder.mTextViewSeconds.setText(holder.mTextViewSeconds.getContext().getString(R.string.imui_seconds, m.getVideoSeconds()));
		}
	}
}
