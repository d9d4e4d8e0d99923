/*
 * Shows a pull-to-refresh list of suggested friends loaded from the server. onCreate registers a
 * list runner for the find-user endpoint under the find-friend event code, and a plugin that fires
 * that event with parameters from buildLoadEventParam and fills the shared adapter. A successful
 * refresh clears the unread count kept under the friend prefix, and tapping an entry opens that
 * user's detail screen.
 */
package com.garbenor.bfm.ui.im;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.user.UserDetailActivity;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

public class FindFriendListActivity extends PullToRefreshActivity implements View.OnClickListener,SimplePullToRefreshPlugin.LoadEventParamProvider {
	/**
	 * Created with this activity as both context and click listener; the same instance goes to the
	 * refresh plugin and is returned by onCreateAdapter, so both work on one list.
	 */
	protected FindFriendListAdapter mListAdapter = new FindFriendListAdapter(this,this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		
		mEventManager.registerEventRunner(BFMEventCode.HTTP_FindFriend, new SimpleGetListRunner("/user/find", FindFriend.class));
		this.registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mListAdapter)
			.setLoadEventCode(BFMEventCode.HTTP_FindFriend).setLoadEventParamProvider(this));
	}

	private void initView() {
		setNoResultTextId(R.string.im_find_friend_no_result);
		// Requests a load as soon as the screen is created rather than waiting for the user to
		// pull.
		setIsCreateRefresh(true);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
		ba.mTitleTextStringId = R.string.im_find_friend_title;
	}

	@Override  
	public void onClick(View v) {
		
	}
	@Override
	public ListAdapter onCreateAdapter() {
		return mListAdapter;
	}
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		//如果查成功则说明此页面下所有的未读都已经查看，清除所有未读消息
		if(event.isSuccess()){
			// Runs only after a successful refresh, so a failed request leaves the unread counts
			// as they were.
			RecentChatManager.getInstance().clearUnreadMessageCount("friend_");
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof FindFriend){
			FindFriend findfriend = (FindFriend) item;
			if(findfriend != null){
				SystemUtils.launchIDActivity(this, UserDetailActivity.class, findfriend.getId());
						
			}
		}
	}
	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Every load sends type=2 as its only parameter.
		params.put("type", "2");
		return params;
	}
	
}
