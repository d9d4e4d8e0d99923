/*
 * Configures one message type as a call record. It renders such messages as a text bubble with a
 * call icon in the chat and gives their recent-chat summary. It turns the send-plugin action into
 * starting the configured call activity, and builds the record text that WebRtcPlugin stores and
 * sends when a caller's call ends. The same object serves as the chat activity plugin and the
 * recent-chat content provider.
 */
package com.garbenor.extention.webrtc;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.ContentProvider;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageAdapter;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.im.ui.SendPluginHandler;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;

/**
 * The call record message (body type "mediacalllink"; its text says how the call went), sent by
 * the caller when a call ends. The send plugin bound to this config starts the call activity
 * with extra "id", the other user of the chat.
 */
public class CallMessagePluginConfig extends MessagePlugin.PluginConfig implements SendPluginHandler,
		ChatActivity.AddMessageViewProviderPlugin, ContentProvider {

	protected Class<?> mCallActivityClass;

	public CallMessagePluginConfig(int messageType) {
		super(messageType);
		setBodyType("mediacalllink");
	}

	/**
	 * Returns this for chaining; until a class is set, the send plugin does nothing.
	 */
	public CallMessagePluginConfig setCallActivityClass(Class<?> c) {
		mCallActivityClass = c;
		return this;
	}

	/** The text of the record of the call. */
	static String getRecordText(Context context, WebRtcPlugin.CallInfo info) {
		String reason = info.getEndReason();
		// A connected call shows its talk time; otherwise the end reason picks the text. Hangup,
		// cancel, offline and unknown reasons all fall through to the canceled text. Example:
		// 125300 ms gives s = 125 and "02:05"; 6000 s would print "100:00".
		if (info.getDuration() > 0) {
			long s = info.getDuration() / 1000;
			return context.getString(R.string.imfriend_call_record_duration,
					String.format("%02d:%02d", s / 60, s % 60));
		} else if (WebRtcPlugin.END_REFUSE.equals(reason)) {
			return context.getString(R.string.imfriend_call_record_refused);
		} else if (WebRtcPlugin.END_BUSY.equals(reason)) {
			return context.getString(R.string.imfriend_call_record_busy);
		} else if (WebRtcPlugin.END_NOANSWER.equals(reason)) {
			return context.getString(R.string.imfriend_call_record_noanswer);
		}
		return context.getString(R.string.imfriend_call_record_canceled);
	}

	@Override
	public void onHandleSendPlugin(ChatActivity activity, SendPlugin plugin) {
		// The chat's intent extra "id" is the other user. A missing or empty id, like a missing
		// activity class, makes the tap do nothing.
		String userId = activity.getIntent().getStringExtra("id");
		if (mCallActivityClass != null && !TextUtils.isEmpty(userId)) {
			activity.startActivity(new Intent(activity, mCallActivityClass).putExtra("id", userId));
		}
	}

	@Override
	public Object createChatActivityPlugin(ChatActivity activity) {
		// Returns itself, so the chat plugin shares this config's mMessageType and
		// mCallActivityClass.
		return this;
	}

	@Override
	public ContentProvider createRecentChatContentProvider() {
		return this;
	}

	@Override
	public String getContent(Context context, XMessage xm) {
		// Every call record shows the same fixed summary in recent chats, whatever its text.
		return context.getString(R.string.imfriend_call_recentchat);
	}

	@Override
	public void onAddMessageViewProvider(IMMessageAdapter adapter) {
		adapter.addIMMessageViewProvider(new CallViewProvider());
	}

	public static class CallViewHolder extends CommonViewProvider.CommonViewHolder {
		public TextView mTextView;
	}

	/** The record's text in a bubble. */
	protected class CallViewProvider extends CommonViewProvider<CallViewHolder> {

		@Override
		public boolean acceptHandle(XMessage message) {
			// Claims only messages of the type this config was built with.
			return message.getType() == mMessageType;
		}

		@Override
		protected CallViewHolder onCreateViewHolder() {
			return new CallViewHolder();
		}

		@Override
		protected void onSetViewHolder(View convertView, CallViewHolder holder, XMessage m) {
			super.onSetViewHolder(convertView, holder, m);
			// Each holder gets its own TextView, with the call icon on the left, added to the
			// common content container; onUpdateView then only swaps its text.
			holder.mTextView = new TextView(convertView.getContext());
			holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.sym_action_call, 0, 0, 0);
			holder.mContentView.addView(holder.mTextView);
		}

		@Override
		protected void onUpdateView(CallViewHolder holder, XMessage m) {
			holder.mTextView.setText(m.getContent());
		}
	}
}
