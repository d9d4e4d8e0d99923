/*
 * Shows the user's favourites as a pull-to-refresh list in which each row can be swiped to reveal
 * a delete button. onCreate registers the list and delete HTTP runners and gives the list runner's
 * event code to a SimplePullToRefreshPlugin, which fills mFavAdapter. Tapping a row either opens a
 * detail screen or fires an advertisement click, depending on the Fav type. A delete goes to the
 * server first and carries the Fav as an extra event parameter. The row is removed only when
 * onEventRunEnd sees that request succeed.
 */
package com.garbenor.bfm.ui.user;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.adapter.SwipeAdapterWrapper;
import com.garbenor.bfm.ui.competition.MatchDetailActivity;
import com.garbenor.bfm.ui.rank.AdvertisementClickPlugin;
import com.garbenor.bfm.ui.rank.Advertisment;
import com.garbenor.bfm.ui.video.VideoDetailActivity;
import com.garbenor.bfm.ui.wish.WishDetailActivity;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleIdRunner;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class MyFavActivity extends PullToRefreshActivity 
		implements SimplePullToRefreshPlugin.LoadEventParamProvider,SwipeAdapterWrapper.SwipeEnableCallback,View.OnClickListener{

	/**
	 * Created in onCreateAdapter; rows are removed from it only after a successful delete.
	 */
	private FavAdapter mFavAdapter;
	/**
	 * Wraps mFavAdapter to add swipe-to-delete, and asks this activity both whether a row may
	 * swipe and what to do when a row is clicked.
	 */
	private SwipeAdapterWrapper mSwipAdapterWrapper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNoResultTextId(R.string.fav_no_result);
		mTextViewTitle.setText(R.string.my_fav);
		mEventManager.registerEventRunner(BFMEventCode.HTTP_FavList, 
				new SimpleGetListRunner("/user/collectlist", Fav.class));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_FavDel, 
				new SimpleIdRunner("/user/collectdel"));
		registerPlugin(new AdvertisementClickPlugin());
		// Passes whatever mFavAdapter holds at this point, and that field is assigned only in
		// onCreateAdapter, so onCreateAdapter must have run before this line for the plugin to get
		// the real adapter.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin,
				mFavAdapter)
			.setLoadEventCode(BFMEventCode.HTTP_FavList));
	}

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin p) {
		// Adds no parameters of its own to the favourites list request.
		return null;
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		// The type string picks the target, and a type other than the four below is ignored, so
		// nothing opens.
		Fav f = (Fav) item;
		if(f.type.equals("1"))	//视频
		{
			SystemUtils.launchIDActivity(this, VideoDetailActivity.class, f.data_id);
		}
		else if(f.type.equals("2"))	//广告
		{
			// An advertisement favourite is rebuilt as an Advertisment with the stored link and
			// picture, and its click is pushed as an event without a progress dialog instead of
			// opening a screen here.
			Advertisment a = new Advertisment(f.data_id);
			a.link = f.url;
			a.pic = f.pic;
			pushEventNoProgress(BFMEventCode.HTTP_ClickAdvertisement, f.data_id,a);
		}
		else if(f.type.equals("3"))	//赛事
		{
			SystemUtils.launchIDActivity(this, MatchDetailActivity.class, f.data_id);
		}
		else if(f.type.equals("4"))	//愿望
		{
			SystemUtils.launchIDActivity(this, WishDetailActivity.class, f.data_id);
		}
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		// A 5 dp blank section sits above the list as top spacing.
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 5)));
		// The wrapper reports to this activity for swipe permission and for clicks, so a tap on
		// the delete button reaches onClick.
		sa.addSection(mSwipAdapterWrapper = new SwipeAdapterWrapper(mFavAdapter = new FavAdapter())
				.setSwipeEnableCallback(this)
				.setOnClickListener(this));
		return sa;
	}
	
	@Override
	public void onEventRunEnd(Event e) {
		super.onEventRunEnd(e);
		// Only a successful delete changes the list; a failed one leaves the row in place.
		if(e.getEventCode() == BFMEventCode.HTTP_FavDel && e.isSuccess()){
			mToastManager.show(R.string.delete_success);
			// The Fav here is the extra parameter that requestDeleteItem pushed; if it is absent,
			// the toast still shows but no row is removed.
			Fav item = e.findParam(Fav.class);
			if(item != null){
				mFavAdapter.removeItem(item);
			}
		}
	}
	
	@Override
	public boolean isSwipeEnable(int position) {
		// Every row may be swiped.
		return true;
	}
	
	@Override
	public void onClick(View v) {
		// The delete view's tag is expected to hold the row's Fav; requestDeleteItem ignores a tag
		// of any other type.
		if(v.getId() == R.id.viewDelete){
			requestDeleteItem(v.getTag());
		}
	}
	
	public void requestDeleteItem(Object item){
		if(item instanceof Fav){
			Fav f = (Fav) item;
			HashMap<String, String> requestParams = new HashMap<String, String>();
			// The server identifies the favourite by the pair of type and data_id, for example
			// type "1" with the video's id.
			requestParams.put("type", f.type);
			requestParams.put("data_id", f.data_id);
			// The Fav itself travels with the event as a parameter, so onEventRunEnd can remove
			// exactly that row.
			pushEvent(BFMEventCode.HTTP_FavDel, requestParams, item);
		}
	}
	
	private static class FavAdapter extends SetBaseAdapter<Fav>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView or inflates user_adapter_fav, and the tag read next is that row's
			// ViewHolder.
			convertView = buildConvertView(ViewHolder.class, convertView, parent.getContext(), 
					R.layout.user_adapter_fav);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			
			Fav g = (Fav) getItem(position);
			// The user avatar drawable serves as the placeholder for pic.
			XApplication.setBitmap(holder.mAvatarView, g.pic,R.drawable.avatar_user);
			holder.mNameTv.setText(g.name);
			holder.mTagTv.setText(g.getTypeString());
			
			return convertView;
		}
		
	}
	
	/**
	 * Row views, bound by id through the ViewInject annotations.
	 */
	private static class ViewHolder{
		@ViewInject(id=R.id.fvAvatar)	ImageView mAvatarView;
		@ViewInject(id=R.id.fvName)		TextView  mNameTv;
		@ViewInject(id=R.id.fvTag)		TextView  mTagTv;
	}

}
