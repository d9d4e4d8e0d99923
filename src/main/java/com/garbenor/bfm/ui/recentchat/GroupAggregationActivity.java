/*
 * Shows the recent chats of groups and discussions, filtered out of RecentChatManager's full list,
 * and opens the matching chat on a click. onResume clears the unread count of the aggregate
 * "group_" entry and reloads. Each HandleRecentChat event reloads again, so the list follows the
 * manager while the screen is open. formatTime has package access and also formats the time column
 * of BFMTypeRecentChatActivity.
 */
package com.garbenor.bfm.ui.recentchat;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XBaseActivity;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.LocalAvatar;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 群消息汇总 (activity type 56, the "group_" row of the recent chats): the recent chats of the IM
 * groups (type 2) and discussions (type 3); a row opens its group chat.
 */
public class GroupAggregationActivity extends XBaseActivity implements AdapterView.OnItemClickListener{

	/**
	 * Id of the aggregate entry in RecentChatManager. Its unread count is cleared each time this
	 * screen comes to the front.
	 */
	private static final String ID_GROUP_AGGREGATION = "group_";

	private GroupChatAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView lv = (ListView) findViewById(R.id.lv);
		lv.setEmptyView(findViewById(R.id.tvEmpty));
		lv.setAdapter(mAdapter = new GroupChatAdapter());
		lv.setOnItemClickListener(this);
		// Only the event is registered here. The first load happens in onResume, which runs after
		// onCreate.
		addAndManageEventListener(EventCode.HandleRecentChat);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.appgmi_group_aggregation_title;
		ba.mActivityLayoutId = R.layout.appgmi_recentchat_list;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so coming back from a group chat also resets the aggregate
		// count before the list reloads.
		RecentChatManager.getInstance().clearUnreadMessageCount(ID_GROUP_AGGREGATION);
		refresh();
	}

	private void refresh() {
		// Keeps activity types 2 and 3 in the manager's own order and drops the rest. For example,
		// types [1, 2, 3, 1] leave the second and third chats.
		List<RecentChat> rcs = new ArrayList<RecentChat>();
		for (RecentChat rc : RecentChatManager.getInstance().getAllRecentChat()) {
			if (rc.getActivityType() == 2 || rc.getActivityType() == 3) {
				rcs.add(rc);
			}
		}
		mAdapter.replaceAll(rcs);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == EventCode.HandleRecentChat) {
			refresh();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RecentChat rc = (RecentChat) parent.getItemAtPosition(position);
		// Passes the row's own activity type, so a group opens as type 2 and a discussion as type
		// 3.
		ActivityType.launchChatActivity(this, rc.getActivityType(), rc.getId(), rc.getName());
	}

	/** Today's time as HH:mm, earlier days as the date. */
	static String formatTime(long timeMillis) {
		// A time of zero or less gives an empty string. A time today gives hour and minute, for
		// example 09:05. An earlier day gives year, month and day joined by dashes.
		return timeMillis <= 0 ? "" : (DateUtils.isToday(timeMillis)
				? DateFormat.format("kk:mm", timeMillis) : DateFormat.format("yyyy-MM-dd", timeMillis)).toString();
	}

	private class GroupChatAdapter extends SetBaseAdapter<RecentChat>{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Same recycling as in the other list: inflate only when there is no view to reuse,
			// then set every field.
			if (convertView == null) {
				convertView = SystemUtils.inflate(GroupAggregationActivity.this, R.layout.appgmi_adapter_recentchat);
			}
			// The avatar is a local image chosen by the activity type, not a picture for each
			// chat.
			RecentChat rc = mListObject.get(position);
			((ImageView) convertView.findViewById(R.id.ivAvatar)).setImageResource(
					LocalAvatar.getAvatarResId(rc.getActivityType()));
			((TextView) convertView.findViewById(R.id.tvName)).setText(rc.getName());
			((TextView) convertView.findViewById(R.id.tvContent)).setText(rc.getContent());
			((TextView) convertView.findViewById(R.id.tvTime)).setText(formatTime(rc.getTime()));
			TextView tvUnread = (TextView) convertView.findViewById(R.id.tvUnread);
			int unread = rc.getUnreadMessageCount();
			// Zero hides the badge; any positive count shows it.
			tvUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
			tvUnread.setText(String.valueOf(unread));
			return convertView;
		}
	}
}
