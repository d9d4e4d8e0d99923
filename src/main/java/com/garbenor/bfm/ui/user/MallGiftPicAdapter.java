/*
 * Shows up to three mall goods thumbnails in one fixed row and opens the detail screen for the
 * tapped thumbnail. The row view is inflated once in the constructor and returned for every
 * position, so the adapter supplies a single view. Click listeners are attached only in updateUi,
 * which also stores the list and user detail that onClick reads.
 */
package com.garbenor.bfm.ui.user;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.gift.MallGiftDetailActivity;
import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MallGiftPicAdapter extends HideableAdapter implements View.OnClickListener{
	private Context mContext;
	private View mConvertView;
	
	@ViewInject(id=R.id.iv_pic_1)
	ImageView mImageView1;
	@ViewInject(id=R.id.iv_pic_2)
	ImageView mImageView2;
	@ViewInject(id=R.id.iv_pic_3)
	ImageView mImageView3;
	@ViewInject(id=R.id.ll_container)
	LinearLayout mLinearLayout;
	
	private List<MallGoodsDetail> mList;
	private UserDetail mUserDetail;
	public MallGiftPicAdapter(Context context){
		mContext = context;
		mConvertView = SystemUtils.inflate(mContext, R.layout.adapter_mall_gift_pic);
		// Binds the @ViewInject fields from the inflated row; they stay null until this call.
		FinalActivity.initInjectedView(this, mConvertView);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}
	
	public void updateUi(List<MallGoodsDetail> list,UserDetail u){
		mList = list;
		mUserDetail = u;
		
		// An empty list hides the whole container so no blank thumbnails show.
		if(list.size()==0){
			mLinearLayout.setVisibility(View.GONE);
		}else{
			mLinearLayout.setVisibility(View.VISIBLE);
		}
		
		// Only the first three entries are shown, and further entries fall through the switch.
		// Slots past the list size keep their earlier image and listener.
		for(int i=0;i<list.size();i++){
			switch (i) {
			case 0:
				XApplication.setBitmap(mImageView1, list.get(i).thumb_pic, 0);
				mImageView1.setOnClickListener(this);
				break;
			case 1:
				XApplication.setBitmap(mImageView2, list.get(i).thumb_pic, 0);
				mImageView2.setOnClickListener(this);
				break;
			case 2:
				XApplication.setBitmap(mImageView3, list.get(i).thumb_pic, 0);
				mImageView3.setOnClickListener(this);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.iv_pic_1){
			// The size checks cover slots whose listener is left over from an earlier, longer
			// list.
			if(mList.size()>=1){
				MallGiftDetailActivity.startActivity((Activity)mContext, mList.get(0).getId(),mUserDetail);
			}
		}else if(id == R.id.iv_pic_2){
			if(mList.size()>=2){
				MallGiftDetailActivity.startActivity((Activity)mContext, mList.get(1).getId(),mUserDetail);
			}
		}else if(id == R.id.iv_pic_3){
			if(mList.size()>=3){
				MallGiftDetailActivity.startActivity((Activity)mContext, mList.get(2).getId(),mUserDetail);
			}
		}
	}
	
	
}
