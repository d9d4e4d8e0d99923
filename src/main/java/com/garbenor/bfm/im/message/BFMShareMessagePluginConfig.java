/*
 * Handles the share message type, sent with body type "sflink". The message's ext string holds a
 * JSON object with shareType, shareName, sharePic, shareId and shareUrl. Those fields are copied
 * into body attributes on send and rebuilt from them on receive. The class also acts as its own
 * type processor, chat-activity plugin and recent-chat content provider, where getContent maps the
 * share type to a bracketed label.
 */
package com.garbenor.bfm.im.message;

import android.content.Context;

import com.garbenor.bfm.Constant;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.ContentProvider;
import com.garbenor.im.ui.ChatActivity;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

public class BFMShareMessagePluginConfig extends MessagePlugin.PluginConfig implements MessageTypeProcessor,ContentProvider{
	
	public BFMShareMessagePluginConfig(){
		super(Constant.XMessage_TYPE_ShareMessage);
		setBodyType("sflink");
	}

	@Override
	public void onBuildSendXmlAttribute(Message message, XMessage xm, Message.Body body) {
		try {
			// A missing key or an unparsable ext string throws JSONException, which is printed.
			// Attributes added before the failure stay on the body.
			JSONObject para = new JSONObject(xm.getExtString());
			body.attributes.addAttribute("shareType", para.getString("shareType"));
			body.attributes.addAttribute("shareName", para.getString("shareName"));
			body.attributes.addAttribute("sharePic", para.getString("sharePic"));
			body.attributes.addAttribute("shareId", para.getString("shareId"));
			body.attributes.addAttribute("shareUrl", para.getString("shareUrl"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onParseReceiveAttribute(XMessage xm, Message m, Message.Body body) {
		try {
			// Values are stored as strings, so shareType comes back as, for example, "12".
			// getContent's getInt still parses that into 12.
			JSONObject para = new JSONObject();
			para.put("shareType", body.attributes.getAttributeValue("shareType"));
			para.put("shareName", body.attributes.getAttributeValue("shareName"));
			para.put("sharePic", body.attributes.getAttributeValue("sharePic"));
			para.put("shareId", body.attributes.getAttributeValue("shareId"));
			para.put("shareUrl", body.attributes.getAttributeValue("shareUrl"));
			xm.setExtString(para.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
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
	public ContentProvider createRecentChatContentProvider() {
		return this;
	}

	@Override
	public String getContent(Context context, XMessage xm) {
		try {
			JSONObject para = new JSONObject(xm.getExtString());
			// Types 12 to 15 map to fixed labels; for example, 13 gives "[作品]". Any other type, or
			// a JSON failure, falls back to the message content.
			int shareType = para.getInt("shareType");
			if (shareType == 12) {
				return "[活动]";
			}else if (shareType == 13) {
				return "[作品]";
			}else if (shareType == 14) {
				return "[广告]";
			}else if (shareType == 15) {
				return "[心愿]";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return xm.getContent();
	}

}
