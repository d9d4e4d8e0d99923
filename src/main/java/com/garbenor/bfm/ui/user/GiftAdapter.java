/*
 * Adapts a set of Gift items into rows that show the gift picture and a name-times-count label,
 * reusing recycled row views.
 */
package com.garbenor.bfm.ui.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

public class GiftAdapter extends SetBaseAdapter<Gift> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.userdetail_adapter_gift);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.ivPic);
		TextView tv = (TextView) convertView.findViewById(R.id.tvName);
		Gift g = (Gift) getItem(position);
		XApplication.setBitmap(iv, g.pic, 0);
		// Example: name "Rose" with num "3" shows "Rosex3".
		tv.setText(g.name + "x" + g.num);
		return convertView;
	}
	
}
