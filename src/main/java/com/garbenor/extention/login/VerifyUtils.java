/*
 * Validates login, registration and password-change input. Each check shows a toast for the first
 * rule that fails and returns whether all rules passed, so the user sees at most one message per
 * call. The toast manager is taken from XApplication when the class first loads, so the
 * application object must exist by then.
 */
package com.garbenor.extention.login;

import android.text.TextUtils;

import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.extention.R;

public class VerifyUtils {
	
    private static ToastManager mToastManager = ToastManager.getInstance(XApplication.getApplication()); 
	
	public static boolean checkLogin(String phone,String pwd){
		boolean result = false;
        // The branch is empty because checkPhoneNumber has already shown its own toast.
        if(!checkPhoneNumber(phone)){
        }else if(TextUtils.isEmpty(pwd)){
            mToastManager.show(R.string.login_toast_no_pwd);
        }else if(pwd.length() > 16 || pwd.length() < 6){
            mToastManager.show(R.string.login_toast_pwd_length);
        }else{
        	result = true;
        }
        return result;
	}
	   
    public static boolean checkPhoneNumber(String number){
    	boolean result = false;
        if(TextUtils.isEmpty(number)){
            mToastManager.show(R.string.reg_toast_phone_none);
        }else if(!number.startsWith("1")){
            mToastManager.show(R.string.reg_toast_phone_illegal);
        }else if(number.length() != 11){
            mToastManager.show(R.string.reg_toast_phone_illegal);
        }else{
        	result = true;
        }
        return result;
    }
    
    /**
     * Any non-empty code passes.
     */
    public static boolean checkCode(String code){
    	boolean result = true;
        if(TextUtils.isEmpty(code)){
            mToastManager.show(R.string.reg_toast_code_none);
            result = false;
        }
        return result;
    }
    
    public static boolean checkPassword(String pwd){
    	boolean result = false;
        if(TextUtils.isEmpty(pwd)){
            mToastManager.show(R.string.login_toast_no_pwd);
        }else if(pwd.length() > 16 || pwd.length() < 6){
            mToastManager.show(R.string.login_toast_pwd_length);
        }else{
        	result = true;
        }
        return result;
    }
    
    public static boolean checkPasswordChange(String oldPwd,String newPwd,String rePwd){
    	boolean result = false;
        if(TextUtils.isEmpty(oldPwd)){
            mToastManager.show(R.string.my_pwd_change_old_hint);
        }else if(TextUtils.isEmpty(newPwd)){
            mToastManager.show(R.string.my_pwd_change_toast_new_empty);
        }else if(TextUtils.isEmpty(rePwd)){
            mToastManager.show(R.string.my_pwd_change_toast_re_empty);
        }else if(oldPwd.length() > 16 || oldPwd.length() < 6 || 
        		newPwd.length() > 16 || newPwd.length() < 6 ||
        		rePwd.length() > 16 || rePwd.length() < 6){
            mToastManager.show(R.string.login_toast_pwd_length);
        }else if(!newPwd.equals(rePwd)){
            mToastManager.show(R.string.my_pwd_change_toast_not_equal);
        }else
        	result = true;
        return result;
    }
    
}
