/*
 * Lists the supporting users on a wish detail page, showing each one's avatar with a VIP badge,
 * their name with a gender tag and the amount they gave. Rows are bound by position from the
 * inherited mListObject list, reusing a recycled view when one is passed in.
 */
package com.garbenor.bfm.ui.wish.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.user.User;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.utils.SystemUtils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 愿望详情页 增援列表 adapter
 *
 */
public class HelperAdapter extends SetBaseAdapter<User>{
	
	private Context mContext;
	
	public HelperAdapter(Context context){
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(mContext, R.layout.adapter_helper);
		}
		
		CircleImageView ivAvatar = (CircleImageView)convertView.findViewById(R.id.ivAvatar);
		ImageView ivVip = (ImageView)convertView.findViewById(R.id.ivVipIcon);
		TextView tvName = (TextView)convertView.findViewById(R.id.tvName);
		TextView tvMoney = (TextView)convertView.findViewById(R.id.tv_money);
		
		User user = mListObject.get(position);
		
		BUtils.setAvatar(ivAvatar, user.thumb_pic, ivVip, user.is_vip);
		tvName.setText(user.getName());
		
		// Sex "1" gets the male tag and every other value gets the female tag; both branches set
		// the drawable, so a recycled row never keeps the previous user's tag.
		if(user.sex.equals("1")){
			Drawable pic = mContext.getResources().getDrawable(R.drawable.tag_male);
			tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, pic, null);
		}else{
			Drawable pic = mContext.getResources().getDrawable(R.drawable.tag_female);
			tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, pic, null);
		}
		
		// The price string is shown unformatted after the ¥ sign.
		String money = "¥"+user.goods_price;
		tvMoney.setText(money);
		
		return convertView;
	}

}
