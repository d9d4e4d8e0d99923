/*
 * Draws an incoming location message as a tip line plus its content text inside the provider's
 * content area. acceptHandle picks the messages. onSetViewHolder inflates the location layout once
 * per holder and keeps its two TextViews in the LocationViewHolder. onUpdateView only fills those
 * views, so it depends on onSetViewHolder having run for that holder.
 */
package com.garbenor.bfm.im.message;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;

/**
 * Incoming location messages (type 6, not from self): a tip line and the address. A tap opens the
 * map (the opener of the location plugin config).
 */
public class BFMLocationMessageLeftProvider extends BFMCommonViewProvider<BFMLocationMessageLeftProvider.LocationViewHolder>{

	@Override
	public boolean acceptHandle(XMessage message) {
		return !message.isFromSelf() && message.getType() == XMessage.TYPE_LOCATION;
	}

	@Override
	protected LocationViewHolder onCreateViewHolder() {
		return new LocationViewHolder();
	}

	@Override
	protected void onSetViewHolder(View convertView, LocationViewHolder holder, XMessage xm) {
		super.onSetViewHolder(convertView, holder, xm);
		// Inflated with no parent, so layout params on the layout's root are not applied; the view
		// is attached to the content area by addView below.
		View v = LayoutInflater.from(convertView.getContext()).inflate(R.layout.appgmi_message_content_location, null);
		holder.mTextViewTip = (TextView) v.findViewById(R.id.tvTip);
		holder.mTextViewLocation = (TextView) v.findViewById(R.id.tvLocation);
		holder.mContentView.addView(v);
	}

	@Override
	protected void onUpdateView(LocationViewHolder holder, XMessage m) {
		holder.mTextViewTip.setText(R.string.imui_location_tip);
		holder.mTextViewLocation.setText(m.getContent());
	}

	public static class LocationViewHolder extends CommonViewProvider.CommonViewHolder{
		public TextView mTextViewTip;
		public TextView mTextViewLocation;
	}
}
