/*
 * Builds one row per QzList group: an avatar with a default group image, the name with a member
 * count, and a join button whose state follows the public, member and full flags. The click
 * listener passed in receives join clicks and reads the group id from the button's tag.
 */
package com.garbenor.bfm.ui.im;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class QzListAdapter extends SetBaseAdapter<QzList>{

	private Context mContext;
	private View.OnClickListener listener;
	
	public QzListAdapter(Context context, View.OnClickListener listener) {
		this.mContext = context;
		this.listener = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused, since convertView is inflated only when null, so each branch below must
		// set every piece of join-button state it depends on.
		QzList ql = (QzList) getItem(position);
		if (convertView == null) {
			convertView = SystemUtils.inflate(mContext, R.layout.adapter_qz_list);
		}
		CircleImageView avatar = (CircleImageView) convertView.findViewById(R.id.qz_list_avatar);
		TextView name = (TextView) convertView.findViewById(R.id.qz_list_name);
		TextView join = (TextView) convertView.findViewById(R.id.qz_list_join);
		XApplication.setBitmap(avatar, ql.pic, R.drawable.defaul_avatar_group);
		// Type "1" adds a participant suffix to the count, and every other type gets a plain
		// member suffix; for example, name X with num 12 reads X(12人) for a type "2" group.
		if (ql.type.equals("1")) {
			name.setText(ql.name+"("+ql.num+"人参赛)");
		} else {
			name.setText(ql.name+"("+ql.num+"人)");
		}
		// The join button is visible only when is_public is "1" and is_member is "0"; in every
		// other case it is INVISIBLE, so it keeps its space in the row layout.
		if (ql.is_public.equals("1")) {
			if (ql.is_member.equals("0")) {
				if (ql.is_full) {
					join.setBackgroundResource(R.drawable.sharp_oval_btn_gray);
					join.setText(R.string.activity_qz_list_full_btn);
					join.setTextColor(mContext.getResources().getColor(R.color.text_black_2));
					// a recycled view may still carry the join listener of another group
					join.setOnClickListener(null);
					join.setClickable(false);
				} else {
					join.setBackgroundResource(R.drawable.sharp_btn_coopration_tr);
					join.setText(R.string.activity_qz_list_join);
					join.setTextColor(mContext.getResources().getColor(R.color.pink));
					join.setTag(ql.getId());
					join.setOnClickListener(listener);
				}
				join.setVisibility(View.VISIBLE);
			} else {
				join.setVisibility(View.INVISIBLE);
			}
		} else {
			join.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

}
