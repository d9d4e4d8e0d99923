package com.garbenor.bfm.activity;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.XLocationManager;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.utils.SystemUtils;

/**
 * The app's home: a bar of tabs at the bottom, each showing one page as a child activity
 * (rankings, chats, wishes, wallet, me). The extra "which_tab" names the tab to show by its title.
 * Every start pushes LOCAL_MainActivityLaunched, which closes the screens that led here.
 */
public class MainActivity extends ActivityGroup {

	/** Title string and page class of each tab, in bar order. */
	private static final Object[][] TABS = {
			{ R.string.rank, "com.garbenor.bfm.ui.rank.RankTabActivity" },
			{ R.string.appshell_tab_chat, "com.garbenor.bfm.activity.RecentChatTabActivity" },
			{ R.string.wish, "com.garbenor.bfm.ui.wish.WishActivity" },
			{ R.string.gold, "com.garbenor.bfm.ui.gold.GoldActivity" },
			{ R.string.appshell_tab_my, "com.garbenor.bfm.ui.my.MyActivity" } };

	private final List<String> mTitles = new ArrayList<String>();
	private final List<Intent> mIntents = new ArrayList<Intent>();

	private ViewGroup mTabBar;
	private FrameLayout mContent;
	private View mCurrentView;
	private int mCurrentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appshell_main);
		mTabBar = (ViewGroup) findViewById(R.id.appshell_tabs);
		mContent = (FrameLayout) findViewById(R.id.appshell_tab_content);
		for (Object[] tab : TABS) {
			addTab((Integer) tab[0], (String) tab[1]);
		}
		setCurrentTab(Math.max(0, indexOfTab(getIntent())));

		// the rankings follow the city the user is in
		XLocationManager.requestGetLocation(null, 7000, true);
		AndroidEventManager.getInstance().pushEvent(BFMEventCode.LOCAL_MainActivityLaunched);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		int index = indexOfTab(intent);
		if (index >= 0) {
			setCurrentTab(index);
		}
		AndroidEventManager.getInstance().pushEvent(BFMEventCode.LOCAL_MainActivityLaunched);
	}

	private int indexOfTab(Intent intent) {
		String which = intent == null ? null : intent.getStringExtra("which_tab");
		return TextUtils.isEmpty(which) ? -1 : mTitles.indexOf(which);
	}

	protected void addTab(int titleId, String className) {
		String title = getString(titleId);
		Intent i = new Intent();
		i.setClassName(this, className);
		// the action is the child's id in the LocalActivityManager
		i.setAction(title);
		mTitles.add(title);
		mIntents.add(i);
		TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.appshell_main_tab,
				mTabBar, false);
		tv.setText(title);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentTab(mTabBar.indexOfChild(v));
			}
		});
		mTabBar.addView(tv);
	}

	public void setCurrentTab(int index) {
		if (index == mCurrentTab) {
			return;
		}
		mCurrentTab = index;
		for (int i = 0; i < mTabBar.getChildCount(); ++i) {
			mTabBar.getChildAt(i).setSelected(i == index);
		}
		if (mCurrentView != null) {
			mCurrentView.setVisibility(View.GONE);
		}
		Intent i = mIntents.get(index);
		View v = getLocalActivityManager().startActivity(i.getAction(), i).getDecorView();
		if (v.getParent() == null) {
			mContent.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		v.setVisibility(View.VISIBLE);
		mCurrentView = v;
	}

	public int getCurrentTab() {
		return mCurrentTab;
	}

	@Override
	public Activity getCurrentActivity() {
		return mCurrentTab < 0 ? null : getLocalActivityManager().getActivity(mTitles.get(mCurrentTab));
	}

	public List<String> getTabTitles() {
		return mTitles;
	}

	@Override
	public void onBackPressed() {
		Activity a = getCurrentActivity();
		if (a != null) {
			a.onBackPressed();
		} else {
			SystemUtils.launchHome(this);
		}
	}
}
