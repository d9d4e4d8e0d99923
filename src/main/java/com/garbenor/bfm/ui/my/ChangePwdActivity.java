/*
 * Changes the user's password. Tapping complete checks the three fields with VerifyUtils, then
 * pushes an HTTP_ChangePwd event carrying the old and new values. ChangePwdRunner, registered in
 * onCreate, MD5-hashes both values and posts them to /user/updatepass. onEventRunEnd closes the
 * screen with a slide-out on success, or toasts the failure message.
 */
package com.garbenor.bfm.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

/**
 * 修改密码
 * */
public class ChangePwdActivity extends XBaseActivity implements View.OnClickListener{

	@ViewInject(id=R.id.btn_complete)
	Button mBtnComplete;
	
	@ViewInject(id=R.id.et_pwd_old)
	EditText mEditOldPwd;//旧密码
	@ViewInject(id=R.id.et_pwd)
	EditText mEditNewPwd;//新密码
	@ViewInject(id=R.id.et_pwd_re)
	EditText mEditNewPwdRe;//重复新密码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields, so it has to run before initView uses them.
		FinalActivity.initInjectedView(this);
		
		mEventManager.registerEventRunner(BFMEventCode.HTTP_ChangePwd, new ChangePwdRunner());
		initView();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.setting_change_pwd;
	}




	private void initView(){
		new EditTextClearHelper(mEditOldPwd,findViewById(R.id.ivCleanPwdOld));
		new EditTextClearHelper(mEditNewPwd,findViewById(R.id.ivCleanPwd));
		new EditTextClearHelper(mEditNewPwdRe,findViewById(R.id.ivCleanPwdRe));
		mBtnComplete.setOnClickListener(this);
		
		registerEditTextForClickOutSideHideIMM(mEditOldPwd);
		registerEditTextForClickOutSideHideIMM(mEditNewPwd);
		registerEditTextForClickOutSideHideIMM(mEditNewPwdRe);
		
		mEditOldPwd.setHintTextColor(getResources().getColor(R.color.white_dim));
		mEditNewPwd.setHintTextColor(getResources().getColor(R.color.white_dim));
		mEditNewPwdRe.setHintTextColor(getResources().getColor(R.color.white_dim));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_complete:
			// Values are trimmed before validation, so leading or trailing spaces are neither
			// checked nor sent.
			String oldPwd = mEditOldPwd.getText().toString().trim();
			String newPwd = mEditNewPwd.getText().toString().trim();
			String newPwdRe = mEditNewPwdRe.getText().toString().trim();
			
			if(VerifyUtils.checkPasswordChange(oldPwd, newPwd, newPwdRe)){
				// Only the old and new passwords travel in the event; the repeat field is used
				// only for the check.
				pushEvent(BFMEventCode.HTTP_ChangePwd, oldPwd,newPwd);
			}
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		if(evt.getEventCode()==BFMEventCode.HTTP_ChangePwd){
			if(evt.isSuccess()){
				mToastManager.show(R.string.pwdback_toast_success);
				finish();
				BUtils.slidingOut(this);
			}else{
				mToastManager.show(evt.getFailMessage());
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		BUtils.slidingOut(ChangePwdActivity.this);
	}
	
	/**
	 * 修改密码
	 * */
	private static class ChangePwdRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event evt) throws Exception {
			String pass = (String)evt.getParamAtIndex(0);
			String newpass = (String)evt.getParamAtIndex(1);
			RequestParams params = new RequestParams();
			params.add("pass", Encrypter.encryptByMD5(pass));
			params.add("newpass", Encrypter.encryptByMD5(newpass));
			// Success is set only after doPost returns without throwing, so an exception from the
			// request skips it.
			doPost(evt, "/user/updatepass", params);
			evt.setSuccess(true);
		}
	}	
		
	

}
