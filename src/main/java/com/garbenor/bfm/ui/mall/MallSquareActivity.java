/*
 * Shows the mall's goods square as a sectioned list: a small spacer, a header row whose right-hand
 * text opens the become-a-seller screen, another spacer, then a two-column card grid of goods. The
 * grid adapter is created while sections are added and is then handed to a pull-to-refresh plugin
 * that loads the list from "/mall/square" into MallGoodsDetail items. Tapping a card opens the
 * gift detail screen, in wish mode when the screen was started with "is_select" set to true.
 */
package com.garbenor.bfm.ui.mall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.gift.MallGiftDetailActivity;
import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.bfm.ui.mall.square.SquareGoodsAdapter;
import com.garbenor.bfm.ui.mall.square.TurnIntoSellerActivity;
import com.garbenor.bfm.ui.rank.DynamicCardAdapterWrapper;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;

/**
 * 
 * 商城广场
 */
public class MallSquareActivity extends MallBaseActivity implements View.OnClickListener{
	
	private SquareGoodsAdapter mSquareGoodsAdapter;
	private boolean mIsSelect;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the mode flag is set before any setup the base class runs.
		getBundle();
		super.onCreate(savedInstanceState);
		mEventManager.registerEventRunner(BFMEventCode.HTTP_SquareGoodsList, new SimpleGetListRunner("/mall/square",MallGoodsDetail.class));
		// mSquareGoodsAdapter is only assigned inside onAddSection, so it must already exist by
		// this point for the plugin to fill it.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mSquareGoodsAdapter)
		.setLoadEventCode(BFMEventCode.HTTP_SquareGoodsList));
	}
	
	private void getBundle() {
		mIsSelect = this.getIntent().getBooleanExtra("is_select", false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes on every resume, not just the first, so returning from the detail or seller
		// screens reloads the goods list.
		startRefresh();
	}
	
	@Override
	protected void onAddSection(SectionAdapter sa) {
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 10)));
		sa.addSection(new SquareTextAdapter(this, this));
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 2)));
		// The goods adapter is assigned to the field inline, so the plugin and this grid share one
		// instance; 2 sets the column count and the spacing is 8dp each way.
		sa.addSection(new DynamicCardAdapterWrapper(mSquareGoodsAdapter = new SquareGoodsAdapter(this),2)
                .setHorizontalSpace(SystemUtils.dipToPixel(this, 8))
                .setVerticalSpace(SystemUtils.dipToPixel(this, 8))
                .setOnItemClickListener(this));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// The cast assumes the click comes from the goods grid, the only section given this
		// listener.
		MallGoodsDetail mallGoodsDetail = (MallGoodsDetail)item;
		if (mIsSelect) {
			// In wish mode the flag is passed on, so the detail screen knows it was opened for
			// selection.
			MallGiftDetailActivity.startActivityForWish(this, mallGoodsDetail.getId(), mIsSelect);
		}else {
			MallGiftDetailActivity.startActivity(this, mallGoodsDetail.getId());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.square_text_tv_right:
			SystemUtils.launchActivity(this, TurnIntoSellerActivity.class);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Header section that inflates its layout once and returns that same view for every position,
	 * ignoring convertView.
	 */
	private class SquareTextAdapter extends HideableAdapter {
		
		Context mContext;
		View mConvertView;
		
		public SquareTextAdapter(Context context,View.OnClickListener listener) {
			mContext = context;
			mConvertView = SystemUtils.inflate(mContext, R.layout.adapter_square_text);
			TextView tvRight = (TextView) mConvertView.findViewById(R.id.square_text_tv_right);
			// The listener is the activity, whose onClick matches this view's id.
			tvRight.setOnClickListener(listener);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
		
	}

}
