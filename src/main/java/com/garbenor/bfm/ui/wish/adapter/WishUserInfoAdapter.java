/*
 * Displays the profile and progress of the user attached to a wish, in one view that getView
 * returns for every position. The constructor inflates the layout, injects the annotated fields
 * and forwards clicks on the user row to the caller's listener. updateUi then copies avatar, VIP
 * badge, name, gender, level icon, completion percentage and remaining-time text from a WishDetail
 * whose userdata must be set.
 */
package com.garbenor.bfm.ui.wish.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.Sex;
import com.garbenor.bfm.ui.wish.model.WishDetail;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.WishPercentView;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @Description:完成愿望者的信息
 */
public class WishUserInfoAdapter extends HideableAdapter{

	protected Context mContext;
	protected View mConvertView;
	
	@ViewInject(id = R.id.ll_user)
	LinearLayout mLinearLayoutUser;
	@ViewInject(id = R.id.img_head)
	CircleImageView mImageViewHead;
	@ViewInject(id = R.id.iv_gender)
	ImageView mImageViewGender;
	@ViewInject(id = R.id.ivVipIcon)
	ImageView mImageViewVip;
	@ViewInject(id = R.id.tv_percent)
	WishPercentView mWishPercentView;
	@ViewInject(id = R.id.iv_tag)
	ImageView mImageViewTag;
	@ViewInject(id = R.id.tv_remain)
	TextView mTextViewRemain;
	@ViewInject(id = R.id.tvName)
	TextView mTextViewName;
	
	public WishUserInfoAdapter(Context context , View.OnClickListener ocl){
		
		mConvertView = SystemUtils.inflate(context, R.layout.adapter_wish_userinfo);
		mContext = context;
		FinalActivity.initInjectedView(this, mConvertView);
		mLinearLayoutUser.setOnClickListener(ocl);
	}
	
	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		return mConvertView;
	}
	
	
	public void updateUi(WishDetail wishDetail){
		
		XApplication.setBitmap(mImageViewHead, wishDetail.userdata.thumb_pic,
				R.drawable.avatar_user);
		if (wishDetail.userdata.is_vip) {
			mImageViewVip.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the badge's space, so the row does not shift
			// between VIP and non-VIP users.
			mImageViewVip.setVisibility(View.INVISIBLE);
		}
		
		mTextViewName.setText(wishDetail.userdata.getName());
		// A sex value matching neither branch leaves whatever gender icon was set before
		// untouched.
		if (Sex.MALE.equals(Sex.valueOf(wishDetail.userdata.sex))) {
			mImageViewGender.setImageResource(R.drawable.tag_male);
		} else if (Sex.FEMALE.equals(Sex.valueOf(wishDetail.userdata.sex))) {
			mImageViewGender.setImageResource(R.drawable.tag_female);
		}
		
		// 会员等级
		BUtils.setLevelIcon(mImageViewTag, wishDetail.userdata.level_id);
		
		
		
		String percent = BUtils.calculatePercent(wishDetail.finish_num, wishDetail.total_num);
		mWishPercentView.setPercent(percent);
		// Forces a redraw so the new percentage appears at once.
		mWishPercentView.invalidate();

		// A finished wish whose finish_num string equals total_num (so "5" and "05" differ) shows
		// the finished label, any other finished or ended wish shows the end label, and an open
		// wish shows end_date; finish_num must be non-null.
		mTextViewRemain.setVisibility(View.VISIBLE);
		if (wishDetail.is_finish) {
			if (wishDetail.finish_num.equals(wishDetail.total_num)) {
				mTextViewRemain.setText(R.string.wish_detail_finished);
			} else {
				mTextViewRemain.setText(R.string.wish_detail_end);
			}
		} else {
			if (wishDetail.is_end) {
				mTextViewRemain.setText(R.string.wish_detail_end);
			} else {
				mTextViewRemain.setText(wishDetail.end_date);
			}
		}
	}
	
	
}
