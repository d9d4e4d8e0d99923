/*
 * A search overlay that slides the activity's content up over the title bar and lets a subclass
 * fill a result list from the typed text. show() animates the content view up by one title-bar
 * height, hides the title bar and opens the keyboard; hide() clears the text, slides the content
 * back and closes the keyboard after a delay. Each non-empty change of the search text goes to
 * onSearchKeyChanged, and empty text hides the list. While the list scrolls, if its adapter
 * (directly or wrapped in a HeaderViewListAdapter) is a StickyHeader, the header of the section at
 * the top is pinned above the list and pushed up by the next one, with detached header views
 * pooled per view type in StickyRecycle.
 */
package com.garbenor.bfm.ui.friendcircle.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.adapter.StickyHeader;
import com.garbenor.bfm.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.utils.SystemUtils;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

public abstract class FloatSearchListView extends FrameLayout implements View.OnClickListener,TextWatcher,AdapterView.OnItemClickListener,AbsListView.OnScrollListener{
	
	protected ListView listview;
	FrameLayout listviewbg;
	ImageView lefttip;
	TextView tip;
	ImageButton clean;
	Button cancel;
	EditText edittext;
	private InputMethodManager mInputMethodManager;
	protected WindowHintView hintView;
	protected XBaseActivity activity;
	RelativeLayout mRelativeLayoutTitle;
	
	/**
	 * The header now pinned above the list, or null; its type is kept in mCurrentStickyViewType so
	 * goneStickView can return it to the matching pool.
	 */
	private View      mCurrentStickyView;
	private int       mCurrentStickyViewType;
	/**
	 * Once set, adapter detection in onScroll is skipped from then on and mStickyHeader is used as
	 * found.
	 */
	private boolean   mIsStickyHeader;
	private StickyHeader mStickyHeader;
	private StickyRecycle mStickyRecycle;
	/**
	 * Created on the first pinned header and given a top margin of mStickyHeaderHight, the height
	 * measured for the inflated layout in init.
	 */
	private FrameLayout mStickyViewWrap;
	/**
	 * Title bar height, 48dp in pixels; both animations move the content by exactly this amount.
	 */
	private final int    TitleHight=SystemUtils.dipToPixel(XApplication.getApplication(), 48);
	/**
	 * Animation duration in milliseconds, shared by show() and hide().
	 */
	private final int    AnimateTime=260;
	protected StickyHeaderHelper stickyHeaderHelper;
	private int mStickyHeaderHight;
	
	
	/**
	 * Supplied through setStickyHeaderHelper: show() calls hideView and hide() calls showView.
	 */
	public interface StickyHeaderHelper{
		public void hideView();
		public void showView();
	}
	
	public  FloatSearchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an XBaseActivity; any other context fails this cast.
		activity=(XBaseActivity)context;
		init();
	}
	
	public FloatSearchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity=(XBaseActivity)context;
		init();
	}
	
	public  FloatSearchListView(XBaseActivity activity){
		super(activity);
		this.activity=activity;
		try {
			// Reads the title bar from a private BaseActivity field by reflection; on failure the
			// error is printed and show() falls back to getViewTitle().
			Field field = BaseActivity.class.getDeclaredField("mRelativeLayoutTitle");
			field.setAccessible(true);
			mRelativeLayoutTitle=(RelativeLayout)field.get(activity);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		init();
	}
	
	
	public void OnDestory(){
	}
	
	
	
	private void init(){
		
		// Starts hidden; only show() makes it visible.
		setVisibility(View.GONE);
		View view=LayoutInflater.from(getContext()).inflate(R.layout.view_floatsearchlistview, this);
		// Measuring once with a zero AT_MOST width and unbounded height gives the layout's natural
		// height before any layout pass; that height becomes the top margin of the sticky-header
		// wrapper.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		mStickyHeaderHight=view.getMeasuredHeight();
		
		hintView = new WindowHintView(activity);
		
		cancel=(Button)findViewById(R.id.searchbuttonoption);
		cancel.setOnClickListener(this);
		
		listview=(ListView)findViewById(R.id.listview);
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listview.setCacheColorHint(0);
		listview.setDivider(null);
		listview.setOnScrollListener(this);
		listview.setOnItemClickListener(this);
		
		listviewbg=(FrameLayout)findViewById(R.id.listviewbg);
		listviewbg.setOnClickListener(this);
		
		edittext=(EditText)findViewById(R.id.searchedittextoption);
		edittext.addTextChangedListener(this);
		
		tip=(TextView)findViewById(R.id.searchmiddleicon);
		lefttip=(ImageView)findViewById(R.id.searchlefticon);
		
		clean=(ImageButton)findViewById(R.id.searchimagebuttonoption);
		clean.setOnClickListener(this);
		
		mInputMethodManager=(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
	}
	
	@Override
	public void onClick(View v) {
		
		// The background area and the cancel button both close the overlay; the clear button
		// empties the field, and onTextChanged then hides the list and the clear button.
		if(listviewbg ==v || cancel ==v){
			hide();
		}else if(clean == v){
			edittext.setText("");
		}
		
	}
	
	
	public ListView getListView(){
		return listview;
	}
	
	
	public void show(){
		// Inflated from a layout, the title bar is read here: it is made after the content.
		if(mRelativeLayoutTitle==null){
			mRelativeLayoutTitle=activity.getViewTitle();
		}
		cancel.setVisibility(View.VISIBLE);
    	lefttip.setVisibility(View.VISIBLE);
    	tip.setVisibility(View.GONE);
		showInputMethod();
		setVisibility(View.VISIBLE);
		if(stickyHeaderHelper!=null){
			stickyHeaderHelper.hideView();
		}
		// The content view (first child of the decor view) slides from 0 to -TitleHight; on the
		// last frame the title bar is set GONE, the padding dropped and the translation reset, so
		// layout holds the end position instead of the translation.
		setPadding(0, TitleHight, 0, 0);
		ValueAnimator animator=ValueAnimator.ofInt(0, -TitleHight);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value=(Integer) animation.getAnimatedValue();
				ViewHelper.setTranslationY(((FrameLayout)activity.getWindow().getDecorView()).getChildAt(0), value);
				if(-TitleHight==value){
					setPadding(0, 0, 0, 0);
					mRelativeLayoutTitle.setVisibility(View.GONE);
					ViewHelper.setTranslationY(((FrameLayout)activity.getWindow().getDecorView()).getChildAt(0), 0);
				}
			}
		});
		animator.setDuration(AnimateTime);
		animator.start();
	}
	
	
	public void hide(){
		// Returns early when already hidden, so a repeated call does not replay the animation or
		// clear the text again.
		if(getVisibility() == View.GONE)
			return;
		// Clearing the text runs onTextChanged with an empty string, which hides the list, the
		// hint view and any pinned header.
		edittext.setText("");
		setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
    	lefttip.setVisibility(View.GONE);
    	tip.setVisibility(View.VISIBLE);
    	// The content is first placed at -TitleHight while the title bar is made visible again, so
    	// nothing jumps on screen; the animation then slides it back to 0.
    	ViewHelper.setTranslationY(((FrameLayout)activity.getWindow().getDecorView()).getChildAt(0), -TitleHight);
    	if(stickyHeaderHelper!=null){
			stickyHeaderHelper.showView();
		}
    	setPadding(0, TitleHight, 0, 0);
		mRelativeLayoutTitle.setVisibility(View.VISIBLE);
		ValueAnimator animator=ValueAnimator.ofInt(-TitleHight,0);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value=(Integer) animation.getAnimatedValue();
				ViewHelper.setTranslationY(((FrameLayout)activity.getWindow().getDecorView()).getChildAt(0), value);
			}
		});
		animator.setDuration(AnimateTime);
		animator.start();
		hideINputMethod();
	}
	
	
	private void showInputMethod(){
		if(edittext!=null){
			edittext.setFocusableInTouchMode(true);
			edittext.requestFocus();
			mInputMethodManager.showSoftInput(edittext, 0);
		}
	}
	private void hideINputMethod(){
		if(edittext!=null){
			// Focus is dropped and touch focus turned off 234 ms later, so the field stays
			// unfocused until show() enables it again; the keyboard is hidden only if the input
			// method is active.
			edittext.postDelayed(new Runnable() {
				@Override
				public void run() {
					edittext.setFocusableInTouchMode(false);
					edittext.clearFocus();
					if(mInputMethodManager.isActive())
						mInputMethodManager.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
				}
			}, 234);
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The list is shown before onSearchKeyChanged so the results the subclass loads are
		// visible at once.
		if(s.length()>0){
			clean.setVisibility(View.VISIBLE);
			listview.setVisibility(View.VISIBLE);
			onSearchKeyChanged(s.toString());
		}else{
			clean.setVisibility(View.INVISIBLE);
			listview.setVisibility(View.GONE);
			hintView.hideView();
			if(mCurrentStickyView!=null){
				goneStickView(mCurrentStickyView);
				mCurrentStickyView=null;
			}
		}
	}
	
	
	@Override
	public void afterTextChanged(Editable s) {
	}
	
	/**
	 * Called on every change with a non-empty search string; subclasses run the search and fill
	 * listview.
	 */
	protected abstract void onSearchKeyChanged(String key);
	
	
	
	
	
	/*** Scroll methods***/

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		
		// Detection looks through a HeaderViewListAdapter too, since the list wraps its adapter
		// when header or footer views are added.
		if(!mIsStickyHeader){
			if(listview.getAdapter() instanceof StickyHeader){
				if(mStickyRecycle==null){
					mStickyRecycle=new StickyRecycle();
				}
				mStickyHeader=(StickyHeader) listview.getAdapter();
				mIsStickyHeader=true;
			}else if(listview.getAdapter() instanceof HeaderViewListAdapter){
				HeaderViewListAdapter headerViewListAdapter=(HeaderViewListAdapter) listview.getAdapter();
				if(headerViewListAdapter.getWrappedAdapter() instanceof StickyHeader){
					if(mStickyRecycle==null){
						mStickyRecycle=new StickyRecycle();
					}
					mStickyHeader=(StickyHeader) headerViewListAdapter.getWrappedAdapter();
					mIsStickyHeader=true;
				}
			}
		}
		
		if(mIsStickyHeader){
			int nPos=firstVisibleItem;
			int viewType=listview.getAdapter().getItemViewType(nPos);
			// The top item is not a header: scan back from it to the nearest sticky item, which
			// heads the section now at the top.
			if(!mStickyHeader.isItemViewTypeSticky(viewType)){
				boolean bFind=false;
				for(int k=nPos;k>=0;k--){
					int currentViewType=listview.getAdapter().getItemViewType(k);
					if(mStickyHeader.isItemViewTypeSticky(currentViewType)){
						if(mCurrentStickyView!=null){
							goneStickView(mCurrentStickyView);
							mCurrentStickyView=null;
						}
						// Subtracting the list's header count turns a list position into the
						// wrapped adapter's position; the pooled view for that type, or null, is
						// offered for reuse.
						View v=mStickyHeader.getStickyHeaderView(mStickyRecycle.obtainView(currentViewType), currentViewType, k-listview.getHeaderViewsCount(), view);
						setCurrentStickyView(v, currentViewType);
						bFind=true;
						break;
					}
				}
				// No sticky item at or above the top, so nothing is pinned.
				if(!bFind){
					if(mCurrentStickyView!=null){
						goneStickView(mCurrentStickyView);
						mCurrentStickyView=null;
					}
					return;
				}
				if(mCurrentStickyView!=null){
					for(int k=nPos,end=nPos+visibleItemCount;k<end;k++){
						int currentViewType=listview.getAdapter().getItemViewType(k);
						if(mStickyHeader.isItemViewTypeSticky(currentViewType)){
							View v=listview.getChildAt(k-nPos);
							if(v!=null){
								View nextHeader=mStickyHeader.getStickyHeaderView(mStickyRecycle.obtainView(currentViewType), currentViewType, k-listview.getHeaderViewsCount(), view);
								goneStickView(nextHeader);
								int currentViewHeight=mCurrentStickyView.getHeight();
								// Worked example: a 60px pinned header and the next header row's
								// top at 40px give disY -20, so the pinned one moves up 20px; at a
								// top of 60px or more it stays at 0.
								int disY=v.getTop()-currentViewHeight;
								if(disY<0){
									ViewHelper.setTranslationY(mCurrentStickyView, disY);
								}else{
									ViewHelper.setTranslationY(mCurrentStickyView, 0);
								}
							}
							break;
						}
					}
				}
			}else{
				
				// The top item is itself a header. It is pinned only when the first visible
				// position is past the list's header views or its row has started to scroll off
				// (top below 0); with one header view, nPos 3 pins at once, while nPos 1 with top
				// 0 does not.
				if(mCurrentStickyView!=null){
					goneStickView(mCurrentStickyView);
					mCurrentStickyView=null;
				}
				int headerViewCount=listview.getHeaderViewsCount();
				if(nPos>headerViewCount||listview.getChildAt(0).getTop()<0){
					View v=mStickyHeader.getStickyHeaderView(mStickyRecycle.obtainView(viewType), viewType, nPos-headerViewCount, view);
					setCurrentStickyView(v, viewType);
				}
			}
		}
	}
	
	
	public void setStickyHeaderHelper(StickyHeaderHelper stickyHeaderHelper) {
		this.stickyHeaderHelper = stickyHeaderHelper;
	}
	
	/**
	 * Attaches a view with no parent under the wrapper, or shows one already attached; the
	 * previous pinned view is hidden and pooled unless it is v itself.
	 */
	protected void setCurrentStickyView(View v,int viewType){
		if(mCurrentStickyView!=null&&mCurrentStickyView!=v){
			goneStickView(mCurrentStickyView);
		}
		if(v.getParent()==null){
			FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity=Gravity.TOP;
			if(mStickyViewWrap==null){
				mStickyViewWrap=new FrameLayout(activity);
				FrameLayout.LayoutParams lpWrap=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				lpWrap.topMargin=mStickyHeaderHight;
				lpWrap.gravity=Gravity.TOP;
			    addView(mStickyViewWrap, lpWrap);
			}
			mStickyViewWrap.addView(v, lp);
		}else{
			v.setVisibility(View.VISIBLE);
		}
		mCurrentStickyView=v;
		mCurrentStickyViewType=viewType;
	}
	
	/**
	 * Hides v, but pools it only if it is the current pinned view, under mCurrentStickyViewType;
	 * callers then clear or replace mCurrentStickyView.
	 */
	private void goneStickView(View v){
		v.setVisibility(View.GONE);
		if(v==mCurrentStickyView){
			mStickyRecycle.recycleView(mCurrentStickyViewType, v);
		}
	}
	
	/**Recycle*/
	
	private static class StickyRecycle{
		/**
		 * Pools of detached header views, keyed by view type.
		 */
		SparseArray<List<View>> mMapViewTypeToConvertViews=new SparseArray<List<View>>();
		
		/**
		 * Takes the oldest pooled view of the type and resets its translation, since pinned views
		 * may have been pushed up; returns null when none is pooled.
		 */
		public View obtainView(int viewType){
			View v=null;
			List<View> views=mMapViewTypeToConvertViews.get(viewType);
			if(views!=null&&views.size()>0){
				v=views.remove(0);
				ViewHelper.setTranslationY(v, 0);
			}
			return v;
		}
		
		public void recycleView(int viewType,View v){
			List<View> views=mMapViewTypeToConvertViews.get(viewType);
			if(views==null){
				views=new LinkedList<View>();
				mMapViewTypeToConvertViews.put(viewType, views);
			}
			views.add(v);
		}
	}
}
