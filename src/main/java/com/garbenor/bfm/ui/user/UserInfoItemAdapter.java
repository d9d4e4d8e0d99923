/*
 * Renders simple name and value rows and hides the divider under the last row. Each UserInfoItem
 * turns its label resource id into text when it is constructed, and getView binds name and info
 * into a recycled or new row.
 */
package com.garbenor.bfm.ui.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.core.XApplication;

import net.tsz.afinal.annotation.view.ViewInject;

public class UserInfoItemAdapter extends SetBaseAdapter<UserInfoItemAdapter.UserInfoItem>{

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = buildConvertView(ViewHolder.class, convertView, parent.getContext(),
				R.layout.userdetail_adapter_info_item);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		UserInfoItem ii = (UserInfoItem) getItem(position);
		holder.mTextViewName.setText(ii.name);
		holder.mTextViewInfo.setText(ii.info);
		// With 4 items, position 3 hides its line. The else branch matters because a recycled row
		// may still carry GONE from an earlier last position.
		if(position == getCount() - 1){
			holder.mViewLine.setVisibility(View.GONE);
		}else{
			holder.mViewLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	private static class ViewHolder{
		@ViewInject(id=R.id.tvName)
		TextView mTextViewName;
		@ViewInject(id=R.id.tvInfo)
		TextView mTextViewInfo;
		@ViewInject(id=R.id.viewLine)
		View mViewLine;
	}
	
	public static class UserInfoItem{
		public String name;
		public String info;
		
		/**
		 * The label is resolved once, from application resources, when the item is built, so the
		 * application must already exist.
		 */
		public UserInfoItem(int nameResId,String info){
			name = XApplication.getApplication().getString(nameResId);
			this.info = info;
		}
	}
}
