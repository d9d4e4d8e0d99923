/*
 * Builds one header row for the mall gift screen. The constructor inflates a layout, binds its two
 * text views by annotation injection, and sets the caller's listener on the "more" text. getView
 * returns that same view every time. updateUi then picks the icon, title and "more" text from the
 * string resource id it is given.
 */
package com.garbenor.bfm.ui.mall.gift;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MallGiftLabelAdapter extends HideableAdapter{

	@ViewInject(id = R.id.tv_label_name)
	TextView mTextViewName;
	
	@ViewInject(id = R.id.tv_label_more)
	TextView mTextViewMore;
	
	private Context mContext;
	
	View mConvertView;
	
	public MallGiftLabelAdapter(Context context,OnClickListener onclicklistener){
		super();
		mContext = context;
		mConvertView = SystemUtils.inflate(mContext,R.layout.adapter_mall_gift_label);
		// Injection must run before the next line, or mTextViewMore is still null.
		FinalActivity.initInjectedView(this, mConvertView);
		mTextViewMore.setOnClickListener(onclicklistener);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Position and convertView are ignored, so every call yields the one inflated view.
		return mConvertView;
	}
	
	/**
	 * imgSrc is a string resource id, not an image; an id that matches no case changes nothing.
	 */
	public void updateUi(int imgSrc){
		switch (imgSrc) {
		case R.string.mall_gift_label_hot:
			mTextViewName.setText(imgSrc);
			mTextViewName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mall_hot, 0, 0, 0);
			mTextViewMore.setVisibility(View.VISIBLE);
			mTextViewMore.setText(R.string.mall_gift_more_hot);
			break;
		case R.string.mall_gift_label_new:
			mTextViewName.setText(imgSrc);
			mTextViewName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mall_new, 0, 0, 0);
			mTextViewMore.setVisibility(View.VISIBLE);
			mTextViewMore.setText(R.string.mall_gift_more_news);
			break;
		case R.string.mall_gift_label_classes:
			mTextViewName.setText(imgSrc);
			mTextViewName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mall_gift, 0, 0, 0);
			mTextViewMore.setVisibility(View.VISIBLE);
			mTextViewMore.setText(R.string.mall_gift_more_classes);
			mTextViewMore.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Casts the constructor's context, so it must be an Activity for this label.
					MallGiftListActivity.startActivity((Activity) mContext);
				}
			});
			break;
		case R.string.mall_gift_label_recommend:
			mTextViewName.setText(imgSrc);
			mTextViewName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mall_tuijian, 0, 0, 0);
			// INVISIBLE hides the "more" text but keeps its space in the layout.
			mTextViewMore.setVisibility(View.INVISIBLE);
			mTextViewMore.setText("");
		default:
			break;
		}
	}
}
