/*
 * Serializable bundle of what a user publishes: text, tagged contacts, photos, visibility, city,
 * type and optional share data, all held in public fields.
 */
package com.garbenor.bfm.ui.friendcircle.model;

import java.io.Serializable;
import java.util.List;

/**
 *	点点发布的信息
 */
public class FCPublishInfo implements Serializable{
	
	public static final String TYPE_NORMAL = "1";
	
	private static final long serialVersionUID = 5989262701913144483L;
	public String content;
	public List<Contacts> contacts;
	public List<FriendCirclePhoto> photos;
	public String isPublic;
	public String city;
	public String type;
	public FCShareData data;

}
