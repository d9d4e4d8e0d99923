/*
 * Provides the abstract base for a wish form: subclasses add their own sections first through
 * onAddSection, followed by a WishModifyAdapter holding name, description, type and days fields.
 * Type is picked in ChooseWishTypeDialog and stored on mWishInfo as a code from "1" to "5". Days
 * come from a list of 1 to 15. Submitting validates the fields and the subclass check, copies them
 * into mWishInfo and calls the subclass's sureForUpload. commitWish is the step that pushes
 * HTTP_AddOrChangeWish. On success a dialog offers sharing or opening the new wish, and leaving it
 * pushes LOCAL_MainActivityLaunched, which also finishes this screen.
 */
package com.garbenor.bfm.ui.wish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.umeng.socialize.media.UMImage;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.MainActivity;
import com.garbenor.bfm.ui.friendcircle.FCUtils;
import com.garbenor.bfm.ui.friendcircle.model.FCShareInfo;
import com.garbenor.bfm.ui.wish.adapter.WishModifyAdapter;
import com.garbenor.bfm.ui.wish.model.WishInfo;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.ShareActionSheet;
import com.garbenor.bfm.view.ShareInfo;
import com.garbenor.bfm.view.dialog.ChooseWishTypeDialog;
import com.garbenor.bfm.view.dialog.WishSuccessDialog;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的愿望实施愿望
 * */
public abstract class WishModifyActivity extends PullToRefreshActivity implements View.OnClickListener
{
	/**
	 * The form section, whose edit and text views are read directly. It is created in
	 * onCreateAdapter, and onCreate's keyboard registration needs it to exist once super.onCreate
	 * returns.
	 */
	protected WishModifyAdapter mWishModifyAdapter;//基本信息填写组合活动
	/**
	 * This default is replaced in getBundle and becomes null when no "wish_info" extra is passed.
	 * Code that writes to it recreates it when it is null.
	 */
	protected WishInfo mWishInfo = new WishInfo();
	/**
	 * While true, submit is ignored and back asks for confirmation. commitWish resets it to false
	 * right after pushing the request, not when the response arrives.
	 */
	protected boolean mIsUploading;
	/**
	 * Set in commitWish and cleared again only when the request fails.
	 */
	protected boolean mHasWished = false;//标识愿望是否提交完成
	private WishSuccessDialog wishSuccessDialog;
	/**
	 * Makes sure the success dialog navigates only once, either through "view wish" or on
	 * dismissal, since a click followed by the dismiss would otherwise do both.
	 */
	private boolean mIsJumpToMyWish = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getBundle();
		initView();
		// Tapping outside these two edit texts hides the soft keyboard.
		registerEditTextForClickOutSideHideIMM(mWishModifyAdapter.mEditTextWishName);
		registerEditTextForClickOutSideHideIMM(mWishModifyAdapter.mEditTextWishDesc);
		mEventManager.registerEventRunner(BFMEventCode.HTTP_AddOrChangeWish, new AddOrChangeWishRunner());
		mEventManager.addEventListener(BFMEventCode.LOCAL_MainActivityLaunched,this);
	}
	
	private void initView(){
		setTheme(R.style.ActionSheetStyleIOS7);
		// The form is a plain list here, so pull-to-refresh is turned off.
		disableRefresh();
	}
	
	private void getBundle(){
		mWishInfo = (WishInfo) getIntent().getSerializableExtra("wish_info");
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba)
	{
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.wish_modify_title;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
	}
	
	/**
	 * A private method, not an override of the base title hook. It is reached from the tv_commit
	 * click in onClick.
	 */
	private void onTitleRightButtonClicked(){
		if(!mIsUploading){
			if(mWishInfo == null) mWishInfo = new WishInfo();
			String name = mWishModifyAdapter.mEditTextWishName.getText().toString().trim();
			String desc = mWishModifyAdapter.mEditTextWishDesc.getText().toString().trim();
			// Type is checked by its displayed label, while the code sent is mWishInfo.type, which
			// the type dialog sets. Date is the displayed text, for example "7天".
			String type = mWishModifyAdapter.mTextViewWishType.getText().toString().trim();
			String date = mWishModifyAdapter.mTextViewWishDate.getText().toString().trim();
			// checkInfo shows a toast for the first empty field and stops. checkInfoSub lets a
			// subclass add its own conditions before sureForUpload is called.
			if(checkInfo(name,desc,type,date) && checkInfoSub()){
				mWishInfo.name = name;
				mWishInfo.desc = desc;
				mWishInfo.date = date;
				sureForUpload();
			}
		}
	}
	
	@Override
	public ListAdapter onCreateAdapter()
	{
		SectionAdapter sa = new SectionAdapter();
		// Subclass sections are added before the form section, so they appear above it.
		onAddSection(sa);
		sa.addSection(mWishModifyAdapter = new WishModifyAdapter(this,this));
		return sa;
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		if(R.id.tv_wish_type == id){//选择愿望类型
			// Kept in a field so the option listener can dismiss it and clear the reference.
			mWishTypeDialog = new ChooseWishTypeDialog(this);
			mWishTypeDialog.setOnClickLisetner(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int id = view.getId();
					// 未传入愿望信息时先创建，保证所选类型能被保存
					if(mWishInfo == null) mWishInfo = new WishInfo();
					// A click on any other id leaves the type unchanged but still closes the
					// dialog.
					switch(id){
					case R.id.ll_festival://节日
						mWishModifyAdapter.mTextViewWishType.setText(R.string.wish_type_festival);
						mWishInfo.type = "1";
						break;
					
					case R.id.ll_birthday://生日
						mWishModifyAdapter.mTextViewWishType.setText(R.string.wish_type_birthday);
						mWishInfo.type = "2";
						break;
					
					case R.id.ll_graduate://毕业
						mWishModifyAdapter.mTextViewWishType.setText(R.string.wish_type_graduate);
						mWishInfo.type = "3";
						break;
					
					case R.id.ll_memorial://纪念
						mWishModifyAdapter.mTextViewWishType.setText(R.string.wish_type_memorial);
						mWishInfo.type = "4";
						break;
					
					case R.id.ll_other: //其他
						mWishModifyAdapter.mTextViewWishType.setText(R.string.wish_type_other);
						mWishInfo.type = "5";
						break;
					}
					if(mWishTypeDialog != null){
						mWishTypeDialog.dismiss();
						mWishTypeDialog = null;
					}
				}
			});
			mWishTypeDialog.show();
		} else if(R.id.tv_wish_date == id){//选择愿望日期
			List<String> list = new ArrayList<>();
			// Builds the day options "1" to "15".
			for(int i=1;i<16;i++){
				list.add(String.valueOf(i));
			}
			createDialog(list);
		}else if(R.id.tv_commit == id){//提交愿望信息
			onTitleRightButtonClicked();
		}
	}
	
	private void createDialog(final List<String> list){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(WishModifyActivity.this, R.layout.choose_list_item, list);
		AlertDialog.Builder builder = new AlertDialog.Builder(WishModifyActivity.this);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Adds the day suffix to the picked entry, e.g. position 6 gives "7" and then
				// "7天".
				String date = list.get(i)+"天";
				mWishModifyAdapter.mTextViewWishDate.setText(date
						);
				
			}
		});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	@Override
	public void onBackPressed() {
		// While an upload is marked in progress, leaving needs confirmation, and only the positive
		// button finishes.
		if(mIsUploading){
			showYesNoDialog(R.string.wish_modify_is_exit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					if(i == Dialog.BUTTON_POSITIVE){
						finish();
					}
				}
			});
		} else {
			super.onBackPressed();
		}
	}
	
	ChooseWishTypeDialog mWishTypeDialog;
	/**
	 * Checks run in order: name, description, type, then date. A name or description that fails
	 * the sensitive-word check returns false without a toast from this method.
	 */
	private boolean checkInfo(String name,String desc,String type,String date){
		if(TextUtils.isEmpty(name)){
			mToastManager.show(R.string.wish_modify_check_no_name
					);
			return false;
		} else {
			if(!BUtils.nameIsNotSensitiveForJoin(BUtils.getNameSensitiveWords(),name,true)){
				return false;
			}
		}
		if(TextUtils.isEmpty(desc)){
			mToastManager.show(R.string.wish_modify_check_no_desc
					);
			return false;
		}else {
			if(!BUtils.nameIsNotSensitiveForJoin(BUtils.getNameSensitiveWords(),desc,false)){
				return false;
			}
		}
		if(TextUtils.isEmpty(type)){
			mToastManager.show(R.string.wish_modify_check_no_type
					);
			return false;
		}
		if(TextUtils.isEmpty(date)){
			mToastManager.show(R.string.wish_modify_check_no_date
					);
			return false;
		}
		return true;
	}
	
	/**
	 * Always passes here. Subclasses override it for extra validation.
	 */
	protected boolean checkInfoSub(){
		return true;
	}
	
	@Override
	public void onEventRunEnd(Event event)
	{
		super.onEventRunEnd(event);
		if(BFMEventCode.LOCAL_MainActivityLaunched == event.getEventCode()){
			finish();
		} else if(BFMEventCode.HTTP_AddOrChangeWish == event.getEventCode()){
			if(event.isSuccess()){
				// The runner's first return value is the saved wish's id as a String. It is used
				// for the detail screen, the share link and the friend-circle entry.
				final String wishId = (String) event.getReturnParamAtIndex(0);
				wishSuccessDialog = new WishSuccessDialog(this);
				wishSuccessDialog.setCanceledOnTouchOutside(true);
				wishSuccessDialog.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if(v.getId() == R.id.tv_share){//转发
							showShareDialog(wishId);
						} else if(v.getId() == R.id.tv_my_wish){//查看愿望
							if(!mIsJumpToMyWish){
								SystemUtils.launchIDActivity(WishModifyActivity.this, WishDetailActivity.class, wishId);
								mIsJumpToMyWish = true;
								//退出本界面
								pushEvent(BFMEventCode.LOCAL_MainActivityLaunched);
							}
						}
					}
				});
				wishSuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						// When "view wish" already ran, the flag is set and dismissal does
						// nothing. Otherwise this opens MainActivity on the wish tab, named by the
						// "which_tab" string.
						if(!mIsJumpToMyWish){//回到主界面
							mIsJumpToMyWish = true;
							Bundle bundle = new Bundle();
							bundle.putString("which_tab", getString(R.string.wish));
							SystemUtils.launchActivity(WishModifyActivity.this,MainActivity.class,bundle);
							//退出本界面
							pushEvent(BFMEventCode.LOCAL_MainActivityLaunched);
						}
					}
				});
				wishSuccessDialog.show();
			} else {
				// A failed save clears the flag so the wish counts as not submitted.
				mHasWished = false;
			}
		}
	}
	
	/**
	 * eg:分享愿望
	 * */
	private void showShareDialog(final String id){
		new ShareActionSheet(this, createShareInfo(id),1).setOnFriendcircleShareListener(new ShareActionSheet.OnFriendcircleShareListener() {
			@Override
			public void onFriendcircleShare() {
				// A friend-circle share uses type "3" with the wish's id, picture and name from
				// mWishInfo.
				FCShareInfo info = new FCShareInfo();
				info.type = "3";
				info.id = id;
				info.imgUrl = mWishInfo.pic;
				info.text = mWishInfo.name;
				FCUtils.shareToFriendCircle(WishModifyActivity.this, info);
			}
		}).show();
	}
	
	/**
	 * Protected, so subclasses can change the share content. Title, texts and icon are fixed, and
	 * only the jump URL depends on the wish id.
	 */
	protected ShareInfo createShareInfo(final String id){
		ShareInfo shareInfo = new ShareInfo();
		//设置分享入口标题
		shareInfo.setTitle(getString(R.string.app_name));
		//设置分享入口文字描述
		shareInfo.setContent(getString(R.string.share_text_production
				));
		shareInfo.setContentSina(getString(R.string.share_text_production
				));
		//设置分享入口图片
		shareInfo.setUmImage(new UMImage(WishModifyActivity.this, R.drawable.ic_launcher));
		//设置跳转链接
		String url = BUtils.getWishShareJumpUrl(id);
		shareInfo.setJumpUrl(url
				);
		return shareInfo;
	}
	
	protected void commitWish(){
		pushEvent(BFMEventCode.HTTP_AddOrChangeWish,mWishInfo);
		mHasWished = true;
		mIsUploading = false;
	}
	
	protected abstract void onAddSection(SectionAdapter adapter);
	
	protected abstract void sureForUpload();
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Dismissing here keeps the dialog's window from staying attached to a destroyed activity.
		if(wishSuccessDialog != null && wishSuccessDialog.isShowing()){
			wishSuccessDialog.dismiss();
			wishSuccessDialog = null;
		}
	}
	
}
