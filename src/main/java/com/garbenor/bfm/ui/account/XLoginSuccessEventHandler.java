/*
 * Handles the end of a successful login event by choosing where the user goes next. If the
 * response's "is_need" field is "1", it opens FillBaseInfoActivity with registration data, and
 * with user details when those parse. Any other value reports the login to the application, opens
 * the main activity as a single-task intent and closes the login screen. A failed event does
 * nothing.
 */
package com.garbenor.bfm.ui.account;

import android.content.Intent;
import android.os.Bundle;

import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class XLoginSuccessEventHandler implements XBaseActivity.ActivityEventHandler{
	/**
	 * Activity class opened once a login needs no further profile step.
	 */
	protected Class<?> mMainClass;
	
	public XLoginSuccessEventHandler(Class<?> mainActivity){
		this.mMainClass = mainActivity;
	}
	
	@Override
	public void onHandleEventEnd(Event event, XBaseActivity activity) {
        if(event.isSuccess()){
        	JSONObject jo = event.findReturnParam(JSONObject.class);
        	try {
				// A missing "is_need" key or any value other than "1" takes the normal login path
				// in the else branch.
				if(jo.has("is_need") && jo.getString("is_need").equals("1")){
					String account = (String) event.getParamAtIndex(1);
					String pass  = (String) event.getParamAtIndex(2);
					RegInfo mRegInfo = new RegInfo();
					mRegInfo.user = jo.getString("user_id");
					mRegInfo.account = account;
					// The account comes from event parameter 1, but the stored password is read
					// from the response's "pwd" field.
					mRegInfo.pass = jo.getString("pwd");
					mRegInfo.is_edit = true;         //不做注册，通过修改
					Bundle b = new Bundle();
					b.putSerializable("reg", mRegInfo);
					// A failure to build UserDetail from the response is only logged, and the
					// screen still opens with just "reg" in the bundle.
					try {
						UserDetail user = JsonParseUtils.buildObject(UserDetail.class, jo);
						b.putSerializable("user", user);
					} catch (Exception e) {
						e.printStackTrace();
					}
					SystemUtils.launchActivity(activity, FillBaseInfoActivity.class,b);
				}else{
		        	XApplication.getApplication().notifyHttpLogin(event, jo);
		            Intent i = SystemUtils.createSingleTaskIntent(activity, mMainClass);
		            activity.startActivity(i);
		            activity.finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
	}

}
