/*
 * Shares an item with chosen contacts and groups through instant messages. When the share event
 * ends, the share info is kept in a field and the address book picker is opened for result. The
 * matching result then sends one share message per selected entry, reading that same field, so a
 * result always uses the most recent share info. Each message is saved and handed to recent-chat
 * handling before it is sent. When the IM connection is down, it is stored as sent but failed
 * instead of being sent.
 */
package com.garbenor.bfm.ui.rank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.Constant;
import com.garbenor.bfm.ui.im.BFMAddressBooksActivity;
import com.garbenor.bfm.ui.im.BFMQzGroup;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.im.IMContact;
import com.garbenor.im.IMGroup;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BFMShareMessageActivityPlugin extends ActivityPlugin<XBaseActivity>
implements XBaseActivity.ActivityEventHandler{
	private BFMShareInfo mShareInfo;
	/**
	 * Request code that ties the picker result back to this plugin.
	 */
	private final int AddressBookRequestCode = 10000;
	@Override
	public void setActivity(XBaseActivity activity) {
		super.setActivity(activity);
		activity.registerActivityEventHandler(BFMEventCode.ShareToFriend, this);
	}
	
	@Override
	public void onHandleEventEnd(Event event, XBaseActivity activity) {
		Bundle b = new Bundle();
		b.putBoolean("check_group_user", true);
		b.putBoolean("ischeck", true);
		b.putBoolean("has_title", true);
		mShareInfo = event.findParam(BFMShareInfo.class);
		SystemUtils.launchActivityForResult(mActivity, BFMAddressBooksActivity.class, b,
				AddressBookRequestCode);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks or results for other request codes are ignored.
		if(requestCode == AddressBookRequestCode && resultCode == Activity.RESULT_OK && data != null){
			ArrayList<Object> users = (ArrayList<Object>)data.getSerializableExtra("users");
			if(users != null){
				for(Object object:users){
					sendShareMessage(object);
				}
			}
		}
	}
	
	private void sendShareMessage(Object object){
		XMessage m = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), Constant.XMessage_TYPE_ShareMessage);
		// The content holds only the URL; the ext string holds all five share fields as JSON.
		m.setContent(mShareInfo.mShareUrl);
		m.setExtString(mShareInfo.toJsonString());
		m.setFromSelf(true);
		// The recipient kind sets the from type: a contact becomes a single chat, BFMQzGroup a
		// discussion and IMGroup a group. These checks run in this order, and an entry matching
		// none gets no recipient.
		if(object instanceof IMContact){
			IMContact user = (IMContact)object;
			m.setUserId(user.getId());
			m.setFromType(XMessage.FROMTYPE_SINGLE);
			String names = VCardProvider.getInstance().getCacheName(user.getId());
			m.setUserName(names);
		}else if(object instanceof BFMQzGroup){
			BFMQzGroup group = (BFMQzGroup)object;
			m.setGroupId(group.getId());
			m.setFromType(XMessage.FROMTYPE_DISCUSSION);
			m.setGroupName(group.getName());
		}else if(object instanceof IMGroup){
			IMGroup group = (IMGroup)object;
			m.setGroupId(group.getId());
			m.setFromType(XMessage.FROMTYPE_GROUP);
			m.setGroupName(group.getName());
		}
		m.setSendTime(XApplication.getFixSystemTime());
		// Offline messages are marked sent and failed before saving, so the stored record already
		// shows the failure.
		if (!IMKernel.isIMConnectionAvailable()) {
	        m.setSended();
	        m.setSendSuccess(false);
	    }
		AndroidEventManager.getInstance().runEvent(
                EventCode.DB_SaveMessage, m);
		AndroidEventManager.getInstance().pushEvent(EventCode.HandleRecentChat,
                m);
		if(IMKernel.isIMConnectionAvailable()){
			AndroidEventManager.getInstance().pushEvent(EventCode.IM_SendMessage, m);
		}else{
			if (!m.isSended()) {
				m.setSended();
				m.updateDB();
    		}
		}
	}
	
	public static class BFMShareInfo{
		public String mShareId;
		public String mShareType;
		public String mShareName;
		public String mSharePic;
		public String mShareUrl;
		
		/**
		 * Returns an empty string if building the JSON fails; a null field leaves its key out, as
		 * org.json put does with null values.
		 */
		public String toJsonString(){
			JSONObject jo = null;
			String json = "";
			try {
				jo = new JSONObject();
				jo.put("shareId", mShareId);
				jo.put("shareName", mShareName);
				jo.put("sharePic", mSharePic);
				jo.put("shareType", mShareType);
				jo.put("shareUrl", mShareUrl);
				json = jo.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}
		
	}
}
