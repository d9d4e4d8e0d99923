/*
 * Shows the user's exchange history as a pull-to-refresh list loaded from /money/record, with
 * entries read under "recordlist". Leaving the screen plays a slide-out transition.
 */
package com.garbenor.bfm.ui.gold;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.model.ExchangeRecord;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.impl.SimpleGetListRunner;

public class ExchangeRecordActivity extends PullToRefreshActivity{
	/**
	 * Created at field initialisation so the same adapter exists both for the plugin in onCreate
	 * and for onCreateAdapter.
	 */
	ExchangeRecordAdapter mExchangeRecordAdapter = new ExchangeRecordAdapter(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GoldExchangeRecord, new SimpleGetListRunner("/money/record", ExchangeRecord.class).jsonListKey("recordlist"));
		// The empty-list message is built from the title view.
		setNoResultText(BUtils.buildNoResultByTitle(mTextViewTitle));
        registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mExchangeRecordAdapter)
	                        .setLoadEventCode(BFMEventCode.HTTP_GoldExchangeRecord));
	}
    
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleTextStringId = R.string.gold_exchange_record;
		baseAttribute.mActivityLayoutId = R.layout.activity_margin_pulltorefresh;
	}
    @Override
    public ListAdapter onCreateAdapter() {
        return this.mExchangeRecordAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, Object item, View view) {
        super.onItemClick(parent, item, view);
        if(item instanceof ExchangeRecord){
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slide-out matches the slidingIn that ExchangeListActivity plays when it opens this
        // screen.
        BUtils.slidingOut(this);
    }
}
