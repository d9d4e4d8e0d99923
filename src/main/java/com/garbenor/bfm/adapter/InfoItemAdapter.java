/*
 * Renders a list of InfoItem rows from one recycled layout. Each bind sizes the name column, fills
 * the text and colour, and shows or hides the arrow, divider and toggle from the item's flags. The
 * toggle listener and the bottom-line flag are shared by all rows. Each toggle carries its
 * InfoItem as its tag, so the listener can find the row that changed. updateInfoItem edits an item
 * in place and redraws the list.
 */
package com.garbenor.bfm.adapter;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.bfm.R;
import com.garbenor.bfm.utils.BUtils;
import com.garbenor.bfm.view.toggle.ToggleButton;
import com.garbenor.bfm.view.toggle.ToggleButton.OnToggleChangedListener;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import net.tsz.afinal.annotation.view.ViewInject;

public class InfoItemAdapter extends SetBaseAdapter<InfoItem>{

	private OnToggleChangedListener mOnToggleChangeListener;
	private boolean mIsShowBottomLine;
	
	public InfoItemAdapter setOnToggleChangeListener(OnToggleChangedListener listener){
		mOnToggleChangeListener = listener;
		return this;
	}
	public InfoItemAdapter setShowBottomLine(boolean bShow){
		mIsShowBottomLine = bShow;
		return this;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = buildConvertView(ViewHolder.class, convertView, parent.getContext(), R.layout.adapter_infoitem);
		ViewHolder holder = (ViewHolder) view.getTag();
		
		final InfoItem ii = (InfoItem) getItem(position);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.mTextViewName.getLayoutParams();
		// Width is set on every bind, not only when the row is built, because a recycled row may
		// have shown an item in the other mode. Wide rows get 200dp and the others 70dp.
		if (ii.wideMode) {
			lp.width = SystemUtils.dipToPixel(XApplication.getApplication(), 200);
		} else {
			lp.width = SystemUtils.dipToPixel(XApplication.getApplication(), 70);
		}
		holder.mTextViewName.setLayoutParams(lp);
		
		holder.mTextViewName.setText(ii.name);
		holder.mTextViewInfo.setText(ii.info);
		// Only a nonzero colour is applied. Otherwise the text gets back the layout's own colour.
		if(holder.mDefaultInfoColors == null){
			holder.mDefaultInfoColors = holder.mTextViewInfo.getTextColors();
		}
		if(ii.infoColor != 0){
			holder.mTextViewInfo.setTextColor(ii.infoColor);
		}else{
			holder.mTextViewInfo.setTextColor(holder.mDefaultInfoColors);
		}
		if(ii.showArrow){
			holder.mViewArrow.setVisibility(View.VISIBLE);
		}else{
			holder.mViewArrow.setVisibility(View.GONE);
		}
		// With the bottom line off, every row but the last still shows its divider. For example,
		// with 5 items only position 4 hides it.
		if (mIsShowBottomLine) {
			holder.mViewLine.setVisibility(View.VISIBLE);
		}else {
			if (position == getCount()-1) {
				holder.mViewLine.setVisibility(View.GONE);
			}else {
				holder.mViewLine.setVisibility(View.VISIBLE);
			}
		}
		// The listener, tag and on/off state are set again on each bind, because the toggle may
		// have been used by another item.
		if(ii.toggle){
			holder.mToggleButton.setVisibility(View.VISIBLE);
			holder.mToggleButton.setOnToggleChangedListener(mOnToggleChangeListener);
			holder.mToggleButton.setTag(ii);
			if(ii.toggleCheck){
				holder.mToggleButton.setToggleOn();
			}else{
				holder.mToggleButton.setToggleOff();
			}
		}else{
			holder.mToggleButton.setVisibility(View.GONE);
		}
		return view;
	}
	public void updateInfoItem(int nameId,CharSequence info){
		updateInfoItem(BUtils.getString(nameId),info);
	}
	/**
	 * Only the first item whose name matches is changed. If no name matches, nothing is redrawn.
	 */
	public void updateInfoItem(String name,CharSequence info){
		for(InfoItem ii : mListObject){
			if(TextUtils.equals(ii.name, name)){
				ii.info = info;
				notifyDataSetChanged();
				break;
			}
		}
	}
	private static class ViewHolder{
		@ViewInject(id = R.id.tvName)
		TextView mTextViewName;
		@ViewInject(id = R.id.tvInfo)
		TextView mTextViewInfo;
		@ViewInject(id = R.id.viewArrow)
		View mViewArrow;
		@ViewInject(id = R.id.tb)
		ToggleButton mToggleButton;
		@ViewInject(id = R.id.viewLine)
		View mViewLine;
		ColorStateList mDefaultInfoColors;
	}

}
