/*
 * Lists call records read from the local XDB database, ordered by descending time string, in a
 * swipe list whose delete view removes a record, and lets the user call a number from it. onCreate
 * registers runners, asks once for permission to read the address book, listens for local events
 * that reload, filter or update the records, and fetches a contact list without a progress
 * indicator. Each database read is cached in mCallContacts so filtering can search it together
 * with mLocalContacts. The phone-state plugin is unregistered when a call is launched and
 * registered again in onRestart.
 */
package com.garbenor.bfm.ui.my;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.BFMSharedPreferenceDefine;
import com.garbenor.bfm.R;
import com.garbenor.bfm.adapter.SwipeAdapterWrapper;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.XHttpRunner;

import java.util.ArrayList;
import java.util.List;

public class CallRecordActivity extends PullToRefreshActivity
		implements View.OnClickListener,SwipeAdapterWrapper.SwipeEnableCallback{

	private CallStateListenerPlugin mCallStateListenerPlugin;
	private CallContactAdapter mCallContactAdapter;
	private SwipeAdapterWrapper mSwipeAdapterWrapper;
	
	/**
	 * Both stay null until their first result arrives, which the filter branch checks before
	 * looping.
	 */
	private List<CallContact> mCallContacts;
	private List<CallContact> mLocalContacts;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableRefresh();
		
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetContactList, new GetContactListRunner());
		mEventManager.registerEventRunner(BFMEventCode.HTTP_RemainCallTime, new GetRemainCallTimeRunner());
		mEventManager.registerEventRunner(BFMEventCode.HTTP_MakeCall, new MakeCallRunner());
		mEventManager.registerEventRunner(BFMEventCode.LOCAL_UpdateCallRecordInternal, new UpdateCallRecordRunner());
		
		setNoResultTextId(R.string.call_record_no_result);
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mCallContactAdapter));
		registerPlugin(mCallStateListenerPlugin = new CallStateListenerPlugin()
			.setEventCode(BFMEventCode.HTTP_RemainCallTime));
		checkReadPermission();
		addAndManageEventListener(BFMEventCode.LOCAL_RefreshCallRecord);//刷新通话记录
		addAndManageEventListener(BFMEventCode.LOCAL_CallContactLaunched);//拨打电话
		addAndManageEventListener(BFMEventCode.LOCAL_FilterCallRecord);//过滤通话记录
		addAndManageEventListener(BFMEventCode.LOCAL_UpdateCallRecord);//更新通话记录
		pushEventNoProgress(BFMEventCode.HTTP_GetContactList,"update");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mCallStateListenerPlugin.registerPhoneStateListener();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// The wrapper asks isSwipeEnable per position and sends clicks on its views, such as
		// viewDelete, to onClick.
		return mSwipeAdapterWrapper = new SwipeAdapterWrapper(mCallContactAdapter = new CallContactAdapter())
			.setSwipeEnableCallback(this)
			.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof CallContact){
			final CallContact contact = (CallContact)item;
			showYesNoDialog(getString(R.string.call_btn_call), getString(R.string.cancel), 
					contact.phone, 0, getString(R.string.call_record_dialog_msg),
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == DialogInterface.BUTTON_POSITIVE){
								// Confirming pushes HTTP_RemainCallTime with the chosen number,
								// the event code the CallStateListenerPlugin was given in
								// onCreate.
								pushEvent(BFMEventCode.HTTP_RemainCallTime, contact.phone);
							}
						}
					});
		}
	}

	public SwipeAdapterWrapper getSwipeAdapterWrapper(){
		return mSwipeAdapterWrapper;
	}
	
	/**
	 * 检查权限
	 */
	private void checkReadPermission() {
		// "firstallow" defaults to true and is cleared before the dialog shows, so the prompt
		// appears once; declining skips reading for now, and later calls read directly.
		if(BFMSharedPreferenceDefine.getBooleanValue("firstallow", true)){
			BFMSharedPreferenceDefine.setBooleanValue("firstallow", false);
			showYesNoDialog(R.string.call_record_notify_msg,new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						BUtils.setCanReadAddressBook(true);
						readRecordList();
					}
				}
			});
		}else
			readRecordList();
	}
	
	/**
	 * 读取并显示通话记录
	 */
	private void readRecordList(){
		new AsyncTask<Void, Void, List<CallContact>>() {

			@Override
			protected List<CallContact> doInBackground(Void... params) {
				// 从数据库读出通话记录
				List<CallContact> list_unsorted =XDB.getInstance().readAll(CallContact.class, true);
				// 时间排序算法
				List<CallContact> list_sorted = new ArrayList<CallContact>();
				// Selection sort: each of size passes scans what remains for the greatest time
				// string and moves it to the sorted list. Strings compare lexicographically and
				// only a strictly greater time replaces the candidate, so ties keep list order;
				// e.g. times "3","9","5" come out "9","5","3".
				int sort_time = list_unsorted.size();
				for (int i = 0; i < sort_time; i++) {
					CallContact max = list_unsorted.get(0);
					for (int j = 0; j < list_unsorted.size(); j++) {
						CallContact cc = list_unsorted.get(j);
						if(cc.time.compareTo(max.time) > 0){// 选出时间最新的一条
							max = cc;
						}
					}
					list_unsorted.remove(max);
					list_sorted.add(max);
				}
				return list_sorted;
			}

			@Override
			protected void onPostExecute(List<CallContact> result) {
				// Runs on the UI thread; the sorted list becomes both the adapter content and the
				// base list for filtering.
				mCallContactAdapter.replaceAll(result);
				mCallContacts = result;
			};
		}.execute();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.viewDelete){
			CallContact cc = (CallContact) v.getTag();
			// Records with an empty time are never deleted, matching isSwipeEnable; a deleted
			// record leaves the adapter, the database and the cached list.
			if(!TextUtils.isEmpty(cc.time)){
				mCallContactAdapter.removeItem(cc);
				XDB.getInstance().delete(cc.getId(), CallContact.class, true);
				if(mCallContacts.contains(cc))
					mCallContacts.remove(cc);
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == BFMEventCode.LOCAL_RefreshCallRecord) {// 刷新通话记录
			readRecordList();
		} else if (event.getEventCode() == BFMEventCode.LOCAL_CallContactLaunched) {//拨打电话
			mCallStateListenerPlugin.unregisterPhoneStateListener();
		} else if (event.getEventCode() == BFMEventCode.LOCAL_FilterCallRecord) {// 过滤通话记录
			String filter = event.findParam(String.class);
			// A non-empty filter keeps entries whose phone contains it as a substring and stores
			// it on each match's colorStr; e.g. "12" keeps "5123" but not "5213". Both lists are
			// appended, so a number present in both appears twice.
			if(!TextUtils.isEmpty(filter)){
				List<CallContact> filterList = new ArrayList<CallContact>();
				if(mCallContacts != null)
				for(CallContact cc : mCallContacts){
					if(phoneFilter(cc, filter)){
						filterList.add(cc);
						cc.colorStr = filter;
					}
				}
				if(mLocalContacts != null)
					for(CallContact local : mLocalContacts){
						if(phoneFilter(local, filter)){
							filterList.add(local);
							local.colorStr = filter;
						}
					}
				mCallContactAdapter.replaceAll(filterList);
			}else
				readRecordList();
		} else if (event.getEventCode() == BFMEventCode.HTTP_GetContactList) {//获取本地联系人列表
			if(event.isSuccess()){
				mLocalContacts= event.findReturnParam(List.class);
			}
		} else if (event.getEventCode() == BFMEventCode.LOCAL_UpdateCallRecord) {//更新通话记录
			// An empty adapter pushes nothing, so the internal update and its re-read are skipped.
			if(mCallContactAdapter.getAllItem().size() > 0)
				pushEvent(BFMEventCode.LOCAL_UpdateCallRecordInternal, mCallContactAdapter.getAllItem());
		} else if(event.getEventCode() == BFMEventCode.LOCAL_UpdateCallRecordInternal){//更新通话记录
			// Reads the database again so names written by UpdateCallRecordRunner appear in the
			// sorted list.
			if(event.isSuccess()){
				readRecordList();
			}
		}
	}
	
	/**
	 * 电话过滤方法
	 */
	protected boolean phoneFilter(CallContact cc, String filter) {
		// Null entries never match; otherwise a plain substring test on the phone number.
		return cc == null?false:cc.phone.contains(filter);
	}
	
	/**
	 * For each record, every address-book entry with an equal phone number copies its name onto
	 * the record and writes it with updateOrInsert, so with several matches the last name remains;
	 * the same list is returned.
	 */
	private static class UpdateCallRecordRunner extends XHttpRunner{
		
		@Override
		public void onEventRun(Event event) throws Exception {
			List<CallContact> list = event.findParam(List.class);
			List<CallContact> listLocal  = BUtils.readLocalContact();
			for(CallContact cc : list){
				for(CallContact ccLocal : listLocal){
					if(cc.phone.equals(ccLocal.phone)){
						cc.setName(ccLocal.getName());
						XDB.getInstance().updateOrInsert(cc, true);
					}
				}
			}
			event.addReturnParam(list);
			event.setSuccess(true);
		}
	}

	@Override
	public boolean isSwipeEnable(int position) {
		CallContact cc = (CallContact) mCallContactAdapter.getItem(position);
		// Only non-null records with a non-empty time can be swiped.
		return cc == null ? false : !TextUtils.isEmpty(cc.time);
	}
}
