/*
 * Shows several child activities as the pages of one ViewPager inside an ActivityGroup. Subclasses
 * call addTab to record one Intent per page, and that Intent's action string doubles as the
 * child's id in the LocalActivityManager. They then call initViewPager once the layout holding
 * R.id.vp is set. The adapter lazily builds one cached container view per position. onPageSelected
 * starts a page's child activity on its first visit and places its decor view in that container,
 * unless mDirectLoad makes the adapter start the child as the page is instantiated. Back presses
 * and activity results go to the child on the current page.
 */
package com.garbenor.bfm.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.garbenor.bfm.R;
import com.garbenor.extention.view.ViewPagerEx;
import com.garbenor.utils.SystemUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class XViewPagerActivityGroup extends ActivityGroup 
	implements ViewPager.OnPageChangeListener{

	protected List<Intent>	mIntents = new ArrayList<Intent>();
	protected List<String>	mTitles = new ArrayList<String>();
	protected List<Integer>	mIcons = new ArrayList<Integer>();
	protected ViewPager mViewPager;
	protected XYPagerAdapter mAdapter;
	
	protected boolean mDirectLoad;
	
	public XViewPagerActivityGroup(){
		// Single-activity mode is off, so the local activity manager can keep several child
		// activities running together.
		super(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	protected final void addTab(int titleId,int iconId,Class<?> cls){
		// Only this overload fills mIcons, so icon indexes match title indexes only when every tab
		// is added with an icon.
		mIcons.add(iconId);
		addTab(titleId, cls);
	}
	
	protected final void addTab(int titleId,Class<?> cls){
		addTab(getString(titleId), cls);
	}
	
	protected void addTab(String title,Class<?> cls){
		Intent i = new Intent(this,cls);
		Intent intent = getIntent();
		// Each page intent inherits the extras that launched the group.
		Bundle b = intent == null ? null : intent.getExtras();
		if(b != null){
			i.putExtras(b);
		}
		
		addTab(title, i);
	}

	protected final void addTab(int titleId,Intent intent){
		addTab(getString(titleId), intent);
	}
	protected void addTab(String title,Intent intent){
		mTitles.add(title);
		// Extras of the group's intent are merged into every page intent, including intents passed
		// in directly.
		if(getIntent() != null)
			intent.putExtras(getIntent());
		// The title becomes the child's activity id through getActivityId, so two tabs with the
		// same title would map to one child activity.
		intent.setAction(title);//create different Activity
		// The "page" extra picks the group's starting page in initViewPager and is kept out of the
		// child intents.
		intent.removeExtra("page");
		mIntents.add(intent);
	}
	
	protected Intent getIntent(int nPos){
		return mIntents.get(nPos);
	}
	protected Activity getActivity(int nPos){
		// Returns null while the page's child has not been started.
		return getLocalActivityManager().getActivity(getActivityId(nPos));
	}
	protected int getPageCount(){
		return mIntents.size();
	}
	@Override
	public Activity getCurrentActivity() {
		return getActivity(getCurrentPos());
	}
	public void setCurrentPos(int nPos){
		mViewPager.setCurrentItem(nPos);
	}
	public int getCurrentPos(){
		return mViewPager.getCurrentItem();
	}
	
	protected String getActivityId(int nPos){
		return getActivityId(getIntent(nPos));
	}
	
	public static String getActivityId(Intent intent){
		return intent.getAction();
	}
	
	protected void initViewPager(){
		mViewPager = (ViewPager)findViewById(R.id.vp);
		mAdapter = onCreateXYPagerAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
		onViewPagerInited();
		
		// For example, page=2 with three tabs selects item 2 without animation, and the listener
		// then starts that child. For page=0, or a value of three or more, item 0 is already
		// current and would not fire the listener, so onPageSelected(0) is called directly.
		int nPage = getIntent().getIntExtra("page", 0);
		if(nPage > 0 && mIntents.size() > nPage){
			mViewPager.setCurrentItem(nPage, false);
		}else{
			onPageSelected(0);
		}
	}
	
	protected XYPagerAdapter onCreateXYPagerAdapter(){
		return new XYPagerAdapter();
	}
	
	protected void onViewPagerInited(){}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int nPos) {
		// The child is started only on the first visit to its page. The container may still be
		// null if the adapter has not built it, and a container that already holds a view is left
		// alone.
		if(getLocalActivityManager().getActivity(getActivityId(nPos)) == null){
			Intent i = getIntent(nPos);
			View v = getLocalActivityManager().startActivity(getActivityId(nPos), i).getDecorView();
			ViewGroup vg = (ViewGroup) mAdapter.mMapPosToView.get(nPos);
			if(vg != null && vg.getChildCount() == 0){
				vg.addView(v);
			}
		}
		
		// The soft keyboard is hidden on every page change.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}
	
	protected void removeAllActivityExcludeCurrentPage(){
		int nCount = getPageCount();
		int nCurPos = getCurrentPos();
		
		for(int i = 0;i < nCount;++i){
			if(i != nCurPos){
				// Every page except the current one has its child destroyed and its container
				// emptied, so a later onPageSelected finds the container empty and can add a fresh
				// decor view.
				SystemUtils.destroy(this, getActivityId(i));
				ViewGroup vg = (ViewGroup) mAdapter.mMapPosToView.get(i);
				if(vg != null){
					vg.removeAllViews();
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Activity.onActivityResult is protected, so it is found by reflection. The search walks
		// up from the child's class until one class declares it, and Activity itself ends the
		// search at the latest. Any failure is only printed.
		Activity activity = getActivity(mViewPager.getCurrentItem());
		if(activity != null){
			try {
				Method m = null;
				for(Class<?> c = activity.getClass(); m == null && c != null; c = c.getSuperclass()){
					try {
						m = c.getDeclaredMethod("onActivityResult", int.class,int.class,Intent.class);
					} catch (NoSuchMethodException ignored) {
					}
				}
				m.setAccessible(true);
				m.invoke(activity, requestCode,resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	protected void setCanScroll(boolean b){
		// Scrolling can be toggled only when the layout's pager is a ViewPagerEx.
		if(mViewPager != null && mViewPager instanceof ViewPagerEx)
			((ViewPagerEx)mViewPager).setCanScroll(b);
		
	}
	
	public class XYPagerAdapter extends PagerAdapter{

		/**
		 * Views are cached per position and never dropped. destroyItem only hides them, so each
		 * page keeps its view and child content.
		 */
		private SparseArray<View> mMapPosToView = new SparseArray<View>();
		
		protected XYPagerAdapter(){}
		
		@Override
		public int getCount() {
			return mIntents.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page is hidden, not removed, so its child's decor view stays attached for reuse.
			mMapPosToView.get(position).setVisibility(View.GONE);
		};
		
		public Object instantiateItem(ViewGroup container, int position) {
			View vRet = mMapPosToView.get(position);
			if(vRet == null){
				vRet = getView(position);
				mMapPosToView.put(position, vRet);
				// A view that already has a parent is not added to the container again.
				if(vRet.getParent() == null)
					container.addView(vRet);
			}
			vRet.setVisibility(View.VISIBLE);
			return vRet;
		}
		
		protected View getView(int nPos){
			View v;
			// In direct mode the child starts as soon as the pager instantiates its page, which
			// can include neighbouring pages. Otherwise an empty FrameLayout is returned, to be
			// filled by onPageSelected, or the decor view of a child that is still alive is
			// reattached to it.
			if(mDirectLoad){
				Intent i = getIntent(nPos);
				v = getLocalActivityManager().startActivity(getActivityId(nPos), i).getDecorView();
			}else{
				FrameLayout fl = new FrameLayout(XViewPagerActivityGroup.this);
				v = fl;
				Activity a = getLocalActivityManager().getActivity(getActivityId(nPos));
				if(a != null && a.getWindow().getDecorView().getParent() == null){
					fl.addView(a.getWindow().getDecorView());
				}
			}
			return v;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles.get(position);
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Back goes to the current page's child. The default behaviour is used when there is no
		// pager or that child has not started.
		if(mViewPager != null){
			Activity activity = getActivity(mViewPager.getCurrentItem());
			if(activity == null){
				super.onBackPressed();
			}else{
				activity.onBackPressed();
			}
		}else{
			super.onBackPressed();
		}
	}
	
	
}
