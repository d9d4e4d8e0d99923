/*
 * Shows a grid of six privilege rows, each with a label, the value for normal users and the value
 * for members. updateUi copies five server values from the normal and member JSON objects into the
 * text table, then appends the whole table to mList. mList is the only data getCount and getView
 * read, so the grid stays empty until updateUi succeeds.
 */
package com.garbenor.bfm.ui.gold.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VipPlanAdapter  extends BaseAdapter{
	
	/**
	 * Eighteen cells in row order, three per row: label, normal value, member value; "false" and
	 * "true" are markers that getView draws as icons.
	 */
	private String [] text = {
			"打招呼","15次/天","无限制","建群人数","150人","500人","查看用户私密",
			"false","true","高级筛选","false","true",
			"精准匹配人脉","false","true","VIP电话","false","赠送300分钟"};
	
	
	private ArrayList<String> mList = new ArrayList<String>();
	private Context mContext;

	public VipPlanAdapter(Context context ) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder ;
		// A new row is inflated and its two views are cached in a ViewHolder set as the tag, so
		// recycled rows skip the lookups.
		if(convertView == null){
			mHolder = new ViewHolder();
			convertView = SystemUtils.inflate(mContext, R.layout.item_grid_vip_privilege);
			mHolder.mImageView = (ImageView) convertView.findViewById(R.id.iv_icon);
			mHolder.mTextView = (TextView) convertView.findViewById(R.id.tv_description);
			
			convertView.setTag(mHolder);
		}else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		String str = mList.get(position);
		// "false" shows the cross icon and "true" the selected icon; every branch sets both
		// visibilities because a recycled row may still carry the other state.
		if("false".equals(str)){//无
			mHolder.mTextView.setVisibility(View.GONE);
			mHolder.mImageView.setVisibility(View.VISIBLE);
			mHolder.mImageView.setImageResource(R.drawable.gen_x);
		}else if ("true".equals(str)) {//有
			mHolder.mTextView.setVisibility(View.GONE);
			mHolder.mImageView.setVisibility(View.VISIBLE);
			mHolder.mImageView.setImageResource(R.drawable.subnav_dropdown_selected);
		}else {
			mHolder.mTextView.setVisibility(View.VISIBLE);
			mHolder.mImageView.setVisibility(View.GONE);
			// Text colour follows the column through index modulo 3: 0 for labels, 1 for normal
			// values, 2 for member values, so position 4 gives 1 and text_black_2; positions 0 to
			// 2 get the same colours through their own branches.
			if(position ==0){
				mHolder.mTextView.setText(mList.get(0));
				mHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.text_black_1));
			}else if(position -1 ==0){
				mHolder.mTextView.setText(mList.get(1));
				mHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.text_black_2));
			}else if(position -2 ==0){
				mHolder.mTextView.setText(mList.get(2));
				mHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.pink));
			}else if(position % 3 == 0){
				mHolder.mTextView.setText(mList.get(position));
				mHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.text_black_1));
			}else if(position % 3 == 1){
				mHolder.mTextView.setText(mList.get(position));
				mHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.text_black_2));
			}else if(position % 3 == 2){
				mHolder.mTextView.setText(mList.get(position));
				mHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.pink));
			}
			
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		public ImageView mImageView;
		public TextView mTextView;
		public ViewHolder() {
		}
		public ViewHolder(ImageView imageView, TextView textView){
			this.mImageView = imageView;
			this.mTextView = textView;
		}

	}

	
	public void updateUi(JSONObject normal,JSONObject member){
		try {
			String normal_dazhaohu = normal.getString("dazhaohu");
			String normal_jianqun = normal.getString("jianqun");	
			String member_dazhaohu = member.getString("dazhaohu");
			String member_jianqun = member.getString("jianqun");	
			String member_voip = member.getString("voip");
			
			text[1] = normal_dazhaohu;
			text[4] = normal_jianqun;
			text[2] = member_dazhaohu;
			text[5] = member_jianqun;
			// The last cell is the member value of the final row; mList is not cleared here, so
			// each call appends another 18 entries.
			text[text.length-1] = member_voip;
			for(int i=0;i<text.length; i++){
				mList.add(text[i]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
