/*
 * Shows mall goods in a two-column grid that loads pages through a pull-to-refresh plugin, with a
 * sort dropdown and a filter panel of sex, price and category chips. onCreate registers one HTTP
 * runner that loads goods pages and one that fetches the category tree; onEventRunEnd turns that
 * tree into collapsible category rows. Sort and filter choices are kept in mSearchFilters, and
 * category choices are kept as the selected state of chip views. buildLoadEventParam reads both on
 * every plugin load, so a refresh after a change sends the new values. The intent extras are read
 * before super.onCreate, so mIsSelect is already set when onInitAttribute reads it.
 */
package com.garbenor.bfm.ui.mall.gift;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.gift.mode.Classes;
import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.bfm.view.NonAlignGridView;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the headers, sort options, chips and category rows, and supplies
 * the request parameters the pull-to-refresh plugin asks for before each load.
 */
public class MallGiftListActivity extends PullToRefreshActivity implements View.OnClickListener,SimplePullToRefreshPlugin.LoadEventParamProvider{
	private static final String ALL = "全部";
	/**
	 * The index of a label here is the sex code sent to the server: "所有" sends 0, and the other
	 * two send 1 and 2.
	 */
	private static final String[] SEX = { "所有", "男性", "女性" };
	/**
	 * The index of a label is the price code sent, from 0 to 7; for example, "100-199元" sends 3.
	 */
	private static final String[] PRICE = { "所有", "0-49元", "50-99元", "100-199元",
			"200-299元", "300-399元", "400-499元", "500以上" };
	private static final int CLICK_FLAG = 1;
	
	/**
	 * Category id from the launch extras; "-1" means all goods, and that value is left out of the
	 * request. It also picks which category row starts expanded.
	 */
	private String mInitClassId;
	private List<Classes> mClassesList;
	/**
	 * Read from the is_select extra, defaulting to false. When true, the title bar is hidden and a
	 * tapped item opens the wish detail page.
	 */
	private boolean mIsSelect;
	
	@ViewInject(id = R.id.tv_filter)
	TextView mTextViewFilter;
	@ViewInject(id = R.id.tv_sort)
	TextView mTextViewSort;
	@ViewInject(id = R.id.fl_filter , click = "onClick")
	FrameLayout mFrameLayoutFilter;
	@ViewInject(id = R.id.fl_sort , click = "onClick")
	FrameLayout mFrameLayoutSort;
	@ViewInject(id = R.id.ll_filter)
	LinearLayout mLinearLayoutFilter;
	@ViewInject(id = R.id.ll_sort)
	LinearLayout mLinearLayoutSort;
	@ViewInject(id = R.id.ll_type)
	LinearLayout mLinearLayoutType;
	@ViewInject(id = R.id.rl_filter)
	RelativeLayout mRelativeLayoutFilter;
	@ViewInject(id = R.id.nagv_sex)
	NonAlignGridView mGridViewSex;
	@ViewInject(id = R.id.nagv_price)
	NonAlignGridView mGridViewPrice;
	@ViewInject(id = R.id.sv_filter)
	ScrollView mScrollViewFilter;
	@ViewInject(id = R.id.tv_commit_filter , click = "onClick")
	TextView mTextViewCommitFilter;
	@ViewInject(id = R.id.iv_shader , click = "onClick")
	ImageView mImageViewShader;
	@ViewInject(id = R.id.tv_sort_default , click = "onClick")
	TextView mTextViewSortDefault;
	@ViewInject(id = R.id.tv_sort_price_down , click = "onClick")
	TextView mTextViewSortPriceDown;
	@ViewInject(id = R.id.tv_sort_price_up , click = "onClick")
	TextView mTextViewSortPriceUp;
	@ViewInject(id = R.id.tv_sort_new , click = "onClick")
	TextView mTextViewSortNew;
	@ViewInject(id = R.id.tv_sort_hot , click = "onClick")
	TextView mTextViewSortHot;

	/**
	 * The single goods adapter, shared by the refresh plugin (which fills it) and the grid wrapper
	 * (which displays it).
	 */
	private MallGiftZeroListAdapter mMallGiftZeroListAdapter = new MallGiftZeroListAdapter(this);
	private List<View> mSexChooseList = new ArrayList<View>();
	private List<View> mPriceChooseList = new ArrayList<View>();
	/**
	 * Root views of the category rows, one per top-level category, searched by label when a row
	 * header is tapped.
	 */
	private List<View> mTypeChooseList = new ArrayList<View>();
	/**
	 * Every category chip across all rows, including each row's "全部" chip; each chip's tag holds a
	 * category id.
	 */
	private List<View> mAllChildClassesList = new ArrayList<View>();

	// 筛选条件
	private HashMap<String, String> mSearchFilters = new HashMap<String, String>();
	
	public MallGiftListActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getBundle();
		super.onCreate(savedInstanceState);
		// Injection needs the layout that the base class sets up, and initView uses the injected
		// grids, so this order must stay.
		FinalActivity.initInjectedView(this);
		initView();
		
		mEventManager.registerEventRunner(BFMEventCode.HTTP_MallAllGoods,
				new SimpleGetListRunner("/mall/goods", MallGoodsDetail.class));
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetGiftClasses, new GetMallClassesRunner());
		
		// When the main activity launches, this screen finishes itself (see onEventRunEnd).
		addAndManageEventListener(BFMEventCode.LOCAL_MainActivityLaunched);
		
		// Each load fires HTTP_MallAllGoods with the parameters built by buildLoadEventParam on
		// this activity.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mMallGiftZeroListAdapter)
				.setLoadEventCode(BFMEventCode.HTTP_MallAllGoods).setLoadEventParamProvider(this));
		// Requests the category tree; the rows are built only when the reply arrives in
		// onEventRunEnd.
		pushEvent(BFMEventCode.HTTP_GetGiftClasses);
	}

	/**
	 * Opens all goods, in select mode when is_select is true. In that mode the title bar is hidden and a tapped gift opens
	 * the wish variant of the detail page.
	 */
	public static void startActivity(Activity activity,boolean is_select) {
		Bundle bundle = new Bundle();
		bundle.putString("class_id", "-1");
		bundle.putBoolean("is_select", is_select);
		SystemUtils.launchActivity(activity, MallGiftListActivity.class, bundle);
	}
	
	public static void startActivity(Activity activity) {
		// 所有的商品
		startActivity(activity, "-1");
	}

	public static void startActivity(Activity activity, String class_id) {
		Bundle bundle = new Bundle();
		bundle.putString("class_id", class_id);
		SystemUtils.launchActivity(activity,MallGiftListActivity.class, bundle);
	}

	/**
	 * The is_select extra defaults to false when absent, so the two-argument launchers open the
	 * normal mode.
	 */
	private void getBundle() {
		mInitClassId = getIntent().getStringExtra("class_id");
		mIsSelect = getIntent().getBooleanExtra("is_select", false);
	}

	/**
	 * Fills the sex and price grids with one chip per label. Passing the first chip of each group
	 * to onClick marks it selected and stores code 0, provided the chip carries the tv_grid_item
	 * id that onClick checks.
	 */
	private void initView() {
		TextView tv;
		List<String> list = new ArrayList<String>();
		list.addAll(Arrays.asList(SEX));
		for (String s : list) {
			tv = (TextView) SystemUtils.inflate(this, R.layout.item_goods_detail_choose);
			tv.setText(s);
			tv.setOnClickListener(this);
			tv.setBackgroundResource(R.drawable.selector_pink_white_radius_btn);
			mGridViewSex.addView(tv);
			mSexChooseList.add(tv);
			if (tv.getText().toString().equals(SEX[0])) {
				onClick(tv);
			}
		}
		list.clear();

		list.addAll(Arrays.asList(PRICE));
		for (String s : list) {
			tv = (TextView) SystemUtils.inflate(this, R.layout.item_goods_detail_choose);
			tv.setText(s);
			tv.setOnClickListener(this);
			tv.setBackgroundResource(R.drawable.selector_pink_white_radius_btn);
			mGridViewPrice.addView(tv);
			mPriceChooseList.add(tv);
			if (tv.getText().toString().equals(PRICE[0])) {
				onClick(tv);
			}
		}

		// Starts with the default sort (code 0) and highlights its option.
		mSearchFilters.put("filter", "0");
		filterColorReverse(mTextViewSortDefault);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		
		if (mIsSelect) {
			baseAttribute.mHasTitle = false;
		}
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleText = "礼物商城";
		baseAttribute.mActivityLayoutId = R.layout.activity_mall_gift_list;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// Ten dp of spacing on both axes between the cells of the two-column grid.
		int blank = SystemUtils.dipToPixel(this, 10);
		SectionAdapter sa = new SectionAdapter();
		sa.addSection(new GridAdapterWrapper(mMallGiftZeroListAdapter, 2)
				.setHorizontalSpace(blank).setVerticalSpace(blank)
				.setOnGridItemClickListener(this)
				.setGridLayoutId(R.layout.adapter_gridwrapper_gray));

		return sa;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The filter header toggles the filter panel. Opening it slides the panel in, shows the
		// shader, hides the sort list and resets the sort header's colour and arrow.
		if (R.id.fl_filter == id) {
			if (mRelativeLayoutFilter.getVisibility() == View.INVISIBLE) {
				setAndStartPopupAnim(mLinearLayoutFilter);
				mRelativeLayoutFilter.setVisibility(View.VISIBLE);
				mImageViewShader.setVisibility(View.VISIBLE);
				mLinearLayoutSort.setVisibility(View.INVISIBLE);

				mTextViewFilter.setTextColor(getResources().getColor(
						R.color.pink));
				mTextViewFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.mall_dropdown_s, 0);
				mTextViewSort.setTextColor(getResources().getColor(
						R.color.text_black_2));
				mTextViewSort.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.mall_dropdown, 0);
			} else {
				mRelativeLayoutFilter.setVisibility(View.INVISIBLE);
				mImageViewShader.setVisibility(View.INVISIBLE);

				mTextViewFilter.setTextColor(getResources().getColor(
						R.color.text_black_2));
				mTextViewFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.mall_dropdown, 0);
			}
		} else if (R.id.fl_sort == id) {
			// The sort header mirrors the filter header. A second tap closes the list through
			// closeFilter.
			if (mLinearLayoutSort.getVisibility() == View.INVISIBLE) {
				setAndStartPopupAnim(mLinearLayoutSort);
				mLinearLayoutSort.setVisibility(View.VISIBLE);
				mImageViewShader.setVisibility(View.VISIBLE);
				mRelativeLayoutFilter.setVisibility(View.INVISIBLE);

				mTextViewSort.setTextColor(getResources().getColor(
						R.color.pink));
				mTextViewSort.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.mall_dropdown_s, 0);
				mTextViewFilter.setTextColor(getResources().getColor(
						R.color.text_black_2));
				mTextViewFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.mall_dropdown, 0);
			} else {
				closeFilter();
			}
		} else if (R.id.rl_container == id) {
			// Category row header: the tapped row is found by comparing label text, and its chip
			// grid is toggled. The arrow then turns 180 degrees before its image is swapped.
			TextView tv_touched = (TextView) ((RelativeLayout) v).findViewById(R.id.tv);
			for (View v2 : mTypeChooseList) {
				final TextView tv = (TextView) v2.findViewById(R.id.tv);
				final NonAlignGridView nagv = (NonAlignGridView) v2.findViewById(R.id.nagv);
				final ImageView iv_arrow = (ImageView) v2.findViewById(R.id.iv_arrow);
				if (tv_touched.getText().toString().equals(tv.getText().toString())) {
					if (nagv.getVisibility() == View.GONE) {
						nagv.setVisibility(View.VISIBLE);
						setAndStartRotateAnim(iv_arrow,
								new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										// Clearing the animation first drops the kept 180-degree
										// rotation. Otherwise the flipped image would show rotated
										// again.
										iv_arrow.clearAnimation();
										iv_arrow.setImageResource(R.drawable.mall_dropup);
									}
								});
					} else if (nagv.getVisibility() == View.VISIBLE) {
						nagv.setVisibility(View.GONE);
						setAndStartRotateAnim(iv_arrow,
								new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										iv_arrow.clearAnimation();
										iv_arrow.setImageResource(R.drawable.mall_dropdown);
									}
								});
					}
				} 
			}
		} else if (R.id.tv_grid_item == id) {
			// 筛选条件
			// 性别
			if (mSexChooseList.contains(v)) {
				// Maps the tapped chip's label to its index in SEX and stores it under "sex".
				String sex = ((TextView) v).getText().toString();
				if (SEX[0].equals(sex))
					mSearchFilters.put("sex", "0");
				else if (SEX[1].equals(sex))
					mSearchFilters.put("sex", "1");
				else if (SEX[2].equals(sex))
					mSearchFilters.put("sex", "2");

				// Only the chip whose text equals the tapped chip's text stays selected and white.
				// The others are deselected and dimmed.
				for (View v2 : mSexChooseList) {
					if (!(((TextView) v2).getText().toString()).equals(((TextView) v).getText().toString())) {
						v2.setSelected(false);
						((TextView) v2).setTextColor(getResources().getColor(R.color.text_black_1));
					} else {
						v2.setSelected(true);
						((TextView) v2).setTextColor(Color.WHITE);
					}
				}
			} 
			// 价钱
			else if (mPriceChooseList.contains(v)) {
				String price = ((TextView) v).getText().toString();
				if (PRICE[0].equals(price))
					mSearchFilters.put("price", "0");
				else if (PRICE[1].equals(price))
					mSearchFilters.put("price", "1");
				else if (PRICE[2].equals(price))
					mSearchFilters.put("price", "2");
				else if (PRICE[3].equals(price))
					mSearchFilters.put("price", "3");
				else if (PRICE[4].equals(price))
					mSearchFilters.put("price", "4");
				else if (PRICE[5].equals(price))
					mSearchFilters.put("price", "5");
				else if (PRICE[6].equals(price))
					mSearchFilters.put("price", "6");
				else if (PRICE[7].equals(price))
					mSearchFilters.put("price", "7");

				for (View v2 : mPriceChooseList) {
					if (!(((TextView) v2).getText().toString()).equals(((TextView) v).getText().toString())) {
						v2.setSelected(false);
						((TextView) v2).setTextColor(getResources().getColor(R.color.text_black_1));
					} else {
						v2.setSelected(true);
						((TextView) v2).setTextColor(Color.WHITE);
					}
				}
			}

			// This check is separate from the sex and price branches. Selection is matched by tag
			// across every row, so at most one category id is selected at a time, and any chips
			// sharing that id all light up.
			if (mAllChildClassesList.contains(v)) {
				for (View v_tmp : mAllChildClassesList) {
					if (v_tmp.getTag().equals(v.getTag())) {
						v_tmp.setSelected(true);
						((TextView) v_tmp).setTextColor(Color.WHITE);
					} else {
						v_tmp.setSelected(false);
						((TextView) v_tmp).setTextColor(getResources().getColor(R.color.text_black_1));
					}
				}
			}
		} else if (R.id.tv_sort_default == id) {
			// Each sort option stores its code (0 default, 1 price down, 2 price up, 3 new, 4
			// hot), highlights itself, reloads at once and closes the dropdown.
			mSearchFilters.put("filter", "0");
			filterColorReverse(mTextViewSortDefault);
			mPullToRefreshPlugin.startRefresh();
			closeFilter();
		} else if (R.id.tv_sort_price_down == id) {
			mSearchFilters.put("filter", "1");
			filterColorReverse(mTextViewSortPriceDown);
			mPullToRefreshPlugin.startRefresh();
			closeFilter();
		} else if (R.id.tv_sort_price_up == id) {
			mSearchFilters.put("filter", "2");
			filterColorReverse(mTextViewSortPriceUp);
			mPullToRefreshPlugin.startRefresh();
			closeFilter();
		} else if (R.id.tv_sort_new == id) {
			mSearchFilters.put("filter", "3");
			filterColorReverse(mTextViewSortNew);
			mPullToRefreshPlugin.startRefresh();
			closeFilter();
		} else if (R.id.tv_sort_hot == id) {
			mSearchFilters.put("filter", "4");
			filterColorReverse(mTextViewSortHot);
			mPullToRefreshPlugin.startRefresh();
			closeFilter();
		} else if (R.id.iv_shader == id) {
			// Tapping the shader runs closeFilter, which resets only the sort list, the shader and
			// the sort header.
			closeFilter();
		} else if (R.id.tv_commit_filter == id) {
			// Sex, price and category choices take effect only here: the list reloads and the
			// filter panel closes.
			mPullToRefreshPlugin.startRefresh();
			mRelativeLayoutFilter.setVisibility(View.INVISIBLE);
			mImageViewShader.setVisibility(View.INVISIBLE);

			mTextViewFilter.setTextColor(getResources().getColor(
					R.color.text_black_2));
			mTextViewFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.mall_dropdown, 0);
		}
	}

	/**
	 * Hides the sort list and the shader, and returns the sort header to its unselected colour and
	 * arrow.
	 */
	private void closeFilter() {
		mLinearLayoutSort.setVisibility(View.INVISIBLE);
		mImageViewShader.setVisibility(View.INVISIBLE);

		mTextViewSort.setTextColor(getResources().getColor(R.color.text_black_2));
		mTextViewSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mall_dropdown, 0);
	}
	
	@Override
	public void onGridItemClicked(GridAdapterWrapper gaw, View view, int position) {
		super.onGridItemClicked(gaw, view, position);
		
		MallGoodsDetail mallGoodsDetail = (MallGoodsDetail) gaw.getItem(position);
		if (mIsSelect) {
			MallGiftDetailActivity.startActivityForWish(this, mallGoodsDetail.getId(), mIsSelect);
		} else {
			MallGiftDetailActivity.startActivity(this, mallGoodsDetail.getId());
		}
	}

	// 颜色变换
	private void filterColorReverse(TextView tv) {
		mTextViewSortDefault.setTextColor(getResources().getColor(R.color.text_black_1));
		mTextViewSortPriceDown.setTextColor(getResources().getColor(R.color.text_black_1));
		mTextViewSortPriceUp.setTextColor(getResources().getColor(R.color.text_black_1));
		mTextViewSortNew.setTextColor(getResources().getColor(R.color.text_black_1));
		mTextViewSortHot.setTextColor(getResources().getColor(R.color.text_black_1));

		tv.setTextColor(getResources().getColor(R.color.pink));
	}

	/**
	 * The pivot is half the width and height of the view's visible rectangle, relative to the
	 * view; a fully visible 24×24 arrow turns about (12, 12). With fill-after, the view stays
	 * rotated until the listener clears it.
	 */
	private void setAndStartRotateAnim(View v,Animation.AnimationListener listener){
		Rect rect = new Rect();
		v.getGlobalVisibleRect(rect);
		
		RotateAnimation ra = new RotateAnimation(0f, 180f, (rect.right - rect.left) / 2, (rect.bottom - rect.top) / 2);
		ra.setDuration(200);
		ra.setInterpolator(new AccelerateInterpolator());
		ra.setAnimationListener(listener);
		ra.setFillAfter(true);
		v.startAnimation(ra);
	}
	
	
	/**
	 * Slides the view down from one visible height above its place; a 400 px tall panel moves from
	 * -400 to 0 over 300 ms.
	 */
	private void setAndStartPopupAnim(View v){
		Rect rect = new Rect();
		v.getGlobalVisibleRect(rect);
		
		TranslateAnimation ta = new TranslateAnimation(0f, 0f, -(rect.bottom-rect.top), 0f);
		ta.setDuration(300);
		ta.setInterpolator(new AccelerateInterpolator());
		v.startAnimation(ta);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (BFMEventCode.HTTP_GetGiftClasses == event.getEventCode()) {
			if (event.isSuccess()) {
				JSONObject jo = event.findReturnParam(JSONObject.class);
				if (jo != null) {
					try {
						// Nothing is built when the list parses to null or empty. If it is not an
						// array, the JSONException is printed and no rows are added.
						JSONArray ja = jo.getJSONArray("list");
						mClassesList = JsonParseUtils.parseArrays(ja, Classes.class);

						if (mClassesList == null || mClassesList.size() == 0) {
							return;
						}

						// 分类列表
						for (Classes c : mClassesList) {
							View v = SystemUtils.inflate(this,	R.layout.item_mall_type_choose);
							RelativeLayout rl_container = (RelativeLayout) v.findViewById(R.id.rl_container);
							rl_container.setOnClickListener(this);
							final ImageView iv_arrow = (ImageView) v.findViewById(R.id.iv_arrow);
							TextView tv_label = (TextView) v.findViewById(R.id.tv);
							tv_label.setText(c.name);

							SystemUtils.dipToPixel(this, 100);
							NonAlignGridView nagv = (NonAlignGridView) v.findViewById(R.id.nagv);
							TextView tv;
							// The "全部" chip carries the parent category's id, so selecting it
							// filters by the whole category.
							TextView tv_all = (TextView) SystemUtils.inflate(this,
									R.layout.item_goods_detail_choose);
							tv_all.setText(ALL);
							tv_all.setOnClickListener(this);
							tv_all.setBackgroundResource(R.drawable.selector_pink_white_radius_btn);
							tv_all.setTag(c.getId());
							nagv.addView(tv_all);
							mAllChildClassesList.add(tv_all);
							for (Classes cc : c.child) {
								tv = (TextView) SystemUtils.inflate(this,
										R.layout.item_goods_detail_choose);
								tv.setText(cc.name);
								tv.setOnClickListener(this);
								tv.setBackgroundResource(R.drawable.selector_pink_white_radius_btn);
								tv.setTag(cc.getId());
								nagv.addView(tv);
								mAllChildClassesList.add(tv);
							}

							// The row whose id matches the launch id opens expanded, with its "全部"
							// chip selected, so the next load uses that id from the chips.
							if (mInitClassId.equals(c.getId())) {
								nagv.setVisibility(View.VISIBLE);
								iv_arrow.setImageResource(R.drawable.mall_dropup);
								tv_all.setSelected(true);
								tv_all.setTextColor(Color.WHITE);
							}
							// The row is kept for header-tap lookup and added to the filter panel
							// at full width.
							mTypeChooseList.add(v);
							// 注意线性布局格式
							mLinearLayoutFilter.addView(v,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (BFMEventCode.LOCAL_MainActivityLaunched == event.getEventCode()) {
			// Closes this screen when the main activity reports that it has launched.
			finish();
		}
	}
	
	/**
	 * Posts to /mall/classes. The event is marked successful and carries the reply JSON only when
	 * "ok" is true, and onEventRunEnd builds rows only for successful events.
	 */
	private static class GetMallClassesRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			JSONObject jo = doPost(event, "/mall/classes", null);
			if (jo.getBoolean("ok")) {
				event.setSuccess(true);
				event.addReturnParam(jo);
			}
		}
		
	}
	
	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin p) {
		HashMap<String, String> params = new HashMap<String, String>();

		String filter = mSearchFilters.get("filter");
		if (TextUtils.isEmpty(filter))
			filter = "0";

		String sex = mSearchFilters.get("sex");
		if (TextUtils.isEmpty(sex))
			sex = "0";

		String price = mSearchFilters.get("price");
		if (TextUtils.isEmpty(price))
			price = "0";

		String class_id = null;
		for (View v : mAllChildClassesList) {
			if (v.isSelected()) {
				class_id = (String) v.getTag();
			}
		}
		if (class_id == null)
			class_id = mInitClassId;

		params.put("filter", filter);
		params.put("sex", sex);
		params.put("price", price);
		if (!class_id.equals("-1"))
			params.put("class_id", class_id);
		return params;
	}
	
}
