/*
 * Shows a read-only list of a user's profile fields fetched from "/user/details". The user id
 * comes from the "id" extra; each pull-down pushes HTTP_PersonalInfo with that id, sent as
 * "buser". When the event succeeds, the returned UserDetail is turned into nine InfoItem rows that
 * replace the whole list; on failure the old rows stay.
 */
package com.garbenor.bfm.ui.user;

import android.os.Bundle;
import android.widget.ListAdapter;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.adapter.InfoItem;
import com.garbenor.bfm.adapter.InfoItemAdapter;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends PullToRefreshActivity{
	
	private String mId;
	private InfoItemAdapter mInfoAdapter;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The id is read before super.onCreate, so it is already set if anything in the base
		// creation path calls onPullDownToRefresh.
		mId = getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);
		
		// setIdHttpKey makes the id pushed with the event go out as the "buser" parameter.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_PersonalInfo, 
				new SimpleGetDetailRunner("/user/details", UserDetail.class)
		.setIdHttpKey("buser"));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
		ba.mTitleTextStringId = R.string.personal_info;
		ba.mAddBackButton = true;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		// A 10dp spacer is placed above the info rows.
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 10)));
		mInfoAdapter = new InfoItemAdapter().setShowBottomLine(true);
		sa.addSection(mInfoAdapter);
		return sa;
	}
	
	@Override
	public void onPullDownToRefresh() {
		// Passes mId as the event's id parameter; a missing extra leaves it null.
		pushEventRefresh(BFMEventCode.HTTP_PersonalInfo,mId);
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// A failed refresh leaves the existing rows untouched.
		if(event.isSuccess()){
			UserDetail ud = event.findReturnParam(UserDetail.class);
			mInfoAdapter.replaceAll(buildInfoItems(ud));
		}
	}
	
	/**
	 * Builds nine rows in a fixed order (nick, birthday, phone, income, house, emotion, car,
	 * description, region), none with an arrow. Only the birthday is reformatted; the other fields
	 * are passed as they are.
	 */
	public List<InfoItem> buildInfoItems(UserDetail ud){
		List<InfoItem> iis = new ArrayList<InfoItem>();
		iis.add(new InfoItem(R.string.nick,ud.getName()).showArrow(false));
		iis.add(new InfoItem(R.string.birthday,BUtils.getFormatBirthday(ud.getBirthday())).showArrow(false));
		iis.add(new InfoItem(R.string.phone,ud.phone).showArrow(false));
		iis.add(new InfoItem(R.string.income,ud.revenue_name).showArrow(false));
		iis.add(new InfoItem(R.string.house,ud.housing_name).showArrow(false));
		iis.add(new InfoItem(R.string.emotion_state,ud.marriage_name).showArrow(false));
		iis.add(new InfoItem(R.string.car_state,ud.cars_name).showArrow(false));
		iis.add(new InfoItem(R.string.personal_desc,ud.explain).showArrow(false));
		iis.add(new InfoItem(R.string.region,ud.city).showArrow(false));
		return iis;
	}
}
