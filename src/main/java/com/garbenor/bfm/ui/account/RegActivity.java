/*
 * Runs the first registration step: the user enters a phone number, requests an SMS code, then
 * submits the code and a password before moving on to FillBaseInfoActivity. Button clicks push
 * HTTP_GetCode or HTTP_VerifyCode to the event manager, and onEventRunEnd handles their results.
 * mPhone links the two requests: it is set when a code request succeeds and checked before
 * verification. mVerifiedPwd carries the password across the asynchronous verify call. A Handler
 * loop drives a 60-second resend countdown on the code button.
 */
package com.garbenor.bfm.ui.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.extention.login.VerifyUtils;
import com.garbenor.extention.search.EditTextClearHelper;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class RegActivity extends XBaseActivity 
							implements View.OnClickListener, TextWatcher{
	
	/**
	 * Sent as msg.what. onDestroy clears messages with what 1, which is this same value.
	 */
	private static final int MSG_COUNTDOWN = 1;
	
	@ViewInject(id=R.id.et_phone)EditText mEditPhone;
	@ViewInject(id=R.id.et_pwd)EditText mEditPwd;
	@ViewInject(id=R.id.et_code)EditText mEditCode;
	@ViewInject(click="onClick",id=R.id.btn_code)TextView mBtnCode;
	@ViewInject(id=R.id.btn_next,click="onClick")TextView mBtnNext;
	
	/**
	 * Phone number, with spaces removed, that the last successful code request went to. It stays
	 * null until then, and while null infoIsOk accepts any number.
	 */
	private String mPhone;
	/**
	 * Password saved when HTTP_VerifyCode is pushed and read back when that event succeeds,
	 * because the event itself carries only the phone and the code.
	 */
	private String mVerifiedPwd;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			startCountDown(msg.arg1 - 1);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FinalActivity.initInjectedView(this);
		
		// When the main screen launches, this registration screen closes itself (see
		// onEventRunEnd).
		addAndManageEventListener(BFMEventCode.LOCAL_MainActivityLaunched);
		
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetCode, new GetCodeRunner());
		mEventManager.registerEventRunner(BFMEventCode.HTTP_VerifyCode, new VerifyCodeRunner());
		
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued countdown tick, so the handler cannot update mBtnCode after the
		// activity is destroyed.
		mHandler.removeMessages(1);
	}

	private void initView(){
		
		new EditTextClearHelper(mEditPhone,findViewById(R.id.ivCleanPhone));
		new EditTextClearHelper(mEditPwd,findViewById(R.id.ivCleanPwd));
		new EditTextClearHelper(mEditCode,findViewById(R.id.ivCleanCode));
		
		mEditPhone.addTextChangedListener(this);
		registerEditTextForClickOutSideHideIMM(mEditPhone);
		registerEditTextForClickOutSideHideIMM(mEditPwd);
		registerEditTextForClickOutSideHideIMM(mEditCode);
		mEditPhone.setHintTextColor(getResources().getColor(R.color.white_dim));
		mEditPwd.setHintTextColor(getResources().getColor(R.color.white_dim));
		mEditCode.setHintTextColor(getResources().getColor(R.color.white_dim));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mAddBackButton = true;
		attribute.mTitleTextStringId = R.string.reg;
		attribute.mActivityLayoutId = R.layout.activity_reg;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	/** Formats the phone number as "xxx xxxx xxxx" while typing. */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Example: typing "1381" gives length 4 with a non-space fourth character, so the text
		// becomes "138 1". Deleting back to "138 " trims it to "138". setText calls this listener
		// again, but the new lengths (5, 3, 10 or 8) match neither branch, so there is no loop.
		String contents = s.toString();
		int length = contents.length();
		if(length == 4){
			if(contents.substring(3).equals(" ")){
				contents = contents.substring(0,3);
				mEditPhone.setText(contents);
				mEditPhone.setSelection(contents.length());
			}else{
				contents = contents.substring(0,3) + " " + contents.substring(3);
				mEditPhone.setText(contents);
				mEditPhone.setSelection(contents.length());
			}
		}else if(length == 9){
			if(contents.substring(8).equals(" ")){
				contents = contents.substring(0,8);
				mEditPhone.setText(contents);
				mEditPhone.setSelection(contents.length());
			}else{
				contents = contents.substring(0,8) + " " + contents.substring(8);
				mEditPhone.setText(contents);
				mEditPhone.setSelection(contents.length());
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_code) {
			// Strips the formatting spaces, so "138 1234 5678" becomes "13812345678".
			String phone1 = mEditPhone.getText().toString().replace(" ", "");
			if(BUtils.checkPhoneNumber(phone1)){
				// The phone is event param 1. onEventRunEnd reads it back from that index into
				// mPhone.
				pushEvent(BFMEventCode.HTTP_GetCode,
						"1",
						phone1);
			}
		} else if (id == R.id.btn_next) {
			String phone2 = mEditPhone.getText().toString().replace(" ", "");
			String code = mEditCode.getText().toString().trim();
			String pwd = mEditPwd.getText().toString().trim();
			if(BUtils.checkPhoneNumber(phone2)){
				if (VerifyUtils.checkPassword(pwd)
						&& VerifyUtils.checkCode(code)) {
					if(infoIsOk(phone2)){
						mVerifiedPwd = pwd;
						pushEvent(BFMEventCode.HTTP_VerifyCode,phone2,code);
					}
				}
			}
		}
	}
	
	

	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		if(evt.getEventCode() == BFMEventCode.HTTP_GetCode){
			if(evt.isSuccess()){
				// Records which number the code went to. infoIsOk later rejects a different
				// number.
				mPhone = (String) evt.getParamAtIndex(1);
				mToastManager.show(R.string.reg_toast_code_send);
				// Starts at 60. It ticks once a second through mHandler, and onCountDownFinish
				// re-enables the button.
				startCountDown(60);
				mBtnCode.setEnabled(false);
				mBtnCode.setBackgroundResource(R.drawable.gen_btn);
			}else{
				mToastManager.show(evt.getFailMessage());
			}
		}else if(evt.getEventCode() == BFMEventCode.HTTP_VerifyCode){
			if(evt.isSuccess()){
				// Param 0 of the verify event is the space-free phone number, and it becomes the
				// account.
				String account = (String) evt.getParamAtIndex(0);
				String pass = mVerifiedPwd;
				RegInfo mRegInfo = new RegInfo();
				mRegInfo.account = account;
				// pass holds the MD5 digest of the typed password, not the plain text.
				mRegInfo.pass = Encrypter.encryptByMD5(pass);
				Bundle b = new Bundle();
				b.putSerializable("reg", mRegInfo);
				SystemUtils.launchActivity(RegActivity.this, FillBaseInfoActivity.class, b);
				BUtils.slidingIn(this);
			}else{
				mToastManager.show(evt.getFailMessage());
			}
		}else if(evt.getEventCode() == BFMEventCode.LOCAL_MainActivityLaunched){
			finish();
		}
	}
	
	/** The phone number must match the one the code was sent to. */
	private boolean infoIsOk(String phone){
		boolean isOk = true;
		if(mPhone != null && !mPhone.equals(phone)){
			isOk = false;
			mToastManager.show(R.string.reg_toast_phone_wrong);
		}
		return isOk;
	}
	
	private void startCountDown(final int time){
		// Zero or a negative value ends the countdown at once.
		if(time>0){
			mBtnCode.setText(time+"");
			Message msg = new Message();
			msg.what = MSG_COUNTDOWN;
			msg.arg1 = time;
			mHandler.sendMessageDelayed(msg, 1000);
		}else{
			onCountDownFinish();
		}
	}
	
	public void onCountDownFinish() {
		// Also cancels a pending tick when this is called directly rather than from the loop.
		mHandler.removeMessages(MSG_COUNTDOWN);
		mBtnCode.setText(getString(R.string.reg_btn_code_re));
		mBtnCode.setEnabled(true);
		mBtnCode.setBackgroundResource(R.drawable.gen_btn);
	}

}
