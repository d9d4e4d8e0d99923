/*
 * Lists blocked contacts in a pull-to-refresh list whose rows can be swiped to show a delete view.
 * BlackListActivityPlugin loads and refreshes the list through the adapter built in
 * onCreateAdapter. A tap on a row's delete view pushes a delete event with that contact's id.
 */
package com.garbenor.bfm.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.adapter.SwipeAdapterWrapper;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.im.extention.blacklist.BlackListActivityPlugin;
import com.garbenor.im.extention.blacklist.BlackListAdapter;
import com.garbenor.im.extention.blacklist.BlackListPlugin;

public class BlackListActivity extends PullToRefreshActivity implements View.OnClickListener{

	private SetBaseAdapter<String> mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNoResultText(BUtils.buildNoResultByTitle(mTextViewTitle));
		// The plugin gets whatever mAdapter holds at this moment, and mAdapter is only assigned in
		// onCreateAdapter.
		registerPlugin(new BlackListActivityPlugin(mPullToRefreshPlugin, mAdapter));
	};
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.blacklist_title;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		ba.mAddBackButton = true;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// The assignment inside the call keeps the inner adapter for the plugin, while the list
		// gets the swipe wrapper, which passes row clicks to this activity.
		return new SwipeAdapterWrapper(mAdapter = new BlackListAdapter(this)).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.viewDelete){
			// The delete view's tag must hold the contact id as a String, or this cast throws.
			String id = (String) v.getTag();
			pushEvent(BlackListPlugin.IM_DeleteBlackList, id);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		BUtils.slidingOut(this);
	}
	
}
