/*
 * Collects avatar, nickname, sex and city, then either registers a new account or updates an
 * existing profile, depending on RegInfo.is_edit. The avatar comes from the camera or the gallery,
 * may be cropped, and is uploaded with HTTP_PostFile. The returned picture and thumbnail URLs are
 * stored on mRegInfo, and checkInfo requires both before commit. A new account goes through
 * HTTP_Reg and then a follow-up HTTP_SetCity request, while an edit sends one
 * HTTP_ChangePersonalInfo request. Both chains end by opening MainActivity as a single task and
 * finishing this screen.
 */
package com.garbenor.bfm.ui.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.Sex;
import com.garbenor.bfm.activity.ChoosePhotoActivity;
import com.garbenor.bfm.activity.MainActivity;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.bfm.view.area.TXAreaDialog;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.FilePaths;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.extention.login.AccountInfo;
import com.garbenor.extention.search.EditTextClearHelper;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class FillBaseInfoActivity extends XBaseActivity implements ActionSheet.ActionSheetListener, TXAreaDialog.OnAreaChooseEndListener {

	@ViewInject(click = "onClick", id = R.id.phone_auth_code_login_fill_info_iv_avatar)
	private CircleImageView mIvAvatar;
	@ViewInject(click = "onClick", id = R.id.phone_auth_code_login_fill_info_ll_male)
	private LinearLayout mLlSexMale;
	@ViewInject(click = "onClick", id = R.id.phone_auth_code_login_fill_info_ll_female)
	private LinearLayout mLlSexFemale;
	@ViewInject(id = R.id.phone_auth_code_login_fill_info_tv_male)
	private TextView mTvSexMale;
	@ViewInject(id = R.id.phone_auth_code_login_fill_info_tv_female)
	private TextView mTvSexFemale;
	@ViewInject(id = R.id.phone_auth_code_login_fill_info_et_name)
	private EditText mEtName;
	@ViewInject(click = "onClick", id = R.id.phone_auth_code_login_fill_info_btn_commit)
	private Button mBtnCommit;
	@ViewInject(click = "onClick", id = R.id.phone_auth_code_login_fill_info_tv_choose_city)
	private TextView mTvChooseCity;
	@ViewInject(id = R.id.phone_auth_code_login_fill_info_et_city)
	private EditText mEtCity;
	
	/**
	 * Request code that onActivityResult matches in order to take the path returned by
	 * ChoosePhotoActivity.
	 */
	public static final int RequestCode_LaunchChoosePhoto = 4387;
	/**
	 * Registration data from the "reg" extra; commit, upload results and both network chains read
	 * or write it, so the screen depends on that extra.
	 */
	private RegInfo mRegInfo;
	/**
	 * Profile from the optional "user" extra; it is updated locally only after a successful edit
	 * and skipped when absent.
	 */
	private UserDetail mUserInfo;
	/**
	 * String value of the chosen Sex constant; it is null until a sex option is tapped, and
	 * checkInfo blocks commit while it is empty.
	 */
	private String mSex;
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.phone_auth_code_login_fill_info_title;
		ba.mActivityLayoutId = R.layout.activity_phone_auth_code_login_fill_info;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		setTheme(R.style.ActionSheetStyleIOS7);
		
		getBundle();
		
		registerEditTextForClickOutSideHideIMM(mEtName);
		registerEditTextForClickOutSideHideIMM(mEtCity);
		new EditTextClearHelper(mEtName, findViewById(R.id.iv_clean_name));
		
		mEventManager.registerEventRunner(BFMEventCode.HTTP_Reg, new NewRegRunner());
		// Profile edits and the city update that follows registration both post to /user/updata,
		// under separate event codes so that onEventRunEnd can tell them apart.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_ChangePersonalInfo, new SimpleRunner("/user/updata"));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_SetCity, new SimpleRunner("/user/updata"));
	}
	
	/**
	 * Each extra is read only when present, so a missing extra leaves its field null.
	 */
	private void getBundle(){
		if(this.getIntent().hasExtra("user")){
			mUserInfo = (UserDetail)this.getIntent().getSerializableExtra("user");
		}
		if(this.getIntent().hasExtra("reg")){
			mRegInfo = (RegInfo)getIntent().getSerializableExtra("reg");
		}
	}

	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == mIvAvatar.getId()) {
			// Crop is requested, so a gallery pick is routed to launchCrop instead of being
			// uploaded directly.
			mIsChoosePhotoCrop = true;
			mIsCropPhotoSquare = true;
			showActionSheet();
		} else if (viewId == mLlSexMale.getId()) {
			mSex = Sex.MALE.getStringValue();
			setSexViews();
		} else if (viewId == mLlSexFemale.getId()) {
			mSex = Sex.FEMALE.getStringValue();
			setSexViews();
		} else if (viewId == mBtnCommit.getId()) {
			String nickname = mEtName.getText().toString().trim();
			String city = mEtCity.getText().toString().trim();
			if (checkInfo(nickname,city)) {
				// The form values are copied onto mRegInfo before the branch, so the HTTP_Reg
				// request carries them.
				mRegInfo.name = nickname;
				mRegInfo.sex = mSex;
				mRegInfo.city = city;
				if(mRegInfo != null){
					// Edit mode sends the whole profile as a map, including the current picture
					// URLs; onEventRunEnd reads this same map back to update mUserInfo.
					if(mRegInfo.is_edit){
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("user", mRegInfo.user);
						params.put("name", nickname);
						params.put("sex", mSex);
						params.put("pic", mRegInfo.pic);
						params.put("thumb_pic", mRegInfo.thumb_pic);
						params.put("city", city);
						pushEvent(BFMEventCode.HTTP_ChangePersonalInfo,params);
						
					}else{
						pushEvent(BFMEventCode.HTTP_Reg, mRegInfo);
					}
				}
			}
		}else if(v.getId() == mTvChooseCity.getId()){
			TXAreaDialog dialog = new TXAreaDialog(this);
			dialog.setTitle("选择城市");
			dialog.setPositiveButton(getString(R.string.btn_sure));
			dialog.setNegativeButton(getString(R.string.btn_cancel));
			dialog.setPositiveBtnColor(getResources().getColor(R.color.text_btn_red));
			dialog.setNegativeBtnColor(getResources().getColor(R.color.text_btn_red));
			// Only province and city are offered, and onAreaChooseEnd puts just the city into the
			// text field.
			dialog.setDistrictHide(true);
			dialog.setOnAreaChooseEndListener(this);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	protected void setSexViews() {
		// Highlights the chosen option and resets the other; it is called only after mSex has been
		// assigned, so mSex is non-null here.
		if (mSex.equals(Sex.FEMALE.getStringValue())) {
			mLlSexMale.setBackgroundResource(R.drawable.sharp_roundcorner_rectangle);
			mTvSexMale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_male, 0, 0, 0);
			mTvSexMale.setTextColor(getResources().getColor(R.color.login_sex_color));

			mLlSexFemale.setBackgroundResource(R.drawable.login_female_bg);
			mTvSexFemale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_female_selected, 0, 0, 0);
			mTvSexFemale.setTextColor(getResources().getColor(R.color.white));
		} else if (mSex.equals(Sex.MALE.getStringValue())) {
			mLlSexMale.setBackgroundResource(R.drawable.login_male_bg);
			mTvSexMale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_male_selected, 0, 0, 0);
			mTvSexMale.setTextColor(getResources().getColor(R.color.white));

			mLlSexFemale.setBackgroundResource(R.drawable.sharp_roundcorner_rectangle);
			mTvSexFemale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_female, 0, 0, 0);
			mTvSexFemale.setTextColor(getResources().getColor(R.color.login_sex_color));
		}
	}

	public void showActionSheet() {
		ActionSheet mActionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles(getString(R.string.personalinfo_add_avatar), getString(R.string.photograph), getString(R.string.choose_from_albums))
				.setCancelableOnTouchOutside(true)
				.setListener(this)
				.show();
		mActionSheet.hasTitle(true);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == EventCode.HTTP_PostFile){
			if(event.isSuccess()){
				// Return index 0 is the full picture URL and index 1 the thumbnail; the thumbnail
				// is shown in the avatar view, and both are kept for the commit.
				String pic = (String)event.getReturnParamAtIndex(0);
				String thumb = (String)event.getReturnParamAtIndex(1);
				XApplication.setBitmap(mIvAvatar, thumb, R.drawable.fill_info_default_avatar);
				
				mRegInfo.pic = pic;
				mRegInfo.thumb_pic = thumb;
			}
		}else if(event.getEventCode() == BFMEventCode.HTTP_ChangePersonalInfo){
			if(event.isSuccess()){
				// Reads back the same map pushed on commit, so the local profile matches exactly
				// what was sent.
				HashMap<String, String> params = event.findParam(HashMap.class);
				if(mUserInfo != null){
					mUserInfo.setName(params.get("name"));
					mUserInfo.sex = params.get("sex");
					mUserInfo.pic = params.get("pic");
					mUserInfo.thumb_pic = params.get("thumb_pic");
					// The single city value fills both live_city and city.
					mUserInfo.live_city = params.get("city");
					mUserInfo.city = params.get("city");
					VCardProvider.getInstance().saveVCard(mUserInfo);
				}
				// Stores the account under the httpuser key and logs in to IM with the RegInfo
				// credentials before leaving the screen.
				SharedPreferenceDefine.setStringValue("httpuser", mRegInfo.account);
				IMKernel.login(mRegInfo.user, mRegInfo.pass);
				Intent i = SystemUtils.createSingleTaskIntent(this, MainActivity.class);
				startActivity(i);
				finish();
			}
		}else if(event.getEventCode() == BFMEventCode.HTTP_Reg){
			if(event.isSuccess()){
				// Registration succeeded; the city is sent in a second request for the same user,
				// and MainActivity opens only when that request succeeds too.
				RegInfo info = (RegInfo)event.getParamAtIndex(0);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("user", info.user);
				params.put("live_city", info.city);
				params.put("city", info.city);
				pushEvent(BFMEventCode.HTTP_SetCity, params);
			}
		}else if(event.getEventCode() == BFMEventCode.HTTP_SetCity){
			if(event.isSuccess()){
				Intent i = SystemUtils.createSingleTaskIntent(this, MainActivity.class);
				startActivity(i);
				finish();
			}
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0 has no action here; 1 opens the camera and 2 launches ChoosePhotoActivity.
		if (1 == index) {
			launchCameraPhoto(true);
		} else if (2 == index) {
			ChoosePhotoActivity.launchForResult(this, RequestCode_LaunchChoosePhoto);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the photo chooser result is handled here; other results, such as the crop started
		// with code 15001, reach only super.onActivityResult.
		if (resultCode == RESULT_OK) {
			if (requestCode == RequestCode_LaunchChoosePhoto) {
				if (null != data) {
					String filePath = data.getStringExtra("path");
					String displayName = data.getStringExtra("displayName");
					// With crop requested, the picked file goes through launchCrop first;
					// otherwise it is uploaded as is.
					if (mIsChoosePhotoCrop) {
						launchCrop(filePath);
					} else {
						onPictureChoosed(filePath, displayName);
					}
				}
			}
		}
	}
	
	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		// Uploads the file; the HTTP_PostFile branch of onEventRunEnd receives the resulting URLs.
		pushEvent(EventCode.HTTP_PostFile, "1", filePath);
	}
	
	protected void launchCrop(String filePath) {
		// Makes sure the directory exists and deletes any earlier file at the picture-choose path,
		// then starts the system crop intent with the extras added by onSetCropExtra.
		FileHelper.checkOrCreateDirectory(FilePaths.getPictureChooseFilePath());
		FileHelper.deleteFile(FilePaths.getPictureChooseFilePath());
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "image/*");
		onSetCropExtra(intent);
		startActivityForResult(intent, 15001);
	}
	
	/**
	 * The checks run in a fixed order and stop at the first failure with its toast: avatar URLs,
	 * empty nickname, emoji, sensitive words, then sex. For example, an empty name with no avatar
	 * shows only the avatar toast.
	 */
	private boolean checkInfo(String nickName,String city) {
		boolean info = false;
		if(TextUtils.isEmpty(mRegInfo.pic) || TextUtils.isEmpty(mRegInfo.thumb_pic)){
			mToastManager.show(R.string.fill_info_toast_avatar);
	    }else if (TextUtils.isEmpty(nickName)) {
	    	mToastManager.show(R.string.fill_info_toast_nickname);
	    }else if (SystemUtils.hasEmoji(nickName)) {
	    	mToastManager.show(R.string.fill_info_toast_nickname_emoji);
	    }else if (!BUtils.nameIsNotSensitive(BUtils.getNameSensitiveWords(), nickName, false)) {
	    	// a sensitive nickname is rejected without a toast here
	    }else if (TextUtils.isEmpty(mSex)) {
	    	mToastManager.show(R.string.fill_info_toast_sex);
	    }else{
	    	// an empty city only shows a hint and does not block submitting
	    	if(TextUtils.isEmpty(city)){
	    		mToastManager.show(R.string.phone_auth_code_login_fill_info_no_city);
	    	}
	    	info = true;
	    }
		return info;
	}
	
	private class NewRegRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			
			RegInfo params = (RegInfo)event.getParamAtIndex(0);
			
			RequestParams requestParams = new RequestParams();
			// Account, password and picture fields are sent only when non-empty, while name and
			// sex are always sent.
			if(!TextUtils.isEmpty(params.account)){
				requestParams.add("account", params.account);
			}
			if(!TextUtils.isEmpty(params.pass)){
				requestParams.add("pass", params.pass);
			}
			if(!TextUtils.isEmpty(params.pic)){
				requestParams.add("pic", params.pic);
			}
			if(!TextUtils.isEmpty(params.thumb_pic)){
				requestParams.add("thumb_pic", params.thumb_pic);
			}
			requestParams.add("name", params.name);
			requestParams.add("sex", params.sex);
			JSONObject jo = doPost(event,"/start/reg",requestParams);
			// When the response has no user_id, the id value is copied into it before jo is passed
			// to notifyHttpLogin.
			if(!jo.has("user_id")){
				jo.put("user_id", jo.getString("id"));
			}
			// Uses the password that was sent; when none was sent, the pwd value from the response
			// is used instead.
			String pwd = requestParams.getUrlParams("pass"); 
			if(TextUtils.isEmpty(pwd)){
				pwd = jo.getString("pwd");
			}
			// The AccountInfo built from account, server id and password becomes the event's
			// return value, and the application is then notified of the login before success is
			// set.
			AccountInfo info = new AccountInfo(params.account,jo.getString("id"),pwd);
			event.addReturnParam(info);	
			XApplication.getApplication().notifyHttpLogin(event, jo);
			event.setSuccess(true);
		}
	}

	@Override
	public void onAreaChooseEnd(String province, String city, String district) {
		// Province and district are ignored, and the city can still be typed by hand in mEtCity.
		mEtCity.setText(city);
	}
}
