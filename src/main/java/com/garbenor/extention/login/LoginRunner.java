/*
 * Posts login form values to a URL and turns the answer into an AccountInfo return param. The
 * chained key setters rename the form and response fields and must be called before the runner
 * runs.
 */
package com.garbenor.extention.login;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleBaseRunner;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginRunner extends SimpleBaseRunner{

	private String mAccountHttpKey = "account";
	private String mPwdHttpKey = "pwd";
	private String mIMIdHttpKey = "id";
	
	public LoginRunner(String url) {
		super(url);
	}

	public LoginRunner setAccountHttpKey(String key){
		mAccountHttpKey = key;
		return this;
	}

	public LoginRunner setPwdHttpKey(String key){
		mPwdHttpKey = key;
		return this;
	}	
	
	public LoginRunner setIMIdHttpKey(String key){
		mIMIdHttpKey = key;
		return this;
	}		
	
	@Override
	public void onEventRun(Event event) throws Exception {
		// The first HashMap among the event params supplies every form field that is sent.
		RequestParams rp = new RequestParams(event.findParam(HashMap.class));
		JSONObject jo = doPost(event, mUrl, rp);
		// Account and password come from the sent form and the IM id from the response; a missing
		// id key makes getString throw, so success is never set. Adding this before
		// notifyHttpLogin lets listeners that read return params, as StartIMHttpLoginListener
		// does, find it.
		event.addReturnParam(new AccountInfo(rp.getUrlParams(mAccountHttpKey),
				jo.getString(mIMIdHttpKey), rp.getUrlParams(mPwdHttpKey)));
		XApplication.getApplication().notifyHttpLogin(event, jo);
		event.setSuccess(true);
	}

}
