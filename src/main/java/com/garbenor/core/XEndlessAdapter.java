package com.garbenor.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.bfm.R;

/**
 * Wraps a list adapter and adds one footer row after its items. While load-more is enabled the row
 * is the "loading more" layout, and showing it asks the listener for the next page. When there is
 * nothing more and a "no more" text is set, the row shows that text.
 */
public class XEndlessAdapter extends AdapterWrapper {

	public static interface OnLoadMoreListener {
		public void onStartLoadMore(XEndlessAdapter adapter);
	}

	private final Context mContext;
	private final int mLoadMoreLayoutId;

	private View mViewLoadMore;
	private TextView mTextViewNoMore;

	private OnLoadMoreListener mOnLoadMoreListener;

	private boolean mIsLoadMoreViewEnabled;
	private boolean mIsLoading;
	private boolean mIsNoMore;
	private int mNoMoreResId;
	private Integer mTextColor;

	public XEndlessAdapter(Context context, ListAdapter wrapped, int loadMoreLayoutId) {
		super(wrapped);
		mContext = context;
		mLoadMoreLayoutId = loadMoreLayoutId;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	/**
	 * Shows or hides the loading footer; while it is shown, reaching it loads the next page.
	 */
	public void setIsLoadMoreViewEnabled(boolean bEnabled) {
		if (mIsLoadMoreViewEnabled != bEnabled) {
			mIsLoadMoreViewEnabled = bEnabled;
			if (bEnabled) {
				mIsNoMore = false;
			}
			notifyDataSetChanged();
		}
	}

	public boolean isLoadMoreViewEnabled() {
		return mIsLoadMoreViewEnabled;
	}

	public boolean isLoading() {
		return mIsLoading;
	}

	/**
	 * Text of the footer shown once every page is loaded; 0 shows no footer then.
	 */
	public void setNoMoreResId(int resId) {
		mNoMoreResId = resId;
		if (mTextViewNoMore != null && resId != 0) {
			mTextViewNoMore.setText(resId);
		}
		notifyDataSetChanged();
	}

	public void setTextColor(int color) {
		mTextColor = color;
		if (mTextViewNoMore != null) {
			mTextViewNoMore.setTextColor(color);
		}
	}

	/**
	 * A page has arrived (or failed); hasMore keeps load-more on.
	 */
	public void endLoad(boolean hasMore) {
		mIsLoading = false;
		mIsNoMore = !hasMore;
		if (mIsLoadMoreViewEnabled != hasMore) {
			mIsLoadMoreViewEnabled = hasMore;
		}
		notifyDataSetChanged();
	}

	/**
	 * Drops a running load: the next time the footer shows, it asks again.
	 */
	public void cancelLoadMore() {
		mIsLoading = false;
	}

	private boolean isShowNoMore() {
		return mIsNoMore && mNoMoreResId != 0 && mWrappedAdapter.getCount() > 0;
	}

	private boolean hasFooter() {
		return mIsLoadMoreViewEnabled || isShowNoMore();
	}

	private boolean isFooter(int position) {
		return hasFooter() && position == mWrappedAdapter.getCount();
	}

	@Override
	public int getCount() {
		return super.getCount() + (hasFooter() ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return isFooter(position) ? null : super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return isFooter(position) ? -1 : super.getItemId(position);
	}

	@Override
	public int getItemViewType(int position) {
		return isFooter(position) ? IGNORE_ITEM_VIEW_TYPE : super.getItemViewType(position);
	}

	@Override
	public boolean isEnabled(int position) {
		return isFooter(position) ? false : super.isEnabled(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isFooter(position)) {
			return super.getView(position, convertView, parent);
		}
		if (mIsLoadMoreViewEnabled) {
			if (mViewLoadMore == null) {
				mViewLoadMore = LayoutInflater.from(mContext).inflate(mLoadMoreLayoutId, parent, false);
			}
			if (!mIsLoading) {
				mIsLoading = true;
				if (mOnLoadMoreListener != null) {
					mOnLoadMoreListener.onStartLoadMore(this);
				}
			}
			return mViewLoadMore;
		}
		if (mTextViewNoMore == null) {
			mTextViewNoMore = (TextView) LayoutInflater.from(mContext).inflate(
					R.layout.xcommon_footer_nomore, parent, false);
			if (mTextColor != null) {
				mTextViewNoMore.setTextColor(mTextColor);
			}
		}
		mTextViewNoMore.setText(mNoMoreResId);
		return mTextViewNoMore;
	}
}
