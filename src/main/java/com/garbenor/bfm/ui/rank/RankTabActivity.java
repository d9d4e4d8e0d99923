package com.garbenor.bfm.ui.rank;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.BFMSharedPreferenceDefine;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.AnimViewPagerActivityGroup;
import com.garbenor.bfm.ui.competition.MatchDetailActivity;
import com.garbenor.bfm.ui.my.Draft;
import com.garbenor.bfm.ui.my.DraftActivity;
import com.garbenor.bfm.ui.user.MyFavActivity;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.extention.view.XTabPageIndicator;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Four-tab ranking group. Two arrow buttons are overlaid on the title: the right one toggles the
 * city picker on the city tab, and the left one opens a menu on the first tab.
 */
public class RankTabActivity extends AnimViewPagerActivityGroup implements XTabPageIndicator.OnTabSelectedListener
,EventManager.OnEventListener,View.OnClickListener,AdapterView.OnItemClickListener{
	
	private FrameLayout mIvMarkContainer;// toggles the city selector on the city tab
	private ImageView mImageView,mLeftImgv;
	private FrameLayout mLeftMarkContainer;
	private PopupWindow mTitleMenuPopupWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTabIndicator.setOnTabSelectedListener(this);
		mTabIndicator.setTabTextColors(getResources().getColorStateList(R.color.selector_rank_indicator));
		addImageView();
		
		AndroidEventManager.getInstance().registerEventRunner(BFMEventCode.HTTP_ChangePersonalInfo, 
				new SimpleRunner("/user/updata"));
		// These two listeners are on the global manager and are removed in onDestroy; keep the
		// adds and removes paired.
		AndroidEventManager.getInstance().addEventListener(BFMEventCode.LOCAL_LocationSuccess, this);
		AndroidEventManager.getInstance().addEventListener(BFMEventCode.LOCAL_GetSimpleCityName, this);
	}
	
	/**
	 * Reads drafts off the main thread. It prompts only when at least one draft exists, and the
	 * positive button opens DraftActivity.
	 */
	protected void readDrafts() {
    	new AsyncTask<Void, Void, List<Draft>>(){
    		@Override
    		protected List<Draft> doInBackground(Void... params) {
    			return XDB.getInstance().readAll(Draft.class, true);
    		}
    		@Override
    		protected void onPostExecute(List<Draft> result) {
    			if (!result.isEmpty()) {
    				mBaseScreen.showYesNoDialog(R.string.ok, R.string.draft_btn_ignore, R.string.draft_un_complete,
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								SystemUtils.launchActivity(RankTabActivity.this, DraftActivity.class);
							}
						}
					});
    			}
    		}
    	}.execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AndroidEventManager.getInstance().removeEventListener(BFMEventCode.LOCAL_LocationSuccess, this);
		AndroidEventManager.getInstance().removeEventListener(BFMEventCode.LOCAL_GetSimpleCityName, this);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.activity_ranktab;
	}
	
	/**
	 * The order here fixes the tab indexes: 0 xiushang, 1 hot, 2 channel, 3 city. getActivity(3)
	 * and the position checks in onPageSelected depend on it.
	 */
	@Override
	protected void onAddTab() {
		Intent t = new Intent(this,RankViewPagerActivity.class);
		t.putExtra("xiushang", true);
		addTab(R.string.rank_xiushang, t);
		addTab(R.string.rank_hot, RankActivity.class);
		addTab(R.string.rank_channel, RankChannelActivity.class);
		addTab(R.string.rank_city, RankCityActivity.class);
	}

	@Override
	public void onTabSelected(int position) {
		changeTextSize(position);
		// When leaving the city tab, close its picker and turn the arrow back so neither stays
		// open over another page.
		if(!(getCurrentActivity() instanceof RankCityActivity)){
			// Index 3 is the city tab. The activity may be null if that tab has not been created
			// yet.
			RankCityActivity activity = (RankCityActivity) getActivity(3);
			if(activity != null && activity.mSelectCityPlugin != null){
				if (activity.mSelectCityPlugin.isShowing()) {
		    		activity.mSelectCityPlugin.hideSelectCityView();
		    		playRotateAnimation(false);
		    	}
			}
			mIvMarkContainer.setVisibility(View.INVISIBLE);
		}
		else {
			mIvMarkContainer.setVisibility(View.VISIBLE);
		}
		if(getCurrentActivity() instanceof RankViewPagerActivity){
			mLeftMarkContainer.setVisibility(View.VISIBLE);
		}else{
			mLeftMarkContainer.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		changeTextSize(position);
		if (mIvMarkContainer == null) {
			return; // page 0 is selected during onCreate, before addImageView sets the marks up
		}
		// Same visibility rules as onTabSelected, but decided by position number.
		if (position == 3) {
			mIvMarkContainer.setVisibility(View.VISIBLE);
		}else{
			mIvMarkContainer.setVisibility(View.INVISIBLE);
		}
		
		if(position == 0){
			mLeftMarkContainer.setVisibility(View.VISIBLE);
		}else{
			mLeftMarkContainer.setVisibility(View.INVISIBLE);
		}
	}
	
	protected void changeTextSize(int position) {
		// Every tab must contain R.id.tvTab. The selected tab gets 17sp and the others 15sp.
		for (int i = 0; i < getPageCount(); i++) {
			TextView tv = (TextView) mTabIndicator.getTabLayout().getChildAt(i).findViewById(R.id.tvTab);
			if (i == position) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				
			} else {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			}
		}
	}
	
	@Override
	protected int getTabWidth() {
		// 120dp is left for the overlaid arrows. Example: a 1080px screen at density 3 leaves
		// 1080-360=720px, so four tabs get 180px each.
		return (XApplication.getScreenWidth() - SystemUtils.dipToPixel(this, 120)) / getPageCount();
	}
	
	@Override
	protected int getFixedPositionOffsetPixels(int positionOffsetPixels) {
		// Scales page scroll to the narrower tab strip. Example: factor 720/1080≈0.667, so a 540px
		// page scroll moves the indicator 360px.
		return (int) (getPositionOffsetFactor() * positionOffsetPixels);
	}
	
	protected float getPositionOffsetFactor() {
		return (float) (XApplication.getScreenWidth() - SystemUtils.dipToPixel(this, 120))
				/ (float) XApplication.getScreenWidth();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back closes an open city picker and consumes the key. In every other case it sends the
		// app to the home screen and still passes the event to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if(getCurrentActivity() instanceof RankCityActivity ){
				RankCityActivity activity = (RankCityActivity) getCurrentActivity();
				if (activity.mSelectCityPlugin != null && activity.mSelectCityPlugin.isShowing()) {
		    		activity.mSelectCityPlugin.hideSelectCityView();
		    		playRotateAnimation(false);
		    		return true;
		    	}
				else{
					SystemUtils.launchHome(this);
				}
			}
			else{
				SystemUtils.launchHome(this);
			}
			
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		if (event.getEventCode() == BFMEventCode.LOCAL_LocationSuccess) {
			// The first param must be a String. It is passed on to get the short city name.
			String city = (String) event.getParamAtIndex(0);
			AndroidEventManager.getInstance().pushEvent(BFMEventCode.LOCAL_GetSimpleCityName, city);
		} else if (event.getEventCode() ==  BFMEventCode.LOCAL_GetSimpleCityName) {
			if (event.isSuccess()) {
				String citySimpleName = (String) event.getReturnParamAtIndex(0);
				// Saved under "location", then sent as the "city" field of the profile update.
				BFMSharedPreferenceDefine.setStringValue("location", citySimpleName);
				HashMap<String, String> mHttpValues = new HashMap<String, String>();
				mHttpValues.put("city", citySimpleName);
				AndroidEventManager.getInstance().pushEvent(BFMEventCode.HTTP_ChangePersonalInfo, mHttpValues);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == mIvMarkContainer){
			if (getCurrentActivity() instanceof RankCityActivity) {
				RankCityActivity activity = (RankCityActivity) getCurrentActivity();
				if (activity.mSelectCityPlugin != null) {
					if (activity.mSelectCityPlugin.isShowing()) {
						activity.mSelectCityPlugin.hideSelectCityView();
						playRotateAnimation(false);
					} else {
						activity.mSelectCityPlugin.showSelectCityView();
						playRotateAnimation(true);
					}
				}
			}
		}else if(v == mLeftMarkContainer){
			showPopupMenu();
		}else {
			super.onClick(v);
		}
	}
	
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	protected void addImageView(){
		mIvMarkContainer = new FrameLayout(this);
		mImageView = new ImageView(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(SystemUtils.dipToPixel(this, 60), SystemUtils.dipToPixel(this, 40));
		lp.gravity = Gravity.RIGHT | Gravity.TOP;
		lp.topMargin = SystemUtils.dipToPixel(this, 3);
		lp.rightMargin = SystemUtils.dipToPixel(this, 35);
		// The right arrow starts turned 180°. playRotateAnimation adds its angle on top of this.
		mImageView.setRotation(180);
		mImageView.setScaleType(ImageView.ScaleType.CENTER);
		mImageView.setImageResource(R.drawable.top_pulloff);
		mIvMarkContainer.setOnClickListener(this);
		mIvMarkContainer.addView(mImageView);
		addContentView(mIvMarkContainer, lp);
		// Stays hidden until the city tab is selected.
		mIvMarkContainer.setVisibility(View.INVISIBLE);
		
		mLeftMarkContainer = new FrameLayout(this);
		ImageView imgv = new ImageView(this);
		imgv.setRotation(180);
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(SystemUtils.dipToPixel(this, 50), SystemUtils.dipToPixel(this, 40));
		p.gravity = Gravity.LEFT | Gravity.TOP;
		p.topMargin = SystemUtils.dipToPixel(this, 3);
		p.leftMargin = SystemUtils.dipToPixel(this, 85);
		imgv.setScaleType(ImageView.ScaleType.CENTER);
		imgv.setImageResource(R.drawable.top_pulloff);
		mLeftMarkContainer.setOnClickListener(this);
		mLeftMarkContainer.addView(imgv);
		mLeftImgv = imgv;
		// The left arrow's visibility is left to onTabSelected and onPageSelected.
		addContentView(mLeftMarkContainer, p);
	}
	
	public void playRotateAnimation(boolean bShow){
		// With fill-after, each call must start where the other ended. Show runs 0→180 and hide
		// runs 180→360 (same as 0). Two shows in a row would visibly jump.
		Animation mRotateAnimation = new RotateAnimation(bShow ? 0 : 180, !bShow ? 360 : 180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		mRotateAnimation.setDuration(200);
		mRotateAnimation.setFillAfter(true);
		// Only the right arrow is animated; the left arrow never rotates.
		mImageView.startAnimation(mRotateAnimation);
	}
	
	private void showPopupMenu(){
		// Built once on first use and reused for later taps.
		if (mTitleMenuPopupWindow == null) {
			ListView lv = new ListView(this);
			lv.setCacheColorHint(0);
			lv.setSelector(new ColorDrawable(0));
			lv.setFooterDividersEnabled(false);
			lv.setDivider(getResources().getDrawable(R.drawable.chat_dropdown_line));
			lv.setDividerHeight(SystemUtils.dipToPixel(this, 1));
			lv.setVerticalScrollBarEnabled(false);
			
			mTitleMenuPopupWindow = new PopupWindow(lv, SystemUtils.dipToPixel(this, 165), SystemUtils.dipToPixel(this, 160));
			lv.setPadding(SystemUtils.dipToPixel(this, 10), 0, SystemUtils.dipToPixel(this, 10), 0);
			mTitleMenuPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.chat_dropdown_bg_l));
			mTitleMenuPopupWindow.setAnimationStyle(R.style.popup_drop_down_animation);
			mTitleMenuPopupWindow.setFocusable(true);

			MenuItemAdapter adapter = new MenuItemAdapter();
			adapter.addItem(new MenuItem(R.drawable.chat_add, R.string.my_fav));
			adapter.addItem(new MenuItem(R.drawable.chat_groupchat, R.string.my_join_activity));
			adapter.addItem(new MenuItem(R.drawable.chat_search, R.string.my_activity_detail));
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(this);
		}
		Rect r = new Rect();
		int[] location = new int[2];
		mBaseScreen.getViewTitle().getLocationOnScreen(location);
		mBaseScreen.getViewTitle().getLocalVisibleRect(r);
		// x is fixed at 90dp. y is the title's screen top plus its visible height plus 30dp.
		// Example: top 75px, height 144px, density 3 gives 75+144+90=309px.
		mTitleMenuPopupWindow.showAtLocation(mLeftImgv, Gravity.LEFT | Gravity.TOP, SystemUtils.dipToPixel(this, 90), location[1] + r.height() + SystemUtils.dipToPixel(this, 30));
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow the addItem order in showPopupMenu.
		if (position == 0) {// 我收藏的
			SystemUtils.launchActivity(this, MyFavActivity.class);
		} else if (position == 1) {// 我参与的活动
			SystemUtils.launchActivity(this, MyJoinedActivity.class);
		}else if(position == 2){// 我的活动详情
			User u = BUtils.getLocalUser();
			String mMatchId = u.xiushang_activity_id;
			SystemUtils.launchIDActivity(this, MatchDetailActivity.class, mMatchId);
		}
		// Closes the menu after any item, including positions that launch nothing.
		if(mTitleMenuPopupWindow != null && mTitleMenuPopupWindow.isShowing()){
			mTitleMenuPopupWindow.dismiss();
		}
	}
	
	/**
	 * Holds a drawable resource id and a string resource id.
	 */
	private static class MenuItem {
		public MenuItem(int icon, int textId) {
			mIcon = icon;
			mTextId = textId;
		}

		
		int mIcon;
		int mTextId;
	}
	
	private static class MenuItemAdapter extends SetBaseAdapter<MenuItem>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row view is built once and recycled. Text and icon are rebound on every call, so
			// reused rows show the right item.
			if (convertView == null) {
				TextView tv = new TextView(parent.getContext());
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				SystemUtils.setTextColorResId(tv, R.color.white);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setMinHeight(SystemUtils.dipToPixel(parent.getContext(), 48));
				tv.setPadding(SystemUtils.dipToPixel(parent.getContext(), 5), SystemUtils.dipToPixel(parent.getContext(), 15),
						SystemUtils.dipToPixel(parent.getContext(), 5), SystemUtils.dipToPixel(parent.getContext(), 15));
				tv.setCompoundDrawablePadding(SystemUtils.dipToPixel(parent.getContext(), 10));
				convertView = tv;
			}
			MenuItem item = (MenuItem) getItem(position);
			TextView tv = (TextView) convertView;
			tv.setText(item.mTextId);
			tv.setCompoundDrawablesWithIntrinsicBounds(item.mIcon, 0, 0, 0);
			return convertView;
		}
		
	}
	
}
