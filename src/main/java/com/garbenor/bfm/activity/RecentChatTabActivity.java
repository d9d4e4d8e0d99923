/*
 * Chat tab of MainActivity. refresh merges RecentChatManager's chats with one built RecentChat per
 * BFM type that has stranger chats and hands the result to the adapter; it runs on every resume
 * and after every listened event except LOCAL_FriendCircleNewShare, which only shows the friend
 * circle marker. Rows open through ActivityType.launchChatActivity with each row's activity type,
 * so a type row opens with Constant.ActivityType_BFMType.
 */
package com.garbenor.bfm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.BFMTypeManager;
import com.garbenor.bfm.Constant;
import com.garbenor.bfm.R;
import com.garbenor.bfm.im.BFMMessageRecentChatProvider;
import com.garbenor.bfm.im.BFMTypeRecentChat;
import com.garbenor.bfm.ui.friendcircle.activity.FriendCircleActivity;
import com.garbenor.bfm.ui.im.BFMAddressBooksActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XBaseActivity;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.simpleimpl.RecentChatAdapter;
import com.garbenor.utils.SystemUtils;

import java.util.List;

/**
 * MainActivity's chat tab: the friend circle entry (marked when a friend shares something new)
 * above the recent chats and one row per level of strangers' chats, newest first; a row opens its
 * chat or list screen. The title's right button opens the address book.
 */
public class RecentChatTabActivity extends XBaseActivity implements AdapterView.OnItemClickListener {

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
		// Clicks on this button arrive in onTitleRightButtonClicked.
		addTextButtonInTitleRight(R.string.appshell_contacts);
		mViewFriendCircleNew = findViewById(R.id.appshell_recentchat_fc_new);
		findViewById(R.id.appshell_recentchat_fc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The marker is cleared as the circle is opened and shows again only on the next
				// LOCAL_FriendCircleNewShare.
				mViewFriendCircleNew.setVisibility(View.GONE);
				SystemUtils.launchActivity(RecentChatTabActivity.this, FriendCircleActivity.class);
			}
		});
		ListView lv = (ListView) findViewById(R.id.appshell_recentchat_list);
		mAdapter = new RecentChatAdapter();
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(this);

		// Each of these four events ends in onEventRunEnd.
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
		List<RecentChat> rcs = RecentChatManager.getInstance().getAllRecentChat();
		// strangers' unanswered chats: one row per level, placed by its newest chat, opening the level's list
		for (BFMTypeManager.BFMType type : BFMTypeManager.getInstance().getTypes()) {
			// This id keys the stored stranger chats and the unread count, and becomes the row's
			// id passed to launchChatActivity.
			String typeId = BFMMessageRecentChatProvider.getTypeId(type.getId());
			List<BFMTypeRecentChat> strangers = BFMMessageRecentChatProvider.readTypeRecentChats(typeId);
			if (strangers.size() > 0) {
				RecentChat rc = new RecentChat(typeId);
				rc.setName(BFMMessageRecentChatProvider.getTypeName(type.getId()));
				rc.setActivityType(Constant.ActivityType_BFMType);
				// The row's time is that of the list's last entry.
				rc.setTime(strangers.get(strangers.size() - 1).mTime);
				rc.setUnreadMessageCount(BFMMessageRecentChatProvider.readUnreadCount(typeId));
				// Walks past chats strictly newer than the row; with chat times 50, 40, 30 and a
				// row at 40 the loop stops at index 1, so the row lands before the chat of equal
				// time.
				int pos = 0;
				while (pos < rcs.size() && rcs.get(pos).getTime() > rc.getTime()) {
					pos++;
				}
				rcs.add(pos, rc);
			}
		}
		// The adapter's rows are replaced with the merged list on every refresh.
		mAdapter.replaceAll(rcs);
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		SystemUtils.launchActivity(this, BFMAddressBooksActivity.class);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		// The new-share event only shows the marker; every other listened event rebuilds the list.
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
		// Back opens the home screen rather than finishing the tab inside MainActivity.
		SystemUtils.launchHome(this);
	}
}
