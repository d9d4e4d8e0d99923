/*
 * Fills the shared rank screen with the overall rank, loaded from "/index/index" and shown as a
 * two-column card grid. Tapping a card opens a video's or a user's detail page. The screen also
 * listens for local vote events and updates the voted card's count in place.
 */
package com.garbenor.bfm.ui.rank;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.ui.user.UserDetailActivity;
import com.garbenor.bfm.ui.video.VideoDetailActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;

public class MatchRankActivity extends MatchRankBaseActivity<Rank>{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addAndManageEventListener(BFMEventCode.LOCAL_VoteSuccess);
	}
	
	@Override
	public int getLoadEventCode() {
		return BFMEventCode.HTTP_Rank;
	}

	@Override
	public String getLoadUrl() {
		return "/index/index";
	}

	@Override
	public void onAddRankAdapter(SectionAdapter sa) {
		RankAdapter ra = new RankAdapter(this, this);
		mRankAdapter = ra;
		// Two cards per row with 8dp gaps both ways; card taps come back to onItemClick.
		sa.addSection(new DynamicCardAdapterWrapper(ra, 2).setHorizontalSpace(SystemUtils.dipToPixel(this, 8))
				.setVerticalSpace(SystemUtils.dipToPixel(this, 8)).setOnItemClickListener(this));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof Rank){
			Rank r = (Rank) item;
			// Type "1" opens video detail by the rank's id, and type "3" opens the user by
			// user_id. Other types get only the base handling.
			if(r.type.equals("1")){
				SystemUtils.launchIDActivity(this, VideoDetailActivity.class, r.getId());
			}else if(r.type.equals("3")){
				SystemUtils.launchIDActivity(this, UserDetailActivity.class, r.user_id);
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		// Each rank with the voted id is marked voted and its synthetical, held as a decimal
		// string, is raised by one, e.g. "41" becomes "42".
		if(code == BFMEventCode.LOCAL_VoteSuccess){
			String id = event.findParam(String.class);
			for(Rank r:mRankAdapter.getAllItem()){
				if(id.equals(r.getId())){
					r.is_vote = true;
					r.synthetical = String.valueOf(Integer.valueOf(r.synthetical)+1);
				}
			}
			mRankAdapter.notifyDataSetChanged();
			return;
		}
	}

}
