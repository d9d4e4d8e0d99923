/*
 * Shows the current coin balance and a three-column grid of gifts, and sends the chosen gift to
 * the user whose id arrived as the "id" extra. A pull-down refresh runs GetGiftRunner, and
 * onRefreshEventEnd fills the balance row and the grid. A grid tap opens a GiftDialog, and its
 * button calls back into OnBtnClickEnd, which either runs SendGiftRunner or offers a top-up. The
 * gift picked in that callback is kept in g until onEventRunEnd sends the gift message, so a send
 * depends on OnBtnClickEnd having run first.
 */
package com.garbenor.bfm.ui.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.im.message.BFMGiftPluginConfig;
import com.garbenor.bfm.ui.gold.BuyYunbiActivity;
import com.garbenor.bfm.ui.gold.adapter.GoldTitleAdapter;
import com.garbenor.bfm.view.dialog.GiftDialog;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.SystemUtils;

import org.json.JSONObject;

public class SendGiftActivity extends PullToRefreshActivity implements GiftDialog.OnBtnClickEndListener{
	
	private String mOverage;
	private String mId;
	private String mProdutionId;

	private GoldTitleAdapter mGoldTitleAdapter;
	private GiftItemAdapter mGiftItemAdapter;
	private boolean mIsFromChatActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate, so mId and mProdutionId are already set if the
		// base class's setup starts a load.
		mId = getIntent().getStringExtra("id");
		mIsFromChatActivity = getIntent().getBooleanExtra("mchat", false);
		
		if(getIntent().hasExtra("name")){
			mProdutionId = getIntent().getStringExtra("name");
		}
		super.onCreate(savedInstanceState);
		// Each event code is bound to the runner that performs its HTTP call; pushEvent and
		// pushEventRefresh with these codes reach the runners.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetGiftList, new GetGiftRunner());
		mEventManager.registerEventRunner(BFMEventCode.HTTP_SendGift, new SendGiftRunner());
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.userdetail_send_gift;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sectionAdapter = new SectionAdapter();
		mGoldTitleAdapter = new GoldTitleAdapter(this).setInfoWithArrow(R.string.gold_btn_chongzhi);
		sectionAdapter.addSection(mGoldTitleAdapter);
		// Gift grid with 3 columns, no horizontal gap and a 20dip vertical gap; its cell taps go
		// to onGridItemClicked rather than onItemClick.
		sectionAdapter.addSection(new GridAdapterWrapper(mGiftItemAdapter = new GiftItemAdapter(this),3)
		.setHorizontalSpace(SystemUtils.dipToPixel(this, 0))
		.setVerticalSpace(SystemUtils.dipToPixel(this, 20))
		.setOnGridItemClickListener(SendGiftActivity.this));
		return sectionAdapter;
	}

	@Override
	public void onPullDownToRefresh() {
		pushEventRefresh(BFMEventCode.HTTP_GetGiftList);
	}

	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.getEventCode() == BFMEventCode.HTTP_GetGiftList && event.isSuccess()){
			GiftIndex ei = event.findReturnParam(GiftIndex.class);
			// An empty or missing y_money becomes "0", so OnBtnClickEnd can parse the balance and
			// the title shows 0.
			mOverage = TextUtils.isEmpty(ei.y_money) ? "0" : ei.y_money;
			mGoldTitleAdapter.setName(getString(R.string.gold_buy_num_yb, mOverage));
			mGiftItemAdapter.replaceAll(ei.list);
		}
	}
	/**
	 * Gift chosen in the last OnBtnClickEnd; onEventRunEnd reads its pic and name once the send
	 * succeeds.
	 */
	Gift g = null;
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == BFMEventCode.HTTP_SendGift ){
			if(event.isSuccess()){
				mToastManager.show(R.string.gold_gift_send_success);
				// A non-empty production id means the gift was tied to a video, so the video
				// detail screen is told to refresh.
				if(!TextUtils.isEmpty(mProdutionId)){
					pushEvent(BFMEventCode.LOCAL_NeedRefreshVideoDetail);
				}
				//Organise the message to trigger the message dispatch
				BFMGiftPluginConfig.sendGiftMessage(mId, g.pic, g.name);
			}else{
				mToastManager.show(event.getFailMessage());
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item,View view) {
		super.onItemClick(parent, item, view);
		// A row whose item is a String opens the coin purchase screen; gift cells never arrive
		// here.
		if(item instanceof String){
			SystemUtils.launchActivity(this, BuyYunbiActivity.class);
		}
	}
	
	@Override
	public void onGridItemClicked(GridAdapterWrapper gaw,View v,
			int position) {
		super.onGridItemClicked(gaw, v, position);
		Gift ei = (Gift)mGiftItemAdapter.getItem(position);
		if(ei != null){
			// The gift's number is passed as the unit price, with the coin suffix label.
			createExDialog(ei,ei.number,getString(R.string.gold_yb),
					getString(R.string.gold_gift_btn),getString(R.string.gold_exchange_toast_empty));
		}
	}
	
	protected void createExDialog(Gift ei,String price,
			String priceSuffix,String text,String emptyToast){
		new GiftDialog(this)
		.setGift(ei)
		.setPrice(price, priceSuffix)
		.setButton(text, this)
		.setEmptyToast(emptyToast)
		.show();
	}
	
	@Override
	public void OnBtnClickEnd(GiftDialog dialog,Gift ei,String num) {
		// Total cost is unit price times the chosen quantity, e.g. price "10" and num "3" give 30;
		// with a balance of 25, the recharge prompt is shown instead of sending.
		int sumPrice = Integer.valueOf(dialog.getGift().number) * Integer.valueOf(num);
		g = ei;
		if(Integer.valueOf(mOverage) >= sumPrice){
			// The four-argument form adds the production id as parameter index 3, which
			// SendGiftRunner turns into production_id.
			if(!TextUtils.isEmpty(mProdutionId))
				pushEvent(BFMEventCode.HTTP_SendGift,mId,ei.getId(),num,mProdutionId);
			else
				pushEvent(BFMEventCode.HTTP_SendGift,mId,ei.getId(),num);
		}else{
			showYesNoDialog(R.string.gold_btn_chongzhi, R.string.gold_gift_toast_overage, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button opens the purchase screen; any other choice just
					// closes the prompt.
					if(which == DialogInterface.BUTTON_POSITIVE){
						SystemUtils.launchActivity(SendGiftActivity.this, BuyYunbiActivity.class);
					}
				}
			});
		}
	}
	
	private static class GetGiftRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			// Posts with no parameters and wraps the whole JSON reply in GiftIndex, which supplies
			// y_money and list to onRefreshEventEnd.
			JSONObject jo = doPost(event, "/user/giftlist", null);
			event.addReturnParam(new GiftIndex(jo));
			event.setSuccess(true);
		}
	}
	
	private static class SendGiftRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			// Parameters are read in the order OnBtnClickEnd pushes them: recipient id, gift id,
			// quantity, and an optional production id.
			String buser_id = (String) event.getParamAtIndex(0);
			String store_id = (String) event.getParamAtIndex(1);
			String number = (String) event.getParamAtIndex(2);
			RequestParams params = new RequestParams();
			params.add("buser_id", buser_id);
			params.add("store_id", store_id);
			params.add("number",number);
			if(event.getParamAtIndex(3) != null){
				String production_id = (String) event.getParamAtIndex(3);
				params.add("production_id", production_id);
			}
			doPost(event, "/user/givegift", params);
			// Success is set only after doPost returns without throwing; the reply body is not
			// read.
			event.setSuccess(true);
		}
	}

}
