/*
 * Lists past withdrawals with pull-to-refresh. A SimpleGetListRunner for /money/extractrecord
 * reads the "recordlist" key into TixianRecord items. SimplePullToRefreshPlugin fires
 * HTTP_GoldCashRecord and fills the shared adapter.
 */
package com.garbenor.bfm.ui.gold;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.model.TixianRecord;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.impl.SimpleGetListRunner;

public class TixianRecordActivity extends PullToRefreshActivity{

	/**
	 * One instance serves both onCreateAdapter and the plugin, so the rows the plugin loads are
	 * the ones the list shows.
	 */
	private TixianRecordAdapter mTixianRecordAdapter = new TixianRecordAdapter(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The runner is registered before the plugin that fires its event code.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GoldCashRecord, new SimpleGetListRunner("/money/extractrecord",TixianRecord.class).jsonListKey("recordlist"));
		
		// The empty-list text is built from the title view.
		setNoResultText(BUtils.buildNoResultByTitle(mTextViewTitle));
		
		// The plugin drives loading with HTTP_GoldCashRecord into mTixianRecordAdapter.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mTixianRecordAdapter)
				.setLoadEventCode(BFMEventCode.HTTP_GoldCashRecord));
		
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		return mTixianRecordAdapter;
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleTextStringId = R.string.gold_tixian_record;
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object object, View view) {
		super.onItemClick(parent, object, view);
		
		if (object instanceof TixianRecord) {
			
		}
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		BUtils.slidingOut(this);
	}
}
