/*
 * Shows a bottom-anchored action sheet that builds one tappable row per string and reports taps to
 * one listener. addItems appends rows to the sheet layout and tags each row with its index across
 * all addItems calls, so the listener can get the chosen item back from the view's tag. A map
 * keyed by item text also holds each row's view. Every tap, on a row or on cancel, dismisses the
 * dialog first; a row tap then calls the listener if one is set.
 */
package com.garbenor.bfm.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.bfm.R;

import org.apache.commons.collections4.map.HashedMap;

import java.util.Arrays;

public class ActionSheetDialog extends Dialog implements View.OnClickListener{
	
	protected LinearLayout mViewSheet;
	protected TextView mTextViewTitle;
	/**
	 * Keys are row texts, so a repeated text replaces the earlier entry and only the last row with
	 * that text can be reached here.
	 */
	protected HashedMap<String, TextView> mMapItemToTextView = new HashedMap<String, TextView>();
	/**
	 * Holds every item added so far, in display order; a row's Integer tag is its index in this
	 * array.
	 */
	protected String[] mItems;
	
	protected boolean mHasTitle;
	
	protected Context mContext;
	protected OnItemClickListener mOnItemClickListener;

	public ActionSheetDialog(Context context) {
		super(context, R.style.dialog);
		mContext = context;
		setContentView(R.layout.xdialog_actionsheet);
		init();
	}
	
	private void init(){
		mViewSheet = (LinearLayout) findViewById(R.id.viewSheet);
		mTextViewTitle = (TextView) findViewById(R.id.tvTitle);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		setCanceledOnTouchOutside(true);
		
		Window win = getWindow();
	    win.setWindowAnimations(R.style.popup_animation_date); //添加动画
	    win.setGravity(Gravity.BOTTOM);
	}
	
	public ActionSheetDialog setTitleText(String text){
		mTextViewTitle.setVisibility(View.VISIBLE);
		mTextViewTitle.setText(text);
		mHasTitle = true;
		return this;
	}

	/**
	 * Call setTitleText first, because the first row's background depends on mHasTitle when it is
	 * added. Each call appends rows and their items to mItems. A single item gets the first-row
	 * background, never the bottom one.
	 */
	public ActionSheetDialog addItems(String ...items){
		// Rows from later calls continue the numbering: after addItems("A","B") then
		// addItems("C"), offset is 2, C gets tag 2, and mItems becomes {A,B,C}.
		int offset = mItems == null ? 0 : mItems.length;
		if(mItems == null){
			mItems = items;
		}else{
			String[] all = Arrays.copyOf(mItems, offset + items.length);
			System.arraycopy(items, 0, all, offset, items.length);
			mItems = all;
		}
		for(int i=0;i<items.length;i++){
			String txt = items[i];
			
			TextView tv = new TextView(mContext);
			tv.setText(txt);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setTextColor(mContext.getResources().getColor(R.color.black_dim));
			tv.setGravity(Gravity.CENTER);
			// Backgrounds are chosen per call, not across the whole sheet: with no title, three
			// items get top, middle and bottom; with a title, the first gets middle instead.
			if(i == 0){
				if(mHasTitle){
					tv.setBackgroundResource(R.drawable.slt_as_ios7_other_bt_middle);
				}else{
					tv.setBackgroundResource(R.drawable.slt_as_ios7_other_bt_top);
				}
			}else if(i == items.length-1){
				tv.setBackgroundResource(R.drawable.slt_as_ios7_other_bt_bottom);
			}else{
				tv.setBackgroundResource(R.drawable.slt_as_ios7_other_bt_middle);
			}
			// The tag is the global index, so onItemClick callers can look it up in mItems.
			tv.setTag(offset + i);
			tv.setOnClickListener(this);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mViewSheet.addView(tv, lp);
			mMapItemToTextView.put(txt, tv);
		}
		return this;
	}
	
	public ActionSheetDialog setOnItemClickListener(OnItemClickListener l){
		mOnItemClickListener = l;
		return this;
	}
	
	@Override
	public void show() {
		super.show();
		// The window size is set after super.show so that the sheet spans the full screen width at
		// the bottom.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View v) {
		// The dialog closes before the listener runs, whatever was tapped.
		dismiss();
		if(v.getId() == R.id.tv_cancel){
			this.dismiss();
		}else if(v instanceof TextView){
			// Rows built by addItems are TextViews, so they reach this branch; the listener gets
			// the row view itself.
			if(mOnItemClickListener != null){
				mOnItemClickListener.onItemClick(this, v);
			}
		}
	}
	
	public interface OnItemClickListener{
		public void onItemClick(ActionSheetDialog dialog,View itemView);
	}
}
