/*
 * Adapter for the address rows. getView binds the name, phone, city followed by the address, and a
 * selected or unselected icon taken from is_selected. chooseItem sets is_selected on one address
 * and clears it on every item with a different id, then redraws. deleteItem removes a row by
 * position.
 */
package com.garbenor.bfm.ui.mall.gift;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.gift.mode.AddressInfo;
import com.garbenor.utils.SystemUtils;

import java.util.List;

public class AddressListAdapter extends SetBaseAdapter<AddressInfo> {

	private Context mContext;
	private TextView mName,mPhone,mAddr;
	private ImageView mCbChoose;
	private LinearLayout mLinearLayoutContainer;
	/**
	 * Filled by position from is_default in the constructor; getView reads is_selected instead.
	 */
	private SparseBooleanArray mCbCheckedMap;

	public AddressListAdapter(Context context) {
		this.mContext = context;
		mCbCheckedMap=new SparseBooleanArray();
		for(int i=0;i<mListObject.size();i++){
			mCbCheckedMap.put(i, mListObject.get(i).is_default);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final AddressInfo ai=(AddressInfo) getItem(position);
		if (convertView == null) {
			convertView = SystemUtils
					.inflate(mContext, R.layout.adapter_address_list_item);
		}
		mName = (TextView) convertView.findViewById(R.id.address_list_item_tv_name);
		mPhone = (TextView) convertView.findViewById(R.id.address_list_item_tv_phone);
		mAddr = (TextView) convertView.findViewById(R.id.address_list_item_tv_address);
		mCbChoose = (ImageView)convertView.findViewById(R.id.address_list_item_cb_choose);
		mLinearLayoutContainer = (LinearLayout) convertView.findViewById(R.id.ll_container);
		
		mName.setText(ai.name);
		mPhone.setText(ai.phone);
		mAddr.setText(ai.city+ai.address);
		if(ai.is_selected){
			mCbChoose.setImageResource(R.drawable.mall_setadress_s);
		}else{
			mCbChoose.setImageResource(R.drawable.mall_setadress_n);
		}
		
		return convertView;
	}
	
	/**
	 * location is an index into the item list, the same position the swipe wrapper reports for the
	 * open row.
	 */
	public void deleteItem(int location){
		mListObject.remove(location);
		notifyDataSetChanged();
	}
	
	/**
	 * Compares by id, so the chosen item and any item sharing its id keep their flag, and every
	 * other item is cleared before a single redraw.
	 */
	private void reverseOther(AddressInfo addressInfo){
		List<AddressInfo> list = getAllItem();
		for(AddressInfo ai:list){
			if(!addressInfo.getId().equals(ai.getId())){
				ai.is_selected=false;
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * The flag is set before reverseOther so that the redraw triggered there already shows this
	 * row as checked.
	 */
	public void chooseItem(AddressInfo ai){
		ai.is_selected=true;
		reverseOther(ai);
	}
	
}
