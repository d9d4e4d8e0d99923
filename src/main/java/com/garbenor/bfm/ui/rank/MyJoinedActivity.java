/*
 * Lists the items the current user has joined and opens a detail screen when one is tapped.
 * Loading uses the HTTP_RankCity code with "/rank/local", and every pull-to-refresh request adds
 * is_me_join=1. onCreateAdapter replaces the base sections with a spacer and a MatchAdapter.
 * Because of that, the base marquee handling finds no adapter and does nothing. onClick reads the
 * Match stored in the tapped view's tag and picks the target screen from act_type.
 */
package com.garbenor.bfm.ui.rank;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.competition.MatchDetailActivity;
import com.garbenor.bfm.ui.video.VideoHeartActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;

public class MyJoinedActivity extends RankBaseActivity implements View.OnClickListener, SimplePullToRefreshPlugin.LoadEventParamProvider{

	
	private MatchAdapter mMatchAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The runner parses each list response into Match items; the plugin below loads under this
		// same code.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_RankCity, new SimpleGetListRunner("/rank/local", Match.class));
		// mMatchAdapter is only assigned in onCreateAdapter, so that must already have run for the
		// plugin to get a non-null adapter.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mMatchAdapter)
							.setLoadEventCode(BFMEventCode.HTTP_RankCity)
							.setLoadEventParamProvider(this));
	}
	
	/**
	 * This does not call super, so no search bar or marquee section is created and
	 * mMarqueenAdapter stays null.
	 */
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		// Adds a 10dp blank section above the list.
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 10)));
		sa.addSection(mMatchAdapter = new MatchAdapter().setOnClickListener(this));
		onAddSection(sa);
		return sa;
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// The base class turns the title off. Setting these after super turns it back on with a
		// back button; setting them before super would let the base overwrite them.
		ba.mHasTitle = true;
		ba.mTitleTextStringId = R.string.my_join_activity;
		ba.mAddBackButton = true;
	}

	/**
	 * Left empty because onCreateAdapter already adds the only list section.
	 */
	@Override
	protected void onAddSection(SectionAdapter sa) {
	}

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		// Builds the extra query map for every load the plugin makes, so each page request carries
		// is_me_join=1.
		return new HttpMapValueBuilder()
					.put("is_me_join", "1")
					.build();
	}

	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Untagged views are ignored. Any tagged view routed here must carry a Match, or the cast
		// fails.
		if(v.getTag() != null){
			Match match = (Match)v.getTag();
			// For ivPic, type "1" opens the ranking pager once is_start is true and match detail
			// before that. Type "2" opens the heart-video screen. Any other type opens nothing,
			// but the click is still reported.
			if(id == R.id.ivPic){
				if(match.act_type.equals("1")){//赛事
					if(match.is_start){
						SystemUtils.launchIDAndNameActivity(this, RankViewPagerActivity.class, match.getId(),match.title);
					}else{
						SystemUtils.launchIDActivity(this, MatchDetailActivity.class, match.getId());
					}
				}else if(match.act_type.equals("2")){//心动
					SystemUtils.launchIDActivity(this, VideoHeartActivity.class, match.getId());
				}
				pushEventNoProgress(BFMEventCode.HTTP_ClickMatch, match.getId());
			}else if(id == R.id.ivRed){
				if(match.act_type.equals("1")){//比赛
					SystemUtils.launchIDActivity(this, MatchDetailActivity.class, match.getId());
				}else if(match.act_type.equals("2")){//心动
					SystemUtils.launchIDActivity(this, VideoHeartActivity.class, match.getId());
				}
				pushEventNoProgress(BFMEventCode.HTTP_ClickMatch, match.getId());
			}else if(id == R.id.btnSendLove){
				if(match.act_type.equals("1")){//比赛
					SystemUtils.launchIDActivity(this, MatchDetailActivity.class, match.getId());
				}else if(match.act_type.equals("2")){//心动
					SystemUtils.launchIDActivity(this, VideoHeartActivity.class, match.getId());
				}
				pushEventNoProgress(BFMEventCode.HTTP_ClickMatch, match.getId());
			}
		}		
	}
}
