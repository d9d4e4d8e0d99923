/*
 * Shows the phone's contacts as a searchable, letter-indexed list where each contact can be
 * called, chatted with, added as a friend or invited by SMS. onCreate registers a runner for each
 * event code and then requests the cached contact list. onEventRunEnd is the hub that chains the
 * results: a loaded list triggers a local search with an empty key and a server check of which
 * phones are registered. The search result triggers building the letter index. mLocalContacts,
 * mFilterContacts and mLetterIndexList are the state shared between these steps, the text watcher
 * and the section indexer.
 */
package com.garbenor.bfm.ui.my;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.dialog.AddFriendDialog;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.extention.search.EditTextClearHelper;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.PinyinUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.SectionIndexerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CallContactListActivity extends PullToRefreshActivity 
					implements View.OnClickListener,TextWatcher,SectionIndexerView.OnSectionListener{
	
	protected CallContactBtnAdapter mCallContactAdapter;
	protected CallUserNumAdapter mCallUserNumAdapter;
	/**
	 * The full contact list from the last load. It is replaced by the list the search runner
	 * returns, and the phone-check results write registration flags into its elements.
	 */
	protected List<CallContact> mLocalContacts;
	/**
	 * The current search result, including the header rows the search runner adds.
	 * onSectionSelected uses its size to bound scroll positions.
	 */
	protected List<CallContact> mFilterContacts;
	protected EditText mEditTextSearch;
	protected View mViewNoResult;
	protected TextView mBtnSure;
	protected View mViewSearchNoResult;
	
	@ViewInject(id=R.id.si)
	SectionIndexerView mSectionIndexerView;
	
	@ViewInject(id=R.id.prompt)
	TextView mTextViewPromot;
	
	/**
	 * Holds the latest search text, so a delayed search uses whatever was typed last rather than
	 * the text at the moment it was scheduled.
	 */
	private String mDelaySearchKey;
	/**
	 * Holds one entry per section, in the order the letter index runner sorts them.
	 * onSectionSelected looks entries up by section position.
	 */
	protected List<LetterItem> mLetterIndexList = new ArrayList<LetterItem>();
	/**
	 * True while a delayed search is pending, so further keystrokes only update mDelaySearchKey
	 * instead of scheduling more runnables.
	 */
	private boolean isDelay = false;
	private InputMethodManager mIMM;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FinalActivity.initInjectedView(this);
		
		mEditTextSearch = (EditText)findViewById(R.id.etSearch);
		mEditTextSearch.addTextChangedListener(this);
		
		SystemUtils.filterEnterKey(mEditTextSearch);
		new EditTextClearHelper(mEditTextSearch, findViewById(R.id.ivClear));
		
		// Hides the soft keyboard when the list is dragged. Returning false leaves the event to
		// the list, so scrolling still works.
		getListView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_MOVE){
					BUtils.hideInputSoft(CallContactListActivity.this);
				}
				return false;
			}
		});
		
		addNoResultCoverView();
		addSearchNoResultView();
		
		setIsCreateRefresh(false);
		
		mSectionIndexerView.setOnSectionListener(this);
		mSectionIndexerView.setTextViewPrompt(mTextViewPromot);
		
		// Runners must be registered before any event is pushed, otherwise the pushEvent calls
		// below would have no handler for their codes.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_RemainCallTimeL, new GetRemainCallTimeRunner());
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetContactList, new GetContactListRunner());
		mEventManager.registerEventRunner(BFMEventCode.HTTP_MakeCall, new MakeCallRunner());
		
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetPhoneCheck, new PhoneCheckRunner());
		mEventManager.registerEventRunner(BFMEventCode.HTTP_SendSMS, new SendSMSRunner());

		mEventManager.registerEventRunner(BFMEventCode.LOCAL_ContactSearch1, new ContactSearch1Runner());
		mEventManager.registerEventRunner(BFMEventCode.LOCAL_CreateLetterIndex, new CreateLetterIndexRunner());
		
		registerPlugin(new CallStateListenerPlugin().setEventCode(BFMEventCode.HTTP_RemainCallTimeL));
		
		// The "cache" argument is used on start and after address-book permission is granted.
		// Pull-to-refresh sends "update" instead.
		pushEvent(BFMEventCode.HTTP_GetContactList,"cache");
		
		pushEventNoProgress(BFMEventCode.LOCAL_CallContactLaunched);
		mIMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE) ;
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.call_btn_contact;
		ba.mActivityLayoutId = R.layout.activity_contactlist;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		
		mCallUserNumAdapter = new CallUserNumAdapter(this);
		sa.addSection(mCallUserNumAdapter);
		
		// The contact section comes after the count row, so the count row sits at the top of the
		// combined list.
		mCallContactAdapter = new CallContactBtnAdapter(this).setOnClickListener(this);
		sa.addSection(mCallContactAdapter);
		
		return sa;
	}
	
	@Override
	public void onPullDownToRefresh() {
		super.onPullDownToRefresh();
		
		pushEventRefresh(BFMEventCode.HTTP_GetContactList,"update");
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == BFMEventCode.HTTP_GetContactList){
			if(event.isSuccess()){
				// A null or empty list shows the full-screen no-result cover and starts neither
				// the search nor the phone check.
				mLocalContacts = event.findReturnParam(List.class);
				if(mLocalContacts == null || mLocalContacts.isEmpty()){
					mViewNoResult.setVisibility(View.VISIBLE);
				}else{
					// An empty key matches every contact, because String.contains("") is true, so
					// this first search lists everyone and builds the header rows.
					pushEvent(BFMEventCode.LOCAL_ContactSearch1, mLocalContacts, "");
					// getPhoneString needs a non-empty list, which the check above guarantees.
					pushEvent(BFMEventCode.HTTP_GetPhoneCheck,getPhoneString(mLocalContacts));
				}
			}
		}else if(event.getEventCode() == BFMEventCode.HTTP_GetPhoneCheck){
			if(event.isSuccess()){
				int num = 0;
				// Each local contact whose phone equals a returned registered phone gets isReg,
				// uid and an isFriend flag, and is counted. For example, 3 matches set the header
				// row to a count of 3.
				List<PhoneCheckData> list = event.findReturnParam(List.class);
				for(CallContact cc:mLocalContacts){
					for(PhoneCheckData d:list){
						if(cc.phone.equals(d.phone) && d.is_reg){
							cc.isReg = true;
							cc.uid = d.uid;
							cc.isFriend = IMKernel.getInstance().isFriend(d.uid);
							num++;
						}
					}
				}
				// The adapter is refreshed because the flags were changed in place on contact
				// objects the adapter already shows.
				mCallContactAdapter.notifyDataSetChanged();
				mCallUserNumAdapter.setText(num);
			}
		}else if(event.getEventCode() == BFMEventCode.HTTP_SendSMS){
			if(event.isSuccess()){
				mToastManager.show(R.string.call_invite_msg_toast);
			}
		}else if(event.getEventCode() == BFMEventCode.LOCAL_ContactSearch1){
			if(event.isSuccess()){
				// Index 0 is the filtered list with header rows, and index 1 is the full list, in
				// the order the search runner added them.
				mFilterContacts = (List<CallContact>)event.getReturnParamAtIndex(0);
				mLocalContacts = (List<CallContact>)event.getReturnParamAtIndex(1);
				mCallContactAdapter.replaceAll(mFilterContacts);
				dealSearchResult(mFilterContacts.size());
				// The letter index is rebuilt after each search, so the section bar only offers
				// letters present in the current result.
				pushEvent(BFMEventCode.LOCAL_CreateLetterIndex, mFilterContacts);
			}
		}else if(event.getEventCode() == BFMEventCode.LOCAL_CreateLetterIndex){
			if(event.isSuccess()){
				mLetterIndexList.clear();
				mLetterIndexList.addAll((Collection<? extends LetterItem>) event.getReturnParamAtIndex(0));
				List<String> section_list = (List<String>) event.getReturnParamAtIndex(1);
				mSectionIndexerView.setSections(section_list);
			}
		}
	}
	
	private String getSMSString(){
		return getString(R.string.send_sms, BUtils.getShareJumpUrl("5"));
	}
	
	private void sendSMS(String phone){
		// Opens the device's SMS composer, addressed to the phone and pre-filled with the invite
		// text, rather than sending directly.
		Uri smsToUri = Uri.parse("smsto:"+phone);
		// 建立意图
		Intent intent =new Intent(Intent.ACTION_SENDTO, smsToUri);
		// 设置短信内容
		intent.putExtra("sms_body", getSMSString());
		// 跳转到发送短信界面
		startActivity(intent);
	}
	
	/**
	 * Joins the phones with commas and then cuts off the trailing comma. For phones "1" and "2"
	 * this gives "1,2". An empty list would make substring's end index -1.
	 */
	private String getPhoneString(List<CallContact> list){
		StringBuffer sb = new StringBuffer();
		for(CallContact cc:list){
			sb.append(cc.phone).append(",");
		}
		String result = sb.toString();
		return result.substring(0, result.length()-1);
	}
	
	protected void addNoResultCoverView(){
		mViewNoResult = SystemUtils.inflate(this, R.layout.view_no_result_call);
		mBtnSure = (TextView) mViewNoResult.findViewById(R.id.btnSure);
		mBtnSure.setOnClickListener(this);
		// -1 for both sizes is MATCH_PARENT. The top margin of 48dp leaves the top 48dp of the
		// content uncovered by the overlay.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
		lp.topMargin = SystemUtils.dipToPixel(this, 48);
		addContentView(mViewNoResult, lp);
		mViewNoResult.setVisibility(View.INVISIBLE);
	}
	
	protected void addSearchNoResultView(){
		mViewSearchNoResult = SystemUtils.inflate(this, R.layout.view_no_result_draft);
		View v = mViewSearchNoResult.findViewById(R.id.viewNoResult);
		v.setBackgroundColor(getResources().getColor(R.color.white));
		((TextView)(mViewSearchNoResult.findViewById(R.id.tvNoResult))).setText(R.string.addressbooks_no_result);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
		// This overlay starts 89dp down, deeper than the no-result cover, and is shown or hidden
		// by dealSearchResult.
		lp.topMargin = SystemUtils.dipToPixel(this, 89);
		addContentView(mViewSearchNoResult, lp);
		mViewSearchNoResult.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnSure){
			mViewNoResult.setVisibility(View.INVISIBLE);
			// Sets the flag through BUtils, then reloads the cached contact list and pushes a
			// call-record update without a progress indicator.
			BUtils.setCanReadAddressBook(true);
			pushEventRefresh(BFMEventCode.HTTP_GetContactList, "cache");
			pushEventNoProgress(BFMEventCode.LOCAL_UpdateCallRecord);
		}else if(v.getId() == R.id.tvBtn){
			// The contact adapter stores the row's contact as the button's tag. A registered
			// friend opens chat, a registered non-friend gets the add-friend dialog, and anyone
			// else gets an SMS invite after confirmation.
			final CallContact contact = (CallContact)v.getTag();
			if(contact.isReg){
				if(contact.isFriend){
					ActivityType.launchChatActivity(this, 1, contact.uid, null);
				}else{
					new AddFriendDialog(this, contact.uid).show();
				}
			}else{
				showYesNoDialog(R.string.call_btn_send,R.string.cancel,
						getString(R.string.call_invite_msg,contact.getName()), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							sendSMS(contact.phone);			
						}
					}
				});
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		
		if(item instanceof CallContact){
			final CallContact contact = (CallContact)item;
			// Only rows whose type is "contact" can be called. The letter header rows the search
			// runner adds have the type "label" and are ignored here.
			if(contact.mType.equals("contact")){
				showYesNoDialog(getString(R.string.call_btn_call),getString(R.string.cancel),
						contact.phone, 0, getString(R.string.call_record_dialog_msg),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							// Confirming pushes the remaining-call-time request for this phone.
							// Its result is handled by GetRemainCallTimeRunner and the call-state
							// plugin registered with the same code.
							pushEvent(BFMEventCode.HTTP_RemainCallTimeL,contact.phone);
						}
					}
				});
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Debounces searching: the first change schedules a run 500ms later. Typing "a" then "ab"
		// within that time gives one search with the key "ab".
		mDelaySearchKey = s.toString();
		if(!isDelay){
			isDelay = true;
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mLocalContacts != null && mLocalContacts.size() > 0){
						pushEvent(BFMEventCode.LOCAL_ContactSearch1, mLocalContacts, mDelaySearchKey);
					}
					// Cleared only after the search is pushed, so the next keystroke schedules a
					// new delayed search.
					isDelay = false;
				}
			}, 500);
		}
	}

	private void dealSearchResult(int count) {
		if(count == 0){
			mViewSearchNoResult.setVisibility(View.VISIBLE);
		}else{
			mViewSearchNoResult.setVisibility(View.GONE);
		}
	}

	@Override
	@TargetApi(11)
	public void onSectionSelected(SectionIndexerView view, int section) {
		// The letter entry's index points to the first row of that section. Adding 2 skips the
		// rows above the list top, but only while the result stays within the filtered list. With
		// index 3 and 10 filtered rows the position becomes 5; with index 9 it stays 9.
		int index = mLetterIndexList.get(section).mIndex;
		//这里处理一下点击顶部不是置顶，顶部下方还有一个header按钮
		if(index + 2 <= mFilterContacts.size () -1){
			index += 2;
		}
		mPullToRefreshPlugin.getListView().setSelection(index);
	}
	
	@Override
	public void onBackPressed() {
		// The keyboard is hidden before leaving, so it does not stay open over the previous
		// screen.
		if(mIMM!=null){
			mIMM.hideSoftInputFromWindow(mEditTextSearch.getWindowToken(), 0); 
		}
		super.onBackPressed();
	}
	
	/**
	 * A one-row section that returns the same inflated view for every position. Its text stays
	 * empty until the phone check calls setText with the registered count.
	 */
	private static class CallUserNumAdapter extends HideableAdapter{
		
		protected Context mContext;
		protected View mConvertView;
		protected TextView mTextView;

		public CallUserNumAdapter(Context context) {
			mContext = context;
			mConvertView = SystemUtils.inflate(context, R.layout.adapter_call_time_remain);
			mTextView = (TextView)mConvertView.findViewById(R.id.tvText);
			mTextView.setText("");
		}
		
		public CallUserNumAdapter setText(int num){
			mTextView.setText(mContext.getString(R.string.call_contactlist_num,String.valueOf(num)));
			// Colors the number inside the formatted count text, so the count stands out from the
			// rest of the sentence.
			BUtils.setColorTextView(mTextView, String.valueOf(num), R.color.tab_item_color_selected, 2);
			return this;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
	}
	
	/**
	 * Filters contacts by name or phone substring, fills in a missing first letter from pinyin,
	 * adds one header row per distinct letter and sorts the result.
	 */
	private static class ContactSearch1Runner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			boolean is_pinyin_processed = false;
			List<CallContact> list = (List<CallContact>)event.getParamAtIndex(0);
			String key = (String)event.getParamAtIndex(1);
			
			List<CallContact> list_filterd = new ArrayList<CallContact>();
			for(CallContact cc:list){
				if(cc.getName().contains(key) || cc.phone.contains(key)){
					list_filterd.add(cc);
				}
			}
			
			HashMap<String,LetterItem> letterToPos  = new HashMap<String,LetterItem>();
			List<String> key_set = new ArrayList<String>();
			String fc;
			for(int i=0; i< list_filterd.size(); i++){
				fc = list_filterd.get(i).fc;
				if (TextUtils.isEmpty(fc)) {
					is_pinyin_processed = true;
					// Takes the pinyin first letter of the name's first character. An empty
					// result, or one that does not start with a letter, falls into the "#"
					// section.
					fc = PinyinUtils.getFirstSpell(list_filterd.get(i).getName().substring(0, 1));
					if (fc.length() == 0)
						fc = "#";
					else if (!Character.isLetter(fc.charAt(0)))// 非字母开头的归入#
						fc = "#";
					list_filterd.get(i).fc = fc;
				}

				// Only the first contact seen with each letter adds that letter to key_set, so
				// key_set ends up with one entry per distinct letter.
				if (!letterToPos.containsKey(fc)) {
					letterToPos.put(fc, new LetterItem(fc, list_filterd.get(i).getName(), i));
					key_set.add(fc);
				}
			}
			
			// Computed letters are saved to the cache table only when the search kept every
			// contact of a non-empty list, meaning an empty-key search in which at least one
			// letter was newly derived.
			if(list.size() == list_filterd.size() && (list.size() != 0) && is_pinyin_processed){
				//仅仅处理了拼音数据，保存到数据库
				for(CallContact cc:list){
					XDB.getInstance().updateOrInsert("LOCAL_TABLE_CONTACT_CACHE", cc);
				}
			}

			// Each header row's id joins the current time in milliseconds and the loop index, so
			// the ids differ within one run.
			for(int i=0; i<key_set.size();i++){
				list_filterd.add(new CallContact(String.valueOf(System.currentTimeMillis()) + i,
						key_set.get(i), "label", key_set.get(i), key_set.get(i)));
			}
			
			Collections.sort(list_filterd);
			
			// Returns both the result and the original list, which may now carry new first
			// letters. onEventRunEnd stores the second as mLocalContacts.
			event.addReturnParam(list_filterd);
			event.addReturnParam(list);
			event.setSuccess(true);
		}
		
	}
	
	/**
	 * Builds the section data from a search result: a LetterItem per letter with its first row
	 * index, and the letter names for the section bar.
	 */
	private static class CreateLetterIndexRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			List<CallContact> list = (List<CallContact>)event.getParamAtIndex(0);
			// Sorts the passed list in place so that each recorded index matches a row position in
			// that sorted list.
			Collections.sort(list);
			
			List<String> key_set = new ArrayList<String>();
			HashMap<String,LetterItem> letterToPos  = new HashMap<String,LetterItem>();

			for(int i=0; i<list.size();i++){
				String fc = list.get(i).fc;
				if (!letterToPos.containsKey(fc)) {
					letterToPos.put(fc, new LetterItem(fc, list.get(i).getName(), i));
					key_set.add(fc);
				}
			}
			List<LetterItem> list_letter = new ArrayList<LetterItem>();
			// The map's key order is not defined, so the sort below sets the order that
			// onSectionSelected indexes into.
			for(String s:letterToPos.keySet()){
				list_letter.add(letterToPos.get(s));
			}
			Collections.sort(list_letter);
			// key_set is sorted by plain string order while list_letter uses LetterItem.compareTo.
			// Both are then used by section position.
			Collections.sort(key_set);
			
			event.addReturnParam(list_letter);
			event.addReturnParam(key_set);
			event.setSuccess(true);
		}
		
	}
	
	/**
	 * Records a section letter, the name of its first row and that row's index in the sorted list.
	 */
	protected static class LetterItem implements Comparable<LetterItem>{
		
		String mLetter;
		String mName;
		int mIndex;
		
		public LetterItem(String letter,String name,int index){
			this.mLetter = letter;
			this.mName = name;
			this.mIndex = index;
		}

		@Override
		public int compareTo(LetterItem another) {
			String name_this = this.mName;
			String name_other = another.mName;
			String first_this = PinyinUtils.getFirstSpell(name_this);
			String first_other = PinyinUtils.getFirstSpell(name_other);
			
			return first_this.equals(first_other) ? 0 : (first_this.compareTo(first_other) > 0) ? 1 : -1;
		}
	}
	
	/**
	 * Posts the phone to the server's SMS endpoint. onEventRunEnd shows the invite toast when the
	 * event reports success.
	 */
	private static class SendSMSRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			String phone = event.findParam(String.class);
			RequestParams params = new RequestParams();
			params.add("phone", phone);
			doPost(event, "/tel/sms", params);
			// Success is set once doPost returns without throwing, whatever the server replied.
			event.setSuccess(true);
		}
	}
}
