/*
 * Lists notices through a pull-to-refresh plugin that loads from "/index/msg" into a
 * NoticeAdapter. A successful refresh clears the unread count for notices. Tapping a notice of
 * type "1" opens its page in a web view, with the URL built from the prefix and the notice id.
 */
package com.garbenor.bfm.ui.im;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.XLiteWebViewActivity;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.recentchat.RecentChatManager;

public class NoticeListActivity extends PullToRefreshActivity {
	
	public static final String URL_PREFIX = "http://mob.example/bfmapi/message/msgdetails?&msg_id=";
	
	/**
	 * Created at field initialization, so the same instance exists before onCreate hands it to the
	 * plugin and onCreateAdapter returns it.
	 */
	protected NoticeAdapter	mNoticeAdapter = new NoticeAdapter(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The runner is registered under the same event code the plugin uses to load.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetNoticeList, new SimpleGetListRunner("/index/msg", Notice.class));
		setNoResultText(getString(R.string.notice_empty));
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin,
				mNoticeAdapter).setLoadEventCode(BFMEventCode.HTTP_GetNoticeList));
		
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if (event.isSuccess()) {			
			// Only a successful refresh clears the unread count kept under "notice_".
			RecentChatManager.getInstance().clearUnreadMessageCount("notice_");
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.notice_title;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		return mNoticeAdapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if (item instanceof Notice) {
			Notice notice = (Notice) item;
			// Notices of any other type do nothing on tap.
			if (notice.type.equals("1")) {
				XLiteWebViewActivity.launch(this, URL_PREFIX+notice.getId(),
						notice.title, notice.getId());
			}
			
		}
	}
}
