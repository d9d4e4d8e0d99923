/*
 * Adapter that shows each FriendCircleReward as a square avatar image, loaded by the reward's user
 * id.
 */
package com.garbenor.bfm.ui.friendcircle.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.ui.friendcircle.model.FriendCircleReward;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.SystemUtils;

public class RewardAdapter extends SetBaseAdapter<FriendCircleReward> {

	private int imgSize;
	private Context mContext;

	public RewardAdapter(Context context) {
		super();
		this.mContext = context;
		// The 38dp size is converted to pixels once and reused for every cell.
		imgSize = SystemUtils.dipToPixel(mContext, 38);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as is; only its avatar is rebound below.
		if (convertView == null) {
			ImageView holder = new ImageView(mContext);
			holder.setLayoutParams(new AbsListView.LayoutParams(imgSize, imgSize));
			holder.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView = holder;
		}

		FriendCircleReward bean = (FriendCircleReward) getItem(position);
		VCardProvider.getInstance().setAvatar((ImageView) convertView, bean.getUser_id());
		return convertView;
	}
}
