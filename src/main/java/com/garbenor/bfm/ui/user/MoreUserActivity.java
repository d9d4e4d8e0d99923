/*
 * Base screen that lists users in a four-column grid loaded by pull-to-refresh; subclasses supply
 * the event code and URL. When the shown user is the local user, the first press of the bottom
 * button switches the grid into check mode, and later presses create a group chat from the checked
 * users. Checked users are kept in mMapCheckIdToItem keyed by id, and every check path goes
 * through that map and then redraws. A successful group creation opens the chat and closes this
 * screen.
 */
package com.garbenor.bfm.ui.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.adapter.GenLineAdapter;
import com.garbenor.bfm.ui.gold.VIPCenterActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.PullToRefreshPlugin;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.friend.OnCheckCallBack;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;
import java.util.List;

public abstract class MoreUserActivity extends PullToRefreshActivity implements View.OnClickListener,SimplePullToRefreshPlugin.LoadEventParamProvider,OnCheckCallBack,OnChildViewClickListener{
	
	protected String					mUserId;
	
	/**
	 * Assigned in onCreateAdapter and shared with the pull-to-refresh plugin and the grid
	 * callbacks.
	 */
	protected SenderAdapter				mSenderAdapter;
	protected String					mProductionId;

	private TextView					mButton;
	
	/**
	 * Stays true until the bottom button is first pressed. Until then, grid taps open user detail
	 * even in check mode.
	 */
	private boolean 					mIsFirstClick = true;
	/**
	 * Flipped by the title button. True means the button currently offers check-all.
	 */
	private boolean 					mIsCheckAll = true;
	private TextView					mTextViewTitleRight;
	/**
	 * Checked users keyed by id, so a user is counted once however often it is checked.
	 */
	protected HashMap<String, Object>	mMapCheckIdToItem = new HashMap<String, Object>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mUserId = getIntent().getStringExtra("id");
		// An empty or absent id means the local user's own list is shown.
		if(TextUtils.isEmpty(mUserId)){
			mUserId = IMKernel.getLocalUser();
		}
		
		super.onCreate(savedInstanceState);
		mButton = (TextView) findViewById(R.id.viewBtn);
		mButton.setOnClickListener(this);
		
		setIsXProgressFocusable(true);
		setIsHideViewFirstLoad(true);
		
		// A non-empty name extra becomes the id parameter of every load request; otherwise that
		// parameter stays null.
		if(this.getIntent().hasExtra("name")){
			if(!TextUtils.isEmpty(this.getIntent().getStringExtra("name"))){
				mProductionId = this.getIntent().getStringExtra("name");
			}
		}
		setNoResultText(BUtils.buildNoResultByTitle(mTextViewTitle));
		// The title button starts hidden and appears only once check mode is entered from the
		// bottom button.
		mTextViewTitleRight = (TextView) this.addTextButtonInTitleRight(R.string.check_all);
		mTextViewTitleRight.setVisibility(View.GONE);
		
		// The load event fetches getLoadUrl and parses the array under getJsonListKey into objects
		// of getInstanceClass.
		mEventManager.registerEventRunner(getLoadEventCode(), 
				new SimpleGetListRunner(getLoadUrl(), getInstanceClass()).jsonListKey(getJsonListKey()));
		// Empty results hide the bottom button. Non-empty results show it only when viewing the
		// local user's list and otherwise leave it unchanged.
		mPullToRefreshPlugin.setEventResultEmptyChecker(new PullToRefreshPlugin.DefaultEventResultEmptyChecker(){
			@Override
			public boolean onCheckEventResultEmpty(Event e) {
				boolean result = false;
				if(super.onCheckEventResultEmpty(e)){
					mButton.setVisibility(View.GONE);
					result = true;
				}else{
					if(mUserId.equals(IMKernel.getLocalUser())){
						mButton.setVisibility(View.VISIBLE);
					}
				}
				return result;
			}
		});
		// Wires load results into mSenderAdapter, with this activity supplying the request
		// parameters.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin,
				mSenderAdapter).setLoadEventCode
				(getLoadEventCode()).setLoadEventParamProvider(MoreUserActivity.this));
	}

	protected abstract int getLoadEventCode();

	protected abstract String getLoadUrl();
	
	/**
	 * By default results sit under "list" and parse as User; subclasses may override either
	 * default.
	 */
	protected String getJsonListKey() {
		return "list";
	}
	protected Class<?> getInstanceClass(){
		return User.class;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Example: the first press turns the flag from true to false, checks every loaded user and
		// relabels the button cancel. The next press unchecks them all.
		mIsCheckAll = !mIsCheckAll;
		if(mIsCheckAll){
			mTextViewTitleRight.setText(R.string.check_all);
			removeAllCheckItem(mSenderAdapter.getAllItem());
		}else{
			mTextViewTitleRight.setText(R.string.cancel);
			addAllCheckItem(mSenderAdapter.getAllItem());
		}
	}
	
	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin p) {
		return new HttpMapValueBuilder().put("id", mProductionId).build();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.activity_sendgiftuser;
		ba.mTitleTextStringId = R.string.userdetail_send_gift_title;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		int space = SystemUtils.dipToPixel(this, 5);
		SectionAdapter sa = new SectionAdapter();
		// Only the local user's own list gets a check-capable adapter with check and child-click
		// callbacks; other lists get a plain SenderAdapter.
		if(mUserId.equals(IMKernel.getLocalUser())){
			sa.addSection(new GridAdapterWrapper(mSenderAdapter = new SenderAdapter().setCheckMode(true).setOnCheckCallBack(this).setOnChildViewClickListener(this)
					, 4).setGridLayoutId(R.layout.adapter_gridwrapper_gray_nopadding)
					.setHorizontalSpace(space).setVerticalSpace(space)
					.setOnGridItemClickListener(this));
		}else{
			sa.addSection(new GridAdapterWrapper(mSenderAdapter = new SenderAdapter()
			, 4).setGridLayoutId(R.layout.adapter_gridwrapper_gray_nopadding)
			.setHorizontalSpace(space).setVerticalSpace(space)
			.setOnGridItemClickListener(this));
		}
		
		// A separator line section follows the grid with a 15dp top margin.
		sa.addSection(new GenLineAdapter().setMarginTop(SystemUtils.dipToPixel(this, 15)));
		return sa;
	}

	@Override
	public void onGridItemClicked(GridAdapterWrapper gaw, View v, int position) {
		super.onGridItemClicked(gaw, v, position);
		// In check mode, taps open user detail until the bottom button is first pressed and toggle
		// the check afterwards.
		if(mSenderAdapter.isCheckMode()){
			if(mIsFirstClick){
				SystemUtils.launchIDActivity(MoreUserActivity.this, UserDetailActivity.class, ((User)mSenderAdapter.getItem(position)).getId());
			}else{
				checkItem((User)mSenderAdapter.getItem(position));
			}
			
		}else{
			SystemUtils.launchIDActivity(MoreUserActivity.this, UserDetailActivity.class, ((User)mSenderAdapter.getItem(position)).getId());
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.viewBtn){
			// The first press enters check mode and reveals the title button. Later presses create
			// a group only if at least one user is checked.
			if(mIsFirstClick){
				mSenderAdapter.setIsCheck(true);
				mTextViewTitleRight.setVisibility(View.VISIBLE);
				mIsFirstClick = false;
			}else{
				if(!mMapCheckIdToItem.values().isEmpty()){
					checkCreateGroup();
				}
			}
		}
	}

	protected void checkCreateGroup() {
		// Over the member limit, creation is blocked: when BUtils.isVip() holds a toast is shown,
		// otherwise a dialog offers the VIP center. Example: with a limit of 3, four checked users
		// block creation.
		if(mMapCheckIdToItem.values().size()> BUtils.getLimitGroupMemberNum()){
			if(BUtils.isVip()){
				mToastManager.show(R.string.userdatail_create_group_fail_max);
			}else{
				showYesNoDialog(R.string.gold_btn_chongzhi, R.string.group_notify_vip, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							SystemUtils.launchActivity(MoreUserActivity.this, VIPCenterActivity.class);
						}
					}
				});
			}
		}else{
			// The checked users go in the event's second parameter, and the first is null.
			pushEvent(EventCode.IM_CreateGroupChat, null, mMapCheckIdToItem.values());
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// On success the return values are read as group id and then name, the chat is opened with
		// them, and this screen finishes.
		if(event.getEventCode() == EventCode.IM_CreateGroupChat){
			if(event.isSuccess()){
				String id = (String)event.getReturnParamAtIndex(0);
				String name = (String)event.getReturnParamAtIndex(1);
				ActivityType.launchChatActivity(this, 2,id ,name);
				finish();
			}else{
				mToastManager.show(R.string.userdetail_create_group_faile);
			}
		}
	}
	
	@Override
	public boolean isCheck(Object item) {					
		// Only User items can be checked; anything else reads as unchecked.
		boolean result = false;
		if(item instanceof User){
			String id = ((User) item).getId();
			result = mMapCheckIdToItem.containsKey(id);
		}
		
		return result;
	}
	
	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object item,
			int viewId, View v) {
		// Only the check icon toggles the item; other child views are ignored.
		if(viewId == R.id.ivCheck){
			checkItem(item);
		}
	}
	
	protected void checkItem(Object item){					
		if(isCheck(item)){
			removeCheckItem(item);
		}else{
			addCheckItem(item);
		}
		// Redraws so the check marks reflect the map.
		invalidateViews();
	}

	protected void addCheckItem(Object item){							
		// The isCheck guard keeps the existing entry for an id that is already checked.
		if(!isCheck(item) && item instanceof User){
			String id = ((User) item).getId();
			mMapCheckIdToItem.put(id, item);
		}
	}

	protected void removeCheckItem(Object item){							
		if(item instanceof User){
			String id = ((User) item).getId();
			mMapCheckIdToItem.remove(id);
		}
	}

	/**
	 * Bulk operations skip per-item redraws and redraw once at the end.
	 */
	protected void addAllCheckItem(List<User> list){						
		for(User item:list){
			if(!isCheck(item)){
				String id = item.getId();
				mMapCheckIdToItem.put(id, item);
			}
		}
		invalidateViews();
	}

	/**
	 * Only ids in the given list are removed; checked users outside it stay checked.
	 */
	protected void removeAllCheckItem(List<User> list){						
		for(User item:list){
			String id = item.getId();
			mMapCheckIdToItem.remove(id);
		}
		invalidateViews();
	}
}
