/*
 * Shows one user's wish goods list, loaded through a pull-to-refresh plugin that sends "/box/wish"
 * with that user's id and fills a swipeable adapter of MallGoodsDetail rows. The "is_select" extra
 * picks the mode: in browse mode a tap opens the gift detail, and in select mode a tap opens
 * WishAddGoodsActivity. Swiping a row shows a delete view, which sends "/goods/dislike" for that
 * item and drops it locally. When a load returns an empty list in select mode, an image and hint
 * replace the list. The screen closes when LOCAL_MainActivityLaunched is delivered.
 */
package com.garbenor.bfm.ui.wish;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.adapter.SwipeAdapterWrapper;
import com.garbenor.bfm.ui.mall.MallForWishActivity;
import com.garbenor.bfm.ui.mall.MallTabActivity;
import com.garbenor.bfm.ui.mall.gift.MallGiftDetailActivity;
import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.ui.wish.adapter.WishGoodsListAdapter;
import com.garbenor.bfm.view.ActionSheet;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我的愿望Actiivty 并且添加选择礼品Activity来进行复用
public class WishGoodsListActivity extends PullToRefreshActivity implements ActionSheet.ActionSheetListener, SimplePullToRefreshPlugin.LoadEventParamProvider,
		SwipeAdapterWrapper.SwipeEnableCallback,View.OnClickListener
{
	public static final int RESULT_CODE = 5321;//选择愿望礼品返回requestCode
	private boolean mIsSelect;//如果为true-选择连接界面,否则任为是礼品详情界面
	/**
	 * User whose wishes are listed and who is sent as "user_id". It falls back to the local IM
	 * user when no "id" extra is given.
	 */
	private String mId;
	/**
	 * Read only from the "user_detail" extra and handed to the adapter and the gift detail screen.
	 * The two static starters below do not put this extra, so it can be null.
	 */
	private UserDetail mUserDetail;
	private WishGoodsListAdapter mWishGoodsListAdapter;
	private SwipeAdapterWrapper mSwipeAdapterWrapper;
	
	@ViewInject(id = R.id.iv_bg)
	ImageView mImageViewMonkey;//没有愿望图标
	
	@ViewInject(id = R.id.tv_hint)
	TextView mTextViewHint;//没有愿望文本
	
	@ViewInject(id = R.id.tv_go_mall,click = "onClick")
	TextView mTextViewMall;//去商城逛逛
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Runs before super.onCreate so that mIsSelect, mId and mUserDetail are already set if the
		// base class calls onInitAttribute or onCreateAdapter while it runs.
		getBundle();
		super.onCreate(savedInstanceState);
		// Views are injected by id, so this needs the content view already in place after
		// super.onCreate.
		initView();
		// An empty no-result text keeps the base class from showing its own message; empty
		// select-mode results are handled in onEventRunEnd instead.
		setNoResultText("");
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetGiftBoxWishlist, 
				new SimpleGetListRunner("/box/wish", MallGoodsDetail.class));
		// The plugin is given mWishGoodsListAdapter, which is only assigned in onCreateAdapter, so
		// this line relies on that adapter already existing.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mWishGoodsListAdapter)
			.setLoadEventCode(BFMEventCode.HTTP_GetGiftBoxWishlist)
			.setLoadEventParamProvider(this)
			);
		mEventManager.registerEventRunner(BFMEventCode.HTTP_MallGoodsDislike, new SimpleRunner("/goods/dislike"));
		mEventManager.addEventListener(BFMEventCode.LOCAL_MainActivityLaunched,this);
	}
	
	private void getBundle(){
		mId = getIntent().getStringExtra("id");
		mUserDetail = (UserDetail) getIntent().getSerializableExtra("user_detail");
		// No id means the local user's own list, which also enables the title button in initView.
		if(mId == null){
			mId = IMKernel.getLocalUser();
		}
		mIsSelect = getIntent().getBooleanExtra("is_select", false);//默认为详情
	}
	
	public static void startActivityForResult(Activity activity,String id,boolean is_select,int request_code){
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putBoolean("is_select", is_select);
		SystemUtils.launchActivityForResult(activity, WishGoodsListActivity.class,bundle, request_code);
	}
	
	public static void startActivity(Activity activity,String id,boolean is_select){
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putBoolean("is_select", is_select);
		SystemUtils.launchActivity(activity, WishGoodsListActivity.class,bundle);
	}
	
	private void initView(){
		FinalActivity.initInjectedView(this);
		// Lets the ActionSheet used by this screen pick up its style attributes.
		setTheme(R.style.ActionSheetStyleIOS7);
		if(mIsSelect){
			mTextViewMall.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= 21) {
				mTextViewMall.setElevation(10.0f);
	        } 
		}else {
			mTextViewMall.setVisibility(View.GONE);
		}
		// The title button appears only on the local user's own list. In select mode it is a text
		// button that leads to WishUploadGoodsActivity, and otherwise an image button that leads
		// to MallForWishActivity.
		if(mId.equals(IMKernel.getLocalUser())){
			if(mIsSelect){
				addTextButtonInTitleRight(R.string.wish_upload_goods_other);
			}else {
				addImageButtonInTitleRight(R.drawable.xinyuan_list_addgift_p);
			}
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba)
	{
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.activity_wish_goods_list;
		if(mIsSelect){
			ba.mTitleTextStringId = R.string.wish_select_wish_goods;
		} else {
			ba.mTitleTextStringId = R.string.wish_goods_list_title;
		}
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		mSwipeAdapterWrapper = new SwipeAdapterWrapper(mWishGoodsListAdapter = 
				new WishGoodsListAdapter(this,mUserDetail));
		sa.addSection(mSwipeAdapterWrapper
				.setSwipeEnableCallback(this)
				.setOnClickListener(this));
		// Row buttons are shown only in browse mode.
		mWishGoodsListAdapter.setHasBtn(!mIsSelect);
		return sa;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v)
	{
		super.onTitleRightButtonClicked(v);
		if(mIsSelect)//选择详情
			SystemUtils.launchActivity(this, WishUploadGoodsActivity.class);
		else 
			SystemUtils.launchActivity(this, MallForWishActivity.class);
	}
	
	private void showActionSheet(){
		ActionSheet actionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
        .setCancelButtonTitle(R.string.cancel)
        .setOtherButtonTitles(getString(R.string.mall_gift_box_go_to_mall)
        		)
        .setCancelableOnTouchOutside(true)
        .setListener(this)
        .show();
		actionSheet.hasTitle(false);
	}
	
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel)
	{
	}
	
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index)
	{
		switch (index) {
		case 0://选择商城
			// Index 0 is the sheet's only non-cancel button, the "go to mall" entry.
			SystemUtils.launchActivity(this, MallTabActivity.class);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view)
	{
		super.onItemClick(parent, item, view);
		// Rows come from the MallGoodsDetail list loaded by the runner, so the cast matches what
		// the adapter holds.
		if(mIsSelect)
			WishAddGoodsActivity.startActivity(this,(MallGoodsDetail)item);
		else {
			MallGiftDetailActivity.startActivity(this, ((MallGoodsDetail)item).getId(), mUserDetail);
		}
	}
	
	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin p)
	{
		HashMap<String, String>hashMap = new HashMap<String, String>();
		hashMap.put("user_id", mId);
		return hashMap;
	}

	@Override
	public boolean isSwipeEnable(int position)
	{
		// Every row can be swiped open to show the delete view.
		return true;
	}
	
	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.viewDelete){
			// Takes the first open row, so it assumes the delete view clicked belongs to the
			// single row currently swiped open.
			final MallGoodsDetail mgd = ((MallGoodsDetail)mWishGoodsListAdapter.getItem(mSwipeAdapterWrapper.getOpenItems().get(0)));
			//移除心愿
			HashMap<String, String> params = new HashMap<>();
			params.put("id", mgd.getId());
			// The dislike request is sent without waiting for its result. The row is closed and
			// removed locally right away, whatever the server answers.
			pushEvent(BFMEventCode.HTTP_MallGoodsDislike, params);
			mSwipeAdapterWrapper.closeAll(true);
			mWishGoodsListAdapter.removeItem(mgd);
		} else if(R.id.tv_go_mall == v.getId()){
			SystemUtils.launchActivity(this, MallForWishActivity.class);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event)
	{
		super.onEventRunEnd(event);
		if(BFMEventCode.LOCAL_MainActivityLaunched == event.getEventCode()){
			finish();
		}
		if(BFMEventCode.HTTP_GetGiftBoxWishlist == event.getEventCode() && event.isSuccess()){
			JSONObject object = event.findReturnParam(JSONObject.class);
			try
			{
				// org.json's getJSONArray throws when "list" is missing or not an array. That
				// lands in the catch below and leaves every visibility as it was.
				JSONArray ja = object.getJSONArray("list");
				// In select mode an empty result hides the list as INVISIBLE, which keeps its
				// layout space, and shows the image and hint. In browse mode the list stays
				// visible and empty.
				if(ja == null || ja.length() == 0){//没有心愿
					if(mIsSelect)//选择礼品连接不
					{
						mImageViewMonkey.setVisibility(View.VISIBLE);
						mTextViewHint.setVisibility(View.VISIBLE);
						mPullToRefreshPlugin.getListView().setVisibility(View.INVISIBLE);
					} else {
						mImageViewMonkey.setVisibility(View.GONE);
						mTextViewHint.setVisibility(View.GONE);
						mPullToRefreshPlugin.getListView().setVisibility(View.VISIBLE);
					}
				} else {//有心愿
					mImageViewMonkey.setVisibility(View.GONE);
					mTextViewHint.setVisibility(View.GONE);
					mPullToRefreshPlugin.getListView().setVisibility(View.VISIBLE);
				}
				
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
}
