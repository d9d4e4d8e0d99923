/*
 * Shows notification settings as three rows: the alert style (sound, vibrate, or both), plus two
 * switches saved in shared preferences under "notify_about_me" and "notify_quit_receive". The
 * alert style is read from and written to IMConfigManager, and it is chosen through an ActionSheet
 * whose button index selects the combination. Each switch change sends a HTTP_PushSetting event
 * carrying both flags. The event is run by PushSettingRunner, which is registered in onCreate and
 * posts the flags to "/user/setting". The row items are edited in place and then refreshed through
 * the single adapter.
 */
package com.garbenor.bfm.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.loopj.android.http.RequestParams;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.BFMSharedPreferenceDefine;
import com.garbenor.bfm.R;
import com.garbenor.bfm.adapter.InfoItem;
import com.garbenor.bfm.adapter.InfoItemAdapter;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.bfm.view.toggle.ToggleButton;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.IMConfigManager;
import com.garbenor.im.MessageNotifyManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 设置页面--通知设置
 */
public class SettingNotifyActivity extends PullToRefreshActivity implements 
														ToggleButton.OnToggleChangedListener,
														ActionSheet.ActionSheetListener {
	
	/**
	 * The alert-style row, kept so onOtherButtonClick can rewrite its info text after a choice.
	 */
	protected InfoItem mInfoItem;
	protected InfoItemAdapter mInfoItemAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		disableRefresh();
		// Must be registered before any pushEvent(HTTP_PushSetting) call below, so those events
		// have a runner.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_PushSetting, new PushSettingRunner());
		setTheme(R.style.ActionSheetStyleIOS7);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.setting_notify;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		mInfoItemAdapter = new InfoItemAdapter()
		.setOnToggleChangeListener(this);
		// The assignment captures the row for later updates.
		mInfoItemAdapter.addItem(mInfoItem = new InfoItem(R.string.setting_notify_way, getNotifyConfigWay()));
		mInfoItemAdapter.addItem(new InfoItem(R.string.setting_notify_about).setToggle(true).setToggleCheck(checkNotifyAboutMe()).setWideMode(true));
		mInfoItemAdapter.addItem(new InfoItem(R.string.setting_notify_quit).setToggle(true).setToggleCheck(checkNotify()).setWideMode(true));
		return mInfoItemAdapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof InfoItem){
			InfoItem ii = (InfoItem)item;
			if(BUtils.textEquals(ii.name, R.string.setting_notify_way)){
				showActionSheet();
			}
		}
	}

	@Override
	public void onToggle(ToggleButton toggleButton, boolean on) {
		// The InfoItem is recovered from the toggle's view tag, which relies on the adapter
		// attaching each row's item to its toggle.
		InfoItem ii = (InfoItem)toggleButton.getTag();
		if(BUtils.textEquals(ii.name, R.string.setting_notify_about)){
			if(on){
				//开启新消息提示
				MessageNotifyManager.getInstance().setNotify("comment_", true);
				//发送event
				HashMap<String, String> params=new HashMap<String,String>();
				params.put("dy_push", "1");
				// Both flags are always sent. The flag not being toggled comes from its stored
				// value, which defaults to true. Example: switching "about me" off before the
				// other switch was ever touched sends dy_push=0 and global_push=1.
				params.put("global_push", 
						BFMSharedPreferenceDefine.getBooleanValue("notify_quit_receive", true)?"1":"0");
				pushEvent(BFMEventCode.HTTP_PushSetting, params);
				//设置SharedPrefrence
				BFMSharedPreferenceDefine.setBooleanValue("notify_about_me",true);
				ii.toggleCheck = true;
				//更新界面
				notifyDataSetChanged();
			}else{
				//关闭新消息提示
				MessageNotifyManager.getInstance().setNotify("comment_", false);
				//发送event
				HashMap<String, String> params=new HashMap<String,String>();
				params.put("dy_push", "0");
				params.put("global_push", 
						BFMSharedPreferenceDefine.getBooleanValue("notify_quit_receive", true)?"1":"0");
				pushEvent(BFMEventCode.HTTP_PushSetting, params);
				//设置SharedPrefrence
				BFMSharedPreferenceDefine.setBooleanValue("notify_about_me",false);
				ii.toggleCheck = false;
				//更新界面
				notifyDataSetChanged();
			}
		}else if(BUtils.textEquals(ii.name, R.string.setting_notify_quit)){
			if(on){
				HashMap<String, String> params=new HashMap<String,String>();
				params.put("dy_push",
						BFMSharedPreferenceDefine.getBooleanValue("notify_about_me", true)?"1":"0");
				params.put("global_push", "1");
				pushEvent(BFMEventCode.HTTP_PushSetting, params);
				//设置SharedPrefrence
				BFMSharedPreferenceDefine.setBooleanValue("notify_quit_receive",true);
				ii.toggleCheck = true;
				//更新界面
				notifyDataSetChanged();
			}else{
				HashMap<String, String> params=new HashMap<String,String>();
				params.put("dy_push",
						BFMSharedPreferenceDefine.getBooleanValue("notify_about_me", true)?"1":"0");
				params.put("global_push", "0");
				pushEvent(BFMEventCode.HTTP_PushSetting, params);
				//设置SharedPrefrence
				BFMSharedPreferenceDefine.setBooleanValue("notify_quit_receive",false);
				ii.toggleCheck = false;
				//更新界面
				notifyDataSetChanged();
			}
		}
	}
	
	protected String getNotifyConfigWay(){
		// Maps the two IMConfigManager flags to a label: sound and vibrate give "both", sound
		// alone gives sound, vibrate alone gives vibrate, and neither gives an empty string.
		return IMConfigManager.getInstance().isReceiveNewMessageSoundNotify()
				?(
					IMConfigManager.getInstance().isReceiveNewMessageVibrateNotify()?
							getString(R.string.setting_notify_way_both)
							:
								getString(R.string.setting_notify_way_sound)
				)
				:(
					IMConfigManager.getInstance().isReceiveNewMessageVibrateNotify()?
							getString(R.string.setting_notify_way_vibrate)
							:""
				);
	}
	
	protected boolean checkNotify(){
		// An unset preference reads as true, so both switches start on for a new install.
		return BFMSharedPreferenceDefine.getBooleanValue("notify_quit_receive", true);
	}
	
	protected boolean checkNotifyAboutMe(){
		return BFMSharedPreferenceDefine.getBooleanValue("notify_about_me", true);
	}
	
	public void showActionSheet() {
		ActionSheet actionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles(getString(R.string.setting_notify_way_title),getString(R.string.setting_notify_way_sound),getString(R.string.setting_notify_way_vibrate),getString(R.string.setting_notify_way_both))
				.setCancelableOnTouchOutside(true).setListener(this).show();
		// Marks the first entry as a title rather than a choice.
		actionSheet.hasTitle(true);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0, the title entry, matches no branch and changes nothing. Each branch sets both
		// IMConfigManager flags and the row text together, so the text matches what
		// getNotifyConfigWay would return.
		if(1==index){
			IMConfigManager.getInstance().setReceiveNewMessageSoundNotify(true);
			IMConfigManager.getInstance().setReceiveNewMessageVibrateNotify(false);
			mInfoItem.info=getString(R.string.setting_notify_way_sound);
			notifyDataSetChanged();
		}else if(2==index){
			IMConfigManager.getInstance().setReceiveNewMessageSoundNotify(false);
			IMConfigManager.getInstance().setReceiveNewMessageVibrateNotify(true);
			mInfoItem.info=getString(R.string.setting_notify_way_vibrate);
			notifyDataSetChanged();
		}else if(3==index){
			IMConfigManager.getInstance().setReceiveNewMessageSoundNotify(true);
			IMConfigManager.getInstance().setReceiveNewMessageVibrateNotify(true);
			mInfoItem.info=getString(R.string.setting_notify_way_both);
			notifyDataSetChanged();
		}
	}
	
	protected void notifyDataSetChanged(){
		mInfoItemAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Plays the slide-out animation after the default back handling finishes the activity.
		BUtils.slidingOut(this);
	}
	
	public static class PushSettingRunner extends XHttpRunner{
		@SuppressWarnings("unchecked")
		@Override
		public void onEventRun(Event event) throws Exception {
			//获取参数
			HashMap<String, String> map=(HashMap<String, String>) event.getParamAtIndex(0);
			//请求和返回
			RequestParams params = new RequestParams();
			params.put("dy_push", map.get("dy_push"));
			params.put("global_push", map.get("global_push"));
			// Posts both flags to "/user/setting" and attaches the JSON reply to the event as its
			// return parameter.
			JSONObject jo = doPost(event, "/user/setting", params);
			event.addReturnParam(jo);
		}
		
	}
}
