/*
 * One-row list section that shows the goods name, price, like/send/remaining counts, a grid of
 * guarantee labels and a like toggle. The constructor inflates the layout once and connects the
 * grid to an ArrayAdapter backed by mGridViewItemList. updateUi refills every view from a
 * MallGoodsDetail. It also installs a click listener that flips the like state on screen and
 * pushes a like or dislike request through the shared event manager.
 */
package com.garbenor.bfm.ui.mall.gift;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GiftGeneralInfoAdapter extends HideableAdapter{
	
	private Context mContext;
	@ViewInject(id=R.id.tv_name)
	TextView mTextViewName;
	@ViewInject(id=R.id.tv_price)
	TextView mTextViewPrice;
	@ViewInject(id=R.id.tv_price_original)
	TextView mTextViewOriginal;
	@ViewInject(id=R.id.tv_like_num)
	TextView mTextViewLikeNum;
	@ViewInject(id=R.id.tv_send_num)
	TextView mTextViewSendNum;
	@ViewInject(id=R.id.tv_surplus)
	TextView mTextViewSurplus;
	@ViewInject(id=R.id.gv_guarantee)
	GridView mGridViewGuarantee;
	@ViewInject(id=R.id.tv_like)
	TextView mTextViewLike;
	/**
	 * The backing list of the grid's ArrayAdapter. updateUi changes it only through that adapter's
	 * clear and addAll.
	 */
	List<String> mGridViewItemList = new ArrayList<String>();
	ArrayAdapter<String> mGridViewAdapter;
	private View mConvertView;

	public GiftGeneralInfoAdapter(Context context){
		mContext = context;
		mConvertView = SystemUtils.inflate(mContext, R.layout.adapter_gift_general_info);
		FinalActivity.initInjectedView(this, mConvertView);
		mGridViewAdapter = new ArrayAdapter<String>(mContext, R.layout.adapter_guarante_item, R.id.tv_guarantee_item, mGridViewItemList);
		mGridViewGuarantee.setAdapter(mGridViewAdapter);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void updateUi(final MallGoodsDetail mallGoodsDetail) {
		mTextViewName.setText(mallGoodsDetail.name);
		// fans_num is parsed as an integer, and a non-numeric string makes Integer.valueOf throw
		// NumberFormatException. A positive count is shown in place of the price, with the fans
		// suffix appended: "30" becomes "30" followed by the mall_fans text.
		if(mallGoodsDetail.fans_num != null && Integer.valueOf(mallGoodsDetail.fans_num).intValue() > 0){
			mTextViewPrice.setText(new StringBuilder(mallGoodsDetail.fans_num).append(mContext.getString(R.string.mall_fans)).toString());
		}else{
			mTextViewPrice.setText("¥" + mallGoodsDetail.price);
		}
		mTextViewOriginal.setText("¥" + mallGoodsDetail.original_price);
		// setFlags replaces all paint flags with only strike-through and anti-alias, so the
		// original price appears crossed out.
		mTextViewOriginal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG); 
		// The starting like state comes from the is_like flag. After that, the click handler reads
		// the displayed text, not this flag, to know the current state.
		if(mallGoodsDetail.is_like == true){
			mTextViewLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mall_like_p, 0, 0, 0);
			mTextViewLike.setText(R.string.mall_gift_hot_liked);
		}else{
			mTextViewLike.setText(R.string.mall_gift_hot_like);
			mTextViewLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mall_like, 0, 0, 0);
		}
		mTextViewLikeNum.setText(mContext.getString(R.string.mall_gift_detail_prefix_like, mallGoodsDetail.like_num));
		mTextViewSendNum.setText(mContext.getString(R.string.mall_gift_detail_prefix_send, mallGoodsDetail.send_num));
		mTextViewSurplus.setText(mContext.getString(R.string.mall_gift_detail_prefix_surplus, mallGoodsDetail.remain_num));
		// clear followed by addAll replaces the grid's items on each call, so repeated updates do
		// not pile up. A null list leaves the grid empty.
		mGridViewAdapter.clear();
		if(mallGoodsDetail.guarante != null){
			mGridViewAdapter.addAll(mallGoodsDetail.guarante);
		}
		mGridViewAdapter.notifyDataSetChanged();
		// The height is set only when a list exists, so a null list keeps the previous height. An
		// empty list gives (0+2)/3 = 0 rows, which is a height of 0.
		if(mallGoodsDetail.guarante != null){
			ViewGroup.LayoutParams layoutParams = mGridViewGuarantee.getLayoutParams();
			// Three items per row at 20dp each. For example, 3 items give 1 row (20dp), and 4
			// items give 2 rows (40dp).
			layoutParams.height = ((mallGoodsDetail.guarante.size()+2)/3) * SystemUtils.dipToPixel(mContext, 20);
			mGridViewGuarantee.setLayoutParams(layoutParams);
		}
		// Each updateUi call replaces the previous listener with one that captures this detail
		// object.
		mTextViewLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps do nothing for goods that are down or ended.
				if(mallGoodsDetail != null && !mallGoodsDetail.is_down && !mallGoodsDetail.is_end){
					// The displayed text is flipped right away, before the request is answered,
					// and nothing here reverts it if the request fails. Because the state is read
					// from the text, repeated taps alternate between like and dislike.
					if(mTextViewLike.getText().equals(mContext.getString(R.string.mall_gift_hot_like))){
						mTextViewLike.setText(R.string.mall_gift_hot_liked);
						mTextViewLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mall_like_p, 0, 0, 0);
						AndroidEventManager.getInstance().pushEvent(BFMEventCode.HTTP_MallGoodsLike, mallGoodsDetail.getId(), "like");
					}else{
						mTextViewLike.setText(R.string.mall_gift_hot_like);
						mTextViewLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mall_like, 0, 0, 0);
						AndroidEventManager.getInstance().pushEvent(BFMEventCode.HTTP_MallGoodsLike, mallGoodsDetail.getId(), "dislike");
					}
				}
			}
		});
	}
}
