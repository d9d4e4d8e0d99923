/*
 * Shows a pull-to-refresh list of the gifts a user has received, loaded from "/user/mygiftlist";
 * tapping a row opens the sender's detail page. onCreate resolves the target user from the "id"
 * extra, falling back to the local IM user, and reads an optional "name" extra that is sent as a
 * production filter. It then registers the list runner and a SimplePullToRefreshPlugin that calls
 * back into buildLoadEventParam for each load. The plugin is handed mAdapter after super.onCreate,
 * so it only gets a non-null adapter if onCreateAdapter has already run by then. GiftAdapter draws
 * each Gift through a ViewHolder whose views are bound by ViewInject.
 */
package com.garbenor.bfm.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.annotation.view.ViewInject;

public class UserGiftActivity extends PullToRefreshActivity 
	implements SimplePullToRefreshPlugin.LoadEventParamProvider{
	
	/**
	 * Section holding the Gift rows; assigned in onCreateAdapter and shared with the
	 * pull-to-refresh plugin, which fills it.
	 */
	private GiftAdapter mAdapter;
	/**
	 * User whose received gifts are listed; sent as the "buser" request parameter.
	 */
	private String mId;
	/**
	 * Stays null unless a non-empty "name" extra is given; when set it is sent as "production_id".
	 */
	private String mProductionId;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing or empty id means the screen shows the local user's own gifts.
		mId = getIntent().getStringExtra("id");
		if(TextUtils.isEmpty(mId)){
			mId = IMKernel.getLocalUser();
		}
		// Checking for both presence and emptiness leaves mProductionId null, so no filter
		// parameter is sent for an empty extra.
		if(getIntent().hasExtra("name") &&
				!TextUtils.isEmpty(getIntent().getStringExtra("name"))){
			mProductionId = getIntent().getStringExtra("name");
		}
		
		if(IMKernel.isLocalUser(mId)){
			mTextViewTitle.setText(R.string.gift_my_receive);
		}else{
			mTextViewTitle.setText(R.string.gift_user_recieve);
		}
		setNoResultTextId(R.string.gift_no_result);
		// Binds the list event code to a GET on "/user/mygiftlist" whose items are parsed as Gift.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_UserGiftList, 
				new SimpleGetListRunner("/user/mygiftlist",Gift.class));
		
		// The plugin fires HTTP_UserGiftList on load and asks this activity for the parameters.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin,mAdapter)
			.setLoadEventCode(BFMEventCode.HTTP_UserGiftList).setLoadEventParamProvider(this));
	}
	
	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin p) {
		// Builds the request map: "buser" always, "production_id" only when non-empty; e.g. mId
		// "42" with no production gives just buser=42.
		HttpMapValueBuilder builder = new HttpMapValueBuilder();
		builder.put("buser", mId);
		if(TextUtils.isEmpty(mProductionId) == false){
			builder.put("production_id", mProductionId);
		}
		return builder.build();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		// 5dp blank spacer placed above the gift rows.
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 5)));
		mAdapter = new GiftAdapter();
		sa.addSection(mAdapter);
		return sa;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// Only Gift items open a page; any other item, such as the spacer, gets just the base
		// handling.
		if(item instanceof Gift){
			Gift g = (Gift)item;
			// Opens the detail page of the user given by g.user_id.
			SystemUtils.launchIDActivity(this, UserDetailActivity.class, g.user_id);
		}
	}
	
	private static class GiftAdapter extends SetBaseAdapter<Gift>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = buildConvertView(ViewHolder.class, convertView, parent.getContext(),
					R.layout.user_adapter_gift);
			// buildConvertView either reuses the recycled row or inflates user_adapter_gift with a
			// ViewHolder as its tag, so the tag is always present here.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			
			Gift g = (Gift) getItem(position);
			XApplication.setBitmap(holder.mImageViewAvatar, g.userdata.thumb_pic, R.drawable.avatar_user);
			XApplication.setBitmap(holder.mImageViewGift, g.pic, 0);
			holder.mTextViewName.setText(g.userdata.getName());
			// Name and count are joined with "x"; a gift "Rose" with store_num 3 shows "Rosex3".
			holder.mTextViewGiftName.setText(g.name + "x" + g.store_num);
			// gift_add_wealth is a format string filled with the gift's income_bum value.
			holder.mTextViewGiftMoney.setText(XApplication.getApplication().
					getString(R.string.gift_add_wealth, g.income_bum));
			holder.mTextViewTime.setText(BUtils.getFormatTimeWithAA(g.time));
			return convertView;
		}
		
	}
	
	private static class ViewHolder{
		@ViewInject(id=R.id.ivAvatar)
		ImageView mImageViewAvatar;
		@ViewInject(id=R.id.ivGift)
		ImageView mImageViewGift;
		@ViewInject(id=R.id.tvName)
		TextView mTextViewName;
		@ViewInject(id=R.id.tvGiftName)
		TextView mTextViewGiftName;
		@ViewInject(id=R.id.tvGiftMoney)
		TextView mTextViewGiftMoney;
		@ViewInject(id=R.id.tvTime)
		TextView mTextViewTime;
	}
}
