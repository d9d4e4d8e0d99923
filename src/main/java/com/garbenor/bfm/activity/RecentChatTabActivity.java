package com.garbenor.bfm.activity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XBaseActivity;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.LocalAvatar;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;

/**
 * MainActivity's chat tab: the friend circle entry (marked when a friend shares something new)
 * above the recent chats, newest first; a row opens its chat or list screen. The title's right
 * button opens the address book.
 */
public class RecentChatTabActivity extends XBaseActivity implements AdapterView.OnItemClickListener {

	private static final String FRIEND_CIRCLE = "com.garbenor.bfm.ui.friendcircle.activity.FriendCircleActivity";
	private static final String ADDRESS_BOOK = "com.garbenor.bfm.ui.im.BFMAddressBooksActivity";

	private RecentChatAdapter mAdapter;
	private View mViewFriendCircleNew;

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.appshell_recentchat;
		ba.mTitleTextStringId = R.string.appshell_tab_chat;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.appshell_contacts);
		mViewFriendCircleNew = findViewById(R.id.appshell_recentchat_fc_new);
		findViewById(R.id.appshell_recentchat_fc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewFriendCircleNew.setVisibility(View.GONE);
				launch(FRIEND_CIRCLE);
			}
		});
		ListView lv = (ListView) findViewById(R.id.appshell_recentchat_list);
		mAdapter = new RecentChatAdapter();
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(this);

		addAndManageEventListener(EventCode.HandleRecentChat);
		addAndManageEventListener(BFMEventCode.Notify_BFMTypeRecentChatUpdate);
		addAndManageEventListener(BFMEventCode.Notify_BFMTypeRecentChatDelete);
		addAndManageEventListener(BFMEventCode.LOCAL_FriendCircleNewShare);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	private void refresh() {
		mAdapter.replaceAll(RecentChatManager.getInstance().getAllRecentChat());
	}

	private void launch(String className) {
		Intent i = new Intent();
		i.setClassName(this, className);
		startActivity(i);
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		launch(ADDRESS_BOOK);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == BFMEventCode.LOCAL_FriendCircleNewShare) {
			mViewFriendCircleNew.setVisibility(View.VISIBLE);
		} else {
			refresh();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RecentChat rc = (RecentChat) parent.getItemAtPosition(position);
		ActivityType.launchChatActivity(this, rc.getActivityType(), rc.getId(), rc.getName());
	}

	@Override
	public void onBackPressed() {
		SystemUtils.launchHome(this);
	}

	private static class RecentChatAdapter extends SetBaseAdapter<RecentChat> {

		private final VCardProvider.AvatarNameManager mAvatarNameManager = VCardProvider
				.getInstance().createAvatarManager();

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.appshell_adapter_recentchat);
			}
			RecentChat rc = (RecentChat) getItem(position);
			ImageView avatar = (ImageView) convertView.findViewById(R.id.appshell_rc_avatar);
			TextView name = (TextView) convertView.findViewById(R.id.appshell_rc_name);
			int resId = LocalAvatar.getAvatarResId(rc.getActivityType());
			if (resId != 0) {
				avatar.setImageResource(resId);
				name.setText(rc.getName());
			} else {
				mAvatarNameManager.setAvatar(avatar, rc.getId(), rc.getActivityType());
				mAvatarNameManager.setName(name, rc.getId(), rc.getName(), rc.getActivityType());
			}
			((TextView) convertView.findViewById(R.id.appshell_rc_content)).setText(rc.getContent());
			((TextView) convertView.findViewById(R.id.appshell_rc_time)).setText(
					formatTime(parent, rc.getTime()));
			TextView unread = (TextView) convertView.findViewById(R.id.appshell_rc_unread);
			int count = rc.getUnreadMessageCount();
			unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			unread.setText(count > 99 ? "99+" : String.valueOf(count));
			return convertView;
		}

		private static String formatTime(View parent, long time) {
			if (time <= 0) {
				return "";
			}
			if (DateUtils.isToday(time)) {
				return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
			}
			if (DateUtils.isYestoday(time)) {
				return parent.getContext().getString(R.string.appshell_yesterday);
			}
			return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(new Date(time));
		}
	}
}
