/*
 * Shows work-share messages as a group chat list with no timestamps, drawn by the
 * WorkShareViewProvider that onAddMessageViewProvider registers. Each loaded page is reordered by
 * BUtils.sortMessagesBySendTime, and each received message is inserted at index 0, the top of the
 * list. Tapping an item parses its content as JSON and opens VideoDetailActivity for the "id"
 * value. Long presses are consumed and do nothing. A LOCAL_WorkShareChanged event removes the
 * message it carries, and when its flag is true the list is redrawn first.
 */
package com.garbenor.bfm.ui.im;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.video.VideoDetailActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.BaseChatActivity;
import com.garbenor.utils.SystemUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkShareListActivity extends BaseChatActivity{
	
	protected XMessage mXMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the flag is already false while the base activity sets
		// itself up.
		mIsShowTime = false;
		super.onCreate(savedInstanceState);
		mListView.removeHeaderView();
		addAndManageEventListener(BFMEventCode.LOCAL_WorkShareChanged);
	};
	
	@Override
	protected int getFromType() {
		return 2;
	}
	
	@Override
	protected boolean isGroupChat() {
		return true;// 是群聊
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mAddBackButton = true;
		attribute.mTitleTextStringId = R.string.im_work_share_title;
		attribute.mActivityLayoutId = R.layout.activity_work_share;
	}
	
	@Override
	protected void onInit() {
		super.onInit();
		// Routes row taps to onItemClick below instead of the base chat handling.
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true consumes the long press, so no other long-press handling runs for these
		// rows.
		return true;
	}
	

	
	@Override
	public void onViewClicked(XMessage message, int vid) {
		super.onViewClicked(message, vid);
		
	}
	
	@Override
	protected void onAddMessageViewProvider() {
		mMessageAdapter.addIMMessageViewProvider(new WorkShareViewProvider(this));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		if (obj != null) {
			if (obj instanceof XMessage) {
				try {
					// If the content is not JSON or has no "id", the exception is printed and
					// nothing is launched.
					String workId = new JSONObject(((XMessage)obj).getContent()).getString("id");
					SystemUtils.launchIDActivity(this,VideoDetailActivity.class, workId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (BFMEventCode.LOCAL_WorkShareChanged == event.getEventCode()) {
			XMessage xMessage = (XMessage) event.getParamAtIndex(0);// 要删掉的item消息体
			// The second event parameter must be a Boolean; the cast unboxes it.
			boolean isChanged = (Boolean) event.getParamAtIndex(1);
			if (isChanged) {
				redrawMessage(null);
			}
			// The carried message is removed whether or not the redraw ran.
			mMessageAdapter.removeItem(xMessage);
		}
	}
	
	@Override
	protected void onReceiveMessage(XMessage message) {
		mMessageAdapter.addItem(0,message);
		// Only unread messages take the activity's read state; messages already read stay read.
		if(!message.isReaded()){
			message.setReaded(mIsReaded);
		}
	}
	
	@Override
	protected List<XMessage> onLoadOnePageMessage(int page) {
		List<XMessage> xMessages = super.onLoadOnePageMessage(page);
		xMessages = BUtils.sortMessagesBySendTime(xMessages);
		return xMessages;
	}
	
	@Override
	protected void onOnePageLoaded(int page) {
		super.onOnePageLoaded(page);
		// After a page loads, waits 100 ms and then jumps the list to position 0, where new
		// messages are inserted.
		mListView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mListView.setSelection(0);
			}
		}, 100);
	}
	

}
