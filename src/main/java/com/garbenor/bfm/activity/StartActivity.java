/*
 * Splash screen that waits RemainTime (2000 ms) on the main-thread handler. It then either routes
 * the user onward or, on the very first start, shows a four-page intro pager. A returning user
 * goes to NewLoginActivity when IMKernel cannot log in or the local user has no
 * xiushang_activity_id, and otherwise to MainActivity. When login is possible, a background task
 * also copies per-group notification settings into IMConfigManager.
 */
package com.garbenor.bfm.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.bfm.BFMSharedPreferenceDefine;
import com.garbenor.bfm.R;
import com.garbenor.bfm.adapter.StartPagerAdapter;
import com.garbenor.bfm.ui.account.NewLoginActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.im.IMConfigManager;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

public class StartActivity extends XBaseActivity {
	
	private ViewPager mViewPager;
	
	private Runnable mStartRunnable;
	
	public final static int RemainTime = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		mViewPager = (ViewPager) findViewById(R.id.pager_start);
		
		mStartRunnable = new Runnable() {
			
			@Override
			public void run() {
				
				if (!BFMSharedPreferenceDefine.isFirstStart()) {
					if (IMKernel.canLogin()) {
						if (TextUtils.isEmpty(BUtils.getLocalUser().xiushang_activity_id)) {
							SystemUtils.launchActivity(StartActivity.this, NewLoginActivity.class);
						}else {
							SystemUtils.launchActivity(StartActivity.this, MainActivity.class);
						}
						new GroupMessageTask().execute("exe");
					}else {
						SystemUtils.launchActivity(StartActivity.this, NewLoginActivity.class);
					}
					finish();
				}else {
					StartPagerAdapter adapter = new StartPagerAdapter();
					adapter.setContextActivity(StartActivity.this);
					adapter.setImageResources(new int[]{R.drawable.a1,R.drawable.a2,
							R.drawable.a3,R.drawable.a4});
					
					mViewPager.setAdapter(adapter);
					mViewPager.setVisibility(View.VISIBLE);
					// The first-start flag is cleared only after the pager is shown, so the next
					// launch takes the routing branch.
					BFMSharedPreferenceDefine.setFirstStartOver();
				}
			}
		};
		XApplication.getMainThreadHandler().postDelayed(mStartRunnable, RemainTime);
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the delayed routing if the activity is destroyed within the 2000 ms, so no
		// screen is launched from a splash that is already gone.
		XApplication.getMainThreadHandler().removeCallbacks(mStartRunnable);
		super.onDestroy();
	}
	
	private class GroupMessageTask extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params) {
			HashMap<String, String> groups = IMConfigManager.getInstance().getNotifyExtras();
			IMConfigManager icm = IMConfigManager.getInstance();
			boolean notify;
			for (String key : groups.keySet()) {
				// Any value other than the string "0" turns notification on; for {g1:"0", g2:"1"},
				// g1 gets false and g2 gets true.
				notify = !groups.get(key).equals("0");
				icm.setMessageVibrateNotifyKey(key);
				icm.setMessageSoundNotifyKey(key);
				icm.setNotify(key, notify);
			}
			return null;
		}
	}
}
