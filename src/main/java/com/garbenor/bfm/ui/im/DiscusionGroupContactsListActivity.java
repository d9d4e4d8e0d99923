/*
 * Shows the members of the group whose id arrives as the "qz_id" extra, loaded page by page
 * through the pull-to-refresh plugin. Each successful load keeps the full list in mListData and
 * records whether the local user is an admin. Typing in the search box filters that full list into
 * the adapter. Admins can swipe a non-admin row to delete it, which sends a "/qz/quit" request and
 * removes the row locally. Tapping a row opens a one-to-one chat with that member.
 */
package com.garbenor.bfm.ui.im;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.adapter.SwipeAdapterWrapper;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.extention.search.EditTextClearHelper;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.ActivityType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class DiscusionGroupContactsListActivity extends PullToRefreshActivity implements TextWatcher, 
																		View.OnClickListener,
																		SwipeAdapterWrapper.SwipeEnableCallback,
																		SimplePullToRefreshPlugin.LoadEventParamProvider{
	
	@ViewInject(id = R.id.etSearch)
	private EditText mEtSearch;
	
	@ViewInject(id = R.id.ivClear)
	private ImageView mIvClear;
	
	private SwipeAdapterWrapper mSwipAdapterWrapper;
	
	private DiscusionGroupContactsListAdapter mContactsAdapter;
	
	/**
	 * Replaced by each successful member load and kept unfiltered, so every search starts from the
	 * whole group; deletions are mirrored here too.
	 */
	private List<DiscusionContacts> mListData;//ListView的全部数据
	/**
	 * A reused buffer for search results, cleared at the start of each filter pass and then handed
	 * to replaceAll.
	 */
	private List<DiscusionContacts> mListDataTemp;//适配器的数据
	
	private String mQzid;
	/**
	 * Becomes true only when a member load finds the local user with is_admin "1". It decides
	 * whether rows can be swiped.
	 */
	private boolean mIsAdmin;

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attr){
		super.onInitAttribute(attr);
		attr.mActivityLayoutId = R.layout.activity_discusion_group_contacts_list;
		attr.mTitleTextStringId = R.string.groupchat_all_contacts_list;
		attr.mAddBackButton = true;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mContactsAdapter = new DiscusionGroupContactsListAdapter(this);
		// The wrapper adds swipe-to-delete, and this activity supplies both the per-row enable
		// check and the delete click handler.
		mSwipAdapterWrapper = new SwipeAdapterWrapper(mContactsAdapter)
			.setSwipeEnableCallback(this)
			.setOnClickListener(this);
		return mSwipAdapterWrapper;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mQzid = getIntent().getStringExtra("qz_id");
		FinalActivity.initInjectedView(this);
		mEventManager.registerEventRunner(BFMEventCode.HTTP_DiscusionMemberList, new SimpleGetListRunner("/qz/member", DiscusionContacts.class));
		// mContactsAdapter is assigned only in onCreateAdapter, so that method must have run
		// before this registration.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mContactsAdapter)
								.setLoadEventCode(BFMEventCode.HTTP_DiscusionMemberList)
								.setLoadEventParamProvider(this));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_DeleteMemberFromQz, new SimpleRunner("/qz/quit"));
		
		setNoResultTextId(R.string.groupchat_all_contacts_search_nothing);
		
		mEtSearch.addTextChangedListener(this);
		new EditTextClearHelper(mEtSearch, mIvClear);
		mListDataTemp = new ArrayList<DiscusionContacts>();
	}
	
	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("qz_id", mQzid);
		return param;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		if(event.isSuccess()){
			if(event.getEventCode() == BFMEventCode.HTTP_DiscusionMemberList){
				/**
				 * 根据返回列表中当前登录用户的is_admin字段，记录'我'是否是管理员；
				 * 是管理员时列表才可以滑动删除组员。
				 * */
				mListData = (List<DiscusionContacts>) event.getReturnParamAtIndex(0);
				String localID = IMKernel.getInstance().getUserId();
				// The flag changes only on the local user's row: "1" sets it and any other value
				// clears it. If the user is absent from the list, the flag keeps its last value.
				for(DiscusionContacts dc : mListData){
					if(localID.equals(dc.getId())){
						if("1".equals(dc.is_admin)){
							mIsAdmin = true;
							continue;
						}
						mIsAdmin = false;
					}
				}
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		
		DiscusionContacts contact = (DiscusionContacts)item;
		//点击后进入和组内该用户的单聊
		ActivityType.launchChatActivity(this, 6, contact.getId(), contact.name);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.viewDelete){
			int index = mSwipAdapterWrapper.getOpenItems().get(0);
			// The first open row is taken as the one whose delete view was tapped.
			DiscusionContacts contact = (DiscusionContacts) mContactsAdapter.getItem(index);
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("qz_id", mQzid);
			param.put("uid", contact.getId());
			pushEvent(BFMEventCode.HTTP_DeleteMemberFromQz, param);
			mSwipAdapterWrapper.closeAll(true);//关闭打开的条目
			// The row is removed at once, without waiting for the quit result. It is also removed
			// from mListData so a later search does not bring it back.
			mContactsAdapter.removeItem(contact);//删除adapter的这个项
			if(mListData != null) mListData.remove(contact);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		mListDataTemp.clear();
		// With keyword "12", members whose name or id starts with "12" stay, for example id
		// "1234". An empty keyword restores everyone. Before the first load the adapter is left
		// empty.
		String keyword = s.toString().trim();
		if(mListData != null){
			for(DiscusionContacts dc : mListData){
				String name = dc.name;
				String id = dc.getId();
				if(!TextUtils.isEmpty(keyword)){
					if(name.startsWith(keyword) || id.startsWith(keyword))
						mListDataTemp.add(dc);
				}else{mListDataTemp.add(dc);}
			}
		}
		mContactsAdapter.replaceAll(mListDataTemp);//用过滤后的结果替换适配器数据
	}

	@Override
	public boolean isSwipeEnable(int position) {
		// Swiping is offered only to an admin and never on an admin row, so an admin cannot swipe
		// themselves or another admin.
		boolean enable= false;
		if(mIsAdmin){
			DiscusionContacts contact = (DiscusionContacts) mContactsAdapter.getItem(position);
			if(!"1".equals(contact.is_admin)) enable = true;
		}
		return enable;
	}
}
