/*
 * Runs a phone login screen with two modes, chosen by mIsPswLogin: SMS-code login and password
 * login. In code mode, the send button requests a code and starts a 60-second button countdown
 * driven by delayed Handler messages. Login then pushes a verify event, and onEventRunEnd follows
 * it with a code-login request. That request's JSON either opens FillBaseInfoActivity or reports
 * the login to the application and opens MainActivity. In password mode, the login button pushes
 * HTTP_Login, which the registered XLoginSuccessEventHandler handles. The phone field shows spaces
 * in a 3-4-4 layout; the spaces are stripped before any request is built.
 */
package com.garbenor.bfm.ui.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.MainActivity;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.extention.login.AccountInfo;
import com.garbenor.extention.login.VerifyUtils;
import com.garbenor.extention.search.EditTextClearHelper;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the TextWatcher for the phone field and as the listener for the register/forgot-password
 * action sheet.
 */
public class NewLoginActivity extends XBaseActivity implements TextWatcher,
		ActionSheet.ActionSheetListener {
	@ViewInject(id = R.id.phone_auth_code_login_iv_logo)
	private ImageView mIvTopLogo;

	@ViewInject(id = R.id.phone_auth_code_login_tv_title)
	private TextView mTvTitle;

	@ViewInject(id = R.id.phone_auth_code_login_et_phone)
	private EditText mEtPhone;

	@ViewInject(id = R.id.phone_auth_code_login_ll_code)
	private LinearLayout mLlCodeLabel;

	@ViewInject(id = R.id.phone_auth_code_login_et_code)
	private EditText mEtCode;

	@ViewInject(click = "onClick", id = R.id.phone_auth_code_login_btn_send)
	private Button mBtnSendCode;

	@ViewInject(click = "onClick", id = R.id.phone_auth_code_login_btn_login)
	private Button mBtnLogin;

	@ViewInject(click = "onClick", id = R.id.phone_auth_code_login_tv_reg)
	private TextView mTvReg;

	@ViewInject(click = "onClick", id = R.id.phone_auth_code_login_tv_switch_login)
	private TextView mTvSwitchLogin;

	// 密码登录
	@ViewInject(id = R.id.phone_auth_code_login_ll_psw)
	private LinearLayout mLlPswLabel;

	@ViewInject(id = R.id.phone_auth_code_login_et_psw)
	private EditText mEtPsw;

	/**
	 * False at start, so the screen opens in code-login mode. The switch link flips it, and
	 * onClick reads it to pick which fields to send and what the register link does.
	 */
	private boolean mIsPswLogin;

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_phone_auth_code_login;
		ba.mHasTitle = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the @ViewInject fields and their onClick hooks; every view use below depends on
		// this having run.
		FinalActivity.initInjectedView(this);
		// 设置ActionSheet样式的Theme
		setTheme(R.style.ActionSheetStyleIOS7);
		registerEditTextForClickOutSideHideIMM(mEtPhone);
		registerEditTextForClickOutSideHideIMM(mEtCode);
		registerEditTextForClickOutSideHideIMM(mEtPsw);

		new EditTextClearHelper(mEtPhone, findViewById(R.id.iv_clean_phone));
		new EditTextClearHelper(mEtCode, findViewById(R.id.iv_clean_code));
		new EditTextClearHelper(mEtPsw, findViewById(R.id.iv_clean_psw));

		// Prefills the last saved account. It is formatted before the TextWatcher is added, so
		// this setText does not pass through onTextChanged.
		String account = SharedPreferenceDefine.getStringValue(
				"httpuser", null);
		if (!TextUtils.isEmpty(account)) {
			phoneNumTextFormat(mEtPhone, account);
			mEtPhone.setSelection(mEtPhone.getText().length());
		}
		mEtPhone.addTextChangedListener(this);

		addAndManageEventListener(BFMEventCode.LOCAL_MainActivityLaunched);
		// Maps each event code to the runner that pushEvent will dispatch to; the results come
		// back through onEventRunEnd.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_LoginGetCode,
				new SimpleRunner("/start/getcode"));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_LoginVerifyCode,
				new VerifyCodeRunner());
		mEventManager.registerEventRunner(BFMEventCode.HTTP_CodeLogin,
				new SimpleRunner("/start/codelogin"));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_Login,
				new LoginActivity.BFMLoginRunner("/start/login").setIMIdHttpKey("user_id")
						.setPwdHttpKey("pass"));
		// HTTP_Login success goes to XLoginSuccessEventHandler, whereas code login is completed by
		// hand in onEventRunEnd.
		registerActivityEventHandler(BFMEventCode.HTTP_Login,
				new XLoginSuccessEventHandler(MainActivity.class));
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == mBtnSendCode.getId()) {
			// Removes the display spaces added by onTextChanged, so "123 4567 8901" is sent as
			// "12345678901".
			String phone = mEtPhone.getText().toString().replace(" ", "");
			if (BUtils.checkPhoneNumber(phone)) {

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("phone", phone);
				params.put("type", "4");
				// The map is event param 0; onEventRunEnd reads "phone" back from it once the code
				// is sent.
				pushEvent(BFMEventCode.HTTP_LoginGetCode, params);
			}
		} else if (id == mBtnLogin.getId()) {
			if (mIsPswLogin) {// 密码登录
				String account = mEtPhone.getText().toString().replace(" ", "");
				String pwd = mEtPsw.getText().toString();
				if (VerifyUtils.checkLogin(account, pwd)) {
					// The password is sent as an MD5 hash in the map, and the plain account and
					// password follow as extra event params.
					pushEvent(BFMEventCode.HTTP_Login, new HttpMapValueBuilder()
							.put("account", account)
							.put("pass", Encrypter.encryptByMD5(pwd))
							.put("var",
									String.valueOf(SystemUtils
											.getVersionCode(this)))
							.put("device", SystemUtils.getPhoneModel())
							.build(), account, pwd);
				}
			} else {// 验证码登录
				String phone = mEtPhone.getText().toString().replace(" ", "");
				String code = mEtCode.getText().toString().trim();
				if (BUtils.checkPhoneNumber(phone)
						&& VerifyUtils.checkCode(code)) {
					// Rejects a phone that differs from the one the code was last sent to.
					if (checkInfo(phone)) {
						// The first step of code login; HTTP_CodeLogin is pushed only after this
						// verify event succeeds.
						pushEvent(BFMEventCode.HTTP_LoginVerifyCode, phone,
								code);
					}
				}
			}
		} else if (id == mTvReg.getId()) {
			// In password mode, the register link opens an action sheet offering register or
			// forgot password; in code mode it opens registration directly.
			if (mIsPswLogin) {
				showActionSheet();
			} else {
				SystemUtils.launchActivity(this, RegActivity.class);
			}
		} else if (id == mTvSwitchLogin.getId()) {
			if (mIsPswLogin) {
				// 验证码登录
				mIsPswLogin = false;
				mTvReg.setText(R.string.reg);
				mTvTitle.setText(R.string.phone_auth_code_login_title);
				mTvSwitchLogin
						.setText(R.string.phone_auth_code_login_psw_login);
				mLlCodeLabel.setVisibility(View.VISIBLE);
				mLlPswLabel.setVisibility(View.GONE);
			} else {
				// 密码登录
				mIsPswLogin = true;
				mTvReg.setText(R.string.phone_auth_code_login_reg);
				mTvTitle.setText(R.string.phone_auth_code_login_psw_login);
				mTvSwitchLogin.setText(R.string.phone_auth_code_login_title);
				mLlCodeLabel.setVisibility(View.GONE);
				mLlPswLabel.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Phone that the last successful code request went to; it stays null until then.
	 */
	private String mPhoneNum;

	/**
	 * Returns true while no code has been sent. Once one has, the phone must match exactly: if the
	 * code went to "12345678901" and the field now holds "12345678902", a toast shows and false is
	 * returned.
	 */
	private boolean checkInfo(String phone) {
		boolean phoneFlag = true;
		if (mPhoneNum != null) {
			if (!TextUtils.equals(mPhoneNum, phone)) {
				mToastManager.show(R.string.reg_toast_phone_wrong);
				phoneFlag = false;
			}
		}
		return phoneFlag;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == BFMEventCode.LOCAL_MainActivityLaunched) {
			// Once MainActivity reports its launch, this login screen closes itself.
			finish();
		} else if (event.getEventCode() == BFMEventCode.HTTP_LoginGetCode) {
			if (event.isSuccess()) {
				mPhoneNum = ((HashMap<String, String>) event.getParamAtIndex(0)).get("phone");
				mToastManager.show(R.string.reg_toast_code_send);
				// Starts at 60; the button stays disabled until the countdown reaches
				// onCountDownFinish.
				startCountDown(60);
				mBtnSendCode.setEnabled(false);
			} else {
				mToastManager.show(event.getFailMessage());
			}
		} else if (event.getEventCode() == BFMEventCode.HTTP_LoginVerifyCode) {
			if (event.isSuccess()) {
				// Reuses the phone and code that the verify event was pushed with to build the
				// code-login request.
				String phone = (String) event.getParamAtIndex(0);
				String code = (String) event.getParamAtIndex(1);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("account", phone);
				params.put("code", code);
				pushEvent(BFMEventCode.HTTP_CodeLogin, params, phone, code);
			}
		} else if (event.getEventCode() == BFMEventCode.HTTP_CodeLogin) {
			if (event.isSuccess()) {
				// The response must hold "phone", "id" and "pwd"; a missing key throws
				// JSONException, which is caught below, and the screen stays as it is.
				JSONObject jo = event.findReturnParam(JSONObject.class);
				try {
					String account = jo.getString("phone");
					String imId = jo.getString("id");
					String imPsw = jo.getString("pwd");
					// When "is_need" is "1", this opens FillBaseInfoActivity with a RegInfo and a
					// UserDetail parsed from the same JSON, and this screen is not finished.
					// Otherwise it attaches an AccountInfo to the event, notifies the application,
					// and opens MainActivity through a single-task intent.
					if (jo.has("is_need")
							&& jo.getString("is_need").equals("1")) {
						// 若没有is_need返回，就正常登录，若有is_need返回，判断是否为1
						RegInfo mRegInfo = new RegInfo();
						mRegInfo.account = account;
						mRegInfo.user = imId;
						mRegInfo.pass = imPsw;
						mRegInfo.is_edit = true;

						UserDetail user = JsonParseUtils.buildObject(
								UserDetail.class, jo);
						Bundle b = new Bundle();
						b.putSerializable("reg", mRegInfo);
						b.putSerializable("user", user);
						SystemUtils.launchActivity(this,
								FillBaseInfoActivity.class, b);
					} else {
						event.addReturnParam(new AccountInfo(account, imId,
								imPsw));
						XApplication.getApplication().notifyHttpLogin(event, jo);
						Intent i = SystemUtils.createSingleTaskIntent(this,
								MainActivity.class);
						startActivity(i);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The "what" value of the countdown messages, so removeMessages can cancel a pending tick.
	 */
	private static final int MSG_COUNTDOWN = 1122;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			startCountDown(msg.arg1 - 1);
		}
	};

	/**
	 * For time 60, the button shows 60 and a message is queued for one second later; the ticks
	 * then show 59 down to 1. The tick after 1 passes 0, which calls onCountDownFinish.
	 */
	private void startCountDown(int time) {
		if (time > 0) {
			mBtnSendCode.setText(time + "");
			Message msg = new Message();
			msg.what = MSG_COUNTDOWN;
			msg.arg1 = time;
			mHandler.sendMessageDelayed(msg, 1000);
		} else {
			onCountDownFinish();
		}
	}

	public void onCountDownFinish() {
		// Drops any queued tick so a finished countdown does not keep running.
		mHandler.removeMessages(MSG_COUNTDOWN);
		mBtnSendCode.setText(getString(R.string.phone_auth_code_login_send_code));
		mBtnSendCode.setEnabled(true);
		mBtnSendCode.setBackgroundResource(R.drawable.gen_btn);
	}

	@Override
	protected void onDestroy() {
		// Cancels a queued tick so the handler does not update views after the activity is
		// destroyed.
		mHandler.removeMessages(MSG_COUNTDOWN);
		super.onDestroy();
	}

	private void phoneNumTextFormat(EditText et, String phone) {
		// Only an 11-character value is formatted: "12345678901" becomes "123 4567 8901". Any
		// other length leaves the field unchanged.
		if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
			String str = phone.substring(0, 3) + " "
					+ phone.substring(3, 7) + " " + phone.substring(7);
			et.setText(str);
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Inserts a space after the 3rd and 7th digits as the user types: "1234" becomes "123 4",
		// and "123 45678" becomes "123 4567 8". When a deletion leaves a trailing space ("123 " or
		// "123 4567 "), that space is removed. Each setText calls back into this method with a
		// length of 3, 5, 8 or 10, which matches no branch, so it does not recurse further.
		String contents = s.toString();
		int length = contents.length();
		if (length == 4) {
			if (contents.substring(3).equals(" ")) {
				contents = contents.substring(0, 3);
				mEtPhone.setText(contents);
				mEtPhone.setSelection(contents.length());
				return;
			}
			contents = contents.substring(0, 3) + " "
					+ contents.substring(3);
			mEtPhone.setText(contents);
			mEtPhone.setSelection(contents.length());
		} else if (length == 9) {
			if (contents.substring(8).equals(" ")) {
				contents = contents.substring(0, 8);
				mEtPhone.setText(contents);
				mEtPhone.setSelection(contents.length());
				return;
			}
			contents = contents.substring(0, 8) + " "
					+ contents.substring(8);
			mEtPhone.setText(contents);
			mEtPhone.setSelection(contents.length());
		}
	}
	

	@Override
	public void afterTextChanged(Editable s) {

	}

	private void showActionSheet() {
		// The two buttons map to indexes 0 (register) and 1 (forgot password) in
		// onOtherButtonClick.
		ActionSheet mActionSheet = ActionSheet.createBuilder(this,
				getSupportFragmentManager())
				.setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles(getString(R.string.reg),
						getString(R.string.phone_auth_code_login_forget))
				.setCancelableOnTouchOutside(true).setListener(this).show();
		mActionSheet.hasTitle(false);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// The index follows the order of the titles passed to setOtherButtonTitles.
		if (index == 0) {
			SystemUtils.launchActivity(this, RegActivity.class);
		} else if (index == 1) {
			SystemUtils.launchActivity(this,PwdBackActivity.class);
		}
	}
	
	
}
