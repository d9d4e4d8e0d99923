/*
 * Runs the password-recovery screen, where a phone, an SMS code and a new password entered twice
 * are collected. The code button pushes HTTP_GetCode, and on success the phone is stored and a
 * 60-second Handler countdown disables the button. The complete button checks the input locally,
 * keeps the new password in mVerifiedPwd and pushes HTTP_VerifyCode. When that succeeds,
 * onEventRunEnd pushes HTTP_PwdBack with the phone, the stored password and the code.
 * PwdBackRunner posts them, and success shows a toast and closes the screen.
 */
package com.garbenor.bfm.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.extention.login.VerifyUtils;
import com.garbenor.extention.search.EditTextClearHelper;
import com.garbenor.utils.Encrypter;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class PwdBackActivity extends XBaseActivity implements View.OnClickListener , TextWatcher{
    /**
     * The "what" value of countdown messages, used to cancel a pending tick.
     */
    private static final int MSG_COUNTDOWN = 1;
    @ViewInject(id = R.id.et_phone)
    EditText mEditPhone;
    @ViewInject(id= R.id.et_code)
    EditText mEditCode;
    @ViewInject(id = R.id.et_pwd)
    EditText mEditPwd;
    @ViewInject(id = R.id.et_pwd_re)
    EditText mEditPwdRe;
    @ViewInject(click="onClick",id = R.id.btn_code)
    TextView mBtnCode;
    @ViewInject(click="onClick",id = R.id.btn_complete)
    TextView mBtnComplete;
    /**
     * Phone from the last successful code request; null until one succeeds.
     */
    private String mPhone;
    /**
     * Holds the new password between the complete click and the verify result, because the verify
     * event carries only the phone and the code.
     */
    private String mVerifiedPwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FinalActivity.initInjectedView(PwdBackActivity.this);
        // Registers a runner for each event code so pushEvent can dispatch it; results return
        // through onEventRunEnd.
        mEventManager.registerEventRunner(BFMEventCode.HTTP_PwdBack, new PwdBackRunner());
        mEventManager.registerEventRunner(BFMEventCode.HTTP_GetCode, new GetCodeRunner());
        mEventManager.registerEventRunner(BFMEventCode.HTTP_VerifyCode, new VerifyCodeRunner());
        initView();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(MSG_COUNTDOWN);
    }
    private void initView() {
    	new EditTextClearHelper(mEditPhone, findViewById(R.id.ivCleanPhone));
    	new EditTextClearHelper(mEditPwd, findViewById(R.id.ivCleanPwd));
    	new EditTextClearHelper(mEditPwdRe, findViewById(R.id.ivCleanPwdRe));
    	new EditTextClearHelper(mEditCode, findViewById(R.id.ivCleanCode));
    	mEditPhone.addTextChangedListener(this);
        registerEditTextForClickOutSideHideIMM(mEditPhone);
        registerEditTextForClickOutSideHideIMM(mEditPwd);
        registerEditTextForClickOutSideHideIMM(mEditPwdRe);
        registerEditTextForClickOutSideHideIMM(mEditCode);
        // Opens with focus on the phone field and the soft keyboard shown.
        mEditPhone.requestFocus();
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mEditPhone, 0); 
    }
    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
        super.onInitAttribute(ba);
        ba.mAddBackButton = true;
        ba.mTitleTextStringId = R.string.pwdback;
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_code){
            String phone = mEditPhone.getText().toString().replace(" ", "");
            if(BUtils.checkPhoneNumber(phone)){
                // Params arrive in order: "2" at index 0 and the phone at index 1, which is the
                // index onEventRunEnd reads back.
                pushEvent(BFMEventCode.HTTP_GetCode,"2",phone);
            }
        }else if(id == R.id.btn_complete){
            String phone = mEditPhone.getText().toString().replace(" ", "");
            String code = mEditCode.getText().toString().trim();
            String pwd = mEditPwd.getText().toString().trim();
            String pwdRe = mEditPwdRe.getText().toString().trim();
            // Checks run in order (phone, passwords, code, phone match), and the first failure
            // stops with its own toast.
            if(BUtils.checkPhoneNumber(phone)){
                if(checkPassword(pwd, pwdRe)){
                    if(VerifyUtils.checkCode(code)){
                        if(infoIsOk(phone)){
                            mVerifiedPwd = pwd;
                            pushEvent(BFMEventCode.HTTP_VerifyCode, phone,code);
                        }
                    }
                }
            }
        }
    }
    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        if(event.getEventCode()==BFMEventCode.HTTP_GetCode){
            if(event.isSuccess()){
            	// Index 1 is the phone pushed in onClick.
            	mPhone = (String) event.getParamAtIndex(1);
                mToastManager.show(R.string.reg_toast_code_send);
                startCountDown(60);
                mBtnCode.setEnabled(false);
                mBtnCode.setBackgroundResource(R.drawable.gen_btn);
            }else{
                mToastManager.show(event.getFailMessage());
            }
        }else if(event.getEventCode()==BFMEventCode.HTTP_VerifyCode){
            if(event.isSuccess()){
                String account = (String)event.getParamAtIndex(0);
                // The password comes from the field instead of the event, as stored just before
                // the verify was pushed.
                String pass = mVerifiedPwd;
                String code = (String)event.getParamAtIndex(1);
                // Params are pushed in the order PwdBackRunner reads them: phone, password, code.
                pushEvent(BFMEventCode.HTTP_PwdBack,account,pass,code);
            }else{
                mToastManager.show(event.getFailMessage());
            }
        }else if(event.getEventCode()==BFMEventCode.HTTP_PwdBack){
            if(event.isSuccess()){
                mToastManager.show(R.string.pwdback_toast_success);
                // Cancels any queued countdown tick before the screen closes.
                onCountDownFinish();
                finish();
            }
        }
    }
    /**
     * Both values arrive trimmed. An empty password gives the no-password toast, and either value
     * outside 6 to 12 characters gives the length toast. A mismatch gives the not-equal toast:
     * "abc123" against "abc124" passes the length check but fails here.
     */
    private boolean checkPassword(String pwd, String pwdRe) {
        if(TextUtils.isEmpty(pwd)){
            mToastManager.show(R.string.login_toast_no_pwd);
        }else if(pwd.length()>12||pwd.length()<6||pwdRe.length()>12||pwdRe.length()<6){
            mToastManager.show(R.string.login_toast_pwd_length);
        }else if(!pwd.equals(pwdRe)){
            mToastManager.show(R.string.my_pwd_change_toast_not_equal);
        }else{
            return true;
        }
        return false;
    }
    
    /**
     * True before any code is sent; after that, the phone must equal the one the code went to.
     */
    private boolean infoIsOk(String phone) {
        boolean phoneFlag = true;
        if(mPhone!=null){
            if(!mPhone.equals(phone)){
                mToastManager.show(R.string.reg_toast_phone_wrong);
                phoneFlag = false;
            }
        }
        return phoneFlag;
    }
    /**
     * For 60, the button shows 60 down to 1, one step per second; the next tick passes 0 and calls
     * onCountDownFinish.
     */
    private void startCountDown(int time) {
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
    
    /**
     * Each message's arg1 holds the seconds left; handling it restarts the countdown one lower.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            startCountDown(msg.arg1-1);
        };
    };
    /**
     * Removes the pending tick and restores the button so a new code can be requested.
     */
    public void onCountDownFinish() {
        mHandler.removeMessages(MSG_COUNTDOWN);
        mBtnCode.setText(getString(R.string.reg_btn_code_re));
        mBtnCode.setEnabled(true);
        mBtnCode.setBackgroundResource(R.drawable.gen_btn);
    }
    
    /**
     * Reads phone, password and code by index, hashes the password with MD5 and posts to
     * "/start/findpass". The event is marked successful once doPost returns without throwing.
     */
    private static class PwdBackRunner extends XHttpRunner{
        @Override
        public void onEventRun(Event event) throws Exception {
            String phone = (String)event.getParamAtIndex(0);
            String pass = (String)event.getParamAtIndex(1);
            String verify_code = (String)event.getParamAtIndex(2);
            RequestParams params = new RequestParams();
            params.add("phone", phone);
            params.add("pass", Encrypter.encryptByMD5(pass));
            params.add("verify_code", verify_code);
            doPost(event, "/start/findpass", params);
            event.setSuccess(true);
        }
    }
    
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Keeps the phone in 3-4-4 form with spaces: the 4th and 9th characters trigger a space
		// insert, or remove a trailing space after a deletion. The resulting lengths of 3, 5, 8 or
		// 10 match no branch, so the setText call does not loop.
		String contents = s.toString();
		int length = contents.length();
		if (length == 4) {
			if (contents.substring(3).equals(" ")) {
				contents = contents.substring(0, 3);
				mEditPhone.setText(contents);
				mEditPhone.setSelection(contents.length());
				return;
			}
			contents = contents.substring(0, 3) + " "
					+ contents.substring(3);
			mEditPhone.setText(contents);
			mEditPhone.setSelection(contents.length());
		} else if (length == 9) {
			if (contents.substring(8).equals(" ")) {
				contents = contents.substring(0, 8);
				mEditPhone.setText(contents);
				mEditPhone.setSelection(contents.length());
				return;
			}
			contents = contents.substring(0, 8) + " "
					+ contents.substring(8);
			mEditPhone.setText(contents);
			mEditPhone.setSelection(contents.length());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {}

    
}
