/*
 * Adapter that holds one prebuilt row of five image slots, inflated and injected once in the
 * constructor. getView returns that same view for every position, and all five images share the
 * click listener passed in. updateUi puts applyPic in the first slot and the pic of each of the
 * first four modules in the remaining slots.
 */
package com.garbenor.bfm.ui.mall.gift;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.gift.mode.Module;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CardTypeAdapter extends HideableAdapter {
	
	@ViewInject(id = R.id.iv_pic_1)
	ImageView mImageViewPic1;
	@ViewInject(id = R.id.iv_pic_2)
	ImageView mImageViewPic2;
	@ViewInject(id = R.id.iv_pic_3)
	ImageView mImageViewPic3;
	@ViewInject(id = R.id.iv_pic_4)
	ImageView mImageViewPic4;
	@ViewInject(id = R.id.iv_pic_5)
	ImageView mImageViewPic5;
	private Context mContext;
	View mConvertView;

	public CardTypeAdapter(Context context,View.OnClickListener onClickListener) {
		mContext = context;
		// The row is inflated once here, so getView ignores position and convertView; listeners
		// and images set on these fields persist across redraws.
		mConvertView = SystemUtils.inflate(mContext, R.layout.adapter_card_type);
		FinalActivity.initInjectedView(this, mConvertView);
		mImageViewPic1.setOnClickListener(onClickListener);
		mImageViewPic2.setOnClickListener(onClickListener);
		mImageViewPic3.setOnClickListener(onClickListener);
		mImageViewPic4.setOnClickListener(onClickListener);
		mImageViewPic5.setOnClickListener(onClickListener);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}
	
	public void updateUi(String applyPic,List<Module> modeList){
		// The first slot gets a local drawable first, and then XApplication.setBitmap is called
		// with applyPic and a loading drawable.
		mImageViewPic1.setImageResource(R.drawable.mall_0yuan);
		XApplication.setBitmap(mImageViewPic1, applyPic, R.drawable.layer_loading);
		// Module i fills slot i+2, and modules past the fourth are ignored. With only two modules,
		// slots 2 and 3 update and slots 4 and 5 keep whatever they showed before.
		for(int i=0;i<modeList.size();i++){
			switch (i) {
				case 0:
					XApplication.setBitmap(mImageViewPic2,modeList.get(0).pic,R.drawable.layer_loading);
					break;
				case 1:
					XApplication.setBitmap(mImageViewPic3,modeList.get(1).pic,R.drawable.layer_loading);
					break;
				case 2:
					XApplication.setBitmap(mImageViewPic4,modeList.get(2).pic,R.drawable.layer_loading);
					break;
				case 3:
					XApplication.setBitmap(mImageViewPic5,modeList.get(3).pic,R.drawable.layer_loading);
					break;
			}
		}
	}
}
