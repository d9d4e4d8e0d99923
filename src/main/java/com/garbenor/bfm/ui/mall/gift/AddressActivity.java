/*
 * Shows the user's saved addresses in a pull-to-refresh list, where a row can be tapped to select
 * it or swiped to delete it, and then runs a confirm action that depends on how the screen was
 * launched. The three static startActivity overloads pack extras into a bundle, getBundle reads
 * them back in onCreate, and the confirm button branches on from_type and type: receive goods,
 * place a zero-price order, send a gift invite, or open a payment sheet for Alipay, UnionPay or
 * coin balance. Each request is sent with pushEvent to a server path bound in onCreate, and
 * replies arrive in onEventRunEnd. That method either hands payment data to PayPlugin or shows a
 * toast and finishes. onResume reloads both the list and the coin balance that the coin-payment
 * check reads.
 */
package com.garbenor.bfm.ui.mall.gift;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.adapter.SwipeAdapterWrapper;
import com.garbenor.bfm.ui.gold.BuyYunbiActivity;
import com.garbenor.bfm.ui.gold.PayPlugin;
import com.garbenor.bfm.ui.mall.gift.mode.AddressInfo;
import com.garbenor.bfm.ui.mall.gift.mode.GoodsAttach;
import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.bfm.utils.Arith;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.bfm.view.dialog.BFMDialog;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.IMContact;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends PullToRefreshActivity implements View.OnClickListener,
		SwipeAdapterWrapper.SwipeEnableCallback, ActionSheet.ActionSheetListener,PayPlugin.PayCompleteCallback{
	
	/**
	 * Values for the from_type extra: the first startActivity overload sets FROM_PAY_SELF, the
	 * second FROM_INVITE and the third FROM_RECEIVE; getBundle and the confirm button branch on
	 * them.
	 */
	public static final String FROM_PAY_SELF="pay";
	public static final String FROM_INVITE="invite";
	public static final String FROM_RECEIVE="receive";
	
	private AddressListAdapter mAddressListAdapter;
	private SwipeAdapterWrapper mSwipeAdapterWrapper;
	@ViewInject(id = R.id.rl_add_addr, click = "onClick")
	RelativeLayout mRelativeLayoutAdd;
	@ViewInject(id = R.id.address_choose_btn_confirm)
	Button mBtnConfirm;
	@ViewInject(id = R.id.address_iv_add)
	ImageView mIvAddAddress;
	private ActionSheet mActionSheet;
	/**
	 * Set by tapping a row and reset to null when that same address is deleted; while null,
	 * confirm only shows a no-address toast.
	 */
	private AddressInfo mAddressInfoSelected;
	private PayPlugin mPayPlugin;
	/**
	 * Compared against "1" and "2" in the confirm handler and sent as the order type in
	 * onOtherButtonClick; stays null for receive launches.
	 */
	private String mType;
	private MallGoodsDetail mMallGoodsDetail;
	private GoodsAttach mGoodsAttach;
	private String mGoodsNum;
	private String mId;
	private IMContact mUser;
	private String mGoodsId;
	/**
	 * Coin balance string taken from the y_money field of the /money/index reply, refetched on
	 * every onResume; if it is null or empty, confirming a coin payment does nothing.
	 */
	private String mYunBiNum;
	private String mFromType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection has to come before the setOnClickListener calls below, which dereference the
		// injected views.
		FinalActivity.initInjectedView(this);
		getBundle();
		mIvAddAddress.setOnClickListener(this);
		mBtnConfirm.setOnClickListener(this);
		// Each event code is bound to a server path; pushEvent with that code sends the params
		// there, and the outcome comes back through onEventRunEnd.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetAddressList,
				new SimpleGetListRunner("/address/index", AddressInfo.class));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_DeleteAddress, new SimpleRunner("/address/del"));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_MallBuyByAlipay, new SimpleRunner("/mall/alipay"));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_MallBuyByUnionPay, new SimpleRunner("/mall/paytn"));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_MallGoodsInvite, new SimpleRunner("/goods/invite"));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_MallReceiveGoods, new SimpleRunner("/goods/receive"));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_PayZero, new SimpleRunner("/mall/payzero"));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_YbPay, new SimpleRunner("/mall/ybpay"));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GoldIndex_RedPacket, new SimpleRunner("/money/index"));
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAddressListAdapter)
				.setLoadEventCode(BFMEventCode.HTTP_GetAddressList));
		// The plugin reference is kept for payByAlipay and payByUnionPay, and this activity is
		// passed in as the callback that receives doAfterPay.
		registerPlugin(mPayPlugin = new PayPlugin(this));
		setTheme(R.style.ActionSheetStyleIOS7);
	}
	
	/**
	 * Launch for buying for oneself; id is sent to the server only when type is "2".
	 */
	public static void startActivity(Activity activity,String type,MallGoodsDetail mallGoodsDetail,GoodsAttach goodsAttach,String goodsNum,String id){
		Bundle b=new Bundle();
		b.putString("type", type);
		b.putSerializable("goods", mallGoodsDetail);
		b.putSerializable("attach", goodsAttach);
		b.putString("goods_num", goodsNum);
		b.putString("id", id);
		b.putString("from_type", FROM_PAY_SELF);
		SystemUtils.launchActivity(activity, AddressActivity.class,b);
	}
	/**
	 * Launch for gifting to a contact; the contact's id becomes user_id in the invite request.
	 */
	public static void startActivity(Activity activity,String type,MallGoodsDetail mallGoodsDetail,GoodsAttach goodsAttach,String goodsNum,IMContact user){
		Bundle b=new Bundle();
		b.putString("type", type);
		b.putSerializable("goods", mallGoodsDetail);
		b.putSerializable("attach", goodsAttach);
		b.putString("goods_num", goodsNum);
		b.putSerializable("user", user);
		b.putString("from_type", FROM_INVITE);
		SystemUtils.launchActivity(activity, AddressActivity.class,b);
	}
	
	/**
	 * Launch for claiming goods; only the goods id is needed, because confirm sends nothing else
	 * besides the chosen address.
	 */
	public static void startActivity(Activity activity,String goodsId){
		Bundle b=new Bundle();
		b.putString("goods_id", goodsId);
		b.putString("from_type", FROM_RECEIVE);
		SystemUtils.launchActivity(activity, AddressActivity.class,b);
	}

	/**
	 * A receive launch leaves every order field null, and the confirm handler tests FROM_RECEIVE
	 * first so those fields are not read; a missing from_type falls into the else branch.
	 */
	private void getBundle() {
		mFromType=getIntent().getStringExtra("from_type");
		if(mFromType!=null&&mFromType.equals(FROM_RECEIVE)){
			mGoodsId=getIntent().getStringExtra("goods_id");
		}else{
			mType=getIntent().getStringExtra("type");
			mMallGoodsDetail=(MallGoodsDetail) getIntent().getSerializableExtra("goods");
			mGoodsAttach=(GoodsAttach) getIntent().getSerializableExtra("attach");
			mGoodsNum=getIntent().getStringExtra("goods_num");
			mId=getIntent().getStringExtra("id");
			mUser=(IMContact) getIntent().getSerializableExtra("user");
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.mall_gift_address_title;
		ba.mActivityLayoutId = R.layout.activity_address;
	}

	/**
	 * The address rows are wrapped so they can be swiped open to reveal a delete view; the
	 * wrapper's click listener is this activity, so taps on that view reach onClick as
	 * R.id.viewDelete.
	 */
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter adapter = new SectionAdapter();
		mAddressListAdapter = new AddressListAdapter(this);
		mSwipeAdapterWrapper = new SwipeAdapterWrapper(mAddressListAdapter)
				.setSwipeEnableCallback(this).setOnClickListener(this);
		adapter.addSection(mSwipeAdapterWrapper);
		return adapter;
	}

	@Override
	public void onClick(View c) {
		switch (c.getId()) {
		// Targets the first swiped-open row: it sends the delete request and removes the row
		// locally without waiting for the reply, and it clears the selection if that address was
		// the chosen one.
		case R.id.viewDelete: {
			AddressInfo ai = (AddressInfo) mAddressListAdapter.getItem(mSwipeAdapterWrapper
					.getOpenItems().get(0));
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", ai.getId());
			pushEvent(BFMEventCode.HTTP_DeleteAddress, params);
			mSwipeAdapterWrapper.closeAll(true);
			mAddressListAdapter
					.deleteItem(mSwipeAdapterWrapper.getOpenItems().get(0));
			if(mAddressInfoSelected!=null&&mAddressInfoSelected.getId().equals(ai.getId())){
				mAddressInfoSelected=null;
			}
			break;
		}
		case R.id.rl_add_addr:
		case R.id.address_iv_add:
			SystemUtils.launchActivity(AddressActivity.this, AddNewAddressActivity.class);
			break;
		// Branches on the launch extras. A receive launch sends the receive request. Type "1"
		// sends a zero-price order when fans_num is above 0, and otherwise shows the payment
		// sheet. Type "2" from a self-pay launch shows the sheet, and any other type "2" launch
		// sends the invite. For example, type "1" with fans_num "0" shows the sheet.
		case R.id.address_choose_btn_confirm:
			if(mAddressInfoSelected!=null){
				if(mFromType.equals(FROM_RECEIVE)){
					HashMap<String, String> params=new HashMap<String, String>();
					params.put("id", mGoodsId);
					params.put("address_id", mAddressInfoSelected.getId());
					pushEvent(BFMEventCode.HTTP_MallReceiveGoods, params);
				}else if(mType.equals("1")){
					// fans_num is parsed as an integer, so a non-numeric value throws
					// NumberFormatException.
					if(Integer.valueOf(mMallGoodsDetail.fans_num)>0){
						HashMap<String, String> params=new HashMap<String, String>();
						params.put("goods_id", mMallGoodsDetail.getId());
						if(mMallGoodsDetail.has_attach){
							params.put("attach_id", mGoodsAttach.getId());
						}
						params.put("address_id", mAddressInfoSelected.getId());
						pushEvent(BFMEventCode.HTTP_PayZero, params);
					}else{
						showActionSheet();
					}
				}else if(mType.equals("2")&&FROM_PAY_SELF.equals(mFromType)){
					showActionSheet();
				}else if(mType.equals("2")){
					HashMap<String, String> params=new HashMap<String, String>();
					params.put("user_id", mUser.getId());
					params.put("goods_id", mMallGoodsDetail.getId());
					if(mMallGoodsDetail.has_attach){
						params.put("attach_id", mGoodsAttach.getId());
					}
					params.put("goods_num", mGoodsNum);
					params.put("address_id", mAddressInfoSelected.getId());
					params.put("remark", getString(R.string.mall_gift_invite_sentence));
					pushEvent(BFMEventCode.HTTP_MallGoodsInvite, params);
				}
			}else{
				mToastManager.show(R.string.mall_gift_address_no_address);
			}
			break;
		}
	}

	/**
	 * Index 0 is the title row, because hasTitle(true) marks the first title that way; indices 1,
	 * 2 and 3 are Alipay, UnionPay and coins in onOtherButtonClick.
	 */
	private void showActionSheet() {
		mActionSheet=ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle(R.string.cancel)
				.setOtherButtonTitles(getString(R.string.pay_as_title),
						getString(R.string.pay_as_alipay), getString(R.string.pay_as_unionpay),
						getString(R.string.pay_as_yb))
				.setCancelableOnTouchOutside(true).setListener(this)
				.show();
		mActionSheet.hasTitle(true);
	}

	@Override
	public boolean isSwipeEnable(int position) {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object itemObject, View view) {
		super.onItemClick(parent, itemObject, view);
		if (itemObject instanceof AddressInfo) {
			AddressInfo ai = (AddressInfo) itemObject;
			mAddressListAdapter.chooseItem(ai);
			mAddressInfoSelected=ai;
		}
	}

	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		if (BFMEventCode.HTTP_DeleteAddress == evt.getEventCode()) {
			if (evt.isSuccess()) {
				mToastManager.show(R.string.mall_gift_address_delete_success);
			}
		}else if(BFMEventCode.HTTP_MallBuyByAlipay==evt.getEventCode()){
			if(evt.isSuccess()){
				// Reads order_code, price and notify_url in that order; if one key is missing, the
				// exception stops the reads and that value and any later ones stay null when they
				// are passed to PayPlugin.
				JSONObject jo = ((JSONObject) evt.getReturnParamAtIndex(0));
				String orderCode = null,orderPrice = null,notifyUrl = null;
				try {
					orderCode=jo.getString("order_code");
					orderPrice=jo.getString("price");
					notifyUrl=jo.getString("notify_url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mPayPlugin.payByAlipay(mMallGoodsDetail.name, mMallGoodsDetail.name, orderPrice, orderCode, notifyUrl);
			}
		}else if(BFMEventCode.HTTP_MallBuyByUnionPay==evt.getEventCode()){
			if(evt.isSuccess()){
				JSONObject jo = ((JSONObject) evt.getReturnParamAtIndex(0));
				String tn = null;
				try {
					tn = jo.getString("tn");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mPayPlugin.payByUnionPay(tn);
			}
		}else if(BFMEventCode.HTTP_MallGoodsInvite==evt.getEventCode()){
			if(evt.isSuccess()){
				mToastManager.show(R.string.mall_gift_invite_success);
				// After a successful invite the gift detail screen opens, but this screen is not
				// finished.
				MallGiftDetailActivity.startActivity(this, mMallGoodsDetail.getId());
			}
		}else if(BFMEventCode.HTTP_MallReceiveGoods==evt.getEventCode()){
			if(evt.isSuccess()){
				mToastManager.show(R.string.mall_gift_receive_success);
				finish();
			}
		}else if(BFMEventCode.HTTP_PayZero==evt.getEventCode()){
			if(evt.isSuccess()){
				mToastManager.show(R.string.mall_gift_pay_zero_success);
				finish();
			}
		}else if(BFMEventCode.HTTP_YbPay==evt.getEventCode()){
			if(evt.isSuccess()){
				mToastManager.show(R.string.pay_success);
				finish();
			}
		}else if(BFMEventCode.HTTP_GoldIndex_RedPacket==evt.getEventCode()){
			if(evt.isSuccess()){
				JSONObject returnParamAtIndex = (JSONObject) evt.getReturnParamAtIndex(0);
				try {
					mYunBiNum=returnParamAtIndex.getString("y_money");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume refetches the coin balance and reloads the list, so an address added in
		// AddNewAddressActivity shows up on return.
		pushEvent(BFMEventCode.HTTP_GoldIndex_RedPacket);
		mPullToRefreshPlugin.startRefresh();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Builds the parameters shared by the Alipay and UnionPay requests; id is added only for
		// type "2", matching the self-pay launch that supplies it.
		HashMap<String, String> param=new HashMap<String, String>();
		param.put("type", mType);
		param.put("goods_id", mMallGoodsDetail.getId());
		if(mMallGoodsDetail.has_attach){
			param.put("attach_id", mGoodsAttach.getId());
		}
		param.put("goods_num", mGoodsNum);
		param.put("address_id", mAddressInfoSelected.getId());
		if(mType.equals("2")){
			param.put("id", mId);
		}
		switch (index) {
			case 1:
				pushEvent(BFMEventCode.HTTP_MallBuyByAlipay, param);
				break;
			case 2:
				pushEvent(BFMEventCode.HTTP_MallBuyByUnionPay, param);
				break;
			case 3:
					// The coin cost is attach price × quantity × 100, using Arith for the
					// arithmetic; for example, price "1.5" and quantity "2" give 300. This step
					// reads mGoodsAttach even when the goods have no attach.
					double yunPay = Arith.mul(Arith.mul(Double.parseDouble(mGoodsAttach.price), Double.parseDouble(mGoodsNum)), Double.parseDouble("100"));
					BFMDialog dialog=new BFMDialog(this);
					dialog.setMessage(getString(R.string.mall_gift_pay_info, yunPay));
					dialog.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Runs when the user confirms. compareTo returning 1 means the cost
							// exceeds the balance; for example, a cost of 300 against a balance of
							// 250 opens the top-up dialog.
							if(!TextUtils.isEmpty(mYunBiNum)){
								double yunTotal=Double.parseDouble(mYunBiNum);
								// not enough balance: offer to top up
								if(Arith.compareTo(yunPay, yunTotal)==1){
									showChargeDialog();
								}else{
									HashMap<String, String> params=new HashMap<String, String>();
									// The coin request always sends type "1" whatever mType holds,
									// and it omits id.
									params.put("type", "1");
									params.put("goods_id", mMallGoodsDetail.getId());
									if(mMallGoodsDetail.has_attach){
										params.put("attach_id", mGoodsAttach.getId());
									}
									params.put("goods_num", mGoodsNum);
									params.put("address_id", mAddressInfoSelected.getId());
									pushEvent(BFMEventCode.HTTP_YbPay, params);
								}
							}
						}
					});
					dialog.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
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

	@Override
	public void doAfterPay() {
		finish();
	}
	
	/**
	 * Top-up goes to BuyYunbiActivity while this screen stays open, and the onResume on return
	 * refetches the balance used by the coin check.
	 */
	private void showChargeDialog() {
		new BFMDialog(this).setMessage(R.string.im_red_not_enough_yb_dialog).setPositiveButton(getString(R.string.gold_btn_chongzhi), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SystemUtils.launchActivity(AddressActivity.this, BuyYunbiActivity.class);
			}
		}).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
}
