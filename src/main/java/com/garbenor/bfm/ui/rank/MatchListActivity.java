/*
 * Lists the matches of one channel below a search bar, loading them from "/rank/local" with the
 * channel id taken from the launching intent. Taps on a row's picture, badge or button open the
 * match's rank pager, detail or video screen, and each tap also reports the click. A local join
 * event marks the matching rows as joined and redraws them, so their button label changes without
 * a reload.
 */
package com.garbenor.bfm.ui.rank;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.competition.MatchDetailActivity;
import com.garbenor.bfm.ui.video.VideoHeartActivity;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;

public class MatchListActivity extends PullToRefreshActivity implements View.OnClickListener,SimplePullToRefreshPlugin.LoadEventParamProvider{
	
	private String mChannelId;
	private String mName;
	private MatchAdapter mMatchAdapter;
	protected SearchBarAdapter mSearchBarAdapter; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both extras are captured before the base setup runs. mChannelId is sent as channel_id
		// with every load.
		mChannelId = getIntent().getStringExtra("id");
		mName = getIntent().getStringExtra("name");
		super.onCreate(savedInstanceState);
		// The title keeps its default when no name, or an empty one, was passed.
		if(!TextUtils.isEmpty(mName)){
			mTextViewTitle.setText(mName);
		}
		setNoResultTextId(R.string.rank_no_data);
		// The plugin pushes HTTP_RankCity to load, so it reaches this runner only because both use
		// the same code. mMatchAdapter must already have been built by onCreateAdapter when it is
		// handed to the plugin.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_RankCity, new SimpleGetListRunner("/rank/local",Match.class));
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mMatchAdapter).setLoadEventCode(BFMEventCode.HTTP_RankCity).setLoadEventParamProvider(this));
		
		addAndManageEventListener(BFMEventCode.LOCAL_JoinSuccess);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
	}
	
	/**
	 * Sections stack top to bottom: search bar, a 10dp gap, then the matches. The match adapter is
	 * kept in a field so the plugin and the join handler can reach it.
	 */
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		sa.addSection(mSearchBarAdapter = new SearchBarAdapter(this));
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 10)));
		sa.addSection(mMatchAdapter = new MatchAdapter().setOnClickListener(this));
		return sa;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		// Sets is_join on every loaded match with the joined id. On redraw, a started match that
		// is not type "2" and has not ended switches its button from join to the detail title.
		if(code == BFMEventCode.LOCAL_JoinSuccess){
			String id = event.findParam(String.class);
			for(Match match:mMatchAdapter.getAllItem()){
				if(id.equals(match.getId())){
					match.is_join = "1";
				}
			}
			mMatchAdapter.notifyDataSetChanged();
			return;
		}
	}	
	
	@Override
	public void onClick(View v) {
		// Views bound by MatchAdapter carry a Match tag; untagged views are ignored.
		if(v.getTag() != null){
			Match match = (Match)v.getTag();
			switch(v.getId()){
			// The picture of a type "1" match opens the rank pager once started and the detail
			// page before that; type "2" opens the video screen. All three cases then report
			// HTTP_ClickMatch with no progress indicator.
			case R.id.ivPic:
				if(match.act_type.equals("1")){
					if(match.is_start){
						SystemUtils.launchIDAndNameActivity(this, RankViewPagerActivity.class, match.getId(),match.title);
					}else{
						SystemUtils.launchIDActivity(this, MatchDetailActivity.class, match.getId());
					}
				}else if(match.act_type.equals("2")){
					SystemUtils.launchIDActivity(this, VideoHeartActivity.class, match.getId());
				}
				pushEventNoProgress(BFMEventCode.HTTP_ClickMatch, match.getId());
				break;
			// Badge and button both open the detail page for type "1" and the video screen for
			// type "2", whether or not the match has started.
			case R.id.ivRed:
				if(match.act_type.equals("1")){
					SystemUtils.launchIDActivity(this, MatchDetailActivity.class, match.getId());
				}else if(match.act_type.equals("2")){
					SystemUtils.launchIDActivity(this, VideoHeartActivity.class, match.getId());
				}
				pushEventNoProgress(BFMEventCode.HTTP_ClickMatch, match.getId());
				break;
			case R.id.btnSendLove:
				if(match.act_type.equals("1")){
					SystemUtils.launchIDActivity(this, MatchDetailActivity.class, match.getId());
				}else if(match.act_type.equals("2")){
					SystemUtils.launchIDActivity(this, VideoHeartActivity.class, match.getId());
				}
				pushEventNoProgress(BFMEventCode.HTTP_ClickMatch, match.getId());
				break;
			}
		}
	}

	/**
	 * A new map is built for each load request, holding only channel_id.
	 */
	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		return new HttpMapValueBuilder().put("channel_id", mChannelId).build();
	}

}
