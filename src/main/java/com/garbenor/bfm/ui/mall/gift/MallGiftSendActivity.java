/*
 * One gift screen serves two flows, chosen by the from_type extra. In FROM_SEND the user sends
 * purchased goods to a friend. In FROM_INVITE the user sees a gift someone asked them to pay for
 * and either pays for it or rejects it. Each server call is a runner registered in onCreate under
 * an event code, fired with pushEvent. Its result arrives in onEventRunEnd, which shows a toast,
 * starts a PayPlugin payment or finishes the screen. The gift id in mGoodsId links the detail
 * request, the reject and payment requests, and the GiftStatusInfoActivity page opened at the end.
 */
package com.garbenor.bfm.ui.mall.gift;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.PayPlugin;
import com.garbenor.bfm.ui.mall.MallAddressBooksActivity;
import com.garbenor.bfm.ui.mall.gift.mode.GoodsAttach;
import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.bfm.ui.mall.giftbox.GiftBaseInfoSectionAdapter;
import com.garbenor.bfm.ui.mall.giftbox.GiftInfo;
import com.garbenor.bfm.ui.mall.giftbox.GiftLeaveMessageSectionAdapter;
import com.garbenor.bfm.ui.mall.giftbox.GiftStatusInfoActivity;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.utils.Arith;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.bfm.view.dialog.BFMDialog;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.IMContact;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城送礼
 *
 */
public class MallGiftSendActivity extends PullToRefreshActivity implements
              View.OnClickListener,PayPlugin.PayCompleteCallback,ActionSheet.ActionSheetListener{
	// 送礼物
    public static final String FROM_SEND = "send";
    // 邀请
    public static final String FROM_INVITE = "invite";
    // 来源类型：送礼或邀请
    private String mFromType;
    private String mType;
    private String mGoodsNum; // 商品数量
    private String mId;
    
    // 确认赠送按钮
    @ViewInject(id = R.id.btn_confirm,click = "onClick")
    Button mBtnConfirm;
    // 礼物基础信息
    private GiftBaseInfoSectionAdapter mGiftBaseInfoAdapter;
    // 留言
    private GiftLeaveMessageSectionAdapter mGiftMsgAdapter;
    // 选择好友
    private ChooseFriendLabelAdapter mChooseFriendLabelAdapter;
    /**
     * Request code for the contact picker opened from the friend row, matched again in
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 6372;
    
    // 选择的好友
    private IMContact mSelectUser;
    // 商品详情
    private MallGoodsDetail mMallGoodsDetail;
    /**
     * Send flow only; gives the unit price shown in the base info section and the attach_id sent
     * when the goods have an attachment.
     */
    private GoodsAttach mGoodsAttach;
    /**
     * Preset recipient from the send flow; when set it takes priority over mSelectUser. It is
     * cleared if it is the local user or once a contact is picked.
     */
    private UserDetail mUserDetail;
    
    // 邀请传递过来的参数
    private String mGoodsId;
    private String mUserName;
    /**
     * Filled by the detail response; its price feeds the Yb confirmation dialog, so that option
     * depends on the detail request having succeeded.
     */
    private GiftInfo mGiftInfo;
    
    /**
     * When true, no reject button is added to the title bar.
     */
    private boolean mIsSendInvite;// 发送邀请后进入
    /**
     * When false, the gift's stored remark replaces the message box and editing is locked.
     */
    private boolean mIsFriendPay;// 好友支付
    
	/**
	 * Created only in the invite flow; the Alipay and UnionPay responses call it.
	 */
	private PayPlugin mPayPlugin;
	
	/**
	 * Kept so the fourth other-button case in onOtherButtonClick can dismiss it.
	 */
	private ActionSheet mActionSheet;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before the base setup because onInitAttribute and initView branch on
		// mFromType. The from_type extra is required, since every branch calls equals on it.
		getBundle();
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		initView();
		// Each event code is bound to a server path. SimpleGetDetailRunner parses the box detail
		// into a GiftInfo that is read back with findReturnParam.
		mEventManager.registerEventRunner(
				BFMEventCode.HTTP_MallSendGift,
				new SimpleRunner("/goods/send"));
		mEventManager.registerEventRunner(
				BFMEventCode.HTTP_GetGiftStateDetatil,
				new SimpleGetDetailRunner(
						"/box/detail",
						GiftInfo.class));
		mEventManager.registerEventRunner(
				BFMEventCode.HTTP_MallBuyByAlipay,
				new SimpleRunner("/mall/alipay"));
		mEventManager.registerEventRunner(
				BFMEventCode.HTTP_MallBuyByUnionPay,
				new SimpleRunner("/mall/paytn"));
		mEventManager.registerEventRunner(
				BFMEventCode.HTTP_MallRejectGoods,
				new SimpleRunner("/goods/reject"));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_YbPay,
				new SimpleRunner("/mall/ybpay"));
		
		// Only the invite flow needs payment and the gift's current state, so the detail is
		// requested at once with id = mGoodsId.
		if(mFromType.equals(FROM_INVITE)){
	    	registerPlugin(mPayPlugin = new PayPlugin(this));
	    	HashMap<String, String> params = new HashMap<String, String>();
            params.put("id", mGoodsId);
            pushEvent(BFMEventCode.HTTP_GetGiftStateDetatil,params); //获取礼物状态详情
	    }
		
		// Lets a tap outside the message box hide the soft keyboard.
		registerEditTextForClickOutSideHideIMM((android.widget.EditText) mGiftMsgAdapter.getEditTextView());
	}
	
	/**
	 * Invite entry for a friend paying: is_friend_pay is true and is_send_invite defaults to
	 * false. The reject button is therefore shown and the message stays editable.
	 */
	public static void startActivity(Activity activity,String goods_id,String name){
		Bundle bundle = new Bundle();
		bundle.putString("goods_id", goods_id);
		bundle.putString("user_name", name);
		bundle.putString("from_type", FROM_INVITE);
		bundle.putBoolean("is_friend_pay", true);
		SystemUtils.launchActivity(activity, MallGiftSendActivity.class,bundle);
	}
	
	/**
	 * Invite entry after sending an invite: is_friend_pay stays false, so the stored remark is
	 * shown read-only, and isSendInvite decides whether the reject button is shown.
	 */
	public static void startActivity(Activity activity,String goods_id,String name,boolean isSendInvite){
		Bundle bundle = new Bundle();
		bundle.putString("goods_id", goods_id);
		bundle.putString("user_name", name);
		bundle.putString("from_type", FROM_INVITE);
		bundle.putBoolean("is_send_invite", isSendInvite);
		SystemUtils.launchActivity(activity, MallGiftSendActivity.class,bundle);
	}
	
	/**
	 * Send entry; goods_num is stored with putSerializable but, being a String, is read back with
	 * getStringExtra.
	 */
	public static void startActivity(Activity activity, String type,
			MallGoodsDetail mallGoodsDetail, GoodsAttach goodsAttach, String goods_num, String id,
			UserDetail userDetail) {
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putSerializable("goods", mallGoodsDetail);
		bundle.putSerializable("attach", goodsAttach);
		bundle.putSerializable("goods_num", goods_num);
		bundle.putString("id", id);
		bundle.putString("from_type", FROM_SEND);
		bundle.putSerializable("user_detail", userDetail);
		SystemUtils.launchActivity(activity, MallGiftSendActivity.class,
				bundle);
	}
	
	/**
	 * Only the extras of the chosen flow are read; any other from_type leaves all flow fields
	 * unset.
	 */
	private void getBundle() {
		mFromType = getIntent().getStringExtra("from_type");
		if (mFromType.equals(FROM_SEND)) {
			mType = getIntent().getStringExtra("type");
			mMallGoodsDetail = (MallGoodsDetail) getIntent()
					.getSerializableExtra("goods");
			mGoodsAttach = (GoodsAttach) getIntent().getSerializableExtra(
					"attach");
			mGoodsNum = getIntent().getStringExtra("goods_num");
			mId = getIntent().getStringExtra("id");
			mUserDetail = (UserDetail)getIntent().getSerializableExtra("user_detail");
		}else if(mFromType.equals(FROM_INVITE)){
			mGoodsId =  getIntent().getStringExtra("goods_id");
			mUserName = getIntent().getStringExtra("user_name");
			mIsSendInvite = getIntent().getBooleanExtra("is_send_invite", false);
			mIsFriendPay = getIntent().getBooleanExtra("is_friend_pay", false);
		}
	}

	/**
	 * The section adapters made in onCreateAdapter must already exist here, as every branch writes
	 * to them.
	 */
	private void initView() {
		disableRefresh();
		// Theme used by the ActionSheet that lists payment choices.
		setTheme(R.style.ActionSheetStyleIOS7);
		if (mFromType.equals(FROM_SEND)) {
			if (mMallGoodsDetail != null) {
				mGiftBaseInfoAdapter.setData(mMallGoodsDetail,
						mGoodsNum, mGoodsAttach.price);
				// A preset recipient is kept only if it is not the signed-in user; otherwise it is
				// dropped and a contact must be picked. setLabel turns clicks off, so
				// setClickable(true) has to follow it.
				if(mUserDetail != null && !mUserDetail.getId().equals(IMKernel.getLocalUser()))
				{
					mChooseFriendLabelAdapter.setLabel(getString(R.string.mall_gift_invite_label));
					mChooseFriendLabelAdapter.setData(mUserDetail.getName());
					mChooseFriendLabelAdapter.setClickable(true);
				}
				else
					mUserDetail = null;
			}
		}else if(mFromType.equals(FROM_INVITE)){
			// The title button becomes the reject action handled in onTitleRightButtonClicked.
			if(!mIsSendInvite){
				addTextButtonInTitleRight(R.string.mall_gift_confirm_gift_title_btn);
			}
			// In the invite flow setLabel leaves the row unclickable, so the named requester
			// cannot be changed.
			mChooseFriendLabelAdapter.setLabel(getString(R.string.mall_gift_invite_label));
			mChooseFriendLabelAdapter.setData(mUserName);
			mBtnConfirm.setText(R.string.mall_gift_invite_title);
		}
	}
	
	/**
	 * Asks for confirmation before rejecting; DialogBtnClickListener sends the reject on the
	 * positive button.
	 */
	@Override
    protected void onTitleRightButtonClicked(View v) {
    	super.onTitleRightButtonClicked(v);
    	if(mFromType.equals(FROM_INVITE)){
    		new BFMDialog(this).setMessage(R.string.mall_gift_confirm_reject_pay_dialog)
    		.setNegativeButton(getString(R.string.btn_cancel), new DialogBtnClickListener())
    		.setPositiveButton(getString(R.string.btn_sure), new DialogBtnClickListener())
    		.show();
    	}	
    }
	
	/**
	 * Sets the layout, the back button and a title that depends on the flow.
	 */
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.activity_send_gift;
		if(mFromType.equals(FROM_SEND)){
			ba.mTitleTextStringId = R.string.wish_goods_detail_title;
		}else if(mFromType.equals(FROM_INVITE)){
			ba.mTitleTextStringId = R.string.mall_gift_invite_title;
		}
	}
	
	/**
	 * Sections in list order are: spacer, gift info, spacer, friend row, spacer, message box, each
	 * spacer 10 dp high. The activity is passed as the friend row's click listener.
	 */
	@Override
	public ListAdapter onCreateAdapter() {
		int blank = SystemUtils.dipToPixel(this, 10);
		SectionAdapter sa = new SectionAdapter();
		sa.addSection(new BlankAdapter(blank));
		sa.addSection(mGiftBaseInfoAdapter = new GiftBaseInfoSectionAdapter(this));
		sa.addSection(new BlankAdapter(blank));
		sa.addSection(mChooseFriendLabelAdapter = new ChooseFriendLabelAdapter(this));
		sa.addSection(new BlankAdapter(blank));
		sa.addSection(mGiftMsgAdapter = new GiftLeaveMessageSectionAdapter(this));
		return sa;
	}
	
	@Override
	public void onClick(View v) {
		// Opens the address book in "send" mode; the picked contact comes back through
		// onActivityResult.
		if (v.getId() == R.id.choose_friend_label) {
			Bundle bundle = new Bundle();
			bundle.putString("type", "send");
			SystemUtils.launchActivityForResult(this,
					MallAddressBooksActivity.class, bundle, REQUEST_CODE);
		} else if(v.getId() == R.id.btn_confirm){
			// The message is checked before the recipient, so an empty message is reported first.
			// mUserDetail wins over mSelectUser when both exist.
			if (mFromType.equals(FROM_SEND)) {
				if (TextUtils.isEmpty(mGiftMsgAdapter.getEditText())) {
					mToastManager
							.show(R.string.mall_gift_send_remark);
				} else if(mSelectUser == null && mUserDetail == null){
					mToastManager.show(R.string.mall_gift_no_choose_friend);
				} else {
					HashMap<String, String> params = new HashMap<String, String>();
					if(mUserDetail != null){
						params.put("user_id", mUserDetail.getId());
					}else{
						params.put("user_id", mSelectUser.getId());
					}
					params.put("goods_id", mMallGoodsDetail.getId());
					// attach_id is sent only for goods that have an attachment.
					if(mMallGoodsDetail.has_attach){
						params.put("attach_id", mGoodsAttach.getId());
					}
					params.put("goods_num", mGoodsNum);
					params.put("remark", mGiftMsgAdapter.getEditText());
					pushEvent(BFMEventCode.HTTP_MallSendGift, params);
				}
			}else if(mFromType.equals(FROM_INVITE)){
				// The invite flow needs a message too; choosing a payment method then goes through
				// onOtherButtonClick.
				if (TextUtils.isEmpty(mGiftMsgAdapter.getEditText())) {
					mToastManager
							.show(R.string.mall_gift_send_remark);
				}else{
					showActionSheet();
				}
			}
		}
	}

	/**
	 * Button order must match onOtherButtonClick: index 0 is the pay_as_title entry shown as a
	 * heading (hasTitle), 1 is Alipay, 2 is UnionPay and 3 is Yb.
	 */
	private void showActionSheet() {
		mActionSheet = ActionSheet.createBuilder(this,
		                getSupportFragmentManager())
		                .setCancelButtonTitle(R.string.cancel)
		                .setOtherButtonTitles(getString(R.string.pay_as_title), 
		                	getString(R.string.pay_as_alipay),getString(R.string.pay_as_unionpay), getString(R.string.pay_as_yb))
		                .setCancelableOnTouchOutside(true).setListener(this)
		                .show();
		 mActionSheet.hasTitle(true);
	}
	

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Sending succeeded: toast and close; a failure leaves the screen open for another try.
		if (BFMEventCode.HTTP_MallSendGift == event.getEventCode()) {
			if (event.isSuccess()) {
				mToastManager.show(R.string.mall_gift_send_success);
				finish();
			}
		} else if (BFMEventCode.HTTP_GetGiftStateDetatil == event
				.getEventCode()) {
			if (event.isSuccess()) {
				// Without goods in the detail, or when the request fails, the screen closes.
				GiftInfo giftInfo = event.findReturnParam(GiftInfo.class);
				mGiftInfo = giftInfo;
				if(giftInfo!= null && giftInfo.goods != null){
					mMallGoodsDetail = giftInfo.goods;
					// The unit price is the total price divided by goods_num through Arith.div
					// with scale argument 2; for example "30" and "4" give 7.5.
					mGiftBaseInfoAdapter.setData(mMallGoodsDetail,
							mGiftInfo.goods_num, String.valueOf(Arith.div(Double.parseDouble(mGiftInfo.price),Double.parseDouble(mGiftInfo.goods_num),2)));
					// Status "2" is checked before has_pay. Each dialog closes the screen once it
					// is dismissed.
					if(giftInfo.status.equals("2")){
						showDisableDialog(R.string.im_mall_twice_reject_pay,R.string.mall_gift_mall_more);
					}else if(giftInfo.has_pay){
						showDisableDialog(R.string.im_mall_twice_pay,R.string.mall_gift_mall_more);
					}
					if(!mIsFriendPay){
						mGiftMsgAdapter.setTextForEditText(giftInfo.remark);
						mGiftMsgAdapter.setEditTextEditable(false);
					}
				}else{
					finish();
				}
			}else{
				finish();
			}
		} else if(BFMEventCode.HTTP_MallBuyByAlipay == event.getEventCode()){
			if(event.isSuccess()){
				// The order fields are read in order; a missing key raises JSONException, and it
				// and all later fields stay null but are still passed to payByAlipay.
				JSONObject jo = (JSONObject) event.getReturnParamAtIndex(0);
				String order_code = null;
				String price = null;
				String notify_url = null;
				try {
					order_code = jo.getString("order_code");
					price = jo.getString("price");
					notify_url = jo.getString("notify_url");
					// The response id replaces mGoodsId so that doAfterPay opens this order's
					// status.
					mGoodsId = jo.getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mPayPlugin.payByAlipay(mMallGoodsDetail.name,mMallGoodsDetail.name, price, order_code, notify_url);
			}
		}else if(BFMEventCode.HTTP_MallBuyByUnionPay == event.getEventCode()){
			if(event.isSuccess()){
				JSONObject jo = (JSONObject) event.getReturnParamAtIndex(0);
				String tn = null;
				try {
					tn = jo.getString("tn");
					mGoodsId = jo.getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// tn stays null if the response lacks it.
				mPayPlugin.payByUnionPay(tn);
			}
		}else if(BFMEventCode.HTTP_MallRejectGoods == event.getEventCode()){
			if(event.isSuccess()){
				mToastManager.show(R.string.mall_gift_reject_success);
				finish();
			}
		}else if(BFMEventCode.HTTP_YbPay == event.getEventCode()){
			if(event.isSuccess()){
				// Unlike doAfterPay, a Yb payment just closes without opening the status page.
				mToastManager.show(R.string.pay_success);
				finish();
			}
		}
	}
	
	/**
	 * The dialog cannot be closed by an outside tap. Its dismiss listener finishes the activity,
	 * so either button, or any other dismissal, also closes this screen.
	 */
	private void showDisableDialog(int message,int yes) {
		final BFMDialog dialog = new BFMDialog(MallGiftSendActivity.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage(message)
		.setNegativeButton(getString(R.string.back),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							int i) {
						dialog.dismiss();
					}
				})
		.setPositiveButton(getString(yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							int i) {
						// Opens the gift's status page for mGoodsId before closing.
						Bundle bundle = new Bundle();
						bundle.putString("id", mGoodsId);
						SystemUtils.launchActivity(MallGiftSendActivity.this,
								GiftStatusInfoActivity.class, bundle);
						MallGiftSendActivity.this.finish();
					}
				});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				MallGiftSendActivity.this.finish();
			}
		});
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picked contact replaces any preset recipient, and the row keeps accepting clicks so
		// the choice can be changed.
		if (requestCode == REQUEST_CODE
				&& resultCode == MallAddressBooksActivity.RESULT_CODE) {
			mSelectUser = (IMContact) data.getSerializableExtra("user");
			mUserDetail = null;
			mChooseFriendLabelAdapter.setLabel(getString(R.string.mall_gift_choose_friend));
			mChooseFriendLabelAdapter.setData(mSelectUser.getName());
			mChooseFriendLabelAdapter.setClickable(true);
		}
	}
	
	
	/**
	 * 选择好友adapter
	 *
	 */
	private class ChooseFriendLabelAdapter extends HideableAdapter {

		/**
		 * One view is inflated in the constructor and returned for every position, so the section
		 * shows a single row.
		 */
		View mConvertView;

		@ViewInject(id = R.id.tv_label)
		TextView mTextViewLabel;

		@ViewInject(id = R.id.choose_friend_label)
		RelativeLayout mRelativeLayoutLabel;

		@ViewInject(id = R.id.choose_friend_tv)
		TextView mTvChooseFriend;

		public ChooseFriendLabelAdapter(View.OnClickListener listener) {
			mConvertView = SystemUtils.inflate(MallGiftSendActivity.this,
					R.layout.adapter_choose_friend_label);
			// Fills the @ViewInject fields from the inflated view; the click listener set next
			// needs mRelativeLayoutLabel.
			FinalActivity.initInjectedView(this, mConvertView);

			mRelativeLayoutLabel.setOnClickListener(listener);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}

		public void setData(String friendName) {
			mTvChooseFriend.setText(friendName);
		}

		/**
		 * Also turns clicks off, so a caller that wants the row clickable must call
		 * setClickable(true) afterwards.
		 */
		public void setLabel(String string) {
			mTextViewLabel.setText(string);
			setClickable(false);
		}

		public void setClickable(boolean clickable) {
			mRelativeLayoutLabel.setClickable(clickable);
		}

	}
	
	/**
	 * Negative closes the dialog; positive sends a reject for mGoodsId, and a successful reply
	 * closes the screen.
	 */
	private class DialogBtnClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which == DialogInterface.BUTTON_NEGATIVE){
				dialog.dismiss();
			}else if(which == DialogInterface.BUTTON_POSITIVE){
				HashMap<String,String> params = new HashMap<String, String>();
				params.put("id", mGoodsId);
				pushEvent(BFMEventCode.HTTP_MallRejectGoods, params);
			}
		}	
	}

	/**
	 * PayPlugin calls this once an Alipay or UnionPay payment completes; it opens the status page
	 * for the id taken from the payment response.
	 */
	@Override
	public void doAfterPay() {
		mToastManager.show(R.string.pay_success);
		Bundle bundle = new Bundle();
		bundle.putString("id", mGoodsId);
		SystemUtils.launchActivity(this, GiftStatusInfoActivity.class, bundle);
		finish();
	}

	/**
	 * Nothing happens on dismissal; the typed message stays for another try.
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Every payment request carries type "2", the gift id and the current message.
		HashMap<String,String> param = new HashMap<String, String>();
		param.put("type", "2");
		param.put("id", mGoodsId);
		param.put("remark", mGiftMsgAdapter.getEditText());
		switch (index) {
		case 1:
			pushEvent(BFMEventCode.HTTP_MallBuyByAlipay,param);
			break;
		case 2:
			pushEvent(BFMEventCode.HTTP_MallBuyByUnionPay,param);
			break;
		// Yb payment first asks for confirmation. The message gets the gift price times 100 via
		// Arith.mul, e.g. "12.5" gives 1250. The parameters are rebuilt when the user confirms, so
		// the message is read at that moment.
		case 3:
			BFMDialog dialog = new BFMDialog(this);
			dialog.setMessage(getString(R.string.mall_gift_pay_info,Arith.mul(Double.parseDouble(mGiftInfo.price), Double.parseDouble("100"))));
			dialog.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HashMap<String,String> params = new HashMap<String, String>();
	            		params.put("type", "2"); 
	            		params.put("id",mGoodsId);
	            		params.put("remark",mGiftMsgAdapter.getEditText());
	    	            pushEvent(BFMEventCode.HTTP_YbPay,params);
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
		// Dismisses the sheet when it is still held.
		case 4:
			if(mActionSheet != null){
				mActionSheet.dismiss();
			}
		}
	} 

}
