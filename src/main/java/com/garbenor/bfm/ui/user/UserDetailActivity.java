/*
 * Shows one user's profile, taken from the "id" extra or from the local user when that is empty,
 * as a list of three sections: a header card, a full-height page that hosts
 * UserDetailActivityGroup with its tabs, and a small blank spacer. Scrolling drives the title bar,
 * whose background alpha follows how far the header has moved up. Once the last item is visible,
 * mStateEnable turns on and is passed down through ListPageAdapter and the group to the current
 * tab page whenever the list asks whether to intercept a touch. Profile data arrives through the
 * HTTP_GetUserDetail event, and the buttons, action sheets and event handlers for chat, friend
 * requests, blacklist, remarks and reports all read mId and mUserDetail. Listeners added in
 * onCreate are removed in onDestroy.
 */
package com.garbenor.bfm.ui.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.HeaderActivityGroup;
import com.garbenor.bfm.ui.friendcircle.activity.HomepageActivity;
import com.garbenor.bfm.ui.gold.VIPCenterActivity;
import com.garbenor.bfm.ui.my.CallActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.dialog.ActionSheetDialog;
import com.garbenor.bfm.view.dialog.AddFriendDialog;
import com.garbenor.bfm.view.dialog.AddRemarkDialog;
import com.garbenor.bfm.view.dialog.BFMDialog;
import com.garbenor.common.LookPhotosActivity;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.extention.view.ScrollHeaderListView;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.extention.blacklist.BlackListPlugin;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class UserDetailActivity extends HeaderActivityGroup 
		implements ScrollHeaderListView.OnInterceptTouchListener,ActionSheetDialog.OnItemClickListener,EventManager.OnEventListener,View.OnClickListener{
	
	/**
	 * The annotation binds clicks on these injected views to onClick, which tells them apart by
	 * view id.
	 */
	@ViewInject(click="onClick",id=R.id.viewLeft)
	View mViewLeft;
	@ViewInject(click="onClick",id=R.id.viewMiddle)
	View mViewMiddle;
	@ViewInject(click="onClick",id=R.id.viewRight)
	View mViewRight;
	@ViewInject(click="onClick",id=R.id.viewFriendcircle)
	View mViewFC;
	@ViewInject(id=R.id.tvLeft)
	TextView mTextViewLeft;
	@ViewInject(id=R.id.tvMiddle)
	TextView mTextViewMiddle;
	@ViewInject(id=R.id.viewTab)
	View mViewTab;
	@ViewInject(id=R.id.viewTitleLine)
	View mViewTitleLine;
	
	private TextView mViewBack;
	private ImageView mViewMore;
	
	/**
	 * True while the list's last item is visible; onScroll recomputes it and interceptTouchEvent
	 * passes it on.
	 */
	protected boolean mStateEnable;
	
	protected String mId;
	
	/**
	 * Last title alpha set by scrolling, from 0 to 255; -1 means no scroll has set it yet, so
	 * onResume leaves the initial value alone.
	 */
	private int mAlpha = -1;
	
	/**
	 * Null until a successful fetch; sayHi and the avatar click do nothing while it is null.
	 */
	protected UserDetail mUserDetail;
	protected UserHeadInfoAdapter mUserHeadInfoAdapter;
	protected ListPageAdapter mListPageAdapter;
	
	/**
	 * After a remark is saved the profile is fetched again, so the header can show the new name.
	 */
	private AddRemarkDialog.OnAddRemarkListener mOnAddRemarkListener
		= new AddRemarkDialog.OnAddRemarkListener() {	
			@Override
			public void onAddRemarkSuccess() {
				AndroidEventManager.getInstance().pushEvent(BFMEventCode.HTTP_GetUserDetail, mId);	
			}
		};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mId is resolved before super.onCreate so it is already set if the base setup reaches
		// onCreateAdapter, which hands mId to the embedded group.
		mId = getIntent().getStringExtra("id");
		if(TextUtils.isEmpty(mId)){
			mId = IMKernel.getLocalUser();
		}
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		setTheme(R.style.ActionSheetStyleIOS7);
		
		mViewBack = (TextView) mBaseScreen.getButtonBack();
		
		mViewMore = (ImageView) mBaseScreen.addImageButtonInTitleRight(R.drawable.top_more);
		mViewMore.setOnClickListener(this);
		
		// Starts fully transparent with white icons, the look for a header that has not been
		// scrolled.
		setAlpha(0);
		// The own profile has no chat, friend or more actions, so the bottom tab bar and the more
		// button are hidden.
		if(mId.equals(IMKernel.getLocalUser())){
			mViewTab.setVisibility(View.GONE);
			mViewMore.setVisibility(View.GONE);
		}else{
			// The friend-circle entry is shown only for friends.
			if(IMKernel.getInstance().isFriend(mId)){
				mViewFC.setVisibility(View.VISIBLE);
			}
			setTabView();
		}
		
		getListView().setOnInterceptTouchListener(this);
		
		AndroidEventManager.getInstance().addEventListener(BFMEventCode.HTTP_Report, this);
		AndroidEventManager.getInstance().addEventListener(BFMEventCode.IM_AddFriendVerify, this);
		AndroidEventManager.getInstance().addEventListener(BFMEventCode.HTTP_GetUserDetail, this);
		AndroidEventManager.getInstance().addEventListener(BlackListPlugin.IM_BlackListChanged, this);
		
		// Pushed only after the listener is registered, so the result reaches onEventRunEnd.
		AndroidEventManager.getInstance().pushEvent(BFMEventCode.HTTP_GetUserDetail, mId);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AndroidEventManager.getInstance().removeEventListener(BFMEventCode.HTTP_Report, this);
		AndroidEventManager.getInstance().removeEventListener(BFMEventCode.IM_AddFriendVerify, this);
		AndroidEventManager.getInstance().removeEventListener(BFMEventCode.HTTP_GetUserDetail, this);
		AndroidEventManager.getInstance().removeEventListener(BlackListPlugin.IM_BlackListChanged, this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restores the last scroll-driven alpha on return; before any scroll, the value set in
		// onCreate stays.
		if(mAlpha != -1){
			setAlpha(mAlpha);
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.activity_userdetail;
		ba.mTitleTextStringId = R.string.userinfo_title;
	}
	
	/**
	 * Labels follow friendship: friends get message and phone, others get greet and add friend.
	 * The onClick branches use the same isFriend test, so each label matches its action. This also
	 * runs when the blacklist changes; the name is refreshed only once a detail has loaded.
	 */
	protected void setTabView(){
		if(IMKernel.getInstance().isFriend(mId)){
			mTextViewLeft.setText(R.string.userdetail_send_msg);
			mTextViewLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tab_msg_p, 0, 0, 0);
			mTextViewMiddle.setText(R.string.userdetail_make_phone);
			mTextViewMiddle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tab_phone, 0, 0, 0);
		}else{
			mTextViewLeft.setText(R.string.userdetail_greet);
			mTextViewLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tab_chat, 0, 0, 0);
			mTextViewMiddle.setText(R.string.userdetail_add_friend);
			mTextViewMiddle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tab_add, 0, 0, 0);
		}
		
		if(null != mUserDetail){
			mUserHeadInfoAdapter.updateName(mUserDetail);
		}
	}
	
	protected void setAlpha(int alpha){
		// mutate() gives this view its own drawable state, so the alpha does not leak to other
		// users of the same background. Above 128 the bar counts as opaque: the title and divider
		// show and the icons turn dark. At 128 or less they hide and the icons are white.
		mBaseScreen.getViewTitle().getBackground().mutate().setAlpha(alpha);
		if(alpha>128){
			mViewTitleLine.setVisibility(View.VISIBLE);
			mBaseScreen.getTextViewTitle().setVisibility(View.VISIBLE);
			mViewBack.setCompoundDrawablesWithIntrinsicBounds(R.drawable.top_backicon, 0, 0, 0);
			mViewMore.setImageResource(R.drawable.top_more_black);
		}else{
			mViewTitleLine.setVisibility(View.INVISIBLE);
			mBaseScreen.getTextViewTitle().setVisibility(View.INVISIBLE);
			mViewBack.setCompoundDrawablesWithIntrinsicBounds(R.drawable.top_backicon_white, 0, 0, 0);
			mViewMore.setImageResource(R.drawable.top_more);
		}
	}

	@Override
	public void onClick(View v) {
		// The more button is matched by reference rather than by id, since it is added in code.
		int id = v.getId();
		if(id == R.id.viewLeft){
			if(IMKernel.getInstance().isFriend(mId)){
				ActivityType.launchChatActivity(this, 
						1, mId, null);
			}else{//打招呼
				sayHi();
			}
		}else if(id == R.id.viewMiddle){
			if(IMKernel.getInstance().isFriend(mId)){
				SystemUtils.launchActivity(this, CallActivity.class);
			}else{//添加好友
				new AddFriendDialog(this, mId).show();
			}
		}else if(id == R.id.viewRight){
			SystemUtils.launchIDActivity(this, SendGiftActivity.class,mId);
		}else if(id == R.id.ivAvatar){
			// The avatar opens the photo viewer only once a picture address has loaded.
			if(mUserDetail != null && !TextUtils.isEmpty(mUserDetail.pic)){
				LookPhotosActivity.launch(this, mUserDetail.pic, null);
			}
		}else if(v == mViewMore){
			showActionSheet();
		}else if(id == R.id.viewFriendcircle){
			SystemUtils.launchActivity(this, 
					HomepageActivity.class,HomepageActivity.getBundle(mId));
		}
	}
	
	private void sayHi(){
		// Greeting needs the loaded detail for its level and name.
		if(mUserDetail == null){
			return;
		}
		boolean can_hi;
		// Friends are never limited; others go through BUtils.checkHiTimes. Each greeting is
		// counted by saveHiTimes before the chat opens.
		if(IMKernel.getInstance().isFriend(mUserDetail.getId())){
			can_hi = true;
		}else{
			can_hi = BUtils.checkHiTimes(mUserDetail.getId());
		}
		if(can_hi){
			if(mUserDetail!=null){
				BUtils.saveHiTimes(mUserDetail.getId());
				Bundle b = new Bundle();
				b.putString("typeid", mUserDetail.level_id);
				ActivityType.launchChatActivity(this, 1, mId, mUserDetail.getName(),b);
			}
		}else{
			// When greetings run out, the local user's card decides the reply: with no card or no
			// hi_limit nothing is shown, VIP users get a toast, and others get a dialog leading to
			// VIPCenterActivity.
			User user = (User)VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(),false);
			if(null != user && null != user.hi_limit){
				if(user.is_vip){
					Toast.makeText(this, R.string.video_toast_hi_empty, Toast.LENGTH_SHORT).show();
				}else{
					final BFMDialog dialog = new BFMDialog(this);
					dialog.setMessage(R.string.video_toast_hi_null);
					dialog.setPositiveButton(getString(R.string.gold_tixian_when_chongzhi),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == DialogInterface.BUTTON_POSITIVE){
								SystemUtils.launchActivity(UserDetailActivity.this, VIPCenterActivity.class);
							}
						}
					});
					dialog.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}
		}
	}
	
	/**
	 * Held so onItemClick can tell the more sheet from the report sheet, which is never stored.
	 */
	private ActionSheetDialog mActionSheetDialog;

	public void showActionSheet(){
		int blackStringResId;
		if(BlackListPlugin.getInterface().isInBlackList(mId)){
			blackStringResId = R.string.user_info_actionsheet_black_cancel;
		}else{
			blackStringResId = R.string.user_info_actionsheet_black;
		}
		// The remark item comes third and is offered only to friends; onItemClick relies on this
		// order (0 report, 1 blacklist, 2 remark).
		if(IMKernel.getInstance().isFriend(mId)){
			mActionSheetDialog = new ActionSheetDialog(this).
					addItems(getString(R.string.user_info_actionsheet_report),
							getString(blackStringResId),
							getString(R.string.user_info_actionsheet_remark))
					.setOnItemClickListener(this);
		} else {
			mActionSheetDialog = new ActionSheetDialog(this).
					addItems(getString(R.string.user_info_actionsheet_report),
							getString(blackStringResId))
					.setOnItemClickListener(this);
		}

		mActionSheetDialog.show();
	}

	public void toggleBlack(final String userId){
		// The blacklist state is read again at confirm time, so the pushed event matches the state
		// at that moment, not when the dialog opened.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					if(BlackListPlugin.getInterface().isInBlackList(userId)){
						AndroidEventManager.getInstance().pushEvent(BlackListPlugin.IM_DeleteBlackList, userId);
					}else{
						AndroidEventManager.getInstance().pushEvent(BlackListPlugin.IM_AddBlackList, userId);
					}
				}
			}
		};
		// Only the confirmation text differs between adding and removing.
		if(BlackListPlugin.getInterface().isInBlackList(userId)){
			mBaseScreen.showYesNoDialog(android.R.string.ok, 
					R.string.add_blacklist_cancel_sure, 
					listener);
		}else{
			mBaseScreen.showYesNoDialog(android.R.string.ok, 
					R.string.add_blacklist_sure, 
					listener);
		}
	}
	
	public void reportUser(){
		// The item order maps to the report types "1" to "4" in onItemClick.
		new ActionSheetDialog(this).setTitleText(getString(R.string.report)).
		addItems(getString(R.string.report_sex),
				getString(R.string.report_ad),
				getString(R.string.report_info),getString(R.string.report_info_other))
				.setOnItemClickListener(this).show();
	}

	@Override
	public void onItemClick(ActionSheetDialog dialog, View v) {
		// Each sheet item carries its position as an Integer tag; a tag of any other type would
		// throw here.
		final int index = (Integer)v.getTag();
		if (dialog == mActionSheetDialog){
			if(index==0){
				// The more sheet is closed before the report sheet opens.
				if(mActionSheetDialog.isShowing()){
					mActionSheetDialog.dismiss();
				}
				reportUser();
			}else if(1 == index){
				toggleBlack(mId);
			} else if(2 == index){
				new AddRemarkDialog(this, mId)
						.setOnAddRemarkListener(mOnAddRemarkListener)
						.show();
			}
		}else{
			// Any other dialog is the report sheet. Index i is sent as the type string i+1
			// together with "1" and mId; for example, index 2 sends "3".
			if(index==0){
				AndroidEventManager.getInstance().pushEvent(BFMEventCode.HTTP_Report, "1","1",mId);
			}else if(1 == index){
				AndroidEventManager.getInstance().pushEvent(BFMEventCode.HTTP_Report, "2","1",mId);
			}else if(2 == index){
				AndroidEventManager.getInstance().pushEvent(BFMEventCode.HTTP_Report, "3","1",mId);
			}else if(3 == index){
				AndroidEventManager.getInstance().pushEvent(BFMEventCode.HTTP_Report, "4","1",mId);
			}
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		final int code = event.getEventCode();
		if(code == BFMEventCode.HTTP_GetUserDetail){
			if(event.isSuccess()){
				// A failed fetch leaves the previous mUserDetail and header unchanged.
				// Results for another user's profile, fetched by another screen, are ignored.
				UserDetail ud = event.findReturnParam(UserDetail.class);
				// A successful event that carries no UserDetail is also applied, which clears
				// mUserDetail.
				if(ud == null || mId.equals(ud.getId())){
					mUserDetail = ud;
					mUserHeadInfoAdapter.updateUI(ud);
				}
			}
		}else if(code == BlackListPlugin.IM_BlackListChanged){
			// A newly blacklisted user loses their remark entry; setTabView then refreshes the
			// labels and the name.
			if(BlackListPlugin.getInterface().isInBlackList(mId)){
				UserRemarkManager.getInstance().removeContact(mId);
			}
			setTabView();
		}else if(code == BFMEventCode.IM_AddFriendVerify){
			if(event.isSuccess()) {
				// A friend request made from this screen also lifts any blacklisting of that user.
				if(BlackListPlugin.getInterface().isInBlackList(mId)){
					AndroidEventManager.getInstance().pushEvent(BlackListPlugin.IM_DeleteBlackList, mId);
				}
				// Builds a local, already-read text message in the "friendverify" group that
				// records the request. It is named from the loaded detail, or from mId when none
				// has loaded.
				XMessage xm = IMGlobalSetting.msgFactory.createXMessage(
						XMessage.buildMessageId(), XMessage.TYPE_TEXT);
				xm.setFromType(XMessage.FROMTYPE_GROUP);
				xm.setGroupId("friendverify");
				xm.setUserId(mId);
				final String name = mUserDetail != null ? mUserDetail.getName() : mId;
				xm.setUserName(name);
				xm.setContent(getString(R.string.add_friend_apply_msg,name));
				xm.setSendTime(System.currentTimeMillis());
				xm.setExtString("1");
				xm.setReaded(true);
				// Keeps one record per user: any old record is deleted first and
				// LOCAL_VerifyRecordChanged reports it, then the new message is received.
				XMessage oldMessage = BUtils.getOldXMessage(xm.getGroupId(), mId);
				if(null != oldMessage){
					AndroidEventManager.getInstance().runEvent(EventCode.DB_DeleteMessage, xm.getGroupId(),oldMessage.getId());
					AndroidEventManager.getInstance().pushEvent(BFMEventCode.LOCAL_VerifyRecordChanged, oldMessage,true);
				}
				BUtils.receiveMessage(xm);
			} 
		}else if(code ==BFMEventCode.HTTP_Report){
			if(event.isSuccess()) {
				ToastManager.getInstance(this).show(R.string.report_success);
			}
		}
	}
	
	public ScrollHeaderListView getListView(){
		return (ScrollHeaderListView)mListView;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		// The header card hides its own back and more icons because the title bar supplies them;
		// avatar clicks go to onClick.
		sa.addSection(mUserHeadInfoAdapter = new UserHeadInfoAdapter(this));
		mUserHeadInfoAdapter.mImageViewBack.setVisibility(View.GONE);
		mUserHeadInfoAdapter.mImageViewMore.setVisibility(View.GONE);
		mUserHeadInfoAdapter.mImageViewAvatar.setOnClickListener(this);
		
		final int blankHeight = SystemUtils.dipToPixel(this, 2);
		// The tab page fills the screen below the status and title bars, less the spacer. For
		// example, a 1920 px screen with 2 dp = 6 px at density 3 and bars of 216 px gives 1698
		// px.
		final int tableHeight = XApplication.getScreenHeight() - blankHeight - BUtils.getStatusBarWithTitleBarHeight();
		sa.addSection(mListPageAdapter = new ListPageAdapter(this,tableHeight));
		sa.addSection(new BlankAdapter(blankHeight));
		return sa;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// True when the last item reaches the view. For example, a total of 5 with 1 header and 1
		// footer leaves 3, so first 1 with 2 visible gives 3 and counts as the bottom.
		mStateEnable = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= 
				totalItemCount - mListView.getFooterViewsCount() - mListView.getHeaderViewsCount());
		if(null != mViewTitleLine){
			if(mStateEnable){
				setAlpha(255);
				mAlpha = 255;
			}else{
				// Otherwise the alpha follows how far the header has scrolled off. For example,
				// top 150 of a 300 px header gives 0.5 and alpha 127, which keeps the light style.
				// Outside the range 0 to height, the alpha is left as it is.
				final View view2 = mUserHeadInfoAdapter.mConvertView;
				if(null != view2){
					final int top = -view2.getTop();
					final int mHeight = view2.getHeight();
					if(top <= mHeight && top >= 0){
						final float f = (float)top / (float)mHeight;
						mAlpha = (int)(255*f);
						setAlpha(mAlpha);
					}
				}
			}
		}
	}
	
	@Override
	public boolean interceptTouchEvent(MotionEvent ev) {
		// The answer comes from the current tab page through ListPageAdapter and the group; when
		// no page listener is set, it is mStateEnable itself.
		return mListPageAdapter.onCheckState(ev,mStateEnable);
	}
	
	/**
	 * Implemented by tab pages that decide touch interception from the event and the bottom state.
	 */
	public interface OnStateListener{
		public boolean onCheckState(MotionEvent ev,boolean state);
	}
	
	/**
	 * A single-item section that hosts UserDetailActivityGroup's window inside the list.
	 */
	private class ListPageAdapter extends HideableAdapter{

		View mConvertView;
		public ListPageAdapter(Context context,int height){
			// Inflated once; getView returns this same view every time, so scrolling never
			// rebuilds the embedded activity.
			mConvertView = SystemUtils.inflate(context, R.layout.adapter_listpage);
			FrameLayout layout = (FrameLayout) mConvertView.findViewById(R.id.content);
			Intent intent = new Intent(UserDetailActivity.this, UserDetailActivityGroup.class);
			intent.putExtra("id", mId);
			// The adapter's toString() serves as the LocalActivityManager key, and onCheckState
			// uses the same key to find the activity again.
			layout.addView(getLocalActivityManager().
					startActivity(toString(), intent).getDecorView());
			ViewGroup.LayoutParams lp = layout.getLayoutParams();
			lp.height = height;
			layout.setLayoutParams(lp);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
		
		public boolean onCheckState(MotionEvent ev,boolean state){
			// The cast assumes that the activity under this key is the group started in the
			// constructor.
			UserDetailActivityGroup activity = (UserDetailActivityGroup)
					UserDetailActivity.this.getActivity(toString());
			return activity.onCheckState(ev, state);
		}
	}
	
}
