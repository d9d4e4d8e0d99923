/*
 * List adapter for recent chats. Each row shows the chat's avatar and name, set by id and activity
 * type through an avatar manager, along with the last content, a short time label from
 * getSendTimeShow and an unread badge.
 */
package com.garbenor.im.ui.simpleimpl;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.core.XApplication;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.recentchat.RecentChat;

import net.tsz.afinal.annotation.view.ViewInject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The recent chats: avatar, name, last message, its time and the unread count.
 */
public class RecentChatAdapter extends SetBaseAdapter<RecentChat> {

	protected VCardProvider.AvatarNameManager mAvatarManager = VCardProvider.getInstance().createAvatarManager();

	/**
	 * The time of a message in the list: "HH:mm" today, "Yesterday", "MM-dd" this year, else
	 * "yyyy-MM-dd".
	 */
	public static String getSendTimeShow(long timeMs) {
		Calendar now = Calendar.getInstance();
		// The current time comes from XApplication.getFixSystemTime() rather than from the
		// Calendar's own value.
		now.setTimeInMillis(XApplication.getFixSystemTime());
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(timeMs);
		String pattern;
		if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			// Within one year, the day-of-year difference decides the label: 0 gives HH:mm, 1
			// gives the yesterday string, and anything else, including a later day, gives MM-dd.
			int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				pattern = "HH:mm";
			} else if (days == 1) {
				return XApplication.getApplication().getString(R.string.imfriend_time_yesterday);
			} else {
				pattern = "MM-dd";
			}
		} else {
			// Across a year boundary, yesterday is checked by stepping now back one day. On
			// January 1, a message from December 31 of the year before reads as yesterday; older
			// messages get the full date.
			now.add(Calendar.DAY_OF_YEAR, -1);
			if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
					&& then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
				return XApplication.getApplication().getString(R.string.imfriend_time_yesterday);
			}
			pattern = "yyyy-MM-dd";
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMs));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = buildConvertView(ViewHolder.class, convertView, parent.getContext(),
				R.layout.imfriend_recentchat_item);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		RecentChat rc = (RecentChat) getItem(position);
		holder.mImageViewAvatar.setImageResource(R.drawable.avatar_user);
		// Set after the default avatar, so the row starts from the placeholder.
		mAvatarManager.setAvatar(holder.mImageViewAvatar, rc.getId(), rc.getActivityType());
		mAvatarManager.setName(holder.mTextViewName, rc.getId(), rc.getName(), rc.getActivityType());
		holder.mTextViewContent.setText(rc.getContent());
		// A time of 0 or less leaves the label empty.
		holder.mTextViewTime.setText(rc.getTime() > 0 ? getSendTimeShow(rc.getTime()) : null);
		int unread = rc.getUnreadMessageCount();
		holder.mTextViewUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		// Counts above 99 show as 99+, and a count of 0 hides the badge.
		holder.mTextViewUnread.setText(unread > 99 ? "99+" : String.valueOf(unread));
		return convertView;
	}

	protected static class ViewHolder {
		@ViewInject(id = R.id.ivAvatar)
		ImageView mImageViewAvatar;
		@ViewInject(id = R.id.tvName)
		TextView mTextViewName;
		@ViewInject(id = R.id.tvContent)
		TextView mTextViewContent;
		@ViewInject(id = R.id.tvTime)
		TextView mTextViewTime;
		@ViewInject(id = R.id.tvUnread)
		TextView mTextViewUnread;
	}
}
