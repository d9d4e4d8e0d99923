/*
 * Shows a list of picture paths in a ViewPager, one zoomable PhotoView per page. onCreate builds
 * the list from the intent, falling back to just the entered picture, gets the adapter from the
 * overridable onCreatePagerAdapter, opens at the entered picture and writes the title; each page
 * change rewrites it. Strings starting with http, https included, go to the image loader with a
 * spinner on the page that this activity's loading callbacks hide through the PhotoView's tag;
 * other strings are decoded as local files scaled to the screen size.
 */
package com.garbenor.common;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garbenor.bfm.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.core.XBaseActivity;
import com.garbenor.utils.SystemUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import uk.co.senab.photoview.PhotoView;

/**
 * Full-screen pager of pictures (extras "pic", the one shown first, and "pics"); http URLs and
 * local paths both work. The title shows "n/total".
 */
public class LookPhotosActivity extends XBaseActivity implements ViewPager.OnPageChangeListener,
		ImageLoadingListener, ImageLoadingProgressListener {

	protected ViewPager mViewPager;
	protected List<String> mPics;
	protected PagerAdapter mAdapter;
	protected String mPicEnter;
	protected DisplayImageOptions mOptions;

	/**
	 * pics may be null or empty; the screen then shows only pic.
	 */
	public static void launch(Activity activity, String pic, ArrayList<String> pics) {
		Intent intent = new Intent(activity, LookPhotosActivity.class);
		intent.putExtra("pic", pic);
		intent.putExtra("pics", pics);
		activity.startActivity(intent);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// The layout must hold the pager with id xcommon_viewpager.
		ba.mActivityLayoutId = R.layout.xcommon_lookphotos;
		ba.mAddBackButton = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPicEnter = getIntent().getStringExtra("pic");
		List<String> pics = getIntent().getStringArrayListExtra("pics");
		// With no list and no entered picture the pager stays empty and the title is not set.
		if (pics == null || pics.size() == 0) {
			pics = new ArrayList<String>();
			if (mPicEnter != null) {
				pics.add(mPicEnter);
			}
		}
		mPics = pics;
		// Downloaded pictures are cached in memory and on disk.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		// subclasses put their action (delete) on it
		addTextButtonInTitleRight(R.string.xcommon_empty);

		mViewPager = (ViewPager) findViewById(R.id.xcommon_viewpager);
		mAdapter = onCreatePagerAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
		// A missing entered picture gives indexOf -1, clamped to page 0; a duplicate opens at its
		// first copy.
		int index = mPicEnter == null ? 0 : Math.max(0, mPics.indexOf(mPicEnter));
		mViewPager.setCurrentItem(index);
		// Writes "n/total" for the opening page at once.
		onPageSelected(index);
	}

	/**
	 * The default pages: a zoomable PhotoView each.
	 */
	protected PagerAdapter onCreatePagerAdapter() {
		return new PagerAdapter() {
			@Override
			public int getCount() {
				return mPics.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is a FrameLayout so a spinner can sit over the photo.
				FrameLayout page = new FrameLayout(container.getContext());
				PhotoView pv = new PhotoView(container.getContext());
				page.addView(pv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				String url = mPics.get(position);
				if (url != null && url.startsWith("http")) {
					ProgressBar pb = new ProgressBar(container.getContext());
					page.addView(pb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
					// The spinner is kept as the PhotoView's tag; the loader passes that view to
					// the callbacks, and hideProgress finds the spinner there.
					pv.setTag(pb);
					XApplication.getImageLoader().displayImage(url, pv, mOptions,
							LookPhotosActivity.this, LookPhotosActivity.this);
				} else if (url != null) {
					// Any other non-null string is decoded as a local file bounded by the screen
					// size; a null entry leaves the page blank.
					SystemUtils.safeSetImageBitmap(pv, url, XApplication.getScreenWidth(),
							XApplication.getScreenHeight());
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The page view itself is the key object, matching the identity check in
				// isViewFromObject.
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// After notifyDataSetChanged, e.g. when mPics shrinks, every page is rebuilt
				// instead of kept at an old position.
				return POSITION_NONE;
			}
		};
	}

	@Override
	public void onPageSelected(int position) {
		// Page index 2 of 5 pictures gives format arguments 3 and 5; skipped without a title view
		// or with an empty list.
		if (mTextViewTitle != null && mPics.size() > 0) {
			mTextViewTitle.setText(getString(R.string.xcommon_photo_index, position + 1, mPics.size()));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private static void hideProgress(View view) {
		// Failure, completion and cancel all hide the spinner, so it never stays over a finished
		// page; views without a spinner tag are left alone.
		if (view != null && view.getTag() instanceof ProgressBar) {
			((View) view.getTag()).setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		hideProgress(view);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		hideProgress(view);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		hideProgress(view);
	}

	@Override
	public void onProgressUpdate(String imageUri, View view, int current, int total) {
	}
}
