/*
 * Supplies a search bar as a single list row. The constructor inflates the bar once and exposes
 * its edit box, clear icon and text view as public fields so the owner can attach listeners.
 * getView hands back that same view for every position and ignores convertView.
 */
package com.garbenor.bfm.ui.mall.square;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.bfm.R;
import com.garbenor.utils.SystemUtils;

public class SquareSearchBarAdapter extends HideableAdapter{
	
	private Context mContent;
	private View mConvertView;
	
	public SquareSearchBarAdapter(Context contex){
		mContent = contex;
		// Inflated here rather than in getView, so the same widgets stay reachable through the
		// public fields for the adapter's whole life.
		mConvertView = SystemUtils.inflate(mContent, R.layout.adapter_square_search_bar);
		etSearch = (EditText) mConvertView.findViewById(R.id.square_search_bar_et);
		ivClean = (ImageView) mConvertView.findViewById(R.id.square_search_bar_iv_clean);
		tvClick = (TextView) mConvertView.findViewById(R.id.square_search_bar_tv);
	}
	
	public EditText etSearch;
	public ImageView ivClean;
	public TextView tvClick;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mConvertView;
	}
}
