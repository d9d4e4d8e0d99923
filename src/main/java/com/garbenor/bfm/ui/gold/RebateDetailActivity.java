/*
 * Shows rebate records in a pull-to-refresh list, with a header section above it that displays the
 * rebate total. onCreateAdapter stacks a title section over a record section. onCreate binds the
 * record section to a GET of /user/getmyrebate, parsed into RebateRecord items. onEventRunEnd
 * passes the returned total to the title section.
 */
package com.garbenor.bfm.ui.gold;

import android.os.Bundle;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.adapter.RebateFansTitleAdapter;
import com.garbenor.bfm.ui.gold.adapter.RebateRecordAdapter;
import com.garbenor.bfm.ui.gold.model.RebateRecord;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;

import org.json.JSONObject;

public class RebateDetailActivity extends PullToRefreshActivity implements 
		SimplePullToRefreshPlugin.LoadEventParamProvider{

	protected RebateRecordAdapter mRecordAdapter;
	protected RebateFansTitleAdapter mTitleAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetRebateDetail, 
				new SimpleGetListRunner("/user/getmyrebate", RebateRecord.class));
		// mRecordAdapter is assigned only in onCreateAdapter, so that method must already have run
		// inside super.onCreate or the plugin receives null.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mRecordAdapter)
			.setLoadEventCode(BFMEventCode.HTTP_GetRebateDetail)
			.setLoadEventParamProvider(this));
		
		setNoResultString();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// No title bar of its own, since RebateTabActivity hosts this screen as one of its tabs.
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
	}
	
	protected void setNoResultString(){
		setNoResultTextId(R.string.gold_rebate_detail_no_result);
	}

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		return null;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		sa.addSection(mTitleAdapter = new RebateFansTitleAdapter(this));
		sa.addSection(mRecordAdapter = new RebateRecordAdapter(this));
		return sa;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (BFMEventCode.HTTP_GetRebateDetail == event.getEventCode() && event.isSuccess()) {
			JSONObject jo = event.findReturnParam(JSONObject.class);
			// Only a response carrying "total" updates the header. The amount goes through
			// safeNumberString, and the people field is left empty because this view has no count.
			// If an exception is thrown it is printed and the header is not updated.
			if (jo.has("total")) {
				try{
					String money = BUtils.safeNumberString(jo.getString("total"));
					mTitleAdapter.updateUi("detail", money, "");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
}
