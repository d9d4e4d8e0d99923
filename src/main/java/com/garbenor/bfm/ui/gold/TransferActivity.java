/*
 * Starts a gold transfer by looking up the target user. The entered account is rejected if empty
 * or if it equals the "user" or "httpuser" value stored in the "im" preferences. Otherwise
 * HTTP_GetUser posts it as "buser" to /user/userbrief behind a progress dialog. A non-null User
 * opens TransferDetailActivity with type "gold_transfer", and LOCAL_GoldLaunched finishes this
 * screen.
 */
package com.garbenor.bfm.ui.gold;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TransferActivity extends XBaseActivity {

	@ViewInject(id = R.id.et_account)
	EditText mEditTextAccount;
	@ViewInject(id = R.id.btn_next, click="buttonClick")
	Button mButtonNext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view injection inside initView runs before anything reads the injected fields.
		initView();
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetUser,new SimpleGetDetailRunner("/user/userbrief",User.class));
		// Listening for LOCAL_GoldLaunched lets a later step close this screen.
		addAndManageEventListener(BFMEventCode.LOCAL_GoldLaunched);
	}
	
	private void initView() {
		FinalActivity.initInjectedView(this);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.gold_transfer_title;
		baseAttribute.mAddBackButton = true;
		baseAttribute.mActivityLayoutId = R.layout.activity_transfer;
	}

	public void buttonClick(View v){
		switch (v.getId()) {
		case R.id.btn_next:
			String account = mEditTextAccount.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				mToastManager.show(R.string.gold_transfer_toast_null_account);
			}else {
				SharedPreferences sharedImPreferences = getSharedPreferences("im", Context.MODE_PRIVATE);
				// Both default to "", which can never equal the account here, since an empty
				// account was already rejected.
				String u_id = sharedImPreferences.getString("user", "");
				String u_num = sharedImPreferences.getString("httpuser", "");
				
				if (u_id.equals(account)||u_num.equals(account)) {
					mToastManager.show(R.string.gold_transfer_can_not_transfer_self);
				}else {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("buser", account);
					pushEvent(BFMEventCode.HTTP_GetUser,params);
					// The dialog is closed in onEventRunEnd when HTTP_GetUser ends.
					showXProgressDialog();
				}
			}
		default:
			break;
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (BFMEventCode.HTTP_GetUser == event.getEventCode()){
			// The dialog is dismissed before the success check, so it closes on failure too.
			if (isXProgressDialogShowing()) 
				dismissXProgressDialog();
			if (event.isSuccess()) {
				User user = event.findReturnParam(User.class);
				// A failed lookup or a null User leaves the screen open with no message.
				if (user != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					bundle.putString("type", "gold_transfer");
					SystemUtils.launchActivity(this, TransferDetailActivity.class,bundle);
				}
			}
		}else if (BFMEventCode.LOCAL_GoldLaunched == event.getEventCode()) {
			finish();
		}
	}
}
