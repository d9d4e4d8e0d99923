/*
 * Shows exchangeable items in a three-column grid under a header with the user's balance, loaded
 * through a pull-to-refresh plugin. The list runner also returns an ExchangeIndex, so
 * onRefreshEventEnd can keep the balance in mOverage. Tapping an item opens an ExDialog, and its
 * confirm callback checks the total cost against mOverage. Items whose is_virtual is "0" go on to
 * FillConsigneeActivity; others are exchanged directly with an HTTP request. A successful exchange
 * opens the record screen.
 */
package com.garbenor.bfm.ui.gold;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.gold.adapter.ExchangeItemAdapter;
import com.garbenor.bfm.ui.gold.adapter.GoldTitleAdapter;
import com.garbenor.bfm.ui.gold.model.ExchangeItem;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.utils.HttpValueIntentTransfer;
import com.garbenor.bfm.view.dialog.ExDialog;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ExchangeListActivity extends PullToRefreshActivity implements ExDialog.OnBtnClickEndListener, SimplePullToRefreshPlugin.LoadEventParamProvider{
	private GoldTitleAdapter mBuyTitleAdapter;
	private ExchangeItemAdapter mExchangeItemAdapter;
	
	/**
	 * Balance string from the last successful load, "0" when the server sends none; OnBtnClickEnd
	 * parses it as an integer.
	 */
	private String mOverage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.gold_exchange_record);
		// GetRunner reads the item list under "pricesetlist" and also adds an ExchangeIndex; the
		// exchange itself posts to /money/exchange.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GoldExchangeList, new GetRunner("/money/conversion", ExchangeItem.class).jsonListKey("pricesetlist"));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GoldExchange, new SimpleRunner("/money/exchange"));
		// mExchangeItemAdapter is assigned only in onCreateAdapter, so that must have run before
		// this line for the plugin to get a non-null adapter.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mExchangeItemAdapter)
				.setLoadEventCode(BFMEventCode.HTTP_GoldExchangeList)
				.setLoadEventParamProvider(this));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleTextStringId = R.string.gold_exchange_title;
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}

	@Override
    protected void onTitleRightButtonClicked(View v) {
        super.onTitleRightButtonClicked(v);
        SystemUtils.launchActivity(this, ExchangeRecordActivity.class);
		BUtils.slidingIn(this);
    }

	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sectionAdapter = new SectionAdapter();
		sectionAdapter.addSection(mBuyTitleAdapter = new GoldTitleAdapter(this).setName(R.string.gold_buy_overage));
		// Wraps the item adapter as a grid of 3 columns with 0dp horizontal and 20dp vertical
		// gaps; cell taps reach onGridItemClicked.
		sectionAdapter.addSection(new GridAdapterWrapper(
				mExchangeItemAdapter = new ExchangeItemAdapter(this),3)
					.setHorizontalSpace(SystemUtils.dipToPixel(this, 0))
					.setVerticalSpace(SystemUtils.dipToPixel(this, 20))
					.setOnGridItemClickListener(this));
		return sectionAdapter;
	}

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		// Each load sends the HTTP values carried in the launching intent.
		return new HttpMapValueBuilder()
			.putAll(HttpValueIntentTransfer.getInputHttpMapValue(this))
			.build();
	}

	@Override
	public void onRefreshEventEnd(Event evt){
		super.onRefreshEventEnd(evt);
		if(evt.isSuccess()){
			// The ExchangeIndex added by GetRunner supplies the balance shown in the header with
			// the currency unit.
			ExchangeIndex ei = evt.findReturnParam(ExchangeIndex.class);
			mOverage = TextUtils.isEmpty(ei.y_money)?"0":ei.y_money;
			mBuyTitleAdapter.setNumWithUnit(mOverage, getString(R.string.gold_yb));
		}
	};
	
	@Override
	public void onGridItemClicked(GridAdapterWrapper gaw, View view, int position) {
		super.onGridItemClicked(gaw, view, position);
		ExchangeItem ei = (ExchangeItem) mExchangeItemAdapter.getItem(position);
		if(ei != null){
			createExDialog(ei, ei.price, getString(R.string.gold_yb),getString(R.string.gold_exchange_btn),getString(R.string.gold_exchange_toast_empty));
		}
	}
	
	protected void createExDialog(ExchangeItem ex,String price,String priceSuffix,String text,String emptyToast){
		new ExDialog(this)
		.setExchangeItem(ex)
		.setPrice(price,priceSuffix)
		.setButton(text,this)
		.setEmptyToast(emptyToast)
		.show();
	}
	
	
	@Override
	public void OnBtnClickEnd(ExDialog dialog,ExchangeItem ex,String num) {
		// Worked example: price "30" and num "2" give 60. A balance of "100" lets the exchange go
		// ahead, and "50" shows the not-enough toast. Non-numeric strings make Integer.valueOf
		// throw.
		int sumPrice = Integer.valueOf(dialog.getExchangeItem().price)*Integer.valueOf(num);
		if(Integer.valueOf(mOverage)>=sumPrice){
			// is_virtual "0" opens the consignee form with the item's store_id and quantity; any
			// other value pushes the exchange with them as request params.
			if(ex.is_virtual.equals("0")){
				SystemUtils.launchIDAndNameActivity(this,FillConsigneeActivity.class,ex.store_id,num);
				BUtils.slidingIn(this);
			}else{
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("store_id", ex.store_id);
				params.put("number", num);
				pushEvent(BFMEventCode.HTTP_GoldExchange, params);
			}
		}else{
			mToastManager.show(R.string.gold_exchange_toast_overage);
		}
	}
	
   protected HashMap<String,String> buildHttpValues(){
	   return new HttpMapValueBuilder().putAll(HttpValueIntentTransfer.getInputHttpMapValue(this)).build();
   }
	
	@Override
	public void onEventRunEnd(Event evt){
		super.onEventRunEnd(evt);
		// On success a toast shows, then the record screen opens and this screen closes; on
		// failure the server's message is shown.
		if(evt.getEventCode() == BFMEventCode.HTTP_GoldExchange){
			if(evt.isSuccess()){
				mToastManager.show(R.string.gold_exchange_success);
				SystemUtils.launchActivity(this, ExchangeRecordActivity.class);
				BUtils.slidingIn(this);
				finish();
			}
			else{
				mToastManager.show(evt.getFailMessage());
			}
		}
	}
	
    protected static class ExchangeIndex{
        String user_id;
        String y_money;
    }
    
    /**
     * Adds the ExchangeIndex built from the whole response before the base class handles the list,
     * so it is present whenever the list loads.
     */
    protected static class GetRunner extends SimpleGetListRunner{
		public GetRunner(String url, Class<?> itemClass) {
			super(url, itemClass);
		}
		@Override
		protected boolean onHandleReturnParam(Event evt, JSONObject jo)
				throws Exception {
			evt.addReturnParam(JsonParseUtils.buildObject(ExchangeIndex.class, jo));
			return super.onHandleReturnParam(evt, jo);
		}
    }
}
