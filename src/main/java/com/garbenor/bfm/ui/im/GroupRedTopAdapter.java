/*
 * Builds the single header row of the red packet detail list. The constructor inflates one layout
 * and binds the annotated views to it, and getView hands back that same view for any position.
 * updateUi later fills it from a GroupRedpacketsDetail and the caller's received amount. The
 * status line shows either claim progress with the summed claimed amounts, or the total count with
 * the elapsed time from time to end_time.
 */
package com.garbenor.bfm.ui.im;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.Arith;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GroupRedTopAdapter extends HideableAdapter{
	
	@ViewInject(id=R.id.iv_avatar)
	CircleImageView mImageViewAvatar;
	@ViewInject(id=R.id.tv_name)
	TextView mTextViewName;
	@ViewInject(id=R.id.tv_msg)
	TextView mTextViewMsg;
	@ViewInject(id=R.id.ll_container)
	LinearLayout mLinearLayoutContainer;
	@ViewInject(id=R.id.tv_money)
	TextView mTextViewMoney;
	@ViewInject(id=R.id.tv_red_status)
	TextView mTextViewStatus;
	
	private Context mContext;
	private View mConvertview;
	
	public GroupRedTopAdapter(Context context){
		mContext = context;
		// The layout is inflated once and kept, so every updateUi call rewrites the same views
		// rather than building new ones.
		mConvertview = SystemUtils.inflate(mContext, R.layout.adapter_group_red_top);
		// The @ViewInject fields stay null until this binds them to the inflated view, so updateUi
		// depends on the constructor having completed.
		FinalActivity.initInjectedView(this, mConvertview);
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		// Ignores position and convertView and always returns the one stored header view.
		return mConvertview;
	}
	
	public void updateUi(GroupRedpacketsDetail detail,String receiveMoney){
		XApplication.setBitmap(mImageViewAvatar, detail.user_pic, R.drawable.default_avatar);
		mTextViewName.setText(mContext.getString(R.string.im_red_detail_name,detail.user_name));
		mTextViewMsg.setText(detail.info);
		// Type "0" puts the tag icon to the right of the name; any other type clears the drawables
		// so an icon from an earlier update does not stay.
		if (detail.type.equals("0")) {
			mTextViewName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.luckymoney_tag, 0);
			mTextViewName.setCompoundDrawablePadding(SystemUtils.dipToPixel(mContext, 5));
		}else {
			mTextViewName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		// A received amount of "0" hides the whole amount container; a null string here would
		// throw before any visibility change.
		if (receiveMoney.equals("0")) {
			mLinearLayoutContainer.setVisibility(View.GONE);
		}else {
			mLinearLayoutContainer.setVisibility(View.VISIBLE);
			mTextViewMoney.setText(receiveMoney);
		}
		
		// The counts are compared as strings, so "3" against "5" takes this branch and every
		// claimer's price is summed with Arith.add, e.g. "1.5" and "2.25" give 3.75.
		if (!detail.total_num.equals(detail.get_num)) {
			double getMoney = 0;
			for (GroupRedpacketsUser user : detail.list) {
				getMoney = Arith.add(getMoney, Double.parseDouble(user.price));
			}
			mTextViewStatus.setText(mContext.getString(R.string.im_red_detail_status_continue, detail.get_num,detail.total_num,String.valueOf(getMoney),detail.price));
		}else {
			// Both timestamps are longs from the detail, and their difference is passed to
			// calculateTime as the elapsed span.
			mTextViewStatus.setText(mContext.getString(R.string.im_red_detail_status_over,detail.total_num,calculateTime(detail.end_time - detail.time)));
		}
	}
	
	/**
	 * Treats delta as seconds and shows it in the largest unit whose threshold it reaches,
	 * truncating by integer division: 59 gives "59秒", 3599 gives "59分", 7200 gives "2小时", 90000
	 * gives "1天".
	 */
	private String calculateTime(long delta){
		return delta < 60L ? new StringBuilder(String.valueOf(delta)).append("秒").toString() :
			delta >=60 && (delta < 3600)?new StringBuilder(String.valueOf(delta / 60L)).append("分").toString() :
			delta >= 3600 && (delta < 86400)?new StringBuilder(String.valueOf(delta / 3600L)).append("小时").toString() :
				new StringBuilder(String.valueOf(delta / 86400L)).append("天").toString();
	}
	
}
