/*
 * Searches mall gifts as the user types and shows the results in a two-column grid. On create it
 * fetches hot keywords from /mall/keywords into a list under the search box. Each non-empty edit
 * of the box stores the text and pushes HTTP_MallSearch with it as parameter k, while
 * SimplePullToRefreshPlugin reuses that stored key through buildLoadEventParam for later loads.
 * Emptying the box brings back the keyword panel, and picking a keyword types it into the box and
 * so starts a search. Dragging the results list hides the soft keyboard.
 */
package com.garbenor.bfm.ui.mall;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.gift.MallGiftDetailActivity;
import com.garbenor.bfm.ui.mall.gift.MallGiftListActivity;
import com.garbenor.bfm.ui.mall.gift.MallGiftZeroListAdapter;
import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallGiftSearchActivity extends PullToRefreshActivity 
									implements View.OnClickListener,	
											   SimplePullToRefreshPlugin.LoadEventParamProvider,
											   View.OnTouchListener{
	
	@ViewInject(id = R.id.ll_container)
	LinearLayout mLinearLayoutContainer;//热门搜索+全部类目
	@ViewInject(id = R.id.etSearch)//搜索框
	EditText mEditSearch;
	@ViewInject(id = R.id.tvCancel)//取消按钮
	TextView mTextViewCancel;
	@ViewInject(id = R.id.ivClean, click = "onClick")//清除搜索内容按钮
	ImageView mImageViewClean;

	@ViewInject(id = R.id.tv_all, click = "onClick")//全部类目
	TextView mTextViewAll;
	@ViewInject(id = R.id.lv_keyword)//热门搜索 
	ListView mListViewKeyword;

	private MallGiftZeroListAdapter mMallGiftZeroListAdapter;
	private ArrayAdapter<String> mKeywordAdapter;
	
	/**
	 * Last non-empty search text; clearing the box does not reset it.
	 */
	private String mSearchKey;
	private InputMethodManager mIMM;

	/**
	 * Built in the constructor so the same adapter already exists when onCreate registers the
	 * plugin with it and whenever onCreateAdapter wraps it into the grid.
	 */
	public MallGiftSearchActivity(){
		mMallGiftZeroListAdapter = new MallGiftZeroListAdapter(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FinalActivity.initInjectedView(this);
		
		initView();
		
		// Both runners are registered before the keyword request is pushed at the end of onCreate.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetMallSearchKeyword,new SimpleGetListRunner("/mall/keywords", String.class));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_MallSearch,new SimpleGetListRunner("/mall/search", MallGoodsDetail.class));
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mMallGiftZeroListAdapter) 
			.setLoadEventCode(BFMEventCode.HTTP_MallSearch) 
			.setLoadEventParamProvider(this));
		
		pushEvent(BFMEventCode.HTTP_GetMallSearchKeyword);
	}

	/**
	 * 初始化控件及事件绑定
	 */
	private void initView() {
		mIMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Pull-down refresh and the automatic refresh at creation are turned off, so searches
		// start only from text edits.
		setIsCreateRefresh(false);
		disableRefresh();
		
		setNoResultTextId(R.string.mall_gift_search_no_result);
		mPullToRefreshPlugin.getListView().setOnTouchListener(this);//监听listview的事件
		
		mImageViewClean.setVisibility(View.INVISIBLE);
		mTextViewCancel.setVisibility(View.GONE);
		mEditSearch.setHint(R.string.mall_gift_search_hint);
		
		//监听搜索框
		mEditSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				//得到输入框输入的内容
				String mString = s.toString();
				// Empty text hides the clean button, shows the keyword panel and blanks the
				// no-result message, but leaves the grid contents and mSearchKey as they were.
				if(TextUtils.isEmpty(mString)){
					mImageViewClean.setVisibility(View.INVISIBLE);
					mLinearLayoutContainer.setVisibility(View.VISIBLE);
					setNoResultText("");
				}else{
					mImageViewClean.setVisibility(View.VISIBLE);
					mLinearLayoutContainer.setVisibility(View.INVISIBLE);
					// Every edit sends its own refresh, so typing tea sends k=t, then k=te, then
					// k=tea.
					mSearchKey= mString;
					HashMap<String,String> params = new HashMap<String,String>();
					params.put("k", mSearchKey);
					mPullToRefreshPlugin.pushEventRefresh(BFMEventCode.HTTP_MallSearch, params);
					
					// Restores the no-result message that the empty branch cleared.
					setNoResultTextId(R.string.mall_gift_search_no_result);
				}
			}
		});
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.mall_gift_all_title;
		ba.mActivityLayoutId = R.layout.activity_mall_gift_search;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		
		int blank = SystemUtils.dipToPixel(this, 10);
		
		SectionAdapter sa = new SectionAdapter();
		// The only section: search results in two columns with a 10-dip gap, drawn on a gray grid
		// layout.
		sa.addSection(new GridAdapterWrapper(mMallGiftZeroListAdapter, 2)
				.setHorizontalSpace(blank)
				.setVerticalSpace(blank)
				.setOnGridItemClickListener(this)
				.setGridLayoutId(R.layout.adapter_gridwrapper_gray));
		
		return sa;
	}
	
	@Override
	public void onClick(View view) {
		int id= view.getId();
		if(R.id.ivClean == id) //清空搜索框的内容
		{
			// Setting empty text runs afterTextChanged, which restores the keyword panel and hides
			// this button.
			mEditSearch.setText("");
		}else if(R.id.tv_all == id)//跳转到礼品列表
		{
			MallGiftListActivity.startActivity(this);
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		
		// Keyword rows hold Strings; writing one into the box triggers afterTextChanged and so a
		// search for it.
		if(item instanceof String){//点击热门搜索词填入搜索框
			mEditSearch.setText((String)item);
		}
	}
	
	@Override
	public void onGridItemClicked(GridAdapterWrapper gaw, View v, int position) {
		super.onGridItemClicked(gaw, v, position);
		
		// The grid wraps only mMallGiftZeroListAdapter, which the plugin fills from the
		// /mall/search runner registered with MallGoodsDetail.
		MallGoodsDetail mallGoodsDetail = (MallGoodsDetail)gaw.getItem(position);
		MallGiftDetailActivity.startActivity(this, mallGoodsDetail.getId());//跳转到礼品详情界面
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		if (BFMEventCode.HTTP_GetMallSearchKeyword == event.getEventCode()) {
			if(event.isSuccess()){
				try {
					// The keyword reply is read as a JSONObject holding a list array of strings. A
					// missing or malformed array drops into the catch, and the keyword list then
					// gets no adapter.
					JSONArray ja = event.findReturnParam(JSONObject.class).getJSONArray("list");
					
					List<String> list = new ArrayList<String>();
					for(int i=0;i<ja.length();i++){
						String key = ja.getString(i);
						list.add(key);
					}
					
					// A fresh ArrayAdapter replaces any earlier one, and clicks on its rows reach
					// onItemClick above.
					mKeywordAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);
					
					mListViewKeyword.setAdapter(mKeywordAdapter);
					mListViewKeyword.setOnItemClickListener(this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("k", mSearchKey);
		return params;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Only drags act: while the input method is active, the keyboard is closed and focus moves
		// from the search box to the list.
		if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
			//滑动listview,收起键盘
			if (mIMM.isActive()) {
				mIMM.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);// 取消软键盘
				mEditSearch.clearFocus();
				mPullToRefreshPlugin.getListView().requestFocus();
            }
		}
		// Returning false leaves the event unconsumed, so the list still scrolls and handles taps.
		return false;
	}
}
