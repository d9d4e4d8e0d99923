/*
 * Builds a focusable PopupWindow holding a ListView over a MenuItemAdapter. The setters store
 * options and return the builder; build reads them, sizes the window and wires item clicks. Clicks
 * go straight to the listener or through ClickItemDismissListener, which closes the window first.
 * setAdapter must be called before build because sizing reads the adapter.
 */
package com.garbenor.extention.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garbenor.utils.SystemUtils;

public class MenuPopupWindowBuilder {
																  
	Context mContext;
	MenuItemAdapter mAdapter;
	int mTopPadding;
	int mWidth;
	int mHeight;
	int mAnimStyle;
	Drawable mBackground;
	Drawable mDivider;
	AdapterView.OnItemClickListener mListener;
	boolean mIsClickItemDismiss = true;
	
	public MenuPopupWindowBuilder(Context context){
		mContext = context;
	}
	
	public MenuPopupWindowBuilder setWidth(int width){
		mWidth = width;
		return this;
	}
	
	public MenuPopupWindowBuilder setTopPadding(int padding){
		mTopPadding = padding;
		return this;
	}
	
	public MenuPopupWindowBuilder setDivider(Drawable divider){
		mDivider = divider;
		return this;
	}
	
	public MenuPopupWindowBuilder setBackground(Drawable drawable){
		mBackground = drawable;
		return this;
	}
	
	public MenuPopupWindowBuilder setAnimationStyle(int animationStyle){
		mAnimStyle = animationStyle;
		return this;
	}
	
	public MenuPopupWindowBuilder setAdapter(MenuItemAdapter adapter){
		mAdapter = adapter;
		return this;
	}
	
	public MenuPopupWindowBuilder setOnItemClickListener(AdapterView.OnItemClickListener listener){
		mListener = listener;
		return this;
	}
	
	public MenuPopupWindowBuilder setIsClickItemDismiss(boolean b){
		mIsClickItemDismiss = b;
		return this;
	}
	
	public PopupWindow build(){
		ListView lv = new ListView(mContext);
		lv.setCacheColorHint(0);
		lv.setSelector(new ColorDrawable(0));
		lv.setFooterDividersEnabled(false);
		lv.setDivider(mDivider);
		// With no stored height, the height is the row min heights plus the top padding plus the
		// dividers between rows. Example: 3 rows of 96 px, 10 px of padding and a 2 px divider
		// give 96*3 + 10 + 2*2 = 302 px. The result stays in mHeight, so later builds on this
		// builder reuse it.
		if(mHeight == 0){
			mHeight = mAdapter.mMinHeight * mAdapter.getCount() + mTopPadding;
			if(mDivider != null){
				mHeight += mDivider.getIntrinsicHeight() * (mAdapter.getCount() - 1);
			}
		}
		// Width falls back to 126 dp when none was set.
		PopupWindow pw = new PopupWindow(lv, mWidth == 0 ? SystemUtils.dipToPixel(mContext, 126) : mWidth, mHeight);
		// This top padding is the same amount already counted in the height.
		lv.setPadding(0	, mTopPadding, 0, 0);
		if(mBackground != null){
			pw.setBackgroundDrawable(mBackground);
		}
		if(mAnimStyle != 0){
			pw.setAnimationStyle(mAnimStyle);
		}
		pw.setFocusable(true);
		lv.setAdapter(mAdapter);
		// In dismiss mode a listener must be set, because ClickItemDismissListener calls it
		// directly.
		if(mIsClickItemDismiss){
			lv.setOnItemClickListener(new ClickItemDismissListener(pw, mListener));
		}else{
			lv.setOnItemClickListener(mListener);
		}
		return pw;
	}
	
	private static class ClickItemDismissListener implements AdapterView.OnItemClickListener{

		PopupWindow mPopupWindow;
		AdapterView.OnItemClickListener mListener;
		
		public ClickItemDismissListener(PopupWindow pw,AdapterView.OnItemClickListener listener) {
			mPopupWindow = pw;
			mListener = listener;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Dismissing first means the forwarded callback runs with the menu already closed.
			mPopupWindow.dismiss();
			mListener.onItemClick(parent, view, position, id);
		}
		
	}
}
