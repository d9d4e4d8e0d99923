/*
 * Draws an incoming text message as a single TextView in the provider's content area.
 * onSetViewHolder creates that TextView once per holder and onUpdateView refills it for each
 * message, so a reused holder keeps its view and only the text changes.
 */
package com.garbenor.bfm.im.message;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.garbenor.im.XMessage;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.im.ui.messageviewprovider.TextViewProvider;

/**
 * Incoming text messages (type 1, not from self): the text, changed by the activity's
 * MessageTextPlugins, with its expression codes drawn as images.
 */
public class BFMTextViewLeftProvider extends BFMCommonViewProvider<BFMTextViewLeftProvider.TextViewHolder>{

	/**
	 * Handed to TextViewProvider.buildText on every update, and kept for the provider's whole
	 * life.
	 */
	protected Activity mActivity;

	public BFMTextViewLeftProvider(Activity activity) {
		mActivity = activity;
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		return message.getType() == XMessage.TYPE_TEXT && !message.isFromSelf();
	}

	@Override
	protected TextViewHolder onCreateViewHolder() {
		return new TextViewHolder();
	}

	@Override
	protected void onSetViewHolder(View convertView, TextViewHolder holder, XMessage m) {
		super.onSetViewHolder(convertView, holder, m);
		holder.mTextView = new TextView(convertView.getContext());
		// The size is 16 in scaled pixels, so it follows the user's font-size setting.
		holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		holder.mContentView.addView(holder.mTextView);
	}

	@Override
	protected void onUpdateView(TextViewHolder holder, XMessage m) {
		holder.mTextView.setText(TextViewProvider.buildText(mActivity, m));
	}

	public static class TextViewHolder extends CommonViewProvider.CommonViewHolder{
		public TextView mTextView;
	}
}
