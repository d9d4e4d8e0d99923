/*
 * Dial pad screen with a number field above two tabs, call records and call management. The in-app
 * NumberKeyboard writes the number, and each change to the field shows or hides the call button
 * and pushes a filter event so the record tab narrows to matching entries. Tapping call checks the
 * number format and then asks, through the event manager, how much call time remains. The pager
 * opens on the second tab with swiping turned off.
 */
package com.garbenor.bfm.ui.my;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.viewpagerindicator.IconPagerAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.AnimViewPagerActivityGroup;
import com.garbenor.bfm.activity.XViewPagerActivityGroup;
import com.garbenor.bfm.adapter.SwipeAdapterWrapper;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.extention.view.NumberKeyboard;
import com.garbenor.utils.SystemUtils;

import java.lang.reflect.Method;

public class CallActivity extends AnimViewPagerActivityGroup implements
		TextWatcher,View.OnClickListener, NumberKeyboard.OnInputTextChangedListener{

	
	public static final int REQUEST_CODE = 0xd2c;
	private InputMethodManager mIMM;
	private TextView mTextViewCall;
	private EditText mEditTextCallNumber;
	private TextView mTextViewKeyboard;
	private ViewGroup mLayoutCall;
	
	private String mNumberString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Registers the runner that handles the remaining-call-time request pushed from onClick.
		AndroidEventManager.getInstance().registerEventRunner(BFMEventCode.HTTP_RemainCallTime, new GetRemainCallTimeRunner());
		mIMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initView() {
		findViewById(R.id.viewKeyboard).setOnClickListener(this);
		findViewById(R.id.viewContact).setOnClickListener(this);
		mTextViewKeyboard = (TextView) findViewById(R.id.tvKeyboard);
		mLayoutCall = (ViewGroup) findViewById(R.id.layoutCall);
		mEditTextCallNumber = (EditText) findViewById(R.id.etCall);
		mEditTextCallNumber.addTextChangedListener(this);

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The system keyboard is hidden at once, since the number is typed with the in-app keys.
		imm.hideSoftInputFromWindow(mEditTextCallNumber.getWindowToken(), 0); // 强制隐藏键盘

		try {
			Class<EditText> cls = EditText.class;// 找到EditText类
			Method setSoftInputShownOnFocus;

			// 找到该类的一个公共的方法：setShowSoftInputOnFocus， 需要一个boolean参数
			setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
			setSoftInputShownOnFocus.setAccessible(true);
			setSoftInputShownOnFocus.invoke(mEditTextCallNumber, false);// 调用获取到的方法,传入编辑类对象，false参数
		} catch (Exception e) {
			e.printStackTrace();
		}
		// the in-app number keys type the number
		new NumberKeyboard(this).setOnInputTextChangedListener(this);
		mTextViewCall = (TextView) findViewById(R.id.tvCall);
		mTextViewCall.setOnClickListener(this);
		// Stays hidden until the field holds text; onTextChanged shows it again.
		mTextViewCall.setVisibility(View.GONE);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.activity_call;
		ba.mTitleTextStringId = R.string.call_activity_title;
	}

	@Override
	protected void onAddTab() {
		addTab(R.string.call_tab_record, R.drawable.selector_call_tab_record, CallRecordActivity.class);
		addTab(R.string.call_tab_manage, R.drawable.selector_call_tab_manage, CallManageActiivty.class);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = String.valueOf(s);
		if(TextUtils.isEmpty(str)){
			mTextViewCall.setVisibility(View.GONE);
		}else{
			mTextViewCall.setVisibility(View.VISIBLE);
			// Keeps the caret at the end, e.g. after "138" is set the caret sits at index 3.
			mEditTextCallNumber.setSelection(str.length());
		}
		
		if(!TextUtils.isEmpty(mNumberString) || TextUtils.isEmpty(str)){
			if(!TextUtils.isEmpty(mNumberString)){
				String startString = str.substring(0, str.length());
				if(!startString.equals(mNumberString)){
				}
			}
		}
		// Sent on every change, including an empty string after the field is cleared.
		AndroidEventManager.getInstance().pushEvent(BFMEventCode.LOCAL_FilterCallRecord, str);
	}
	
	
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.viewKeyboard) {
			SystemUtils.launchActivity(this, CallAddressBooksActivity.class); // 进入通讯录
		} else if (i == R.id.viewContact) {
			SystemUtils.launchActivity(this, CallContactListActivity.class); // 进入联系列表
		} else if (i == R.id.tvCall) {
			// The number is trimmed before the check, so spaces around it don't fail the format
			// test.
			String phone = String.valueOf(mEditTextCallNumber.getText().toString().trim());
			// A number that fails the check is ignored with no request sent.
			if(BUtils.checkPhoneNumber(phone)){
				// 检查是否具有通话时长
				AndroidEventManager.getInstance().pushEvent(BFMEventCode.HTTP_RemainCallTime, phone);
			}
		} else {
			super.onClick(v);
		}
	}
	
	@Override
	protected int getOffset() {
		// 35 dip in pixels, e.g. 70 px at density 2.
		return SystemUtils.dipToPixel(this, 35);
	}

	@Override
	public void onInputTextChanged(String text) {
		// Setting the text fires onTextChanged, which updates the call button and pushes the
		// filter event.
		mEditTextCallNumber.setText(text);
		mNumberString = text;
	}
	
	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		// When the manage tab opens, any swiped-open rows on the record tab at index 0 are closed,
		// so none stay open when the user comes back.
		if(position == 1){
			if(getActivity(0) instanceof CallRecordActivity){
				CallRecordActivity activity = (CallRecordActivity) getActivity(0);
				SwipeAdapterWrapper wrap = activity.getSwipeAdapterWrapper();
				wrap.closeAll(true);
			}
		}
	}
	
	@Override
	protected void onViewPagerInited() {
		super.onViewPagerInited();
		setCurrentPos(1);
		// Half the screen width puts the indicator under the second of the two tabs, e.g. 540 px
		// on a 1080 px wide screen.
		mImageViewLineAnimation.onTabScrolled(0, XApplication.getScreenWidth()/2);
		setCanScroll(false);
	}
	
	@Override
	protected XViewPagerActivityGroup.XYPagerAdapter onCreateXYPagerAdapter() {
		return new CallPagerAdapter();
	}
	
	private class CallPagerAdapter extends XViewPagerActivityGroup.XYPagerAdapter implements IconPagerAdapter{
		@Override
		public int getIconResId(int index) {
			// Returns the icon stored at index in mIcons.
			return mIcons.get(index);
		}
	}
}
