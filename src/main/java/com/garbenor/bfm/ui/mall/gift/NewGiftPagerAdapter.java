/*
 * Splits goods into pages of three for an indicator pager. replaceAll copies the list and
 * recomputes the page count. getView fills the three slots of page nPos, and each filled slot
 * opens the goods' detail screen when tapped. An empty list still yields one page, whose slots are
 * left untouched.
 */
package com.garbenor.bfm.ui.mall.gift;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.bfm.view.pager.IndicatorViewPager;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class NewGiftPagerAdapter extends CommonPagerAdapter implements IndicatorViewPager.IndicatorPageAdapter{

	private Context mContext;
	private View.OnClickListener mListener;
	private List<MallGoodsDetail> mList = new ArrayList<MallGoodsDetail>();
	
	public NewGiftPagerAdapter(Context context, View.OnClickListener listener) {
		mContext = context;
		mListener = listener;
		
		// Starts with zero pages until replaceAll supplies data.
		setPageCount(0);
		notifyDataSetChanged();
	}

	/**
	 * Copies the given list, so later changes to the caller's list are not seen; a null list
	 * throws.
	 */
	public void replaceAll(List<MallGoodsDetail> list) {
		mList.clear();
		mList.addAll(list);
		if (mList.size() == 0) {
			setPageCount(1);
		}else {
			// Ceiling of size over three: 7 items give 6/3+1 = 3 pages, and 6 items give 5/3+1 =
			// 2.
			setPageCount((mList.size() -1) / 3 + 1);
		}
		notifyDataSetChanged();
	}

	@Override
	protected View getView(View view, int nPos,ViewGroup parent) {
		if (view == null) {
			view = SystemUtils.inflate(mContext, R.layout.adapter_new_gift_pager);
		}
	
		LinearLayout llItem1 = (LinearLayout) view.findViewById(R.id.ll_item_1);
		LinearLayout llItem2 = (LinearLayout) view.findViewById(R.id.ll_item_2);
		LinearLayout llItem3 = (LinearLayout) view.findViewById(R.id.ll_item_3);
		
		ImageView ivPic1 = (ImageView) view.findViewById(R.id.iv_pic_1);
		ImageView ivPic2 = (ImageView) view.findViewById(R.id.iv_pic_2);
		ImageView ivPic3 = (ImageView) view.findViewById(R.id.iv_pic_3);
		
		TextView tvPrice1 = (TextView) view.findViewById(R.id.tv_price_1);
		TextView tvPrice2 = (TextView) view.findViewById(R.id.tv_price_2);
		TextView tvPrice3 = (TextView) view.findViewById(R.id.tv_price_3);
		
		// With an empty list, the slots keep whatever the inflated or recycled view held.
		if (mList.size() != 0) {
			// Page nPos never exceeds (size-1)/3, so nPos*3 is always a valid index here.
			final MallGoodsDetail news1 = mList.get(nPos * 3);
			llItem1.setVisibility(View.VISIBLE);
			XApplication.setBitmap(ivPic1, news1.thumb_pic, R.drawable.layer_loading);
			String price = "¥" + news1.price;
			tvPrice1.setText(price);
			
			llItem1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The context must be an Activity, or this cast throws when the slot is
					// tapped.
					MallGiftDetailActivity.startActivity((Activity) mContext, news1.getId());
				}
			});
			
			// Example: with 7 items, page 2 fills only index 6; indexes 7 and 8 are past size-1,
			// so slots 2 and 3 become invisible but keep their space.
			if (nPos * 3 + 1 <= mList.size() - 1) {
				final MallGoodsDetail	news2 = mList.get(nPos * 3 + 1);
				llItem2.setVisibility(View.VISIBLE);
				XApplication.setBitmap(ivPic2, news2.thumb_pic, R.drawable.layer_loading);
				 price = "¥" + news2.price;
				tvPrice2.setText(price);
				
				llItem2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MallGiftDetailActivity.startActivity((Activity) mContext, news2.getId());
					}
				});
			}else {
				llItem2.setVisibility(View.INVISIBLE);
			}
			
			if (nPos * 3 + 2 <= mList.size() - 1) {
				final MallGoodsDetail	news3 = mList.get(nPos * 3 + 2);
				llItem3.setVisibility(View.VISIBLE);
				XApplication.setBitmap(ivPic3, news3.thumb_pic, R.drawable.layer_loading);
				price = "¥" + news3.price;
				tvPrice3.setText(price);
				
				llItem3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MallGiftDetailActivity.startActivity((Activity) mContext, news3.getId());
					}
				});
			}else {
				llItem3.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}
	
	@Override
	public int getPageCount() {
		// Uses the same formula as replaceAll, so both agree on the page count.
		return mList.size() == 0 ? 1 : (mList.size()-1) / 3 + 1;
	}

}
