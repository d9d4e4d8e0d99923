/*
 * Binds return and exchange requests (ReturnsList) to rows of the adapter_my_gift_list layout,
 * reusing each row's views through a ViewHolder. A row shows the goods thumbnail and name,
 * processing state, request type, reason and deal time. Three helpers turn the request's code
 * strings into display text, with an empty string for unknown state or type codes.
 */
package com.garbenor.bfm.ui.mall.giftbox;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.XApplication;

import net.tsz.afinal.annotation.view.ViewInject;

public class GoodsRetunsListAdapter extends SetBaseAdapter<ReturnsList>{

	private Context mContext;
	
	public GoodsRetunsListAdapter(Context context) {
		mContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReturnsList rl = (ReturnsList) getItem(position);
		if (convertView == null) {
			// A new row gets a ViewHolder stored as its tag; recycled rows reuse that holder.
			convertView = buildConvertView(ViewHolder.class, convertView, mContext,
					R.layout.adapter_my_gift_list);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		XApplication.setBitmap(viewHolder.mGoodsPic, rl.goods.thumb_pic, R.drawable.layer_loading);
		viewHolder.mGoodsName.setText(rl.goods.name);
		viewHolder.mGoodsDealStatus.setText(getDealState(rl.status));
		viewHolder.mGoodsReturnsType.setText(mContext.getString(R.string.mall_gift_box_goods_returns_list_type_prefix,
				getReturnsType(rl.type)));
		viewHolder.mGoodsReturnsReason.setText(getReturnsReason(rl.reason));
		viewHolder.mGoodsDealTimes.setText(BUtils.getFormatBirthday(rl.deal_time));
		
		return convertView;
	}
	
	/**
	 * Codes "1", "2" and "3" map to pending review, pending return and return complete; empty or
	 * other codes give "".
	 */
	private String getDealState(String stateID){
		if (!TextUtils.isEmpty(stateID)) {
			//待审核
			if (stateID.equals("1")) {
				return mContext.getString(R.string.mall_gift_box_goods_returns_list_deal_state1);
			}else if (stateID.equals("2")) {	//待退货
				return mContext.getString(R.string.mall_gift_box_goods_returns_list_deal_state2);
			}else if (stateID.equals("3")) {	//退货完成
				return mContext.getString(R.string.mall_gift_box_goods_returns_list_deal_state3);
			}
		}
		return "";
	}
	
	/**
	 * Only "1" and "2" have labels; empty or other codes give "", which still gets the type
	 * prefix.
	 */
	private String getReturnsType(String typeId){
		if (!TextUtils.isEmpty(typeId)) {
			if (typeId.equals("1")) {
				return mContext.getString(R.string.mall_gift_box_goods_returns_th);
			}else if (typeId.equals("2")) {
				return mContext.getString(R.string.mall_gift_box_goods_returns_hh);
			}
		}
		
		return "";
	}
	
	/**
	 * reasonID is a 1-based index into returns_cause, with empty defaulting to the first entry;
	 * for example, "3" reads reasonArr[2].
	 */
	private String getReturnsReason(String reasonID){
		int id = 1;
		if (!TextUtils.isEmpty(reasonID)) {
			id = Integer.parseInt(reasonID);
		}
		
		String[] reasonArr = mContext.getResources().getStringArray(R.array.returns_cause);
		return reasonArr[id - 1];
	}
	
	/**
	 * Reuses the gift list layout's ids, so the reason goes into gift_list_tv_time and the deal
	 * time into gift_list_tv_status.
	 */
	private static class ViewHolder{
		@ViewInject(id = R.id.gift_list_iv_pic)
		ImageView mGoodsPic;
		@ViewInject(id = R.id.gift_list_tv_name)
		TextView mGoodsName;
		@ViewInject(id = R.id.gift_list_tv_express_status)
		TextView mGoodsDealStatus;
		@ViewInject(id = R.id.gift_list_tv_others_name)
		TextView mGoodsReturnsType;
		@ViewInject(id = R.id.gift_list_tv_time)
		TextView mGoodsReturnsReason;
		@ViewInject(id = R.id.gift_list_tv_status)
		TextView mGoodsDealTimes;
	}
}
