/*
 * Yearly ranking screen built on RankBaseActivity. It supplies the RankAdapter section, the
 * "/index/yearrank" load URL and the HTTP_RankYear event code. Tapping an advertisement opens
 * YearMatchDetailActivity, and tapping a UserDetail row opens that user's detail by id.
 * RankAdapter draws each user with a rank badge, avatar, level icon, age, sex and three scores.
 */
package com.garbenor.bfm.ui.rank;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.competition.YearMatchDetailActivity;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.ui.user.UserDetailActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.annotation.view.ViewInject;

public class RankYearActivity extends RankBaseActivity<UserDetail> {
	
	@Override
	public void onAddRankAdapter(SectionAdapter adapter) {
		// The assignment inside the call stores the adapter in mRankAdapter while also adding it
		// as a section.
		adapter.addSection(mRankAdapter = new RankAdapter());
	}
	
	@Override
	public String getLoadUrl() {
		return "/index/yearrank";
	}
	
	@Override
	public int getLoadEventCode() {
		return BFMEventCode.HTTP_RankYear;
	}
	
	@Override
	protected void launchMatchActivity(Advertisment ad) {
		SystemUtils.launchActivity(this, YearMatchDetailActivity.class);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// Items of other types get only the base class handling.
		if (item instanceof UserDetail) {
			SystemUtils.launchIDActivity(this, UserDetailActivity.class, ((UserDetail)item).getId());
		}
	}
	
	private static class ViewHolder {
		@ViewInject(id=R.id.ivTop)
		ImageView mImageViewTop;
		@ViewInject(id=R.id.tvTop)
		TextView mTextViewTop;
		@ViewInject(id=R.id.ivAvatar)
		ImageView mImageViewAvatar;
		@ViewInject(id=R.id.ivIcon)
		ImageView mImageViewIcon;
		@ViewInject(id=R.id.tvName)
		TextView mTextViewName;
		@ViewInject(id=R.id.tvAge)
		TextView mTextViewAge;
		@ViewInject(id=R.id.tvColligate)
		TextView mTextViewColligate;
		@ViewInject(id=R.id.tvWealth)
		TextView mTextViewWealth;
		@ViewInject(id=R.id.tvPopularity)
		TextView mTextViewPopularity;
		
	}
	
	/**
	 * Rows are reused, so every branch below resets both the rank text and the medal image, or a
	 * recycled top-three row would keep its medal.
	 */
	private static class RankAdapter extends SetBaseAdapter<UserDetail>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = buildConvertView(ViewHolder.class, convertView, parent.getContext(),R.layout.rank_adapter_year);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			UserDetail ud = (UserDetail)getItem(position);
			if (position == 0) {
				holder.mTextViewTop.setText(null);
				holder.mImageViewTop.setVisibility(View.VISIBLE);
				holder.mImageViewTop.setImageResource(R.drawable.rank_1);
			} else if(position == 1){
				holder.mTextViewTop.setText(null);
				holder.mImageViewTop.setVisibility(View.VISIBLE);
				holder.mImageViewTop.setImageResource(R.drawable.rank_2);
			}else if(position == 2){
				holder.mTextViewTop.setText(null);
				holder.mImageViewTop.setVisibility(View.VISIBLE);
				holder.mImageViewTop.setImageResource(R.drawable.rank_3);
			}else{
				holder.mTextViewTop.setText(String.valueOf(position + 1));
				holder.mImageViewTop.setVisibility(View.GONE);
			}
			XApplication.setBitmap(holder.mImageViewAvatar, ud.thumb_pic, R.drawable.avatar_user);
			holder.mTextViewName.setText(ud.name);
			BUtils.setLevelIcon(holder.mImageViewIcon, ud.level_id, ud.is_vip);
			BUtils.setAgeAndSex(holder.mTextViewAge, ud.sex, BUtils.getAge(ud.birthday));
			holder.mTextViewColligate.setText(String.valueOf(ud.synthetical));
			holder.mTextViewWealth.setText(String.valueOf(ud.income));
			holder.mTextViewPopularity.setText(String.valueOf(ud.popularity));
			return convertView;
		}
		
	}
}
