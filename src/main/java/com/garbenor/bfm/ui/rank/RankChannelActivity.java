/*
 * Shows channels as a three-column grid of tiles from "/rank/channel", under an ad banner header.
 * Tapping a tile opens MatchListActivity with the channel's id and name. As in RankActivity, the
 * banner is rebuilt from the "ad" array after a successful refresh, and clicks on banner images
 * push an ad-click event.
 */
package com.garbenor.bfm.ui.rank;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.view.pager.SimpleBanner;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankChannelActivity extends RankBaseActivity implements View.OnClickListener {

	/**
	 * Filled by AdAdapter's constructor from the header view it inflates.
	 */
	@ViewInject(id=R.id.banner)
	SimpleBanner mSimpleBanner;
	
	private RankChannelAdapter mRankChannelAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner(BFMEventCode.HTTP_RankChannel, new SimpleGetListRunner("/rank/channel", Channel.class));
		// mRankChannelAdapter is created in onAddSection and must exist before this plugin is
		// built.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mRankChannelAdapter)
								.setLoadEventCode(BFMEventCode.HTTP_RankChannel));
		registerPlugin(new AdvertisementClickPlugin());
	}
	
	@Override
	protected void onAddSection(SectionAdapter sa) {
		sa.addSection(new AdAdapter(this));
		// Three columns with 10dp gaps on a gray cell layout. Tile taps arrive in
		// onGridItemClicked.
		sa.addSection(new GridAdapterWrapper(mRankChannelAdapter = new RankChannelAdapter(), 3)
								.setGridLayoutId(R.layout.adapter_gridwrapper_gray)
								.setHorizontalSpace(SystemUtils.dipToPixel(this, 10))
								.setVerticalSpace(SystemUtils.dipToPixel(this, 10))
								.setOnGridItemClickListener(this));	
	}
	
	@Override
	public void onGridItemClicked(GridAdapterWrapper gaw, View v, int position) {
		// position is used directly as an index into the channel adapter.
		Channel rc = (Channel)mRankChannelAdapter.getItem(position);
		SystemUtils.launchIDAndNameActivity(this, MatchListActivity.class, rc.getId(), rc.name);
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.getEventCode() == BFMEventCode.HTTP_RankChannel && event.isSuccess()){
			// A missing "ad" array is printed and the banner keeps its previous adapter.
			JSONObject jo = (JSONObject)event.getReturnParamAtIndex(2);
			try {
				JSONArray ja = jo.getJSONArray("ad");
				List<Advertisment> list = JsonParseUtils.parseArrays(ja, Advertisment.class);
				AdPagerAdapter adapter = new AdPagerAdapter(RankChannelActivity.this,RankChannelActivity.this);
				adapter.replaceAll(list);
				mSimpleBanner.setAdapter(adapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The tag on each clicked ImageView must be an Advertisment.
		if(v instanceof ImageView){
			Advertisment ad = (Advertisment)v.getTag();
			pushEventNoProgress(BFMEventCode.HTTP_ClickAdvertisement, ad.getId(),ad);
		}
	}

	private static class RankChannelAdapter extends SetBaseAdapter<Channel>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is passed through so the helper can reuse it. The holder is then read
			// from the view's tag.
			convertView = buildConvertView(ViewHolder.class, convertView, parent.getContext(), R.layout.rank_adapter_channel);
			ViewHolder holder = (ViewHolder)convertView.getTag();
			
			Channel rc = (Channel)getItem(position);
			XApplication.setBitmap(holder.mImageView, rc.pic, R.drawable.rank_default);
			holder.mTextView.setText(rc.name);
			// translucent black cover over the channel image
			holder.mImageViewCover.setImageDrawable(new ColorDrawable(0x40000000));
			return convertView;
		}
		
		private static class ViewHolder{
			@ViewInject(id=R.id.ivImage)
			ImageView mImageView;
			@ViewInject(id=R.id.ivCover)
			ImageView mImageViewCover;
			@ViewInject(id=R.id.tvText)
			TextView mTextView;
		}
	}
	
	/**
	 * A fixed header that always returns one view. Its constructor injects the banner into
	 * RankChannelActivity's annotated fields.
	 */
	public static class AdAdapter extends HideableAdapter{
		
		View mConvertView;
		
		public AdAdapter(Context context){
			mConvertView = SystemUtils.inflate(context, R.layout.rank_adapter_ad);
			FinalActivity.initInjectedView(context, RankChannelActivity.class, mConvertView);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
	}
	
}
