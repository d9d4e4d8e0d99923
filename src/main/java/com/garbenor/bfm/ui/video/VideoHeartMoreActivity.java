/*
 * Shows the users who sent love to an activity as a four-column grid of avatars, names, amounts
 * and VIP badges. Pages load through HTTP_LoveMore by pull-to-refresh, and tapping a cell opens
 * that user's detail page.
 */
package com.garbenor.bfm.ui.video;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.user.UserDetailActivity;
import com.garbenor.bfm.ui.video.model.HeartVideoData;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

public class VideoHeartMoreActivity extends PullToRefreshActivity  implements SimplePullToRefreshPlugin.LoadEventParamProvider{

	private VideoHeartMoreAdapter mVideoHeartMoreAdapter;
	
	private String mName;
	private String mId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The plugin below takes mVideoHeartMoreAdapter, which is assigned only in
		// onCreateAdapter, so that method must already have run when registerPlugin is reached.
		super.onCreate(savedInstanceState);
		// Unlike the comment list, the extras are read after super.onCreate.
		mName = getIntent().getStringExtra("name");
		mId = getIntent().getStringExtra("id");
		
		mEventManager.registerEventRunner(BFMEventCode.HTTP_LoveMore, new SimpleGetListRunner("/activity/lovemore", HeartVideoData.HeartUserData.class));
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mVideoHeartMoreAdapter)
		.setLoadEventCode(BFMEventCode.HTTP_LoveMore).setLoadEventParamProvider(this));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleTextStringId = R.string.userheart_send_love_people;
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		int space = SystemUtils.dipToPixel(this, 5);
		SectionAdapter sa = new SectionAdapter();
		// The adapter field is assigned inline. The wrapper places 4 cells per row with 5 dip
		// spacing both ways and sends cell taps to onGridItemClicked.
		sa.addSection(new GridAdapterWrapper(mVideoHeartMoreAdapter = new VideoHeartMoreAdapter(this), 4)
			.setVerticalSpace(space).setHorizontalSpace(space).setOnGridItemClickListener(this));
		return sa;
	}
	
	@Override
	public void onGridItemClicked(GridAdapterWrapper gaw, View v, int position) {
		super.onGridItemClicked(gaw, v, position);
		// The wrapped adapter is compared first, so only taps from this grid open a user page,
		// using the item at that position.
		if(gaw.getWrappedAdapter() == mVideoHeartMoreAdapter){
			SystemUtils.launchIDActivity(this, UserDetailActivity.class, ((HeartVideoData.HeartUserData)mVideoHeartMoreAdapter.getItem(position)).getId());
		}
	}
	
	private class VideoHeartMoreAdapter extends SetBaseAdapter<HeartVideoData.HeartUserData>{

		private Context mContext;
		
		public VideoHeartMoreAdapter(Context context) {
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused when convertView is given, but the child views are looked up again
			// on every call.
			if(convertView == null){
				convertView = SystemUtils.inflate(mContext, R.layout.userlove_adapter_sender);
			}
			ImageView mImageViewAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
			TextView mTextViewLove = (TextView) convertView.findViewById(R.id.tv_love);
			TextView mTextViewName = (TextView) convertView.findViewById(R.id.tvName);
			ImageView mImageViewVip = (ImageView) convertView.findViewById(R.id.ivVipIcon);
			HeartVideoData.HeartUserData user = (HeartVideoData.HeartUserData) getItem(position);
			XApplication.setBitmap(mImageViewAvatar, user.thumb_pic, R.drawable.avatar_user);
			mTextViewName.setText(user.getName());
			// The amount is formatted through the gold_buy_price_yb resource with user.money.
			mTextViewLove.setText(parent.getContext().getString(R.string.gold_buy_price_yb, user.money));
			// vip_time is parsed as epoch seconds and compared with the current time in seconds. A
			// time equal to or after now shows the badge, and INVISIBLE keeps the badge's space
			// for other cells. A non-numeric vip_time throws NumberFormatException.
			if(Long.valueOf(user.vip_time) >= System.currentTimeMillis()/1000){
				mImageViewVip.setVisibility(View.VISIBLE);
			}else{
				mImageViewVip.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
	}
	
	
	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		HashMap<String, String> temMap = new HashMap<String, String>();
		// The request's "id" parameter is filled from the "name" extra.
		temMap.put("id", mName);
		return temMap;
	}
	
}
