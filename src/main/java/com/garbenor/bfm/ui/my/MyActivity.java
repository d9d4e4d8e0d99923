/*
 * Builds the user's own profile page as one sectioned list: a header with avatar, background and
 * settings button, a three-button menu, spacer rows and nine titled rows, with clicks dispatched
 * by view id or row text. Each resume requests the user's info over HTTP, refreshes the header,
 * and copies is_vip into the locally saved vcard. Changing the background runs a dialog, then the
 * camera or album, then the system cropper, then a file upload, then a personal-info update whose
 * map is merged into the local user. Two shared-preference flags, "newsender" and "newgift",
 * switch the notification dots on the gift rows; opening a row clears its flag.
 */
package com.garbenor.bfm.ui.my;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.umeng.socialize.media.UMImage;
import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.BFMSharedPreferenceDefine;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.ChoosePhotoActivity;
import com.garbenor.bfm.activity.CooperationDialogActivity;
import com.garbenor.bfm.adapter.TitleBarAdapter;
import com.garbenor.bfm.ui.im.BFMAddressBooksActivity;
import com.garbenor.bfm.ui.user.MyFavActivity;
import com.garbenor.bfm.ui.user.QrcodeActivity;
import com.garbenor.bfm.ui.user.SendGiftUserActivity;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.ui.user.UserGiftActivity;
import com.garbenor.bfm.ui.user.UserHeadInfoAdapter;
import com.garbenor.bfm.ui.user.UserProductionActivity;
import com.garbenor.bfm.ui.wish.VipWishListActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.ShareActionSheet;
import com.garbenor.bfm.view.ShareInfo;
import com.garbenor.bfm.view.dialog.BgDialog;
import com.garbenor.common.LookPhotosActivity;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.FilePaths;
import com.garbenor.core.StringIdException;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.extention.adapter.BlankGradientAdapter;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * 我
 */
public class MyActivity extends PullToRefreshActivity
		implements View.OnClickListener{
	
	/**
	 * Request code for ChoosePhotoActivity; the cropper started by launchCrop answers under 15001
	 * instead, which this class's switch does not handle.
	 */
	public static final int RequestCode_LaunchChoosePhoto = 15005;
	
	/**
	 * Both gift-row fields are assigned in onCreateAdapter; onResume and onItemClick call
	 * showNotify and hideNotify on them.
	 */
	private TitleBarAdapter mGiftTitleBarAdapter;
	private TitleBarAdapter mSenderTitleBarAdapter;
	/**
	 * Created on first use in showDialog and reused afterwards; dismissDialog tolerates it still
	 * being null.
	 */
	private BgDialog mBgDialog;
	private UserHeadInfoAdapter mUserHeadInfoAdapter;
	/**
	 * Avatar URL opened by LookPhotosActivity; it is only overwritten with non-empty values, so a
	 * reply with an empty pic keeps the earlier URL.
	 */
	private String mXPicUrl;
	
	/**
	 * Reset to true on every resume and cleared just before the cooperation dialog is launched, so
	 * onPause skips the scroll-to-top for that one pause.
	 */
	private boolean mShouldSetSelection = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pull-to-refresh and the initial refresh are both off; data is requested in onResume
		// instead.
		disableRefresh();
		setIsCreateRefresh(false);
		
		// Maps each event code to an endpoint, so later pushEvent calls with these codes go to
		// these paths.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetMyInfo, new SimpleGetDetailRunner("/user/info", UserDetail.class));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_ChangePersonalInfo, new SimpleRunner("/user/updata"));
		
		setTheme(R.style.ActionSheetStyleIOS7);
		
		User user = BUtils.getLocalUser();
		if(user != null){
			if(!TextUtils.isEmpty(user.pic)){
				mXPicUrl = user.pic;
			}
			// mUserHeadInfoAdapter is assigned in onCreateAdapter, so that must already have run;
			// the cast also requires the stored local user to be a UserDetail at runtime.
			mUserHeadInfoAdapter.updateUI((UserDetail)user);
		}
		
		// With this flag set, an album pick goes through launchCrop rather than straight to
		// onPictureChoosed.
		mIsChoosePhotoCrop = true;
	}

	private int getMargin(){
		// Worked example: with a screen width of 1080 and dipToPixel giving 84 for 28 and 78 for
		// 26, this is (360 - 84) / 2 - 78 = 60.
		return  (XApplication.getScreenWidth()/3 - SystemUtils.dipToPixel(this,28))/2 - SystemUtils.dipToPixel(this, 26);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.my_activity;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results fall through, so the background stays unchanged.
		if(resultCode == BaseActivity.RESULT_OK){
			
			switch (requestCode) {
			case RequestCode_LaunchChoosePhoto:
			{
				if(null != data){
					String filePath = data.getStringExtra("path");
					String displayName = data.getStringExtra("displayName");
					// The direct upload branch runs only when mIsChoosePhotoCrop is false.
					if(mIsChoosePhotoCrop){
						launchCrop(filePath);
					}else{
						onPictureChoosed(filePath, displayName);
					}
				}				
				break;
			}
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(mShouldSetSelection){
			// After 200 ms the list jumps back to position 0, so the page reopens at the header.
			getListView().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					getListView().setSelection(0);
				}
			}, 200);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back opens the home screen instead of finishing this activity.
		SystemUtils.launchHome(this);
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// Sections appear in the order added: header, menu, a 3 dp blank, a 2 dp gradient, nine
		// rows, then a reversed 2 dp gradient.
		SectionAdapter sa = new SectionAdapter();
		// Assigned inside the call so the field is ready for the click wiring below and for
		// onCreate and onEventRunEnd.
		sa.addSection(mUserHeadInfoAdapter = new UserHeadInfoAdapter(this));
		mUserHeadInfoAdapter.mImageViewMore.setImageResource(R.drawable.top_setting);
		mUserHeadInfoAdapter.mImageViewMore.setOnClickListener(this);
		mUserHeadInfoAdapter.mImageViewBg.setOnClickListener(this);
		mUserHeadInfoAdapter.mImageViewAvatar.setOnClickListener(this);
		mUserHeadInfoAdapter.mImageViewBack.setVisibility(View.GONE);
		// The menu's three buttons forward their clicks to this activity's onClick.
		sa.addSection(new PersonalInfoMenuAdapter(this).setOnClickListener(this));
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 3)));
		sa.addSection(new BlankGradientAdapter(SystemUtils.dipToPixel(this, 2)));
		
		addItem(sa, R.string.personal_info, false);// 个人信息
		addItem(sa, R.string.addressbooks, false);// 通讯录
		addItem(sa, R.string.userdetail_draft, false);// 影评草稿箱
		// Only the two gift rows keep references, because only they get notification dots.
		mSenderTitleBarAdapter = addItem(sa, R.string.my_send_my_gift, true);// 我送出的大礼
		mGiftTitleBarAdapter = addItem(sa, R.string.gift_my_receive, true);// 我收到的大礼
		addItem(sa, R.string.my_fav, false);// 我的收藏
		addItem(sa, R.string.qrcode_activity_title_me, false);// 我的二维码
		addItem(sa, R.string.userdetail_share, false);// 分享影评家APP
		addItem(sa, R.string.userdetail_cooperation, false);// 合作
		sa.addSection(new BlankGradientAdapter(SystemUtils.dipToPixel(this, 2)).setReverse(true));
		
		return sa;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mShouldSetSelection = true;
		// Sends the local user from IMKernel as the request parameter, without a progress
		// indicator.
		pushEventNoProgress(BFMEventCode.HTTP_GetMyInfo, 
				IMKernel.getLocalUser());
		// A flag stays true until its row is opened in onItemClick, so the dot reappears on each
		// resume until then.
		if(BFMSharedPreferenceDefine.getBooleanValue("newsender", false)){
			mSenderTitleBarAdapter.showNotify();
		}
		if(BFMSharedPreferenceDefine.getBooleanValue("newgift", false)){
			mGiftTitleBarAdapter.showNotify();
		}
		BUtils.getLocalUserUpdate();
	}
	
	/**
	 * Every row gets a 50 dp minimum height; the label passed in is also the text that onItemClick
	 * matches to pick a destination.
	 */
	public TitleBarAdapter addItem(SectionAdapter sa,int textId,boolean isShowNotify){
		int dipHeight = SystemUtils.dipToPixel(this, 50);
		TitleBarAdapter titleBarAdapter = new TitleBarAdapter(this)
			.setName(textId)
			.setMinHeight(dipHeight)
			.hideMoreViewExlucdeArrow()
			.setNotify(isShowNotify);
		sa.addSection(titleBarAdapter);
		return titleBarAdapter;
	}

	@Override
	protected void onHandleOtherStringId(Event event,
			StringIdException stringIdException) {
		
	}
	
	/**
	 * Receives clicks from the header images, the menu adapter's buttons and the background
	 * dialog's tv_photo and tv_album, told apart only by view id.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btnMore){
			//设置
			SystemUtils.launchActivity(this, SettingActivity.class);
		}else if(id == R.id.ivBg){
			showDialog();
		}else if(id == R.id.tv_photo){
			// 拍照
			dismissDialog();
			// The dialog is closed before the camera starts, so it is not left open on return.
			launchCameraPhoto(true);
		}else if(id == R.id.tv_album){
			// 相册
			dismissDialog();
			ChoosePhotoActivity.launchForResult(this, RequestCode_LaunchChoosePhoto);
		}else if(id == R.id.ivAvatar){
			// Avatar taps do nothing until a non-empty picture URL is known.
			if(!TextUtils.isEmpty(mXPicUrl)){
			LookPhotosActivity.launch(this, mXPicUrl, null);
			}
		}
		else if(id == R.id.tvWorks){
			// 作品
			SystemUtils.launchActivity(this, UserProductionActivity.class);
		}else if(id == R.id.tvCall){
			// 召集
			SystemUtils.launchActivity(this, VipWishListActivity.class);
		}else if(id == R.id.tvAlbum){
			// 相册
			SystemUtils.launchActivity(this, MyAlbumActivity.class);
		}
	}
	
	/**
	 * Ensures the pick directory exists and deletes the file at that path before cropping; the
	 * crop result comes back under 15001.
	 */
	protected void launchCrop(String path){
		FileHelper.checkOrCreateDirectory(FilePaths.getPictureChooseFilePath());
		FileHelper.deleteFile(FilePaths.getPictureChooseFilePath());
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		onSetCropExtra(intent);
		startActivityForResult(intent, 15001);
	}

	protected void showDialog(){
		if(mBgDialog == null){
			mBgDialog = new BgDialog(getDialogContext()).setOnClickListener(this);
			
		}
		mBgDialog.show();

	}
	
	protected void dismissDialog(){
		if(mBgDialog != null && mBgDialog.isShowing()){
			mBgDialog.dismiss();
		}	
	}
	
	@Override
	protected void onPictureChoosed(String path, String displayName) {
		super.onPictureChoosed(path, displayName);
		// Uploads the picked file as an HTTP_PostFile event with the arguments "2" and the path.
		pushEvent(EventCode.HTTP_PostFile, "2",path);
	}
	
	@Override
	protected void onSetCropExtra(Intent intent) {
		super.onSetCropExtra(intent);
		// An aspect of 1:1 requests a square crop.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
	}
	
	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
			if(evt.getEventCode() == BFMEventCode.HTTP_PostFile){
			if(evt.isSuccess()){
				// Index 0 of the upload's return holds the file URL; it is shown at once with
				// profile_bg as the placeholder and then sent as the "background" field.
				String url = (String) evt.getReturnParamAtIndex(0);
				XApplication.setBitmap(mUserHeadInfoAdapter.mImageViewBg, url, R.drawable.profile_bg);
				HashMap<String, String> mHttpValues;
				mHttpValues = new HashMap<String, String>();
				mHttpValues.put("background", url);
				// Passes a copy of the map; the success branch below finds that map again among
				// the event's params.
				pushEvent(BFMEventCode.HTTP_ChangePersonalInfo, new HashMap<String, String>(mHttpValues));
			}
				
			}else if(evt.getEventCode() == BFMEventCode.HTTP_ChangePersonalInfo){
				if(evt.isSuccess()){					
					// The sent map is turned into a JSON object and parsed into the local user,
					// then saved as the vcard, so the local copy matches without a new fetch.
					HashMap<String, String> values = evt.findParam(HashMap.class);
					JSONObject jo = JsonParseUtils.safePutMapToJsonObject(null, values);
					User u = BUtils.getLocalUser();
					JsonParseUtils.parseAll(jo, u);
					VCardProvider.getInstance().saveVCard(u);
				}
			}else if(evt.getEventCode() == BFMEventCode.HTTP_GetMyInfo){
				if(evt.isSuccess()){
					UserDetail ud = evt.findReturnParam(UserDetail.class);
					if(!TextUtils.isEmpty(ud.pic)){
						mXPicUrl = ud.pic;
					}
					// The whole header is redrawn from the reply, but only is_vip is copied into
					// the stored local user.
					mUserHeadInfoAdapter.updateUI(ud);
					User u = BUtils.getLocalUser();
					u.is_vip = ud.is_vip;
					VCardProvider.getInstance().saveVCard(u);
				}
			}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// Rows are told apart by text, compared with the same string resources given to addItem;
		// if two labels were equal, the earlier branch would always win.
		if(item instanceof String){
			String text = (String) item;
			if(getString(R.string.personal_info).equals(text)){
				//个人信息
				SystemUtils.launchActivity(this, PersonalInfoActivity.class);
			}else if(getString(R.string.addressbooks).equals(text)){
				//通讯录
				Bundle bundle = new Bundle();
				bundle.putBoolean("has_title", true);
				SystemUtils.launchActivity(this, BFMAddressBooksActivity.class, bundle);
			} else if(getString(R.string.qrcode_activity_title_me).equals(text)){
				//二维码
				SystemUtils.launchActivity(this, QrcodeActivity.class);
			}else if(getString(R.string.my_send_my_gift).equals(text)){
				//我送出的大礼
				SystemUtils.launchActivity(this, SendGiftUserActivity.class);
				// The dot is hidden and its flag cleared together, so the next onResume does not
				// show it again.
				mSenderTitleBarAdapter.hideNotify();
				BFMSharedPreferenceDefine.setBooleanValue("newsender", false);
			}else if(getString(R.string.gift_my_receive).equals(text)){
				//我收到的大礼
				SystemUtils.launchActivity(this, UserGiftActivity.class);
				mGiftTitleBarAdapter.hideNotify();
				BFMSharedPreferenceDefine.setBooleanValue("newgift", false);
				// Only the received-gift row also posts LOCAL_Notify with false.
				pushEventNoProgress(BFMEventCode.LOCAL_Notify, false);
			}else if(getString(R.string.userdetail_draft).equals(text)){
				//影评草稿箱
				SystemUtils.launchActivity(this, DraftActivity.class);
			}else if(getString(R.string.userdetail_share).equals(text)){
				//分享
				new ShareActionSheet(this, createShareInfo()).show();
			}
			else if(getString(R.string.userdetail_cooperation).equals(text)){
				//合作
				mShouldSetSelection = false;
				// mShouldSetSelection was cleared just before this launch, so the list keeps its
				// position behind the dialog.
				CooperationDialogActivity.launch(this, getString(R.string.cooperation_apply_agency), true);
			}else if(getString(R.string.my_fav).equals(text)){
				//我的收藏
				SystemUtils.launchActivity(this, MyFavActivity.class);
			}
		}
	}
	
	protected ShareInfo createShareInfo(){
		ShareInfo si = new ShareInfo();
		si.setTitle(getString(R.string.app_name));
		si.setContent(getString(R.string.share_text_app));
		si.setContentSina(getString(R.string.share_text_app));
		si.setUmImage(new UMImage(this, R.drawable.ic_launcher));
		// The share payload uses the app name, the share text for both general and Sina content,
		// the launcher icon, and a jump URL built from "5".
		si.setJumpUrl(BUtils.getShareJumpUrl("5"));
		
		return si;
	}
	
	/**
	 * A menu section backed by a single pre-inflated view whose three injected buttons pass clicks
	 * to an outside listener.
	 */
	private static class PersonalInfoMenuAdapter extends HideableAdapter
		implements View.OnClickListener{
		private View mCovertView;
		@ViewInject(id=R.id.tvWorks)
		TextView mTextViewWorks;
		@ViewInject(id=R.id.tvCall)
		TextView mTextViewCall;
		@ViewInject(id=R.id.tvAlbum)
		TextView mTextViewAlbum;
		private View.OnClickListener mOnClickListener;
		public PersonalInfoMenuAdapter(Context context){
			mCovertView = SystemUtils.inflate(context, R.layout.adapter_personalinfo_menu);
			// Fills the @ViewInject fields from the inflated view by id; setOnClickListener
			// depends on these fields being non-null.
			FinalActivity.initInjectedView(this, mCovertView);
		}
		
		/**
		 * Without this call the buttons have no listener; the adapter registers itself and
		 * forwards to the stored listener, and it returns itself for chaining.
		 */
		public PersonalInfoMenuAdapter setOnClickListener(View.OnClickListener onClickListener){
			mOnClickListener = onClickListener;
			mTextViewWorks.setOnClickListener(this);
			mTextViewCall.setOnClickListener(this);
			mTextViewAlbum.setOnClickListener(this);
			return this;
		}

		@Override
		public void onClick(View v) {
			if(mOnClickListener != null){
				mOnClickListener.onClick(v);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Always returns the same pre-built view and ignores convertView.
			return mCovertView;
		}
		
	}
}
