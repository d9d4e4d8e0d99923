/*
 * Publishes a new share from an FCPublishInfo. Contacts are flattened into a comma-separated id
 * string and photos into a JSON array string, and for typed shares the shared data is packed as a
 * JSON object.
 */
package com.garbenor.bfm.ui.friendcircle.runner;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.bfm.ui.friendcircle.model.Contacts;
import com.garbenor.bfm.ui.friendcircle.model.FCPublishInfo;
import com.garbenor.bfm.ui.friendcircle.model.FriendCirclePhoto;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FC_PublishMoodRunner extends XHttpRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		FCPublishInfo info = (FCPublishInfo) event.getParamAtIndex(0);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("is_public", info.isPublic);
		map.put("content", info.content);
		// For example, contacts with ids 3 and 7 give "3,7"; null or empty contacts give "".
		map.put("remind", toRemindsString(info.contacts));
		map.put("city", info.city);
		// No photos gives an empty string rather than "[]".
		map.put("pic", toJsonString(info.photos));
		
		// Type and data are sent only for typed shares, and info.data must be non-null whenever
		// type is set.
		if (info.type != null) {
			map.put("type", info.type);
			JSONObject jo = new JSONObject();
			jo.put("id", info.data.getId());
			jo.put("text", info.data.getText());
			// The url key is left out entirely when the url is null or empty.
			if (!TextUtils.isEmpty(info.data.getUrl())) {
				jo.put("url", info.data.getUrl());
			}
			map.put("data", jo.toString());
		}
		
		RequestParams params = new RequestParams(map);
		JSONObject jsonObj = doPost(event, "/friend/addshare", params);
		// Success is set to true without checking the response, and share_id is "" when absent.
		event.setSuccess(true);
		event.addReturnParam(jsonObj.optString("share_id"));
	}
	
	/**
	 * Builds the array text by joining each photo's own JSON string with commas inside brackets;
	 * two photos A and B give "[A,B]".
	 */
	private String toJsonString(List<FriendCirclePhoto> photos) throws Exception {
		if (photos != null && photos.size() > 0) {
			StringBuilder builder = new StringBuilder("[");
			for (int i = 0; i < photos.size(); i++) {
				FriendCirclePhoto photo = photos.get(i);
				builder.append(photo.toJsonString());
				if (i != photos.size() -1) {
					builder.append(",");
				}
			}
			builder.append("]");
			return builder.toString();
		}
		return "";
	}
	
	/**
	 * Joins the contact ids with commas, with none after the last id; a single contact gives just
	 * its id.
	 */
	private String toRemindsString(List<Contacts> contacts) {
		StringBuilder remindBuilder = new StringBuilder();
		if (contacts != null) {
			for (int i = 0; i < contacts.size(); i++) {
				Contacts contact = contacts.get(i);
				if (i != contacts.size() -1) {
					remindBuilder.append(contact.getId()+",");
				} else {
					remindBuilder.append(contact.getId());
				}
			}
		}
		return remindBuilder.toString();
	}

}
