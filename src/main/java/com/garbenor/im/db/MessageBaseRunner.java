/*
 * Maps XMessage objects to MessageRow rows and back, and stores them in one XDB table per
 * conversation. saveMessage, deleteMessages, deleteMessage and readMessages each derive the table
 * from a chat id through getTableName. They are synchronized on the class, so they never
 * interleave with each other. The two nested runners are the event entry points: they take their
 * arguments from the event's parameters and call these static methods. The ext object travels as a
 * Base64 string of its Java serialization.
 */
package com.garbenor.im.db;

import android.util.Base64;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.db.XDB;
import com.garbenor.im.XMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base of the message store runners. Each conversation (user id, group id or one of the fixed
 * ids like "friendverify") has a table of its own in the user's XDB database, named by
 * {@link #getTableName(String)}; a row is a {@link MessageRow}.
 */
public abstract class MessageBaseRunner implements EventManager.OnEventRunner{

	public static String getTableName(String chatId){
		StringBuilder sb = new StringBuilder("msg_");
		if(chatId != null){
			for(char ch : chatId.toCharArray()){
				if((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')){
					sb.append(ch);
				}else{
					sb.append('_').append(Integer.toHexString(ch)).append('_');
				}
			}
		}
		return sb.toString();
	}

	public static synchronized void saveMessage(XMessage xm){
		// The row carries the message id, so saving a message that already exists replaces its row
		// rather than adding one.
		XDB.getInstance().updateOrInsert(getTableName(xm.getOtherSideId()), toRow(xm));
	}

	public static void updateMessage(XMessage xm){
		// An update is the same full upsert as a save.
		saveMessage(xm);
	}

	public static synchronized void deleteMessages(String chatId){
		XDB.getInstance().deleteAll(getTableName(chatId), true);
	}

	public static synchronized void deleteMessage(String chatId,String msgId){
		String table = getTableName(chatId);
		// Rewrites the table without the message: all rows are read, the table is emptied, and
		// every other row is written back. Ids are compared with equals, so an unknown msgId just
		// rewrites the same rows.
		List<MessageRow> rows = XDB.getInstance().readAll(table, true);
		XDB.getInstance().deleteAll(table, true);
		for(MessageRow row : rows){
			if(!row.getId().equals(msgId)){
				XDB.getInstance().updateOrInsert(table, row);
			}
		}
	}

	/**
	 * Messages of a conversation, oldest first: the page that ends offset messages before the
	 * newest one, count long.
	 */
	public static synchronized List<XMessage> readMessages(String chatId,int offset,int count){
		List<MessageRow> rows = XDB.getInstance().readAll(getTableName(chatId), true);
		// Sorts by send time ascending; Collections.sort is stable, so rows with equal times keep
		// the order readAll returned.
		Collections.sort(rows, new Comparator<MessageRow>() {
			@Override
			public int compare(MessageRow lhs, MessageRow rhs) {
				return lhs.sendtime < rhs.sendtime ? -1 : (lhs.sendtime == rhs.sendtime ? 0 : 1);
			}
		});
		// Example: 50 rows, offset 10 and count 20 give end 40 and start 20, so rows 20 to 39 are
		// returned. An offset at or past the size gives end 0 and an empty list; a count larger
		// than what is left is clipped to start 0.
		int end = Math.max(0, rows.size() - offset);
		int start = Math.max(0, end - count);
		List<XMessage> messages = new ArrayList<XMessage>();
		for(MessageRow row : rows.subList(start, end)){
			messages.add(toXMessage(row));
		}
		return messages;
	}

	static MessageRow toRow(XMessage xm){
		MessageRow row = new MessageRow(xm.getId());
		row.type = xm.getType();
		row.fromtype = xm.getFromType();
		row.fromself = xm.isFromSelf();
		row.userid = xm.getUserId();
		row.username = xm.getUserName();
		row.groupid = xm.getGroupId();
		row.groupname = xm.getGroupName();
		row.content = xm.getContent();
		row.url = xm.getUrl();
		// getFilePath resolves a null path to the cache path, so the stored row, and any message
		// read back from it, holds an explicit non-null file path.
		row.filepath = xm.getFilePath();
		row.extstring = xm.getExtString();
		row.extobj = encode(xm.getExtObj());
		row.sendtime = xm.getSendTime();
		row.readed = xm.isReaded();
		row.sended = xm.isSended();
		row.sendsuccess = xm.isSendSuccess();
		row.uploadsuccess = xm.isUploadSuccess();
		row.lat = xm.getLat();
		row.lng = xm.getLng();
		row.videoseconds = xm.getVideoSeconds();
		row.videothumburl = xm.getVideoThumbDownloadUrl();
		return row;
	}

	static XMessage toXMessage(MessageRow row){
		XMessage xm = new XMessage(row.msgid, row.type);
		xm.setFromType(row.fromtype);
		xm.setFromSelf(row.fromself);
		xm.setUserId(row.userid);
		xm.setUserName(row.username);
		xm.setGroupId(row.groupid);
		xm.setGroupName(row.groupname);
		xm.setContent(row.content);
		xm.setUrl(row.url);
		xm.setVideoFilePath(row.filepath);
		xm.setExtString(row.extstring);
		xm.setExtObj(decode(row.extobj));
		xm.setSendTime(row.sendtime);
		xm.setReaded(row.readed);
		// setSended takes no argument, so it is called only when the stored flag is true.
		if(row.sended){
			xm.setSended();
		}
		xm.setSendSuccess(row.sendsuccess);
		xm.setUploadSuccess(row.uploadsuccess);
		xm.setLocation(row.lat, row.lng);
		xm.setVideoSeconds(row.videoseconds);
		xm.setVideoThumbDownloadUrl(row.videothumburl);
		return xm;
	}

	private static String encode(Object o){
		// Gives null both for no object and when serialization throws, e.g. for an object that
		// isn't Serializable; the ext column is then stored as null.
		if(o == null){
			return null;
		}
		try{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(o);
			oos.close();
			// NO_WRAP keeps the text on one line; decode uses the same flag to read it back.
			return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	private static Object decode(String s){
		if(s == null){
			return null;
		}
		try{
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.NO_WRAP)));
			try{
				return ois.readObject();
			}finally{
				ois.close();
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/** DB_SaveMessage (XMessage): writes the message into the table of its conversation. */
	public static class SaveMessageRunner extends MessageBaseRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			// Param 0 must be an XMessage, or the cast throws.
			XMessage xm = (XMessage)event.getParamAtIndex(0);
			saveMessage(xm);
			event.setSuccess(true);
		}
	}

	/**
	 * DB_DeleteMessage (String chatId): empties the conversation; (String chatId, String msgId):
	 * deletes one message.
	 */
	public static class DeleteMessageRunner extends MessageBaseRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			String chatId = (String)event.getParamAtIndex(0);
			// A null message id selects emptying the whole conversation.
			String msgId = (String)event.getParamAtIndex(1);
			if(msgId == null){
				deleteMessages(chatId);
			}else{
				deleteMessage(chatId, msgId);
			}
			event.setSuccess(true);
		}
	}
}
