/*
 * Models one entry of a user's homepage feed, built either from a bare id or from a server JSON
 * object. The JSON constructor takes the id from share_id, lets JsonParseUtils fill fields from
 * the object, then sets the shared-content data through FCUtils and the photo list from pic_list.
 * The time is kept in seconds, and the date getters read it back through a Calendar.
 */
package com.garbenor.bfm.ui.friendcircle.model;

import com.garbenor.bfm.ui.friendcircle.FCUtils;
import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonParseUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class HomepageRecord extends IDObject{

	private static final long serialVersionUID = 1L;
	
	private String type;
	private boolean is_public;
	private String content;
	private List<FriendCirclePhoto> photos;
	private long time;
	private boolean is_praise;
	private int praise_num = 0;
	private int comm_num = 0;
	private FCShareData data;
	private boolean isAdd;
	private boolean isShowTime;
	
	public HomepageRecord(String id) {
		super(id);
	}
	
	/**
	 * The order matters: data and photos are assigned after JsonParseUtils.parse runs, so these
	 * two values win over anything parse put in them. When share_id is missing, the id passed up
	 * is null.
	 */
	public HomepageRecord(JSONObject jsonObj) throws Exception{
		super(jsonObj.optString("share_id", null));
		JsonParseUtils.parse(jsonObj, this);
		this.data = FCUtils.parseShareData(jsonObj);
		this.photos = JsonParseUtils.parseArrays(jsonObj, "pic_list", FriendCirclePhoto.class);
	}
	
	public FCShareData getData() {
		return data;
	}

	public void setData(FCShareData data) {
		this.data = data;
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public boolean isIs_public() {
		return is_public;
	}
	public void setIs_public(boolean is_public) {
		this.is_public = is_public;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public List<FriendCirclePhoto> getPhotos() {
		return photos;
	}

	public void setPhotos(List<FriendCirclePhoto> photos) {
		this.photos = photos;
	}

	public boolean isIs_praise() {
		return is_praise;
	}
	public void setIs_praise(boolean is_praise) {
		this.is_praise = is_praise;
	}
	public long getTime() {
		return time;
	}
	/**
	 * time holds seconds, so it is scaled to milliseconds for Calendar; for example, 1500 becomes
	 * 1500000.
	 */
	public long getTimeInMills(){
		return time * 1000;
	}
	public int getYear(){
		// Each date getter builds a fresh Calendar in the device's default time zone, so the same
		// time can give a different day on devices in other zones.
		Calendar c = Calendar.getInstance(Locale.getDefault());
		c.setTimeInMillis(getTimeInMills());
		return c.get(Calendar.YEAR);
	}
	public int getMonth(){
		Calendar c = Calendar.getInstance(Locale.getDefault());
		c.setTimeInMillis(getTimeInMills());
		// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12; January reads as 0 and is
		// returned as 1.
		return c.get(Calendar.MONTH) + 1;
	}
	public int getDate(){
		Calendar c = Calendar.getInstance(Locale.getDefault());
		c.setTimeInMillis(getTimeInMills());
		return c.get(Calendar.DATE);
	}
	public void setTime(long time) {
		this.time = time;
	}
	public int getPraise_num() {
		return praise_num;
	}
	public void setPraise_num(int praise_num) {
		this.praise_num = praise_num;
	}
	public int getComm_num() {
		return comm_num;
	}
	public void setComm_num(int comm_num) {
		this.comm_num = comm_num;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

	public boolean isShowTime() {
		return isShowTime;
	}

	public void setShowTime(boolean isShowTime) {
		this.isShowTime = isShowTime;
	}

}
