/*
 * ActivityGroup wrapped in the framework's ActivityScreen built from onInitAttribute, with a
 * ScrollHeaderListView added into the content the screen set up and filled from onCreateAdapter.
 * Subclasses set attributes before the screen exists, supply the adapter, and may override the
 * empty scroll callbacks, which the list reports to this activity.
 */
package com.garbenor.bfm.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbenor.core.ActivityScreen;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XScreenFactory;
import com.garbenor.extention.view.ScrollHeaderListView;

/**
 * ActivityGroup showing one list (a ScrollHeaderListView at the top of its layout) whose rows
 * may hold child activities started with getLocalActivityManager().
 */
public abstract class HeaderActivityGroup extends ActivityGroup implements AbsListView.OnScrollListener {

	protected ActivityScreen mBaseScreen;

	protected ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActivity.BaseAttribute ba = new BaseActivity.BaseAttribute();
		// Runs before wrap, so the attributes a subclass sets (layout, title) shape the screen
		// that is built.
		onInitAttribute(ba);
		mBaseScreen = XScreenFactory.wrap(this, ba);
		mBaseScreen.onCreate();

		mListView = new ScrollHeaderListView(this);
		// A zero cache colour hint, no divider and a transparent selector leave the rows to draw
		// all their own looks.
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		mListView.setSelector(android.R.color.transparent);
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		// The first child of android.R.id.content is the root of the layout the screen put in
		// place.
		View root = content.getChildCount() > 0 ? content.getChildAt(0) : null;
		// In a vertical LinearLayout the list goes first with height 0 and weight 1, taking
		// whatever height the other children leave; otherwise it is inserted at index 0 of content
		// at full size, so it is drawn beneath the layout.
		if (root instanceof LinearLayout && ((LinearLayout) root).getOrientation() == LinearLayout.VERTICAL) {
			((LinearLayout) root).addView(mListView, 0, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		} else {
			content.addView(mListView, 0, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mListView.setOnScrollListener(this);
		// onCreateAdapter runs last, when mListView already exists and is attached.
		mListView.setAdapter(onCreateAdapter());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBaseScreen.onDestory();
	}

	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
	}

	public abstract ListAdapter onCreateAdapter();

	/**
	 * The child activity started under the id.
	 */
	public Activity getActivity(String id) {
		return getLocalActivityManager().getActivity(id);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
