/*
 * Lists matches found by a search key in a pull-to-refresh list. The key comes from the "id"
 * extra. SimplePullToRefreshPlugin pushes HTTP_SearchMatch, whose runner fetches /activity/search
 * into Match objects. The plugin takes its request map from buildLoadEventParam, which sends the
 * key as "k", and tapping a match opens its details.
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
import com.garbenor.bfm.ui.competition.MatchDetailActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;

public class RelativeMatchListActivity extends PullToRefreshActivity
	implements SimplePullToRefreshPlugin.LoadEventParamProvider{

	private String mKey;
	private RelativeMatchAdapter mMatchAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so the key is set before any load parameters are built.
		mKey = getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner(BFMEventCode.HTTP_SearchMatch, new SimpleGetListRunner("/activity/search",Match.class));
		
		setNoResultText(BUtils.buildNoResultByTitle(mTextViewTitle));
		// The plugin is given mMatchAdapter, which is assigned only in onCreateAdapter, so that
		// method must have run by this point.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mMatchAdapter)
		.setLoadEventCode(BFMEventCode.HTTP_SearchMatch)
		.setLoadEventParamProvider(this));
	}

	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleTextStringId = R.string.search_bar_match;
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;

	}

	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		// A 10dp blank section sits above the results.
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 10)));
		sa.addSection(mMatchAdapter = new RelativeMatchAdapter(this));
		return sa;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object obj, View view) {
		super.onItemClick(parent, obj, view);
		// Rows that are not a Match, such as the spacer section, are ignored.
		if(obj instanceof Match){
			SystemUtils.launchIDActivity(this, MatchDetailActivity.class, ((Match) obj).getId());
		}
	}
	
	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		return new HttpMapValueBuilder().put("k", mKey).build();
	}
}
