/*
 * ActivityGroup that shows child activities as tabs. Each addTab call stores an Intent for a child
 * class and adds a label view to the TabWidget. setCurrentTab starts or resumes that child through
 * the LocalActivityManager and swaps its window's decor view into the content. setContentView must
 * run before addTab, because it is what looks up mTabWidget. The layout comes from
 * onInitAttribute, which subclasses may override, and the wrapped ActivityScreen receives the
 * create and destroy callbacks.
 */
package com.garbenor.bfm.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.core.ActivityScreen;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XScreenFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class TopTabActivity extends ActivityGroup {
	
	protected List<Intent> mIntents = new ArrayList<Intent>();
	protected TabWidget mTabWidget;
	protected int mCurrentTab = -1;
	
	public ActivityScreen mBaseScreen;
	
	private View mCurrentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActivity.BaseAttribute ba = new BaseActivity.BaseAttribute();
		onInitAttribute(ba);
		mBaseScreen = XScreenFactory.wrap(this,ba);
		mBaseScreen.onCreate();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBaseScreen.onDestory();
	}
	
	protected void onInitAttribute(BaseActivity.BaseAttribute ba){
		ba.mActivityLayoutId = R.layout.activity_toptab;
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is passed to the current child only when this group is itself nested, and it
		// is passed by reflection. getDeclaredMethod finds the method only if the child's own
		// class declares it, and any failure is just printed.
		if (getParent() != null) {
			Activity curactivity = getCurrentActivity();
			if (curactivity != null) {
				try {
				    Method m = curactivity.getClass().getDeclaredMethod("onActivityResult",  
				            int.class, int.class, Intent.class);
				    m.invoke(curactivity, requestCode,resultCode,data);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}
	}
	
	protected void addTab(Class<?> cls,int stringId,int imgId){
		TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.textview_tab_top, null);
		tv.setText(stringId);
		tv.setBackgroundResource(imgId);
		Intent i = new Intent(this, cls);
		// The tab's label text doubles as the child's id in the LocalActivityManager, so two tabs
		// with the same label would share one id.
		i.setAction(getString(stringId));
		Intent data = getIntent();
		if (data != null) {
			i.putExtras(data);
		}
		mIntents.add(i);
		mTabWidget.addView(tv);
		tv.setOnClickListener(new TabViewClickListener());
		// The first tab added becomes the current one.
		if(mCurrentTab == -1){
			setCurrentTab(0);
		}
	}
	
	public void setCurrentTab(int pos){
		mCurrentTab = pos;
		if (mCurrentView != null) {
			mCurrentView.setVisibility(View.GONE);
		}
		View v = null;
		for (int index = 0; index < mTabWidget.getChildCount(); index++) {
			v = mTabWidget.getChildAt(index);
			if(index == pos){
				v.setSelected(true);
			}else{
				v.setSelected(false);
			}
		}
		
		Intent i = getIntent(pos);
		v = getLocalActivityManager().startActivity(i.getAction(), i).getDecorView();
		// A decor view without a parent is being shown for the first time, so it is added below
		// the title bar height; later visits only make it visible again.
		if (v.getParent() == null) {
			android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.TOP;
			lp.topMargin = getResources().getDimensionPixelSize(R.dimen.title_height);
			addContentView(v, lp);
		}else {
			v.setVisibility(View.VISIBLE);
		}
		mCurrentView = v;
	}
	
	public Intent getIntent(int pos){
		return mIntents.get(pos);
	}
	
	private class TabViewClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			setCurrentTab(mTabWidget.indexOfChild(v));
		}
	}
}
