/*
 * Shows one gift box entry as a sectioned list and offers the actions that fit its state:
 * confirming, signing for, returning, contacting service and paying. onCreate reads the "id" and
 * "gift_type" extras, registers the HTTP runners and requests the detail. onEventRunEnd stores the
 * returned GiftInfo, fills the section adapters and caches the status fields that btnClick later
 * uses to pick a dialog, screen or payment sheet. A confirmed sign-for, a coin payment and the pay
 * plugin's completion callback each request the detail again, so the bottom buttons are redrawn
 * from fresh data.
 */
package com.garbenor.bfm.ui.mall.giftbox;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.BuyYunbiActivity;
import com.garbenor.bfm.ui.gold.PayPlugin;
import com.garbenor.bfm.ui.mall.gift.GiftConfirmActivity;
import com.garbenor.bfm.ui.mall.square.TextAdapter;
import com.garbenor.bfm.utils.Arith;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.bfm.view.dialog.BFMDialog;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftStatusInfoActivity extends PullToRefreshActivity implements PayPlugin.PayCompleteCallback,
	ActionSheet.ActionSheetListener{
	
	private GiftBaseInfoSectionAdapter mGiftBaseInfoAdapter;
	private GiftStatusInfoSectionAdapter mGiftBaseStatusInfoAdapter;
	private GiftLeaveMessageSectionAdapter mGiftMsgAdapter;
	private GiftExpressInfoSectionAdapter mGiftExpressInfoAdapter;
	@ViewInject(id = R.id.gift_status_info_bottom_label)
	LinearLayout mLlBottomBtn;
	@ViewInject(id = R.id.gift_status_info_bottom_label1)
	LinearLayout mLlBottomBtn1;
	@ViewInject(id = R.id.gift_status_info_btn_returns, click = "btnClick")
	Button mBtnReturns;
	@ViewInject(id = R.id.gift_status_info_btn_service, click = "btnClick")
	Button mBtnService;
	@ViewInject(id = R.id.gift_status_info_btn_to_pay, click = "btnClick")
	Button mBtnPay;
	
	/**
	 * Gift id from the "id" extra; sent as the detail request id and as "id" in the sign-for and
	 * payment params.
	 */
	private String mId;
	/**
	 * From the "gift_type" extra: "2" adds the express section and uses the in-progress button
	 * rules, "1" uses the received-gift rules.
	 */
	private String mGiftType;
	/**
	 * Last detail response; null until it arrives, and read by the Alipay and coin payment paths.
	 */
	private GiftInfo mGiftInfo;
	private String mGiftStu;
	private String mExpressStu;		//物流状态
	private boolean mIsPay;
	private String mIMID;
	private String mIMName;
	private boolean mIsBuyForSelf;	//是否自己购买
	/**
	 * Coin balance string from the "y_money" field; while it is null or empty, OK in the coin
	 * payment dialog does nothing.
	 */
	private String mYunBiNum;		//云币数
	private ActionSheet mActionSheet;
	
	private BFMDialog mNoticeDialog;
	private BFMDialog mConfirmSignForDialog;
	private PayPlugin mPayPlugin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate so that mGiftType is already set whenever onCreateAdapter
		// decides on the express section.
		getBundle();
		super.onCreate(savedInstanceState);
		// Binds the @ViewInject fields and their click="btnClick" handlers; those views are null
		// before this call.
		FinalActivity.initInjectedView(this);
    	disableRefresh();
    	
    	// The detail request sends mId under the key "id" and parses the reply into a GiftInfo.
    	mEventManager.registerEventRunner(BFMEventCode.HTTP_GetGiftStateDetatil, new SimpleGetDetailRunner("/box/detail"
    			,GiftInfo.class).setIdHttpKey("id"));
    	mEventManager.registerEventRunner(BFMEventCode.HTTP_ConfirmSignFor, new SimpleRunner("/goods/complete"));
    	
    	// Without an id no detail is requested, and the sections stay empty.
    	if (null != mId) {
			pushEvent(BFMEventCode.HTTP_GetGiftStateDetatil, mId);
		}
    	setTheme(R.style.ActionSheetStyleIOS7);
    	mPayPlugin = new PayPlugin(this);
        registerPlugin(mPayPlugin);
        
        // Each of these three endpoints backs one payment choice in the action sheet; /money/index
        // supplies the coin balance.
        mEventManager.registerEventRunner(BFMEventCode.HTTP_MallBuyByAlipay, new SimpleRunner("/mall/alipay"));
        mEventManager.registerEventRunner(BFMEventCode.HTTP_MallBuyByUnionPay, new SimpleRunner("/mall/paytn"));
        mEventManager.registerEventRunner(BFMEventCode.HTTP_YbPay, new SimpleRunner("/mall/ybpay"));
        mEventManager.registerEventRunner(BFMEventCode.HTTP_GoldIndex_RedPacket, new SimpleRunner("/money/index"));
	}
	
	private void getBundle() {
		mId = getIntent().getStringExtra("id");
		mGiftType = getIntent().getStringExtra("gift_type");
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The balance is fetched on every resume, so a top-up made in BuyYunbiActivity is visible
		// on return.
		pushEvent(BFMEventCode.HTTP_GoldIndex_RedPacket);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.mall_gift_box_gift_info_title;
		ba.mActivityLayoutId = R.layout.activity_gift_status_info;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// A 10dp gap converted to pixels, shared by the spacer sections.
		int blank = SystemUtils.dipToPixel(this, 10);
		
		// Section order: gap, goods info, gap, status row, grey notice text, message box, gap,
		// optional express info, 20dp bottom gap.
		SectionAdapter sa = new SectionAdapter();
		sa.addSection(new BlankAdapter(blank));
		sa.addSection(mGiftBaseInfoAdapter = new GiftBaseInfoSectionAdapter(this));
		sa.addSection(new BlankAdapter(blank));
		sa.addSection(mGiftBaseStatusInfoAdapter = new GiftStatusInfoSectionAdapter(this));
		sa.addSection(new TextAdapter(this,R.string.mall_gift_box_gift_info_alert)
		.setTextPadding(10, 10, 0, 10)
		.setTextSize(12)
		.setTextColor(getResources().getColor(R.color.light_gray)));
		sa.addSection(mGiftMsgAdapter = new GiftLeaveMessageSectionAdapter(this));
		
		sa.addSection(new BlankAdapter(blank));
		//只有赠送进行中才添加联系地址
		if (!TextUtils.isEmpty(mGiftType) && mGiftType.equals("2")) {
			// Otherwise the field stays null, so every later use repeats the same gift type check.
			sa.addSection(mGiftExpressInfoAdapter = new GiftExpressInfoSectionAdapter(this));
		}
		
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 20)));
		
		return sa;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.isSuccess()) {
			if (event.getEventCode() == BFMEventCode.HTTP_GetGiftStateDetatil) {
				mGiftInfo = event.findReturnParam(GiftInfo.class);
				
				// Unit price is price divided by goods_num, rounded by Arith.div to 2 decimals;
				// for example, price "30" and goods_num "4" give "7.5".
				mGiftBaseInfoAdapter.setData(mGiftInfo.goods, mGiftInfo.goods_num,
						String.valueOf(Arith.div(Double.parseDouble(mGiftInfo.price), Double.parseDouble(mGiftInfo.goods_num), 2)));
				mGiftBaseStatusInfoAdapter.setData(mGiftInfo);
				mGiftMsgAdapter.setTextForEditText(mGiftInfo.remark);
				// The gift message is shown read-only.
				mGiftMsgAdapter.setEditTextEditable(false);
				
				if (!TextUtils.isEmpty(mGiftType) && mGiftType.equals("2")) {
					mGiftExpressInfoAdapter.showExpressInfo(mGiftInfo);
				}
				mExpressStu = mGiftInfo.express_status;
				mIMID = mGiftInfo.im_id;
				mIMName = mGiftInfo.im_name;
				mIsPay = mGiftInfo.has_pay;
				mGiftStu = mGiftInfo.status;
				mIsBuyForSelf = mGiftInfo.from_self;
				// Only type "2" or "1" with a non-empty status changes the bars. For example, with
				// type "2" and status "1", a gift bought for oneself and not yet paid shows the
				// pay bar mLlBottomBtn1; once paid, the sign-for bar replaces it. A gift bought
				// for someone else shows sign-for directly.
				if (!TextUtils.isEmpty(mGiftType) && !TextUtils.isEmpty(mGiftStu)) {
					//赠送进行中
					if (mGiftType.equals("2")) {
						if (mGiftStu.equals("0")) {
							mLlBottomBtn.setVisibility(View.VISIBLE);
							mBtnReturns.setText(R.string.mall_gift_confirm_gift_title);
						}else if (mGiftStu.equals("1")) {
							if (mIsBuyForSelf) {
								if (mIsPay) {
									mBtnReturns.setText(R.string.mall_gift_box_gift_info_sign_for);
									mLlBottomBtn1.setVisibility(View.GONE);
									mLlBottomBtn.setVisibility(View.VISIBLE);
								}else {
									mLlBottomBtn1.setVisibility(View.VISIBLE);
								}
							}else {
								mBtnReturns.setText(R.string.mall_gift_box_gift_info_sign_for);
								mLlBottomBtn.setVisibility(View.VISIBLE);
							}
						}
					}else if (mGiftType.equals("1")) {	//赠送接收
						// For a received gift, the pay bar appears only while unpaid and not in
						// status "2".
						if (!mIsPay) {
							if (!mGiftStu.equals("2")) {
								mLlBottomBtn1.setVisibility(View.VISIBLE);
							}
						}else {
							mLlBottomBtn1.setVisibility(View.GONE);
						}
					}
				}
				
				// Express status "3" relabels the returns button after the rules above; btnClick
				// opens the returns screen for that same status.
				if (!TextUtils.isEmpty(mExpressStu) && mExpressStu.equals("3")) {
					mBtnReturns.setText(R.string.mall_gift_box_gift_info_returns);
				}
			}else if (event.getEventCode() == BFMEventCode.HTTP_ConfirmSignFor) {
				// After a successful sign-for, the detail is reloaded so that the labels and bars
				// follow the new status.
				pushEvent(BFMEventCode.HTTP_GetGiftStateDetatil, mId);
			}else if (BFMEventCode.HTTP_GoldIndex_RedPacket == event.getEventCode()) {
				JSONObject jo = (JSONObject) event.getReturnParamAtIndex(0);
				try {
					// If the key is missing, the error is logged and the previous balance is kept.
					mYunBiNum = jo.getString("y_money");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (BFMEventCode.HTTP_MallBuyByAlipay == event.getEventCode()) {
				JSONObject jo = (JSONObject) event.getReturnParamAtIndex(0);
				String order_code = null;
				String price = null;
				String notify_url = null;
				try {
					// A missing key is logged and leaves that value null, which is still passed to
					// the plugin; the goods name serves as both subject and body.
					order_code = jo.getString("order_code");
					price = jo.getString("price");
					notify_url = jo.getString("notify_url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mPayPlugin.payByAlipay(mGiftInfo.goods.name, mGiftInfo.goods.name,
						price, order_code, notify_url);
			}else if (BFMEventCode.HTTP_MallBuyByUnionPay == event.getEventCode()) {
				JSONObject jo = (JSONObject) event.getReturnParamAtIndex(0);
				String tn = null;
				try {
					// The UnionPay transaction number; null if the reply lacks "tn".
					tn = jo.getString("tn");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mPayPlugin.payByUnionPay(tn);
			}else if (BFMEventCode.HTTP_YbPay == event.getEventCode()) {
				// A coin payment is settled by the server call itself, so success is shown here.
				// Alipay and UnionPay report through doAfterPay instead.
				mToastManager.show(R.string.pay_success);
				pushEvent(BFMEventCode.HTTP_GetGiftStateDetatil, mId);
			}
		}
	}
	
	public void btnClick(View v) {
		// Returns button: status "0" opens the confirm screen. In status "1", unpaid shows a
		// notice; paid branches on express status: "3" opens returns with GIFT_ID, "2" asks to
		// confirm the sign-for, "1" shows a notice.
		if (v.getId() == mBtnReturns.getId()) {
			if (!TextUtils.isEmpty(mGiftStu)) {
				//待确认
				if (mGiftStu.equals("0")) {
					GiftConfirmActivity.startActivity(this, mId);
				}else if (mGiftStu.equals("1")) {
					if (mIsPay) {
						if (!TextUtils.isEmpty(mExpressStu)) {
							if (mExpressStu.equals("3")) {
								Bundle bundle = new Bundle();
								bundle.putString("GIFT_ID", mId);
								SystemUtils.launchActivity(this, GoodsReturnsActivity.class,bundle);
							}else if (mExpressStu.equals("2")) {
								// false builds the two-button dialog whose OK sends
								// HTTP_ConfirmSignFor.
								showDialog(R.string.mall_gift_box_gift_info_sign_for_dialog1,false);
							}else if (mExpressStu.equals("1")) {
								showDialog(R.string.mall_gift_box_gift_info_sign_for_dialog2,true);
								
							}
						}
					}else {
						showDialog(R.string.mall_gift_box_gift_info_sign_for_dialog3,true);
					}
				}
			}
		}else if (v.getId() == mBtnService.getId()) {
			// Chat opens only if the detail supplied an im_id.
			if (!TextUtils.isEmpty(mIMID)) {
				ActivityType.launchChatActivity(this, 1, mIMID, mIMName);
			}
		}else if (v.getId() == mBtnPay.getId()) {
			// Pay button: a received gift in status "0" gets a notice and in status "1" the
			// payment sheet; an in-progress gift always gets the sheet.
			if (!TextUtils.isEmpty(mGiftType)) {
				if (mGiftType.equals("1")) {	//赠送接收
					if (mGiftStu.equals("0")) {
						showDialog(R.string.mall_gift_box_gift_info_sign_for_dialog4, true);
					}else if (mGiftStu.equals("1")) {
						showActionSheet();
					}
				}else if (mGiftType.equals("2")) {	//赠送进行中
					showActionSheet();
				}
			}
		}
	}
	
	/**
	 * singleBtn true builds mNoticeDialog, where OK only dismisses. False builds mConfirmSignForDialog, where OK
	 * sends HTTP_ConfirmSignFor. The fields keep the latest dialogs so the shared listener can
	 * tell them apart.
	 */
	private void showDialog(int msgTextId,boolean singleBtn) {
		if (singleBtn) {
			mNoticeDialog = new BFMDialog(this);
			mNoticeDialog.setMessage(msgTextId);
			mNoticeDialog.setPositiveButton(getString(R.string.btn_sure), new DialogBtnClickListener());
			mNoticeDialog.setCanceledOnTouchOutside(true);
			mNoticeDialog.show();
		}else {
			mConfirmSignForDialog = new BFMDialog(this);
			mConfirmSignForDialog.setMessage(msgTextId);
			mConfirmSignForDialog.setNegativeButton(getString(R.string.btn_cancel), new DialogBtnClickListener());
			mConfirmSignForDialog.setPositiveButton(getString(R.string.btn_sure), new DialogBtnClickListener());
			mConfirmSignForDialog.setCanceledOnTouchOutside(true);
			mConfirmSignForDialog.show();
		}
	}
	
	private class DialogBtnClickListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (dialog == mNoticeDialog) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					dialog.dismiss();
				}
			}else if (dialog == mConfirmSignForDialog) {
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					dialog.dismiss();
				}else if (which == DialogInterface.BUTTON_POSITIVE) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("id", mId);
					// The success handler in onEventRunEnd reloads the detail.
					pushEvent(BFMEventCode.HTTP_ConfirmSignFor,params);
				}
			}
		}
		
	}
	
	private void showActionSheet() {
		// The first entry is a title row (hasTitle), so Alipay, UnionPay and coins arrive in
		// onOtherButtonClick as indexes 1, 2 and 3.
		mActionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles(getString(R.string.pay_as_title),
						getString(R.string.pay_as_alipay),
						getString(R.string.pay_as_unionpay),
						getString(R.string.pay_as_yb))
				.setCancelableOnTouchOutside(true).setListener(this).show();
		mActionSheet.hasTitle(true);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// The "type" param is the reverse of the gift type: gift type "1" sends "2", gift type "2"
		// sends "1".
		final HashMap<String, String> param = new HashMap<String, String>();
		if (!TextUtils.isEmpty(mGiftType)) {
			if (mGiftType.equals("1")) {
				param.put("type", "2");
			}else if (mGiftType.equals("2")) {
				param.put("type", "1");
			}
		}
		param.put("id", mId);
		switch (index) {
		case 1: //支付宝支付
			pushEvent(BFMEventCode.HTTP_MallBuyByAlipay, param);
			break;
		case 2:	//银联支付
			pushEvent(BFMEventCode.HTTP_MallBuyByUnionPay, param);
			break;
		case 3:	//云币支付
			// The coin cost is the price times 100; for example, price "12.5" costs 1250.0 coins,
			// and that figure is shown in the dialog.
			final double yunPay = Arith.mul(Double.parseDouble(mGiftInfo.price), Double.parseDouble("100"));
			BFMDialog dialog = new BFMDialog(GiftStatusInfoActivity.this);
			dialog.setMessage(getString(R.string.mall_gift_pay_info,yunPay));
			dialog.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!TextUtils.isEmpty(mYunBiNum)) {
								double yunTotal = Double.parseDouble(mYunBiNum);
								// A result of 1 means the cost exceeds the balance, so the charge
								// dialog opens; for example, 1250 against 1000. An equal or lower
								// cost pays.
								if (Arith.compareTo(yunPay, yunTotal) == 1) {
									showChargeDialog();
								}else {
									pushEvent(BFMEventCode.HTTP_YbPay, param);
								}
							}
						}
					});
			dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.show();
			break;
		case 4:
			if (mActionSheet != null) {
				mActionSheet.dismiss();
			}
			break;
		}
	}
	
	/**
	 * Top-up leads to BuyYunbiActivity; onResume fetches the balance again on return.
	 */
	private void showChargeDialog(){
		new BFMDialog(this).setMessage(R.string.im_red_not_enough_yb_dialog)
		.setPositiveButton(getString(R.string.gold_btn_chongzhi), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SystemUtils.launchActivity(GiftStatusInfoActivity.this, BuyYunbiActivity.class);
					}
				})
		.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
		.show();
	}

	@Override
	public void doAfterPay() {
		mToastManager.show(R.string.pay_success);
		pushEvent(BFMEventCode.HTTP_GetGiftStateDetatil, mId);
	}
	
}
