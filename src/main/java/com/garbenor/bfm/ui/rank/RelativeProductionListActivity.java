/*
 * Lists productions found by a search key in a pull-to-refresh list. The key arrives in the "id"
 * extra and is read before super.onCreate. SimplePullToRefreshPlugin pushes HTTP_SearchProduction,
 * whose runner fetches /production/search into Production objects, and builds its request from
 * buildLoadEventParam, which sends the key as "k". The list shows a 10dp spacer above a
 * ProductionAdapter, and tapping a production opens VideoDetailActivity with its id.
 */
package com.garbenor.bfm.ui.rank;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.user.Production;
import com.garbenor.bfm.ui.user.ProductionAdapter;
import com.garbenor.bfm.ui.video.VideoDetailActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;

public class RelativeProductionListActivity extends PullToRefreshActivity
	implements SimplePullToRefreshPlugin.LoadEventParamProvider{

	private String mKey;
	private ProductionAdapter mProductionAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mKey = getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);

		setNoResultText(BUtils.buildNoResultByTitle(mTextViewTitle));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_SearchProduction, new SimpleGetListRunner("/production/search",Production.class));
		
		// mProductionAdapter is assigned only in onCreateAdapter, so that method must have run
		// before the plugin receives it here.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mProductionAdapter)
		.setLoadEventCode(BFMEventCode.HTTP_SearchProduction)
		.setLoadEventParamProvider(this));
	}

	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleTextStringId = R.string.search_bar_production;
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;

	}

	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 10)));
		sa.addSection(mProductionAdapter = new ProductionAdapter());
		return sa;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object obj, View view) {
		super.onItemClick(parent, obj, view);
		// Only Production rows navigate, so a tap on the blank spacer does nothing beyond the base
		// handling.
		if(obj instanceof Production){
			SystemUtils.launchIDActivity(this, VideoDetailActivity.class, ((Production) obj).getId());
		}
	}
	
	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		// Each load sends the same key, so refreshes and further pages repeat the same search.
		return new HttpMapValueBuilder().put("k", mKey).build();
	}
}
