/*
 * Builds the settings list as stacked sections: account items, a 10dp spacer,
 * about/feedback/version items, and a logout button. Row taps are routed in onItemClick by
 * comparing each item's name with string resources, and most rows open another screen with a
 * slide-in animation. Tapping the version row starts an update check through UpdateManager, and
 * its HTTP_CheckVersion completion arrives in onEventRunEnd. The logout button goes through a
 * yes/no dialog, then clears login state and opens the login screen. The mIsSettingActivity flag
 * connects these two paths: once logout is confirmed, the update-check result is ignored.
 */
package com.garbenor.bfm.ui.my;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMSharedPreferenceDefine;
import com.garbenor.bfm.R;
import com.garbenor.bfm.adapter.ButtonAdapter;
import com.garbenor.bfm.adapter.InfoItem;
import com.garbenor.bfm.adapter.InfoItemAdapter;
import com.garbenor.bfm.ui.account.NewLoginActivity;
import com.garbenor.bfm.update.UpdateManager;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

/**
 * 设置页面
 */
public class SettingActivity extends PullToRefreshActivity implements View.OnClickListener {

	/**
	 * Cleared when logout is confirmed, so a version-check result that arrives afterwards no
	 * longer dismisses dialogs or shows a toast on this screen.
	 */
	private boolean mIsSettingActivity = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		disableRefresh();
		// Subscribes to the version-check event, so its completion is delivered to onEventRunEnd
		// below.
		addAndManageEventListener(UpdateManager.HTTP_CheckVersion);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.setup;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		/* -------------------------------- */
		InfoItemAdapter adapter = new InfoItemAdapter();
		// The password row is added only when no login type is stored. Without it, the
		// change-password branch in onItemClick can never match.
		if(TextUtils.isEmpty(BFMSharedPreferenceDefine.getLoginType())){//第三方账号不能修改密码
			adapter.addItem(new InfoItem(R.string.setting_change_pwd));
		}
		adapter.addItem(new InfoItem(R.string.setting_notify));
		adapter.addItem(new InfoItem(R.string.setting_black_list));
		sa.addSection(adapter);
		/* -------------------------------- */
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 10)));
		InfoItemAdapter adapter1 = new InfoItemAdapter();
		adapter1.addItem(new InfoItem(R.string.setting_about).setWideMode(true));
		adapter1.addItem(new InfoItem(R.string.setting_feedback));
		adapter1.addItem(new InfoItem(R.string.setting_version,"V"+SystemUtils.getVersionName(this)));
		sa.addSection(adapter1);
		
		// This activity is the click listener for the logout button, and onClick identifies that
		// button by the viewBtn id.
		sa.addSection(new ButtonAdapter(this, R.string.setting_logout, this));
		
		return sa;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof InfoItem){
			InfoItem ii = (InfoItem)item;
			// Rows are told apart by their displayed name, not by position, so the hidden password
			// row does not shift the other rows. Each label must stay distinct.
			if(getString(R.string.setting_change_pwd).equals(ii.name)){
				SystemUtils.launchActivity(this, ChangePwdActivity.class);
				BUtils.slidingIn(this);
			}
			else if(getString(R.string.setting_notify).equals(ii.name)){
				SystemUtils.launchActivity(this, SettingNotifyActivity.class);
				BUtils.slidingIn(this);
			}
			else if(getString(R.string.setting_black_list).equals(ii.name)){
				SystemUtils.launchActivity(this, BlackListActivity.class);
				BUtils.slidingIn(this);
			}else if(getString(R.string.setting_about).equals(ii.name)){
				SystemUtils.launchActivity(this, AboutActivity.class);
				BUtils.slidingIn(this);
			}else if(getString(R.string.setting_feedback).equals(ii.name)){
				Bundle b = new Bundle();
				b.putString("title", getString(R.string.setting_feedback));
				SystemUtils.launchActivity(this, FeedBackActivity.class,b);
				BUtils.slidingIn(this);
			}else if(getString(R.string.setting_version).equals(ii.name)){
				// The progress dialog is shown only when checkUpdate returns true. onEventRunEnd
				// dismisses it when HTTP_CheckVersion finishes.
				if(UpdateManager.getInstance().checkUpdate()){
					showXProgressDialog();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.viewBtn){
			showYesNoDialog(R.string.setting_logout_dialog_msg, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						// Set first so that a version check still in flight is ignored after
						// logout.
						mIsSettingActivity = false;
						XApplication.logout();
						SettingActivity.this.mEventManager.runEvent(EventCode.LoginActivityLaunched);//启动登录
						/*清空本地存储的登录类型*/
						BFMSharedPreferenceDefine.removeLoginType();
						// The stored login type is cleared before the login screen opens, so the
						// next sign-in starts with no login type recorded.
						SystemUtils.launchActivity(SettingActivity.this, NewLoginActivity.class);
					}
				}
			});
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Reacts only to the version-check event, and only while logout has not been confirmed.
		if(event.getEventCode() == UpdateManager.HTTP_CheckVersion && mIsSettingActivity){
			getBaseScreen().dismissAllXProgressDialog();
			if(event.isSuccess()){
				UpdateManager.UpdateVersionProtocal vp = event.findReturnParam(UpdateManager.UpdateVersionProtocal.class);
				// The "already newest" toast is shown only on a successful check that reports no
				// update.
				if(!vp.isUpdate()){
					mToastManager.show(R.string.update_cur_is_new_version);
				}
			}
		}
	}

}
