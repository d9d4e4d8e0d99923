/*
 * Lists the rebate records tied to one user, whose id and screen title arrive as the intent extras
 * "id" and "title". The id is sent as user_id with every load of /user/getmyrebate. The right
 * title button opens UserDetailActivity with the same id. Unlike RebateDetailActivity, this screen
 * shows its own title bar with a back button and has no summary header section.
 */
package com.garbenor.bfm.ui.gold;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.adapter.RebateRecordAdapter;
import com.garbenor.bfm.ui.gold.model.RebateRecord;
import com.garbenor.bfm.ui.user.UserDetailActivity;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

public class RebateFansDetailActivity extends PullToRefreshActivity implements 
		SimplePullToRefreshPlugin.LoadEventParamProvider{

	protected RebateRecordAdapter mRecordAdapter;
	private String mId;//此为user_id
	private String mTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate, so mTitle and mId are already set when base setup
		// runs, including onInitAttribute copying mTitle into the title text.
		getBundle();
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.gold_rebate_personal_info);
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetRebateDetail, 
				new SimpleGetListRunner("/user/getmyrebate", RebateRecord.class));
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mRecordAdapter)
			.setLoadEventCode(BFMEventCode.HTTP_GetRebateDetail)
			.setLoadEventParamProvider(this));
		
		setNoResultString();
	}
	
	private void getBundle(){
		Bundle bundle = getIntent().getExtras();
		// Without extras both fields stay null: the title text is then null and user_id is put in
		// the map with a null value.
		if(bundle != null){
			mId = bundle.getString("id");
			mTitle = bundle.getString("title");
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = true;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
		ba.mTitleText = mTitle;
		ba.mAddBackButton = true;
	}
	
	protected void setNoResultString(){
		setNoResultTextId(R.string.gold_rebate_detail_no_result);
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		SystemUtils.launchIDActivity(this, UserDetailActivity.class, mId);
	}

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The map is rebuilt on every load, so the current mId is sent each time, and HashMap
		// accepts a null value here.
		map.put("user_id", mId);
		return map;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		sa.addSection(mRecordAdapter = new RebateRecordAdapter(this));
		return sa;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (BFMEventCode.HTTP_GetRebateDetail == event.getEventCode()
				&& event.isSuccess()) {
		}
	}
}
