/*
 * Gathers a gold withdrawal request and hands it to the confirmation screen. On create it
 * registers the HTTP_GoldCashDetail runner and fires it once; the reply fills mRMBNumber and
 * mLimit and is shown as a two-line coloured tip. The pay-method list is toggled by tapping
 * tv_payway, and a pick sets mPayType and mPayTypeName. The submit button runs checkInfo and, if
 * it passes, sends a PayInfo to TixianInfoActivity. The screen finishes when LOCAL_TixianFinish
 * arrives, which TixianInfoActivity pushes after a successful submit.
 */
package com.garbenor.bfm.ui.gold;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.model.PayInfo;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class TixianActivity extends XBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	@ViewInject(id = R.id.et_name)
	EditText mEditTextName;
	@ViewInject(id = R.id.et_num)
	EditText mEditTextNum;
	@ViewInject(id = R.id.et_account)
	EditText mEditTextAccount;
	@ViewInject(id = R.id.et_bank_addr)
	EditText mEditTextBankAddr;
	
	@ViewInject(id = R.id.btn_tixian,click = "onClick")
	TextView mBtnTixian;
	
	@ViewInject(id = R.id.tv_payway,click = "onClick")
	TextView mTextViewPayway;
	
	@ViewInject(id = R.id.tv_tip)
	TextView mTextViewTip;
	
	/**
	 * List order sets the pay type code: the entry at index i is sent as type i + 1, and the entry
	 * at index 0 is the default.
	 */
	private List<String> mListPayway = new ArrayList<String>();
	@ViewInject(id = R.id.lv)
	ListView mListView;
	/**
	 * Read by checkInfo; set by setDefaultPay during initView and again by every list pick.
	 */
	private boolean mIsSelected;
	/**
	 * Balance text from the detail reply after BUtils.safeNumberString; it stays null until that
	 * request succeeds, and checkInfo re-requests while it is null.
	 */
	private String mRMBNumber;
	private String mSum;
	private String mPayType;
	private String mPayTypeName;
	private PayItemAdapter mPayItemAdapter;
	/**
	 * Limit text from the detail reply; null until that request succeeds.
	 */
	private String mLimit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must come before initView, which reads the injected views.
		FinalActivity.initInjectedView(this);
		addTextButtonInTitleRight(R.string.gold_tixian_record);
		// The runner is registered before pushEvent below so the first detail request has
		// something to run it.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GoldCashDetail, new TixianIndexRunner());
		// Lets the confirmation screen close this one after a successful submit.
		addAndManageEventListener(BFMEventCode.LOCAL_TixianFinish);
		initView();
		pushEvent(BFMEventCode.HTTP_GoldCashDetail);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View view) {
		super.onTitleRightButtonClicked(view);
		SystemUtils.launchActivity(this, TixianRecordActivity.class);
		BUtils.slidingIn(this);
	}
	
	private void initView() {
		registerEditTextForClickOutSideHideIMM(mEditTextAccount);
		registerEditTextForClickOutSideHideIMM(mEditTextName);
		registerEditTextForClickOutSideHideIMM(mEditTextNum);
		
		mListPayway.add(getString(R.string.payway_zhifubao));
		mListPayway.add(getString(R.string.payway_boc));
		mListPayway.add(getString(R.string.payway_abc));
		mListPayway.add(getString(R.string.payway_ccb));
		mListPayway.add(getString(R.string.payway_icbc));
		mListPayway.add(getString(R.string.payway_cmb));
		mPayItemAdapter = new PayItemAdapter(this);
		mPayItemAdapter.replaceAll(mListPayway);
		mListView.setAdapter(mPayItemAdapter);
		mListView.setOnItemClickListener(this);
		setDefaultPay();
	}
	
	private void setDefaultPay() {
		//默认支付宝
		mPayType = String.valueOf(1);
		mPayTypeName = mPayItemAdapter.getAllItem().get(0);
		mIsSelected = true;
		mTextViewPayway.setText(mListPayway.get(0));
		mEditTextAccount.setHint(getString(R.string.gold_tixian_hint, mListPayway.get(0)));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleTextStringId = R.string.gold_btn_tixian;
		baseAttribute.mActivityLayoutId = R.layout.activity_tixian;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.btn_tixian:
			
			String account = mEditTextAccount.getText().toString().trim();
			String name = mEditTextName.getText().toString().trim();
			String num = mEditTextNum.getText().toString().trim();
			String bank_addr = mEditTextBankAddr.getText().toString().trim();
			
			// A PayInfo is built only when every check passes; bank_addr is empty when the first
			// pay method is chosen, because onItemClick clears it.
			if (checkInfo(account,name,num)) {
				PayInfo payInfo = new PayInfo();
				payInfo.pay_type = mPayType;
				payInfo.pay_type_name = mPayTypeName;
				payInfo.pay_account = account;
				payInfo.bank_where = bank_addr;
				payInfo.name = name;
				payInfo.price = num;
				Bundle bundle = new Bundle();
				// TixianInfoActivity reads this extra back under the key "pay".
				bundle.putSerializable("pay", payInfo);
				SystemUtils.launchActivity(this, TixianInfoActivity.class, bundle);
				BUtils.slidingIn(TixianActivity.this);
			}
			
			break;
		case R.id.tv_payway:
			setListViewVisibility();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Only the first pay method hides the bank address; clearing it keeps an address typed for
		// another method out of the request.
		if (position != 0) {
			mEditTextBankAddr.setVisibility(View.VISIBLE);
		}else {
			mEditTextBankAddr.setVisibility(View.GONE);
			mEditTextBankAddr.setText(null);
		}
		
		// Pay type is the row position plus one, e.g. a tap on position 2 gives "3".
		mPayType = String.valueOf(position + 1);
		mPayTypeName = mPayItemAdapter.getAllItem().get(position);
		
		mIsSelected = true;
		mTextViewPayway.setText(mListPayway.get(position));
		mEditTextAccount.setHint(getString(R.string.gold_tixian_hint, mListPayway.get(position)));
		// The list is open while it is being tapped, so this call hides it again.
		setListViewVisibility();
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == BFMEventCode.HTTP_GoldCashDetail) {
			if (event.isSuccess()) {
				// Return params are read by index in the order TixianIndexRunner adds them:
				// y_money, price, limit.
				String y_money = (String)event.getReturnParamAtIndex(0);
				String price = (String)event.getReturnParamAtIndex(1);
				mLimit = (String)event.getReturnParamAtIndex(2);
				
				mRMBNumber = BUtils.safeNumberString(price);
				String tip_1 = getString(R.string.gold_tixian_tip_1);
				String hint = getString(R.string.gold_tixian_tips_prefix);
				String suffix = getString(R.string.gold_tixian_tips_suffix);
				
				// Text is tip_1, balance, suffix, newline, hint, limit, suffix; the span offsets
				// below walk these pieces in that order.
				SpannableString builder = new SpannableString(tip_1 + mRMBNumber
						+ suffix +"\n" + hint +	mLimit + suffix);
				
				// Each span starts where the last ended, e.g. tip_1 of 5 chars and balance "12.5"
				// give black 0–5, then pink 5–9.
				int start = 0;
				builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_black_2)), 
						start, start + tip_1.length(), 
						0);
				start += tip_1.length();
				builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pink)), 
						start, start + mRMBNumber.length(), 
						0);
				start += mRMBNumber.length();
				// The + 1 covers the "\n", so one black span runs over suffix, newline and hint
				// together.
				builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_black_2)), 
						start, start + suffix.length() + 1 + hint.length(), 
						0);
				start += suffix.length() + 1 + hint.length();
				builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pink)), 
						start, start + mLimit.length(), 
						0);
				start += mLimit.length();
				builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_black_2)), 
						start, start + suffix.length(), 
						0);
				mTextViewTip.setText(builder);
			}
		}else if (event.getEventCode() == BFMEventCode.LOCAL_TixianFinish) {
			finish();
		}
	}
	/**
	 * 自定义适配器
	 *
	 */
	private static class PayItemAdapter extends SetBaseAdapter<String> {

		protected Context mContext;
		
		public PayItemAdapter(Context context){
			this.mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = SystemUtils.inflate(mContext, R.layout.adapter_pay_item);
			}
			
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_pay_item);
			tvName.setText(mListObject.get(position));
			
			return convertView;
		}
		
	}
	/**
	 * 隐藏或显示支付方式列表
	 */
	private void setListViewVisibility(){
		// Only INVISIBLE opens the list; any other state takes the hide branch, and the arrow icon
		// is swapped to match.
		if (mListView.getVisibility() == View.INVISIBLE) {
			BUtils.startShowTopAnimation(mListView);
			mTextViewPayway.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.gen_pay_arrow_pullup, 0);
		}else {
			BUtils.startHideTopAnimation(mListView);
			mTextViewPayway.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.gen_pay_arrow, 0);
		}
	}
	
	
	
	/*****下面为请求********/
	private static class TixianIndexRunner extends XHttpRunner {
		@Override
		public void onEventRun(Event event) throws Exception {
			// The post sends no params; if a key is missing, getString throws before setSuccess,
			// so the event does not end as a success.
			JSONObject info = doPost(event, "/money/extractshow", null);
			
			event.addReturnParam(info.getString("y_money"));
			event.addReturnParam(info.getString("price"));
			event.addReturnParam(info.getString("limit"));
			
			event.setSuccess(true);
		}
	}
	/**
	 * 验证数据不为空，且提现数量不超过限额和余额
	 * @param account 银行账号或支付宝账号
	 * @param name 姓名
	 * @param num 提现的数量
	 * @return true 为信息填写完整
	 */
	private boolean checkInfo(String account,String name,String num){
		// Checks run in order and the first failure shows its toast; isRight becomes true only if
		// all pass.
		boolean isRight = false;
		if (!mIsSelected) {
			mToastManager.show(R.string.gold_tixian_payway);
		}else if (TextUtils.isEmpty(account)) {
			mToastManager.show(R.string.gold_tixian_toast_account);
		}else if (TextUtils.isEmpty(name)) {
			mToastManager.show(R.string.gold_tixian_toast_name);
		}else if (TextUtils.isEmpty(num)) {
			mToastManager.show(R.string.gold_tixian_toast_num);
		}else if (mLimit == null || mRMBNumber == null) {
			pushEvent(BFMEventCode.HTTP_GoldCashDetail);
		}else if (Long.valueOf(num) > Long.valueOf(mLimit)) {
			mToastManager.show(R.string.gold_tixian_toast_over);
		}else if (Float.parseFloat(mRMBNumber) < Integer.parseInt(num)) {
			mToastManager.show(R.string.gold_tixian_toast_overage);
		}else {
			isRight = true;
		}
		return isRight;
	}
	
}
