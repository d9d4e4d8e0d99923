/*
 * Builds the registration POST to "/start/reg" from the RegInfo in event param 0. token, account,
 * pass and the picture URLs are sent only when non-empty, while name, sex, career_id and position
 * are always added. pass is MD5-hashed before sending. After the request it adds user_id when
 * missing, picks the password for AccountInfo, reports the login to the application and marks the
 * event successful.
 */
package com.garbenor.bfm.ui.account;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.extention.login.AccountInfo;
import com.garbenor.utils.Encrypter;

import org.json.JSONObject;

public class RegRunner extends XHttpRunner {

	@Override
	public void onEventRun(Event evt) throws Exception {
		RegInfo regInfo = (RegInfo) evt.getParamAtIndex(0);
		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(regInfo.token)) {
			params.add("token", regInfo.token);
		}
		if (!TextUtils.isEmpty(regInfo.account)) {
			params.add("account", regInfo.account);
		}
		if (!TextUtils.isEmpty(regInfo.pass)) {
			params.add("pass",
					Encrypter.encryptByMD5(regInfo.pass));
		}
		if (!TextUtils.isEmpty(regInfo.pic)) {
			params.add("pic", regInfo.pic);
		}
		if (!TextUtils.isEmpty(regInfo.thumb_pic)) {
			params.add("thumb_pic", regInfo.thumb_pic);
		}
		params.add("name", regInfo.name);
		params.add("sex", regInfo.sex);
		params.add("career_id", regInfo.career_id);
		params.add("position", regInfo.position);
		JSONObject jo = doPost(evt, "/start/reg", params);
		
		// Copies "id" into "user_id" when the response lacks it, so the object passed to
		// notifyHttpLogin has user_id in either case.
		if(!jo.has("user_id")){
			jo.put("user_id", jo.getString("id"));
		}
		
		// This is the hashed value that was actually sent. When no pass was added, the password
		// comes from the response's "pwd" instead.
		String pwd = params.getUrlParams("pass");
		if(TextUtils.isEmpty(pwd)){
			pwd = jo.getString("pwd");
		}
		evt.addReturnParam(new AccountInfo(regInfo.account, jo.getString("id"), pwd));
		XApplication.getApplication().notifyHttpLogin(evt, jo);
		evt.setSuccess(true);
	}
}
