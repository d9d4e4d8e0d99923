/*
 * Shows the user rank from "/index/user" in the shared rank screen as a two-column card grid.
 * Tapping a type "3" card opens that user's detail page by user_id. Unlike the overall rank, this
 * screen does not register for vote events.
 */
package com.garbenor.bfm.ui.rank;

import android.view.View;
import android.widget.AdapterView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.ui.user.UserDetailActivity;
import com.garbenor.utils.SystemUtils;

public class MatchUserRankActivity extends MatchRankBaseActivity<Rank>{

	@Override
	public int getLoadEventCode() {
		return BFMEventCode.HTTP_RankUser;
	}

	@Override
	public String getLoadUrl() {
		return "/index/user";
	}

	@Override
	public void onAddRankAdapter(SectionAdapter sa) {
		RankAdapter ra = new RankAdapter(this, this);
		mRankAdapter = ra;
		// Same two-column, 8dp-spaced grid as the overall rank.
		sa.addSection(new DynamicCardAdapterWrapper(ra, 2).setHorizontalSpace(SystemUtils.dipToPixel(this, 8))
				.setVerticalSpace(SystemUtils.dipToPixel(this, 8)).setOnItemClickListener(this));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof Rank){
			Rank r = (Rank) item;
			// Only type "3" cards open a page here; other types get only the base handling.
			if(r.type.equals("3")){
				SystemUtils.launchIDActivity(this, UserDetailActivity.class, r.user_id);
			}
		}
	}

}
