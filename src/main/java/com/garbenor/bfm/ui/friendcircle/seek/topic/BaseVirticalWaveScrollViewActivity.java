/*
 * Hosts a PullToWaveScrollView under a frame layout, lets subclasses put content into the scroll
 * container and pin one floating header above it. The header's height becomes the inner scroll
 * view's top padding, so content starts below the header. As the container reports pull amounts
 * through onWaveValueChange, the header shifts down with the pull. As in the grid variant,
 * demoWave triggers a single 100dp pull once the view is laid out.
 */
package com.garbenor.bfm.ui.friendcircle.seek.topic;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nineoldandroids.view.ViewHelper;
import com.garbenor.bfm.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XBaseActivity;
import com.garbenor.utils.SystemUtils;

public class BaseVirticalWaveScrollViewActivity extends XBaseActivity implements PullToWaveBase.WaveValueListener {
	protected PullToWaveScrollView WaveView;
	protected boolean demoWave = false;
	protected FrameLayout fl;
	private View headerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WaveView = (PullToWaveScrollView) findViewById(R.id.ptwsv);
		if (WaveView == null) {
			throw new RuntimeException("PullToWaveScrollView No Find");
		}
		// Polls every 20 ms until the inner view has a width before the demo pull runs; demoWave
		// is read at run time.
		WaveView.postDelayed(new Runnable() {
			@SuppressWarnings("deprecation")
			public void run() {
				if (demoWave && WaveView.isPullToWaveEnabled()) {
					if (WaveView.getWaveView().getWidth() != 0) {
						WaveView.smoothScroll(-SystemUtils.dipToPixel(BaseVirticalWaveScrollViewActivity.this, 100));
					} else {
						WaveView.postDelayed(this, 20);
					}
				}
			}
		}, 50);
		
		fl = (FrameLayout) findViewById(R.id.fl);
		WaveView.setWaveValueListener(this);
	}

	@TargetApi(9)
	protected void useOverScroll(boolean use) {
		if (Build.VERSION.SDK_INT >= 9) {
			if (use) {
				WaveView.getWaveView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
			} else {
				WaveView.getWaveView().setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
		}
	}
	
	/**
	 * Only one floating header is allowed, and a second call to either add method throws. Width is
	 * measured AT_MOST 0 and height is left unconstrained, then the measured height becomes the
	 * inner view's top padding.
	 */
	protected void addHeaderFloatView(View view) {
		if (headerView != null) {
			throw new RuntimeException("Has added a headerfloatview");
		}
		fl.addView(view);
		headerView = view;
		int heightspe = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int widthspe = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST);
		view.measure(widthspe, heightspe);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		WaveView.getWaveView().setPadding(WaveView.getPaddingLeft(), view.getMeasuredHeight(), WaveView.getPaddingRight(), WaveView.getPaddingBottom());
	}

	protected void addHeaderFloatViewWithHeightSpec(View view, int hight) {
		if (headerView != null) {
			throw new RuntimeException("Has added a headerfloatview");
		}
		fl.addView(view);
		headerView = view;
		// Same as addHeaderFloatView, but the header is forced to exactly hight pixels, which also
		// becomes the top padding.
		int heightspe = View.MeasureSpec.makeMeasureSpec(hight, View.MeasureSpec.EXACTLY);
		int widthspe = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST);
		view.measure(widthspe, heightspe);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		WaveView.getWaveView().setPadding(WaveView.getPaddingLeft(), view.getMeasuredHeight(), WaveView.getPaddingRight(), WaveView.getPaddingBottom());
	}

	@Override
	public void onWaveValueChange(int value) {
		// Positive values are clamped to 0 and the header moves by the negated value: -40 gives
		// translationY 40, and 30 gives 0.
		if (headerView != null) {
			if(value>0){
				value=0;
			}
			ViewHelper.setTranslationY(headerView, -value);
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mActivityLayoutId = R.layout.activity_basevirticalwavescrollview;
	}
	
	protected void addView(View view) {
		// -1 is MATCH_PARENT for both sizes; views go into the pull container, not the frame
		// layout.
		addView(view, new ViewGroup.LayoutParams(-1, -1));
	}

	protected void addView(int layoutid) {
		View view = LayoutInflater.from(this).inflate(layoutid, null);
		addView(view, new ViewGroup.LayoutParams(-1, -1));
	}

	protected void addView(View view, ViewGroup.LayoutParams lp) {
		WaveView.addView(view, lp);
	}

	protected void addView(int layoutid, ViewGroup.LayoutParams lp) {
		View view = LayoutInflater.from(this).inflate(layoutid, null);
		addView(view, lp);
	}
}
