/*
 * Collects profile details (avatar, name, sex, industry, position) for a RegInfo passed in under
 * "reg". It then either registers the account or, when is_edit is set, updates an existing
 * profile. The avatar comes from an ActionSheet, goes through the camera or ChoosePhotoActivity
 * and an optional crop, and is uploaded as HTTP_PostFile; the returned pic and thumb URLs are
 * stored in mRegInfo. Industry comes back from ChooseListActivity through onActivityResult.
 * infoIsOk gates submission. HTTP_Reg goes to RegRunner, and its success is handled by
 * LoginSuccessLaunchMainActivityEventHandler. HTTP_ChangePersonalInfo success is handled here: it
 * saves the vCard, logs into IM and opens MainActivity.
 */
package com.garbenor.bfm.ui.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.Sex;
import com.garbenor.bfm.activity.ChoosePhotoActivity;
import com.garbenor.bfm.activity.MainActivity;
import com.garbenor.bfm.ui.my.ChooseItem;
import com.garbenor.bfm.ui.my.ChooseListActivity;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.FilePaths;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.extention.login.LoginSuccessLaunchMainActivityEventHandler;
import com.garbenor.extention.search.EditTextClearHelper;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class RegNameActivity extends XBaseActivity implements
		View.OnClickListener,
		ActionSheet.ActionSheetListener {

	@ViewInject(id = R.id.ivAvatar, click = "onClick")
	ImageView mImageViewAvatar;
	@ViewInject(id = R.id.et_name)
	EditText mEditTextName;
	@ViewInject(click = "onClick", id = R.id.et_industry)
	TextView mTextViewIndustry;
	@ViewInject(id = R.id.et_position)
	EditText mEditTextPosition;
	@ViewInject(id = R.id.tv_sex_male)
	TextView mTextViewSexMale;
	@ViewInject(id = R.id.tv_sex_female)
	TextView mTextViewSexFemale;
	@ViewInject(click = "onClick", id = R.id.btn_refer)
	TextView mBtnSubmit;
	@ViewInject(click = "onClick", id = R.id.layout_sex_male)
	View mViewSexMale;
	@ViewInject(click = "onClick", id = R.id.layout_sex_female)
	View mViewSexFemale;

	/**
	 * Request code for ChoosePhotoActivity. 1200 (mRequestCode) is used for the industry list and
	 * 15001 for the crop.
	 */
	public static final int RequestCode_LaunchChoosePhoto = 15005;

	private String mSex;
	/**
	 * Id of the chosen ChooseItem. It stays null until the industry list returns RESULT_OK.
	 */
	private String mCareerId;

	private RegInfo mRegInfo;
	private UserDetail mUser;
	private int mRequestCode = 1200;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both extras are read before super.onCreate, so they are set before any base-class setup
		// that runs there.
		mRegInfo = (RegInfo) getIntent().getSerializableExtra("reg");
		if(getIntent().hasExtra("user")){
			mUser = (UserDetail) getIntent().getSerializableExtra("user");
		}
		super.onCreate(savedInstanceState);

		FinalActivity.initInjectedView(this);
		// Makes album picks go through launchCrop instead of being uploaded directly (see
		// onActivityResult).
		mIsChoosePhotoCrop = true;
		setTheme(R.style.ActionSheetStyleIOS7);

		registerActivityEventHandler(BFMEventCode.HTTP_Reg,
				new LoginSuccessLaunchMainActivityEventHandler(
						MainActivity.class));

		mEventManager.registerEventRunner(BFMEventCode.HTTP_Reg,
				new RegRunner());
		// The profile update is a plain post to "/user/updata". Its result is handled in
		// onEventRunEnd.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_ChangePersonalInfo, new SimpleRunner("/user/updata"));
		initView();

	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mAddBackButton = true;
		attribute.mTitleTextStringId = R.string.login_fill_info;
		attribute.mActivityLayoutId = R.layout.activity_regname;
	}

	private void initView() {

		new EditTextClearHelper(mEditTextName,findViewById(R.id.ivCleanName));
		new EditTextClearHelper(mEditTextPosition,findViewById(R.id.ivCleanPosition));

		registerEditTextForClickOutSideHideIMM(mEditTextName);
		registerEditTextForClickOutSideHideIMM(mEditTextPosition);
		mEditTextName.setHintTextColor(getResources().getColor(R.color.white_dim));
		mTextViewIndustry.setHintTextColor(getResources().getColor(R.color.white_dim));
		mEditTextPosition.setHintTextColor(getResources().getColor(R.color.white_dim));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.layout_sex_male) {
			mSex = Sex.MALE.getStringValue();
			setSexViews();
		} else if (id == R.id.layout_sex_female) {
			mSex = Sex.FEMALE.getStringValue();
			setSexViews();
		} else if (id == R.id.btn_refer) {
			String name = mEditTextName.getText().toString().trim();
			String position = mEditTextPosition.getText().toString().trim();
			if (infoIsOk(name, position)) {
				mRegInfo.name = name;
				// mSex is a Sex string value or null. infoIsOk has already rejected null at this
				// point.
				mRegInfo.sex = mSex;
				mRegInfo.career_id = mCareerId;
				mRegInfo.position = position;
				if(mRegInfo.is_edit){
					// The cached user only gets name and sex here. pic and thumb_pic are copied
					// into it after the update succeeds.
					if(mUser != null){
						mUser.setName(name);
						mUser.sex = mSex;
					}
					HashMap<String, String> mHttpValues = new HashMap<String, String>();
					mHttpValues.put("user", mRegInfo.user);
					mHttpValues.put("name", name);
					mHttpValues.put("sex", mSex);
					mHttpValues.put("career_id", mCareerId);
					mHttpValues.put("position", position);
					mHttpValues.put("pic", mRegInfo.pic);
					mHttpValues.put("thumb_pic", mRegInfo.thumb_pic);
					// The event gets its own copy of the map, with keys matching the server
					// fields.
					pushEvent(BFMEventCode.HTTP_ChangePersonalInfo, new HashMap<String, String>(mHttpValues));
				}else{
					pushEvent(BFMEventCode.HTTP_Reg, mRegInfo);
				}
			}
		} else if (id == R.id.et_industry) {
			Bundle b = new Bundle();
			b.putString("data", "career_id");
			b.putString("title", getString(R.string.industry));
			b.putInt("code", BFMEventCode.HTTP_GetCareerList);
			b.putString("url", "/user/career");
			SystemUtils.launchActivityForResult(this,
					ChooseListActivity.class, b, mRequestCode);
		} else if (id == R.id.ivAvatar) {
			// Requests a square crop for the avatar.
			mIsCropPhotoSquare = true;
			showActionSheet();
		}
	}

	public void showActionSheet() {

		ActionSheet mActionSheet = ActionSheet.createBuilder(this,
				getSupportFragmentManager())
				.setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles(
						getString(R.string.personalinfo_add_avatar),
						getString(R.string.photograph),
						getString(R.string.choose_from_albums))
				.setCancelableOnTouchOutside(true).setListener(this).show();
		// Called on the sheet that show() returned.
		mActionSheet.hasTitle(true);
	}

	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		if(evt.getEventCode() == BFMEventCode.HTTP_ChangePersonalInfo){
			if(evt.isSuccess()){
				
				if(mUser != null){
					// pic and thumb_pic come from the latest HTTP_PostFile result, stored in
					// mRegInfo.
					mUser.pic = mRegInfo.pic;
					mUser.thumb_pic = mRegInfo.thumb_pic;
					VCardProvider.getInstance().saveVCard(mUser);
				}
				SharedPreferenceDefine.setStringValue("httpuser",
						mRegInfo.account);
				// Logs into IM with the user id and the MD5 digest of mRegInfo.pass.
				IMKernel.login(mRegInfo.user,
						Encrypter.encryptByMD5(mRegInfo.pass));
				
				// A single-task launch of MainActivity, after which this screen finishes.
				Intent i = SystemUtils.createSingleTaskIntent(this,
						MainActivity.class);
				startActivity(i);
				finish();
			}
		}
		if (evt.getEventCode() == EventCode.HTTP_PostFile) {
			if (evt.isSuccess()) {
				// The upload returns the full image URL at index 0 and the thumbnail at index 1.
				// The thumbnail is shown, with login_avatar as the placeholder.
				String pic = (String) evt.getReturnParamAtIndex(0);
				String thumb = (String) evt.getReturnParamAtIndex(1);
				XApplication.setBitmap(mImageViewAvatar, thumb,
						R.drawable.login_avatar);
				mRegInfo.pic = pic;
				mRegInfo.thumb_pic = thumb;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results with other request codes, such as 15001 from launchCrop, reach only
		// super.onActivityResult, which runs first for every result.
		if (resultCode == RESULT_OK) {
			if (requestCode == mRequestCode) {
				ChooseItem result = (ChooseItem) data
						.getSerializableExtra("result");
				// The id is what gets submitted as career_id, while the name is only shown.
				mCareerId = result.getId();
				mTextViewIndustry.setText(result.name);
			} else if (requestCode == RequestCode_LaunchChoosePhoto
					&& data != null) {
				String filePath = data.getStringExtra("path");
				String displayName = data.getStringExtra("displayName");
				// mIsChoosePhotoCrop is set to true in onCreate, so picks are cropped before
				// upload unless something else clears it.
				if (mIsChoosePhotoCrop) {
					launchCrop(filePath);
				} else {
					onPictureChoosed(filePath, displayName);
				}
			}
		}
	}

	protected void setSexViews() {
		// Runs only right after mSex is assigned, so it is non-null here. A value matching neither
		// sex leaves the views unchanged.
		if (mSex.equals(Sex.FEMALE.getStringValue())) {
			mViewSexMale.setBackgroundResource(R.drawable.sharp_roundcorner_rectangle);
			mTextViewSexMale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_male, 0, 0, 0);
			mTextViewSexMale.setTextColor(getResources().getColor(R.color.login_sex_color));
			
			mViewSexFemale.setBackgroundResource(R.drawable.login_female_bg);
			mTextViewSexFemale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_female_selected, 0, 0, 0);
			mTextViewSexFemale.setTextColor(getResources().getColor(R.color.white));
		} else if (mSex.equals(Sex.MALE.getStringValue())) {
			mViewSexMale.setBackgroundResource(R.drawable.login_male_bg);
			mTextViewSexMale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_male_selected, 0, 0, 0);
			mTextViewSexMale.setTextColor(getResources().getColor(R.color.white));
			
			mViewSexFemale.setBackgroundResource(R.drawable.sharp_roundcorner_rectangle);
			mTextViewSexFemale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_female, 0, 0, 0);
			mTextViewSexFemale.setTextColor(getResources().getColor(R.color.login_sex_color));
		}
	}

	protected boolean infoIsOk(String nickname, String position) {
		boolean isOk = false;
		// Checks run in a fixed order and stop at the first failure, showing one toast: avatar,
		// name empty, name emoji, name sensitivity, sex, industry, position empty, position emoji.
		if(TextUtils.isEmpty(mRegInfo.pic) || TextUtils.isEmpty(mRegInfo.thumb_pic)){
			mToastManager.show(R.string.fill_info_toast_avatar);
		}else{
			if(TextUtils.isEmpty(nickname)){
				mToastManager.show(R.string.fill_info_toast_nickname);
			}else if(SystemUtils.hasEmoji(nickname)){
				mToastManager.show(R.string.fill_info_toast_nickname_emoji);
			}else if(BUtils.nameIsNotSensitive(BUtils.getNameSensitiveWords(), nickname, false)){
				if(TextUtils.isEmpty(mSex)){
					mToastManager.show(R.string.fill_info_toast_sex);
				}else if(TextUtils.isEmpty(mCareerId)){
					mToastManager.show(R.string.login_hint_industry);
				}else if(TextUtils.isEmpty(position)){
					mToastManager.show(R.string.login_hint_position);
				}else if(SystemUtils.hasEmoji(position)){
					mToastManager.show(R.string.login_hint_position_toast_emoji);
				}else{
					isOk = true;
				}
			}
		}
		return isOk;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		BUtils.slidingOut(this);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0, the first entry (the add-avatar label), does nothing here. Index 1 opens the
		// camera and index 2 opens the album.
		if (1 == index) {
			launchCameraPhoto(true);
		} else if (2 == index) {
			ChoosePhotoActivity.launchForResult(this,
					RequestCode_LaunchChoosePhoto);
		}
	}

	@Override
	protected void onPictureChoosed(String filePath, String displayPath) {
		super.onPictureChoosed(filePath, displayPath);
		// "1" is param 0 and the local file path is param 1. The result comes back in
		// onEventRunEnd as HTTP_PostFile.
		pushEvent(EventCode.HTTP_PostFile, "1", filePath);
	}

	protected void launchCrop(String filePath) {
		// Makes sure the crop output location exists, then deletes whatever file is already there
		// before cropping.
		FileHelper.checkOrCreateDirectory(FilePaths.getPictureChooseFilePath());
		FileHelper.deleteFile(FilePaths.getPictureChooseFilePath());
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "image/*");
		onSetCropExtra(intent);
		// Uses the system crop action, with extras added by onSetCropExtra.
		startActivityForResult(intent, 15001);
	}
}
