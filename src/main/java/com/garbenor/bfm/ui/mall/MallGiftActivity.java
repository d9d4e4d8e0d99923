/*
 * Builds the gift mall home list as a stack of sections and fills them from one detail request to
 * /mall/index. onAddSection lays out fixed label, spacer and content sections, and keeps
 * references to the adapters that take data. A pull-down pushes HTTP_GetMallGiftIndex, and
 * onEventRunEnd stores the parsed MallGift and hands its parts to those adapters and to the
 * banner. Clicks on banner pictures, the more button and recommended grid items open other gift
 * screens, reading ids and names from the last stored MallGift.
 */
package com.garbenor.bfm.ui.mall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.gift.CardTypeAdapter;
import com.garbenor.bfm.ui.mall.gift.MallGiftClassesAdapter;
import com.garbenor.bfm.ui.mall.gift.MallGiftDetailActivity;
import com.garbenor.bfm.ui.mall.gift.MallGiftEndAdapter;
import com.garbenor.bfm.ui.mall.gift.MallGiftHotAdapter;
import com.garbenor.bfm.ui.mall.gift.MallGiftHotMoreAdapter;
import com.garbenor.bfm.ui.mall.gift.MallGiftLabelAdapter;
import com.garbenor.bfm.ui.mall.gift.MallGiftListActivity;
import com.garbenor.bfm.ui.mall.gift.MallGiftRecommendAdapter;
import com.garbenor.bfm.ui.mall.gift.MallGiftZeroActivity;
import com.garbenor.bfm.ui.mall.gift.NewGiftPagerAdapter;
import com.garbenor.bfm.ui.mall.gift.mode.MallGift;
import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.bfm.view.pager.SimpleBanner;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MallGiftActivity extends MallBaseActivity implements View.OnClickListener {
	
	/**礼品列表数据model*/
	private MallGift mMallGift;

	/**
	 * Adapters kept from onAddSection so onEventRunEnd can push new data into them; they stay null
	 * until onAddSection has run, so a load result must not arrive before that.
	 */
	private CardTypeAdapter mCardTypeAdapter;
	private MallGiftHotAdapter mMallGiftHotAdapter;
	private MallGiftHotMoreAdapter mMallGiftHotMoreAdapter;
	private MallGiftClassesAdapter mMallGiftClassesAdapter;
	private MallGiftRecommendAdapter mMallGiftRecommendAdapter;
	
	/**
	 * Not assigned anywhere in this class; PagerWraperAdapter passes its inflated view and
	 * MallGiftActivity.class to FinalActivity.initInjectedView, and onEventRunEnd sets a fresh
	 * adapter on it after each successful load.
	 */
	@ViewInject(id=R.id.banner)
	SimpleBanner mSimpleBanner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Ties HTTP_GetMallGiftIndex to a runner for /mall/index whose result is parsed as
		// MallGift; onPullDownToRefresh pushes this code and onEventRunEnd matches on it.
		mEventManager.registerEventRunner(BFMEventCode.HTTP_GetMallGiftIndex,
				new SimpleGetDetailRunner("/mall/index", MallGift.class));
		
		initView();
	}

	private void initView() {
		
	}

	@Override
	protected void onAddSection(SectionAdapter sa) {
		// One 10-dip gap converted to pixels, reused for every BlankAdapter spacer and for the
		// recommend grid's horizontal and vertical spacing; that grid has two columns, so 6
		// recommended items make 3 rows.
		int blank = SystemUtils.dipToPixel(this, 10);
		// 礼品列表第1个view		
		sa.addSection(mCardTypeAdapter = new CardTypeAdapter(this,this));
		// 列表间隔
		sa.addSection(new BlankAdapter(blank));
		// 礼品标签
		MallGiftLabelAdapter mgl_adapter = new MallGiftLabelAdapter(this, this);
		// Each heading is its own MallGiftLabelAdapter given a different string before it is
		// added, so the four headings appear in list order as hot, new, classes and recommend.
		mgl_adapter.updateUi(R.string.mall_gift_label_hot);
		sa.addSection(mgl_adapter);
		// 人气好礼view
		sa.addSection(mMallGiftHotAdapter = new MallGiftHotAdapter(this, this));
		sa.addSection(mMallGiftHotMoreAdapter = new MallGiftHotMoreAdapter(this, this));
		// 列表间隔
		sa.addSection(new BlankAdapter(blank));
		// 礼品标签
		MallGiftLabelAdapter mgl_adapter1 = new MallGiftLabelAdapter(this, this);
		mgl_adapter1.updateUi(R.string.mall_gift_label_new);
		sa.addSection(mgl_adapter1);
		//最新礼品Banner
		sa.addSection(new PagerWraperAdapter(this));
		// 列表间隔
		sa.addSection(new BlankAdapter(blank));
		// 礼品标签
		MallGiftLabelAdapter mgl_adapter2 = new MallGiftLabelAdapter(this, this);
		mgl_adapter2.updateUi(R.string.mall_gift_label_classes);
		sa.addSection(mgl_adapter2);
		// 礼品分类view
		sa.addSection(mMallGiftClassesAdapter = new MallGiftClassesAdapter(this, this));
		// 列表间隔
		sa.addSection(new BlankAdapter(blank));
		// 礼品标签
		MallGiftLabelAdapter mgl_adapter3 = new MallGiftLabelAdapter(this, this);
		mgl_adapter3.updateUi(R.string.mall_gift_label_recommend);
		sa.addSection(mgl_adapter3);
		// 推荐礼品列表
		sa.addSection(new GridAdapterWrapper(mMallGiftRecommendAdapter=new MallGiftRecommendAdapter(this, this), 2)
				.setHorizontalSpace(blank)
				.setVerticalSpace(blank)
				.setOnGridItemClickListener(this));
		// 尾页
		sa.addSection(new MallGiftEndAdapter(this));
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// iv_pic_1 opens the zero-price gift screen with an empty id and a fixed title. iv_pic_2
		// to iv_pic_5 map to module entries 0 to 3, and do nothing until a load has stored
		// mMallGift with a non-null module list.
		if(R.id.iv_pic_1 == id){
			//0元礼品广告图
			MallGiftZeroActivity.startActivity(this,"",getString(R.string.mall_gift_zero_title));
		}else if(R.id.iv_pic_2 == id){
			//模块广告图 1
			if(mMallGift!=null&&mMallGift.module!=null&&mMallGift.module.get(0)!=null)
				MallGiftZeroActivity.startActivity(this,mMallGift.module.get(0).getId(),mMallGift.module.get(0).name);
		}else if(R.id.iv_pic_3 == id){
			//模块广告图 2
			if(mMallGift!=null&&mMallGift.module!=null&&mMallGift.module.get(1)!=null)
				MallGiftZeroActivity.startActivity(this,mMallGift.module.get(1).getId(),mMallGift.module.get(1).name);
		}else if(R.id.iv_pic_4 == id){
			//模块广告图 3
			if(mMallGift!=null&&mMallGift.module!=null&&mMallGift.module.get(2)!=null)
				MallGiftZeroActivity.startActivity(this,mMallGift.module.get(2).getId(),mMallGift.module.get(2).name);
		}else if(R.id.iv_pic_5 == id){
			//模块广告图 4
			if(mMallGift!=null&&mMallGift.module!=null&&mMallGift.module.get(3)!=null)
				MallGiftZeroActivity.startActivity(this,mMallGift.module.get(3).getId(),mMallGift.module.get(3).name);
		}else if(R.id.fl_more == id){
			//礼品展柜
			MallGiftListActivity.startActivity(this);
		}
	}

	@Override
	public void onGridItemClicked(GridAdapterWrapper gaw, View v, int position) {
		super.onGridItemClicked(gaw, v, position);
		
		// Only MallGoodsDetail items open the detail screen; an item of any other type is left to
		// the superclass handling alone.
		if (gaw.getItem(position) instanceof MallGoodsDetail) {
			MallGoodsDetail recommend = (MallGoodsDetail)gaw.getItem(position);
			MallGiftDetailActivity.startActivity(this, recommend.getId());
		}
	}

	@Override
	public void onPullDownToRefresh() {
		super.onPullDownToRefresh();
		pushEvent(BFMEventCode.HTTP_GetMallGiftIndex);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		if (BFMEventCode.HTTP_GetMallGiftIndex == event.getEventCode()) {

			// Refresh completes before the success check, so the pull-down indicator also stops on
			// a failed request; on failure the previous mMallGift and section contents stay as
			// they were.
			mPullToRefreshPlugin.completeRefresh();
			if (!event.isSuccess()) {
				return;
			}
			// Stored for onClick, which reads module ids and names from it.
			mMallGift = event.findReturnParam(MallGift.class);
			
			mCardTypeAdapter.updateUi(mMallGift.zero_pic,mMallGift.module);
			
			mMallGiftHotAdapter.replaceAll(mMallGift.hot);
			
			// A new pager adapter is built and set on each successful load, replacing the banner's
			// previous adapter rather than updating it.
			NewGiftPagerAdapter newGiftPagerAdapter = new NewGiftPagerAdapter(MallGiftActivity.this, this);
			newGiftPagerAdapter.replaceAll(mMallGift.news);
			mSimpleBanner.setAdapter(newGiftPagerAdapter);
			
			mMallGiftClassesAdapter.updateUi(mMallGift.classes);
			
			mMallGiftRecommendAdapter.replaceAll(mMallGift.recommend);
		}
	}
	
	/**最新礼品Banner*/
	public static class PagerWraperAdapter extends HideableAdapter {

		/**
		 * Inflated once in the constructor and returned by getView for every position, so this
		 * section never recycles or rebuilds its view.
		 */
		View mConvertView;

		public PagerWraperAdapter(Context context) {
			mConvertView = SystemUtils.inflate(context, R.layout.adapter_mall_gift_pager_wraper);
			// Passes MallGiftActivity.class so the @ViewInject fields declared there, including
			// mSimpleBanner, are looked up in this inflated view.
			FinalActivity.initInjectedView(context, MallGiftActivity.class, mConvertView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
	}
}
