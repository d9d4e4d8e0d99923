/*
 * After an HTTP login, stores the account under the "httpuser" preference and logs into IM with
 * the credentials LoginRunner placed in the event's return params. Without an AccountInfo it does
 * nothing.
 */
package com.garbenor.extention.login;

import com.garbenor.core.Event;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.im.IMKernel;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONObject;

public class StartIMHttpLoginListener implements HttpLoginListener{

	@Override
	public void onHttpLogined(Event event, JSONObject joRet) {
		AccountInfo ai = event.findReturnParam(AccountInfo.class);
		if(ai != null){
	    	SharedPreferenceDefine.setStringValue("httpuser",ai.account);
	    	IMKernel.login(ai.imuser, ai.impwd);
	    	// the login answer carries the own profile: cache it, the start and main screens read it
	    	if(VCardProvider.getVCardClass() != null){
	    		try{
	    			VCardProvider.getInstance().saveVCard(
	    					JsonParseUtils.buildObject(VCardProvider.getVCardClass(), joRet));
	    		}catch(Exception e){
	    			e.printStackTrace();
	    		}
	    	}
		}
	}

}
