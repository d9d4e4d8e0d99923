/*
 * Shows the matches ranked for one city, loaded from "/rank/local" through a pull-to-refresh
 * plugin that sends the city as the "city" parameter. The city starts as the locally known one. It
 * changes when the user picks another in the city selector plugin, which reloads the list. A join
 * event from elsewhere marks the joined match in place. Taps on match rows open a screen chosen by
 * the match type and report the click, while taps on the city label or the empty-result buttons
 * open the selector or the cooperation dialog.
 */
package com.garbenor.bfm.ui.rank;

import android.os.Bundle;
import android.view.View;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.BFMSharedPreferenceDefine;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.CooperationDialogActivity;
import com.garbenor.bfm.ui.competition.MatchDetailActivity;
import com.garbenor.bfm.ui.video.VideoHeartActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.Event;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;

import java.util.List;

public class RankCityActivity extends RankBaseActivity implements View.OnClickListener
	,SelectCityPlugin.OnCitySelectedListener,SimplePullToRefreshPlugin.LoadEventParamProvider{

	/**
	 * City sent with every list request; set from BUtils.getLocalCity at creation and replaced
	 * only by onCitySelected.
	 */
	private String mCityName;

	private MatchAdapter matchAdapter;
	
	/**
	 * Public so RankTabActivity can check, show and hide the selector from the tab bar.
	 */
	public SelectCityPlugin mSelectCityPlugin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mCityName = BUtils.getLocalCity();
		mSearchBarAdapter.setCity(mCityName);
		mSearchBarAdapter.setOnClickListener(this);
		
		mEventManager.registerEventRunner(BFMEventCode.HTTP_RankCity, 
				new SimpleGetListRunner("/rank/local",Match.class));
		mPullToRefreshPlugin.setContentStatusViewProvider(new RankCityActivityContentStatusViewProvider(this).setOnClickListener(this));
		// The plugin receives whatever matchAdapter holds at this moment, and only onAddSection
		// assigns it, so the sections must already be added by this point.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, this.matchAdapter)
			.setLoadEventCode(BFMEventCode.HTTP_RankCity).setLoadEventParamProvider(this));
		
		registerPlugin(mSelectCityPlugin = new SelectCityPlugin().setOnCitySelectedListener(this));
		
		addAndManageEventListener(BFMEventCode.LOCAL_JoinSuccess);
	}
	
	@Override
	protected void onAddSection(SectionAdapter sa) {
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 10)));
		sa.addSection(matchAdapter = new MatchAdapter().setOnClickListener(this));
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		if (event.getEventCode() == BFMEventCode.LOCAL_JoinSuccess) {
			// The event carries the id of the joined match; every loaded item with that id,
			// duplicates included, gets is_join "1", followed by a single redraw.
			String id = event.findParam(String.class);
			for (Match match : matchAdapter.getAllItem()) {
				if (id.equals(match.getId())) {
					match.is_join = "1";
				}
			}
			matchAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		if (event.isSuccess()) {
			List<Match> list = event.findReturnParam(List.class);
			// The join guide is offered only when the refreshed city list has at least one match.
			if (!list.isEmpty()) {
				BUtils.checkAddGuide(this, R.layout.guide_join, "join");
			}
		}
	}

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin p) {
		// Built for each load, so pulls after a city change already use the new city.
		return new HttpMapValueBuilder().put("city", mCityName).build();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only match rows carry a Match tag; untagged views fall through to the city and apply
		// branches below.
		if (v.getTag() != null) {
			Match match = (Match) v.getTag();
			if (id == R.id.ivPic) {
				// Type "1" opens the ranking pager once started and its detail otherwise; type "2"
				// opens the video screen; any other type opens nothing, yet the click is still
				// reported.
				if (match.act_type.equals("1")) {
					if (match.is_start) {
						SystemUtils.launchIDAndNameActivity(this, RankViewPagerActivity.class,match.getId(),match.title);
					}
					else {
						SystemUtils.launchIDActivity(this, MatchDetailActivity.class, match.getId());
					}
				} else if (match.act_type.equals("2")) {
					SystemUtils.launchIDActivity(this, VideoHeartActivity.class, match.getId());
				}
				pushEventNoProgress(BFMEventCode.HTTP_ClickMatch, match.getId());
			} else if (id == R.id.ivRed) {
				// Unlike the picture, these buttons open the detail for type "1" whether or not it
				// has started.
				if (match.act_type.equals("1")) {
					SystemUtils.launchIDActivity(this, MatchDetailActivity.class, match.getId());
				} else if (match.act_type.equals("2")) {
					SystemUtils.launchIDActivity(this, VideoHeartActivity.class, match.getId());
				}
				pushEventNoProgress(BFMEventCode.HTTP_ClickMatch, match.getId());
			} else if (id == R.id.btnSendLove) {
				if (match.act_type.equals("1")) {
					SystemUtils.launchIDActivity(this, MatchDetailActivity.class, match.getId());
				} else if (match.act_type.equals("2")) {
					SystemUtils.launchIDActivity(this, VideoHeartActivity.class, match.getId());
				}
				pushEventNoProgress(BFMEventCode.HTTP_ClickMatch, match.getId());
			}
		} else if (id == R.id.btnOther || id == R.id.tvCity) {
			// Reached from the search bar's city label and from the no-result view's other-city
			// button; the parent's arrow is turned to its open state.
			mSelectCityPlugin.showSelectCityView();
			if(getParent() instanceof RankTabActivity){
				RankTabActivity activity = (RankTabActivity) getParent();
				activity.playRotateAnimation(true);
			}
		} else if (id == R.id.btnApply) {
			CooperationDialogActivity.launch(this, getString(R.string.cooperation_apply_activities));
		}
	}
	
	@Override
	public void onCitySelected(String city) {
		// Stored in shared preferences under "latest_location" before the list is reloaded.
		BFMSharedPreferenceDefine.setStringValue("latest_location", city);
		
		mCityName = city;
		mSearchBarAdapter.setCity(mCityName);
		// Same parameter shape as buildLoadEventParam, forcing an immediate reload for the new
		// city.
		pushEventRefresh(BFMEventCode.HTTP_RankCity, new HttpMapValueBuilder().put("city", mCityName).build());
		if(getParent() instanceof RankTabActivity){
			RankTabActivity activity = (RankTabActivity) getParent();
			activity.playRotateAnimation(false);
		}
	}

}
