/*
 * Screen where the receiver of a gift reviews it and then accepts or rejects it. onCreate reads
 * the goods id from the launching intent, registers three HTTP runners and pushes the state-detail
 * and ensure requests at once. Their results come back through onEventRunEnd, which fills the gift
 * and friend views, closes the screen on failure, or shows a blocking dialog for status "1" or
 * "2". Rejecting goes through a confirmation dialog opened from the title-bar button. Accepting
 * passes the id on to AddressActivity.
 */
package com.garbenor.bfm.ui.mall.gift;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.gift.mode.ConfirmGift;
import com.garbenor.bfm.ui.mall.giftbox.GiftInfo;
import com.garbenor.bfm.ui.mall.giftbox.GiftStatusInfoActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.dialog.BFMDialog;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftConfirmActivity extends XBaseActivity implements View.OnClickListener {

	@ViewInject(id=R.id.gift_confirm_iv_gift_pic)
	ImageView mIvGiftPic;
	@ViewInject(id=R.id.gift_confirm_tv_gift_name)
	TextView mTvGiftName;
	@ViewInject(id=R.id.gift_confirm_tv_gift_date)
	TextView mTvGiftDate;
	@ViewInject(id=R.id.gift_confirm_iv_friend_pic)
	ImageView mIvFriendAvatar;
	@ViewInject(id=R.id.gift_confirm_tv_friend_name)
	TextView mTvFriendName;
	@ViewInject(id=R.id.gift_confirm_et_gift_msg)
	EditText mEtGiftMsg;
	@ViewInject(id=R.id.gift_confirm_btn_gift_accept, click="onClick")
	Button mBtnAccept;
	
	/**
	 * Taken from the "goods_id" intent extra. It is sent with every request and passed on when the
	 * gift is accepted or its status screen is opened.
	 */
	private String mGoodsId;
	
	/**
	 * Serves both buttons of the reject confirmation dialog, which tells them apart. The positive
	 * button only pushes the reject request; the screen closes later, when onEventRunEnd sees that
	 * request succeed.
	 */
	private class DialogBtnClickListener implements  DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which == DialogInterface.BUTTON_NEGATIVE){
				dialog.dismiss();
			}else if(which == DialogInterface.BUTTON_POSITIVE){
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("id", mGoodsId);
				pushEvent(BFMEventCode.HTTP_MallRejectGoods, params);
			}
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		// getBundle must run before the pushes below, because both requests carry mGoodsId.
		getBundle();
		initView();
		// The runners are registered before the first pushEvent, so each event code has a handler
		// by the time it is fired.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetGiftStateDetatil, new SimpleGetDetailRunner("/box/detail", GiftInfo.class));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GiftEnsure, new SimpleGetDetailRunner("/goods/ensure", ConfirmGift.class));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_MallRejectGoods, new SimpleRunner("/goods/reject"));
		// Each of the two results is handled by its own branch of onEventRunEnd.
		pushEvent(BFMEventCode.HTTP_GetGiftStateDetatil, mGoodsId);
		pushEvent(BFMEventCode.HTTP_GiftEnsure, mGoodsId);
		registerEditTextForClickOutSideHideIMM(mEtGiftMsg);
	}
	
	/**
	 * The "goods_id" key must match the one read in getBundle.
	 */
	public static void startActivity(Activity activity, String goods_id){
		Bundle bundle = new Bundle();
		bundle.putString("goods_id", goods_id);
		SystemUtils.launchActivity(activity, GiftConfirmActivity.class, bundle);
	}
	
	private void getBundle(){
		mGoodsId = getIntent().getStringExtra("goods_id");
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.mall_gift_confirm_gift_title;
		ba.mActivityLayoutId = R.layout.activity_gift_confirm;
	}
	
	private void initView(){
		addTextButtonInTitleRight(R.string.mall_gift_confirm_gift_title_btn);
	}

	@Override
	protected void onTitleRightButtonClicked(View titleRightButton) {
		super.onTitleRightButtonClicked(titleRightButton);
		new BFMDialog(this).setMessage(R.string.mall_gift_confirm_gift_dialog)
				.setNegativeButton(getString(R.string.btn_cancel), new DialogBtnClickListener())
				.setPositiveButton(getString(R.string.btn_sure), new DialogBtnClickListener())
				.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gift_confirm_btn_gift_accept:
			// finish removes this screen, so going back from the address screen does not return
			// here.
			AddressActivity.startActivity(this, mGoodsId);
			finish();
			break;
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(BFMEventCode.HTTP_GiftEnsure == event.getEventCode()){
			if(event.isSuccess()){
				ConfirmGift cg = event.findReturnParam(ConfirmGift.class);
				// If the request succeeds but no ConfirmGift is parsed, the screen closes. The
				// return also keeps the code below from using cg.
				if(cg != null){
					XApplication.setBitmap(mIvGiftPic, cg.goods.pic, R.drawable.layer_loading);
					mTvGiftName.setText(getString(R.string.mall_gift_confirm_gift_send_prefix, cg.goods.name));
					mTvGiftDate.setText(getString(R.string.mall_time_limit, BUtils.getFormatBirthday(cg.end_time)));
				}else{
					finish();
					return;
				}
				// userdata is a JSON string holding the friend's "thumb_pic" and "name". If
				// "thumb_pic" is missing, getString throws before the name is set, and the
				// exception is caught and printed, so neither view is filled.
				if(!TextUtils.isEmpty(cg.userdata)){
					Log.e("GiftConfirm", cg.userdata);
					JSONObject jo;
					try {
						jo = new JSONObject(cg.userdata);
						XApplication.setBitmap(mIvFriendAvatar, jo.getString("thumb_pic"), R.drawable.default_avatar);
						mTvFriendName.setText(jo.getString("name"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Only successful responses reach this line. The remark pre-fills the editable
				// message box.
				mEtGiftMsg.setText(cg.remark);
			}else{
				finish();
			}
		}else if(BFMEventCode.HTTP_MallRejectGoods == event.getEventCode()){
			// A failed reject leaves the screen open and shows no message.
			if(event.isSuccess()){
				mToastManager.show(R.string.mall_gift_reject_success);
				finish();
			}
		}else if(event.getEventCode() == BFMEventCode.HTTP_GetGiftStateDetatil){
			GiftInfo giftInfo = event.findReturnParam(GiftInfo.class);
			// A failed request or an empty result leaves the screen as it is.
			if(!event.isSuccess() || giftInfo == null){
				return;
			}
			// Only the status strings "1" and "2" open the dialog, each with its own message. Any
			// other status leaves the screen usable.
			if(giftInfo.status.equals("1")){
				showDisableDialog(R.string.im_mall_twice_accept, R.string.mall_gift_mall_more);
			}else if(giftInfo.status.equals("2")){
				showDisableDialog(R.string.im_mall_twice_reject_accept, R.string.mall_gift_mall_more);
			}
		}
	}
	
	/**
	 * A modal dialog that ends the screen however it closes. The back button dismisses it, and the
	 * dismiss listener then finishes the activity. The positive button opens
	 * GiftStatusInfoActivity with the id and gift_type "2", then finishes. Touches outside the
	 * dialog cannot cancel it.
	 */
	private void showDisableDialog(int message, int yes){
		final BFMDialog dialog = new BFMDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(message);
		dialog.setNegativeButton(getString(R.string.back), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(getString(yes), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle bundle = new Bundle();
				bundle.putString("id", mGoodsId);
				bundle.putString("gift_type", "2");
				SystemUtils.launchActivity(GiftConfirmActivity.this, GiftStatusInfoActivity.class, bundle);
				finish();
			}
		});
		// Any dismissal finishes the activity, including the one made by the back button.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
	}
	
}
