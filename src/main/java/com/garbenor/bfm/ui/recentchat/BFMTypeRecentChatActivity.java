/*
 * Lists the recent chats of one type id, read from BFMMessageRecentChatProvider, and keeps the
 * list in step with the provider's update and delete events. onCreate reads the id before the base
 * setup, builds the list and its adapter, registers for both events and fills the list. refresh is
 * the one path that reloads the list: at start, and whenever an event names this same type id. A
 * click opens a chat of activity type 1 for the row's id and passes the type id along in a bundle.
 */
package com.garbenor.bfm.ui.recentchat;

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
import com.garbenor.bfm.im.BFMMessageRecentChatProvider;
import com.garbenor.bfm.im.BFMTypeRecentChat;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.SystemUtils;

import java.util.Collections;
import java.util.List;

/**
 * Activity type 50: the unanswered one-to-one chats of strangers of one level ("typelevel_" id in
 * the extra "id"), newest first. A row opens the single chat, which clears the row's unread count.
 */
public class BFMTypeRecentChatActivity extends XBaseActivity implements AdapterView.OnItemClickListener{

	private String mTypeId;

	private TypeRecentChatAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so mTypeId is already set during the base class's setup and
		// when the title is derived from it below.
		mTypeId = getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);
		mTextViewTitle.setText(BFMMessageRecentChatProvider.getTypeName(
				BFMMessageRecentChatProvider.getLevelId(mTypeId)));
		ListView lv = (ListView) findViewById(R.id.lv);
		lv.setEmptyView(findViewById(R.id.tvEmpty));
		// Kept in mAdapter because refresh replaces the adapter's contents on every reload.
		lv.setAdapter(mAdapter = new TypeRecentChatAdapter());
		lv.setOnItemClickListener(this);
		// Without these registrations onEventRunEnd never sees the two events, and the list would
		// only load once, at creation.
		addAndManageEventListener(BFMEventCode.Notify_BFMTypeRecentChatUpdate);
		addAndManageEventListener(BFMEventCode.Notify_BFMTypeRecentChatDelete);
		refresh();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.appgmi_recentchat_list;
	}

	private void refresh() {
		List<BFMTypeRecentChat> rcs = BFMMessageRecentChatProvider.readTypeRecentChats(mTypeId);
		// The list is reversed in place, so the provider's last entry becomes the top row.
		Collections.reverse(rcs);
		mAdapter.replaceAll(rcs);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		// Events for other type ids are ignored. When the activity got no "id" extra, the null
		// check stops any event from matching, so no refresh happens.
		if ((code == BFMEventCode.Notify_BFMTypeRecentChatUpdate || code == BFMEventCode.Notify_BFMTypeRecentChatDelete)
				&& mTypeId != null && mTypeId.equals(event.getParamAtIndex(0))) {
			refresh();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BFMTypeRecentChat rc = (BFMTypeRecentChat) parent.getItemAtPosition(position);
		Bundle b = new Bundle();
		// The chat screen receives the level list's id under "typeid".
		b.putString("typeid", mTypeId);
		// Activity type 1 is passed for every row, whatever the level.
		ActivityType.launchChatActivity(this, 1, rc.getId(), rc.mName, b);
	}

	private class TypeRecentChatAdapter extends SetBaseAdapter<BFMTypeRecentChat>{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and a view is inflated only when the ListView has none to reuse.
			// Each field below is set on every call, so a reused row keeps nothing from its
			// earlier item.
			if (convertView == null) {
				convertView = SystemUtils.inflate(BFMTypeRecentChatActivity.this, R.layout.appgmi_adapter_recentchat);
			}
			BFMTypeRecentChat rc = mListObject.get(position);
			// The avatar is looked up by the contact id. The content line is set to null, which
			// empties it on a recycled row.
			VCardProvider.getInstance().setAvatar((ImageView) convertView.findViewById(R.id.ivAvatar), rc.getId());
			((TextView) convertView.findViewById(R.id.tvName)).setText(rc.mName);
			((TextView) convertView.findViewById(R.id.tvContent)).setText(null);
			((TextView) convertView.findViewById(R.id.tvTime)).setText(GroupAggregationActivity.formatTime(rc.mTime));
			TextView tvUnread = (TextView) convertView.findViewById(R.id.tvUnread);
			// A count of zero or less hides the badge. The text is still written, so the badge is
			// correct whenever it shows.
			tvUnread.setVisibility(rc.mUnreadCount > 0 ? View.VISIBLE : View.GONE);
			tvUnread.setText(String.valueOf(rc.mUnreadCount));
			return convertView;
		}
	}
}
