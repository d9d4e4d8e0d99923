/*
 * Draws the content of a location bubble inside the common bubble frame. onSetViewHolder builds a
 * vertical pair of text views into the holder's content view. onUpdateView fills them for the
 * message at hand: the fixed tip string, then the message content as the address.
 */
package com.garbenor.im.message.location;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;

/**
 * The bubble of a location message: a tip line and the address.
 */
public class LocationViewProvider extends CommonViewProvider<LocationViewProvider.LocationViewHolder>{

	public static class LocationViewHolder extends CommonViewProvider.CommonViewHolder{
		public TextView mTextViewTip;
		public TextView mTextViewLocation;
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		// Only type 6 messages are drawn by this provider.
		return message.getType() == XMessage.TYPE_LOCATION;
	}

	@Override
	protected LocationViewHolder onCreateViewHolder() {
		return new LocationViewHolder();
	}

	@Override
	protected void onSetViewHolder(View convertView, LocationViewHolder holder, XMessage m) {
		// The super call sets up the common holder, including mContentView, which the new layout
		// is added to.
		super.onSetViewHolder(convertView, holder, m);
		LinearLayout ll = new LinearLayout(convertView.getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		holder.mTextViewTip = new TextView(convertView.getContext());
		ll.addView(holder.mTextViewTip);
		holder.mTextViewLocation = new TextView(convertView.getContext());
		ll.addView(holder.mTextViewLocation);
		holder.mContentView.addView(ll);
	}

	@Override
	protected void onUpdateView(LocationViewHolder holder, XMessage m) {
		holder.mTextViewTip.setText(R.string.imui_location_tip);
		// The address shown is the message content, not the lat and lng values.
		holder.mTextViewLocation.setText(m.getContent());
	}
}
