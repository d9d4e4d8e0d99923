/*
 * Shows the user's wallet: the total balance, the VIP days left and an optional exchange link, all
 * filled from the /money/index response. It also has buttons leading to top-up, withdrawal, bills,
 * lottery, the VIP center and other screens. Each onResume pushes HTTP_GoldIndex; GoldIndexRunner
 * posts the request and wraps the JSON in a GoldIndex, and onEventRunEnd stores it in
 * mGoldIndexInfo and calls updateUI. The withdraw and exchange buttons read that stored result, so
 * they depend on a load having completed. Clicks go through buttonClick, which the ViewInject
 * click attributes wire to each view.
 */
package com.garbenor.bfm.ui.gold;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.WebViewActivity;
import com.garbenor.bfm.ui.gold.model.GoldIndex;
import com.garbenor.bfm.ui.mall.MallTabActivity;
import com.garbenor.bfm.ui.mall.square.TurnIntoSellerActivity;
import com.garbenor.bfm.ui.my.PersonalInfoActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class GoldActivity extends XBaseActivity implements View.OnClickListener {
    /**
     * These are the values of is_perfect; "1" means the profile is complete and withdrawal may
     * proceed.
     */
    public static final String  USERINFO_UNCOMPLETE = "0";
    public static final String  USERINFO_COMPLETED = "1";
    /**
     * Holds the latest index result. It stays null until the first HTTP_GoldIndex succeeds and is
     * replaced on every later success.
     */
    private GoldIndex mGoldIndexInfo;
	@ViewInject(id = R.id.tv_total_money)
	TextView mTextViewTotal;
	@ViewInject(id = R.id.tv_vip_remainder)
	TextView mTextViewRemainder;
	@ViewInject(click = "buttonClick", id = R.id.fl_exchange)
	FrameLayout mFrameLayoutExchange;
	@ViewInject(click = "buttonClick", id = R.id.fl_withdraw)
	FrameLayout mFrameLayoutWithdraw;
	@ViewInject(click = "buttonClick", id = R.id.fl_charge)
	FrameLayout mFrameLayoutCharge;
	@ViewInject(click = "buttonClick", id = R.id.rl_lottery)
	RelativeLayout mRelativeLayoutLottery;
	
	@ViewInject(click = "buttonClick", id = R.id.fl_more)
	FrameLayout mFrameLayoutTransfer;
	@ViewInject(click = "buttonClick", id = R.id.rl_mall)
	RelativeLayout mRelativeLayoutMore;
	@ViewInject(click = "buttonClick", id = R.id.fl_vip_center)
	FrameLayout mFrameLayoutVipCenter;
	@ViewInject(click = "buttonClick", id = R.id.fl_back)
	FrameLayout mFrameLayoutBack;
	@ViewInject(click = "buttonClick", id = R.id.fl_budget)
	FrameLayout mFrameLayoutBudget;
	@ViewInject(id = R.id.fl_exchange_textview)
	TextView exchange_textView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GoldIndex, new GoldIndexRunner());
		pushEvent(BFMEventCode.LOCAL_GoldLaunched);
		
		// Shows the gold guide layout under the key "gold", positioned with getMargin.
		BUtils.checkAddGuide(this, R.layout.guide_gold, "gold", getMargin(), 3);
	}
	
	/**
	 * Centers against a column half the screen wide: take half the screen width minus 35dp, halve
	 * that, then subtract 38dp. For a 1080px screen where 35dp and 38dp convert to 105px and
	 * 114px, this gives (540 - 105) / 2 = 217 with integer division, then 103.
	 */
	private int getMargin(){
		return (XApplication.getScreenWidth() / 2 -SystemUtils.dipToPixel(this, 35) ) / 2 - SystemUtils.dipToPixel(this, 38);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every return to the screen so the balance and VIP state stay current,
		// without the progress indicator.
		pushEventNoProgress(BFMEventCode.HTTP_GoldIndex);
	}


	protected void updateUI(GoldIndex gold) {
		String yb = gold.y_money;
		// y_money is divided by 100 before formatting, so "12345" becomes 123.45.
		String rmb = BUtils.formatNumKeepTwo(Double.valueOf(yb)/Double.valueOf(100));
		mTextViewTotal.setText(rmb);
		if(gold.is_vip.equals("0")){
			mTextViewRemainder.setText(R.string.gold_label_not_vip);
		}else if(gold.is_vip.equals("1")){
			long now = gold.servertime;
			// Both times are treated as seconds. The difference is divided by 86400, and integer
			// division drops partial days, so 200000 seconds left shows 2.
			long day = (Long.valueOf(gold.vip_time) - now)/3600/24;
			mTextViewRemainder.setText(getString(R.string.gold_label_vip_last, String.valueOf(day)));
		}else{
			mTextViewRemainder.setText("");
		}
		// The exchange entry is shown only when both the link name and the URL are non-empty.
		if(gold.web_name.length()>0&&gold.web_url.length()>0){
			mFrameLayoutExchange.setVisibility(View.VISIBLE);
			exchange_textView.setText(gold.web_name);
		}
		else{
			mFrameLayoutExchange.setVisibility(View.GONE);
		}
		
	}
	
	public static class GoldIndexRunner extends XHttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			JSONObject result = doPost(event, "/money/index", null);
			event.addReturnParam(new GoldIndex(result));
			event.setSuccess(true);
		}
	}

	@Override
	public void onClick(View v) {

	}
	
	public void buttonClick(View v){
		switch (v.getId()) {
		case R.id.fl_charge:/*充值*/
			SystemUtils.launchActivity(GoldActivity.this,BuyYunbiActivity.class);
			break;
		case R.id.fl_withdraw:/*提现*/
		{
			// gold info not loaded yet
			if(mGoldIndexInfo == null){
				break;
			}
			// "0" means not a VIP: withdrawal is refused and the dialog offers the VIP center
			// instead. Any other value falls through to the profile check.
			if(mGoldIndexInfo.is_vip.equals("0")){
				showYesNoDialog(R.string.gold_tixian_when_chongzhi, R.string.gold_tixian_when_not_vip, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// -1 is DialogInterface.BUTTON_POSITIVE, so only the confirming button
						// navigates.
						if(-1 == which){
							SystemUtils.launchActivity(GoldActivity.this,VIPCenterActivity.class);
						}
						
					}
				});
			}else if(mGoldIndexInfo != null && mGoldIndexInfo.is_perfect.equals(USERINFO_COMPLETED)){
				showYesNoDialog(R.string.gold_info_msg_tixian, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == -1){
							SystemUtils.launchActivity(GoldActivity.this,TixianActivity.class);
						}
					}
				});
			}else{
				// If the profile is not complete, the positive button leads to the personal info
				// screen to fill it in.
				showYesNoDialog(R.string.gold_info_msg_yes, R.string.gold_info_msg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == -1){
							SystemUtils.launchActivity(GoldActivity.this,PersonalInfoActivity.class);
						}
					}
				});
			}
		}
			break;
		case R.id.fl_exchange:/*钱包兑换*/
			WebViewActivity.launchSliding(this, mGoldIndexInfo.web_url, mGoldIndexInfo.web_name);
			break;

		case R.id.rl_mall:/*微购商城*/
			SystemUtils.launchActivity(this, MallTabActivity.class);
			break;
		case R.id.fl_back:
			SystemUtils.launchActivity(this, RebateTabActivity.class);
			break;
		case R.id.fl_budget:/*账单*/
			SystemUtils.launchActivity(this, InOutTabActivity.class);
			break;
		case R.id.rl_lottery:
			SystemUtils.launchActivity(GoldActivity.this, LotteryActivity.class);
			break;
		case R.id.fl_vip_center:
			SystemUtils.launchActivity(GoldActivity.this, VIPCenterActivity.class);
			break;	
		case R.id.fl_more:/*转赠*/
			SystemUtils.launchActivity(this, TurnIntoSellerActivity.class);
			break;
		}
		
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.gold;
		attribute.mActivityLayoutId = R.layout.activity_gold;
	}

	@Override
	public void onBackPressed() {
		// Back jumps to the home screen instead of the default handling.
		SystemUtils.launchHome(this);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == BFMEventCode.HTTP_GoldIndex){
			if(event.isSuccess()){
				mGoldIndexInfo = event.findReturnParam(GoldIndex.class);
				updateUI(mGoldIndexInfo);
			}
		}
	}
}
