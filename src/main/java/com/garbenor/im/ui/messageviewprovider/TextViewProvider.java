/*
 * Provider for text messages, built on CommonViewProvider. A TextView is added to the bubble once,
 * when the row is created, and each bind sets it to the result of buildText. buildText is static,
 * so the same text can be built without a provider instance.
 */
package com.garbenor.im.ui.messageviewprovider;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.TextMsgImageCodec;

/**
 * Text messages: the text, changed by the MessageTextPlugins of the activity and with the codes of
 * IMGlobalSetting.textMsgImageCodeces turned into images.
 */
public class TextViewProvider extends CommonViewProvider<TextViewProvider.TextViewHolder>{

	public static class TextViewHolder extends CommonViewProvider.CommonViewHolder{
		public TextView mTextView;
	}

	protected Activity mActivity;

	public TextViewProvider(Activity activity){
		mActivity = activity;
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		return message.getType() == XMessage.TYPE_TEXT;
	}

	@Override
	protected TextViewHolder onCreateViewHolder() {
		return new TextViewHolder();
	}

	@Override
	protected void onSetViewHolder(View convertView, TextViewHolder holder, XMessage m) {
		super.onSetViewHolder(convertView, holder, m);
		// Added once per created row; reused rows keep this TextView.
		holder.mTextView = new TextView(convertView.getContext());
		holder.mContentView.addView(holder.mTextView);
	}

	@Override
	protected void onUpdateView(TextViewHolder holder, XMessage m) {
		holder.mTextView.setText(buildText(mActivity, m));
	}

	/** The text of a text message as shown in the activity's chat. */
	public static CharSequence buildText(Activity activity, XMessage m){
		// Null content becomes empty text, so the plugins and codecs always get a value.
		CharSequence text = m.getContent() == null ? "" : m.getContent();
		if(activity instanceof BaseActivity){
			// Plugins run in the order getPlugins returns them, each receiving the previous one's
			// output; activities that are not a BaseActivity skip this step.
			for(ChatActivity.MessageTextPlugin p : ((BaseActivity)activity).getPlugins(ChatActivity.MessageTextPlugin.class)){
				text = p.onHandleMessageText(text);
			}
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		for(TextMsgImageCodec codec : IMGlobalSetting.textMsgImageCodeces){
			// Each codec receives the builder returned by the one before it.
			ssb = codec.spanMessage(ssb);
		}
		return ssb;
	}
}
