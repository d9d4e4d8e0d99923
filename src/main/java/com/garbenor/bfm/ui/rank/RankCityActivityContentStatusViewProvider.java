/*
 * Supplies the empty-result view for the city ranking. The view is inflated on first need and
 * afterwards only shown or hidden. Its other-city and apply buttons call the listener given to
 * setOnClickListener, while the search area is handled here and opens SearchActivity.
 */
package com.garbenor.bfm.ui.rank;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.bfm.R;
import com.garbenor.core.SimpleActivityContentStatusViewProvider;
import com.garbenor.utils.SystemUtils;

public class RankCityActivityContentStatusViewProvider extends SimpleActivityContentStatusViewProvider implements View.OnClickListener{
	
	private View mViewNoResult;
	private TextView mBtnApply,mBtnOther;
	private View mViewSearch;
	private View.OnClickListener mOnClickListener;
	private Activity mActivity;
	
	public RankCityActivityContentStatusViewProvider(Activity activity) {
		super(activity);
		mActivity = activity;
	}
	
	/**
	 * Must be called before the first showNoResultView: the listener is bound only when the view
	 * is inflated, so a later call never reaches the buttons.
	 */
	public RankCityActivityContentStatusViewProvider setOnClickListener(View.OnClickListener l){
		mOnClickListener = l;
		return this;
	}
	
	@Override
	public int getTopMargin(View statusView) {
		return 0;
	}
	
	@Override
	public void showNoResultView() {
		// The fail view is hidden first so the two status views never show together.
		hideFailView();
		if (mViewNoResult == null) {
			mViewNoResult = SystemUtils.inflate(mContext, R.layout.view_no_result_city);
			mBtnOther = (TextView) mViewNoResult.findViewById(R.id.btnOther);
			mBtnApply = (TextView) mViewNoResult.findViewById(R.id.btnApply);
			mViewSearch = mViewNoResult.findViewById(R.id.layoutSearch);
			mBtnOther.setOnClickListener(mOnClickListener);
			mBtnApply.setOnClickListener(mOnClickListener);
			mViewSearch.setOnClickListener(this);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			addContentView(mViewNoResult, lp);
			
			// Runs only at first inflation; later calls reuse the same view.
			calculateTopMargin(mViewNoResult);
		} else {
			mViewNoResult.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideNoResultView() {
		if (mViewNoResult != null) {
			mViewNoResult.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isNoResultViewVisible() {
		return mViewNoResult != null && mViewNoResult.getVisibility() == View.VISIBLE;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.layoutSearch){
			SystemUtils.launchActivity(mActivity, SearchActivity.class);
		}
	}
	
}
