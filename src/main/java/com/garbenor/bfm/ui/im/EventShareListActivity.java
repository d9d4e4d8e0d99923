/*
 * Shows shared match messages through the group-chat base screen, without time stamps and with the
 * newest at the top. Pages are sorted by send time before display. Tapping a message reads the
 * match id from its JSON content and opens MatchDetailActivity. A LOCAL_EventShareChanged event
 * removes the given message, redrawing first when asked.
 */
package com.garbenor.bfm.ui.im;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.competition.MatchDetailActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.BaseChatActivity;
import com.garbenor.utils.SystemUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventShareListActivity extends BaseChatActivity{
	
	protected XMessage mXMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so it already holds false while the base setup runs.
		mIsShowTime = false;
		super.onCreate(savedInstanceState);
		mListView.removeHeaderView();
		addAndManageEventListener(BFMEventCode.LOCAL_EventShareChanged);
	}
	
	@Override
	protected int getFromType() {
		return 2;
	}

	@Override
	protected boolean isGroupChat() {
		return true;
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.im_event_share_title;
		ba.mActivityLayoutId = R.layout.activity_event_share;
	}
	
	@Override
	protected void onInit() {
		super.onInit();
		mListView.setOnItemClickListener(this);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning true consumes long presses, so no long-press action runs here.
		return true;
	}

	@Override
	public void onViewClicked(XMessage m, int nViewId) {
		super.onViewClicked(m, nViewId);
	}

	@Override
	protected void onAddMessageViewProvider() {
		mMessageAdapter.addIMMessageViewProvider(new EventShareViewProvider(this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if(item != null){//解析消息内容的Json，取出比赛的id
			if(item instanceof XMessage){
				try {
					// The content must be JSON with an "id" field. A parse error is printed and
					// nothing opens.
					String content1 = new JSONObject(((XMessage)item).getContent()).getString("id");
					SystemUtils.launchIDActivity(this, MatchDetailActivity.class, content1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(BFMEventCode.LOCAL_EventShareChanged == event.getEventCode()){
			XMessage xm = (XMessage)event.getParamAtIndex(0);
			Boolean redraw = (Boolean)event.getParamAtIndex(1);
			// The second parameter decides whether to redraw before the message given first is
			// removed from the adapter.
			if(redraw)redrawMessage(null);
			mMessageAdapter.removeItem(xm);
		}
	}

	@Override
	protected void onReceiveMessage(XMessage m) {
		// Index 0 puts incoming messages at the top, matching the jump to position 0 after each
		// page load.
		mMessageAdapter.addItem(0, m);
		if(!m.isReaded()){
			m.setReaded(mIsReaded);
		}
	}
	
	@Override
	protected List<XMessage> onLoadOnePageMessage(int nPosition) {
		List<XMessage> list = super.onLoadOnePageMessage(nPosition);
		
		list = BUtils.sortMessagesBySendTime(list);
		
		return list;
	}
	
	@Override
	protected void onOnePageLoaded(int nCount) {
		super.onOnePageLoaded(nCount);
		// Delayed by 100 ms so the selection is set after the list has taken in the new page.
		mListView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mListView.setSelection(0);
			}
		}, 100);
	}
	
}
