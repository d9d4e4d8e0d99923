/*
 * Shows a user's profile as three framed blocks: liked mall gifts, an info list and received gifts
 * in a four-column grid, followed by the inherited banner. onCreate turns off pull-to-refresh and
 * requests the user detail once. onEventRunEnd then fills every block from the result and reveals
 * the banner when the detail has advertisements. Several info rows are masked with a VIP prompt
 * unless the viewer is VIP or is looking at their own profile. Clicks on section titles and the
 * wish row open further screens for the same user.
 */
package com.garbenor.bfm.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.adapter.InfoItem;
import com.garbenor.bfm.adapter.InfoItemAdapter;
import com.garbenor.bfm.adapter.TitleBarAdapter;
import com.garbenor.bfm.ui.wish.VipWishListActivity;
import com.garbenor.bfm.ui.wish.WishGoodsListActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.core.Event;
import com.garbenor.extention.adapter.BlankGradientAdapter;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class UserDetailInfoActivity extends UserDetailBaseActivity{
	
	private InfoItemAdapter mInfoItemAdapter;
	private GiftAdapter mGiftAdapter;
	private MallGiftPicAdapter mMallGiftPicAdapter;
	
	private TitleBarAdapter mLikeGoodsTitleAdapter;
	
	private UserDetail mUserDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableRefresh();
		// The only data request on this screen; without refresh it is never repeated.
		pushEvent(BFMEventCode.HTTP_GetUserDetail, mId);
	}


	
	@Override
	protected void onAddSection(SectionAdapter sa) {
		sa.addSection(new BlankGradientAdapter(SystemUtils.dipToPixel(this, 2)));
		// Kept as a field because its name and "more" text are set only after the detail loads.
		sa.addSection(mLikeGoodsTitleAdapter = new TitleBarAdapter(this));
		sa.addSection(mMallGiftPicAdapter = new MallGiftPicAdapter(this));
		// Each block is framed by a 2dp gradient strip above and a reversed one below, with blank
		// spacers between blocks.
		sa.addSection(new BlankGradientAdapter(SystemUtils.dipToPixel(this, 2)).setReverse(true));
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 10)));
		sa.addSection(new BlankGradientAdapter(SystemUtils.dipToPixel(this, 2)));
		// Hides the "more" view and turns clicks off, unlike the received-gift title, which
		// onItemClick matches by its text.
		sa.addSection(new TitleBarAdapter(this).setName(R.string.userinfo_info).hideMoreView().setClickable(false));
		sa.addSection(mInfoItemAdapter = new InfoItemAdapter());
		sa.addSection(new BlankGradientAdapter(SystemUtils.dipToPixel(this, 2)).setReverse(true));
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 8)));
		sa.addSection(new BlankGradientAdapter(SystemUtils.dipToPixel(this, 2)));
		sa.addSection(new TitleBarAdapter(this).setName(R.string.userdetail_receive_gift));
		sa.addSection(new GridAdapterWrapper(mGiftAdapter = new GiftAdapter(), 4)
					.setVerticalSpace(SystemUtils.dipToPixel(this, 5))
					.setHorizontalSpace(SystemUtils.dipToPixel(this, 5)));
		sa.addSection(new BlankGradientAdapter(SystemUtils.dipToPixel(this, 2)).setReverse(true));
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 10)));
	}
	
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.getEventCode() == BFMEventCode.HTTP_GetUserDetail && event.isSuccess()){
			// On success the result is expected to carry a UserDetail with a non-null ad list;
			// only its first advertisement is shown.
			UserDetail ud = event.findReturnParam(UserDetail.class);
			// Results for another user's profile, fetched by another screen, are ignored.
			if(!mId.equals(ud.getId())){
				return;
			}
			mUserDetail = ud;
			mInfoItemAdapter.replaceAll(buildInfoItems(ud));
			mGiftAdapter.replaceAll(ud.gift_list);
			if(!ud.ad.isEmpty()){
				mBaseBlankAdapter.setIsShow(true);
				mAdvertisementAdapter.setIsShow(true);
				mAdvertisementAdapter.updateImage(ud.ad.get(0));
			}
			mLikeGoodsTitleAdapter.setNameText(getString(R.string.userdetail_mall_gift));
			// Puts like_num into the formatted "more" text of the liked-gifts title.
			mLikeGoodsTitleAdapter.setMoreText(getString(R.string.userdetail_mall_gift_more,ud.like_num));
			mMallGiftPicAdapter.updateUi(ud.goods_list, mUserDetail);
		}
	}
	
	/**
	 * Builds the rows in a fixed order. Only the wish row shows an arrow, and onItemClick handles
	 * it by its name. A height of "170" becomes "170cm", while an empty height stays empty rather
	 * than becoming "cm".
	 */
	public  List<InfoItem> buildInfoItems(UserDetail ud){
		List<InfoItem> iis = new ArrayList<InfoItem>();
		iis.add(new InfoItem(R.string.userdetail_wish,getString(R.string.userdetail_wish_desc)).showArrow(true));
		iis.add(new InfoItem(R.string.industry,ud.career_name).showArrow(false));
		iis.add(new InfoItem(R.string.position,ud.position).showArrow(false));
		iis.add(infoItemForVip(
				new InfoItem(R.string.userinfo_height).showArrow(false), 
				TextUtils.isEmpty(ud.user_height) ? "" : ud.user_height + "cm"));
		iis.add(infoItemForVip(
				new InfoItem(R.string.userinfo_birthday).showArrow(false), 
				BUtils.getFormatBirthday(ud.getBirthday())));
		iis.add(new InfoItem(R.string.userinfo_emotion,ud.marriage_name).showArrow(false));
		iis.add(infoItemForVip(
				new InfoItem(R.string.userinfo_want).showArrow(false).setWideMode(true), 
				ud.most_want));
		iis.add(new InfoItem(R.string.userinfo_intro,ud.explain).showArrow(false));
		
		iis.add(infoItemForVip(
				new InfoItem(R.string.userinfo_onlinetime).showArrow(false).setWideMode(true), 
				BUtils.getFormatTimeY(ud.last_do_time)));
		
		iis.add(infoItemForVip(
				new InfoItem(R.string.userinfo_city).showArrow(false),
				ud.live_city));
		iis.add(new InfoItem(R.string.income,ud.revenue_name).showArrow(false));
		iis.add(new InfoItem(R.string.house,ud.housing_name).showArrow(false));
		iis.add(new InfoItem(R.string.car_state,ud.cars_name).showArrow(false));
		iis.add(infoItemForVip(
				new InfoItem(R.string.region).showArrow(false), 
				ud.city));
		return iis;
	}
	
	/**
	 * VIP viewers, and users viewing their own id, see the real value in white_dim. Everyone else
	 * sees the userinfo_for_vip string in pink, whatever the value is. Example: a non-VIP user
	 * opening another profile sees the prompt in the height, birthday, wants, online time, city
	 * and region rows.
	 */
	protected InfoItem infoItemForVip(InfoItem ii,String info){
		boolean enableIsShowVipTip = BUtils.isVip();
		if(mId.equals(IMKernel.getLocalUser())){
			enableIsShowVipTip = true;
		}
		ii.setInfo(enableIsShowVipTip ? info : getString(R.string.userinfo_for_vip));
		ii.setInfoColor(enableIsShowVipTip ? 
									getResources().getColor(R.color.white_dim) :
									getResources().getColor(R.color.pink));
		return ii;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// String items are matched by their text. The received-gift title opens the gift list, and
		// the liked-gifts title opens the wish goods list with the loaded detail.
		if(item instanceof String){
			
			String s = (String)item;
			if(BUtils.textEquals(s, R.string.userdetail_receive_gift)){
				SystemUtils.launchIDActivity(this, UserGiftActivity.class, mId);
			}else if(BUtils.textEquals(s, R.string.userdetail_mall_gift)){
				Bundle bundle = new Bundle();
				bundle.putString("id", mId);
				// mUserDetail stays null until the detail request has succeeded.
				bundle.putSerializable("user_detail", mUserDetail);
				SystemUtils.launchActivity(this, WishGoodsListActivity.class, bundle);
			}
		}else if(item instanceof InfoItem && 
				BUtils.textEquals(((InfoItem)item).name,R.string.userdetail_wish)){
			SystemUtils.launchIDActivity(this, VipWishListActivity.class, mId);
		}
	}
	
}
