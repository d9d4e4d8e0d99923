/*
 * Shows a pull-to-refresh, paged list of the local user's gifts of one type, taken from the
 * launching intent. Types "1" and "2" pick different titles and different row text. Loading runs
 * through the GetGiftBoxGiftList event, whose parameters come from buildLoadEventParam. Items live
 * in a MyGiftListAdapter, which is wrapped by a swipe wrapper inside a section adapter. Tapping a
 * row opens its status screen; swiping a row and pressing its delete view sends a delete request
 * and drops the row at once.
 */
package com.garbenor.bfm.ui.mall.giftbox;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.adapter.SwipeAdapterWrapper;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;

public class MyGiftListActivity extends PullToRefreshActivity
	implements SimplePullToRefreshPlugin.LoadEventParamProvider,SwipeAdapterWrapper.SwipeEnableCallback,View.OnClickListener{
	
	/**
	 * Holds the gift rows; the delete handler in onClick removes items from it directly.
	 */
	private MyGiftListAdapter mAdapter;
	
	public   String mGiftType;   //关于礼物列表的类型 
	
	private SwipeAdapterWrapper mSwipeAdapterWrapper;
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the type is set before any setup the base class runs; the
		// intent must carry extras, or getExtras() returns null and this call throws.
		mGiftType = getIntent().getExtras().getString("GIFT_TYPE");  //获取类型
		super.onCreate(savedInstanceState);
		
		// An empty type, or one other than "1" or "2", leaves the title as the base class set it.
		if(!TextUtils.isEmpty(mGiftType)){
			if(mGiftType.equals("1")){
				mTextViewTitle.setText(R.string.mall_gift_box_gift_i_send);
			}else if(mGiftType.equals("2")){
				mTextViewTitle.setText(R.string.gift_my_receive);
			}
		}
		// The load event fetches "/box/my" as a list of GiftInfo, and the delete event runs
		// "/box/mydel" with the params map built in onClick.
		mEventManager.registerEventRunner(BFMEventCode.GetGiftBoxGiftList, new SimpleGetListRunner("/box/my", GiftInfo.class));
		//删除我的礼物
		mEventManager.registerEventRunner(BFMEventCode.HTTP_DeleteMyGift , new SimpleRunner("/box/mydel"));
		// The plugin is given the load event code and this activity as the provider of the request
		// parameters.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter)
			.setLoadEventCode(BFMEventCode.GetGiftBoxGiftList)
			.setLoadEventParamProvider(this));
		
		// Text shown when the loaded list is empty.
		setNoResultTextId(R.string.mall_gift_box_gift_nothing);   
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// The gift adapter is the only section; the swipe wrapper asks isSwipeEnable for each row
		// and sends clicks on its row views to onClick.
		SectionAdapter sa = new SectionAdapter();
		sa.addSection(mSwipeAdapterWrapper = new SwipeAdapterWrapper(mAdapter = new MyGiftListAdapter(this,mGiftType))
		.setSwipeEnableCallback(this)
		.setOnClickListener(this));
		return sa;
	}
	
	
	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		// Every load sends the local user as "buser" and the gift type as "type", so refreshes and
		// further pages stay filtered the same way.
		HttpMapValueBuilder param = new HttpMapValueBuilder();
		param.put("buser", IMKernel.getLocalUser());
		param.put("type", mGiftType);
		return param.build();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// The status screen receives the type under "gift_type" and the gift's id under "id"; the
		// cast holds because the only section lists GiftInfo items.
		Bundle bundle=new Bundle();
		bundle.putString("gift_type", mGiftType);
		bundle.putString("id", ((GiftInfo)item).id);
		SystemUtils.launchActivity(MyGiftListActivity.this, GiftStatusInfoActivity.class,bundle);
	}
	
	@Override
	public XEndlessAdapter onCreateEndlessAdapter(ListAdapter wrapped) {
		return new BFMXEndlessAdapter(this, wrapped);
	}

	/**
	 * Only supplies the bottom-load footer layout; paging itself comes from XEndlessAdapter.
	 */
	private static class BFMXEndlessAdapter extends XEndlessAdapter{

		public BFMXEndlessAdapter(Context context,
				ListAdapter wrapped) {
			super(context, wrapped, R.layout.footer_bottomload_rank);
		}
		
	}

	@Override
	public boolean isSwipeEnable(int position) {
		// Every row may be swiped open, whatever its position.
		return true;
	}

	@Override
	public void onClick(View v) {		
		// Only the delete view is handled, and the gift is taken from the first of the wrapper's
		// open items, so one row is expected to be open.
		if(v.getId() == R.id.viewDelete){
			GiftInfo gi = (GiftInfo) mAdapter.getItem(mSwipeAdapterWrapper.getOpenItems().get(0));
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("id", gi.id);
			// The row is closed and removed from the adapter right after the request is pushed,
			// without waiting for the server's answer.
			pushEvent(BFMEventCode.HTTP_DeleteMyGift , params);
			mSwipeAdapterWrapper.closeAll(true);
			mAdapter.removeItem(gi);
		}
	}
}
