/*
 * Turns one cursor row of a conversation table into an XMessage. It fills a MessageRow column by
 * column and hands it to MessageBaseRunner.toXMessage, so the decoding of flags and the ext object
 * stays in one place. The chat id and from-type given at construction fill in what the row may
 * lack.
 */
package com.garbenor.im.db;

import android.database.Cursor;

import com.garbenor.core.db.XDB;
import com.garbenor.im.XMessage;

/**
 * Builds an XMessage from a row of a conversation table (XDB.readItem).
 */
public class MessageCreator implements XDB.ItemCreator<XMessage>{

	private final String	mChatId;
	private final int		mFromType;

	public MessageCreator(String chatId,int fromType){
		mChatId = chatId;
		mFromType = fromType;
	}

	@Override
	public XMessage createItem(Cursor cursor) {
		// Absent text and int columns read as null and 0 through the helpers below, and 0 makes
		// each boolean flag false.
		MessageRow row = new MessageRow(getString(cursor, "msgid"));
		row.type = getInt(cursor, "type");
		// Without a fromtype column the constructor's from-type is used instead of the 0 that
		// getInt would give.
		row.fromtype = cursor.getColumnIndex("fromtype") >= 0 ? getInt(cursor, "fromtype") : mFromType;
		row.fromself = getInt(cursor, "fromself") != 0;
		row.userid = getString(cursor, "userid");
		row.username = getString(cursor, "username");
		row.groupid = getString(cursor, "groupid");
		row.groupname = getString(cursor, "groupname");
		row.content = getString(cursor, "content");
		row.url = getString(cursor, "url");
		row.filepath = getString(cursor, "filepath");
		row.extstring = getString(cursor, "extstring");
		row.extobj = getString(cursor, "extobj");
		row.sendtime = cursor.getLong(cursor.getColumnIndex("sendtime"));
		row.readed = getInt(cursor, "readed") != 0;
		row.sended = getInt(cursor, "sended") != 0;
		row.sendsuccess = getInt(cursor, "sendsuccess") != 0;
		row.uploadsuccess = getInt(cursor, "uploadsuccess") != 0;
		row.lat = cursor.getDouble(cursor.getColumnIndex("lat"));
		row.lng = cursor.getDouble(cursor.getColumnIndex("lng"));
		row.videoseconds = getInt(cursor, "videoseconds");
		row.videothumburl = getString(cursor, "videothumburl");
		XMessage xm = MessageBaseRunner.toXMessage(row);
		// A group or discussion row with no group id gets the chat id it was read from, so
		// getOtherSideId still names this table's conversation.
		if(xm.isFromGroup() && xm.getGroupId() == null){
			xm.setGroupId(mChatId);
		}
		return xm;
	}

	private static String getString(Cursor c,String column){
		int index = c.getColumnIndex(column);
		return index < 0 ? null : c.getString(index);
	}

	private static int getInt(Cursor c,String column){
		int index = c.getColumnIndex(column);
		return index < 0 ? 0 : c.getInt(index);
	}
}
