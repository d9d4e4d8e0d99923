/*
 * Screen that binds a phone number to the account passed in the "user" extra. The code button
 * validates the number and fires HTTP_GetCode; on success the number is remembered and a 60-second
 * countdown runs on the button through a Handler message loop. The next button validates phone,
 * code and password, checks that the phone still matches the one the code went to, and fires
 * HTTP_BindPhone. When that succeeds, the screen logs in to IM, saves the user's vCard and opens
 * MainActivity. Both requests run through runners registered in onCreate, and their results come
 * back to onEventRunEnd.
 */
package com.garbenor.bfm.ui.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.BFMSharedPreferenceDefine;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.MainActivity;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.extention.login.VerifyUtils;
import com.garbenor.extention.search.EditTextClearHelper;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class BindPhoneActivity extends XBaseActivity implements View.OnClickListener{
	
	@ViewInject(id = R.id.et_phone)
	EditText mEditPhone;
	@ViewInject(id = R.id.et_code)
	EditText mEditCode;
	@ViewInject(id = R.id.et_pwd)
	EditText mEditPwd;
	@ViewInject(id = R.id.btn_code, click = "onClick")
	TextView mBtnCode;
	@ViewInject(id = R.id.btn_next, click = "onClick")
	TextView mBtnNext;
	
	/**
	 * Account being bound, read from the "user" extra; it must be non-null because both click
	 * branches dereference it.
	 */
	private UserDetail mUser;
	/**
	 * Password from the "pwd" extra, used for the IM login after binding rather than the password
	 * typed on this screen.
	 */
	private String mPwd;
	/**
	 * Phone number that the last successful code request went to; it stays null until a code has
	 * been sent, and while it is null infoIsOk accepts any number.
	 */
	private String mPhone;
	
	private static final int MSG_COUNTDOWN = 1;
	
	/**
	 * Each tick calls startCountDown with one second less; msg.what is not checked, so every
	 * message posted to this handler counts as a tick.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			startCountDown(msg.arg1 - 1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so they are already set if the base class
		// calls back into this activity while it is being created.
		mUser = (UserDetail) getIntent().getSerializableExtra("user");
		mPwd = getIntent().getStringExtra("pwd");
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetCode, new GetCodeRunner());
		mEventManager.registerEventRunner(BFMEventCode.HTTP_BindPhone, new BindPhoneRunner());
		
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending tick so the handler no longer updates the button once the activity is
		// gone.
		mHandler.removeMessages(MSG_COUNTDOWN);
	}

	private void initView() {
		new EditTextClearHelper(mEditPhone, findViewById(R.id.ivCleanPhone));
		new EditTextClearHelper(mEditPwd, findViewById(R.id.ivCleanPwd));
		new EditTextClearHelper(mEditCode, findViewById(R.id.ivCleanCode));
		
		registerEditTextForClickOutSideHideIMM(mEditPhone);
		registerEditTextForClickOutSideHideIMM(mEditPwd);
		registerEditTextForClickOutSideHideIMM(mEditCode);
		
		mEditPhone.setHintTextColor(getResources().getColor(R.color.white_dim));
		mEditPwd.setHintTextColor(getResources().getColor(R.color.white_dim));
		mEditCode.setHintTextColor(getResources().getColor(R.color.white_dim));

	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.login_bind_phone;
		ba.mActivityLayoutId = R.layout.activity_reg;
	}



	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_code:
			String phone2 = mEditPhone.getText().toString().trim();
			if(BUtils.checkPhoneNumber(phone2)){
				// The number is stored on mUser as soon as it passes the format check, before the
				// server confirms that a code was sent.
				mUser.phone = phone2;
				pushEvent(BFMEventCode.HTTP_GetCode,"3",phone2,mUser.getId());
			}
			break;
		case R.id.btn_next:
			String phone = mEditPhone.getText().toString().trim();
			String code = mEditCode.getText().toString().trim();
			String pwd = mEditPwd.getText().toString().trim();
			if(BUtils.checkPhoneNumber(phone) && VerifyUtils.checkPassword(pwd) && VerifyUtils.checkCode(code)){
				if(infoIsOk(phone)){
					pushEvent(BFMEventCode.HTTP_BindPhone,phone,code,pwd,mUser.getId());
				}
			}
			break;
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == BFMEventCode.HTTP_GetCode){
			if(event.isSuccess()){
				// Index 1 is the phone pushed by onClick; it is kept so infoIsOk can compare it
				// with the number submitted later.
				mPhone = (String) event.getParamAtIndex(1);
				mToastManager.show(R.string.reg_toast_code_send);
				// The button shows 60, then 59 a second later, and so on; at 0 onCountDownFinish
				// re-enables it.
				startCountDown(60);
				mBtnCode.setEnabled(false);
				mBtnCode.setBackgroundResource(R.drawable.gen_btn);
			}else{
				mToastManager.show(event.getFailMessage());
			}
		}else if(event.getEventCode() == BFMEventCode.HTTP_BindPhone){
			if(event.isSuccess()){
				// On success the steps run in order: IM login, login type saved, vCard cached,
				// then a single-task intent replaces this screen with MainActivity.
				IMKernel.login(mUser.getId(), mPwd);
				BFMSharedPreferenceDefine.setLoginType();
				VCardProvider.getInstance().saveVCard(mUser);
				Intent i = SystemUtils.createSingleTaskIntent(this, MainActivity.class);
				startActivity(i);
				finish();
			}else{
				mToastManager.show(event.getFailMessage());
			}
		}
	}
	
	private boolean infoIsOk(String phone){
		// Rejects only when a code was requested for a different number, for example a code sent
		// to one number followed by a submit with another.
		if (mPhone != null && !mPhone.equals(phone)) {
			mToastManager.show(R.string.reg_toast_phone_wrong);
			return false;
		}
		return true;
	}
	
	private void startCountDown(int time){
		// A time of 0 or below ends the countdown instead of posting another message.
		if(time > 0){
			mBtnCode.setText(time + "");
			Message msg = new Message();
			msg.what = MSG_COUNTDOWN;
			msg.arg1 = time;
			mHandler.sendMessageDelayed(msg, 1000);
		}else{
			onCountDownFinish();
		}
	}
	
	public void onCountDownFinish(){
		// Clears any queued tick so that an early call does not leave the countdown running.
		mHandler.removeMessages(MSG_COUNTDOWN);
		mBtnCode.setText(getString(R.string.reg_btn_code_re));
		mBtnCode.setEnabled(true);
		mBtnCode.setBackgroundResource(R.drawable.gen_btn);
	}
	
	private static class BindPhoneRunner extends XHttpRunner {

		@Override
		public void onEventRun(Event event) throws Exception {
			// Parameter order matches the pushEvent call in onClick: phone, code, password, user
			// id.
			String phone = (String) event.getParamAtIndex(0);
			String code = (String) event.getParamAtIndex(1);
			String pass = (String) event.getParamAtIndex(2);
			String user = (String) event.getParamAtIndex(3);
			
			RequestParams params = new RequestParams();
			params.add("phone", phone);
			params.add("code", code);
			// The password is sent as the output of Encrypter.encryptByMD5, not as typed.
			params.add("pass", Encrypter.encryptByMD5(pass));
			params.add("user", user);
			
			doPost(event, "/user/bindphone", params);
			// Success is set only when doPost returns without throwing.
			event.setSuccess(true);
		}
	}

}
