/*
 * One-row list section that shows a clickable label with an arrow. The caller's listener is
 * attached to the row container in the constructor, and updateUi sets the label text and decides
 * whether the arrow shows.
 */
package com.garbenor.bfm.ui.mall.gift;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GiftDetailLabelAdapter extends HideableAdapter{
	
	private Context mContext;
	
	private View.OnClickListener mListener;
	
	@ViewInject(id=R.id.tv_name)
	TextView mTextViewName;
	@ViewInject(id=R.id.iv_arrow)
	ImageView mImageViewArrow;
	@ViewInject(id=R.id.ll_container)
	LinearLayout mLinearLayoutContainer;
	
	private View mConvertView;
	
	public GiftDetailLabelAdapter(Context context, View.OnClickListener listener){
		mContext = context;
		mListener = listener;
		mConvertView = SystemUtils.inflate(mContext, R.layout.adapter_mall_gift_choose_type_label);
		FinalActivity.initInjectedView(this, mConvertView);
		// The listener is set on the container, so a tap anywhere in the row reaches it, not just
		// a tap on the text.
		mLinearLayoutContainer.setOnClickListener(listener);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}
	
	public void updateUi(String type){
		mTextViewName.setText(type);
		// The arrow shows only while the label text equals the choose-type prompt string. Any
		// other text hides the arrow but keeps its space in the layout.
		if(mContext.getString(R.string.mall_gift_detail_choose_type_label).equals(type)){
			mImageViewArrow.setVisibility(View.VISIBLE);
		}else{
			mImageViewArrow.setVisibility(View.INVISIBLE);
		}
	}
	
	

}
