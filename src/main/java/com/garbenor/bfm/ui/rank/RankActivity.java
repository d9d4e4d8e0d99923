/*
 * Shows the hot ranking as a two-column card grid of Rank entries loaded from "/rank/hot", under
 * an ad banner header. After a successful refresh, the banner is rebuilt from the "ad" array of
 * the same response. Tapping a video card opens its detail screen, and tapping a banner image
 * reports an ad click. A LOCAL_VoteSuccess event marks matching cards as voted and raises their
 * count by one.
 */
package com.garbenor.bfm.ui.rank;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.video.VideoDetailActivity;
import com.garbenor.bfm.view.pager.SimpleBanner;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankActivity extends RankBaseActivity implements View.OnClickListener{
	/**
	 * Filled by AdAdapter's constructor, which injects views of the ad header into this activity's
	 * annotated fields.
	 */
	@ViewInject(id=R.id.banner)
	SimpleBanner mSimpleBanner;
	private RankAdapter mRankAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner(BFMEventCode.HTTP_RankHot, new SimpleGetListRunner("/rank/hot", Rank.class));
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mRankAdapter)
							.setLoadEventCode(BFMEventCode.HTTP_RankHot));
		registerPlugin(new AdvertisementClickPlugin());
		// Listening for this code is what lets onEventRunEnd below update vote state.
		addAndManageEventListener(BFMEventCode.LOCAL_VoteSuccess);
	}
	
	@Override
	protected void onAddSection(SectionAdapter sa) {
		sa.addSection(new AdAdapter(this));
		// mRankAdapter is created here, before onCreate hands it to the pull-to-refresh plugin. Ad
		// entries span both columns.
		sa.addSection(new DynamicCardAdapterWrapper(mRankAdapter = new RankAdapter(this,this), 2)
								.setHorizontalSpace(SystemUtils.dipToPixel(this, 8))
								.setVerticalSpace(SystemUtils.dipToPixel(this, 8))
								.setOnItemClickListener(this));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof Rank){
			Rank r = (Rank)item;
			// Only video entries open a screen; taps on ad and user cards do nothing. type must be
			// non-null.
			if(r.type.equals(Rank.TYPE_VIDEO)){//视频
				SystemUtils.launchIDActivity(this, VideoDetailActivity.class, r.getId());
			}
		}
	}
	
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.getEventCode() == BFMEventCode.HTTP_RankHot && event.isSuccess()){
			// Return parameter index 2 is taken as the raw response object. If it has no "ad"
			// array, the JSONException is printed and the banner keeps its previous adapter.
			JSONObject jo = (JSONObject)event.getReturnParamAtIndex(2);
			try {
				JSONArray ja = jo.getJSONArray("ad");
				List<Advertisment> list = JsonParseUtils.parseArrays(ja, Advertisment.class);
				// The activity is the banner's click listener, handled in onClick.
				AdPagerAdapter adapter = new AdPagerAdapter(RankActivity.this,RankActivity.this);
				adapter.replaceAll(list);
				mSimpleBanner.setAdapter(adapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == BFMEventCode.LOCAL_VoteSuccess){
			String vid = event.findParam(String.class);// 视频id
			// Every entry whose id matches is updated. For example, synthetical "41" becomes "42".
			// A non-numeric count throws NumberFormatException.
			for (Rank rank : mRankAdapter.getAllItem()) {
				if(vid.equals(rank.getId())){
					rank.is_vote = true;
					rank.synthetical = (Integer.valueOf(rank.synthetical) + 1)+"";
				}
			}
			// A single refresh after the loop redraws all changed cards.
			mRankAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Always returns the same inflated header view and ignores convertView. The constructor
	 * injects the header's banner into RankActivity's fields.
	 */
	public static class AdAdapter extends HideableAdapter{
		
		View mConvertView;
		
		public AdAdapter(Context context){
			mConvertView = SystemUtils.inflate(context, R.layout.rank_adapter_ad);
			FinalActivity.initInjectedView(context, RankActivity.class, mConvertView);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
	}

	@Override
	public void onClick(View v) {
		// Only ImageView clicks count, and their tag must be an Advertisment. Both the id and the
		// ad object go with the event.
		if(v instanceof ImageView){
			Advertisment ad = (Advertisment)v.getTag();
			pushEventNoProgress(BFMEventCode.HTTP_ClickAdvertisement, ad.getId(),ad);
		}
		
	}
}
