/*
 * Holds one chat message in memory: its identity, sender and conversation, body, media and
 * location data, and its delivery flags. The type and from-type constants drive the other methods.
 * The from-type decides whether getOtherSideId yields the group id or the user id, and
 * MessageBaseRunner turns that id into the table name. The type picks the extension of the cached
 * media file and the upload processor that isUploading asks. MessageBaseRunner copies every field
 * to and from a MessageRow, so a field added here needs a column there too.
 */
package com.garbenor.im;

import com.garbenor.im.db.MessageBaseRunner;
import com.garbenor.im.messageprocessor.MessageUploadProcessor;

import java.io.File;
import java.util.UUID;

/**
 * One chat message, sent or received. It is stored in the table of its conversation
 * (see {@link MessageBaseRunner}); {@link #updateDB()} writes changes back to its row.
 */
public class XMessage {

	/**
	 * Values of mFromType; only FROMTYPE_SINGLE counts as a one-to-one chat, and the other two
	 * both make isFromGroup true.
	 */
	public static final int FROMTYPE_SINGLE		= 1;
	public static final int FROMTYPE_GROUP		= 2;
	public static final int FROMTYPE_DISCUSSION	= 3;

	/**
	 * Values of mType; they also select the cache file extension in getFilePath and the upload
	 * processor in isUploading.
	 */
	public static final int TYPE_TEXT			= 1;
	public static final int TYPE_VOICE			= 2;
	public static final int TYPE_PHOTO			= 3;
	public static final int TYPE_VIDEO			= 4;
	public static final int TYPE_LOCATION		= 6;
	public static final int TYPE_PROMPT			= 10;

	protected String	mId;
	protected int		mType;
	/**
	 * Defaults to single, so a message whose from-type is never set is filed under its user id.
	 */
	protected int		mFromType = FROMTYPE_SINGLE;
	protected boolean	mFromSelf;
	protected String	mUserId;
	protected String	mUserName;
	protected String	mGroupId;
	protected String	mGroupName;
	protected String	mContent;
	protected String	mUrl;
	/**
	 * Only set through setVideoFilePath, for every media type; when it is null, getFilePath
	 * derives a cache path instead.
	 */
	protected String	mFilePath;
	protected String	mExtString;
	protected Object	mExtObj;
	protected long		mSendTime;
	protected boolean	mReaded;
	/**
	 * Once true it stays true: setSended takes no argument and nothing here resets it.
	 */
	protected boolean	mSended;
	protected boolean	mSendSuccess;
	protected boolean	mUploadSuccess;
	protected double	mLat;
	protected double	mLng;
	protected int		mVideoSeconds;
	protected String	mVideoThumbDownloadUrl;

	public XMessage(String id,int type){
		mId = id;
		mType = type;
	}

	public static String buildMessageId(){
		// A random UUID without its four dashes, which leaves 32 lowercase hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public String getId(){
		return mId;
	}

	public int getType(){
		return mType;
	}

	public int getFromType(){
		return mFromType;
	}

	public void setFromType(int fromType){
		mFromType = fromType;
	}

	public boolean isFromGroup(){
		return mFromType != FROMTYPE_SINGLE;
	}

	/**
	 * The conversation id: the group id for group and discussion messages, else the user id.
	 */
	public String getOtherSideId(){
		// Group and discussion messages are filed under mGroupId, so it must be set before saving
		// them; a null id gives the table name "msg_".
		return isFromGroup() ? mGroupId : mUserId;
	}

	public String getUserId(){
		return mUserId;
	}

	public void setUserId(String userId){
		mUserId = userId;
	}

	public String getUserName(){
		return mUserName;
	}

	public void setUserName(String userName){
		mUserName = userName;
	}

	public String getGroupId(){
		return mGroupId;
	}

	public void setGroupId(String groupId){
		mGroupId = groupId;
	}

	public String getGroupName(){
		return mGroupName;
	}

	public void setGroupName(String groupName){
		mGroupName = groupName;
	}

	public boolean isFromSelf(){
		return mFromSelf;
	}

	public void setFromSelf(boolean fromSelf){
		mFromSelf = fromSelf;
	}

	public String getContent(){
		return mContent;
	}

	public void setContent(String content){
		mContent = content;
	}

	public String getUrl(){
		return mUrl;
	}

	public void setUrl(String url){
		mUrl = url;
	}

	public String getExtString(){
		return mExtString;
	}

	public void setExtString(String extString){
		mExtString = extString;
	}

	public Object getExtObj(){
		return mExtObj;
	}

	/**
	 * The object is stored with the message by Java serialization, so it must be Serializable.
	 */
	public void setExtObj(Object extObj){
		mExtObj = extObj;
	}

	public long getSendTime(){
		return mSendTime;
	}

	public void setSendTime(long sendTime){
		mSendTime = sendTime;
	}

	public boolean isReaded(){
		return mReaded;
	}

	public void setReaded(boolean readed){
		mReaded = readed;
	}

	public boolean isSended(){
		return mSended;
	}

	public void setSended(){
		mSended = true;
	}

	public boolean isSendSuccess(){
		return mSendSuccess;
	}

	public void setSendSuccess(boolean success){
		mSendSuccess = success;
	}

	public boolean isUploadSuccess(){
		return mUploadSuccess;
	}

	public void setUploadSuccess(boolean success){
		mUploadSuccess = success;
	}

	public void setLocation(double lat,double lng){
		mLat = lat;
		mLng = lng;
	}

	public double getLat(){
		return mLat;
	}

	public double getLng(){
		return mLng;
	}

	/**
	 * The local media file: the one set by the sender, else a file named after the id in the
	 * IM cache folder (where a received photo is downloaded to).
	 */
	public String getFilePath(){
		if(mFilePath != null){
			return mFilePath;
		}
		// Example: a voice message with id ab12 and no set path maps to <cache>/im/ab12.amr; any
		// type other than photo or voice, text included, gets .mp4. The path is computed even if
		// no such file exists.
		return getCacheFile(mId + (mType == TYPE_PHOTO ? ".jpg" : (mType == TYPE_VOICE ? ".amr" : ".mp4")));
	}

	public void setVideoFilePath(String path){
		mFilePath = path;
	}

	public String getThumbFilePath(){
		// The thumbnail path is always derived from the id, e.g. ab12_thumb.jpg, whatever
		// mFilePath holds.
		return getCacheFile(mId + "_thumb.jpg");
	}

	public String getPhotoDownloadUrl(){
		return mType == TYPE_PHOTO ? mUrl : null;
	}

	public int getVideoSeconds(){
		return mVideoSeconds;
	}

	public void setVideoSeconds(int seconds){
		mVideoSeconds = seconds;
	}

	public String getVideoThumbDownloadUrl(){
		return mVideoThumbDownloadUrl;
	}

	public void setVideoThumbDownloadUrl(String url){
		mVideoThumbDownloadUrl = url;
	}

	public boolean isUploading(){
		MessageUploadProcessor p = MessageUploadProcessor.getMessageUploadProcessor(mType);
		// Types with no upload processor, such as text, are never reported as uploading.
		return p != null && p.isUploading(this);
	}

	public void updateDB(){
		// Upserts the whole message by id into its conversation table; every field is written, not
		// only the changed ones.
		MessageBaseRunner.updateMessage(this);
	}

	private static String getCacheFile(String name){
		// The im folder under the app's cache dir is created on first use; the result of mkdirs is
		// not checked, and the path is returned either way.
		File dir = new File(IMKernel.getInstance().getContext().getCacheDir(), "im");
		if(!dir.exists()){
			dir.mkdirs();
		}
		return new File(dir, name).getAbsolutePath();
	}
}
