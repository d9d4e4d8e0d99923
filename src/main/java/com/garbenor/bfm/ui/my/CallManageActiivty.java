/*
 * Shows a screen for buying call time: a pull-to-refresh list whose sections are the
 * remaining-time header, a list of purchase options and a recharge button. onCreate registers
 * three event runners and pushes the remaining-time and options requests; onEventRunEnd takes each
 * finished event and feeds the adapters created in onCreateAdapter. Tapping an option pays with
 * money after a confirmation dialog, while the button opens a ChargeDialog whose card number and
 * password pay by card. Both routes push HTTP_Pay carrying a Pay object, and a successful payment
 * requests the remaining time again.
 */
package com.garbenor.bfm.ui.my;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.adapter.ButtonAdapter;
import com.garbenor.bfm.ui.gold.BuyYunbiActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.dialog.ChargeDialog;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpException;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.extention.adapter.BlankGradientAdapter;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class CallManageActiivty extends PullToRefreshActivity 
		implements View.OnClickListener,ChargeDialog.OnInputCompleteListener{

	/**
	 * Both are assigned inside onCreateAdapter and read by onEventRunEnd to show the remaining
	 * time and the purchase options.
	 */
	private CallTimeBuyAdapter mCallTimeBuyAdapter;
	private CallTimeRemainAdapter mCallTimeRemainAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setIsCreateRefresh(false);
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetCallManageInfo, new GetCallManageInfoRunner());
		mEventManager.registerEventRunner(BFMEventCode.HTTP_RemainCallTimeM, new GetRemainCallTimeRunner());
		mEventManager.registerEventRunner(BFMEventCode.HTTP_Pay, new PayRunner());
		
		pushEvent(BFMEventCode.HTTP_RemainCallTimeM);
		pushEvent(BFMEventCode.HTTP_GetCallManageInfo);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
	}

	@Override
	public void onPullDownToRefresh() {
		// Pull-down refreshes only the remaining time; the purchase options are requested once, in
		// onCreate.
		pushEventRefresh(BFMEventCode.HTTP_RemainCallTimeM);
	}

	/**
	 * Empty body, so this screen adds no handling of its own for XHttpException.
	 */
	@Override
	protected void onHandleXHttpException(Event event, XHttpException e) {}

	@Override
	public ListAdapter onCreateAdapter() {
		// Sections stack in the order added: remaining-time header, a 10 dp blank gap, a 3 dp
		// gradient, the purchase options, the same gradient reversed, and the recharge button
		// whose clicks go to onClick.
		SectionAdapter sa = new SectionAdapter();
		sa.addSection(mCallTimeRemainAdapter = new CallTimeRemainAdapter(this));
		
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 10)));
		sa.addSection(new BlankGradientAdapter(SystemUtils.dipToPixel(this, 3)));
		sa.addSection(mCallTimeBuyAdapter = new CallTimeBuyAdapter());
		sa.addSection(new BlankGradientAdapter(SystemUtils.dipToPixel(this, 3)).setReverse(true));
		sa.addSection(new ButtonAdapter(this, R.string.call_manage_btn, this));
		return sa;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == BFMEventCode.HTTP_GetCallManageInfo){
			if(event.isSuccess()){
				// The list is the one GetCallManageInfoRunner added, four BuyInfo rows, and it
				// replaces the adapter's contents.
				List<BuyInfo> list = event.findReturnParam(List.class);
				mCallTimeBuyAdapter.replaceAll(list);
			}
		}else if(event.getEventCode() == BFMEventCode.HTTP_RemainCallTimeM){
			if(event.isSuccess()){
				mCallTimeRemainAdapter.setRemainText(event.findReturnParam(String.class));
			}
		}else if(event.getEventCode() == BFMEventCode.HTTP_Pay){
			if(event.isSuccess()){
				mToastManager.show(R.string.chongzhi_success);
				pushEvent(BFMEventCode.HTTP_RemainCallTimeM);
			}else{
				// On a failed payment the fail message is shown with a recharge button that opens
				// BuyYunbiActivity; cancel does nothing.
				showYesNoDialog(R.string.gold_btn_chongzhi, R.string.cancel, 
						event.getFailMessage(), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which == DialogInterface.BUTTON_POSITIVE){
									SystemUtils.launchActivity(CallManageActiivty.this, BuyYunbiActivity.class);
								}
							}
						});
				
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof BuyInfo){
			final BuyInfo buyInfo = (BuyInfo)item;
			showYesNoDialog(getString(R.string.sure), getString(R.string.cancel), 
					getString(R.string.call_manage_dialog_sure,buyInfo.time),0, null, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						// Example: confirming the first row (time "50", price "980") pushes a Pay
						// of type "1" with money "980"; the time appears only in the dialog text.
						Pay pay = new Pay();
						pay.type = Pay.TYPE_MONEY;
						pay.money = buyInfo.price;
						pushEvent(BFMEventCode.HTTP_Pay, pay);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.viewBtn){
			new ChargeDialog(this)
			.setOnInputCompleteListener(this)
			.show();
		}
	}

	@Override
	public void OnInputComplete(String num, String pwd) {
		Pay pay = new Pay();
		pay.type = Pay.TYPE_CRAD;
		pay.card = num;
		pay.pass = pwd;
		pushEvent(BFMEventCode.HTTP_Pay, pay);
	}
	
	/**
	 * Returns one view, inflated in the constructor, for every position, so setRemainText changes
	 * the shown row in place.
	 */
	private static class CallTimeRemainAdapter extends HideableAdapter{

		protected Context mContext;
		protected View mConvertView;
		
		protected TextView mTextView;
		
		public CallTimeRemainAdapter(Context context){
			mContext = context;
			mConvertView = SystemUtils.inflate(context, R.layout.adapter_call_time_remain);
			mTextView = (TextView)mConvertView.findViewById(R.id.tvTime);
		}
		
		public CallTimeRemainAdapter setRemainText(String text){
			// The text is first formatted into call_manage_time_count, then
			// BUtils.setColorTextView gets the raw text and the selected-tab color resource for
			// that TextView.
			mTextView.setText(mContext.getString(R.string.call_manage_time_count, text));
			BUtils.setColorTextView(mTextView,text, R.color.tab_item_color_selected, 0);
			return this;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
	}
	
	private static class CallTimeBuyAdapter extends SetBaseAdapter<BuyInfo>{
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = buildConvertView(ViewHolder.class, convertView, 
					parent.getContext(), R.layout.adapter_call_time_buy);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			BuyInfo bi = (BuyInfo) getItem(position);
			holder.mTextViewTime.setText(bi.time);
			holder.mTextViewPrice.setText(parent.getContext().getString(R.string.call_manage_time_buy, bi.price));
			return convertView;
		}
		
		private static class ViewHolder {
			
			@ViewInject(id = R.id.tvTime)
			TextView mTextViewTime;
			
			@ViewInject(id = R.id.tvPrice)
			TextView mTextViewPrice;
		}
	}
	
	/**
	 * Sends no request: it returns a fixed list of four options, built as (time, price) pairs, and
	 * always reports success.
	 */
	private static class GetCallManageInfoRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			List<BuyInfo> list = new ArrayList<CallManageActiivty.BuyInfo>();
			list.add(new BuyInfo("50", "980"));
			list.add(new BuyInfo("200", "3600"));
			list.add(new BuyInfo("500", "8800"));
			list.add(new BuyInfo("800", "12800"));
			event.addReturnParam(list);
			event.setSuccess(true);
		}
	}
	
	private static class PayRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			// Type "1" sends type and money, type "2" sends type, card and pass, any other type
			// sends type alone; setSuccess(true) runs only if doPost returns without throwing.
			Pay pay = event.findParam(Pay.class);
			RequestParams params = new RequestParams();
			params.add("type", pay.type);
			if(pay.type.equals(Pay.TYPE_MONEY))
				params.add("money", pay.money);
			else if(pay.type.equals(Pay.TYPE_CRAD)){
				params.add("card", pay.card);
				params.add("pass", pay.pass);
			}
			doPost(event, "/tel/pay", params);
			event.setSuccess(true);
		}
	}
	
	private static class BuyInfo{
		
		public String price;
		public String time;
		
		/**
		 * Argument order is time first, then price, the reverse of the field order.
		 */
		public BuyInfo(String time,String price){
			this.time = time;
			this.price = price;
		}
	}
	
	private static class Pay{
		
		static final String TYPE_MONEY = "1";
		static final String TYPE_CRAD = "2";
		
		String type;
		String money;
		String card;
		String pass;
	}
}
