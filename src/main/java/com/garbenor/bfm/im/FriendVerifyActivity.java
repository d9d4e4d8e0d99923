/*
 * Shows friend-verification messages in a chat-style list, where each row's ext string holds a
 * request status. Tapping the status view of a request with status "3" sends an add-friend confirm
 * for that sender. A successful confirm sets the stored message to "4" and redraws the list.
 * Tapping a row opens a chat for statuses "2" and "4", and otherwise opens the user's detail page.
 * The title button clears the whole conversation after a confirmation dialog, and a local
 * record-change event removes or redraws rows.
 */
package com.garbenor.bfm.im;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.user.UserDetailActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.BaseChatActivity;
import com.garbenor.utils.SystemUtils;

import java.util.List;

/**
 *好友验证消息
 */
public class FriendVerifyActivity extends BaseChatActivity{
	
	/**
	 * Holds the request being confirmed; it is set before the confirm event is pushed and read
	 * when that event ends.
	 */
	protected XMessage mXMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mIsShowTime = false;
		super.onCreate(savedInstanceState);
		mListView.removeHeaderView();
		
		addAndManageEventListener(BFMEventCode.LOCAL_VerifyRecordChanged);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		showYesNoDialog(R.string.add_friend_clear_sure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// Deletes the whole conversation by its id, unlike the single-message delete
					// in onViewClicked.
					pushEvent(EventCode.DB_DeleteMessage,mId);
				}
			}
		});
	}
	
	@Override
	protected int getFromType() {
		return XMessage.FROMTYPE_GROUP;
	}

	@Override
	protected boolean isGroupChat() {
		return true;
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleText = mName;
		ba.mActivityLayoutId = R.layout.activity_friendverify;
	}
	
	@Override
	protected void onInit() {
		super.onInit();
		mListView.setOnItemClickListener(this);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		// Consumes long clicks so nothing else reacts to them.
		return true;
	}
	
	@Override
	public void onViewClicked(XMessage m, int nViewId) {
		if (nViewId == R.id.tvStatus) {
			if (m != null) {
				String status = m.getExtString();
				// Only status "3" can be confirmed; a tap on any other status does nothing.
				if (!TextUtils.isEmpty(status) && status.equals("3")) {
					mXMessage = m;
					pushEvent(EventCode.IM_AddFriendConfirm, m.getUserId());
				}
			}
		}else if(nViewId == R.id.layout_menu){
			// Runs the delete right away, then drops the row from the adapter.
			mEventManager.runEvent(EventCode.DB_DeleteMessage,mId,m.getId());
			mMessageAdapter.removeItem(m);
		}else{
			super.onViewClicked(m, nViewId);
		}
	}
	
	@Override
	protected void onAddMessageViewProvider() {
		mMessageAdapter.addIMMessageViewProvider(new FriendVerifyViewProvider(this));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Object item = parent.getItemAtPosition(position);
		if (item != null && item instanceof XMessage) {
			XMessage xm = (XMessage) item;
			String status = xm.getExtString();
			if ("2".equals(status) || "4".equals(status)) {
				ActivityType.launchChatActivity(this, 1, xm.getUserId(),xm.getUserName());
			}else {
				SystemUtils.launchIDActivity(this, UserDetailActivity.class,xm.getUserId());
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int nCode = event.getEventCode();
		if (nCode == EventCode.IM_AddFriendConfirm) {
			if (event.isSuccess()) {
				// Marks the confirmed request as status "4", saves it to the database and redraws
				// the list.
				XMessage m = mXMessage;
				m.setExtString("4");
				m.updateDB();
				redrawMessage(null);
			}
		}else if (nCode == BFMEventCode.LOCAL_VerifyRecordChanged) {
			// The event carries the changed message and a redraw flag; the row is removed after
			// any redraw.
			XMessage oxm = (XMessage) event.getParamAtIndex(0);
			boolean redraw = (Boolean) event.getParamAtIndex(1);
			if (redraw) {
				redrawMessage(null);
			}
			mMessageAdapter.removeItem(oxm);
		}
	}
	
	@Override
	protected void onReceiveMessage(XMessage m) {
		// New messages go to the top of the list, matching the scroll to position 0 after each
		// page load.
		mMessageAdapter.addItem(0, m);
		// Read messages stay read, and unread ones take the activity's read flag.
		if (!m.isReaded()) {
			m.setReaded(mIsReaded);
		}
	}
	
	@Override
	protected List<XMessage> onLoadOnePageMessage(int nPosition) {
		List<XMessage> messages = super.onLoadOnePageMessage(nPosition);
		// Each loaded page is reordered by send time before it is shown.
		return BUtils.sortMessagesBySendTime(messages);
	}
	
	@Override
	protected void onOnePageLoaded(int nCount) {
		super.onOnePageLoaded(nCount);
		// Scrolls to the first row 100 ms after the page has loaded.
		mListView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mListView.setSelection(0);
			}
		},100);
	}
	
}
