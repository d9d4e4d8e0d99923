/*
 * Draws each RankItem as a row from the rank_adapter_year layout. ViewHolder fields are injected
 * by id, and each row finds its holder through the view's tag. The rank column shows medal images
 * for positions 0 to 2 and position+1 for all others; position 3, for example, shows "4". The user
 * section comes from userdata, or is cleared when userdata is absent. Scores are shown as the raw
 * strings from the item.
 */
package com.garbenor.bfm.ui.competition;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.utils.BUtils;

import net.tsz.afinal.annotation.view.ViewInject;

public class RankListAdapter extends SetBaseAdapter<RankItem>{

	private static class ViewHolder{
		@ViewInject(id = R.id.tvTop)
		TextView mTextViewTop;
		@ViewInject(id = R.id.ivTop)
		ImageView mImageViewTop;

		@ViewInject(id = R.id.ivAvatar)
		ImageView mImageViewAvatar;
		@ViewInject(id = R.id.ivIcon)
		ImageView mImageViewIcon;
		@ViewInject(id = R.id.tvName)
		TextView mTextViewName;
		@ViewInject(id = R.id.ivVipIcon)
		ImageView mImageViewVipIcon;
		
		
		@ViewInject(id = R.id.tvColligate)
		TextView mTextViewColligate;
		@ViewInject(id = R.id.tvWealth)
		TextView mTextViewWealth;
		@ViewInject(id = R.id.tvPopularity)
		TextView mTextViewPopularity;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = buildConvertView(ViewHolder.class, convertView, parent.getContext(), R.layout.rank_adapter_year);
		// The holder is read back from the view's tag, so buildConvertView must leave it there.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		RankItem rankItem = (RankItem) getItem(position);
		
		// the top three get a medal image instead of a number
		holder.mTextViewTop.setBackgroundResource(R.drawable.rank_trangle_gb);
		if(position == 0){
			holder.mTextViewTop.setText(null);
			holder.mImageViewTop.setVisibility(View.VISIBLE);
			holder.mImageViewTop.setImageResource(R.drawable.rank_1);
		}else if(position == 1){
			holder.mTextViewTop.setText(null);
			holder.mImageViewTop.setVisibility(View.VISIBLE);
			holder.mImageViewTop.setImageResource(R.drawable.rank_2);
		}else if(position == 2){
			holder.mTextViewTop.setText(null);
			holder.mImageViewTop.setVisibility(View.VISIBLE);
			holder.mImageViewTop.setImageResource(R.drawable.rank_3);
		}else{
			holder.mTextViewTop.setText(String.valueOf(position+1));
			holder.mImageViewTop.setVisibility(View.GONE);
		}
		
		// Without userdata, the avatar shows the default, and the VIP badge, level icon, name and
		// sex tag are cleared.
		if(rankItem.userdata != null){
			UserDetail ud = rankItem.userdata;
			BUtils.setAvatar(holder.mImageViewAvatar, ud.thumb_pic, 
					holder.mImageViewVipIcon, ud.is_vip);
			BUtils.setLevelIcon(holder.mImageViewIcon, ud.level_id);
			BUtils.setNameAndSex(holder.mTextViewName, ud.getName(), ud.sex);
		}else{
			BUtils.setAvatar(holder.mImageViewAvatar, null, holder.mImageViewVipIcon, false);
			holder.mImageViewIcon.setImageDrawable(null);
			holder.mTextViewName.setText(null);
			holder.mTextViewName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		// These are shown exactly as received, with no number formatting.
		holder.mTextViewColligate.setText(rankItem.synthetical);
		holder.mTextViewWealth.setText(rankItem.income);
		holder.mTextViewPopularity.setText(rankItem.popularity);
		
		return convertView;
	}

}
