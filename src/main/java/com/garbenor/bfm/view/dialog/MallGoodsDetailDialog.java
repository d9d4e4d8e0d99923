/*
 * Purchase dialog for one goods item. updateUi fills in the price, the stock and one choice button
 * for each distinct size and color in the item's attach list, and it must run before any click,
 * because every handler reads mMallGoodsDetail. Picking a size narrows the clickable colors to
 * those sold in that size, and picking a color narrows the sizes the same way; each change
 * recomputes the stock ceiling mMaxlNum and the shown price in updateMaxNum. The minus and plus
 * buttons keep the quantity within 1, the buy limit and that ceiling. Commit needs a size, a
 * color, a nonzero quantity and a callback, then acts on mType, which setType must have set.
 */
package com.garbenor.bfm.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.bfm.ui.mall.MallAddressBooksActivity;
import com.garbenor.bfm.ui.mall.gift.AddressActivity;
import com.garbenor.bfm.ui.mall.gift.MallGiftSendActivity;
import com.garbenor.bfm.ui.mall.gift.mode.GoodsAttach;
import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.bfm.ui.user.UserDetail;
import com.garbenor.bfm.view.NonAlignGridView;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class MallGoodsDetailDialog extends Dialog implements View.OnClickListener{
	/**
	 * Values for mType, compared with equals on commit: select returns the choice through the
	 * callback, and each of the other three opens a different activity with the chosen attach and
	 * quantity.
	 */
	public static final String TYPE_SELECT = "1";
	public static final String TYPE_INVITE = "2";
	public static final String TYPE_SEND = "3";
	public static final String TYPE_SELF = "4";
	
	private ImageView mImageViewPic,mImageViewClose,mImageViewReduce,mImageViewPlus;
	private TextView mTextViewPrice,mTextViewSum,mTextViewNum,mTextViewCommit,mTextViewBuyLimit;
	private NonAlignGridView mGridViewSize,mGridViewColor;
	private View mVOutSide;
	/**
	 * Choice buttons in display order; the matching mSelectable lists hold the texts currently
	 * allowed by the other dimension's selection.
	 */
	private List<View> mListViewSize = new ArrayList<View>();
	private List<View> mListViewColor = new ArrayList<View>();
	private List<String> mSelectableSize = new ArrayList<String>();
	private List<String> mSelectableColor = new ArrayList<String>();
	private MallGoodsDetail mMallGoodsDetail;
	/**
	 * Stock available for the current selection: the upper bound for the plus button and the clamp
	 * target in updateMaxNum.
	 */
	private int mMaxlNum = 0;
	private boolean mIsSizeSelected = false,mIsColorSelected = false;
	private String mSelectedSize,mSelectedColor;
	private Callback mCallback;
    private String mType;
    private UserDetail mUserDetail;
	private Activity mActivity;
	/**
	 * Per-order limit taken from buy_limit; 0 means the plus button is bounded by stock alone.
	 */
	private int mBuyLimit;
	//键盘管理器
	InputMethodManager mIMM;
	public MallGoodsDetailDialog(Context context, int theme) {
		super(context, theme);
		mActivity = (Activity) context;
		initView();
    }
    public MallGoodsDetailDialog(Context context) {
    	this(context, R.style.MallGoodsDetailDialog);
	}
    
    private void initView() {
    	
    	setContentView(R.layout.dialog_mall_goods_detail);
        // Fills the screen; taps on the v_outside view close the dialog, as handled in onClick.
        getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);  
        setCanceledOnTouchOutside(true);
        
        mImageViewPic = (ImageView) findViewById(R.id.iv_pic);
        mImageViewClose = (ImageView) findViewById(R.id.iv_close);
        mTextViewPrice = (TextView) findViewById(R.id.tv_price);
        mTextViewSum = (TextView) findViewById(R.id.tv_sum);
        mImageViewReduce = (ImageView) findViewById(R.id.iv_reduce);
        mImageViewPlus = (ImageView) findViewById(R.id.iv_plus);
        mTextViewNum = (TextView) findViewById(R.id.tv_num);
        mGridViewSize = (NonAlignGridView) findViewById(R.id.nagv_size);
        mGridViewColor = (NonAlignGridView) findViewById(R.id.nagv_color);
        mTextViewCommit = (TextView) findViewById(R.id.tv_commit);
        mVOutSide = findViewById(R.id.v_outside);
        mTextViewBuyLimit = (TextView) findViewById(R.id.tv_buy_limit);
        
        mVOutSide.setOnClickListener(this);
        mImageViewClose.setOnClickListener(this);
        mImageViewReduce.setOnClickListener(this);
        mImageViewPlus.setOnClickListener(this);
        mTextViewCommit.setOnClickListener(this);
        
        
    }
    public void updateUi(MallGoodsDetail mallGoodsDetail){
    	mMallGoodsDetail = mallGoodsDetail;
    	String price = mallGoodsDetail.price;
    	String sum = mallGoodsDetail.remain_num;
    	String pic = mallGoodsDetail.thumb_pic;
    	XApplication.setBitmap(mImageViewPic, pic, 0);
    	
    	// When the item has a positive fans_num, that count is shown in place of the price;
    	// updateMaxNum applies the same rule.
    	if (mallGoodsDetail.fans_num!=null && Integer.valueOf(mallGoodsDetail.fans_num)>0) {
    		mTextViewPrice.setText(new StringBuilder(getContext().getString(R.string.mall_fans)).append("： ").append(mallGoodsDetail.fans_num).toString());
		}else {
			mTextViewPrice.setText(getContext().getString(R.string.mall_gift_detail_price_prefix,price));
		}
    	mTextViewSum.setText(getContext().getString(R.string.mall_gift_detail_sum_prefix,sum));
    	
    	//set size & color buttons
    	List<String> list_size = new ArrayList<String>(),list_color = new ArrayList<String>();
    	
    	// Collects distinct sizes and colors in first-seen order and adds each attach's remain_num
    	// to mMaxlNum. For example, attaches (S, red, 2), (S, blue, 3) and (M, red, 1) give sizes
    	// [S, M] and colors [red, blue], and add 6.
    	for (GoodsAttach ga : mallGoodsDetail.attach) {
    		if (!list_size.contains(ga.size)) {
    			list_size.add(ga.size);
    		}
    		if (!list_color.contains(ga.color)) {
    			list_color.add(ga.color);
    		}
    		mMaxlNum+=Integer.valueOf(ga.remain_num);
		}
    	for (String size : list_size) {
    		// onClick tells size buttons from color buttons by checking whether the view is in
    		// mListViewSize or mListViewColor.
    		TextView tv = (TextView) SystemUtils.inflate(getContext(), R.layout.item_goods_detail_choose);
    		tv.setText(size);
    		tv.setOnClickListener(this);
    		mGridViewSize.addView(tv);
    		mListViewSize.add(tv);
    		mSelectableSize.add(size);
		}
    	for (String color : list_color) {
    		TextView tv = (TextView) SystemUtils.inflate(getContext(), R.layout.item_goods_detail_choose);
    		tv.setText(color);
    		tv.setOnClickListener(this);
    		mGridViewColor.addView(tv);
    		mListViewColor.add(tv);
    		mSelectableColor.add(color);
		}
    	// A buy_limit that is not a number is logged and leaves mBuyLimit unchanged; a limit of
    	// zero or less clears the limit label.
    	if(!TextUtils.isEmpty(mallGoodsDetail.buy_limit)){
    		try {
    			mBuyLimit  = Integer.valueOf(mallGoodsDetail.buy_limit);
        		if(mBuyLimit>0){
        			mTextViewBuyLimit.setText( getContext().getString(R.string.mall_gift_buy_limit,mallGoodsDetail.buy_limit));
        		}else{
        			mTextViewBuyLimit.setText("");
        		}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
    		
    	}
    }
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// All choice buttons share one id, so the branch below separates them by which list holds
		// the view.
		if (R.id.v_outside==viewId || R.id.iv_close==viewId) {
			dismiss();
		}else if (R.id.tv_grid_item == viewId) {
			//select size
			if (mListViewSize.contains(view)) {
				// Walks every size button. The one whose text matches the clicked, currently
				// selectable size toggles, and every other one is deselected, so at most one size
				// is selected. Non-selectable buttons keep the white text set by
				// updateAvailableSize.
				for (View v : mListViewSize) {
					if (((TextView) v).getText().toString().equals(((TextView)view).getText().toString())
							&& mSelectableSize.contains(((TextView)view).getText().toString())) {
						if (v.isSelected()) {
							mIsSizeSelected = false;
							v.setSelected(false);
							((TextView) v).setTextColor(getContext().getResources().getColor(R.color.text_black_1));
						}else {
							mIsSizeSelected = true;
							mSelectedSize = ((TextView)view).getText().toString();
							v.setSelected(true);
							((TextView) v).setTextColor(getContext().getResources().getColor(R.color.white));
						}
						// After a size toggle, the colors are narrowed to that size (or reset to
						// all colors when no size is selected), and the stock ceiling is
						// recomputed with whichever color is still chosen.
						if (mIsSizeSelected) {
							updateAvailableColor(mSelectedSize);
							if (mIsColorSelected) {
								updateMaxNum(mSelectedSize,mSelectedColor);
							}else {
								updateMaxNum(mSelectedSize,null);
							}
						}else {
							updateAvailableColor(null);
							if (mIsColorSelected) {
								updateMaxNum(null,mSelectedColor);
							}else {
								updateMaxNum(null,null);
							}
						}
					}else {
						v.setSelected(false);
						if (mSelectableSize.contains(((TextView) v).getText().toString())) {
							((TextView) v).setTextColor(getContext().getResources().getColor(R.color.text_black_1));
						}
					}
				}
			}
			//select color
			else if (mListViewColor.contains(view)) {
				// Same walk for colors: the matching selectable button toggles and the others are
				// deselected, then sizes and stock are recomputed against the color choice.
				for (View v : mListViewColor) {
					if (((TextView) v).getText().toString().equals(((TextView)view).getText().toString()) 
							&& mSelectableColor.contains(((TextView)view).getText().toString())) {
						if (v.isSelected()) {
							mIsColorSelected = false;
							v.setSelected(false);
							((TextView) v).setTextColor(getContext().getResources().getColor(R.color.text_black_1));
						}else {
							mIsColorSelected = true;
							mSelectedColor = ((TextView)view).getText().toString();
							v.setSelected(true);
							((TextView) v).setTextColor(getContext().getResources().getColor(R.color.white));
						}
						if (mIsColorSelected) {
							updateAvailableSize(mSelectedColor);
							if (mIsSizeSelected) {
								updateMaxNum(mSelectedSize,mSelectedColor);
							}else {
								updateMaxNum(null,mSelectedColor);
							}
						}else {
							updateAvailableSize(null);
							if (mIsSizeSelected) {
								updateMaxNum(mSelectedSize,null);
							}else {
								updateMaxNum(null,null);
							}
						}
					}else {
						v.setSelected(false);
						if (mSelectableColor.contains(((TextView) v).getText().toString())) {
							((TextView) v).setTextColor(getContext().getResources().getColor(R.color.text_black_1));
						}
					}
				}
			}
		}else if (R.id.iv_reduce == viewId) {
			String num_str = mTextViewNum.getText().toString();
			// An empty quantity is set to 1; otherwise it drops by one but never below 1, so 1
			// stays 1.
			if (TextUtils.isEmpty(num_str)) {
				mTextViewNum.setText("1");
			}else {
				int num = Integer.valueOf(num_str);
				if (--num>=1) {
					mTextViewNum.setText(String.valueOf(num));
				}
			}
		}else if (R.id.iv_plus == viewId) {
			String num_str = mTextViewNum.getText().toString();
			if (TextUtils.isEmpty(num_str)) {
				mTextViewNum.setText("1");
			}else {
				int num = Integer.valueOf(num_str);
				// With a buy limit, the quantity rises only while it is below the limit and the
				// new value is within stock. With limit 3 and stock 10 it stops at 3; with limit 3
				// and stock 2 it stops at 2. With no limit, only stock bounds it.
				if(mBuyLimit!=0){
					if(num<mBuyLimit){
						if (++num<=mMaxlNum) {
							mTextViewNum.setText(String.valueOf(num));
						}	
					}
				}else{
					if (++num<=mMaxlNum) {
						mTextViewNum.setText(String.valueOf(num));
					}	
				}
				
			}
			
		}else if (R.id.tv_commit == viewId) {
			// Size is checked before color. A quantity of "0", which updateMaxNum sets when the
			// selection has no stock, blocks commit.
			if (!mIsSizeSelected) {
				ToastManager.getInstance(getContext()).show(R.string.mall_gift_detail_no_select_size);
				return;
			}else if (!mIsColorSelected) {
				ToastManager.getInstance(getContext()).show(R.string.mall_gift_detail_no_select_color);
				return;
			}else if (mTextViewNum.getText().toString().equals("0")) {
				ToastManager.getInstance(getContext()).show(R.string.mall_gift_detail_no_available_num);
				return;
			}else if (mCallback != null) {
				// Finds the attach whose size and color both match the selection and acts on
				// mType; the dialog closes after a match.
				for (GoodsAttach ga : mMallGoodsDetail.attach) {
					if (ga.size.equals(mSelectedSize) && ga.color.equals(mSelectedColor)) {
						if (mType.equals(TYPE_SELECT)) {
							mCallback.getSelectedAttach(ga,mTextViewNum.getText().toString());
						}else if (mType.equals(TYPE_INVITE)) {
							MallAddressBooksActivity.startActivity(mActivity,"invite",mMallGoodsDetail,ga,mTextViewNum.getText().toString());
						}else if (mType.equals(TYPE_SEND)) {
							MallGiftSendActivity.startActivity(mActivity,"2",mMallGoodsDetail,ga,mTextViewNum.getText().toString(),"",mUserDetail);
						}else if (mType.equals(TYPE_SELF)) {
							AddressActivity.startActivity(mActivity,"1",mMallGoodsDetail,ga,mTextViewNum.getText().toString(),"");
						}
						dismiss();
					}
				}
			}
		}
	}
	

	/**
	 * Rebuilds mSelectableColor from the attaches sold in the given size, or from all attaches
	 * when size is null. Matching color buttons become clickable, white if selected and black
	 * otherwise; the rest turn white and unclickable.
	 */
	private void updateAvailableColor(String size) {
		mSelectableColor.clear();
		for (GoodsAttach ga : mMallGoodsDetail.attach) {
			if (size == null) {
				mSelectableColor.add(ga.color);
			}else {
				if (ga.size.equals(size)) {
					mSelectableColor.add(ga.color);
				}
			}
		}
		for (View v : mListViewColor) {
			String view_text = ((TextView)v).getText().toString();
			if (mSelectableColor.contains(view_text)) {
				if (v.isSelected()) {
					((TextView) v).setTextColor(Color.WHITE);
					v.setClickable(true);
				}else {
					((TextView) v).setTextColor(getContext().getResources().getColor(R.color.text_black_1));
					v.setClickable(true);
				}
			}else {
				((TextView) v).setTextColor(Color.WHITE);
				v.setClickable(false);
			}
		}
	}
	/**
	 * Works like updateAvailableColor, but for sizes, filtered by the given color.
	 */
	private void updateAvailableSize(String color) {
		mSelectableSize.clear();
		for (GoodsAttach ga : mMallGoodsDetail.attach) {
			if (color == null) {
				mSelectableSize.add(ga.size);
			}else {
				if (ga.color.equals(color)) {
					mSelectableSize.add(ga.size);
				}
			}
		}
		for (View v : mListViewSize) {
			String view_text = ((TextView)v).getText().toString();
			if (mSelectableSize.contains(view_text)) {
				if (v.isSelected()) {
					((TextView) v).setTextColor(Color.WHITE);
					v.setClickable(true);
				}else {
					((TextView) v).setTextColor(getContext().getResources().getColor(R.color.text_black_1));
					v.setClickable(true);
				}
			}else {
				((TextView) v).setTextColor(Color.WHITE);
				v.setClickable(false);
			}
		}
	}
	/**
	 * Sums remain_num over the attaches that match the given size and color, where null matches
	 * anything. With (S, red, 2), (S, blue, 3) and (M, red, 1), size S gives 5, color red gives 3,
	 * and S with red gives 2.
	 */
	private void updateMaxNum(String size,String color) {
		mMaxlNum = 0;
		for (GoodsAttach ga : mMallGoodsDetail.attach) {
			if ((size == null && color == null)) {
				mMaxlNum+=Integer.valueOf(ga.remain_num);
			}else if ((size == null) && (ga.color.equals(color))) {
				mMaxlNum+=Integer.valueOf(ga.remain_num);
			}else if ((color == null) && (ga.size.equals(size))) {
				mMaxlNum+=Integer.valueOf(ga.remain_num);
			}else if ((ga.size.equals(size)) && (ga.color.equals(color))) {
				mMaxlNum+=Integer.valueOf(ga.remain_num);
			}
		}
		if (mMallGoodsDetail.fans_num!=null && Integer.valueOf(mMallGoodsDetail.fans_num)>0) {
			mTextViewPrice.setText(new StringBuilder(getContext().getString(R.string.mall_fans)).append("： ").append(mMallGoodsDetail.fans_num).toString());
		}else {
			// For items with attaches, the price comes from the last attach that matches the
			// selection, because each match overwrites the label; with no selection it falls back
			// to the item price.
			if (mMallGoodsDetail.has_attach) {
	    		if (color == null && size != null) {
					for (GoodsAttach ga : mMallGoodsDetail.attach) {
						if (ga.size.equals(size)) {
							mTextViewPrice.setText(getContext().getString(R.string.mall_gift_detail_price_prefix,ga.price));
						}
					}
				}else if (color != null && size == null) {
					for (GoodsAttach ga : mMallGoodsDetail.attach) {
						if (ga.color.equals(color)) {
							mTextViewPrice.setText(getContext().getString(R.string.mall_gift_detail_price_prefix,ga.price));
						}
					}
				}else if (color == null && size == null) {
					mTextViewPrice.setText(getContext().getString(R.string.mall_gift_detail_price_prefix,mMallGoodsDetail.price));
				}else {
					for (GoodsAttach ga : mMallGoodsDetail.attach) {
						if (size.equals(ga.size) && color.equals(ga.color)) {
							mTextViewPrice.setText(getContext().getString(R.string.mall_gift_detail_price_prefix,ga.price));
						}
					}
				}
	    	}else {
	    		mTextViewPrice.setText(getContext().getString(R.string.mall_gift_detail_price_prefix,mMallGoodsDetail.price));
	    	}
		}
		mTextViewSum.setText(getContext().getString(R.string.mall_gift_detail_sum_prefix,String.valueOf(mMaxlNum)));
		// Lowers the quantity to the new stock: 4 becomes 2 when only 2 remain, or 0 when none do.
		// The quantity text must be numeric here.
		if (mMaxlNum < Integer.valueOf(mTextViewNum.getText().toString())) {
			mTextViewNum.setText(String.valueOf(mMaxlNum));
		}
	}
	
	public void setCallback(Callback callback){
		mCallback = callback;
	}
	
	public interface Callback{
		void getSelectedAttach(GoodsAttach attach,String num);
	}
	/**
	 * Preselects a size and a color by simulating clicks on the matching buttons, so the same
	 * availability and stock updates run. Because a click toggles, a button that is already
	 * selected becomes deselected. Call after updateUi, which creates the buttons.
	 */
	public void setSizeAndColor(String size,String color,String num){
		mSelectedSize = size;
		mSelectedColor = color;
		for (View v : mListViewSize) {
			if (((TextView) v).getText().toString().equals(mSelectedSize)) {
				onClick(v);
			}
		}
		for (View v : mListViewColor) {
			if (((TextView) v).getText().toString().equals(mSelectedColor)) {
				onClick(v);
			}
		}
		// Set after the clicks so that the clamp in updateMaxNum does not replace the given
		// quantity.
		mTextViewNum.setText(num);
	}
	
	public void setType(String type){
		mType = type;
	}
	
	public void setUserDetail(UserDetail userDetail){
		mUserDetail = userDetail;
	}
	
}
