/*
 * Shows a pull-to-refresh list of users loaded from "/user/find". SimplePullToRefreshPlugin pushes
 * HTTP_UserPush with the parameters from buildLoadEventParam and fills mListAdapter with UserPush
 * items. A successful refresh clears the unread count for the "userpush_" recent-chat entry, and
 * tapping a row opens that user's detail screen.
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

public class UserPushListActivity extends PullToRefreshActivity implements SimplePullToRefreshPlugin.LoadEventParamProvider, View.OnClickListener{
	
	/**
	 * The same adapter is handed to the refresh plugin and returned by onCreateAdapter, so loaded
	 * items show in the list.
	 */
	protected UserPushListAdapter mListAdapter = new UserPushListAdapter(this,this);
	public static final int REQUEST_CODE_VIP = 1374;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// The runner is registered before the plugin so the load event code already has a handler.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_UserPush, new SimpleGetListRunner("/user/find", UserPush.class));
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mListAdapter)
		.setLoadEventCode(BFMEventCode.HTTP_UserPush).setLoadEventParamProvider(this));
	}

	private void initView() {
		setNoResultTextId(R.string.im_user_push_no_result);
		// Loads the list as soon as the screen is created.
		setIsCreateRefresh(true);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.im_user_push_title;
		attribute.mAddBackButton = true;
		attribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		return mListAdapter;
	}

	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isSuccess()){
			// The unread count is cleared only when a refresh succeeds.
			RecentChatManager.getInstance().clearUnreadMessageCount("userpush_");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof UserPush){
			UserPush up = (UserPush)item;
			if(up != null){
				SystemUtils.launchIDActivity(this, UserDetailActivity.class, up.getId());
			}
		}
	}

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Every load asks the server for type "1".
		params.put("type", "1");
		return params;
	}

	@Override
	public void onClick(View v) {
	}


}
