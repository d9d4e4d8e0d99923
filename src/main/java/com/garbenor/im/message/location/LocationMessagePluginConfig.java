/*
 * Configures location messages on the shared media base, which supplies the processor, chat plugin
 * and opener roles. This class fills in the view provider, the tap action and the two coordinate
 * attributes, which replace the base's url attribute.
 */
package com.garbenor.im.message.location;

import android.content.Intent;

import com.garbenor.im.IMKernel;
import com.garbenor.im.XMessage;
import com.garbenor.im.message.MediaMessagePluginConfig;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.IMMessageViewProvider;

import org.jivesoftware.smack.packet.Message;

/**
 * Location messages (type 6, body type "location"): the address as text, with the attributes
 * lat and lng; a tap opens the location screen (activity type 10, extras id and name of the
 * sender, lat, lng).
 */
public class LocationMessagePluginConfig extends MediaMessagePluginConfig{

	public LocationMessagePluginConfig(){
		super(XMessage.TYPE_LOCATION, "location");
	}

	@Override
	protected IMMessageViewProvider createViewProvider() {
		return new LocationViewProvider();
	}

	@Override
	public void onOpenMessage(XMessage m, ChatActivity activity) {
		Intent intent = ActivityType.createIntent(activity, 10);
		// When activity type 10 yields no intent, a tap does nothing.
		if(intent == null){
			return;
		}
		// For one's own message the extras carry the local user and a null name; otherwise they
		// carry the sender's id and name from the message.
		intent.putExtra("id", m.isFromSelf() ? IMKernel.getLocalUser() : m.getUserId());
		intent.putExtra("name", m.isFromSelf() ? null : m.getUserName());
		intent.putExtra("lat", m.getLat());
		intent.putExtra("lng", m.getLng());
		activity.startActivity(intent);
	}

	@Override
	public void onBuildSendXmlAttribute(Message message, XMessage xm, Message.Body body) {
		// Coordinates are sent as Double text, e.g. 39.9 and 116.4.
		body.attributes.addAttribute("lat", String.valueOf(xm.getLat()));
		body.attributes.addAttribute("lng", String.valueOf(xm.getLng()));
	}

	@Override
	public void onParseReceiveAttribute(XMessage xm, Message message, Message.Body body) {
		// A missing or non-numeric attribute throws, and both coordinates then fall back to 0, 0,
		// even if only one was bad.
		try{
			xm.setLocation(Double.parseDouble(body.attributes.getAttributeValue("lat")),
					Double.parseDouble(body.attributes.getAttributeValue("lng")));
		}catch(Exception e){
			xm.setLocation(0, 0);
		}
	}
}
