/*
 * Drives the sign-in screen: phone and password login, or third-party sign-in through QQ, Sina
 * Weibo or WeChat via the Umeng social SDK. A tap builds an HTTP_Login or HTTP_ThirdLogin event,
 * and the runners registered for those codes make the network call. onEventRunEnd then routes the
 * third-party result to the main screen, a phone-binding screen or a profile-fill screen.
 * Third-party sign-in takes two steps: OAuth verification, then a profile fetch whose token, name
 * and picture become the event parameters. The screen closes itself once the main activity reports
 * that it has launched.
 */
package com.garbenor.bfm.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.BFMSharedPreferenceDefine;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.MainActivity;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.utils.ShareUtils;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleBaseRunner;
import com.garbenor.extention.login.AccountInfo;
import com.garbenor.extention.login.VerifyUtils;
import com.garbenor.extention.search.EditTextClearHelper;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class LoginActivity extends XBaseActivity implements View.OnClickListener{

	public static final String TYPE_QQ = "1";
	public static final String TYPE_SINA = "2";
	public static final String TYPE_WECHAT = "3";

	@ViewInject(id=R.id.et_phone)EditText mEditPhone;
	@ViewInject(id=R.id.et_pwd)EditText mEditPwd;

	@ViewInject(click="onClick",id=R.id.btn_login)TextView mBtnLogin;
	@ViewInject(click="onClick",id=R.id.btn_reg)TextView mBtnReg;
	@ViewInject(click="onClick",id=R.id.btn_forget)TextView mBtnForget;
	@ViewInject(click="onClick",id=R.id.tv_thirdparty_qq)TextView mTextQQ;
	@ViewInject(click="onClick",id=R.id.tv_thirdparty_wechat)TextView mTextWeChat;
	@ViewInject(click="onClick",id=R.id.tv_thirdparty_weibo)TextView mTextWeibo;
	
	/**
	 * Umeng controller returned by ShareUtils.init() in onCreate; login, getUserInfo and
	 * onActivityResult all rely on it being set.
	 */
	private UMSocialService mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the @ViewInject fields and their click handlers; it must run before any of those
		// fields is used below.
		FinalActivity.initInjectedView(this);
		
        // Password login posts to /start/login; the reply carries the IM id under user_id, and the
        // password is read back from the request's pass parameter.
        mEventManager.registerEventRunner(BFMEventCode.HTTP_Login, 
        		new BFMLoginRunner("/start/login").setIMIdHttpKey("user_id").setPwdHttpKey("pass"));
        mEventManager.registerEventRunner(BFMEventCode.HTTP_ThirdLogin, new ThirdLoginRunner());
        // Only password login gets this shared success handler that opens MainActivity;
        // third-party results are handled in onEventRunEnd instead.
        registerActivityEventHandler(BFMEventCode.HTTP_Login, 
        		new XLoginSuccessEventHandler(MainActivity.class));
		
        new EditTextClearHelper(mEditPhone,findViewById(R.id.ivCleanPhone));
        new EditTextClearHelper(mEditPwd,findViewById(R.id.ivCleanPwd));
		
        // Listens for the main screen's launch so this screen can finish itself at that point.
        addAndManageEventListener(BFMEventCode.LOCAL_MainActivityLaunched);
        initView();

        // configPlatforms needs the controller, so these two calls must stay in this order.
        mController = ShareUtils.init();
        configPlatforms();
    }
	
    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
    	super.onInitAttribute(ba);
    	ba.mTitleTextStringId = R.string.login;
    }
    
	private void initView(){
		registerEditTextForClickOutSideHideIMM(mEditPhone);
		registerEditTextForClickOutSideHideIMM(mEditPwd);
		
    	mEditPhone.setHintTextColor(getResources().getColor(R.color.white_dim));
    	mEditPwd.setHintTextColor(getResources().getColor(R.color.white_dim));
		
		// Prefills the last saved account and places the cursor after its final character.
		String show = SharedPreferenceDefine.getStringValue("httpuser", null);
		if(!TextUtils.isEmpty(show)){
			mEditPhone.setText(show);
			mEditPhone.setSelection(show.length());
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btn_login){
			String account = mEditPhone.getText().toString().trim();
			String pwd = mEditPwd.getText().toString();
			// A request is sent only when the pair passes the check; the password goes as an MD5
			// hash under pass, and the plain account and password follow the map as extra event
			// parameters.
			if(VerifyUtils.checkLogin(account, pwd)){
				pushEvent(BFMEventCode.HTTP_Login, 
						new HttpMapValueBuilder()
						.put("account", account)
						.put("pass", Encrypter.encryptByMD5(pwd))
						.put("var", String.valueOf(SystemUtils.getVersionCode(this)))
						.put("device", SystemUtils.getPhoneModel())
						.build(),
						account,pwd);
			}
		}else if(id == R.id.btn_reg){
			SystemUtils.launchActivity(this, RegActivity.class);
		}else if(id == R.id.btn_forget){
			SystemUtils.launchActivity(this, PwdBackActivity.class);
		}else if(id == R.id.tv_thirdparty_qq){
			login(SHARE_MEDIA.QQ);
		}else if(id == R.id.tv_thirdparty_weibo){
			login(SHARE_MEDIA.SINA);
		}else if(id == R.id.tv_thirdparty_wechat){
			login(SHARE_MEDIA.WEIXIN);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == BFMEventCode.LOCAL_MainActivityLaunched){
			finish();
		}else if(event.getEventCode() == BFMEventCode.HTTP_ThirdLogin){
			if(event.isSuccess()){
				String status = (String) event.getReturnParamAtIndex(0);
				// Status 0 is a returning user; return params 1 and 2 hold the user and the
				// password used for IM login.
				if("0".equals(status)){//老用户
					UserDetail user = (UserDetail) event.getReturnParamAtIndex(1);
					String pwd = (String) event.getReturnParamAtIndex(2);
					// An is_need of 1 sends the user to bind a phone first, carrying the user and
					// password along. Otherwise the code logs in to IM, records the login type and
					// caches the vCard, then opens MainActivity as a single-task intent.
					if(!TextUtils.isEmpty(user.is_need) && user.is_need.equals("1")){
						Bundle b = new Bundle();
						b.putSerializable("user", user);
						b.putString("pwd", pwd);
						SystemUtils.launchActivity(this, BindPhoneActivity.class,b);
					}else{
						IMKernel.login(user.getId(), pwd);
						BFMSharedPreferenceDefine.setLoginType();
						VCardProvider.getInstance().saveVCard(user);
						Intent i = SystemUtils.createSingleTaskIntent(this, MainActivity.class);
						startActivity(i);
						finish();
					}
				}else if("1".equals(status)){//新用户
					String token = (String) event.getParamAtIndex(0);
					String name = (String) event.getParamAtIndex(1);
					String thumb_pic = (String) event.getParamAtIndex(2);
					// Names longer than 12 characters are cut; a 15-character nickname keeps only
					// characters 0 to 11.
					if(name.length() > 12){
						name = name.substring(0, 12);
					}
					RegInfo regInfo = new RegInfo();
					regInfo.token = token;
					regInfo.name = name;
					regInfo.thumb_pic = thumb_pic;
					// The platform picture serves as both the thumbnail and the full picture.
					regInfo.pic = thumb_pic;
					Bundle b = new Bundle();
					b.putSerializable("reg", regInfo);
					SystemUtils.launchActivity(this, FillInfoActivity.class,b);
				}
			}
		}
	}
	
    /**
     * Starts OAuth for the chosen platform; only a non-empty uid leads on to the profile fetch,
     * and start, error and cancel callbacks do nothing.
     */
    private void login(SHARE_MEDIA platform) {
    	mController.doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                String uid = value.getString("uid");
                if (!TextUtils.isEmpty(uid)) {
                	getUserInfo(platform);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
    	 });
    }
	
	//获取用户的授权信息
    private void getUserInfo(final SHARE_MEDIA platform) {
    	mController.getPlatformInfo(this, platform, new SocializeListeners.UMDataListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
            	// Each platform names its fields differently, and Sina's uid arrives as a Long
            	// that is turned into a string. For any other platform all three values stay null
            	// but are still pushed.
            	if(info != null){
            		String token = null,name = null,thumb_pic = null;
            		if(platform == SHARE_MEDIA.SINA){
            			token = String.valueOf((Long)info.get("uid"));
            			name = (String) info.get("screen_name");
            			thumb_pic = (String) info.get("profile_image_url");
            		}else if(platform == SHARE_MEDIA.QQ){
            			token = (String) info.get("uid");
            			name = (String) info.get("screen_name");
            			thumb_pic = (String) info.get("profile_image_url");
            		}else if(platform == SHARE_MEDIA.WEIXIN){
            			token = (String) info.get("openid");
            			name = (String) info.get("nickname");
            			thumb_pic = (String) info.get("headimgurl");
            		}
            		// onEventRunEnd reads these parameters back by index, so the order token,
            		// name, picture must be kept.
            		pushEvent(BFMEventCode.HTTP_ThirdLogin,token,name,thumb_pic);
                }
            }
        });
    }
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO flows return through this activity; the request code selects the matching handler,
		// and codes with no handler are passed over.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if(ssoHandler != null){
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
	}

	private void configPlatforms() {
	    // 添加新浪SSO授权
	    mController.getConfig().setSsoHandler(new SinaSsoHandler());
	    addQQZonePlatform();
	    addWXPlatform();
	}

	private void addQQZonePlatform() {
	    String appId = "YOUR_QQ_APP_ID";
	    String appKey = "YOUR_QQ_APP_KEY";
	    UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId,appKey);
	    qqSsoHandler.addToSocialSDK();
	}

	private void addWXPlatform() {
		String appId = "YOUR_WECHAT_APP_ID";
		String appSecret = "YOUR_WECHAT_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this,appId,appSecret);
		// Disables refresh-token use for the WeChat handler before it is registered with the SDK.
		wxHandler.setRefreshTokenAvailable(false);
		wxHandler.addToSocialSDK();
	}


	@Override
	public void onBackPressed() {
		// Back sends the app to the home screen instead of popping this activity.
		SystemUtils.launchHome(this);
	}
    
    /**
     * Runs the password login request: it posts the event's parameter map and turns the JSON reply
     * into return params. The three key fields choose which request or reply keys hold the
     * account, password and IM id, and each setter returns the runner so calls can chain.
     */
    public static class BFMLoginRunner extends SimpleBaseRunner{

    	private String mAccountHttpKey = "account";
    	private String mPwdHttpKey = "pwd";
    	private String mIMIdHttpKey = "id";
    	
		public BFMLoginRunner(String url) {
			super(url);
		}

		public BFMLoginRunner setAccountHttpKey(String key){
			mAccountHttpKey = key;
			return this;
		}
		
		public BFMLoginRunner setPwdHttpKey(String key){
			mPwdHttpKey = key;
			return this;
		}
		
		public BFMLoginRunner setIMIdHttpKey(String key){
			mIMIdHttpKey = key;
			return this;
		}
		
		@Override
		public void onEventRun(Event event) throws Exception {
			// The event's HashMap parameter becomes the form body, so the account and password
			// read below are exactly the values sent; from this screen, pass is already
			// MD5-hashed.
			RequestParams rp = new RequestParams(event.findParam(HashMap.class));
			JSONObject jo = doPost(event, mUrl, rp);
			// Return param 0 is an AccountInfo built from the account, IM id and password; return
			// param 1 is the raw JSON reply.
			event.addReturnParam(
					new AccountInfo(rp.getUrlParams(mAccountHttpKey), 
							jo.getString(mIMIdHttpKey),
							rp.getUrlParams(mPwdHttpKey)));
			event.addReturnParam(jo);
			
			// The application is notified only when is_need is 0. A reply without is_need makes
			// getString throw, so the event never reaches setSuccess.
			if(jo.getString("is_need").equals("0")){
				XApplication.getApplication().notifyHttpLogin(event, jo);
			}
			event.setSuccess(true);
		}
    }
}
