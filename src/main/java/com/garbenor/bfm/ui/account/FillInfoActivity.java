/*
 * Runs a sign-up form that collects an avatar, nickname, sex, industry, position, phone, password
 * and SMS code, then registers the account through a chain of events. Tapping the code button
 * pushes HTTP_GetCode; on success, mPhone is stored and a 60-second countdown starts on the code
 * button. Submit validates the form locally, then pushes HTTP_VerifyCode. Its success copies the
 * fields into mRegInfo and pushes HTTP_Reg, whose success opens MainActivity. The avatar is chosen
 * from an action sheet, cropped, and uploaded with HTTP_PostFile, whose returned URLs fill
 * mRegInfo, and submit requires those URLs.
 */
package com.garbenor.bfm.ui.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.BFMSharedPreferenceDefine;
import com.garbenor.bfm.R;
import com.garbenor.bfm.Sex;
import com.garbenor.bfm.activity.ChoosePhotoActivity;
import com.garbenor.bfm.activity.MainActivity;
import com.garbenor.bfm.ui.my.ChooseItem;
import com.garbenor.bfm.ui.my.ChooseListActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.FilePaths;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.extention.login.VerifyUtils;
import com.garbenor.extention.search.EditTextClearHelper;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.io.File;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class FillInfoActivity extends XBaseActivity implements 
			View.OnClickListener,ActionSheet.ActionSheetListener{

	/**
	 * Request code for ChoosePhotoActivity, matched in onActivityResult; cropping uses the
	 * separate code 15001.
	 */
	public static final int RequestCode_LaunchChoosePhoto = 15005;
	
	private static final int MSG_COUNTDOWN = 1;
	
	@ViewInject(id=R.id.et_name)
	EditText mEditTextName;
	
	@ViewInject(id=R.id.et_position)
	EditText mEditTextPosition;
	
	@ViewInject(id=R.id.et_phone)
	EditText mEditPhone;
	@ViewInject(id=R.id.et_pwd)
	EditText mEditPwd;
	@ViewInject(id=R.id.et_code)
	EditText mEditCode;
	@ViewInject(click="onClick",id=R.id.btn_code)
	TextView mBtnCode;
	
	@ViewInject(click="onClick",id=R.id.btn_refer)
	TextView mBtnSubmit;
	
	@ViewInject(click="onClick",id = R.id.et_industry)
	TextView mTextViewIndustry;
	
	@ViewInject(click="onClick",id = R.id.ivAvatar)
	ImageView mImageViewAvatar;
	
	@ViewInject(click="onClick",id=R.id.layout_sex_male)
	View mViewSexMale;
	
	@ViewInject(click="onClick",id=R.id.layout_sex_female)
	View mViewSexFemale;
	
	@ViewInject(id=R.id.tv_sex_male)
	TextView mTextViewSexMale;
	
	@ViewInject(id=R.id.tv_sex_female)
	TextView mTextViewSexFemale;
	
	/**
	 * Request code for the industry chooser; its result sets mCareerId and the industry label.
	 */
	private int mRequestCode = 1200;//保存职业
	
	/**
	 * Taken from the intent extra "reg"; initView and every event branch dereference it, so the
	 * launcher must supply it.
	 */
	private RegInfo mRegInfo;
	
	/**
	 * Phone number that the last successful code request went to; it stays null until then, and
	 * submit rejects any other number.
	 */
	private String mPhone;
	
	/**
	 * Stays null until a sex layout is tapped; setSexViews calls equals on it, so it runs only
	 * after one of those taps.
	 */
	private String mSex;
	
	private String mCareerId;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			int time = msg.arg1;
			startCountDown(time - 1);
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mRegInfo = (RegInfo) getIntent().getSerializableExtra("reg");
		super.onCreate(savedInstanceState);
		// Binds the @ViewInject fields and their onClick handlers; initView uses those fields, so
		// this must run first.
		FinalActivity.initInjectedView(this);
		
		// Events pushed with these codes run in these runners, and their results come back through
		// onEventRunEnd.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetCode, new GetCodeRunner());
		mEventManager.registerEventRunner(BFMEventCode.HTTP_VerifyCode, new VerifyCodeRunner());
		mEventManager.registerEventRunner(BFMEventCode.HTTP_Reg, new RegRunner());		
		
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending countdown message so the chain stops and does not update the button
		// after destroy.
		mHandler.removeMessages(MSG_COUNTDOWN);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mAddBackButton = true;
		attribute.mTitleTextStringId = R.string.login_fill_info;
		attribute.mActivityLayoutId = R.layout.activity_org_data;
	}

	private void initView(){
		setTheme(R.style.ActionSheetStyleIOS7);
		new EditTextClearHelper(mEditTextName, findViewById(R.id.ivCleanName));
		new EditTextClearHelper(mEditTextPosition, findViewById(R.id.ivCleanPosition));
		new EditTextClearHelper(mEditPhone, findViewById(R.id.ivCleanPhone));
		new EditTextClearHelper(mEditPwd, findViewById(R.id.ivCleanPwd));
		new EditTextClearHelper(mEditCode, findViewById(R.id.ivCleanCode));
		registerEditTextForClickOutSideHideIMM(mEditTextName);
		registerEditTextForClickOutSideHideIMM(mEditTextPosition);
		registerEditTextForClickOutSideHideIMM(mEditPhone);
		registerEditTextForClickOutSideHideIMM(mEditPwd);
		registerEditTextForClickOutSideHideIMM(mEditCode);
		
		mEditTextName.setHintTextColor(getResources().getColor(R.color.white_dim));
		mTextViewIndustry.setHintTextColor(getResources().getColor(R.color.white_dim));
		mEditTextPosition.setHintTextColor(getResources().getColor(R.color.white_dim));
		mEditPhone.setHintTextColor(getResources().getColor(R.color.white_dim));
		mEditPwd.setHintTextColor(getResources().getColor(R.color.white_dim));
		mEditCode.setHintTextColor(getResources().getColor(R.color.white_dim));
		
		// Prefills the nickname from the passed RegInfo and puts the cursor at its end.
		if(!TextUtils.isEmpty(mRegInfo.name)) {
			mEditTextName.setText(mRegInfo.name);
			mEditTextName.setSelection(mRegInfo.name.length());
		}
		
		// Shows the existing thumbnail, with login_avatar as the placeholder.
		if(!TextUtils.isEmpty(mRegInfo.thumb_pic)){
			XApplication.setBitmap(mImageViewAvatar, mRegInfo.thumb_pic, R.drawable.login_avatar);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Only a successful registration is handled here: it saves the login type and opens
		// MainActivity as a single-task activity, then closes this screen.
		if(event.getEventCode() == BFMEventCode.HTTP_Reg){
			if(event.isSuccess()){				
				BFMSharedPreferenceDefine.setLoginType();
				Intent intent = SystemUtils.createSingleTaskIntent(this, MainActivity.class);
				startActivity(intent);				
				finish();				
			}
		}else if(event.getEventCode() == BFMEventCode.HTTP_GetCode){
			if(event.isSuccess()){
				// The GetCode params are ("1", phone), so index 1 is the number that received the
				// code.
				mPhone = (String) event.getParamAtIndex(1);
				mToastManager.show(R.string.reg_toast_code_send);
				// The button stays disabled until onCountDownFinish enables it again.
				startCountDown(60);
				mBtnCode.setEnabled(false);
				mBtnCode.setBackgroundResource(R.drawable.gen_btn);
			}else{
				mToastManager.show(event.getFailMessage());
			}	
		}else if(event.getEventCode() == BFMEventCode.HTTP_VerifyCode){ //验证码验证
			if(event.isSuccess()){
				// The VerifyCode params are (phone, code, name, position, pass), so indices 0, 2,
				// 3 and 4 are read and the code at index 1 is not stored.
				String phone = (String) event.getParamAtIndex(0);
				String nickName = (String) event.getParamAtIndex(2);
				String position = (String) event.getParamAtIndex(3);
				String password = (String) event.getParamAtIndex(4);
				mRegInfo.account = phone;
				mRegInfo.pass = password;
				mRegInfo.name = nickName;
				mRegInfo.sex = mSex;
				mRegInfo.career_id = mCareerId;
				mRegInfo.position = position;
				pushEvent(BFMEventCode.HTTP_Reg, mRegInfo);
			}else{
				mToastManager.show(event.getFailMessage());
			}
		}else if(event.getEventCode() == EventCode.HTTP_PostFile){
			if(event.isSuccess()){
				String pic = (String) event.getReturnParamAtIndex(0);
				String thumb = (String) event.getReturnParamAtIndex(1);
				XApplication.setBitmap(mImageViewAvatar, thumb, R.drawable.login_avatar);
				mRegInfo.pic = pic;
				mRegInfo.thumb_pic = thumb;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		if(resultCode == RESULT_OK){
			if(requestCode == mRequestCode){
				// ChooseListActivity returns the picked ChooseItem under "result".
				ChooseItem item = (ChooseItem) data.getSerializableExtra("result");
				mCareerId = item.getId();
				mTextViewIndustry.setText(item.name);
			}else if(requestCode == RequestCode_LaunchChoosePhoto && data != null){				
				String filePath = data.getStringExtra("path");
				String displayName = data.getStringExtra("displayName");
				// The avatar tap sets the crop flag, so the picked file goes to launchCrop;
				// otherwise it is uploaded directly.
				if(mIsChoosePhotoCrop){
					launchCrop(filePath);
				}else{
					onPictureChoosed(filePath, displayName);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btn_code){
			String phone = mEditPhone.getText().toString().trim();
			if(BUtils.checkPhoneNumber(phone)){
				// The "1" becomes the request's type field in GetCodeRunner.
				pushEvent(BFMEventCode.HTTP_GetCode,"1", phone);
			}
		}else if(id == R.id.layout_sex_male){
			mSex = Sex.MALE.getStringValue();
			setSexViews();
		}else if(id == R.id.layout_sex_female){
			mSex = Sex.FEMALE.getStringValue();
			setSexViews();
		}else if(id == R.id.btn_refer){
			String phone = mEditPhone.getText().toString().trim();
			String pass = mEditPwd.getText().toString().trim();
			String code = mEditCode.getText().toString().trim();
			String name = mEditTextName.getText().toString().trim();
			String position = mEditTextPosition.getText().toString().trim();
			// Profile fields are checked first, each failure showing its own toast. Then phone
			// format, password, code and the number matched against mPhone are checked, and &&
			// stops at the first failure.
			if(infoIsOk(name,position)){
				if(BUtils.checkPhoneNumber(phone) && VerifyUtils.checkPassword(pass) 
						&& VerifyUtils.checkCode(code) && infoIsOk(phone)){
					pushEvent(BFMEventCode.HTTP_VerifyCode, phone, code, name, position, pass);
				}
			}
		}else if(id == R.id.et_industry){
			// Launches the generic list chooser for the career list endpoint; the pick returns
			// under mRequestCode.
			Bundle bundle = new Bundle();
			bundle.putString("data", "career_id");
			bundle.putString("title", getString(R.string.industry));
			bundle.putInt("code", BFMEventCode.HTTP_GetCareerList);
			bundle.putString("url", "/user/career");
			SystemUtils.launchActivityForResult(this, ChooseListActivity.class, bundle, mRequestCode);
		}else if(id == R.id.ivAvatar){
			// Inherited flags that make the chosen photo go through a square crop.
			mIsChoosePhotoCrop = true;
			mIsCropPhotoSquare = true;
			showActionSheet();
		}
	}
	
	public void showActionSheet() {

		// Buttons get indices 0 to 2; with hasTitle(true) the first entry acts as a title, so
		// onOtherButtonClick handles only 1 (camera) and 2 (album).
		ActionSheet mActionSheet = ActionSheet
				.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles(
						getString(R.string.personalinfo_add_avatar),
						getString(R.string.photograph),
						getString(R.string.choose_from_albums)
						)
				.setCancelableOnTouchOutside(true).setListener(this)
				.show();
		mActionSheet.hasTitle(true);
	}
	
	protected void setSexViews(){
		// Highlights the chosen sex and resets the other; any value other than the two Sex strings
		// leaves both views unchanged.
		if(mSex.equals(Sex.FEMALE.getStringValue())){
			mViewSexMale.setBackgroundResource(R.drawable.sharp_roundcorner_rectangle);
			mTextViewSexMale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_male, 0, 0, 0);//设置男性肯定不选中
			mTextViewSexMale.setTextColor(getResources().getColor(R.color.login_sex_color));
			mViewSexFemale.setBackgroundResource(R.drawable.login_female_bg);
			mTextViewSexFemale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_female_selected, 0, 0, 0);
			mTextViewSexFemale.setTextColor(getResources().getColor(R.color.white));
		}else if(mSex.equals(Sex.MALE.getStringValue())){
			mViewSexMale.setBackgroundResource(R.drawable.login_male_bg);
			mTextViewSexMale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_male_selected, 0, 0, 0);
			mTextViewSexMale.setTextColor(getResources().getColor(R.color.white));
			mViewSexFemale.setBackgroundResource(R.drawable.sharp_roundcorner_rectangle);
			mTextViewSexFemale.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_female, 0, 0, 0);//设置女性肯定不选中
			mTextViewSexFemale.setTextColor(getResources().getColor(R.color.login_sex_color));
		}
	}
	
	/**
	 * Checks run in a fixed order: avatar uploaded, nickname non-empty and emoji-free, nickname
	 * passing the sensitive-word check, then sex, industry, and a non-empty emoji-free position.
	 * The first failure shows its toast and returns false. If the sensitive-word check fails, this
	 * method shows no toast of its own.
	 */
	protected boolean infoIsOk(String nickname,String position){
		boolean ok = false;
		if(TextUtils.isEmpty(mRegInfo.pic) || TextUtils.isEmpty(mRegInfo.thumb_pic)){
			mToastManager.show(R.string.fill_info_toast_avatar);
		}else if(TextUtils.isEmpty(nickname)) {
			mToastManager.show(R.string.fill_info_toast_nickname);
		}else if(SystemUtils.hasEmoji(nickname)) {
			mToastManager.show(R.string.fill_info_toast_nickname_emoji);
		}else if(BUtils.nameIsNotSensitive(BUtils.getNameSensitiveWords(), nickname,false)){
			if(TextUtils.isEmpty(mSex)) {
				mToastManager.show(R.string.fill_info_toast_sex);
				
			}else if(TextUtils.isEmpty(mCareerId)){
				mToastManager.show(R.string.login_hint_industry);
				
			}else if(TextUtils.isEmpty(position)){
				mToastManager.show(R.string.login_hint_position);
			}else if(SystemUtils.hasEmoji(position)) {
				mToastManager.show(R.string.login_hint_position_toast_emoji);
			}else {
				ok = true;
			}
		}
		return ok;
	}
	
	
	/**
	 * Returns true when no code has been requested yet (mPhone null) or the entered number equals
	 * the one that received the code.
	 */
	private boolean infoIsOk(String phone){
		if(mPhone != null && !mPhone.equals(phone)){
			mToastManager.show(R.string.reg_toast_phone_wrong);
			return false;
		}
		return true;
	}
	
	/**
	 * 倒计时
	 * @param num
	 */
	private void startCountDown(int num){
		// A positive num shows it and schedules the next tick one second later; 0 or less ends the
		// countdown.
		if(num > 0){
			mBtnCode.setText(num+"");
			Message msg = new Message();
			msg.what = MSG_COUNTDOWN;
			msg.arg1 = num;
			mHandler.sendMessageDelayed(msg, 1000);
		}else{
			onCountDownFinish();
		}
	}
	
	public void onCountDownFinish(){
		// Removes any queued tick so a stray message cannot restart the count, then re-enables the
		// button with the resend label.
		mHandler.removeMessages(MSG_COUNTDOWN);
		mBtnCode.setText(getString(R.string.reg_btn_code_re));
		mBtnCode.setEnabled(true);
		mBtnCode.setBackgroundResource(R.drawable.gen_btn);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 1 opens the camera and index 2 the photo picker, whose result returns under
		// RequestCode_LaunchChoosePhoto.
		if (1 == index){
			launchCameraPhoto(true);
		}else if (2 == index){
			ChoosePhotoActivity.launchForResult(this, RequestCode_LaunchChoosePhoto);
		}
	}
	
	
	@Override
	protected void onPictureChoosed(String filePath, String displayName) {
		super.onPictureChoosed(filePath, displayName);
		// Uploads the file; the returned URLs are handled in the HTTP_PostFile branch of
		// onEventRunEnd.
		pushEvent(EventCode.HTTP_PostFile,"1", filePath);
	}
	
	protected void launchCrop(String filePath) {
		// Makes sure the pick directory exists and removes any file already at the pick path
		// before cropping.
		FileHelper.checkOrCreateDirectory(FilePaths
				.getPictureChooseFilePath());
		FileHelper.deleteFile(FilePaths.getPictureChooseFilePath());
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "image/*");

		// onSetCropExtra adds the crop options; the result returns under code 15001, which this
		// class's onActivityResult passes only to super.
		onSetCropExtra(intent);
		startActivityForResult(intent, 15001);
	}
}
