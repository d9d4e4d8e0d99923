/*
 * Base for rank screens that stacks a search bar, a gap, an ad banner, the user's own rank line
 * and a subclass's rank list in one section adapter. Subclasses supply the load event code, the
 * URL and the rank adapter. onCreate registers a GetRunner for them, and its result holds both the
 * list items of type T and a Data object with the ads and the own-rank text. After each successful
 * refresh the banner and the rank line are rebuilt from that Data. Banner taps send a click-ad
 * event, and its reply decides between match detail, the cooperation dialog and a web page.
 */
package com.garbenor.bfm.ui.rank;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.BFMEventCode;
import com.garbenor.bfm.R;
import com.garbenor.bfm.activity.CooperationDialogActivity;
import com.garbenor.bfm.activity.XWebViewActivity;
import com.garbenor.bfm.ui.competition.MatchDetailActivity;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.utils.HttpValueIntentTransfer;
import com.garbenor.bfm.view.pager.IndicatorViewPager;
import com.garbenor.bfm.view.pager.SetCyclePagerAdapter;
import com.garbenor.bfm.view.pager.SimpleBanner;
import com.garbenor.common.PullToRefreshActivity;
import com.garbenor.common.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public abstract class MatchRankBaseActivity<T> extends PullToRefreshActivity implements SimplePullToRefreshPlugin.LoadEventParamProvider, View.OnClickListener{

	/**
	 * Injected from the activity layout.
	 */
	@ViewInject(id=R.id.banner)
	SimpleBanner mSimpleBanner;
	
	/**
	 * Assigned by the subclass in onAddRankAdapter while the adapter is created. onCreate hands it
	 * to the plugin, so it must be set by then.
	 */
	protected SetBaseAdapter<T> mRankAdapter;
	private RankBarAdapter mRankBarAdapter;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// T comes from the subclass's generic argument, e.g. Rank for MatchRankActivity, so the
		// runner parses list items as that class.
		mEventManager.registerEventRunner(getLoadEventCode(), new GetRunner(getLoadUrl(), SystemUtils.getSingleGenericClass(getClass(), MatchRankBaseActivity.class)));
		setNoResultTextId(R.string.rank_no_data);
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mRankAdapter).setLoadEventCode(getLoadEventCode()).setLoadEventParamProvider(this));
	}
	
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh_gray;
	};
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		sa.addSection(new SearchBarAdapter(this));
		sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 8)));
		sa.addSection(new AdAdapter(this));
		// Kept so that refresh results can update the rank line.
		sa.addSection(mRankBarAdapter = new RankBarAdapter(this));
		onAddRankAdapter(sa);
		return sa;
	};
	
	public abstract int getLoadEventCode();
	public abstract String getLoadUrl();
	public abstract void onAddRankAdapter(SectionAdapter sa);
	
	@Override
	public void onClick(View v) {		
		// Banner images use this activity as their listener and are tagged with their
		// Advertisment. The ad is sent both by id and whole so the reply handler can read it back.
		if(v instanceof ImageView){
			Advertisment ad = (Advertisment) v.getTag();
			pushEventNoProgress(BFMEventCode.HTTP_ClickAdvertisement, ad.getId(),ad);
		}
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isSuccess()){
			// GetRunner added this Data as a return param. Each refresh replaces the banner's
			// adapter with one built from the new ad list.
			Data d = event.findReturnParam(Data.class);
			mSimpleBanner.setAdapter(new AdPagerAdapter(d.ad));
			mRankBarAdapter.updateUI(d);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == BFMEventCode.HTTP_ClickAdvertisement){
			if(event.isSuccess()){
				Advertisment ad = event.findParam(Advertisment.class);
				// The reply carries two booleans first, then a map of money and ad text fields,
				// all passed on to the web view.
				boolean is_first = (Boolean) event.getReturnParamAtIndex(0);
				boolean is_money = (Boolean) event.getReturnParamAtIndex(1);
				HashMap<String,String> map = event.findReturnParam(HashMap.class);
				String money = map.get("money");
				String ad_name = map.get("ad_name");
				String ad_pic = map.get("ad_pic");
				String ad_desc = map.get("ad_desc");
				// The order of checks decides the target: type "2" opens match detail by data_id.
				// Otherwise, id "-1" opens the cooperation dialog with activity_id from the
				// intent's input map, and any other ad opens as a link.
				if(ad.type!=null && ad.type.equals("2")){//比赛详情
					SystemUtils.launchIDActivity(this, MatchDetailActivity.class, ad.data_id);
				}else if(ad.getId().equals("-1")){//商家
					CooperationDialogActivity.launch(this,HttpValueIntentTransfer.getInputHttpMapValue(this).get("activity_id"),getString(R.string.cooperation_apply_advertising));
				}else{//链接
					XWebViewActivity.launch(this, ad,is_first,is_money,money,ad_name,ad_pic,ad_desc);
				}
			}
		}
	}
	
	@Override
	public Object buildLoadEventParam(SimplePullToRefreshPlugin plugin) {
		// The load params are exactly the values passed in through the launching intent.
		return new HttpMapValueBuilder().putAll(HttpValueIntentTransfer.getInputHttpMapValue(this)).build();
	}
	
	/**
	 * Cycling banner pages; each page is one ImageView, created once and then rebound.
	 */
	public class AdPagerAdapter extends SetCyclePagerAdapter<Advertisment> implements IndicatorViewPager.IndicatorPageAdapter{

		public AdPagerAdapter(List<Advertisment> advertisementlist) {
			super(advertisementlist);
		}
		
		@Override
		protected View getCycleView(View v,int pos) {
			if(v == null){
				ImageView iv = new ImageView(MatchRankBaseActivity.this);
				iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setOnClickListener(MatchRankBaseActivity.this);
				v = iv;
			}
			ImageView iv = (ImageView)v;
			Advertisment advertisement = (Advertisment)getItem(pos);
			// Stores the page position on the ad, so the click event carries it.
			advertisement.pos = pos;
			XApplication.setBitmap(iv, advertisement.pic,R.drawable.default_pic);
			iv.setTag(advertisement);
            return v;
		}

		@Override
		public int getPageCount() {
			// The indicator's page count is the number of ads in the list.
			return mListObject.size();
		}
	}
	
	/**
	 * A one-row section whose single TextView is built in the constructor and returned for every
	 * position.
	 */
	private class RankBarAdapter extends HideableAdapter{
		
		TextView mTextView;
		
		public RankBarAdapter(Context context) {
			mTextView = new TextView(context);
			mTextView.setBackgroundColor(Color.WHITE);
			mTextView.setGravity(Gravity.CENTER);
			SystemUtils.setTextColorResId(mTextView, R.color.white_dim);
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			mTextView.setMinHeight(SystemUtils.dipToPixel(context, 20));
		}
		
		public void updateUI(Data d){
			// An empty myranklist, or one that reads as zero, shows the plain text. Otherwise the
			// first occurrence of myranklist inside myrankname is coloured pink. E.g. "You rank
			// 12th" with "12" gives indexOf 9, so the span runs from 9 to 11 and covers "12".
			if(TextUtils.isEmpty(d.myranklist) || BUtils.safeNumberString(d.myranklist).equals("0")){
				mTextView.setText(d.myrankname);
			}else{
				SpannableStringBuilder ssb = new SpannableStringBuilder(d.myrankname);
				int pos = d.myrankname.indexOf(d.myranklist);
				ssb.setSpan(new ForegroundColorSpan(XApplication.getApplication().getResources().getColor(R.color.pink)), pos, d.myranklist.length()+pos,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mTextView.setText(ssb);
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mTextView;
		}
	}
	
	/**
	 * One fixed view, inflated from rank_adapter_ad in the constructor and returned for every
	 * position.
	 */
	public static class AdAdapter extends HideableAdapter{
		
		View mConvertView;
		
		public AdAdapter(Context context) {
			mConvertView = SystemUtils.inflate(context, R.layout.rank_adapter_ad);
			FinalActivity.initInjectedView(context, MatchRankBaseActivity.class, mConvertView);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		} 
	 
	}
	
	/**
	 * Parsed from the same JSON reply as the list; ad starts as an empty list.
	 */
	public static class Data{
		
		String myranklist;
		String myrankname;
		
		@JsonAnnotation(listItem=Advertisment.class)
		List<Advertisment> ad = new ArrayList<Advertisment>();
	}
	
	protected static class GetRunner extends SimpleGetListRunner{
		
		public GetRunner(String action, Class<?> cls) {
			super(action, cls);
		}
		
		@Override
		protected boolean onHandleReturnParam(Event event, JSONObject jo) throws Exception {
			// Data is added before super runs, so it sits among the event's return params next to
			// the parsed list. onRefreshEventEnd finds it there by class.
			event.addReturnParam(JsonParseUtils.buildObject(Data.class,jo));
			return super.onHandleReturnParam(event, jo);
		}
	}
}
